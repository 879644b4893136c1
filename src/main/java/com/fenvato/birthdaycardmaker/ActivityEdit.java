/*
 * Runs the card editor screen. It takes the card background from the launching intent: a saved
 * card, a solid colour, a downloaded template, a gallery photo or a card design from the catalog.
 * It then sizes the frame to that background and lets the user stack clip art, text art and photo
 * frames on it. Adds, changes and removes of arts, and changes of frame images, are recorded as
 * HistoryStep entries in undoHistory, with appliedSteps counting how many are applied. Undo and
 * redo replay those steps on views found by id, so the ids handed out from lastArtId and
 * lastFrameId must stay stable. Picked photos are cropped with UCrop and, depending on pickTarget,
 * become a new clip art or fill the tapped frame. Saving writes layer z order into the art
 * entities, stores the card through CardManager and writes a rendered image to the gallery.
 */
package com.fenvato.birthdaycardmaker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.support.AppRater;
import app.support.DividerItemDecoration;
import app.support.FileDownloader;
import app.support.FileUtils;
import app.support.LayoutSpacingDecoration;
import app.support.PrefsHelper;
import app.support.ViewHolderBinder;
import base.BaseActivity;
import callback.ResultCallback;
import clipart.ClipArtView;
import com.google.gson.Gson;
import com.fenvato.birthdaycardmaker.adapter.ItemTouchCallback;
import com.fenvato.birthdaycardmaker.adapter.LayerAdapter;
import com.fenvato.birthdaycardmaker.adapter.StickerPagerAdapter;
import com.fenvato.birthdaycardmaker.adapter.ThumbAdapter;
import com.fenvato.birthdaycardmaker.customview.CTextView;
import com.fenvato.birthdaycardmaker.customview.TextArtView;
import com.fenvato.birthdaycardmaker.customview.TextControlPanel;
import com.fenvato.birthdaycardmaker.data.BirthdayCard;
import com.fenvato.birthdaycardmaker.data.CardArt;
import com.fenvato.birthdaycardmaker.data.CardCatalog;
import com.fenvato.birthdaycardmaker.data.CardElement;
import com.fenvato.birthdaycardmaker.data.CardManager;
import com.fenvato.birthdaycardmaker.data.HistoryStep;
import com.fenvato.birthdaycardmaker.data.ImageBeanHolder;
import com.fenvato.birthdaycardmaker.data.StickerData;
import com.fenvato.birthdaycardmaker.data.TemplateConfig;
import com.yalantis.ucrop.UCrop;
import dialog.TextInputDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import imagezoom.ChildImageView;
import permission.PermissionHelper;
import storage.StorageHelper;
import utils.AssetJsonReader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for the views registered in initViews, and its switch also covers
 * the text alignment ids. As the ViewHolderBinder given to LayerAdapter, it passes drag starts
 * from the layer list on to the ItemTouchHelper. The AdapterView item click callback does nothing.
 */
