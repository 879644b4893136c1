/*
 * Builds the text-editing control panel: it inflates a layout of sub-panels, fills its font,
 * pattern and gradient lists from the app's assets, and wires every button, colour bar and slider
 * to a TextArtView. A horizontal tool row shows one sub-panel at a time. Most controls call a
 * plain setter and then updatePreview, or a "Changed" setter and then commitChanges, depending on
 * which callback fires. The direction buttons move the text by reposting a Runnable on a
 * main-thread Handler for as long as a press flag stays set. setTextArtEntity must be called
 * before any control is touched, because every listener dereferences the editor it stores, and it
 * also loads the editor's current values into the sliders.
 */
package com.fenvato.birthdaycardmaker.customview;

import app.support.LayoutSpacingDecoration;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fenvato.birthdaycardmaker.R;
import com.fenvato.birthdaycardmaker.adapter.FontAdapter;
import com.fenvato.birthdaycardmaker.adapter.GradientAdapter;
import com.fenvato.birthdaycardmaker.adapter.PatternAdapter;
import com.fenvato.birthdaycardmaker.adapter.ToolAdapter;
import com.fenvato.birthdaycardmaker.data.CardArt;
import com.fenvato.birthdaycardmaker.data.GradientConfig;

import utils.AssetJsonReader;
import app.support.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A LinearLayout that inflates layout_text_control and routes its tool row, colour pickers and
 * sliders to a TextArtView. Dragging a bar updates the preview, and releasing it commits the
 * change.
 */
public class TextControlPanel extends LinearLayout {

    public Context context;

    public LayoutInflater inflater;

    /**
     * Host callback target. It stays null until setOnTextControlPanelListener is called, and each
     * button that uses it checks for null first, so clicks before then do nothing.
     */
    private OnTextControlPanelListener panelListener;

    /**
     * Kept as a field so that setTextArtEntity can mark the editor's current font as selected in
     * the grid.
     */
    private FontAdapter fontAdapter;
    private AppCompatSeekBar strokeSeekBar;
    private AppCompatSeekBar letterSpaceSeekBar;
    private AppCompatSeekBar lineSpaceSeekBar;
    private AppCompatSeekBar textAlphaSeekBar;
    private AppCompatSeekBar bgOpacitySeekBar;
    private RecyclerView gradientList;
    private ColorSeekBar gradientColorBar;
    /**
     * Filled from GradientColor.json in the constructor. The gradient click handler reads it again
     * to get the colour strings behind the clicked position.
     */
    private GradientConfig gradientData = null;
    /**
     * Tells the gradient colour bar which gradient stop its colour goes to: start, center or end.
     * When btn_pattern_list is chosen, the switch statements below match no case, so the bar's
     * colour reaches no stop.
     */
    private int selectedGradientId = R.id.btn_gradient_start;


    private SwitchCompat shadowSwitch;
    private AppCompatSeekBar offsetXSeekBar;
    private AppCompatSeekBar offsetYSeekBar;
    private AppCompatSeekBar radiusSeekBar;
    /**
     * Selects which shadow the shared switch, offset bars, radius bar and shadow colour bar edit:
     * 0 is the outer shadow and 1 is the inner shadow. It is set by tool positions 3 and 4.
     */
    private int shadowMode = 0;


    private TextArtView textArtEditor;


    /**
     * Bound to the main looper, so each move step runs on the UI thread. It carries only
     * RepeatMoveTask posts, so removeCallbacksAndMessages(null) clears only the move chain.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Press flags for the four direction buttons. Touch down and long click set a flag, and touch
     * up or cancel clears it. RepeatMoveTask keeps reposting itself only while one of them is
     * true.
     */
    private boolean upPressed = false;
    private boolean downPressed = false;
    private boolean leftPressed = false;
    private boolean rightPressed = false;

