/*
 * Opens ActivityEdit for each source an intent can name and checks the result. The sources are
 * bundled assets, a plain colour at a ratio, a gallery photo passed through the home screen and
 * uCrop, a template zip downloaded from a local server on port 8089, and a saved card. The checks
 * cover the card bitmap, the card's proportions and its frames and art layers. The last test puts
 * a photo into an empty frame through uCrop, double-taps it and undoes the change. Image loading
 * and downloads finish off the main thread and post results back, so until() waits in real time
 * and also advances the paused main looper.
 */
package com.fenvato.birthdaycardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import clipart.ClipArtView;
import com.fenvato.birthdaycardmaker.customview.TextArtView;
import com.fenvato.birthdaycardmaker.data.CardManager;

import contentserver.ContentServer;
import imagezoom.ChildImageView;

/** Each card source builds its card; a photo picked for a frame ends cropped in it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CardSourcesTest {

    /** Real and virtual time together, until the condition holds or ms pass. */
    static void until(BooleanSupplier done, long ms) throws InterruptedException {
        // Each step sleeps 100 ms and then advances the looper clock by 100 ms. The loop stops
        // early once the condition holds. With a condition that is never true it runs the full
        // time, so 2500 ms is 25 steps. Reaching the limit does not fail the test; the assertions
        // that follow do.
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static ActivityEdit open(Intent intent) throws InterruptedException {
        ActivityEdit edit = Robolectric.buildActivity(ActivityEdit.class, intent).setup().get();
        // A fixed 2.5 s wait, so the card image is decoded and the frames are placed before the
        // caller asserts on them.
        until(() -> false, 2500);
        return edit;
    }

    static Intent assets(int category, int card) {
        // "categoryPosition" and "position" pick the card within the bundled assets; "ASSETS"
        // selects that source.
        return new Intent().putExtra("IMAGE", "ASSETS").putExtra("categoryPosition", category).putExtra("position", card);
    }

    static Bitmap cardBitmap(Activity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.card_image)).getDrawable()).getBitmap();
    }

    static ChildImageView frame(Activity a, int i) {
        // Frames are the children of image_layer, in the order they were added.
        return (ChildImageView) ((ViewGroup) a.findViewById(R.id.image_layer)).getChildAt(i);
    }

    /**
     * Writes a solid-colour PNG of a known size into the cache dir and returns its file Uri, so a
     * pick result can be faked with a known size and colour.
     */
    static Uri png(Activity a, String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** Runs the crop screen on the request the activity started, and hands its result back. */
    static int crop(Activity from) {
        // Takes the newest request started for a result, which must be the crop request. It builds
        // UCropActivity from that same intent and hands whatever result code and data it set
        // during setup back to the caller's onActivityResult. The code is returned so tests can
        // tell RESULT_OK from RESULT_ERROR.
        ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, req.requestCode);
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, req.intent).setup().get();
        int code = shadowOf(crop).getResultCode();
        shadowOf(from).receiveResult(req.intent, code, shadowOf(crop).getResultIntent());
        return code;
    }

    /** The editor intent among the activities started since the last call, or null. */
    static Intent startedEditor(Activity from) {
        Intent found = null;
        // Drains the started-activity queue and keeps the last intent aimed at ActivityEdit.
        // Because the queue is emptied, a later call sees only newer starts.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            found = i.getComponent() != null && i.getComponent().getClassName().endsWith("ActivityEdit") ? i : found;
        }
        return found;
    }

    @Test
    public void assetsCardShowsItsImageAndScaledFrames() throws Exception {
        // The asset card is 200 px wide and laid out at 200:280. Frame 1's margins are its asset
        // coordinates (105, 150) scaled to the view: at a card width of 400, leftMargin is 210 and
        // the height is 560.
        ActivityEdit edit = open(assets(1, 2));
        Screens.shot(edit, "edit_assets");
        assertEquals(200, cardBitmap(edit).getWidth());
        View card = edit.findViewById(R.id.card_layout);
        // A delta of 1 absorbs integer rounding in the scaled height.
        assertEquals(card.getWidth() * 280 / 200, card.getHeight(), 1);
        assertEquals(2, ((ViewGroup) edit.findViewById(R.id.image_layer)).getChildCount());
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) frame(edit, 1).getLayoutParams();
        assertEquals(105 * card.getWidth() / 200, p.leftMargin);
        assertEquals(150 * card.getHeight() / 280, p.topMargin);
    }

    @Test
    public void colorCardTakesRatioAndColour() throws Exception {
        // Ratio 4 is 4:6, taller than the container: the card fills its height.
        ActivityEdit edit = open(new Intent().putExtra("IMAGE", "COLOR").putExtra("RATIO", 4).putExtra("COLORCODE", Color.GREEN));
        Screens.shot(edit, "edit_color");
        View box = edit.findViewById(R.id.editor_container);
        View card = edit.findViewById(R.id.card_layout);
        assertEquals(box.getHeight(), card.getHeight());
        // Example: a 1000 px high container gives a card 666 px wide.
        assertEquals(4 * box.getHeight() / 6, card.getWidth());
        assertEquals(Color.GREEN, ((ColorDrawable) edit.findViewById(R.id.card_image).getBackground()).getColor());
    }

    @Test
    public void homeGalleryPickCropsThenEditsTheImage() throws Exception {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // A source that cannot be read: the crop returns RESULT_ERROR and no editor opens.
        nav.getMenu().performIdentifierAction(R.id.nav_gallery, 0);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // The picked Uri names a file that does not exist, which is what makes the crop fail.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/nope.png"))));
        assertEquals(UCrop.RESULT_ERROR, crop(home));
        assertNull(startedEditor(home));

        nav.getMenu().performIdentifierAction(R.id.nav_gallery, 0);
        pick = shadowOf(home).getNextStartedActivityForResult();
        // A 300x150 blue photo, a 2:1 image whose size and colour can be checked after the crop.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(png(home, "photo.png", 300, 150, Color.BLUE)));
        assertEquals(Activity.RESULT_OK, crop(home));
        Intent next = startedEditor(home);
        assertEquals("GALLERY", next.getStringExtra("IMAGE"));

        ActivityEdit edit = open(next);
        Screens.shot(edit, "edit_gallery");
        // The cropped card keeps the photo's 300 px width. Only the top nibble of the centre
        // pixel's blue is compared, which tolerates small colour drift from decoding. The card's
        // height is half its width, matching the photo.
        assertEquals(300, cardBitmap(edit).getWidth());
        assertEquals(0xF, Color.blue(cardBitmap(edit).getPixel(150, 75)) >> 4);
        View card = edit.findViewById(R.id.card_layout);
        assertEquals(card.getWidth() / 2, card.getHeight(), 1);
    }

    static Intent template(String id) {
        // CARDURL points at the local server, with the zip named after the template id; TEMPLATEID
        // also names the folder it is unzipped into.
        return new Intent().putExtra("IMAGE", "TEMPLATES").putExtra("TEMPLATEID", id)
                .putExtra("CARDURL", "http://127.0.0.1:8089/" + id + ".zip");
    }

    @Test
    public void templateDownloadsUnzipsAndLoadsThenReusesItsFolder() throws Exception {
        ContentServer server = new ContentServer(8089);
        server.start();
        // Built without open() so the wait below can watch for the four layers while the server is
        // still up; the folder must not exist before the download.
        ActivityEdit edit = Robolectric.buildActivity(ActivityEdit.class, template("template1")).setup().get();
        File dir = new File(edit.getExternalCacheDir(), "template1");
        assertFalse(dir.exists());
        ViewGroup card = edit.findViewById(R.id.card_layout);
        try {
            // The server is stopped in finally, so a timed-out wait cannot leave port 8089 bound.
            until(() -> card.getChildCount() == 4, 10000);
        } finally {
            server.stop();
        }
        // One more second so the notifier shows its final text.
        until(() -> false, 1000);
        assertEquals("Downloading 100%", ((TextView) edit.findViewById(R.id.notifier)).getText().toString());
        assertTrue(new File(dir, "card.json").exists());
        // After unzipping, card.json sits in the template folder and the downloaded zip is gone.
        assertFalse(new File(edit.getExternalCacheDir(), "template1.zip").exists());
        Screens.shot(edit, "edit_template");
        // The photo layer and the card image come first, under the arts.
        assertTrue(card.getChildAt(2) instanceof ClipArtView);
        assertTrue(card.getChildAt(3) instanceof TextArtView);
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.image_layer)).getChildCount());
        // The single frame's left margin is 60 of the card's 200 units, scaled to the view width.
        assertEquals(60 * card.getWidth() / 200, ((RelativeLayout.LayoutParams) frame(edit, 0).getLayoutParams()).leftMargin);
        // With the server gone, the unzipped folder is used again.
        edit = Robolectric.buildActivity(ActivityEdit.class, template("template1")).setup().get();
        ViewGroup again = edit.findViewById(R.id.card_layout);
        until(() -> false, 3000);
        assertEquals(4, again.getChildCount());
        // A template never downloaded cannot be fetched: the screen closes.
        assertTrue(open(template("template2")).isFinishing());
        // Offline, even a cached template closes.
        shadowOf((ConnectivityManager) edit.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(open(template("template1")).isFinishing());
    }

    @Test
    public void savedCardReopensWithItsArtsAndFrames() throws Exception {
        ActivityEdit edit = open(assets(1, 2));
        // Adds one text art before saving, so the reopened card has something beyond its frames to
        // restore.
        edit.findViewById(R.id.btn_text).performClick();
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // The id is taken from the first card in the manager's list, which is the one just saved
        // when no other cards exist.
        int id = CardManager.getInstance(edit).getCardList().get(0).getCardId();
        edit = open(new Intent().putExtra("BITMAPFROM", "SAVEDCARDS").putExtra("CARD_ID", id));
        Screens.shot(edit, "edit_saved");
        assertEquals(200, cardBitmap(edit).getWidth());
        assertEquals(2, ((ViewGroup) edit.findViewById(R.id.image_layer)).getChildCount());
        ViewGroup card = edit.findViewById(R.id.card_layout);
        // Three layers: the photo layer and card image, then the restored text art on top.
        assertEquals(3, card.getChildCount());
        assertTrue(card.getChildAt(2) instanceof TextArtView);
    }

    @Test
    public void photoPickedForAFrameEndsCroppedInIt() throws Exception {
        ActivityEdit edit = open(assets(1, 1));
        // Frame 0 starts empty with its placeholder showing; clicking the placeholder starts the
        // photo picker.
        ChildImageView frame = frame(edit, 0);
        assertEquals(View.VISIBLE, frame.loadingView.getVisibility());
        frame.loadingView.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // A 400x100 red photo, wider than the frame, so the crop has to change its ratio.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(png(edit, "photo.png", 400, 100, Color.RED)));
        assertEquals(Activity.RESULT_OK, crop(edit));
        // Waits until the frame records a Uri, then a further 600 ms so the photo is drawn and the
        // placeholder hidden.
        until(() -> frame.getImageBeanEntity().getUrl() != null, 5000);
        until(() -> false, 600);
        Screens.shot(edit, "edit_frame_photo");
        assertEquals(View.GONE, frame.loadingView.getVisibility());
        assertEquals(View.VISIBLE, frame.zoomView.getVisibility());
        // Cropped at the frame's ratio (a square frame), saved under CropedImages, shown in the frame.
        Bitmap shown = frame.getImage();
        // Ratios are compared in hundredths: a 300x300 frame gives 100, so the shown bitmap must
        // give 99 to 101.
        assertEquals(frame.getWidth() * 100 / frame.getHeight(), shown.getWidth() * 100 / shown.getHeight(), 1);
        assertEquals(0xF, Color.red(shown.getPixel(5, 5)) >> 4);
        assertEquals(1, new File(edit.getFilesDir(), "CropedImages").list().length);
        assertTrue(frame.getImageBeanEntity().getUrl().contains("CropedImages"));
        // A double tap on the photo picks another one.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            // Four synthetic events make a double tap. i%2 alternates ACTION_DOWN (0) and
            // ACTION_UP (1). Event times are t, t+75, t+150 and t+225, and the second pair's down
            // time is t+150, so the taps are 150 ms apart.
            frame.zoomView.dispatchTouchEvent(MotionEvent.obtain(t + i / 2 * 150, t + i * 75, i % 2, 50, 50, 0));
        }
        assertNotNull(shadowOf(edit).getNextStartedActivityForResult());
        // The change was recorded: undo brings the placeholder back.
        shadowOf(edit).clickMenuItem(R.id.action_undo);
        until(() -> false, 300);
        assertEquals(View.VISIBLE, frame.loadingView.getVisibility());
        assertNull(frame.getImageBeanEntity().getUrl());
    }
}
