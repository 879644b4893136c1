/*
 * Builds a photo collage from the image paths passed in the launching intent. Each image fills one
 * mask cell of a layout read from the Collage.json asset, and the layout is chosen by how many
 * images there are. Buttons open panels for layout variants, background color or tiled pattern,
 * and aspect ratio. Touching a cell selects it and opens a cell panel for swap, bring-to-front,
 * replace from gallery or delete. imagePaths, cellViews, selectedCell and swapSource are shared
 * state: position i in imagePaths feeds cell i+1, and every rebuild clears cellViews and the
 * container before buildCollage fills them again. Saving captures the container as a bitmap and
 * hands its path to ActivityEdit.
 */
package com.fenvato.birthdaycardmaker;

import base.BaseActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fenvato.birthdaycardmaker.adapter.CollageAdapter;
import com.fenvato.birthdaycardmaker.adapter.PatternAdapter;
import com.fenvato.birthdaycardmaker.adapter.RatioAdapter;
import com.fenvato.birthdaycardmaker.customview.CTextView;
import com.fenvato.birthdaycardmaker.customview.ColorSeekBar;
import com.fenvato.birthdaycardmaker.data.CollageConfig;

import com.nostra13.universalimageloader.core.ImageLoader;
import mask.MaskLayout;
import permission.PermissionHelper;
import utils.AssetJsonReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements View.OnClickListener so the panel buttons and the cell buttons all route through
 * onClick.
 */
public class ActivityCollage extends BaseActivity implements View.OnClickListener {

    /**
     * Horizontal list of layout variants for the current image count; its visibility also counts
     * as an open panel in the back and selection logic.
     */
    private RecyclerView layoutList;
    private RelativeLayout collageParent;
    private RelativeLayout collageContainer;
    private AppCompatSeekBar marginSeekBar;
    private AppCompatSeekBar cornerSeekBar;

    private ColorSeekBar colorSeekBar;
    private LinearLayout mainPanel;
    private LinearLayout templatePanel;
    private LinearLayout backgroundPanel;
    private LinearLayout cellPanel;

    private View toastView;
    private Toast toast;
    private RecyclerView patternList;
    private RecyclerView ratioList;

    private AdsApplication app;

    private Activity activity;
    private AssetJsonReader storageHelper;
    /**
     * Asset file names under Collages/<count>, given to CollageAdapter; replaced on each
     * loadCollageLayouts call.
     */
    private ArrayList collageFileNames;
    /**
     * MaskLayout cells of the built collage in creation order; index i holds the cell fed from
     * imagePaths index i, and the list is cleared before every rebuild.
     */
    private ArrayList cellViews;
    /**
     * Image path strings, one per mask cell, replaced in onCreate by the intent's ImagePaths list;
     * swaps, replacements and deletions edit it, so a rebuild keeps the user's changes.
     */
    private ArrayList imagePaths;
    private ArrayList patternNames;
    /**
     * Configured once by showExitDialog and used by the back callback to create the exit dialog.
     */
    private AlertDialog.Builder exitDialogBuilder;
    /**
     * Parsed Collage.json: layouts grouped by cell count, each holding variants that list their
     * cells.
     */
    private CollageConfig collageData;
    // 1-based index of the cell whose image waits to be swapped with the next touched cell
    private int swapSource;
    private int pendingCell;
    /**
     * 1-based index of the touched cell, also used as its view id; -1 means no cell is selected.
     */
    private int selectedCell;
    /**
     * Read in onCreate before initViews, since the seek bar maxima and the default margin derive
     * from it.
     */
    private int screenWidth;
    /**
     * Next imagePaths position that createCell hands to a mask cell; reset at the start of each
     * build.
     */
    private int imageIndex;
    /**
     * Parallel to panelIds: the button at index i opens the panel at the same index.
     */
    private int[] buttonIds;
    private int[] panelIds;