public class ActivityEdit extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ViewHolderBinder {
    /**
     * Id of the view that quote and text edits act on. It is set when a text art is added or
     * tapped, to a new frame's id in addZoomImage, and to the image layer's id when the background
     * is tapped. Each action checks instanceof TextArtView on findViewById of this id before
     * editing, so any other target makes a quote add new text instead.
     */
    private int selectedViewId;
    /**
     * Custom layout for the saved toast on older Android versions, inflated once in initViews.
     */
    private View savedToastView;
    /**
     * Width-to-height ratio of editorContainer, computed by fitFrame each time it runs and
     * compared with imageRatio to choose which side of the frame fills the container.
     */
    private float containerRatio;
    private View shareToastView;
    private float imageRatio;
    /**
     * frameHeight and frameWidth hold the last frame size in pixels computed by fitFrame or
     * fitFrameToRatio, before it is cast to int for the frame's layout params.
     */
    private float frameHeight;
    /**
     * System photo picker, used on Android versions above S_V2. A picked URI goes to startCrop.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickMediaLauncher;
    private float frameWidth;
    /**
     * The application object, cast in initViews. It supplies the data-loaded callback, the network
     * check, banner and interstitial ads, the rate dialog and event logging.
     */
    private AdsApplication adsApplication;
    /**
     * Outer area that fitFrame and fitFrameToRatio fit the card frame into.
     */
    private RelativeLayout editorContainer;
    /**
     * Parent of every ClipArtView and TextArtView. Its width and height scale template and catalog
     * frame rectangles, and its rendered bitmap is what gets saved, shared and stored as the
     * thumbnail.
     */
    private RelativeLayout cardLayout;
    /**
     * Card frame whose layout params fitFrame and fitFrameToRatio replace, to match the
     * background's aspect ratio.
     */
    private RelativeLayout frameLayout;
    /**
     * Holds the ChildImageView photo frames. saveCard reads them back from here, and a tap on it
     * clears the panels and the selection.
     */
    private RelativeLayout imageLayer;
    /**
     * Layer list panel, toggled from the options menu item. While it is visible, back hides it
     * before anything else.
     */
    private RelativeLayout optionsPanel;
    /**
     * The bottom toolbar, the sticker panel and the text control panel take turns on screen.
     * Opening either panel hides the toolbar, and handleBack or resetPanels bring the toolbar
     * back.
     */
    private LinearLayout bottomToolbar;
    private LinearLayout stickerPanel;
    private TextControlPanel textControlPanel;
    /**
     * Shows the card background. For a COLOR card it is painted with the colour and later captured
     * as the background bitmap.
     */
    private ImageView cardImage;
    /**
     * Id of the photo frame last tapped. A finished crop is loaded into this frame.
     */
    private int selectedZoomViewId;
    /**
     * Id of the saved card being edited, read from the CARD_ID extra. A value of 0 means the card
     * starts from the intent's IMAGE source instead. After a save it holds the stored card's id.
     */
    private int cardId;
    /**
     * Thumb of each sticker category, cleared and refilled by setupStickers.
     */
    private ArrayList stickerThumbs;
    /**
     * Builds the confirmation for leaving the editor. handleBack creates and shows a dialog from
     * it only when no panel is open.
     */
    private AlertDialog.Builder exitDialogBuilder;
    /**
     * Helper created in onCreate. Its file and asset readers, file URI conversion, screen size,
     * view snapshots and image save and share calls are used throughout the screen.
     */
    private AssetJsonReader assetJsonReader;
    /**
     * Vertical list of the layers in layerAdapter, which can be reordered by dragging through
     * helper.
     */
    private RecyclerView layerList;
    /**
     * Horizontal strip of sticker category thumbs, kept in step with the sticker pager by
     * setupStickers.
     */
    private RecyclerView stickerCategoryList;
    /**
     * Quote picker. A chosen quote replaces the text of the selected text art, or becomes a new
     * text art when the selection is not a text art.
     */
    private TextInputDialog dlgInputText;
    /**
     * Used by loadData to read the cached catalog JSON.
     */
    private PrefsHelper prefsHelper;
    /**
     * Background image of the card. It sizes beanholder, drives frame fitting, scales template and
     * catalog frames and is stored as the card bitmap on save. It stays null until the chosen
     * source sets it.
     */
    private Bitmap bitmap;
    /**
     * Built from the layout size and the background size and handed to each new ClipArtView and
     * TextArtView. Each source first builds it with the layout size for both arrays, then rebuilds
     * it once the background's real size is known.
     */
    private ImageBeanHolder beanholder;
    /**
     * False until saveCard has run once on this screen. saveCard reads it to decide whether to
     * assign the next card id.
     */
    private boolean cardSaved;
    /**
     * Shown in place of layerList when the layer adapter reports that there are no layers.
     */
    private CTextView noResultText;
    /**
     * Builder for the text edit dialog. showEditTextDialog gives it a new EditText each time, and
     * the OK handler reads the editText field, which always holds the most recent one.
     */
    private AlertDialog.Builder editTextDialogBuilder;
    private EditText editText;
    /**
     * Drag helper attached to layerList. onStartDrag starts drags on it.
     */
    private ItemTouchHelper helper;
    /**
     * Layer views in list order. It starts as the empty list given to LayerAdapter and is replaced
     * by the list the adapter reports after each reorder. saveCard walks it to copy z positions
     * into the entities.
     */
    private ArrayList beans;
    /**
     * Keeps the layer list in step with cardLayout. Each add calls addLayer, and deletes, undo and
     * redo call removeLayer with the view id.
     */
    private LayerAdapter layerAdapter;
    /**
     * progressBar and notifier are shown while a card image or template loads. notifier is also
     * handed to FileDownloader during a template download.
     */
    private ProgressBar progressBar;
    private CTextView notifier;
    /**
     * Set to this in onCreate. Callbacks use it wherever an Activity context is needed.
     */
    protected ActivityEdit context;
    /**
     * centerGuideX and centerGuideY are shown while an art is dragged onto the card's centre
     * lines, driven by the XY listeners of each art view.
     */
    private View centerGuideX;
    private View centerGuideY;
    /**
     * Gallery pick launcher for Android S_V2 and below. A successful result is handed to UCrop.
     */
    ActivityResultLauncher<Intent> pickImageLauncher;
    /**
     * Menu items that the sticker panel animation hides and handleBack shows again. They stay null
     * until onCreateOptionsMenu runs.
     */
    private MenuItem undoItem;
    private MenuItem redoItem;
    private MenuItem exportItem;
    private MenuItem optionsItem;
    private Toast savedToast;
    /**
     * Universal Image Loader options: no memory or disk cache, EXIF data ignored, the target view
     * reset before each load, a fallback drawable on failure and ARGB_8888 bitmaps.
     */
    private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false)
            .considerExifParams(false).resetViewBeforeLoading(true).showImageOnFail(R.drawable.ic_load_failed)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    /**
     * Font file paths from templates and saved cards. Each path is inserted at index 0, so the
     * most recently added comes first.
     */
    private final ArrayList fontPaths = new ArrayList<>();
    private final Gson gson = new Gson();
    int currentStatus = 0;
    /**
     * categoryIndex and cardIndex point into cardCatalog for the ASSETS source. loadCardSource
     * finds them, and the delayed addCardFrames call reuses them.
     */
    int categoryIndex = 0;
    int cardIndex = 0;
    int cropAspectX = 1;
    int cropAspectY = 1;
    /**
     * Last id given to a clip or text art. Each new art takes the next value, so ids start at 1.
     */
    private int lastArtId = 0;
    /**
     * Last id given to a frame. addZoomImage pre-increments it, so the first frame gets 201,
     * separate from the clip and text art ids counted by lastArtId.
     */
    private int lastFrameId = 200;
    /**
     * photoStickerMode and zoomImageMode are marker values stored in pickTarget. The first turns a
     * cropped pick into a new clip art; the second loads it into the tapped frame.
     */
    private int photoStickerMode = 444;
    private int zoomImageMode = 555;
    /**
     * Mode of the current pick. It is -1 before any pick, and with that value neither crop branch
     * runs.
     */
    private int pickTarget = -1;
    /**
     * cardCatalog and stickerData are parsed in loadData. Each stays null if both the cached JSON
     * and the bundled asset fail to parse.
     */
    private CardCatalog cardCatalog = null;
    private StickerData stickerData = null;
    /**
     * Highest z position handed out or kept so far. addClipArt and addTextArt stack each new art
     * above it.
     */
    private int highestZ = 0;
    /**
     * Screen name passed to the ad calls. It is edit_templates for the TEMPLATES source and edit
     * otherwise.
     */
    private String adScreen = "edit";
    /**
     * Undo history in order. Entries at index appliedSteps and above are undone steps that
     * can be redone.
     */
    private ArrayList undoHistory = new ArrayList<>();
    /**
     * Number of history steps currently applied, always between 0 and undoHistory.size().
     */
    private int appliedSteps = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList downloadUrl = null;

    // Keeps only the undo steps before the given position, dropping any redo steps.
    private ArrayList trimHistory(ArrayList list, int count) {
        // count must not exceed list.size(), or get(i) throws. Callers pass appliedSteps,
        // which undo, redo and recording keep within 0..size. Example: with 5 steps and a count of
        // 3 after two undos, indexes 0 to 2 are kept, the next recorded edit lands at index 3, and
        // the two undone steps can no longer be redone.
        ArrayList trimmed = new ArrayList<>();
        // A count of 0 returns an empty list, which drops the whole history.
        for (int i = 0; i < count; i++) {
            trimmed.add(list.get(i));
        }
        return trimmed;
    }

    /**
     * Downloads the template zip named by TEMPLATEID from CARDURL into the external cache dir,
     * with progress shown in notifier. On success the zip is unpacked and loaded; on failure the
     * screen closes.
     */
    private void downloadTemplate() {
        progressBar.setVisibility(View.VISIBLE);
        notifier.setVisibility(View.VISIBLE);
        String cardUrl = getIntent().getStringExtra("CARDURL");
        // The download writes TEMPLATEID plus .zip in the external cache dir, and the success
        // branch passes that same name to unzipTemplate so the unzip finds this file.
        String zipPath = getExternalCacheDir().getPath() + File.separator + getIntent().getStringExtra("TEMPLATEID") + ".zip";
        new FileDownloader(context, cardUrl, zipPath, notifier, new ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    ActivityEdit.this.getExternalCacheDir().getPath();
                    String zipName = ActivityEdit.this.getIntent().getStringExtra("TEMPLATEID") + ".zip";
                    ActivityEdit.this.unzipTemplate(zipName);
                } else {
                    ActivityEdit.this.finish();
                }
            }
        }).start();
    }

    /**
     * Loads an unpacked template folder. card.png is the background, card.json lists the clip
     * arts, text arts and photo frames, stickers holds clip art images and fonts holds font files.
     * The arts are added 500 ms after the background has loaded and fitFrame has been posted.
     * Template coordinates are scaled against cardLayout and the bitmap at that point.
     */
    private void loadTemplate(StringBuilder templateDir) {
        String separator = File.separator;
        StringBuilder cardImagePath = new StringBuilder().append(templateDir).append(separator).append("card.png");
        StringBuilder jsonPath = new StringBuilder().append(templateDir).append(separator).append("card.json");
        StringBuilder stickersPath = new StringBuilder().append(templateDir).append(separator).append("stickers").append(separator);
        StringBuilder fontsPath = new StringBuilder();
        fontsPath.append(templateDir);
        fontsPath.append(separator);
        fontsPath.append("fonts");
        fontsPath.append(separator);
        File fontsDir = new File(fontsPath.toString());
        // A missing fonts folder leaves fontPaths unchanged. Each font file found is inserted at
        // the front.
        if (fontsDir.exists()) {
            for (File font : fontsDir.listFiles()) {
                fontPaths.add(0, font.getAbsolutePath());
            }
        }
        // beanholder is built with the layout size for both arrays so it is set before the image
        // arrives. onLoadingComplete rebuilds it with the bitmap's size.
        beanholder = ImageBeanHolder.getInstance(context, new int[]{cardLayout.getWidth(), cardLayout.getHeight()},
                new int[]{cardLayout.getWidth(), cardLayout.getHeight()});
        ImageLoader.getInstance().displayImage(assetJsonReader.toFileUri(cardImagePath.toString()), cardImage, displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failure) {}

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                notifier.setVisibility(View.GONE);
                cardImage.setVisibility(View.VISIBLE);
                bottomToolbar.setVisibility(View.VISIBLE);
                bitmap = loadedImage;
                beanholder = ImageBeanHolder.getInstance(context, new int[]{cardLayout.getWidth(), cardLayout.getHeight()},
                        new int[]{bitmap.getWidth(), bitmap.getHeight()});
                cardImage.setImageBitmap(bitmap);
                // Only a non-null bitmap fits the frame and adds the template's arts.
                if (bitmap != null) {
                    fitFrame(bitmap.getWidth(), bitmap.getHeight());
                    // card.json is parsed into a TemplateConfig here, before the delay, and the
                    // delayed runnable reads the parsed object.
                    TemplateConfig config = gson.fromJson(assetJsonReader.readFile(jsonPath.toString()), TemplateConfig.class);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < config.getClipArtEntity().size(); i++) {
                                CardArt.ClipArt templateClipArt = CardArt.getTemplateClipArt((CardArt.ClipArt) config.getClipArtEntity().get(i),
                                        assetJsonReader.toFileUri(stickersPath.toString()), cardLayout, bitmap);
                                // Template clip arts pass keepZPosition true. Their stored z
                                // values are kept, and no ADD step is recorded for them, so undo
                                // cannot take them off the card.
                                addClipArt(templateClipArt, false, true);
                            }
                            for (int i = 0; i < config.getTextArtEntity().size(); i++) {
                                CardArt.TextArt templateTextArt = CardArt.getTemplateTextArt((CardArt.TextArt) config.getTextArtEntity().get(i),
                                        fontsPath.toString(), cardLayout, bitmap);
                                // Text arts get the fonts folder path, so their font names can
                                // point at the template's own files.
                                addTextArt(templateTextArt, false, true);
                            }
                            for (int i = 0; i < config.getIMAGEBean().size(); i++) {
                                // Frame rectangles in card.json are in background image pixels.
                                // addTemplateImage scales them to cardLayout using the bitmap's
                                // width and height.
                                addTemplateImage(config.getIMAGEBean().get(i), bitmap.getWidth(), bitmap.getHeight());
                            }
                            // Clears the selection left on the last added art.
                            deselectAll();
                        }
                    }, 500L);
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The card image stays hidden until onLoadingComplete shows it.
                cardImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {}
        });
    }

    /**
     * Sets up the background from the IMAGE extra. COLOR, TEMPLATES, GALLERY and ASSETS each take
     * their own path, and any other value does nothing. loadCard calls this only when no saved
     * card id was given.
     */
    private void loadCardSource() {
        String source = getIntent().getStringExtra("IMAGE");
        switch (source) {
            case "COLOR":
                {
                    int colorCode = getIntent().getIntExtra("COLORCODE", 0);
                    int ratio = getIntent().getIntExtra("RATIO", 0);
                    // RATIO indexes this table of width and height pairs. Index 0 holds {0, 0} and
                    // skips the resize, and RATIO 2 gives a 3:2 frame. An index of 8 or more
                    // throws ArrayIndexOutOfBoundsException.
                    int[] aspect = (new int[][]{{0, 0}, {1, 1}, {3, 2}, {4, 3}, {4, 6}, {5, 7}, {8, 10}, {16, 9}})[ratio];
                    int ratioWidth = aspect[0];
                    int ratioHeight = aspect[1];
                    if (ratio > 0) {
                        fitFrameToRatio(ratioWidth, ratioHeight);
                    }
                    progressBar.setVisibility(View.GONE);
                    notifier.setVisibility(View.GONE);
                    cardImage.setBackgroundColor(colorCode);
                    bottomToolbar.setVisibility(View.VISIBLE);
                    // The background of a colour card is a snapshot of cardImage taken 300 ms
                    // later, and the size of that snapshot rebuilds beanholder.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bitmap = assetJsonReader.getBitmapFromView(cardImage);
                            beanholder = ImageBeanHolder.getInstance(context, new int[]{cardLayout.getWidth(), cardLayout.getHeight()},
                                    new int[]{bitmap.getWidth(), bitmap.getHeight()});
                        }
                    }, 300L);
                    break;
                }
            case "TEMPLATES":
                // Templates need the network. Without it the screen closes. With it, a template
                // already unpacked in the external cache is loaded directly; otherwise it is
                // downloaded first.
                if (adsApplication.isNetworkAvailable()) {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    notifier.setVisibility(View.VISIBLE);
                    StringBuilder templateDir = new StringBuilder();
                    templateDir.append(getExternalCacheDir().getPath());
                    templateDir.append(File.separator);
                    templateDir.append(getIntent().getStringExtra("TEMPLATEID"));
                    if (new File(templateDir.toString()).exists()) {
                        loadTemplate(templateDir);
                        break;
                    }
                    downloadTemplate();
                    break;
                }
                finish();
                break;
            case "GALLERY":
                beanholder = ImageBeanHolder.getInstance(context, new int[]{cardLayout.getWidth(), cardLayout.getHeight()},
                        new int[]{cardLayout.getWidth(), cardLayout.getHeight()});
                // The photo is loaded synchronously on the calling thread. If loading fails,
                // bitmap stays null and beanholder keeps the layout size for both arrays. loadCard
                // then shows the bitmap and fits the frame only if it is set.
                if ((bitmap = ImageLoader.getInstance().loadImageSync(assetJsonReader.toFileUri(getIntent().getStringExtra("IMAGEPATH")), displayOptions)) != null) {
                    beanholder = ImageBeanHolder.getInstance(context, new int[]{cardLayout.getWidth(), cardLayout.getHeight()},
                            new int[]{bitmap.getWidth(), bitmap.getHeight()});
                }
                progressBar.setVisibility(View.GONE);
                notifier.setVisibility(View.GONE);
                bottomToolbar.setVisibility(View.VISIBLE);
                break;
            case "ASSETS":
                {
                    int categoryPosition = getIntent().getIntExtra("categoryPosition", 0);
                    int position = getIntent().getIntExtra("position", 0);
                    // categoryIndex and cardIndex hold the matched category and card indexes. Both
                    // start at 0, so an unmatched category or card number falls back to the first
                    // entry. With duplicate numbers, the last match wins.
                    for (int i = 0; i < cardCatalog.getCards().size(); i++) {
                        if (cardCatalog.getCards().get(i).getCat_no() == categoryPosition) {
                            categoryIndex = i;
                            for (int j = 0; j < cardCatalog.getCards().get(i)
                                    .getCards_details().size(); j++) {
                                if (cardCatalog.getCards().get(i).getCards_details().get(j).getCard_no() == position) {
                                    cardIndex = j;
                                }
                            }
                        }
                    }
                    // card_path of the matched design goes straight to the image loader as its
                    // URI.
                    String card_path = cardCatalog.getCards().get(categoryIndex).getCards_details().get(cardIndex).getCard_path();
                    beanholder = ImageBeanHolder.getInstance(context, new int[]{cardLayout.getWidth(), cardLayout.getHeight()},
                            new int[]{cardLayout.getWidth(), cardLayout.getHeight()});
                    ImageLoader.getInstance().displayImage(card_path, cardImage, displayOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failure) {}

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progressBar.setVisibility(View.GONE);
                            notifier.setVisibility(View.GONE);
                            cardImage.setVisibility(View.VISIBLE);
                            bottomToolbar.setVisibility(View.VISIBLE);
                            bitmap = loadedImage;
                            beanholder = ImageBeanHolder.getInstance(context, new int[]{cardLayout.getWidth(), cardLayout.getHeight()},
                                    new int[]{bitmap.getWidth(), bitmap.getHeight()});
                            // The card's photo frames are added 500 ms after loading. The bitmap's
                            // width and height scale the catalog rectangles to the layout.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addCardFrames(categoryIndex, cardIndex, bitmap.getWidth(), bitmap.getHeight());
                                }
                            }, 500L);
                            cardImage.setImageBitmap(bitmap);
                            if (bitmap != null) {
                                fitFrame(bitmap.getWidth(), bitmap.getHeight());
                            }
                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            cardImage.setVisibility(View.INVISIBLE);
                            if (progressBar.getVisibility() != View.VISIBLE) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            notifier.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {}
                    });
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Closes one layer of UI per back press, in this order: options panel, sticker panel, text
     * control panel. Only when none of them is open does it show the exit confirmation.
     */
    private void handleBack() {
        if (optionsPanel.getVisibility() == View.VISIBLE) {
            optionsPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.options_slide_out));
            optionsPanel.setVisibility(View.GONE);
            return;
        }
        if (stickerPanel.getVisibility() == View.VISIBLE) {
            // The sticker panel's slide-in hid these menu items, so closing the panel shows them
            // again.
            undoItem.setVisible(true);
            redoItem.setVisible(true);
            optionsItem.setVisible(true);
            exportItem.setVisible(true);
            if (stickerPanel.getVisibility() == View.VISIBLE) {
                stickerPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.panel_slide_down));
                stickerPanel.setVisibility(View.GONE);
            }
            bottomToolbar.setVisibility(View.VISIBLE);
            setTitle(getString(R.string.title_edit));
            return;
        }
        if (textControlPanel.getVisibility() == View.VISIBLE) {
            textControlPanel.setVisibility(View.GONE);
            bottomToolbar.setVisibility(View.VISIBLE);
            setTitle(getString(R.string.title_edit));
            return;
        }
        exitDialogBuilder.create().show();
    }

    // Hides the menu items and sets the title once the sticker panel has slid in.
    private Animation createStickerPanelAnimation(String title) {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.panel_slide_up);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation endedAnimation) {
                undoItem.setVisible(false);
                redoItem.setVisible(false);
                optionsItem.setVisible(false);
                exportItem.setVisible(false);
                ActivityEdit.this.setTitle(title);
            }

            @Override
            public void onAnimationRepeat(Animation repeatedAnimation) {}

            @Override
            public void onAnimationStart(Animation startedAnimation) {}
        });
        return animation;
    }

    /**
     * Starts UCrop on a picked image, writing the result to croppedImage.jpg in the cache dir. A
     * sticker pick crops freely, while a frame pick locks the crop to the frame's width and
     * height. With pickTarget at -1 nothing starts. The crop result returns through
     * onActivityResult.
     */
    private void startCrop(Uri uri) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), "croppedImage.jpg"));
        int target = pickTarget;
        if (target == photoStickerMode) {
            UCrop.of(uri, destination).start(context);
        } else if (target == zoomImageMode) {
            UCrop.of(uri, destination).withAspectRatio(cropAspectX, cropAspectY).start(context);
        }
    }

    /**
     * Opens the text edit dialog filled with the art's text, with u, i and b tags removed. If the
     * text is the default new-text string, in its original, lower-case or upper-case form, the
     * field starts empty instead.
     */
    private void showEditTextDialog(String text) {
        this.editText = new EditText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        this.editText.setLayoutParams(params);
        this.editText.setHint(getString(R.string.hint_edit_text));
        // A new EditText is created for each call and set as the builder's view. The OK handler
        // reads the editText field, which now points at this one.
        editTextDialogBuilder.setView(this.editText);
        String plainText = text.replace("<u>", "").replace("</u>", "").replace("<i>", "").replace("</i>", "").replace("<b>", "")
                .replace("</b>", "");
        if (!plainText.equals(getString(R.string.new_text)) && !plainText.equals(getString(R.string.new_text).toLowerCase())
                && !plainText.equals(getString(R.string.new_text).toUpperCase())) {
            this.editText.setText(plainText);
        } else {
            this.editText.setText("");
        }
        // Puts the cursor at the end of the filled-in text.
        this.editText.setSelection(this.editText.getText().length());
        editTextDialogBuilder.show();
    }

    // A template that fails to unzip closes the screen, as a failed download does.
    private void unzipTemplate(String zipName) {
        // The unzip callback loads the folder named by TEMPLATEID inside the external cache dir,
        // the same folder loadCardSource checks for a cached template.
        if (!PrefsHelper.unzip(getExternalCacheDir().getPath(), zipName, new ResultCallback() {
            @Override
            public void onResult(boolean success) {
                StringBuilder templateDir = new StringBuilder().append(ActivityEdit.this.getExternalCacheDir().getPath())
                        .append(File.separator).append(ActivityEdit.this.getIntent().getStringExtra("TEMPLATEID"));
                ActivityEdit.this.loadTemplate(templateDir);
            }
        })) {
            finish();
        }
    }

    /**
     * Fills stickerThumbs, then links the sticker pager and the category strip: a thumb tap moves
     * the pager, and a page change scrolls to and highlights the matching thumb. A sticker tap
     * adds it as a new clip art and closes the panel through handleBack. It runs from initViews
     * and again whenever the application reports loaded data.
     */
    private void setupStickers() {
        stickerThumbs.clear();
        int size = stickerData.getSticker().size();
        for (int i = 0; i < size; i++) {
            stickerThumbs.add(((StickerData.Sticker) stickerData.getSticker().get(i)).getThumb());
        }
        StickerPagerAdapter pagerAdapter = new StickerPagerAdapter(context, stickerData);
        pagerAdapter.setOnStickerClickListener(new StickerPagerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(String path) {
                deselectAll();
                // Both keep flags are false, so the sticker is recorded as an undoable ADD step.
                addClipArt(CardArt.getDefaultClipArt(path), false, false);
                handleBack();
            }
        });
        ViewPager stickerPager = findViewById(R.id.sticker_pager);
        stickerPager.setOffscreenPageLimit(1);
        stickerPager.setAdapter(pagerAdapter);
        ThumbAdapter thumbAdapter = new ThumbAdapter(context, stickerData);
        thumbAdapter.setOnThumbClickListener(new ThumbAdapter.OnThumbClickListener() {
            @Override
            public void onThumbClick(int position) {
                stickerPager.setCurrentItem(position);
            }
        });
        stickerCategoryList.setAdapter(thumbAdapter);
        stickerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {
                stickerCategoryList.getLayoutManager().scrollToPosition(position);
                thumbAdapter.setSelectedPosition(position);
            }
        });
    }

    /**
     * Adds a photo frame to imageLayer with the next frame id and writes that id into the
     * CardElement, so undo and redo can find the view from a stored element. Tapping or double
     * tapping the frame starts a pick in zoomImageMode for it. Element changes are recorded as
     * CHANGE steps; frames have no ADD or REMOVE steps.
     */
    private void addZoomImage(CardElement imageBean) {
        ChildImageView imageView = new ChildImageView(this);
        imageView.setImageBeanEntity(imageBean);
        imageView.setId(++lastFrameId);
        imageBean.setId(lastFrameId);
        // selectedViewId now points at the frame. The frame is not a TextArtView, so a quote
        // chosen next adds new text and does not edit an existing one.
        selectedViewId = lastFrameId;
        imageLayer.addView(imageView);
        imageView.setOnZoomLayoutListner(new ChildImageView.ChildImageListener() {
            @Override
            public void onImageClick(View view) {
                // Android S_V2 and below go through the permission-checked gallery intent, and
                // newer versions use the system photo picker. pickTarget and the crop aspect are
                // set right after the launch call, before any result can come back.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    pickImageLegacy();
                } else {
                    pickMediaLauncher.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                }
                selectedZoomViewId = view.getId();
                pickTarget = zoomImageMode;
                // The size of the tapped frame is kept in cropAspectX and cropAspectY and later passed
                // to UCrop as the aspect ratio, so the crop matches the frame. A 300 x 200 frame
                // crops at 3:2. Both values start at 1.
                cropAspectX = findViewById(selectedZoomViewId).getWidth();
                cropAspectY = findViewById(selectedZoomViewId).getHeight();
            }

            @Override
            public void onDoubleTap(int viewId) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    pickImageLegacy();
                } else {
                    pickMediaLauncher.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                }
                selectedZoomViewId = viewId;
                pickTarget = zoomImageMode;
                cropAspectX = findViewById(selectedZoomViewId).getWidth();
                cropAspectY = findViewById(selectedZoomViewId).getHeight();
            }
        });
        imageView.setOnZoomImageEntityChangeListener(new ChildImageView.ImageChangeListener() {
            @Override
            public void onImageChanged(CardElement oldBean, CardElement newBean) {
                // Recording a step trims the undone steps, counts the new step as applied and
                // appends it, so appliedSteps again equals the list size.
                undoHistory = trimHistory(undoHistory, appliedSteps);
                appliedSteps++;
                undoHistory.add(new HistoryStep(HistoryStep.StepType.CHANGE, HistoryStep.ObjectType.ZoomImage, oldBean, newBean));
            }
        });
    }

    /**
     * Creates a ClipArtView for the entity, assigns its id and z position, registers it in the
     * layer list and cardLayout, and wires its callbacks. Only a call with both flags false
     * records an ADD step. Template, saved-card, undo and redo calls all set a flag, so they
     * record nothing.
     */
    private void addClipArt(CardArt.ClipArt clipArt, boolean keepId, boolean keepZPosition) {
        int id;
        // keepId is passed when undo or redo brings back a removed or added art. The art gets its
        // old id back, so the other history steps that find views by id still resolve. Otherwise
        // ids come from lastArtId and count up from 1.
        if (keepId) {
            id = clipArt.getId();
        } else {
            id = lastArtId + 1;
            lastArtId = id;
        }
        // With keepZPosition, a stored non-zero z is kept and highestZ is raised to the highest
        // z seen, so arts added later stack above it. Example: template z values 3, 7 and 5 leave
        // highestZ at 7, and the next new art gets 8. A zero z, or keepZPosition false, takes
        // the next value.
        if (clipArt.getZ_position() != 0 && keepZPosition) {
            if (clipArt.getZ_position() > highestZ) {
                highestZ = clipArt.getZ_position();
            }
        } else {
            clipArt.setZ_position(++highestZ);
        }
        ClipArtView clipArtView = new ClipArtView(context, beanholder);
        clipArtView.setClipArtEntity(clipArt);
        clipArtView.setId(id);
        // The id is written into the entity as well, so history steps that hold this entity can
        // find the view again.
        clipArtView.getClipArtEntity().setId(id);
        clipArtView.setZ(clipArt.getZ_position());
        // The layer list gets the view before cardLayout does, so both list the same new art.
        layerAdapter.addLayer(clipArtView);
        cardLayout.addView(clipArtView);
        clipArtView.setOnClipArtListner(new ClipArtView.OnClipArtListner() {
            @Override
            public void onDelete(View view) {
                ((ViewGroup) view.getParent()).removeView(view);
                layerAdapter.removeLayer(view.getId());
            }
        });
        clipArtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on a clip art closes the text control panel if it is open, then clears
                // every selection.
                if (textControlPanel.getVisibility() == View.VISIBLE) {
                    ActivityEdit.this.setTitle(ActivityEdit.this.getString(R.string.title_edit));
                    bottomToolbar.setVisibility(View.VISIBLE);
                    textControlPanel.setVisibility(View.GONE);
                }
                deselectAll();
            }
        });
        clipArtView.setOnClipArtEntityChangeListener(new ClipArtView.OnClipArtEntityChangeListener() {
            @Override
            public void onChange(CardArt.ClipArt oldClipArt, CardArt.ClipArt newClipArt) {
                undoHistory = trimHistory(undoHistory, appliedSteps);
                appliedSteps++;
                undoHistory.add(new HistoryStep(HistoryStep.StepType.CHANGE, HistoryStep.ObjectType.ClipArt, oldClipArt, newClipArt));
            }
        });
        clipArtView.setOnClipArtRemoveListener(new ClipArtView.OnClipArtRemoveListener() {
            @Override
            public void onRemove(CardArt.ClipArt oldClipArt, CardArt.ClipArt newClipArt) {
                undoHistory = trimHistory(undoHistory, appliedSteps);
                appliedSteps++;
                undoHistory.add(new HistoryStep(HistoryStep.StepType.REMOVE, HistoryStep.ObjectType.ClipArt, oldClipArt, newClipArt));
            }
        });
        // The four centre callbacks drive the guides: X shows only centerGuideX, Y shows only
        // centerGuideY, both shows both and none hides both.
        clipArtView.setOnClipArtViewXYListener(new ClipArtView.OnClipArtViewXYListener() {
            @Override
            public void onCenterX() {
                centerGuideX.setVisibility(View.VISIBLE);
                centerGuideY.setVisibility(View.GONE);
            }

            @Override
            public void onCenterNone() {
                centerGuideX.setVisibility(View.GONE);
                centerGuideY.setVisibility(View.GONE);
            }

            @Override
            public void onCenterBoth() {
                centerGuideX.setVisibility(View.VISIBLE);
                centerGuideY.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCenterY() {
                centerGuideX.setVisibility(View.GONE);
                centerGuideY.setVisibility(View.VISIBLE);
            }
        });
        if (!keepZPosition && !keepId) {
            undoHistory = trimHistory(undoHistory, appliedSteps);
            appliedSteps++;
            CardArt.ClipArt addedClipArt = null;
            try {
                // The history keeps a clone, so later edits to the live entity leave the ADD step
                // unchanged. If cloning fails, the step holds null.
                addedClipArt = (CardArt.ClipArt) clipArtView.getClipArtEntity().clone();
            } catch (CloneNotSupportedException e) {}
            undoHistory.add(new HistoryStep(HistoryStep.StepType.ADD, HistoryStep.ObjectType.ClipArt, null, addedClipArt));
        }
        // The redraw is posted, so it runs after the new child has been attached.
        cardLayout.post(new Runnable() {
            @Override
            public void run() {
                cardLayout.invalidate();
            }
        });
    }

    /**
     * Works like addClipArt for text, with the same id and z rules and the same rule for recording
     * an ADD step. It also gives the entity a font file when it has none and makes the new art the
     * target for quote and edit actions. Tapping the art opens the text control panel for it.
     */
    private void addTextArt(CardArt.TextArt textArt, boolean keepId, boolean keepZPosition) {
        int id;
        if (keepId) {
            id = textArt.getId();
        } else {
            id = lastArtId + 1;
            lastArtId = id;
        }
        if (textArt.getZ_position() != 0 && keepZPosition) {
            if (textArt.getZ_position() > highestZ) {
                highestZ = textArt.getZ_position();
            }
        } else {
            textArt.setZ_position(++highestZ);
        }
        TextArtView textArtView = new TextArtView(context, beanholder);
        textArtView.setTextArtEntity(textArt);
        textArtView.setId(id);
        textArtView.getTextArtEntity().setId(id);
        // An empty font name is replaced with 005.ttf before the view is used.
        if (textArtView.getTextArtEntity().getFont().equals("")) {
            textArtView.setFont("005.ttf", false);
        }
        textArtView.setZ(textArt.getZ_position());
        // selectedViewId is set to lastArtId, which is this art's id unless keepId was
        // passed. Quotes and text edits then go to this art until another view is chosen.
        selectedViewId = lastArtId;
        layerAdapter.addLayer(textArtView);
        cardLayout.addView(textArtView);
        textArtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityEdit.this.setTitle(ActivityEdit.this.getString(R.string.title_text));
                bottomToolbar.setVisibility(View.GONE);
                textControlPanel.setVisibility(View.VISIBLE);
                stickerPanel.setVisibility(View.GONE);
                selectedViewId = textArtView.getId();
                ((TextArtView) ActivityEdit.this.findViewById(view.getId())).getTextArtEntity();
                // The control panel is bound to the tapped art, found by its id.
                textControlPanel.setTextArtEntity((TextArtView) ActivityEdit.this.findViewById(selectedViewId));
                deselectAll();
            }
        });
        textArtView.setOnTextArtListener(new TextArtView.OnTextArtListener() {
            @Override
            public void onDelete(View view) {
                ((ViewGroup) view.getParent()).removeView(view);
                ActivityEdit.this.setTitle(ActivityEdit.this.getString(R.string.title_edit));
                bottomToolbar.setVisibility(View.VISIBLE);
                stickerPanel.setVisibility(View.GONE);
                textControlPanel.setVisibility(View.GONE);
                layerAdapter.removeLayer(view.getId());
            }

            @Override
            public void onEdit(View view, String text) {
                showEditTextDialog(text);
            }

            @Override
            public void onTextArtUpdated(View view, CardArt.TextArt updatedTextArt) {}
        });
        textArtView.setOnTextArtRemoveListener(new TextArtView.OnTextArtRemoveListener() {
            @Override
            public void onRemove(CardArt.TextArt oldTextArt, CardArt.TextArt newTextArt) {
                undoHistory = trimHistory(undoHistory, appliedSteps);
                appliedSteps++;
                undoHistory.add(new HistoryStep(HistoryStep.StepType.REMOVE, HistoryStep.ObjectType.TextArt, oldTextArt, newTextArt));
            }
        });
        textArtView.setOnTextArtEntityChangeListener(new TextArtView.OnTextArtEntityChangeListener() {
            @Override
            public void onChange(CardArt.TextArt oldTextArt, CardArt.TextArt newTextArt) {
                undoHistory = trimHistory(undoHistory, appliedSteps);
                appliedSteps++;
                undoHistory.add(new HistoryStep(HistoryStep.StepType.CHANGE, HistoryStep.ObjectType.TextArt, oldTextArt, newTextArt));
            }
        });
        textArtView.setOnTextArtViewXYListener(new TextArtView.OnTextArtViewXYListener() {
            @Override
            public void onCenterX() {
                centerGuideX.setVisibility(View.VISIBLE);
                centerGuideY.setVisibility(View.GONE);
            }

            @Override
            public void onCenterNone() {
                centerGuideX.setVisibility(View.GONE);
                centerGuideY.setVisibility(View.GONE);
            }

            @Override
            public void onCenterBoth() {
                centerGuideX.setVisibility(View.VISIBLE);
                centerGuideY.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCenterY() {
                centerGuideX.setVisibility(View.GONE);
                centerGuideY.setVisibility(View.VISIBLE);
            }
        });
        if (!keepZPosition && !keepId) {
            undoHistory = trimHistory(undoHistory, appliedSteps);
            appliedSteps++;
            CardArt.TextArt addedTextArt = null;
            try {
                addedTextArt = (CardArt.TextArt) textArtView.getTextArtEntity().clone();
            } catch (CloneNotSupportedException e) {}
            undoHistory.add(new HistoryStep(HistoryStep.StepType.ADD, HistoryStep.ObjectType.TextArt, null, addedTextArt));
        }
    }

    /**
     * Clears the selection, then adds a text art holding the new-text string with a shadow radius
     * of 5. It becomes an ADD step and the new selection.
     */
    private void addDefaultText() {
        deselectAll();
        CardArt.TextArt defaultTextArt = CardArt.getDefaultTextArt(getString(R.string.new_text));
        defaultTextArt.setShadow_radius(5.0F);
        addTextArt(defaultTextArt, false, false);
    }

    /**
     * Finds the views and wires adapters and listeners. It needs assetJsonReader and beans, which
     * onCreate creates before calling it. When the application later reports loaded data, the
     * catalogs are read again and the sticker panel is rebuilt.
     */
    private void initViews() {
        adsApplication = (AdsApplication) getApplication();
        adsApplication.setOnDataLoadedListener(new AdsApplication.OnDataLoadedListener() {
            @Override
            public void onDataLoaded() {
                loadData();
                setupStickers();
            }
        });
        String source = getIntent().getStringExtra("IMAGE");
        if (source != null) {
            if (!source.equals("TEMPLATES")) {
                adScreen = "edit";
            } else {
                adScreen = "edit_templates";
            }
        }
        // The rater either shows an interstitial on skip, or shows the rate dialog and stores
        // dontshowagain as true.
        new AppRater().setListener(new AppRater.RaterCallback() {
            @Override
            public void onSkip() {
                Log.e("TAG", "showInterstitial");
                adsApplication.showInterstitial(context, adScreen);
            }

            @Override
            public void onShowPrompt(SharedPreferences.Editor editor) {
                Log.e("TAG", "onShowRate");
                adsApplication.showRateDialog(context, editor);
                editor.putBoolean("dontshowagain", true);
                editor.apply();
            }
        });
        AppRater.checkLaunch(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        savedToastView = layoutInflater.inflate(R.layout.toast_saved, findViewById(R.id.toast_root));
        shareToastView = layoutInflater.inflate(R.layout.toast_share, findViewById(R.id.toast_root));
        stickerThumbs = new ArrayList<>();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.toolbar_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_edit_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        View photoButton = findViewById(R.id.btn_photo);
        View stickerButton = findViewById(R.id.btn_sticker);
        View quoteButton = findViewById(R.id.btn_quote);
        View textButton = findViewById(R.id.btn_text);
        progressBar = findViewById(R.id.progressbar2);
        notifier = findViewById(R.id.notifier);
        centerGuideX = findViewById(R.id.center_guide_x);
        centerGuideY = findViewById(R.id.center_guide_y);
        editorContainer = findViewById(R.id.editor_container);
        cardLayout = findViewById(R.id.card_layout);
        frameLayout = findViewById(R.id.frame_layout);
        imageLayer = findViewById(R.id.image_layer);
        optionsPanel = findViewById(R.id.options_panel);
        noResultText = findViewById(R.id.no_layers_text);
        cardImage = findViewById(R.id.card_image);
        bottomToolbar = findViewById(R.id.bottom_toolbar);
        stickerPanel = findViewById(R.id.sticker_panel);
        layerList = findViewById(R.id.layer_list);
        LinearLayoutManager layerManager = new LinearLayoutManager(this);
        layerManager.setOrientation(LinearLayoutManager.VERTICAL);
        layerList.setLayoutManager(layerManager);
        stickerCategoryList = findViewById(R.id.sticker_category_list);
        // The category strip is the first screen size value divided by 4.5 tall; the quote dialog
        // uses that first value as the width. A 1080 value gives 240 px.
        int categoryListHeight = (int) (assetJsonReader.getScreenSize()[0] / 4.5);
        stickerCategoryList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, categoryListHeight));
        LinearLayoutManager categoryManager = new LinearLayoutManager(this);
        categoryManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerCategoryList.setLayoutManager(categoryManager);
        new LayoutSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.edit_spacing));
        layerAdapter = new LayerAdapter(context, beans, this);
        layerAdapter.setOnLayerCountListener(new LayerAdapter.OnLayerCountListener() {
            @Override
            public void onHasLayers() {
                noResultText.setVisibility(View.GONE);
                layerList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNoLayers() {
                noResultText.setVisibility(View.VISIBLE);
                layerList.setVisibility(View.GONE);
            }
        });
        // A drag reorder replaces beans with the adapter's list, and saveCard reads z positions in
        // that order.
        layerAdapter.setOnLayerOrderListener(new LayerAdapter.OnLayerOrderListener() {
            @Override
            public void onOrderChanged(ArrayList layers) {
                beans = layers;
            }
        });
        ItemTouchCallback touchCallback = new ItemTouchCallback(layerAdapter);
        // The touch callback works on layerAdapter, and helper attaches it to layerList so rows
        // can be dragged.
        helper = new ItemTouchHelper(touchCallback);
        helper.attachToRecyclerView(layerList);
        layerList.setAdapter(layerAdapter);
        layerList.addItemDecoration(new DividerItemDecoration(context));
        setupStickers();
        photoButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        quoteButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        imageLayer.setOnClickListener(this);
        textControlPanel = findViewById(R.id.text_control_panel);
        textControlPanel.setOnTextControlPanelListener(new TextControlPanel.OnTextControlPanelListener() {
            // Duplicate adds a copy of the panel's text art as a new, undoable art. Done clears
            // the selection and runs back handling, which closes the text control panel unless the
            // options panel is open first.
            @Override
            public void onDuplicate(TextArtView textArtView) {
                deselectAll();
                addTextArt(textArtView.copyTextArt(textArtView.getTextArtEntity()), false, false);
            }

            @Override
            public void onEditText(String text) {
                showEditTextDialog(text);
            }

            @Override
            public void onDone() {
                deselectAll();
                ActivityEdit.this.onBackPressed();
            }
        });
    }

    /**
     * Builds the quote dialog once. The no-title feature is requested on its window before the
     * dialog is ever shown, as Window.requestFeature requires. The dialog is centred and sized
     * later, in onClick, each time it opens.
     */
    private void setupQuoteDialog() {
        if ((dlgInputText = new TextInputDialog(context)).getWindow() != null) {
            dlgInputText.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dlgInputText.setCancelable(true);
            dlgInputText.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dlgInputText.setOnQuoteSelectedListener(new TextInputDialog.OnQuoteSelectedListener() {
                @Override
                public void onQuoteSelected(String quote) {
                    // A quote edits the selected art only when the selection is a text art;
                    // otherwise it becomes a new text art, recorded as an ADD step.
                    if (!(ActivityEdit.this.findViewById(selectedViewId) instanceof TextArtView)) {
                        deselectAll();
                        addTextArt(CardArt.getDefaultTextArt(quote), false, false);
                    } else {
                        ((TextArtView) ActivityEdit.this.findViewById(selectedViewId)).updateText(quote, false);
                        layerAdapter.notifyDataSetChanged();
                    }
                    dlgInputText.dismiss();
                }
            });
        }
    }

    /**
     * Walks cardLayout's children and deselects each art view. A text art whose text is empty is
     * also removed from the layout and the layer list here, so empty text does not outlive a
     * deselect.
     */
    private void deselectAll() {
        for (int i = 0; i < cardLayout.getChildCount(); i++) {
            if (cardLayout.getChildAt(i) instanceof ClipArtView) {
                ((ClipArtView) findViewById(cardLayout.getChildAt(i).getId())).deselect();
            }
            if (cardLayout.getChildAt(i) instanceof TextArtView) {
                TextArtView textArtView = (TextArtView) findViewById(cardLayout.getChildAt(i).getId());
                textArtView.deselect();
                if (textArtView.textView.getText().toString().isEmpty()) {
                    cardLayout.removeView(textArtView);
                    layerAdapter.removeLayer(textArtView.getId());
                }
            }
        }
    }

    /**
     * OK writes the typed text into the selected text art. A blank or spaces-only field writes the
     * default new-text string instead, and the layer list is refreshed. If the selection is not a
     * text art, OK only closes the dialog.
     */
    private void setupEditTextDialog() {
        editTextDialogBuilder = new AlertDialog.Builder(context);
        editTextDialogBuilder.setTitle(getString(R.string.title_edit_text));
        editTextDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (ActivityEdit.this.findViewById(selectedViewId) instanceof TextArtView) {
                    if (!editText.getText().toString().trim().isEmpty()) {
                        ((TextArtView) ActivityEdit.this.findViewById(selectedViewId))
                                .updateText(editText.getText().toString(), false);
                    } else {
                        ((TextArtView) ActivityEdit.this.findViewById(selectedViewId))
                                .updateText(ActivityEdit.this.getString(R.string.new_text), false);
                    }
                    layerAdapter.notifyDataSetChanged();
                }
                dialogInterface.dismiss();
            }
        });
        editTextDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Returns the screen to plain editing: default title, options panel slid away if it was open,
     * toolbar shown, and sticker and text panels hidden. Unlike handleBack, it does not show the
     * menu items again.
     */
    private void resetPanels() {
        setTitle(getString(R.string.title_edit));
        if (optionsPanel.getVisibility() == View.VISIBLE) {
            optionsPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.options_slide_out));
            optionsPanel.setVisibility(View.GONE);
        }
        bottomToolbar.setVisibility(View.VISIBLE);
        stickerPanel.setVisibility(View.GONE);
        textControlPanel.setVisibility(View.GONE);
    }

    // Reads the cached card and sticker catalogs, falling back to the bundled assets.
    private void loadData() {
        // A non-empty cached string is parsed first, and a parse failure falls back to Cards.json
        // from the assets. If the fallback also fails, cardCatalog keeps its earlier value.
        if (!prefsHelper.getString("CardsData27").equals("")) {
            try {
                cardCatalog = gson.fromJson(prefsHelper.getString("CardsData27"), CardCatalog.class);
            } catch (Exception e) {
                try {
                    cardCatalog = gson.fromJson(assetJsonReader.readAsset("Cards.json"), CardCatalog.class);
                } catch (Exception ignored) {
                }
            }
        } else {
            try {
                cardCatalog = gson.fromJson(assetJsonReader.readAsset("Cards.json"), CardCatalog.class);
            } catch (Exception ignored) {
            }
        }
        // Sticker data follows the same rule: the cached JSON first, then Stickers.json from the
        // assets.
        if (!prefsHelper.getString("StickerData27").equals("")) {
            try {
                stickerData = gson.fromJson(prefsHelper.getString("StickerData27"), StickerData.class);
            } catch (Exception e) {
                try {
                    stickerData = gson.fromJson(assetJsonReader.readAsset("Stickers.json"), StickerData.class);
                } catch (Exception assetException) {
                    assetException.printStackTrace();
                }
            }
        } else {
            try {
                stickerData = gson.fromJson(assetJsonReader.readAsset("Stickers.json"), StickerData.class);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Saves the card in three steps. First it copies each layer view's current z into its entity
     * and brings higher layers to the front. Then it captures the layout as the thumbnail,
     * collects the arts and frames into a new BirthdayCard and stores it through CardManager.
     * Finally it saves a rendered image to the gallery. Panels are reset and the selection cleared
     * before the snapshot is taken.
     */
    private void saveCard() {
        ArrayList layers = this.beans;
        if (layers != null && !layers.isEmpty()) {
            int maxZ = 0;
            // beans is in list order, and a view is brought to the front only when its z is above
            // the highest seen so far. With z values 2, 5 and 4 in that order, the views with 2
            // and 5 move to the front and the one with 4 does not.
            for (int i = 0; i < this.beans.size(); i++) {
                if (this.beans.get(i) instanceof ClipArtView) {
                    ((ClipArtView) findViewById(((RelativeLayout) this.beans.get(i)).getId())).getClipArtEntity()
                            .setZ_position((int) ((RelativeLayout) this.beans.get(i)).getZ());
                    if (((ClipArtView) findViewById(((RelativeLayout) this.beans.get(i)).getId())).getClipArtEntity()
                            .getZ_position() > maxZ) {
                        findViewById(((RelativeLayout) this.beans.get(i)).getId()).bringToFront();
                        maxZ = ((ClipArtView) findViewById(((RelativeLayout) this.beans.get(i)).getId())).getClipArtEntity()
                                .getZ_position();
                    }
                } else if (this.beans.get(i) instanceof TextArtView) {
                    ((TextArtView) findViewById(((RelativeLayout) this.beans.get(i)).getId())).getTextArtEntity()
                            .setZ_position((int) ((RelativeLayout) this.beans.get(i)).getZ());
                    if (((TextArtView) findViewById(((RelativeLayout) this.beans.get(i)).getId())).getTextArtEntity()
                            .getZ_position() > maxZ) {
                        findViewById(((RelativeLayout) this.beans.get(i)).getId()).bringToFront();
                        maxZ = ((TextArtView) findViewById(((RelativeLayout) this.beans.get(i)).getId())).getTextArtEntity()
                                .getZ_position();
                    }
                }
                findViewById(((RelativeLayout) this.beans.get(i)).getId()).invalidate();
            }
        }
        resetPanels();
        deselectAll();
        // The thumbnail is captured after the selection has been cleared.
        Bitmap thumbBitmap = assetJsonReader.getBitmapFromView(cardLayout);
        CardManager cardManager = CardManager.getInstance(this);
        BirthdayCard card = new BirthdayCard();
        Log.e("", "getCardId 1: " + card.getCardId());
        card.setThumbBitmap(this, thumbBitmap);
        card.setCardBitmap(this, bitmap);
        // The first save on this screen keeps the id that new BirthdayCard() holds. After that,
        // cardSaved is set, and each later save takes the previous card's id plus one.
        if (cardSaved) {
            card.setCardId(++cardId);
        }
        Log.e("", "getCardId 2: " + card.getCardId());
        int childCount = cardLayout.getChildCount();
        ArrayList<CardArt.ClipArt> clipArts = new ArrayList<>();
        ArrayList<CardArt.TextArt> textArts = new ArrayList<>();
        // Arts are collected in cardLayout's child order, which the bringToFront calls above may
        // have changed.
        for (int i = 0; i < childCount; i++) {
            if (cardLayout.getChildAt(i) instanceof ClipArtView) {
                clipArts.add(((ClipArtView) cardLayout.getChildAt(i)).getClipArtEntity());
            } else if (cardLayout.getChildAt(i) instanceof TextArtView) {
                textArts.add(((TextArtView) cardLayout.getChildAt(i)).getTextArtEntity());
            }
        }
        int imageCount = imageLayer.getChildCount();
        ArrayList<CardElement> images = new ArrayList<>();
        for (int i = 0; i < imageCount; i++) {
            if (imageLayer.getChildAt(i) instanceof ChildImageView) {
                images.add(((ChildImageView) imageLayer.getChildAt(i)).getImageBeanEntity());
            }
        }
        card.setClipartList(clipArts);
        card.setTextartList(textArts);
        card.setChildViewList(images);
        cardManager.addCard(card);
        cardManager.saveCardList();
        Log.e("", "getCardId 3: " + card.getCardId());
        // The stored id is kept, so the next save on this screen can count up from it.
        cardId = card.getCardId();
        cardSaved = true;
        saveToGallery();
    }

    /**
     * Resets the panels and the selection, then requests permission with code 9. Only when it is
     * granted does it open a gallery PICK intent for images through pickImageLauncher.
     */
    private void pickImageLegacy() {
        resetPanels();
        deselectAll();
        PermissionHelper.requestPermission(context, 9, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionResult(int requestCode, boolean granted) {
                if (requestCode == 9 && granted) {
                    Intent intent = new Intent("android.intent.action.PICK");
                    intent.setType("image/*");
                    pickImageLauncher.launch(intent);
                }
            }
        });
    }

    /**
     * Re-applies the step at index appliedSteps, which is the first undone step, using its
     * new object. Once the count reaches the list size there is nothing to redo, and the count is
     * clamped there. Example: with 5 steps and 2 undone the count is 3, so redo applies index 3
     * and moves the count to 4.
     */
    private void redo() {
        if (appliedSteps >= undoHistory.size()) {
            appliedSteps = undoHistory.size();
            return;
        }
        if (!undoHistory.isEmpty()) {
            HistoryStep step = (HistoryStep) undoHistory.get(appliedSteps);
            switch (step.getStepType()) {
                // Redoing a CHANGE applies the step's new entity to the view that has the entity's
                // id.
                case CHANGE:
                    switch (step.getObjectType()) {
                        case ClipArt:
                            ((ClipArtView) findViewById(((CardArt.ClipArt) step.getNewObject()).getId()))
                                    .setClipArtEntity((CardArt.ClipArt) step.getNewObject());
                            break;
                        case TextArt:
                            ((TextArtView) findViewById(((CardArt.TextArt) step.getNewObject())
                                    .getId())).setTextArtEntity((CardArt.TextArt) step.getNewObject());
                            break;
                        case ZoomImage:
                            ((ChildImageView) findViewById(((CardElement) step.getNewObject()).getId()))
                                    .setImageBeanEntity((CardElement) step.getNewObject());
                            break;
                        default:
                            break;
                    }
                    break;
                // Redoing a REMOVE removes the view again, found by the old entity's id, and drops
                // its row from the layer list.
                case REMOVE:
                    switch (step.getObjectType()) {
                        case ClipArt:
                            ((ClipArtView) findViewById(((CardArt.ClipArt) step.getOldObject()).getId())).remove();
                            layerAdapter.removeLayer(((CardArt.ClipArt) step.getOldObject()).getId());
                            break;
                        case TextArt:
                            ((TextArtView) findViewById(((CardArt.TextArt) step.getOldObject())
                                    .getId())).remove();
                            layerAdapter.removeLayer(((CardArt.TextArt) step.getOldObject()).getId());
                            break;
                        default:
                            break;
                    }
                    break;
                // Redoing an ADD creates the art again from the stored clone with its old id.
                // keepId stops a new step from being recorded.
                case ADD:
                    switch (step.getObjectType()) {
                        case ClipArt:
                            deselectAll();
                            addClipArt((CardArt.ClipArt) step.getNewObject(), true, false);
                            break;
                        case TextArt:
                            deselectAll();
                            addTextArt((CardArt.TextArt) step.getNewObject(), true, false);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // The count moves only after a step has been applied. An empty list has already
            // returned at the first check.
            appliedSteps++;
        }
    }

    /**
     * From Android TIRAMISU on, the image is saved through the scoped save call without a
     * permission request, and a plain toast follows. Older versions ask for permission first, then
     * save, show the save interstitial and show the custom saved toast.
     */
    private void saveToGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            assetJsonReader.saveImageScoped(assetJsonReader.getBitmapFromView(cardLayout));
            Toast.makeText(context, getString(R.string.message_saved), Toast.LENGTH_LONG).show();
        } else {
            PermissionHelper.requestPermission(context, 9, new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionResult(int requestCode, boolean granted) {
                    if (requestCode == 9 && granted) {
                        assetJsonReader.saveImage(assetJsonReader.getBitmapFromView(cardLayout));
                        adsApplication.showInterstitial(context, "save");
                        savedToast = new Toast(ActivityEdit.this.getApplicationContext());
                        savedToast.setDuration(Toast.LENGTH_SHORT);
                        savedToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        savedToast.setView(savedToastView);
                        savedToast.show();
                    }
                }
            });
        }
    }

    /**
     * Chooses between reopening a saved card and starting from the intent's source. A CARD_ID
     * other than 0 rebuilds the saved card's arts and frames, and adds nothing if the card or its
     * bitmap cannot be found. Otherwise loadCardSource sets up the background. Either way, a
     * bitmap that is set by this point is shown and the frame is fitted to it.
     */
    private void loadCard() {
        Intent intent = getIntent();
        cardId = intent.getIntExtra("CARD_ID", 0);
        Log.e("TAG", "cardId 00: " + cardId);
        if (cardId != 0) {
            BirthdayCard savedCard = CardManager.getInstance(this).getCardById(cardId);
            if (savedCard != null && savedCard.getCardBitmap(this) != null) {
                this.bitmap = savedCard.getCardBitmap(this);
                beanholder = ImageBeanHolder.getInstance(context, new int[]{cardLayout.getWidth(), cardLayout.getHeight()},
                        new int[]{this.bitmap.getWidth(), this.bitmap.getHeight()});
                progressBar.setVisibility(View.GONE);
                notifier.setVisibility(View.GONE);
                bottomToolbar.setVisibility(View.VISIBLE);
                for (int i = 0; i < savedCard.getClipartList().size(); i++) {
                    // Saved arts keep their z (keepZPosition true), get fresh ids and record no
                    // history, so undo cannot remove them.
                    addClipArt(CardArt.getSavedClipArt(context, (CardArt.ClipArt) savedCard.getClipartList().get(i)), false, true);
                }
                for (int i = 0; i < savedCard.getTextartList().size(); i++) {
                    CardArt.TextArt savedTextArt = CardArt.getSavedTextArt((CardArt.TextArt) savedCard.getTextartList().get(i));
                    // A font path containing cache is added to fontPaths only once, at the front.
                    if (savedTextArt.getFont().contains("cache") && !fontPaths.contains(savedTextArt.getFont())) {
                        fontPaths.add(0, savedTextArt.getFont());
                    }
                    addTextArt(savedTextArt, false, true);
                }
                for (int i = 0; i < savedCard.getChildViewList().size(); i++) {
                    addZoomImage(savedCard.getChildViewList().get(i));
                }
                deselectAll();
            }
        } else {
            loadCardSource();
        }
        Bitmap cardBitmap = this.bitmap;
        if (cardBitmap != null) {
            cardImage.setImageBitmap(cardBitmap);
            fitFrame(this.bitmap.getWidth(), this.bitmap.getHeight());
        }
    }

    // Adds the photo frames of the chosen card, scaled from the card image size to the layout size.
    private void addCardFrames(int category, int card, int imageWidth, int imageHeight) {
        List<CardCatalog.CardCategory.CardDesign.FrameRect> frames = cardCatalog.getCards().get(category).getCards_details().get(card).getFrame();
        int size = frames.size();
        for (int i = 0; i < size; i++) {
            // Each rectangle is scaled with integer maths, multiplying before dividing. An x of
            // 300 on a 1200 px wide image in a 600 px wide layout gives 300 * 600 / 1200 = 150.
            int x = frames.get(i).getX() * cardLayout.getWidth() / imageWidth;
            int y = frames.get(i).getY() * cardLayout.getHeight() / imageHeight;
            int width = frames.get(i).getWIDTH() * cardLayout.getWidth() / imageWidth;
            int height = frames.get(i).getHEIGHT() * cardLayout.getHeight() / imageHeight;
            CardElement imageBean = new CardElement();
            imageBean.setWIDTH(width);
            imageBean.setHEIGHT(height);
            imageBean.setX(x);
            imageBean.setY(y);
            addZoomImage(imageBean);
        }
    }

    /**
     * Scales one template rectangle the same way addCardFrames does. The new element gets only its
     * position and size, and addZoomImage gives it an id.
     */
    private void addTemplateImage(CardElement templateBean, int imageWidth, int imageHeight) {
        int x = templateBean.getX() * cardLayout.getWidth() / imageWidth;
        int y = templateBean.getY() * cardLayout.getHeight() / imageHeight;
        int width = templateBean.getWIDTH() * cardLayout.getWidth() / imageWidth;
        int height = templateBean.getHEIGHT() * cardLayout.getHeight() / imageHeight;
        CardElement imageBean = new CardElement();
        imageBean.setWIDTH(width);
        imageBean.setHEIGHT(height);
        imageBean.setX(x);
        imageBean.setY(y);
        addZoomImage(imageBean);
    }

    // Sizes the card frame to fit the container while keeping the image's aspect ratio.
    private void fitFrame(int imageWidth, int imageHeight) {
        // The container's size is read inside a runnable posted to editorContainer, not when
        // fitFrame is called.
        editorContainer.post(new Runnable() {
            @Override
            public void run() {
                containerRatio = editorContainer.getWidth() * 1.0F / editorContainer.getHeight();
                imageRatio = imageWidth * 1.0F / imageHeight;
                // A container whose ratio is wider than the image's fills its height; otherwise
                // the frame fills the width. A 1000 x 1500 container (ratio 0.667) with a 1200 x
                // 900 image (ratio 1.333) fills the width: the frame is 1000 wide and 1000 * 900 /
                // 1200 = 750 high.
                if (containerRatio > imageRatio) {
                    frameHeight = editorContainer.getHeight();
                    frameWidth = frameHeight * imageWidth / imageHeight;
                } else {
                    frameWidth = editorContainer.getWidth();
                    frameHeight = frameWidth * imageHeight / imageWidth;
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) frameWidth,
                        (int) frameHeight);
                // The frame is centred in the container.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                frameLayout.setLayoutParams(params);
            }
        });
    }

    /**
     * Fits the frame to a width:height pair from the COLOR table. Square ratios use the smaller
     * container side, wider ratios fill the width and taller ones fill the height. 16:9 in a 1080
     * px wide container gives 1080 * 9 / 16 = 607 high after integer division. 4:6 in a 1500 px
     * high container gives 4 * 1500 / 6 = 1000 wide.
     */
    private void fitFrameToRatio(int ratioWidth, int ratioHeight) {
        editorContainer.post(new Runnable() {
            @Override
            public void run() {
                int width = editorContainer.getWidth();
                int height = editorContainer.getHeight();
                if (ratioWidth == ratioHeight) {
                    if (width > height) {
                        float side = height;
                        frameWidth = side;
                        frameHeight = side;
                    } else {
                        float side = width;
                        frameWidth = side;
                        frameHeight = side;
                    }
                } else if (ratioWidth > ratioHeight) {
                    frameWidth = width;
                    frameHeight = width * ratioHeight / ratioWidth;
                } else {
                    frameWidth = ratioWidth * height / ratioHeight;
                    frameHeight = height;
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) frameWidth,
                        (int) frameHeight);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                frameLayout.setLayoutParams(params);
            }
        });
    }

    /**
     * Steps back one place in the history. appliedSteps is the number of steps currently
     * applied, so the step to revert sits at index count - 1 and is reverted with its old object.
     * With nothing applied, the count is pinned at 0 and nothing changes.
     */
    private void undo() {
        if (appliedSteps <= 0) {
            appliedSteps = 0;
            return;
        }
        if (!undoHistory.isEmpty()) {
            HistoryStep step = (HistoryStep) undoHistory.get(appliedSteps - 1);
            switch (step.getStepType()) {
                // Undoing a CHANGE puts the step's old entity back on the view that has the
                // entity's id.
                case CHANGE:
                    switch (step.getObjectType()) {
                        case ClipArt:
                            ((ClipArtView) findViewById(((CardArt.ClipArt) step.getOldObject()).getId()))
                                    .setClipArtEntity((CardArt.ClipArt) step.getOldObject());
                            break;
                        case TextArt:
                            ((TextArtView) findViewById(((CardArt.TextArt) step.getOldObject())
                                    .getId())).setTextArtEntity((CardArt.TextArt) step.getOldObject());
                            break;
                        case ZoomImage:
                            ((ChildImageView) findViewById(((CardElement) step.getOldObject()).getId()))
                                    .setImageBeanEntity((CardElement) step.getOldObject());
                            break;
                        default:
                            break;
                    }
                    break;
                // Undoing a REMOVE adds the old entity back with its old id. keepId stops a new
                // step from being recorded.
                case REMOVE:
                    switch (step.getObjectType()) {
                        case ClipArt:
                            deselectAll();
                            addClipArt((CardArt.ClipArt) step.getOldObject(), true, false);
                            break;
                        case TextArt:
                            deselectAll();
                            addTextArt((CardArt.TextArt) step.getOldObject(), true, false);
                            break;
                        default:
                            break;
                    }
                    break;
                // Undoing an ADD removes the view that the added entity's id points to, then drops
                // its row from the layer list.
                case ADD:
                    switch (step.getObjectType()) {
                        case ClipArt:
                            {
                                ClipArtView clipArtView = (ClipArtView) findViewById(((CardArt.ClipArt) step.getNewObject()).getId());
                                clipArtView.remove();
                                layerAdapter.removeLayer(clipArtView.getId());
                                break;
                            }
                        case TextArt:
                            {
                                TextArtView textArtView = (TextArtView) findViewById(((CardArt.TextArt) step.getNewObject())
                                        .getId());
                                textArtView.remove();
                                layerAdapter.removeLayer(textArtView.getId());
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            appliedSteps--;
        }
    }

    /**
     * Chooses the ad screen name, then either asks for a banner to load or, if one is already
     * loaded, shows it in bannerEdit. The listener set afterwards shows the banner when a load
     * finishes. It runs on every resume.
     */
    void loadBanner() {
        String source = getIntent().getStringExtra("IMAGE");
        if (source != null) {
            // adScreen is edit_templates for template cards and edit for every other source.
            if (!source.equals("TEMPLATES")) {
                adScreen = "edit";
            } else {
                adScreen = "edit_templates";
            }
        }
        if (!adsApplication.bannerLoaded) {
            adsApplication.loadBannerAd(getApplicationContext(), true);
        } else {
            adsApplication.showBannerForScreen(this, findViewById(R.id.bannerEdit), adScreen);
        }
        adsApplication.setBannerAdListener(new AdsApplication.BannerAdListener() {
            @Override
            public void onBannerLoaded(boolean initialized) {
                adsApplication.showBannerForScreen(context, ActivityEdit.this.findViewById(R.id.bannerEdit), adScreen);
            }
        });
    }

    /**
     * Yes finishes the activity and No only closes the dialog.
     */
    public void setupExitDialog() {
        exitDialogBuilder = new AlertDialog.Builder(this);
        exitDialogBuilder.setMessage(getResources().getString(R.string.exit_question));
        exitDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                ActivityEdit.this.finish();
                dialogInterface.cancel();
            }
        });
        exitDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        });
    }

    /**
     * Called by the layer adapter through ViewHolderBinder to start dragging a row.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        helper.startDrag(viewHolder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // REQUEST_CROP is the request code UCrop's start uses. The crop output is copied into the
        // CropedImages folder under a timestamp name. Only if that copy succeeds does it become a
        // new clip art or the image of the frame last tapped.
        if (intent != null && requestCode == UCrop.REQUEST_CROP) {
            Uri output = UCrop.getOutput(intent);
            String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File filesDir = context.getFilesDir();
            File cropDir = new File(filesDir, "CropedImages");
            // absolutePath is built from the same folder and file name that are passed to
            // copyUriToFile, and its file URI is what the crop result is used as.
            String absolutePath = new File(cropDir, fileName).getAbsolutePath();
            if (FileUtils.copyUriToFile(context, output, "CropedImages", fileName)) {
                int target = pickTarget;
                if (target == photoStickerMode) {
                    addClipArt(CardArt.getDefaultClipArt("file://" + absolutePath), false, false);
                } else if (target == zoomImageMode) {
                    ((ChildImageView) findViewById(selectedZoomViewId)).loadImage(Uri.parse("file://" + absolutePath), false);
                }
            }
        }
    }

    /**
     * Handles clicks by view id. Each button logs its event first.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_photo:
                adsApplication.logEvent("edit_photo", "Clicked");
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    pickImageLegacy();
                } else {
                    pickMediaLauncher.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                }
                // pickTarget is set after the picker is launched, which is still before its result
                // can arrive.
                pickTarget = photoStickerMode;
                break;
            case R.id.btn_quote:
                adsApplication.logEvent("edit_quotes", "Clicked");
                dlgInputText.show();
                if (dlgInputText.getWindow() != null) {
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.copyFrom(dlgInputText.getWindow().getAttributes());
                    int screenWidth = assetJsonReader.getScreenSize()[0];
                    int screenHeight = assetJsonReader.getScreenSize()[1];
                    // The quote dialog takes 7/8 of each screen dimension and is centred. A 1080 px
                    // wide screen gives a 945 px wide dialog.
                    params.width = screenWidth - screenWidth / 8;
                    params.height = screenHeight - screenHeight / 8;
                    params.gravity = Gravity.CENTER;
                    dlgInputText.getWindow().setAttributes(params);
                }
                break;
            // Opening stickers closes the options panel if it is open, swaps the toolbar for the
            // sticker panel, and hides the menu items once the panel's slide-in ends.
            case R.id.btn_sticker:
                adsApplication.logEvent("edit_sticker", "Clicked");
                if (optionsPanel.getVisibility() == View.VISIBLE) {
                    optionsPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.options_slide_out));
                    optionsPanel.setVisibility(View.GONE);
                }
                bottomToolbar.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.VISIBLE);
                stickerPanel.startAnimation(createStickerPanelAnimation(getString(R.string.title_stickers)));
                break;
            case R.id.btn_text:
                adsApplication.logEvent("edit_add_text", "Clicked");
                addDefaultText();
                break;
            case R.id.btn_align_center:
                adsApplication.logEvent("edit_text_align_center", "Clicked");
                // Left, centre and right pass 0, 1 and 2. Each applies only when the selected view
                // is a text art.
                if (findViewById(selectedViewId) instanceof TextArtView) {
                    ((TextArtView) findViewById(selectedViewId)).setAlignment(1, false);
                }
                break;
            case R.id.btn_align_left:
                adsApplication.logEvent("edit_text_align_left", "Clicked");
                if (findViewById(selectedViewId) instanceof TextArtView) {
                    ((TextArtView) findViewById(selectedViewId)).setAlignment(0, false);
                }
                break;
            case R.id.btn_align_right:
                adsApplication.logEvent("edit_text_align_right", "Clicked");
                if (findViewById(selectedViewId) instanceof TextArtView) {
                    ((TextArtView) findViewById(selectedViewId)).setAlignment(2, false);
                }
                break;
            // Tapping the empty image layer hides the keyboard and the panels and makes the layer
            // itself the selection, which no text action treats as a text art.
            case R.id.image_layer:
                PrefsHelper.hideKeyboard(context);
                resetPanels();
                selectedViewId = view.getId();
                deselectAll();
                break;
            default:
                break;
        }
    }

    /**
     * Runs the setup in order: prefsHelper, assetJsonReader and beans must exist before loadData
     * and initViews use them, and the dialogs are built before any click can open them. loadCard
     * runs one second later. Both result launchers are registered inside onCreate, as the activity
     * result API requires registration before the activity is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        context = this;
        prefsHelper = new PrefsHelper(context);
        assetJsonReader = new AssetJsonReader(context);
        assetJsonReader.setup();
        beans = new ArrayList<>();
        loadData();
        initViews();
        setupExitDialog();
        setupQuoteDialog();
        setupEditTextDialog();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityEdit.this.loadCard();
            }
        }, 1000L);
        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // A cancelled pick does nothing. pickTarget decides
                // whether the crop is free or locked to the frame's aspect ratio.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Uri destination = Uri.fromFile(new File(ActivityEdit.this.getCacheDir(), "croppedImage.jpg"));
                    if (pickTarget == photoStickerMode) {
                        UCrop.of(result.getData().getData(), destination).start(context);
                    } else if (pickTarget == zoomImageMode) {
                        UCrop.of(result.getData().getData(), destination).withAspectRatio(cropAspectX, cropAspectY).start(context);
                    }
                }
            }
        });
        // The photo picker's result goes straight to cropping; a closed picker gives null and
        // crops nothing.
        pickMediaLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            if (uri != null) {
                startCrop(uri);
            }
        });
        // Back presses go to handleBack, which closes the topmost open panel or asks to leave.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ActivityEdit.this.handleBack();
            }
        });
    }

    /**
     * Keeps the menu items so handleBack and the sticker panel animation can show and hide them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        undoItem = menu.findItem(R.id.action_undo);
        redoItem = menu.findItem(R.id.action_redo);
        exportItem = menu.findItem(R.id.action_export);
        optionsItem = menu.findItem(R.id.action_options);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saved cards point at their cropped images, so the folder is deleted when this screen is
        // destroyed only while no card is stored.
        ArrayList storedCards = StorageHelper.getInstance(context).getObject("CardList", ArrayList.class);
        if (storedCards == null || storedCards.isEmpty()) {
            FileUtils.deleteFolder(context, "CropedImages");
        }
    }

    /**
     * Home acts as back, options toggles the layer panel with slide animations, and save, share,
     * undo and redo run their actions. Each item reports the selection as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBack();
                break;
            case R.id.action_options:
                if (optionsPanel.getVisibility() == View.VISIBLE) {
                    optionsPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.options_slide_out));
                    optionsPanel.setVisibility(View.GONE);
                    break;
                }
                optionsPanel.setVisibility(View.VISIBLE);
                optionsPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.options_slide_in));
                break;
            case R.id.action_redo:
                redo();
                break;
            case R.id.action_save:
                saveCard();
                break;
            case R.id.action_share:
                {
                    String shareTitle = getString(R.string.share_title);
                    String shareText = getString(R.string.share_text);
                    // Share renders cardLayout and passes the share strings. A false result shows
                    // a short toast.
                    if (!assetJsonReader.shareImage(assetJsonReader.getBitmapFromView(cardLayout), "", shareTitle, shareText, 12)) {
                        Toast.makeText(context, "App not installed", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            case R.id.action_undo:
                undo();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The banner is set up again on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadBanner();
    }

    /**
     * List item clicks are not handled here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
}
