/*
 * Starts ActivityCollage with two to nine generated solid-colour photos and checks its cells. Each
 * cell's photo is read back by sampling the centre pixel of its image and mapping that colour to
 * its index in COLORS, so cell order becomes a digit string such as "012". Cells are the
 * MaskLayout views with consecutive ids from 1. The window is measured at 720x1280 (or 1280x720)
 * so views have sizes for the shape and ratio checks. Tests cover template switching, swapping,
 * ratio sizing, deleting, saving to the editor, replacing a photo and back handling.
 */
package com.fenvato.birthdaycardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import mask.MaskLayout;

/**
 * The collage screen as the home screen opens it, each cell read back by its photo's colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CollageTest {
    /**
     * Nine distinct opaque colours, one per photo; a photo's index here is its digit in the
     * cells() string, so at most nine photos can be told apart.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.MAGENTA, Color.BLACK,
            Color.GRAY, Color.DKGRAY, 0xFF884400};

    static String photo(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The file is named after the colour's hex value, so each colour maps to one file, which
        // is rewritten on each call.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), Integer.toHexString(color) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private ActivityCollage start(int photos) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < photos; i++) {
            paths.add(photo(COLORS[i]));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCollage.class)
                .putExtra("ImagePaths", paths);
        ActivityCollage activity = Robolectric.buildActivity(ActivityCollage.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The photos the cells show, in cell order, as indexes into COLORS. */
    private static String cells(Activity activity) {
        // For each cell, the first child is the frame group, and every ImageView in it is sampled
        // at its centre. The matching COLORS index is appended, and a colour with no match appends
        // nothing. Example: cells showing red then blue give "02".
        String photos = "";
        for (int id = 1; activity.findViewById(id) instanceof MaskLayout; id++) {
            ViewGroup frame = (ViewGroup) ((MaskLayout) activity.findViewById(id)).getChildAt(0);
            for (int i = 0; i < frame.getChildCount(); i++) {
                if (frame.getChildAt(i) instanceof ImageView) {
                    Bitmap b = ((BitmapDrawable) ((ImageView) frame.getChildAt(i)).getDrawable()).getBitmap();
                    int color = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
                    for (int c = 0; c < COLORS.length; c++) {
                        photos += COLORS[c] == color ? c : "";
                    }
                }
            }
        }
        return photos;
    }

    /**
     * Lists every cell's width and height, for example "360x640 360x640 ", so a template change
     * can be detected as a change in geometry.
     */
    private static String shape(Activity activity) {
        layout(activity);
        String shape = "";
        for (int id = 1; activity.findViewById(id) instanceof MaskLayout; id++) {
            shape += activity.findViewById(id).getWidth() + "x" + activity.findViewById(id).getHeight() + " ";
        }
        return shape;
    }

    static void clickItem(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Scrolling and laying out first makes sure the item is bound;
        // findViewHolderForAdapterPosition returns null for an item that is not on screen.
        list.scrollToPosition(position);
        layout(activity);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Lays the window out at the screen size. */
    static void layout(Activity activity) {
        // 720x1280 px is the configured w360dp-h640dp screen at xhdpi's scale of 2.
        layout(activity, 720, 1280);
    }

    private static void layout(Activity activity, int width, int height) {
        idle();
        View root = activity.getWindow().getDecorView();
        // Exact measure specs force the decor view to the given pixel size, and layout places it
        // at the origin, so every child gets real bounds.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void photosBuildOneCellEachAndEveryTemplateRebuilds() throws Exception {
        for (int n = 2; n <= 9; n++) {
            ActivityCollage activity = start(n);
            // n photos must fill n cells in order; for n = 4 the expected string is "0123".
            assertEquals("012345678".substring(0, n), cells(activity));
            click(activity, R.id.btnTemplate);
            RecyclerView list = activity.findViewById(R.id.recyclerTemplates);
            assertTrue(list.getAdapter().getItemCount() > 1);
            String shape = shape(activity);
            // Walks the templates from last to first. Each choice must leave one layout in the
            // container, keep the photo order and give different cell sizes from the layout before
            // it.
            for (int t = list.getAdapter().getItemCount() - 1; t >= 0; t--) {
                clickItem(activity, R.id.recyclerTemplates, t);
                assertEquals(1, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
                assertEquals("template " + t + " of " + n, "012345678".substring(0, n), cells(activity));
                // Arguments are evaluated left to right, so the previous shape is compared first
                // and then replaced by the new one for the next round.
                assertNotEquals(shape, shape = shape(activity));
            }
        }
    }

    @Test
    public void swapTradesTwoPhotosThenRatioSizesTheContainer() throws Exception {
        ActivityCollage activity = start(3);
        Screens.shot(activity, "collage_three");
        // Select cell 1, enter swap mode, tap cell 3: cells 1 and 3 trade photos, so "012" becomes
        // "210". The second swap trades cells 2 and 1, giving "120".
        click(activity, 1);
        click(activity, R.id.btnSwap);
        click(activity, 3);
        assertEquals("210", cells(activity));
        click(activity, 2);
        click(activity, R.id.btnSwap);
        click(activity, 1);
        assertEquals("120", cells(activity));
        // a later touch swaps nothing more
        click(activity, 3);
        assertEquals("120", cells(activity));

        View container = activity.findViewById(R.id.container);
        View parent = activity.findViewById(R.id.relativeParent);
        Screens.shot(activity, "collage_swapped");
        assertEquals(container.getWidth(), container.getHeight());
        activity.getOnBackPressedDispatcher().onBackPressed();
        click(activity, R.id.btnRatio);
        // Item 7 is 16:9, which fits the portrait parent's width: a 720 px wide parent gives a
        // container 405 px high.
        clickItem(activity, R.id.recyclerRatios, 7);
        Screens.shot(activity, "collage_swapped_16_9");
        assertEquals(parent.getWidth(), container.getWidth());
        assertEquals(9 * parent.getWidth() / 16, container.getHeight());
        // Item 4 is 4:6, which is limited by the parent's height, so the width is two thirds of
        // that height.
        clickItem(activity, R.id.recyclerRatios, 4);
        assertEquals(parent.getHeight(), container.getHeight());
        assertEquals(4 * parent.getHeight() / 6, container.getWidth());
        clickItem(activity, R.id.recyclerRatios, 6); // 8:10 would be wider than the parent
        assertEquals(parent.getWidth(), container.getWidth());
        assertEquals(10 * parent.getWidth() / 8, container.getHeight());
        // turned to landscape, 3:2 would be taller than the parent
        RecyclerView ratios = activity.findViewById(R.id.recyclerRatios);
        // Scroll and relayout in landscape so item 2's holder exists, click it, then lay out again
        // so the 3:2 size is applied before measuring.
        ratios.scrollToPosition(2);
        layout(activity, 1280, 720);
        ratios.findViewHolderForAdapterPosition(2).itemView.performClick();
        layout(activity, 1280, 720);
        assertEquals(parent.getHeight(), container.getHeight());
        assertEquals(3 * parent.getHeight() / 2, container.getWidth());
        // Item 0 makes the container fill the parent in both directions.
        clickItem(activity, R.id.recyclerRatios, 0);
        assertEquals(parent.getHeight(), container.getHeight());
        assertEquals(parent.getWidth(), container.getWidth());
    }

    @Test
    public void deleteKeepsAtLeastTwoPhotos() throws Exception {
        ActivityCollage activity = start(3);
        // Cell 3 is selected and swap mode started before the delete, so the test can check that
        // the pending swap goes away with the cell.
        click(activity, 3);
        click(activity, R.id.btnSwap);
        click(activity, R.id.btnDelete);
        assertEquals("01", cells(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainPanel).getVisibility());
        click(activity, 1); // the swap was dropped with the cell
        assertEquals("01", cells(activity));
        // With two photos left the delete is refused and a custom toast shows the minimum-collage
        // message instead.
        click(activity, R.id.btnDelete);
        assertEquals("01", cells(activity));
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastMessage);
        assertEquals(activity.getString(R.string.message_minimum_collage), text.getText());
        click(activity, R.id.btnSwap); // the rebuilt cells swap, not the deleted ones
        click(activity, 2);
        assertEquals("10", cells(activity));
    }

    @Test
    public void saveOpensTheEditorWithTheCollageFile() throws Exception {
        ActivityCollage activity = start(3);
        click(activity, 1);
        Screens.shot(activity, "collage_save");
        // Saving writes the collage to a file and starts the editor with it as a "GALLERY" image.
        // The saved image is as wide as the container.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityEdit.class.getName(), next.getComponent().getClassName());
        assertEquals("GALLERY", next.getStringExtra("IMAGE"));
        File file = new File(next.getStringExtra("IMAGEPATH"));
        assertTrue(file.exists());
        byte[] png = java.nio.file.Files.readAllBytes(file.toPath());
        Bitmap saved = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(activity.findViewById(R.id.container).getWidth(), saved.getWidth());
        // the first cell's photo, with no selection border left on its edge
        assertEquals(Color.RED, saved.getPixel(activity.findViewById(1).getLeft() + 2, saved.getHeight() / 2));
    }

    @Test
    public void replacePutsThePickedPhotoInTheSelectedCell() throws Exception {
        ActivityCollage activity = start(3);
        // Cell 2 is selected first, so the photo returned by the gallery pick (COLORS[5]) replaces
        // its photo: "012" becomes "052".
        click(activity, 2);
        click(activity, R.id.btnGallery);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo(COLORS[5])))));
        idle();
        assertEquals("052", cells(activity));
    }

    @Test
    public void backClosesPanelsFirstThenAsks() throws Exception {
        ActivityCollage activity = start(3);
        click(activity, R.id.btnRatio);
        // The first back only closes the open ratio panel and brings back the main panel; the
        // second back opens the exit dialog.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainPanel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerRatios).getVisibility());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