    /**
     * ACTION_PICK result launcher, used on API 32 and lower and registered in onCreate.
     */
    ActivityResultLauncher<Intent> imagePickLauncher;
    /**
     * System photo picker launcher, used on newer API levels.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> mediaPickLauncher;


    public ActivityCollage() {
        this.buttonIds = new int[]{R.id.btnTemplate, R.id.btnBackground, R.id.btnSticker, R.id.btnRatio};
        this.panelIds = new int[]{R.id.recyclerTemplates, R.id.templatePanel, R.id.backgroundPanel, R.id.recyclerRatios};
        this.imagePaths = new ArrayList<>();
        this.collageFileNames = new ArrayList();
        this.patternNames = new ArrayList();
        this.selectedCell = -1;
        this.imageIndex = 0;
        this.swapSource = -1;
        this.pendingCell = -1;
        this.screenWidth = -1;
    }

    /**
     * Builds variant imgIndex of the layout whose size equals num. The loop does not stop at a
     * match, so the last matching layout wins.
     */
    private void buildCollage(int num, int imgIndex) {
        // Restarted so the first mask cell created gets imagePaths[0].
        this.imageIndex = 0;
        List<CollageConfig.CollageLayout> collageList = this.collageData.getCollage();
        List<CollageConfig.CollageLayout.CollageCell> viewsList = null;
        for (int i = 0; i < collageList.size(); i++) {
            CollageConfig.CollageLayout cl = collageList.get(i);
            if (cl.getSize() == num) {
                viewsList = cl.getArray().get(imgIndex);
            }
        }

        for (int i = 0; i < viewsList.size(); i++) {
            CollageConfig.CollageLayout.CollageCell view = viewsList.get(i);
            // Top-level cells go into the container. Any other cell is added to the view whose id
            // equals its parentId, so each parent must come earlier in the list than its children,
            // or findViewById cannot find it yet.
            if (view.getParentId() == -1) {
                this.collageContainer.addView(createCell(view.isCMask(), view.getId(), view.getWidth(), view.getHeight(),
                        view.getWeight(), view.getOrientation(), view.getWeightSum(), view.getMargin()));
            } else {
                ((LinearLayout) findViewById(view.getParentId()))
                        .addView(createCell(view.isCMask(), view.getId(), view.getWidth(), view.getHeight(),
                                view.getWeight(), view.getOrientation(), view.getWeightSum(), view.getMargin()));
            }
        }

        // Default gap is screenWidth / 72; on a 1080-pixel-wide screen that is 15.
        for (int i = 0; i < this.cellViews.size(); i++) {
            ((MaskLayout) this.cellViews.get(i)).setMargin(this.screenWidth / 72);
        }

        // The bars are moved to match the applied values: corner 0 and margin screenWidth / 72.
        // SeekBar calls onProgressChanged only when the value changes, and in that case the
        // listeners reapply the value to every cell.
        this.cornerSeekBar.setProgress(0);
        this.marginSeekBar.setProgress(this.screenWidth / 72);
    }

    /**
     * Wires the buttons, panels, lists and seek bars. It must run after onCreate sets screenWidth
     * and cellViews. collageParent is assigned before the final applyRatio call posts to it.
     */
    private void initViews() {
        findViewById(R.id.btnTemplate).setOnClickListener(this);
        findViewById(R.id.btnBackground).setOnClickListener(this);
        findViewById(R.id.btnSticker).setOnClickListener(this);
        findViewById(R.id.btnRatio).setOnClickListener(this);
        findViewById(R.id.btnSwap).setOnClickListener(this);
        findViewById(R.id.btnFront).setOnClickListener(this);
        findViewById(R.id.btnGallery).setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);


        this.mainPanel = findViewById(R.id.mainPanel);
        this.templatePanel = findViewById(R.id.templatePanel);
        this.backgroundPanel = findViewById(R.id.backgroundPanel);
        this.cellPanel = findViewById(R.id.cellPanel);

