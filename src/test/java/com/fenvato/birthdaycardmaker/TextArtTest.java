/*
 * Each test starts from open: ActivityEdit on a plain coloured card with one text already added by
 * the text button. Helpers build user actions as Runnables: a touch drag on a seek bar, a tap on a
 * colour bar, a click on a view or on a RecyclerView item. once runs one of them and checks the
 * changed entity value through undo and redo from the options menu. After any action that changes
 * the views, layout remeasures the window at 720 by 1280 and idles briefly, so view holders and
 * panel visibilities are current before the next lookup. art and texts read the card's TextArtView
 * children fresh each time, so they follow views added or removed by undo.
 */
package com.fenvato.birthdaycardmaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvato.birthdaycardmaker.customview.TextArtView;
import com.fenvato.birthdaycardmaker.data.CardArt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** The editor's text jobs, driven through ActivityEdit's buttons and the text panel's views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextArtTest {
    /**
     * Rebuilt before every test, so no edits carry over.
     */
    private ActivityEdit edit;
    /**
     * The new_text string, read from resources; a text showing it counts as not yet typed.
     */
    private String placeholder;

    @Before
    public void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class)
                .putExtra("IMAGE", "COLOR").putExtra("COLORCODE", 0xFFFFE0B2).putExtra("RATIO", 1);
        edit = Robolectric.buildActivity(ActivityEdit.class, intent).setup().get();
        // One second of idle lets the editor's posted startup work finish before the text button
        // is used.
        idle(1000);
        placeholder = edit.getString(R.string.new_text);
        // Adds the single text every test starts from; it is the first entry of texts.
        edit.findViewById(R.id.btn_text).performClick();
        layout();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void layout() {
        View root = edit.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        idle(10);
    }

    /**
     * Direct children of card_layout only, in child order, so texts added later come after the
     * first.
     */
    private List<TextArtView> texts() {
        ViewGroup card = edit.findViewById(R.id.card_layout);
        List<TextArtView> list = new ArrayList<>();
        for (int i = 0; i < card.getChildCount(); i++) {
            if (card.getChildAt(i) instanceof TextArtView) list.add((TextArtView) card.getChildAt(i));
        }
        return list;
    }

    private CardArt.TextArt art() {
        // Throws when the card has no text, so tests that delete or undo the only text check
        // texts().size() instead.
        return texts().get(0).getTextArtEntity();
    }

    private static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and y is the view's vertical middle, so
        // only x varies between calls.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f);
        // Layout after the up so visibility changes caused by the tap are in place.
        layout();
    }

    /** Drags a bar from its far end to the given position and lets go. */
    private Runnable drag(int id, int progress) {
        return () -> {
            SeekBar bar = edit.findViewById(id);
            // Worked example: a 600 px bar with 20 px padding each side and max 100, asked for 30,
            // gives x = 20 + 560 × 30 / 100 = 188; the assert checks that x maps back to exactly
            // the requested progress.
            float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
            // The press lands at width - 1 when progress is below half the max and at 0 otherwise,
            // so the gesture starts away from where the thumb sits and the move carries it to the
            // target.
            touch(bar, MotionEvent.ACTION_DOWN, bar.getProgress() < bar.getMax() / 2 ? bar.getWidth() - 1 : 0);
            touch(bar, MotionEvent.ACTION_MOVE, x);
            touch(bar, MotionEvent.ACTION_UP, x);
            assertEquals(progress, bar.getProgress());
        };
    }

    /** Taps a colour bar at the given fraction of its width: 0 is black, 1 white. */
    private Runnable pick(int id, float at) {
        return () -> {
            View bar = edit.findViewById(id);
            touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * at);
            touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * at);
        };
    }

    private Runnable click(int id) {
        return () -> edit.findViewById(id).performClick();
    }

    private Runnable item(int list, int position) {
        return () -> {
            RecyclerView rv = edit.findViewById(list);
            // Scrolling first puts the position on screen, so its holder exists; layout runs again
            // after the click so the panel it opens is measured.
            rv.scrollToPosition(position);
            layout();
            rv.findViewHolderForAdapterPosition(position).itemView.performClick();
            layout();
        };
    }

    private void menu(int id) {
        // A RoboMenuItem holding just the id goes straight to the handler, so undo and redo need
        // no visible menu.
        edit.onOptionsItemSelected(new RoboMenuItem(id));
    }

    /** Runs one commit: the entity value read becomes expected, one undo restores it, redo repeats it. */
    private void once(Runnable commit, Function<CardArt.TextArt, Object> read, Object expected) {
        // The value is read before the commit so one undo can be compared with it; each read goes
        // through art(), so it sees whichever entity the first view holds after each step.
        Object before = read.apply(art());
        commit.run();
        same(expected, read.apply(art()));
        menu(R.id.action_undo);
        same(before, read.apply(art()));
        menu(R.id.action_redo);
        same(expected, read.apply(art()));
    }

    private static void same(Object expected, Object actual) {
        // Floats are compared within 1e-6, so a computed value such as 0.4f need not match bit for
        // bit; everything else, including the concatenated strings some tests read, must be equal.
        if (expected instanceof Float) assertEquals((Float) expected, (Float) actual, 1e-6f);
        else assertEquals(expected, actual);
    }

    private static EditText field(View v) {
        // Depth-first, returning the first EditText found, or null when the tree holds none.
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the first text to open the panel, then the given tool. */
    private void panel(int tool) {
        // As the tests use tool positions, 1 is font, 2 colour, 3 shadow, 4 inner shadow, 5
        // border, 6 background, 7 alignment and 8 space.
        tap(texts().get(0));
        item(R.id.rv_tool_buttons, tool).run();
    }

    @Test
    public void addTextIsOnePlaceholderTextUndoable() {
        // A fresh text shows the placeholder and uses font 005.ttf; one undo removes it, and redo
        // brings back an entity with the placeholder text.
        assertEquals(1, texts().size());
        assertEquals(placeholder, texts().get(0).textView.getText().toString());
        assertEquals("005.ttf", art().getFont());
        menu(R.id.action_undo);
        assertEquals(0, texts().size());
        menu(R.id.action_redo);
        assertEquals(placeholder, art().getText());
    }

    @Test
    public void tapOpensPanelAndBackOrDoneClosesIt() {
        View panel = edit.findViewById(R.id.text_control_panel);
        View toolbar = edit.findViewById(R.id.bottom_toolbar);
        tap(texts().get(0));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, toolbar.getVisibility());
        // Back closes the panel and brings the bottom toolbar back instead of leaving the editor.
        edit.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        tap(texts().get(0));
        // Each tool shows the panel its caption names.
        List<String> names = java.util.Arrays.asList("arraguent", "pnl_text_input", "font", "rv_font", "color", "pnl_color",
                "shadow", "pnl_shadow", "inner shadow", "pnl_shadow", "border", "pnl_stroke", "background", "pnl_background",
                "align", "pnl_alignment", "space", "pnl_space");
        RecyclerView tools = edit.findViewById(R.id.rv_tool_buttons);
        for (int i = 0; i < 9; i++) {
            item(R.id.rv_tool_buttons, i).run();
            // The label is read from the holder after the click, so the check doesn't depend on
            // the tools' order.
            String label = ((TextView) tools.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tool_label)).getText().toString();
            String id = names.get(names.indexOf(label) + 1);
            // The id is resolved by name at run time, and the caption is the assert message so a
            // failure names the tool.
            assertEquals(label, View.VISIBLE, edit.findViewById(edit.getResources().getIdentifier(id, "id", edit.getPackageName())).getVisibility());
        }
        item(R.id.rv_tool_buttons, 0).run();
        // btn_back_to_tool after tool 0 closes the whole panel, and no dialog has been shown on
        // the way.
        edit.findViewById(R.id.btn_back_to_tool).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Clicks the text art's own button with the given caption. */
    private void artButton(String caption) {
        ArrayList<View> found = new ArrayList<>();
        texts().get(0).findViewsWithText(found, caption, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches any text containing the caption, ignoring case, so entries
        // whose text isn't exactly the caption are dropped before the first is clicked.
        found.removeIf(v -> !caption.equals(((TextView) v).getText().toString()));
        found.get(0).performClick();
    }

    private void editText(String typed, boolean fromPanel) {
        tap(texts().get(0));
        // The same edit dialog opens from the panel's btn_edit_done or from the text's own Edit
        // button.
        if (fromPanel) edit.findViewById(R.id.btn_edit_done).performClick();
        else artButton("Edit");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = field(dialog.getWindow().getDecorView());
        // While the text is still the placeholder, the dialog's field starts empty rather than
        // showing it.
        if (art().getText().equals(placeholder)) assertEquals("", field.getText().toString());
        field.setText(typed);
        // The positive button commits, and the short idle lets the change reach the view.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    @Test
    public void editDialogSetsTextAndBlankPutsPlaceholderBack() {
        once(() -> editText("Happy birthday", true), CardArt.TextArt::getText, "Happy birthday");
        // A text of only spaces counts as blank and puts the placeholder back as one undoable
        // step.
        once(() -> editText("  ", false), CardArt.TextArt::getText, placeholder);
    }

    @Test
    public void deleteButtonRemovesTextUndoably() {
        tap(texts().get(0));
        // Deleting through the text's own button also closes the panel; undo restores the text and
        // redo deletes it again.
        artButton("Delete");
        assertEquals(0, texts().size());
        assertEquals(View.GONE, edit.findViewById(R.id.text_control_panel).getVisibility());
        menu(R.id.action_undo);
        assertEquals(placeholder, art().getText());
        menu(R.id.action_redo);
        assertEquals(0, texts().size());
    }

    @Test
    public void duplicateAddsStyledCopyBelowRight() {
        // The alignment panel holds the bold button and btn_edit_apply, which duplicates the
        // selected text with its style.
        panel(7);
        edit.findViewById(R.id.btn_bold).performClick();
        edit.findViewById(R.id.btn_edit_apply).performClick();
        layout();
        List<TextArtView> all = texts();
        assertEquals(2, all.size());
        CardArt.TextArt copy = all.get(1).getTextArtEntity();
        assertTrue(copy.isBold());
        assertNotEquals(art().getId(), copy.getId());
        // The copy gets a new id and sits 48 units right of and below the original; one undo
        // removes only the copy.
        assertEquals(art().getX() + 48, copy.getX());
        assertEquals(art().getY() + 48, copy.getY());
        menu(R.id.action_undo);
        assertEquals(1, texts().size());
    }

    private void quote(int position) {
        edit.findViewById(R.id.btn_quote).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.quote_list);
        // The row view comes from the adapter so performItemClick has a view to pass, and the
        // dialog must close after the choice.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void quoteReplacesSelectedTextOrAddsOne() {
        String[] quotes = edit.getResources().getStringArray(R.array.birthday_quotes);
        // Quote 0 goes into the selected starting text, so the count stays one.
        quote(0);
        assertEquals(1, texts().size());
        assertEquals(quotes[0], art().getText());
        // Clicking the image layer clears the selection, so quote 1 is added as a second text.
        edit.findViewById(R.id.image_layer).performClick();
        quote(1);
        assertEquals(2, texts().size());
        assertEquals(quotes[1], texts().get(1).getTextArtEntity().getText());
    }

    @Test
    public void strokePanelStepsWidthInWholeUnits() {
        panel(5);
        // As asserted, progress 30 gives a width of 1 and 60 gives 3.
        once(drag(R.id.sb_stroke_size, 30), CardArt.TextArt::getBorder_width, 1f);
        once(drag(R.id.sb_stroke_size, 60), CardArt.TextArt::getBorder_width, 3f);
        once(pick(R.id.pick_stroke, 0f), CardArt.TextArt::getBorder_color, "#000000");
        // Dragging to zero clears both colour and width, so the concatenation reads only 0.0.
        once(drag(R.id.sb_stroke_size, 0), t -> t.getBorder_color() + t.getBorder_width(), "0.0");
    }

    @Test
    public void shadowPanelsEditOuterAndInnerShadow() {
        panel(3);
        // Turning the outer shadow on sets an x offset of 2.0, read together with the flag in one
        // string.
        once(click(R.id.shadow_switch), t -> t.isShadow_outer() + " " + t.getShadow_x_offset(), "true 2.0");
        // Offset pairs asserted here: progress 90 gives 4, 35 gives -1, and on the inner tab 0
        // gives -5.
        once(drag(R.id.sb_shadow_offset_x, 90), CardArt.TextArt::getShadow_x_offset, 4f);
        once(drag(R.id.sb_shadow_offset_y, 35), CardArt.TextArt::getShadow_y_offset, -1f);
        once(drag(R.id.sb_shadow_radius, 7), CardArt.TextArt::getShadow_radius, 7f);
        once(pick(R.id.pick_shadow, 1f), CardArt.TextArt::getShadow_color, "#FFFFFF");
        item(R.id.rv_tool_buttons, 4).run();
        // The inner shadow tab shows its own offset on the shared bars: 70, where the outer one
        // was just set to 90.
        assertEquals(70, ((SeekBar) edit.findViewById(R.id.sb_shadow_offset_x)).getProgress());
        once(click(R.id.shadow_switch), CardArt.TextArt::isShadow_inner, true);
        once(drag(R.id.sb_shadow_offset_x, 0), CardArt.TextArt::getInner_x_offset, -5f);
        once(pick(R.id.pick_shadow, 1f), CardArt.TextArt::getInner_color, "#FFFFFF");
        // The outer x offset is still 4 after the inner edits, so the two shadows are stored
        // apart.
        assertEquals(4f, art().getShadow_x_offset(), 0);
    }

    @Test
    public void offsetBarsShowStoredOffsetsAndSwitchingTextsKeepsThem() {
        CardArt.TextArt styled = art();
        // The fields are set on the entity and pushed back with setTextArtEntity, without going
        // through the panels.
        styled.setShadow_outer(true);
        styled.setShadow_x_offset(-0.25f);
        styled.setShadow_y_offset(2.5f);
        styled.setBorder_width(2.7f);
        texts().get(0).setTextArtEntity(styled);
        panel(3);
        // The bars read stored values back: offsets -0.25 and 2.5 show as 48 and 75, and a border
        // width of 2.7 as 40.
        assertEquals(48, ((SeekBar) edit.findViewById(R.id.sb_shadow_offset_x)).getProgress());
        assertEquals(75, ((SeekBar) edit.findViewById(R.id.sb_shadow_offset_y)).getProgress());
        assertEquals(40, ((SeekBar) edit.findViewById(R.id.sb_stroke_size)).getProgress());
        edit.findViewById(R.id.image_layer).performClick();
        edit.findViewById(R.id.btn_text).performClick();
        layout();
        TextArtView plain = texts().get(1);
        // Tapping the second, plain text reloads the bars from its entity: its x offset is 2 and
        // the bar shows 70, not the first text's 48.
        tap(plain);
        assertEquals(2f, plain.getTextArtEntity().getShadow_x_offset(), 0);
        assertEquals(70, ((SeekBar) edit.findViewById(R.id.sb_shadow_offset_x)).getProgress());
        // One undo removes the second text, leaving the styled first one.
        menu(R.id.action_undo);
        assertEquals(1, texts().size());
    }

    @Test
    public void colourPanelSetsColourPresetAndStops() {
        panel(2);
        // Picking a plain colour turns gradient off and sets text_color.
        once(pick(R.id.pick_text, 1f), t -> t.isGradient() + t.getText_color(), "false#FFFFFF");
        // Preset 0 turns gradient on and sets all three stops, two of them equal here.
        once(item(R.id.rv_gradient, 0), t -> t.isGradient() + t.getGradient_start() + t.getGradient_center() + t.getGradient_end(),
                "true#FF5722#FF5722#FFC107");
        once(item(R.id.rv_gradient, 2), t -> t.getGradient_start() + t.getGradient_center() + t.getGradient_end(), "#FF4081#FFEB3B#7C4DFF");
        // Selecting the centre stop hides the preset list, so the colour bar now edits
        // gradient_center alone.
        edit.findViewById(R.id.btn_gradient_center).performClick();
        layout();
        assertEquals(View.GONE, edit.findViewById(R.id.rv_gradient).getVisibility());
        once(pick(R.id.pick_gradient, 0f), CardArt.TextArt::getGradient_center, "#000000");
    }

    @Test
    public void backgroundPanelSetsColourOpacityAndPattern() {
        panel(6);
        once(pick(R.id.pick_background, 1f), CardArt.TextArt::getBackground, "#FFFFFF");
        // Progress 40 gives an opacity of 0.4.
        once(drag(R.id.sb_opacity, 40), CardArt.TextArt::getBgOpacity, 0.4f);
        // The pattern name replaces the colour in the same background field.
        once(item(R.id.rv_pattern_buttons, 1), CardArt.TextArt::getBackground, "dots_pink.png");
    }

    @Test
    public void alignmentPanelStylesAndMovesText() {
        panel(7);
        // Left alignment is stored as 0.
        once(click(R.id.btn_align_left), CardArt.TextArt::getAlignment, 0);
        once(click(R.id.btn_italic), CardArt.TextArt::isItalic, true);
        once(click(R.id.btn_underline), CardArt.TextArt::getUnderline, true);
        int y = art().getY();
        View up = edit.findViewById(R.id.btn_up);
        touch(up, MotionEvent.ACTION_DOWN, 1);
        for (int i = 0; i < 5; i++) idle(20); // a step of 1 dp each 20 ms while held
        touch(up, MotionEvent.ACTION_UP, 1);
        // At xhdpi one dp is two pixels, so each step moves the text by 2, and about 100 ms of
        // holding runs at least two steps.
        int moved = y - art().getY();
        assertTrue(moved >= 4 && moved % 2 == 0);
        // During the hold the view's y follows the entity.
        assertEquals(art().getY(), texts().get(0).getY(), 0);
        // The extra 100 ms after release shows movement stops with the up event.
        idle(100);
        assertEquals(y - moved, art().getY());
        // One undo puts the text back where the hold began, so the whole hold is a single step.
        menu(R.id.action_undo);
        assertEquals(y, texts().get(0).getY(), 0);
    }

    @Test
    public void spaceAndFontPanelsSetTheirValues() {
        panel(8);
        // Progress 25 gives letter space 0.25, 12 gives line space 12, and 40 gives alpha 0.4.
        once(drag(R.id.sb_word_space, 25), CardArt.TextArt::getLetter_space, 0.25f);
        once(drag(R.id.sb_line_space, 12), CardArt.TextArt::getLine_space, 12f);
        once(drag(R.id.sb_alpha, 40), CardArt.TextArt::getAlpha, 0.4f);
        item(R.id.rv_tool_buttons, 1).run();
        // Font 1 in the list is 010.ttf.
        once(item(R.id.rv_font, 1), CardArt.TextArt::getFont, "010.ttf");
    }

    @Test
    public void dragMovesTextAndCardShowsTwoStyledTexts() throws Exception {
        panel(2);
        // Styles the first text through the colour, border and shadow panels before a second text
        // is added, so the screenshot shows two styled texts.
        pick(R.id.pick_text, 0.2f).run();
        item(R.id.rv_tool_buttons, 5).run();
        drag(R.id.sb_stroke_size, 60).run();
        pick(R.id.pick_stroke, 0.35f).run();
        item(R.id.rv_tool_buttons, 3).run();
        edit.findViewById(R.id.shadow_switch).performClick();
        drag(R.id.sb_shadow_radius, 6).run();
        edit.findViewById(R.id.image_layer).performClick();
        edit.findViewById(R.id.btn_text).performClick();
        layout();
        TextArtView second = texts().get(1);
        int y = second.getTextArtEntity().getY();
        long t = SystemClock.uptimeMillis();
        // All events sit at x 100 and share one down time; y starts at 400 and moves to 250 and
        // 200 before release at 200, a 200-pixel drag straight up.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            MotionEvent e = MotionEvent.obtain(t, t, step[0], 100, 400 - step[1], 0);
            second.dispatchTouchEvent(e);
            e.recycle();
            // While dragged straight up the text stays centred across, so only the x guide shows.
            assertEquals(step[0] == MotionEvent.ACTION_MOVE ? View.VISIBLE : View.GONE, edit.findViewById(R.id.center_guide_x).getVisibility());
        }
        assertEquals(View.GONE, edit.findViewById(R.id.center_guide_y).getVisibility());
        // The entity's y drops by the full 200 pixels; undo restores it, and redo applies it again
        // before the second text is styled.
        assertEquals(y - 200, second.getTextArtEntity().getY());
        menu(R.id.action_undo);
        assertEquals(y, second.getTextArtEntity().getY());
        menu(R.id.action_redo);
        tap(second);
        // Gives the second text gradient preset 2, pattern 0 and opacity 50 before the shot.
        item(R.id.rv_tool_buttons, 2).run();
        item(R.id.rv_gradient, 2).run();
        item(R.id.rv_tool_buttons, 6).run();
        item(R.id.rv_pattern_buttons, 0).run();
        drag(R.id.sb_opacity, 50).run();
        Screens.shot(edit, "editor_two_styled_texts");
    }
}