    /**
     * Only wires the controls. The TextArtView arrives later through setTextArtEntity, so none of
     * the listeners set up here may run before that call.
     */
    public TextControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_text_control, this, true);

        // The order of these icons must match the views array in the click handler: the clicked
        // position indexes that array directly.
        List<Integer> tools = new ArrayList<>();
        tools.add(R.drawable.ic_tool_arraguent);
        tools.add(R.drawable.ic_tool_font);
        tools.add(R.drawable.ic_tool_color);
        tools.add(R.drawable.ic_tool_shadow);
        tools.add(R.drawable.ic_tool_inner_shadow);
        tools.add(R.drawable.ic_tool_border);
        tools.add(R.drawable.ic_tool_background);
        tools.add(R.drawable.ic_tool_align);
        tools.add(R.drawable.ic_tool_space);

        RecyclerView rvTool = findViewById(R.id.rv_tool_buttons);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvTool.setLayoutManager(layoutManager);

        rvTool.addItemDecoration(new LayoutSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.spacing_medium)));

        // The cast requires the panel to be inflated with an Activity as its context; any other
        // Context type throws ClassCastException here.
        ToolAdapter adapter = new ToolAdapter((Activity) context, tools);
        adapter.setOnItemClickListener(new ToolAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Maps each tool position to the sub-panel it reveals. Positions 3 (outer shadow)
                // and 4 (inner shadow) both use pnl_shadow and differ only in shadowMode.
                int[] views = {
                        R.id.pnl_text_input,
                        R.id.rv_font,
                        R.id.pnl_color,
                        R.id.pnl_shadow,
                        R.id.pnl_shadow,
                        R.id.pnl_stroke,
                        R.id.pnl_background,
                        R.id.pnl_alignment,
                        R.id.pnl_space
                };
                // Walks all nine positions, shows the clicked one's panel and hides the rest. The
                // bound of 9 must stay equal to the length of views.
                for (int i = 0; i < 9; i++) {
                    if (i == position) {
                        //show view
                        TextControlPanel.this.findViewById(views[i]).setVisibility(View.VISIBLE);

                        // If index 4 were not skipped, the loop would hide pnl_shadow again right
                        // after showing it, because index 4 points to the same panel. At position
                        // 4 the order is already right: index 3 hides the panel first, then index
                        // 4 shows it.
                        if (position == 3) {
                            // the next entry shares this panel, skip it so it stays visible
                            i++;
                            //shadow mode
                            shadowMode = 0;
                            if(textArtEditor.getTextArtEntity() != null){
                                //update sbars
                                shadowSwitch.setChecked(textArtEditor.getTextArtEntity().isShadow_outer());
                                // Turns an offset in -5..5 back into a 0..100 bar position. For
                                // example, an offset of -2 gives -2*100/10 + 50 = 30.
                                int offsetx_ui = (int) (textArtEditor.getTextArtEntity().getShadow_x_offset() * 100 / 10.0f) + 50; // mapping -5->5 to 0->100
                                int offsety_ui = (int) (textArtEditor.getTextArtEntity().getShadow_y_offset() * 100 / 10.0f) + 50; // mapping -5->5 to 0->100

                                offsetXSeekBar.setProgress(offsetx_ui);
                                offsetYSeekBar.setProgress(offsety_ui);
                                radiusSeekBar.setProgress((int) textArtEditor.getTextArtEntity().getShadow_radius());
                            }
                        }
                        // Inner-shadow tool. The shared bars are filled from the inner shadow
                        // fields so that they match the shadow being edited.
                        if (position == 4) {
                            //inner mode
                            shadowMode = 1;
                            if(textArtEditor.getTextArtEntity() != null){
                                //update sbars
                                shadowSwitch.setChecked(textArtEditor.getTextArtEntity().isShadow_inner());
                                int offsetx_ui = (int) (textArtEditor.getTextArtEntity().getInner_x_offset() * 100 / 10.0f) + 50; // mapping -5->5 to 0->100
                                int offsety_ui = (int) (textArtEditor.getTextArtEntity().getInner_y_offset() * 100 / 10.0f) + 50; // mapping -5->5 to 0->100

                                offsetXSeekBar.setProgress(offsetx_ui);
                                offsetYSeekBar.setProgress(offsety_ui);

                                radiusSeekBar.setProgress((int) textArtEditor.getTextArtEntity().getInner_radius());
                            }

                        }

                    } else {
                        //not use hide
                        TextControlPanel.this.findViewById(views[i]).setVisibility(View.GONE);
                    }
                }
            }

        });
        rvTool.setAdapter(adapter);


        // Returns the host to its tool selection through onDone.
        TextControlPanel.this.findViewById(R.id.btn_back_to_tool).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelListener != null) {
                    panelListener.onDone();
                }
            }
        });
        TextControlPanel.this.findViewById(R.id.btn_back_to_tool).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelListener != null) {
                    panelListener.onDone();
                }
            }
        });

        // Hands the editor's current text to the host through onEditText, so the host can open
        // text editing.
        TextControlPanel.this.findViewById(R.id.btn_edit_done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelListener != null) {
                    panelListener.onEditText(textArtEditor.getTexts());
                }
            }
        });

        // Passes the editor itself to the host, which decides how to duplicate it.
        TextControlPanel.this.findViewById(R.id.btn_edit_apply).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelListener != null) {
                    panelListener.onDuplicate(textArtEditor);
                }
            }
        });

        //alignment
        TextControlPanel.this.findViewById(R.id.btn_align_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alignment codes passed to the editor are 0 for left, 1 for center and 2 for
                // right.
                textArtEditor.setAlignment(0, false);
            }
        });
        TextControlPanel.this.findViewById(R.id.btn_align_center).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textArtEditor.setAlignment(1, false);
            }
        });
        TextControlPanel.this.findViewById(R.id.btn_align_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textArtEditor.setAlignment(2, false);
            }
        });

        TextControlPanel.this.findViewById(R.id.btn_underline).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles underline by reading the entity's current state, so each tap flips it.
                // The italic and bold buttons below work the same way.
                if (textArtEditor.getTextArtEntity().getUnderline() == true) {
                    textArtEditor.setUnderline(false);
                } else {
                    textArtEditor.setUnderline(true);
                }
            }
        });
        TextControlPanel.this.findViewById(R.id.btn_italic).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textArtEditor.getTextArtEntity().isItalic()) {
                    textArtEditor.setItalic(false);
                } else {
                    textArtEditor.setItalic(true);
                }
            }
        });
        TextControlPanel.this.findViewById(R.id.btn_bold).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textArtEditor.getTextArtEntity().isBold()) {
                    textArtEditor.setBold(false);
                } else {
                    textArtEditor.setBold(true);
                }
            }
        });

        //move button
        TextControlPanel.this.findViewById(R.id.btn_up).setOnLongClickListener(new OnLongClickListener() {
            // A long press restarts the chain. Touch down has already started one, so clearing it
            // before posting avoids two chains running at once, which would double the step rate.
            @Override
            public boolean onLongClick(View v) {
                upPressed = true;
                // Replaces the chain that touch down started, so the speed stays the same.
                handler.removeCallbacksAndMessages(null);
                handler.post(new RepeatMoveTask());

                // Returning false leaves the long click unconsumed, so the touch listener still
                // receives the rest of the gesture.
                return false;
            }
        });
        TextControlPanel.this.findViewById(R.id.btn_up).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_btn_move_action));
                        upPressed = true;
                        // Starts moving at once on touch down, without waiting for the long-press
                        // timeout. Each run of the task posts the next one.
                        handler.post(new RepeatMoveTask());
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_btn_control_action));
                        upPressed = false;
                        // The flag is cleared first, so the pending task finds nothing pressed and
                        // stops reposting. finishMove then lets the editor settle the move that
                        // has ended.
                        textArtEditor.finishMove();
                        break;
                }
                // Returning false keeps the view's own click and long-click handling, which is
                // what makes onLongClick above fire.
                return false;
            }
        });

        // The down, left and right buttons repeat the up button's pattern. Each one drives only
        // its own flag.
        TextControlPanel.this.findViewById(R.id.btn_down).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                downPressed = true;
                handler.removeCallbacksAndMessages(null);
                handler.post(new RepeatMoveTask());

                return false;
            }
        });
        TextControlPanel.this.findViewById(R.id.btn_down).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_btn_move_action));
                        downPressed = true;
                        handler.post(new RepeatMoveTask());
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_btn_control_action));
                        downPressed = false;
                        textArtEditor.finishMove();
                        break;
                }
                return false;
            }
        });

        TextControlPanel.this.findViewById(R.id.btn_left).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                leftPressed = true;
                handler.removeCallbacksAndMessages(null);
                handler.post(new RepeatMoveTask());

                return false;
            }
        });
        TextControlPanel.this.findViewById(R.id.btn_left).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_btn_move_action));
                        leftPressed = true;
                        handler.post(new RepeatMoveTask());
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_btn_control_action));
                        leftPressed = false;
                        textArtEditor.finishMove();
                        break;
                }
                return false;
            }
        });

        TextControlPanel.this.findViewById(R.id.btn_right).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                rightPressed = true;
                handler.removeCallbacksAndMessages(null);
                handler.post(new RepeatMoveTask());

                return false;
            }
        });
        TextControlPanel.this.findViewById(R.id.btn_right).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_btn_move_action));
                        rightPressed = true;
                        handler.post(new RepeatMoveTask());
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_btn_control_action));
                        rightPressed = false;
                        textArtEditor.finishMove();
                        break;
                }
                return false;
            }
        });

        // Font names are the file names under the assets folder "Font". If listing fails, the list
        // stays empty and the font grid shows nothing.
        List<String> fontNames = new ArrayList<>();
        AssetManager am = context.getAssets();
        try {
            String[] files = am.list("Font");
            fontNames.addAll(new ArrayList<>(Arrays.asList(files)));
        } catch (Exception e) {
        }
        fontAdapter = new FontAdapter((Activity) context, fontNames);
        fontAdapter.setOnItemClickListener(new FontAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The asset file name at the clicked position is passed straight to the editor as
                // the font.
                textArtEditor.setFont(fontNames.get(position), false);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.rv_font);
        // Four columns. The spacing decoration below is given the same count so that its gaps line
        // up with the columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(gridLayoutManager);

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        recyclerView.addItemDecoration(new GridSpacingDecoration(4, spacingInPixels, true));


        recyclerView.setAdapter(fontAdapter);

        ColorSeekBar textColorPicker = findViewById(R.id.pick_text);
        // In the text colour bar, onColorChanging writes the colour through the "Changed" setter
        // and commits, while onColorChanged sets the colour and refreshes the preview. The stroke,
        // shadow, background and gradient bars split their two callbacks the same way.
        textColorPicker.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanging(int color) {
                textArtEditor.setTextColorChanged(color);
                textArtEditor.commitChanges();
            }

            @Override
            public void onColorChanged(int selectedAlphaValue, int selectedColorBarPosition, int color) {
                textArtEditor.setTextColor(color);
                textArtEditor.updatePreview();
            }
        });

        ColorSeekBar strokeColorPicker = findViewById(R.id.pick_stroke);
        strokeColorPicker.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanging(int color) {
                textArtEditor.setStrokeColorChanged(color);
                textArtEditor.commitChanges();
            }

            @Override
            public void onColorChanged(int selectedAlphaValue, int selectedColorBarPosition, int color) {
                textArtEditor.setStrokeColor(color);
                textArtEditor.updatePreview();
            }
        });

        ColorSeekBar shadowColorPicker = findViewById(R.id.pick_shadow);
        shadowColorPicker.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanging(int color) {
                // A shadow colour is applied only to the shadow selected by shadowMode, and only
                // if that shadow is switched on.
                if(shadowMode == 0 && textArtEditor.getTextArtEntity().isShadow_outer())
                    textArtEditor.setOuterShadowColorChanged(color);
                if(shadowMode == 1 && textArtEditor.getTextArtEntity().isShadow_inner())
                    textArtEditor.setInnerShadowColorChanged(color);
                textArtEditor.commitChanges();
            }

            @Override
            public void onColorChanged(int selectedAlphaValue, int selectedColorBarPosition, int color) {


                // When the selected shadow is off, its colour is written as 0 rather than the
                // picked colour.
                if(shadowMode == 0){
                    if(textArtEditor.getTextArtEntity().isShadow_outer())
                        textArtEditor.setOuterShadowColor(color);
                    else
                        textArtEditor.setOuterShadowColor(0);

                }
                if(shadowMode == 1){
                    if(textArtEditor.getTextArtEntity().isShadow_inner())
                        textArtEditor.setInnerShadowColor(color);
                    else
                        textArtEditor.setInnerShadowColor(0);
                }
                textArtEditor.updatePreview();
            }
        });

        strokeSeekBar = findViewById(R.id.sb_stroke_size);
        strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // A stroke bar at 0 means no stroke: the colour becomes transparent and the
                    // method returns before any size is set.
                    if (progress == 0) {
                        textArtEditor.setStrokeColor(Color.TRANSPARENT);
                        textArtEditor.updatePreview();
                        return;
                    }

                    // Restores the entity's stored border colour string, which Color.parseColor
                    // must be able to read. An empty string falls back to transparent.
                    if (!textArtEditor.getTextArtEntity().getBorder_color().isEmpty())
                        textArtEditor.setStrokeColor(Color.parseColor(textArtEditor.getTextArtEntity().getBorder_color()));
                    else
                        textArtEditor.setStrokeColor(Color.TRANSPARENT);

                    // The 0..100 bar maps to a whole-number stroke width. For example, progress 50
                    // gives (int)(50*0.05) = 2, and any value below 20 truncates to 0.
                    textArtEditor.setStrokeSize((int) (progress * 0.05f));

                    textArtEditor.updatePreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, a bar at 0 commits both a transparent colour and a size of 0, which
                // matches the early return in onProgressChanged.
                if (seekBar.getProgress() == 0) {
                    textArtEditor.setStrokeColorChanged(Color.TRANSPARENT);
                    textArtEditor.setStrokeSizeChanged(0.0f);

                    textArtEditor.commitChanges();

                    return;
                }

                textArtEditor.setStrokeSizeChanged((int) (seekBar.getProgress() * 0.05f));

                textArtEditor.commitChanges();
            }
        });

        letterSpaceSeekBar = findViewById(R.id.sb_word_space);
        letterSpaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step is 0.01 of letter spacing, so progress 25 gives 0.25. There is no
                // fromUser check, so setProgress calls made from setTextArtEntity also reach this
                // setter and refresh the preview.
                textArtEditor.setLetterSpace((float) progress * 0.01f);
                textArtEditor.updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                textArtEditor.setLetterSpaceChanged((float) seekBar.getProgress() * 0.01f);
                textArtEditor.commitChanges();
            }
        });

        lineSpaceSeekBar = findViewById(R.id.sb_line_space);
        lineSpaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Line spacing uses the raw bar value unscaled, and setTextArtEntity fills the bar
                // back with the same unscaled value.
                textArtEditor.setLineSpace(progress);
                textArtEditor.updatePreview();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                textArtEditor.setLineSpaceChanged(seekBar.getProgress());
                textArtEditor.commitChanges();
            }
        });

        textAlphaSeekBar = findViewById(R.id.sb_alpha);
        textAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Text alpha is progress/100, so the 0..100 bar covers 0.0 to 1.0 and progress 40
                // gives 0.4.
                textArtEditor.setTextAlpha((float) progress * 0.01f);
                textArtEditor.updatePreview();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                textArtEditor.setTextAlphaChanged((float) seekBar.getProgress() * 0.01f);

                textArtEditor.commitChanges();

            }
        });

        //background
        ColorSeekBar backgroundColorPicker = findViewById(R.id.pick_background);
        backgroundColorPicker.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanging(int color) {
                // Masking with 0xFFFFFF drops the alpha byte before formatting as six hex digits.
                // For example, 0xFF336699 becomes "#336699".
                textArtEditor.setTextBackgroundChanged(String.format("#%06X", 0xFFFFFF & color));
                textArtEditor.commitChanges();
            }

            @Override
            public void onColorChanged(int selectedAlphaValue, int selectedColorBarPosition, int color) {
                textArtEditor.setTextBackground(String.format("#%06X", (0xFFFFFF & color)));
                textArtEditor.updatePreview();
            }
        });

        bgOpacitySeekBar = findViewById(R.id.sb_opacity);
        bgOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Background opacity uses the same /100 scale as text alpha, so it is stored as
                // 0.0 to 1.0.
                textArtEditor.setBgOpacity((float) progress * 0.01f);
                textArtEditor.updatePreview();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                textArtEditor.setBgOpacityChanged((float) seekBar.getProgress() * 0.01f);
                textArtEditor.commitChanges();

            }
        });

        // Pattern names are the file names under the assets folder "Pattern". The field's
        // initializer runs before this constructor body, so if listing fails the list remains
        // empty rather than null.
        try {
            patternNames = new ArrayList<>(Arrays.asList(context.getAssets().list("Pattern")));
        } catch (Exception e) {

        }


        //pattern list
        RecyclerView patternList = findViewById(R.id.rv_pattern_buttons);
        LinearLayoutManager patternListlayoutManager = new LinearLayoutManager(context);
        patternListlayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        patternList.setLayoutManager(patternListlayoutManager);
        if (patternNames != null) {

            PatternAdapter patternListAdapter = new PatternAdapter((Activity) context, patternNames);
            patternListAdapter.setOnItemClickListener(new PatternAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    // A pattern file name goes to the same background setter that the colour bar
                    // feeds with a "#RRGGBB" string.
                    textArtEditor.setTextBackgroundChanged((String) patternNames.get(position));
                    textArtEditor.commitChanges();
                }
            });
            patternList.setAdapter(patternListAdapter);
        }

        //gradient list
        try {
            // Reads GradientColor.json from assets and parses it with Gson into GradientConfig. A
            // failure is only printed, and gradientData keeps its initial value.
            String jsonText = new AssetJsonReader(context).readAsset("GradientColor.json");
            Gson gson = new Gson();
            gradientData = gson.fromJson(jsonText, GradientConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The adapter and the click handler both take their entries from the same list in
        // gradientData, so clicked positions line up with it.
        List<GradientConfig.GradientItem> gradients = gradientData.getGradient();

        GradientAdapter gradientAdapter = new GradientAdapter((Activity) context, gradients, true);
        gradientAdapter.setOnItemClickListener(new GradientAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                GradientConfig.GradientItem item = gradientData.getGradient().get(position);
                // A two-colour gradient reuses its first colour for both start and center. A
                // three-colour gradient maps in order. Any other count leaves the editor
                // unchanged.
                if (item.getColors().size() == 2)
                    textArtEditor.setGradientColors(Color.parseColor(item.getColors().get(0)), Color.parseColor(item.getColors().get(0)), Color.parseColor(item.getColors().get(1)));
                else if (item.getColors().size() == 3)
                    textArtEditor.setGradientColors(Color.parseColor(item.getColors().get(0)), Color.parseColor(item.getColors().get(1)), Color.parseColor(item.getColors().get(2)));
            }
        });

        this.gradientList = findViewById(R.id.rv_gradient);
        LinearLayoutManager gradientListlayoutManager = new LinearLayoutManager(context);
        gradientListlayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        this.gradientList.setLayoutManager(gradientListlayoutManager);
        this.gradientList.addItemDecoration(new LayoutSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.spacing_small)));
        this.gradientList.setAdapter(gradientAdapter);

        gradientColorBar = findViewById(R.id.pick_gradient);
        gradientColorBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanging(int color) {
                // Sends the colour to the gradient stop chosen with the stop buttons below. When
                // btn_pattern_list is selected, no case matches and only commitChanges runs.
                switch (selectedGradientId) {
                    case R.id.btn_gradient_start:
                        textArtEditor.setTextGradientStartColorChanged(color);
                        break;

                    case R.id.btn_gradient_center:
                        textArtEditor.setTextGradientCenterColorChanged(color);
                        break;

                    case R.id.btn_gradient_end:
                        textArtEditor.setTextGradientEndColorChanged(color);
                        break;

                }
                textArtEditor.commitChanges();

            }

            @Override
            public void onColorChanged(int selectedAlphaValue, int selectedColorBarPosition, int color) {

                textArtEditor.updatePreview();
                switch (selectedGradientId) {
                    case R.id.btn_gradient_start:
                        textArtEditor.setTextGradientStart(color);
                        break;

                    case R.id.btn_gradient_center:
                        textArtEditor.setTextGradientCenter(color);
                        break;

                    case R.id.btn_gradient_end:
                        textArtEditor.setTextGradientEnd(color);
                        break;

                }

            }
        });


        // Highlights btn_pattern_list when the panel is first built.
        setButtonBackgroundGradient(R.id.btn_pattern_list);
        findViewById(R.id.btn_pattern_list).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The gradient list and the gradient colour bar share space and are never both
                // visible: this button shows the list and hides the bar.
                if (gradientColorBar.getVisibility() == View.VISIBLE)
                    gradientColorBar.setVisibility(GONE);

                if (TextControlPanel.this.gradientList.getVisibility() != View.VISIBLE)
                    TextControlPanel.this.gradientList.setVisibility(VISIBLE);

                selectedGradientId = R.id.btn_pattern_list;
                setButtonBackgroundGradient(R.id.btn_pattern_list);

            }
        });

        // Each stop button shows the colour bar, hides the gradient list, and makes itself the
        // target of later bar changes.
        this.findViewById(R.id.btn_gradient_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (gradientList.getVisibility() == View.VISIBLE)
                    gradientList.setVisibility(GONE);

                if (gradientColorBar.getVisibility() != View.VISIBLE)
                    gradientColorBar.setVisibility(VISIBLE);

                selectedGradientId = R.id.btn_gradient_start;
                setButtonBackgroundGradient(selectedGradientId);

            }
        });

        this.findViewById(R.id.btn_gradient_center).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (gradientList.getVisibility() == View.VISIBLE)
                    gradientList.setVisibility(GONE);

                if (gradientColorBar.getVisibility() != View.VISIBLE)
                    gradientColorBar.setVisibility(VISIBLE);

                selectedGradientId = R.id.btn_gradient_center;
                setButtonBackgroundGradient(selectedGradientId);

            }
        });

        this.findViewById(R.id.btn_gradient_end).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (gradientList.getVisibility() == View.VISIBLE)
                    gradientList.setVisibility(GONE);

                if (gradientColorBar.getVisibility() != View.VISIBLE)
                    gradientColorBar.setVisibility(VISIBLE);

                selectedGradientId = R.id.btn_gradient_end;
                setButtonBackgroundGradient(selectedGradientId);

            }
        });

        // Toggles the shadow selected by shadowMode, passing along the offsets currently shown by
        // the two offset bars.
        shadowSwitch = findViewById(R.id.shadow_switch);
        shadowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (shadowMode == 0) {
                    int offsetx_ui = offsetXSeekBar.getProgress();
                    int offsety_ui = offsetYSeekBar.getProgress();

                    // Turns a 0..100 bar position into an offset in -5..5, truncated toward zero.
                    // For example, progress 73 gives 7.3 - 5 = 2.3, which becomes 2, and progress
                    // 25 gives -2.5, which becomes -2.
                    final int offsetX = (int) (offsetx_ui * (10.0f) / 100.0f + -5.0); // mapping 0->100 to -5->5
                    final int offsetY = (int) (offsety_ui * (10.0f) / 100.0f + -5.0); // mapping 0->100 to -5->5
                    textArtEditor.setOuterShadowEnabled(isChecked, offsetX, offsetY);
                }
                if (shadowMode == 1) {
                    int offsetx_ui = offsetXSeekBar.getProgress();
                    int offsety_ui = offsetYSeekBar.getProgress();

                    final int offsetX = (int) (offsetx_ui * (10.0f) / 100.0f + -5.0); // mapping 0->100 to -5->5
                    final int offsetY = (int) (offsety_ui * (10.0f) / 100.0f + -5.0); // mapping 0->100 to -5->5
                    textArtEditor.setInnerShadowEnabled(isChecked, offsetX, offsetY);
                }

            }
        });

        // These are assigned after the switch listener is created. That works because the listener
        // reads them only when it fires, which is later.
        offsetXSeekBar = findViewById(R.id.sb_shadow_offset_x);
        offsetYSeekBar = findViewById(R.id.sb_shadow_offset_y);

        offsetXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out setProgress calls from setTextArtEntity and the tool click,
                // so loading values into the bars does not write them back to the editor.
                if (fromUser) {
                    int offsetx_ui = offsetXSeekBar.getProgress();
                    int offsety_ui = offsetYSeekBar.getProgress();

                    final int offsetX = (int) (offsetx_ui * (10.0f) / 100.0f + -5.0); // mapping 0->100 to -5->5
                    final int offsetY = (int) (offsety_ui * (10.0f) / 100.0f + -5.0); // mapping 0->100 to -5->5

                    if (shadowMode == 0) {
                        textArtEditor.setOuterShadowOffset(offsetX, offsetY);
                    }
                    if (shadowMode == 1) {
                        textArtEditor.setInnerShadowOffset(offsetX, offsetY);
                    }

                    textArtEditor.updatePreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, both bars are read again so that the committed pair of offsets
                // matches what is on screen, whichever bar moved.
                int offsetx_ui = offsetXSeekBar.getProgress();
                int offsety_ui = offsetYSeekBar.getProgress();

                final int offsetX = (int) (offsetx_ui * (10.0f) / 100.0f + -5.0); // mapping 0->100 to -5->5
                final int offsetY = (int) (offsety_ui * (10.0f) / 100.0f + -5.0); // mapping 0->100 to -5->5

                if (shadowMode == 0) {
                    textArtEditor.commitOuterShadowOffset(offsetX, offsetY);
                }
                if (shadowMode == 1) {
                    textArtEditor.commitInnerShadowOffset(offsetX, offsetY);
                }
                textArtEditor.commitChanges();

            }
        });
        offsetYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int offsetx_ui = offsetXSeekBar.getProgress();
                    int offsety_ui = offsetYSeekBar.getProgress();

                    final int offsetX = (int) (offsetx_ui * (10.0f) / 100.0f + -5.0); // mapping 0->100 to -5->5
                    final int offsetY = (int) (offsety_ui * (10.0f) / 100.0f + -5.0); // mapping 0->100 to -5->5

                    if (shadowMode == 0) {
                        textArtEditor.setOuterShadowOffset(offsetX, offsetY);
                    }
                    if (shadowMode == 1) {
                        textArtEditor.setInnerShadowOffset(offsetX, offsetY);
                    }
                    textArtEditor.updatePreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int offsetx_ui = offsetXSeekBar.getProgress();
                int offsety_ui = offsetYSeekBar.getProgress();

                final int offsetX = (int) (offsetx_ui * (10.0f) / 100.0f + -5.0); // mapping 0->100 to -5->5
                final int offsetY = (int) (offsety_ui * (10.0f) / 100.0f + -5.0); // mapping 0->100 to -5->5

                if (shadowMode == 0) {

                    textArtEditor.commitOuterShadowOffset(offsetX, offsetY);
                }
                if (shadowMode == 1) {
                    textArtEditor.commitInnerShadowOffset(offsetX, offsetY);

                }
                textArtEditor.commitChanges();
            }
        });

        // The radius is the raw bar value, in the same units that setTextArtEntity reads back with
        // getShadow_radius or getInner_radius.
        radiusSeekBar = findViewById(R.id.sb_shadow_radius);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (shadowMode == 0) {
                        textArtEditor.setOuterRadious(progress);
                    }
                    if (shadowMode == 1) {
                        textArtEditor.setInnerRadious(progress);
                    }
                    textArtEditor.updatePreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (shadowMode == 0) {
                    textArtEditor.setOuterRadiousChanged(seekBar.getProgress());
                }
                if (shadowMode == 1) {
                    textArtEditor.setInnerRadiousChanged(seekBar.getProgress());

                }

                textArtEditor.commitChanges();
            }
        });
    }

    /**
     * Raw ArrayList of asset pattern file names. The pattern click handler casts each entry to
     * String.
     */
    private ArrayList patternNames = new ArrayList();

    /**
     * Gives the selected gradient button the active background and the other three the border
     * background, so exactly one of the four is highlighted.
     */
    private void setButtonBackgroundGradient(int id) {
        int[] ids = {R.id.btn_pattern_list, R.id.btn_gradient_start, R.id.btn_gradient_center, R.id.btn_gradient_end};
        for (int i = 0; i < 4; i++) {
            if (ids[i] == id) {
                this.findViewById(ids[i]).setBackground(ContextCompat.getDrawable(context, R.drawable.bg_btn_move_action));
            } else {
                this.findViewById(ids[i]).setBackground(ContextCompat.getDrawable(context, R.drawable.bg_border_control_shape));
            }
        }
    }

    public void setOnTextControlPanelListener(OnTextControlPanelListener listener) {
        this.panelListener = listener;
    }

    /**
     * Stores the editor that every control acts on and copies its entity's values into the sliders
     * and font grid. Programmatic setProgress calls still reach listeners that lack a fromUser
     * check, such as spacing, alpha and opacity.
     */
    public void setTextArtEntity(TextArtView textArtEditor) {
        this.textArtEditor = textArtEditor;

        CardArt.TextArt textArt = textArtEditor.getTextArtEntity();

        fontAdapter.setSelectedFont(textArt.getFont());

        // The cast applies to the width before the multiply, so only whole widths scale up. For
        // example, a width of 2.5 gives 2*20 = 40.
        int strokeSize_ui = (int) textArt.getBorder_width() * 20; // mapping 0->5.0 to 0->100
        strokeSeekBar.setProgress(strokeSize_ui);

        int letterSpace_ui = (int) (textArt.getLetter_space() * 100);
        letterSpaceSeekBar.setProgress(letterSpace_ui);

        int lineSpace_ui = (int) ((textArt.getLine_space()));
        lineSpaceSeekBar.setProgress(lineSpace_ui);

        int alpha_ui = (int) (textArt.getAlpha() * 100);
        textAlphaSeekBar.setProgress(alpha_ui);

        int bgOpacity_ui = (int) (textArt.getBgOpacity() * 100);
        bgOpacitySeekBar.setProgress(bgOpacity_ui);


        // Fills the shared shadow controls from whichever shadow the current shadowMode selects,
        // using the same -5..5 to 0..100 mapping as the tool click.
        if (shadowMode == 0) {

            shadowSwitch.setChecked(textArt.isShadow_outer());

            int offsetx_ui = (int) (textArt.getShadow_x_offset() * 100 / 10.0f) + 50; // mapping -5->5 to 0->100
            int offsety_ui = (int) (textArt.getShadow_y_offset() * 100 / 10.0f) + 50; // mapping -5->5 to 0->100

            offsetXSeekBar.setProgress(offsetx_ui);
            offsetYSeekBar.setProgress(offsety_ui);


            radiusSeekBar.setProgress((int) textArt.getShadow_radius());
        }

        if (shadowMode == 1) {
            shadowSwitch.setChecked(textArt.isShadow_inner());

            int offsetx_ui = (int) (textArt.getInner_x_offset() * 100 / 10.0f) + 50; // mapping -5->5 to 0->100
            int offsety_ui = (int) (textArt.getInner_y_offset() * 100 / 10.0f) + 50; // mapping -5->5 to 0->100

            offsetXSeekBar.setProgress(offsetx_ui);
            offsetYSeekBar.setProgress(offsety_ui);


            radiusSeekBar.setProgress((int) textArt.getInner_radius());
        }


    }

    /**
     * One step of a held-button move. It moves the editor once and posts a new task 20 ms later,
     * and the chain ends at the first run that finds every flag cleared.
     */
    private class RepeatMoveTask implements Runnable {

        public void run() {
            // Only one direction is applied per step: if several flags are set, up wins, then
            // down, then left, then right.
            if (upPressed) {
                textArtEditor.move(TextArtView.Direction.UP);
                handler.postDelayed(new RepeatMoveTask(), 20);
            } else if (downPressed) {
                textArtEditor.move(TextArtView.Direction.DOWN);
                handler.postDelayed(new RepeatMoveTask(), 20);
            } else if (leftPressed) {
                textArtEditor.move(TextArtView.Direction.LEFT);
                handler.postDelayed(new RepeatMoveTask(), 20);
            } else if (rightPressed) {
                textArtEditor.move(TextArtView.Direction.RIGHT);
                handler.postDelayed(new RepeatMoveTask(), 20);
            }
        }
    }

    /**
     * Callbacks to the host, each fired only if a listener has been set. btn_edit_apply calls
     * onDuplicate, btn_edit_done calls onEditText with the editor's getTexts(), and
     * btn_back_to_tool calls onDone.
     */
    public interface OnTextControlPanelListener {

        void onDuplicate(TextArtView textArtEditor);

        void onEditText(String text);

        void onDone();
    }
}