        this.colorSeekBar = findViewById(R.id.colors_picker_seekbar);
        // Picking a color gives the container a plain background, replacing any tiled pattern
        // drawable set by loadPatterns.
        this.colorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(int progressOF, int id, int color) {
                ActivityCollage.this.collageContainer.setBackgroundColor(color);
            }

            @Override
            public void onColorChanging(int progressOF) {

            }
        });

        this.layoutList = findViewById(R.id.recyclerTemplates);
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this);
        horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.layoutList.setLayoutManager(horizontalLayoutManagaer);

        this.ratioList = findViewById(R.id.recyclerRatios);
        LinearLayoutManager horizontalLayoutManagaer1 = new LinearLayoutManager(this);
        horizontalLayoutManagaer1.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.ratioList.setLayoutManager(horizontalLayoutManagaer1);

        this.patternList = findViewById(R.id.recyclerPatterns);
        LinearLayoutManager horizontalLayoutManagaer2 = new LinearLayoutManager(this);
        horizontalLayoutManagaer2.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.patternList.setLayoutManager(horizontalLayoutManagaer2);

        // Icons are listed in the same order as the ratios rows below; the adapter position
        // indexes both.
        final ArrayList<Drawable> ratioIcons = new ArrayList<Drawable>();
        ratioIcons.add(ContextCompat.getDrawable(this.activity, R.drawable.ic_free));
        ratioIcons.add(ContextCompat.getDrawable(this.activity, R.drawable.ic_square));
        ratioIcons.add(ContextCompat.getDrawable(this.activity, R.drawable.ic_three_two));
        ratioIcons.add(ContextCompat.getDrawable(this.activity, R.drawable.ic_four_three));
        ratioIcons.add(ContextCompat.getDrawable(this.activity, R.drawable.ic_four_six));
        ratioIcons.add(ContextCompat.getDrawable(this.activity, R.drawable.ic_five_seven));
        ratioIcons.add(ContextCompat.getDrawable(this.activity, R.drawable.ic_eight_ten));
        ratioIcons.add(ContextCompat.getDrawable(this.activity, R.drawable.ic_sixteen_nine));
        // Each row is width:height. Row 0 is the free option and is handled separately instead of
        // going through applyRatio.
        final int[][] ratios = new int[][]{
                {0, 0},
                {1, 1},
                {3, 2},
                {4, 3},
                {4, 6},
                {5, 7},
                {8, 10},
                {16, 9}};
        RatioAdapter ratioAdapter = new RatioAdapter(this.activity, ratioIcons);
        ratioAdapter.setOnItemClickListener(new RatioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    // free ratio: fill the whole parent
                    ActivityCollage.this.collageParent.post(new Runnable() {
                        @Override
                        public void run() {
                            // MATCH_PARENT on both sides drops any fixed size an earlier ratio
                            // set.
                            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            ActivityCollage.this.collageContainer.setLayoutParams(params2);
                        }
                    });
                    return;
                }
                ActivityCollage.this.applyRatio(ratios[position][0], ratios[position][1]);
            }
        });
        this.ratioList.setAdapter(ratioAdapter);

        this.collageParent = findViewById(R.id.relativeParent);
        this.collageContainer = findViewById(R.id.container);
        this.marginSeekBar = findViewById(R.id.marginSeekbar);
        // Margin range is 0 to screenWidth / 10, so 0 to 108 on a 1080-pixel screen.
        this.marginSeekBar.setMax(this.screenWidth / 10);
        this.marginSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every cell gets the same margin. The listener also runs on programmatic changes,
                // such as the reset in buildCollage.
                for (int i = 0; i < ActivityCollage.this.cellViews.size(); i++) {
                    ((MaskLayout) ActivityCollage.this.cellViews.get(i)).setMargin(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.cornerSeekBar = findViewById(R.id.cornerSeekbar);
        // Corner radius range is 0 to screenWidth / 6, which is 180 on a 1080-pixel screen.
        this.cornerSeekBar.setMax(this.screenWidth / 6);
        this.cornerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                for (int i = 0; i < ActivityCollage.this.cellViews.size(); i++) {
                    ((MaskLayout) ActivityCollage.this.cellViews.get(i)).setCornerRadious(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Inflated once and reused as the custom view of each toast.
        this.toastView = getLayoutInflater().inflate(R.layout.toast, findViewById(R.id.relativeLayoutToast));
        // The collage starts in the square ratio, row 1.
        applyRatio(ratios[1][0], ratios[1][1]);
    }

    /**
     * Requests permission with request code 9. Only when that code comes back granted does it open
     * the ACTION_PICK chooser for images; the chosen image arrives in the imagePickLauncher
     * callback registered in onCreate.
     */
    private void pickImage() {
        PermissionHelper.requestPermission(activity, 9, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionResult(int requestCode, boolean granted) {
                if (requestCode == 9 && granted) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    ActivityCollage.this.imagePickLauncher.launch(intent);


                }
            }
        });

    }

    /**
     * Deletes the selected cell's image and rebuilds with a layout for one fewer image. With 2 or
     * fewer images it only shows a toast, so the collage never drops below two images.
     */
    private void removeCell() {
        if (this.imagePaths.size() <= 2) {
            // The previous toast is cancelled first so messages replace each other instead of
            // queueing.
            if (this.toast != null) {
                this.toast.cancel();
                this.toast = null;
            }
            this.toast = new Toast(getApplicationContext());
            this.toast.setDuration(Toast.LENGTH_SHORT);
            this.toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            CTextView txtToast = this.toastView.findViewById(R.id.txtToastMessage);
            txtToast.setText(getString(R.string.message_minimum_collage));
            this.toast.setView(this.toastView);
            this.toast.show();
            return;
        }
        // selectedCell is 1-based. With 3 images and cell 2 selected, index 1 is removed and the 2
        // remaining images go into a Collages/2 layout.
        this.imagePaths.remove(this.selectedCell - 1);
        // Old views and cells are dropped before rebuilding because createCell appends to
        // cellViews.
        this.collageContainer.removeAllViews();
        this.cellViews.clear();
        // A pending swap refers to old positions, so it is cancelled.
        this.swapSource = -1;
        loadCollageLayouts(this.imagePaths.size());
        // Goes through the back callback, which closes the cell panel and clears the selection.
        onBackPressed();
    }

    /**
     * Forgets the selection and removes the border background from every cell.
     */
    private void clearSelection() {
        this.selectedCell = -1;
        for (int i = 0; i < this.cellViews.size(); i++) {
            ((MaskLayout) this.cellViews.get(i)).setBackground(null);
        }
    }

    /**
     * Hides the open panels and strips selection borders, which is why saving calls it before
     * capturing the container.
     */
    private void hidePanels() {
        clearSelection();
        // All panels are closed and the main panel restored only when some panel is open.
        if (this.layoutList.getVisibility() == View.VISIBLE || this.backgroundPanel.getVisibility() == View.VISIBLE || this.templatePanel.getVisibility() == View.VISIBLE || this.ratioList.getVisibility() == View.VISIBLE || this.cellPanel.getVisibility() == View.VISIBLE) {
            this.templatePanel.setVisibility(View.GONE);
            this.backgroundPanel.setVisibility(View.GONE);
            this.layoutList.setVisibility(View.GONE);
            this.ratioList.setVisibility(View.GONE);
            this.cellPanel.setVisibility(View.GONE);
            this.mainPanel.setVisibility(View.VISIBLE);
        }
    }

    // fits the collage container into its parent with the given aspect ratio
    private void applyRatio(final int widthRatio, final int heightRatio) {
        // Posted so collageParent has been measured; before layout its size reads 0. Integer
        // division truncates. For a 1080 x 1500 parent: 16:9 gives 1080 x 607 (9 * 1080 / 16 =
        // 607.5). 4:6 gives 1000 x 1500. 1:1 gives 1080 x 1080. 8:10 would be 1200 wide, so it
        // takes the parent's width instead: 1080 x 1350. A wide ratio is held to the parent's
        // height the same way.
        this.collageParent.post(new Runnable() {
            @Override
            public void run() {
                int pw = ActivityCollage.this.collageParent.getWidth();
                int ph = ActivityCollage.this.collageParent.getHeight();
                int fw = pw;
                int fh = ph;
                // Equal sides take the shorter parent side, so a 1:1 collage is a square of
                // min(width, height).
                if (widthRatio == heightRatio) {
                    fw = ph > pw ? pw : ph;
                    fh = fw;
                } else if (widthRatio > heightRatio) {
                    fh = (heightRatio * pw) / widthRatio;
                    fw = pw;
                } else {
                    fw = (widthRatio * ph) / heightRatio;
                    fh = ph;
                }
                if (fw > pw) {
                    fw = pw;
                    fh = (heightRatio * pw) / widthRatio;
                }
                if (fh > ph) {
                    fh = ph;
                    fw = (widthRatio * ph) / heightRatio;
                }
                // The computed fixed size is centered in collageParent.
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(fw, fh);
                params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                ActivityCollage.this.collageContainer.setLayoutParams(params2);
            }
        });
    }

    /**
     * Creates one layout cell from its config values. Mask cells become MaskLayouts, and each
     * takes the next image path and a touch listener; plain cells are LinearLayout containers that
     * take no image. The view id comes from the config, and findViewById(parentId) and
     * findViewById(selectedCell) look cells up by it.
     */
    private LinearLayout createCell(boolean cMask, int id, int width, int height, int layout_weight, int orientation, int weightSum, List margin) {
        LinearLayout view;
        if (cMask) {
            view = new MaskLayout(this.activity, margin);
        } else {
            view = new LinearLayout(this.activity);
        }
        // layout_weight works with the parent's weightSum to share the parent's space.
        view.setLayoutParams(new LinearLayout.LayoutParams(width, height, (float) layout_weight));
        view.setId(id);
        view.setOrientation(orientation);
        view.setWeightSum((float) weightSum);
        if (view instanceof MaskLayout) {
            // The cell is appended in the same step that consumes an image path, so cellViews
            // order matches imagePaths order.
            this.cellViews.add((MaskLayout) view);
            ((MaskLayout) view).setImage(this.storageHelper.getImagePath((String) this.imagePaths.get(this.imageIndex)));
            // Moves on so the following mask cell gets the next image.
            this.imageIndex++;
            ((MaskLayout) view).setOnImageTouchListener(new MaskLayout.OnImageTouchListener() {
                @Override
                public void onImageTouch(int touchIndex, View touchView) {
                    // touchIndex is used both as a 1-based position into cellViews and imagePaths
                    // and as the cell's view id.
                    ActivityCollage.this.selectedCell = touchIndex;
                    // A swap runs only when one is pending and the touched cell differs from its
                    // source; touching the source again keeps the swap pending.
                    if (!(ActivityCollage.this.swapSource == -1 || ActivityCollage.this.swapSource == ActivityCollage.this.selectedCell)) {
                        ((MaskLayout) ActivityCollage.this.cellViews.get(ActivityCollage.this.swapSource - 1)).setImage(ActivityCollage.this.storageHelper.getImagePath((String) ActivityCollage.this.imagePaths.get(ActivityCollage.this.selectedCell - 1)));
                        ((MaskLayout) ActivityCollage.this.cellViews.get(ActivityCollage.this.selectedCell - 1)).setImage(ActivityCollage.this.storageHelper.getImagePath((String) ActivityCollage.this.imagePaths.get(ActivityCollage.this.swapSource - 1)));
                        // Example: source 1, touched 3. Cell 1 shows path index 2, cell 3 shows
                        // index 0, then entries 0 and 2 of imagePaths are exchanged, so later
                        // rebuilds keep the new order.
                        Collections.swap(ActivityCollage.this.imagePaths, ActivityCollage.this.swapSource - 1, ActivityCollage.this.selectedCell - 1);
                        ActivityCollage.this.swapSource = -1;
                    }
                    // The touched cell gets the border drawable and every other cell loses it, so
                    // only one cell appears selected.
                    for (int i = 0; i < ActivityCollage.this.cellViews.size(); i++) {
                        if (((MaskLayout) ActivityCollage.this.cellViews.get(i)).getId() == touchView.getId()) {
                            touchView.setBackground(ContextCompat.getDrawable(ActivityCollage.this.activity, R.drawable.bg_border));
                        } else {
                            ((MaskLayout) ActivityCollage.this.cellViews.get(i)).setBackground(null);
                        }
                    }
                    // Open tool panels are closed before the cell panel is shown; the main panel
                    // is hidden only in this branch.
                    if (ActivityCollage.this.layoutList.getVisibility() == View.VISIBLE || ActivityCollage.this.backgroundPanel.getVisibility() == View.VISIBLE || ActivityCollage.this.templatePanel.getVisibility() == View.VISIBLE || ActivityCollage.this.ratioList.getVisibility() == View.VISIBLE) {
                        ActivityCollage.this.templatePanel.setVisibility(View.GONE);
                        ActivityCollage.this.backgroundPanel.setVisibility(View.GONE);
                        ActivityCollage.this.layoutList.setVisibility(View.GONE);
                        ActivityCollage.this.ratioList.setVisibility(View.GONE);
                        ActivityCollage.this.mainPanel.setVisibility(View.GONE);
                    }
                    ActivityCollage.this.cellPanel.setVisibility(View.VISIBLE);
                }
            });
        }
        return view;
    }

    /**
     * Hides the main panel and shows only the panel paired with btnId by index. For example,
     * btnRatio at index 3 shows recyclerRatios and hides the other three; a btnId not in buttonIds
     * hides all four.
     */
    private void showPanel(int btnId) {
        this.mainPanel.setVisibility(View.GONE);
        for (int i = 0; i < this.panelIds.length; i++) {
            if (btnId == this.buttonIds[i]) {
                findViewById(this.panelIds[i]).setVisibility(View.VISIBLE);
            } else {
                findViewById(this.panelIds[i]).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles the photo picker result. A null uri means the picker closed without a choice and is
     * only logged; otherwise the uri string replaces the selected cell's path and image.
     */
    private void setCellImage(Uri uri) {
        if (uri != null) {
            this.imagePaths.set(this.selectedCell - 1, uri.toString());
            ((MaskLayout) findViewById(this.selectedCell)).setImage(uri.toString());
        } else {
            Log.d("PhotoPicker", "No media selected");
        }
    }

    /**
     * Lists the layout files under the Collages/<num> asset folder for the chooser and builds
     * variant 0. If listing throws, the previous collageFileNames is kept.
     */
    private void loadCollageLayouts(final int num) {
        AssetManager assetManager = getAssets();
        try {
            this.collageFileNames = new ArrayList<Object>(Arrays.asList(assetManager.list("Collages/" + num)));
        } catch (Exception e) {
        }
        CollageAdapter collageAdapter = new CollageAdapter(this.activity, this.collageFileNames, "" + num);
        collageAdapter.setOnItemClickListener(new CollageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Choosing another variant discards the current cells. imagePaths is kept, so
                // swaps and replacements carry over to the new layout.
                ActivityCollage.this.collageContainer.removeAllViews();
                ActivityCollage.this.cellViews.clear();
                ActivityCollage.this.buildCollage(num, position);
            }
        });
        this.layoutList.setAdapter(collageAdapter);
        // The first build is posted to the layout list's queue, so it runs on a later pass of the
        // main thread after the current call returns.
        this.layoutList.post(new Runnable() {
            @Override
            public void run() {
                ActivityCollage.this.buildCollage(num, 0);
            }
        });
    }

    private void loadPatterns() {
        AssetManager assetManager = getAssets();
        try {
            this.patternNames = new ArrayList<Object>(Arrays.asList(assetManager.list("Pattern")));
        } catch (Exception e) {
        }
        PatternAdapter patternAdapter = new PatternAdapter(this.activity, this.patternNames);
        patternAdapter.setOnItemClickListener(new PatternAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                BitmapDrawable d = new BitmapDrawable(ActivityCollage.this.getResources(),
                        ImageLoader.getInstance().loadImageSync("assets://Pattern/" + ((String) ActivityCollage.this.patternNames.get(position))));
                d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                ActivityCollage.this.collageContainer.setBackground(d);
            }
        });
        this.patternList.setAdapter(patternAdapter);
    }

    /**
     * Only configures the builder; the back callback creates and shows a new dialog from it on
     * each use. Yes finishes the activity and No just dismisses the dialog.
     */
    public void showExitDialog() {
        this.exitDialogBuilder = new AlertDialog.Builder(this);
        this.exitDialogBuilder.setMessage(getResources().getString(R.string.are_you_sure));
        this.exitDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCollage.this.finish();
                dialog.cancel();
            }
        });
        this.exitDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }

    /**
     * Four buttons switch panels; the others act on the selected cell.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTemplate:

                showPanel(view.getId());

                return;

            case R.id.btnBackground:

                showPanel(view.getId());

                return;
            case R.id.btnSticker:

                showPanel(view.getId());


                return;
            case R.id.btnRatio:

                showPanel(view.getId());

                return;
            case R.id.btnGallery:
                // On API 32 and lower, images come through a permission request and ACTION_PICK.
                // Newer versions use the system photo picker, which needs no storage permission.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    pickImage();
                } else {
                    this.mediaPickLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                }

                return;
            case R.id.btnSwap:
                // findViewById(-1) finds nothing, so with no selection the instanceof check skips
                // the call.
                if (findViewById(this.selectedCell) instanceof MaskLayout) {
                    ((MaskLayout) findViewById(this.selectedCell)).prepareSwap();
                }
                if (this.toast != null) {
                    this.toast.cancel();
                    this.toast = null;
                }
                this.toast = new Toast(getApplicationContext());
                this.toast.setDuration(Toast.LENGTH_SHORT);
                this.toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                CTextView txtToast = this.toastView.findViewById(R.id.txtToastMessage);
                txtToast.setText(getString(R.string.message_longclick));
                this.toast.setView(this.toastView);
                this.toast.show();
                // The next touch on a different cell completes the swap in that cell's touch
                // listener. With no selection this stores -1, which leaves no swap pending.
                this.swapSource = this.selectedCell;

                return;
            case R.id.btnFront:
                if (findViewById(this.selectedCell) instanceof MaskLayout) {
                    ((MaskLayout) findViewById(this.selectedCell)).bringImageToFront();
                }

                return;
            case R.id.btnDelete:
                removeCell();

                return;
            default:
                return;
        }
    }

    /**
     * Set-up order matters: screenWidth and cellViews must exist before initViews, imagePaths
     * before loadCollageLayouts, and the exit builder before any back press.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage);
        this.activity = this;
        this.storageHelper = new AssetJsonReader(this);
        this.app = (AdsApplication) getApplication();
        this.app.loadContent(activity, "collage");

        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.colorWhite));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Index 0 of getScreenSize is taken as the width.
        this.screenWidth = this.storageHelper.getScreenSize()[0];
        try {
            this.collageData = new Gson().fromJson(this.storageHelper
                    .readAsset("Collage.json"),
                    CollageConfig.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replaces the empty list from the constructor; its size selects the Collages/<size>
        // folder.
        this.imagePaths = getIntent().getStringArrayListExtra("ImagePaths");
        this.cellViews = new ArrayList();
        initViews();
        loadCollageLayouts(this.imagePaths.size());
        loadPatterns();
        showExitDialog();
        // Both launchers are registered during onCreate, because the Activity Result API requires
        // registration before the activity is started.
        this.imagePickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                handleResult(result);
            }

            public void handleResult(ActivityResult result) {

                // The picked URI replaces the selected cell's image, both in
                // imagePaths and in the view.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    ActivityCollage.this.imagePaths.set(ActivityCollage.this.selectedCell - 1, result.getData().getData().toString());
                    ((MaskLayout) ActivityCollage.this.findViewById(ActivityCollage.this.selectedCell)).setImage(result.getData().getData().toString());


                }
            }
        });

        this.mediaPickLauncher =
                registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                    setCellImage(uri);
                });
        // Back first clears the selection. With no panel open it shows the exit dialog; otherwise
        // it closes every panel and restores the main panel, so back steps out of a panel before
        // offering to leave.
        final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ActivityCollage.this.clearSelection();
                if (ActivityCollage.this.layoutList.getVisibility() != View.VISIBLE && ActivityCollage.this.backgroundPanel.getVisibility() != View.VISIBLE && ActivityCollage.this.templatePanel.getVisibility() != View.VISIBLE && ActivityCollage.this.ratioList.getVisibility() != View.VISIBLE && ActivityCollage.this.cellPanel.getVisibility() != View.VISIBLE) {
                    ActivityCollage.this.exitDialogBuilder.create().show();
                } else {
                    ActivityCollage.this.templatePanel.setVisibility(View.GONE);
                    ActivityCollage.this.backgroundPanel.setVisibility(View.GONE);
                    ActivityCollage.this.layoutList.setVisibility(View.GONE);
                    ActivityCollage.this.ratioList.setVisibility(View.GONE);
                    ActivityCollage.this.cellPanel.setVisibility(View.GONE);
                    ActivityCollage.this.mainPanel.setVisibility(View.VISIBLE);
                }
            }
        };
        // Bound to this activity's lifecycle, so the dispatcher uses the callback only while the
        // activity is started and drops it on destroy.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the save action to the toolbar.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case R.id.action_save:

                // hidePanels runs first so the selection border is not in the capture.
                hidePanels();
                // The container is captured as a bitmap and written as BitmapCollage.png; the
                // returned path goes to ActivityEdit with IMAGE set to GALLERY.
                String path = this.storageHelper.saveBitmap(this.storageHelper.captureBitmap(this.collageContainer), "BitmapCollage.png");
                Intent intent = new Intent(getApplicationContext(), ActivityEdit.class);
                intent.putExtra("IMAGE", "GALLERY");
                intent.putExtra("IMAGEPATH", path);
                startActivity(intent);

                break;
            case android.R.id.home:

                // Routed to the registered back callback, so the up arrow behaves like back.
                onBackPressed();

                break;
        }
        // true is returned for every item, handled or not.
        return true;
    }

    protected void onResume() {
        super.onResume();
        // The banner is requested again each time the screen resumes.
        loadAd();
    }

    /**
     * Shows the collage screen's banner now and again whenever the application reports a banner
     * load, through a listener registered on the application object.
     */
    void loadAd() {
        app.showBannerForScreen(this, findViewById(R.id.linearAdContainer), "collage");
        app.setBannerAdListener(new AdsApplication.BannerAdListener() {
            @Override
            public void onBannerLoaded(boolean isLoaded) {
                app.showBannerForScreen(activity, findViewById(R.id.linearAdContainer), "collage");
            }
        });
    }


}
