/*
 * Drives ActivityEdit under Robolectric as a user would. A pink colour card is built, and the
 * toolbar, the panels and the card itself are tapped with synthetic touch events. The tests check
 * stickers, layers, undo/redo, saving, sharing, photo cropping and the back key. Before each test,
 * restart() clears the CardManager and StorageHelper singletons, so a saved card only carries over
 * where a test calls restart() itself and reads it back. The helpers share static state:
 * controller holds the editor opened last, and down holds the current gesture's down time. Every
 * helper advances the main looper by a fixed span, so posted work runs before the next assertion.
 */
package com.fenvato.birthdaycardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import clipart.ClipArtView;
import com.fenvato.birthdaycardmaker.customview.TextArtView;
import com.fenvato.birthdaycardmaker.data.CardManager;
import storage.StorageHelper;

/** ActivityEdit as the app runs it: stickers, layers, undo/redo, save, share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorStickersTest {

    /** A new process: the app's singletons start empty (here they would outlive a test). */
    @Before
    public void restart() throws Exception {
        // Each listed field is cleared in turn; getDeclaredField throws if either class stops
        // declaring a field named instance, which fails every test here.
        for (Field f : new Field[]{CardManager.class.getDeclaredField("instance"), StorageHelper.class.getDeclaredField("instance")}) {
            f.setAccessible(true);
            // The receiver is null because the fields are static.
            f.set(null, null);
        }
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due in that span,
     * including delayed posts.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Overwritten by every open call; the photo test uses it to pause, stop and destroy the editor
     * it opened last.
     */
    private static ActivityController<ActivityEdit> controller;

    private static ActivityEdit open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the views are laid out
        // before the idle below.
        controller = Robolectric.buildActivity(ActivityEdit.class, intent).setup();
        ActivityEdit edit = controller.get();
        idle(1500); // loadCard runs 1 s after onCreate
        return edit;
    }

    /**
     * The ARGB value 0xFFFFC0CB is the card colour that the save, share and reopen tests later
     * read back from pixels, so it must change together with those asserts.
     */
    private static ActivityEdit colorCard() {
        return open(new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class).putExtra("IMAGE", "COLOR")
                .putExtra("COLORCODE", 0xFFFFC0CB).putExtra("RATIO", 1));
    }

    private static void menu(Activity activity, int id) {
        // performIdentifierAction returns false when no enabled item handles the id, so a missing
        // or hidden menu entry fails here rather than in a later assert.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
        idle(500);
    }

    /** Taps the toolbar's overflow, then Export, then the item in the submenu Export opens. */
    private static void export(Activity activity, int id) {
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).showOverflowMenu());
        // The first pass clicks Export in the overflow popup, and the second pass clicks id in the
        // submenu that Export opens; each pass waits 100 ms for its popup to appear.
        for (int item : new int[]{R.id.action_export, id}) {
            idle(100);
            // The newest popup is fetched on each pass, so the second pass reads the submenu and
            // not the overflow list.
            ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            for (int i = 0; i < list.getCount(); i++) {
                // Rows that are not MenuItems are skipped; if no row carries the id, nothing is
                // clicked and the test fails on its later asserts.
                if (list.getItemAtPosition(i) instanceof MenuItem && ((MenuItem) list.getItemAtPosition(i)).getItemId() == item) {
                    list.performItemClick(null, i, i);
                }
            }
        }
        idle(500);
    }

    /** Opens the home screen's Saved Cards list. */
    private static RecyclerView savedCards() throws Exception {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        Screens.settle();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_saved_cards, 0);
        Screens.settle();
        // Read only after the navigation has settled, when the saved-cards fragment has replaced
        // the start screen.
        return home.findViewById(R.id.cards_allSavedCards);
    }

    /** Opens the sticker panel, taps the category's thumb, then a sticker on the page it shows. */
    private static ClipArtView addSticker(ActivityEdit edit, int category, int index) {
        edit.findViewById(R.id.btn_sticker).performClick();
        idle(500);
        RecyclerView thumbs = edit.findViewById(R.id.sticker_category_list);
        // findViewHolderForAdapterPosition gives null for a thumb that is not laid out, so
        // category must be one of the visible thumbs.
        thumbs.findViewHolderForAdapterPosition(category).itemView.performClick();
        idle(500);
        ViewPager pager = edit.findViewById(R.id.sticker_pager);
        // A tap on thumb n pages the pager to page n.
        assertEquals(category, pager.getCurrentItem());
        pager.computeScroll(); // as the next frames' draws do, ending the smooth scroll
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only the page whose left edge equals the pager's scroll offset is on screen;
            // neighbour pages that the pager keeps are skipped.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                GridView grid = (GridView) pager.getChildAt(i);
                // index must be a grid cell that is already laid out; getChildAt returns null for
                // cells that are not.
                grid.performItemClick(grid.getChildAt(index), index, index);
            }
        }
        idle(500);
        List<ClipArtView> arts = clipArts(edit);
        // The newest sticker is taken to be the last ClipArtView child of card_layout; if no
        // sticker was added, get(-1) throws.
        return arts.get(arts.size() - 1);
    }

    /**
     * Children are returned in card_layout order, with text arts and other children left out.
     */
    private static List<ClipArtView> clipArts(ActivityEdit edit) {
        ViewGroup card = edit.findViewById(R.id.card_layout);
        List<ClipArtView> arts = new ArrayList<>();
        for (int i = 0; i < card.getChildCount(); i++) {
            if (card.getChildAt(i) instanceof ClipArtView) {
                arts.add((ClipArtView) card.getChildAt(i));
            }
        }
        return arts;
    }

    /** Window point at (fx, fy) of the view's unrotated size. */
    private static float[] at(View view, float fx, float fy) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        // For example, a view at window (40, 100) sized 120×80 gives (100, 140) for fx = fy = .5;
        // any rotation of the view is ignored.
        return new float[]{loc[0] + view.getWidth() * fx, loc[1] + view.getHeight() * fy};
    }

    /**
     * Set only on ACTION_DOWN, so the moves and the up of one gesture carry the same down time.
     */
    private static long down;

    private static void touch(Activity activity, int action, float[] p, float dx, float dy) {
        if (action == MotionEvent.ACTION_DOWN) {
            down = SystemClock.uptimeMillis();
        }
        // The position is p moved by (dx, dy), with meta state 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p[0] + dx, p[1] + dy, 0);
        // Dispatched through the activity, so the window hit-tests the point like a real touch
        // instead of the test picking the target view.
        activity.dispatchTouchEvent(event);
        event.recycle();
        // The clock moves forward 20 ms, so each event gets a later event time than the one
        // before.
        idle(20);
    }

    /** One finger from p by dx, dy in four moves. */
    private static void drag(Activity activity, float[] p, float dx, float dy) {
        // With dx = 60 the moves land at 15, 30, 45 and 60, and the up at 60.
        touch(activity, MotionEvent.ACTION_DOWN, p, 0, 0);
        for (int step = 1; step <= 4; step++) {
            touch(activity, MotionEvent.ACTION_MOVE, p, dx * step / 4, dy * step / 4);
        }
        touch(activity, MotionEvent.ACTION_UP, p, dx, dy);
    }

    private static int x(ClipArtView view) {
        // The entity's stored x and the laid-out left must agree, so every position check covers
        // both the model and the view.
        assertEquals(view.getClipArtEntity().getX(), view.getLeft());
        return view.getLeft();
    }

    @Test
    public void stickerFromThePanelIsMovedThenUndoneAndRedoneFromTheMenu() {
        ActivityEdit edit = colorCard();
        ClipArtView sticker = addSticker(edit, 2, 1);
        assertEquals("assets://Stickers/gift/2.png", sticker.getClipArtEntity().getImage());
        assertEquals(View.GONE, edit.findViewById(R.id.sticker_panel).getVisibility());
        int added = x(sticker);
        int top = sticker.getTop();
        drag(edit, at(sticker, .5f, .5f), 60, 40);
        assertEquals(added + 60, x(sticker));
        assertEquals(top + 40, sticker.getTop());

        // Two steps are recorded, the add and then the move; this undo reverts only the move, and
        // the next undo removes the sticker.
        menu(edit, R.id.action_undo);
        assertEquals(added, x(sticker));
        menu(edit, R.id.action_undo);
        assertTrue(clipArts(edit).isEmpty());
        menu(edit, R.id.action_redo);
        // The sticker is looked up again instead of reusing sticker, so the check holds whichever
        // view redo puts back in the card.
        assertEquals(added, x(clipArts(edit).get(0)));
        menu(edit, R.id.action_redo);
        assertEquals(added + 60, x(clipArts(edit).get(0)));
        assertEquals(top + 40, clipArts(edit).get(0).getTop());
    }

    @Test
    public void newStepDropsUndoneStepsAndUndoStopsAtZeroAndRedoAtTheEnd() {
        ActivityEdit edit = colorCard();
        // History after each step: add cake [add]; drag [add, move]; undo leaves the move undone;
        // adding the balloon drops the move, giving [add cake, add balloon]. Redo then has nothing
        // to do, and the cake stays at start.
        ClipArtView cake = addSticker(edit, 0, 0);
        int start = x(cake);
        drag(edit, at(cake, .5f, .5f), 60, 0);
        menu(edit, R.id.action_undo);
        addSticker(edit, 1, 0); // trims the undone move
        menu(edit, R.id.action_redo);
        assertEquals(start, x(cake));
        // The third undo finds no step left and changes nothing, leaving the card empty.
        for (int i = 0; i < 3; i++) {
            menu(edit, R.id.action_undo);
        }
        assertTrue(clipArts(edit).isEmpty());
        // The third redo is past the end and does nothing; the dropped move never comes back, so
        // the cake is still at start.
        for (int i = 0; i < 3; i++) {
            menu(edit, R.id.action_redo);
        }
        assertEquals(2, clipArts(edit).size());
        assertEquals(start, x(clipArts(edit).get(0)));
    }

    @Test
    public void selectedStickerTurnsAndScalesByItsHandleAndItsDeleteHandleIsUndone() {
        ActivityEdit edit = colorCard();
        ClipArtView sticker = addSticker(edit, 0, 0);
        int width = sticker.getWidth();
        float[] centre = at(sticker, .5f, .5f);
        drag(edit, centre, 0, 0); // a tap selects it and shows its handles
        assertTrue(sticker.isSelected());
        // The turn handle (48 px, bottom right) is carried a quarter turn round the centre and half
        // as far out again.
        float hx = width / 2f - 24;
        // For width 200, hx = 76: the press at centre + (76, 76) ends at centre + (−114, 114).
        // That point is the handle's offset turned 90° and made 1.5 times as long, so width × 1.5
        // and rotation 90 are expected.
        drag(edit, new float[]{centre[0] + hx, centre[1] + hx}, -1.5f * hx - hx, 1.5f * hx - hx);
        assertEquals(width * 1.5, sticker.getWidth(), 2);
        assertEquals(90, sticker.getRotation(), 1);
        menu(edit, R.id.action_undo);
        // One undo restores both the size and the angle exactly, so a turn and a scale by the
        // handle form a single step.
        assertEquals(width, sticker.getWidth());
        assertEquals(0, sticker.getRotation(), 0);

        // Read after the undo, when the sticker is back to its unrotated size; the delete handle's
        // centre is 24 px in from the top-left corner.
        float[] corner = at(sticker, 0, 0);
        drag(edit, new float[]{corner[0] + 24, corner[1] + 24}, 0, 0); // a tap on the delete handle
        assertTrue(clipArts(edit).isEmpty());
        // The layer list empties together with the card.
        assertEquals(0, ((RecyclerView) edit.findViewById(R.id.layer_list)).getAdapter().getItemCount());
        menu(edit, R.id.action_undo);
        assertEquals(width, clipArts(edit).get(0).getWidth());
        menu(edit, R.id.action_redo);
        assertTrue(clipArts(edit).isEmpty());
    }

    @Test
    public void layerDraggedInTheLayerListChangesZ() {
        ActivityEdit edit = colorCard();
        // With no arts, the options panel shows no_layers_text.
        menu(edit, R.id.action_options);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.options_panel).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.no_layers_text).getVisibility());
        ClipArtView cake = addSticker(edit, 0, 0);
        ClipArtView balloon = addSticker(edit, 1, 0);
        ClipArtView gift = addSticker(edit, 2, 0);
        // The panel is opened again once three stickers exist, and no_layers_text is then gone.
        menu(edit, R.id.action_options);
        assertEquals(View.GONE, edit.findViewById(R.id.no_layers_text).getVisibility());
        // Rows are topmost first (gift, balloon, cake); cake is dragged by its handle above balloon.
        RecyclerView layers = edit.findViewById(R.id.layer_list);
        View handle = layers.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layer_drag);
        // Lifting the bottom row by 1.2 row heights moves it one place up, above the balloon.
        drag(edit, at(handle, .5f, .5f), 0, -handle.getHeight() * 1.2f);
        idle(500);
        // The order is checked through Z, not through child order in card_layout.
        assertTrue(gift.getZ() > cake.getZ());
        assertTrue(cake.getZ() > balloon.getZ());
    }

    @Test
    public void savedCardIsListedWithItsThumbnailAndReopensWithItsArtsAfterARestart() throws Exception {
        // A sticker moved by (60, 40) and a text art are saved to the gallery through Export, then
        // read back after a restart from Saved Cards and from the reopened editor.
        ActivityEdit edit = colorCard();
        ClipArtView sticker = addSticker(edit, 2, 1);
        drag(edit, at(sticker, .5f, .5f), 60, 40);
        edit.findViewById(R.id.btn_text).performClick();
        idle(500);
        ViewGroup card = edit.findViewById(R.id.card_layout);
        // The text button puts the new TextArtView last among the card's children.
        TextArtView text = (TextArtView) card.getChildAt(card.getChildCount() - 1);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        ShadowContentResolver media = shadowOf(edit.getContentResolver());
        // The shadow resolver numbers inserts from 1; a stream for that row keeps the PNG here.
        media.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        export(edit, R.id.action_save);
        assertEquals(edit.getString(R.string.message_saved), ShadowToast.getTextOfLatestToast());
        // The first insert into the media store carries the PNG MIME type.
        assertEquals("image/png", media.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        Bitmap image = BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size());
        assertEquals(0xFFFFC0CB, image.getPixel(2, 2)); // the card's colour, not just its arts
        // The exported image is as wide as the card view, so it is saved at the view's pixel size.
        assertEquals(card.getWidth(), image.getWidth());

        // Clearing the singletons means the list below must come from storage, not from memory.
        restart();
        RecyclerView saved = savedCards();
        ActivityHome home = (ActivityHome) saved.getContext();
        assertEquals(1, saved.getAdapter().getItemCount());
        Screens.shot(home, "saved_cards");
        ImageView thumb = saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.saved_thumb);
        assertEquals(0xFFFFC0CB, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(2, 2));
        thumb.performClick();

        // The intent that the thumbnail tap started is opened as a new editor.
        ActivityEdit again = open(shadowOf(home).getNextStartedActivity());
        Screens.settle();
        Screens.shot(again, "saved_card_reopened");
        ViewGroup card2 = again.findViewById(R.id.card_layout);
        assertEquals(card.getWidth(), card2.getWidth());
        assertEquals(card.getHeight(), card2.getHeight());
        ClipArtView sticker2 = clipArts(again).get(0);
        assertEquals(sticker.getClipArtEntity().getImage(), sticker2.getClipArtEntity().getImage());
        assertEquals(sticker.getLeft(), sticker2.getLeft());
        assertEquals(sticker.getTop(), sticker2.getTop());
        TextArtView text2 = (TextArtView) card2.getChildAt(card2.getChildCount() - 1);
        assertEquals(text.textView.getText().toString(), text2.textView.getText().toString());
        assertEquals(text.getLeft(), text2.getLeft());
        assertEquals(text.getTop(), text2.getTop());
        // The text was added after the sticker and still lies above it when the card is reopened.
        assertTrue(text2.getZ() > sticker2.getZ());
    }

    @Test
    public void aSaveInANewStartKeepsTheCardsSavedBefore() throws Exception {
        // The toolbar Save runs in two separate starts; two listed cards show that a save appends
        // to the stored list instead of replacing it.
        menu(colorCard(), R.id.action_save);
        restart();
        menu(colorCard(), R.id.action_save);
        restart();
        assertEquals(2, savedCards().getAdapter().getItemCount());
    }

    @Test
    public void shareSendsTheCardAsAPngOrSaysNoAppTakesIt() throws Exception {
        ActivityEdit edit = colorCard();
        menu(edit, R.id.action_share);
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast());

        ComponentName app = new ComponentName("com.example.chat", "com.example.chat.Send");
        // A fake activity with a matching filter lets the package manager query find a receiver.
        shadowOf(edit.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(edit.getPackageManager()).addIntentFilterForActivity(app, filter);
        menu(edit, R.id.action_share);
        // Share starts a chooser for result that wraps the send intent.
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(edit.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(edit.getPackageName() + ".fileprovider", stream.getAuthority());
        // file_paths.xml maps "share" to the cache's share/ folder.
        try (FileInputStream in = new FileInputStream(new File(edit.getCacheDir(), stream.getPath()))) {
            assertEquals(0xFFFFC0CB, BitmapFactory.decodeStream(in).getPixel(2, 2));
        }
    }

    @Test
    public void photoButtonAddsTheCroppedPhotoAsASticker() throws Exception {
        ActivityEdit edit = colorCard();
        // A blank 200×100 PNG is written to the cache to stand in as the picked photo.
        File photo = new File(edit.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(edit);
        edit.findViewById(R.id.btn_photo).performClick();
        // The first pick is cancelled.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult()); // a closed picker crops nothing
        edit.findViewById(R.id.btn_photo).performClick();
        // The second pick returns the photo's file URI, which the editor then sends to crop.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        // The crop activity is only created; the result it holds at that point is handed back to
        // the editor as its result.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle(500);
        ClipArtView sticker = clipArts(edit).get(0);
        String image = sticker.getClipArtEntity().getImage();
        // The cropped file is stored under the app's files folder in CropedImages.
        assertTrue(image, image.startsWith("file://" + new File(edit.getFilesDir(), "CropedImages")));
        assertTrue(new File(Uri.parse(image).getPath()).length() > 0);
        // The sticker keeps the photo's 2:1 shape, so its height is half its width.
        assertEquals(sticker.getWidth() / 2, sticker.getHeight());
        menu(edit, R.id.action_save);
        controller.pause().stop().destroy();
        // Destroying the editor after the save leaves the cropped file on disk.
        assertTrue(new File(Uri.parse(image).getPath()).exists()); // the saved card keeps its photo
    }

    private static String dialogText() {
        // Throws if no dialog has been shown yet, or if it has no android.R.id.message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void backClosesTheStickerPanelThenAsksBeforeLeavingAndTheThirdLaunchAsksForARating() {
        ActivityEdit edit = colorCard();
        edit.findViewById(R.id.btn_sticker).performClick();
        idle(500);
        // The first back closes only the sticker panel, and the toolbar's undo item shows again.
        edit.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, edit.findViewById(R.id.sticker_panel).getVisibility());
        assertTrue(((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_undo).isVisible());
        edit.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(edit.getString(R.string.exit_question), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(edit.isFinishing());

        // restart() is not called, so launches are counted across this test's three editors.
        colorCard();
        // The second launch shows no new dialog, so the latest one is still the exit question.
        assertEquals(edit.getString(R.string.exit_question), dialogText());
        colorCard();
        // The third launch shows the rating request.
        assertEquals(edit.getString(R.string.rate_message), dialogText());
    }
}
