/*
 * Robolectric tests that drive ZoomImageLayout and ZoomImageView inside a real activity, each view
 * sized 400 x 400 by host. The layout test writes a two-colour PNG, loads it by file URL, polls
 * until a bitmap appears, then flips it. The view tests fit the same 200 x 100 picture through
 * zoomView and feed synthetic MotionEvents built by ev. value then reads translation and rotation
 * back out of the image matrix. Native graphics mode makes pixel reads return real colours.
 */
package imagezoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** ZoomImageLayout's placeholder, load and flip; ZoomImageView's drag and turn through its detectors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomViewsTest {
    /**
     * Built fresh for every test, since JUnit makes a new instance of the class per test method;
     * each view under test becomes its content view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Event clock for ev; it only grows, so each event is 20 ms after the one before.
     */
    private long time;

    private <T extends View> T host(T view) {
        activity.setContentView(view, new FrameLayout.LayoutParams(400, 400));
        // Measuring and laying out by hand fixes the size at 400 x 400 at once, so fitting can be
        // checked without waiting for a layout pass; idling the main looper then runs anything the
        // view posted.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** 200 x 100, red left half, blue right half. */
    private static Bitmap halves() {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        int[] red = new int[100 * 100];
        Arrays.fill(red, Color.RED);
        // A stride of 100 and a 100 x 100 region overwrite only columns 0 to 99, so pixel (0,0) is
        // red and (199,0) stays blue.
        b.setPixels(red, 0, 100, 0, 0, 100, 100);
        return b;
    }

    /** A touch event; xy holds x, y of each pointer (ids 0, 1). */
    private MotionEvent ev(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Ids follow the array order, so pointer index and id agree; a POINTER_DOWN or
            // POINTER_UP for index 1 refers to the second x, y pair.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // All events share down time 0, and the pre-increment makes each event 20 ms later than
        // the previous one.
        return MotionEvent.obtain(0, time += 20, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static float value(ZoomImageView view, int index) {
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        // A negative index asks for the rotation instead: with scale s > 0 and angle a, the matrix
        // holds s·cos a at MSCALE_X and s·sin a at MSKEW_Y, so atan2 gives a in degrees whatever s
        // is; a quarter turn gives 90.
        return index >= 0 ? v[index] : (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }

    /** The 200 x 100 picture fitted in a 400 x 400 view, at scale 2, centred. */
    private ZoomImageView zoomView() {
        ZoomImageView view = host(new ZoomImageView(activity));
        // With MATRIX the drawable is placed by the image matrix alone, which is what value reads.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setZoomListener(new ZoomImageView.ZoomListener() {
            @Override
            public void onDoubleTap() {
            }

            @Override
            public void onMatrixChanged() {
            }
        });
        view.setImage(halves(), true);
        shadowOf(Looper.getMainLooper()).idle();
        // 400 / 200 = 2 is the smaller of the two fits (400 / 100 = 4 is the other), so the
        // picture becomes 400 x 200 and sits (400 - 200) / 2 = 100 from the top.
        assertEquals(2f, value(view, Matrix.MSCALE_X), 0.001f);
        assertEquals(100f, value(view, Matrix.MTRANS_Y), 0.5f);
        return view;
    }

    @Test
    public void layoutShowsPlaceholderThenLoadedImageAndFlipsIt() throws Exception {
        ZoomImageLayout layout = host(new ZoomImageLayout(activity));
        assertEquals(View.VISIBLE, layout.placeholderView.getVisibility());
        assertEquals(400, layout.placeholderView.getWidth()); // fills the layout, centred
        assertEquals(View.INVISIBLE, layout.zoomView.getVisibility());
        // The PNG goes to the cache dir so loadUrl can read it back through a file URL.
        File file = new File(activity.getCacheDir(), "halves.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            halves().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        layout.loadUrl("file://" + file.getAbsolutePath());
        // Polls up to 50 times 100 ms, about five seconds, idling the main looper each round so
        // work posted there can run; it stops early once the bitmap is set.
        for (int i = 0; i < 50 && layout.bitmap == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, layout.placeholderView.getVisibility());
        assertEquals(View.VISIBLE, layout.zoomView.getVisibility());
        assertEquals(Color.RED, layout.bitmap.getPixel(0, 0));
        // Flipping mirrors the picture shown and keeps the zoom as it was.
        Matrix before = new Matrix(layout.zoomView.getImageMatrix());
        layout.flipHorizontal();
        assertEquals(Color.BLUE, layout.bitmap.getPixel(0, 0));
        assertEquals(Color.RED, layout.bitmap.getPixel(199, 0));
        // The view shows the very bitmap object the layout holds after the flip.
        assertSame(layout.bitmap, ((BitmapDrawable) layout.zoomView.getDrawable()).getBitmap());
        assertEquals(before, layout.zoomView.getImageMatrix());
    }

    @Test
    public void dragMovesTheImageByTheFingerAndStopsAtTheEdge() {
        ZoomImageView view = zoomView();
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 110, 100));
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 150, 130));
        // The finger moved 50 right and 30 down from its touch-down point, so the translation goes
        // from (0, 100) to (50, 130).
        assertEquals(50f, value(view, Matrix.MTRANS_X), 0.5f);
        assertEquals(130f, value(view, Matrix.MTRANS_Y), 0.5f);
        // A second finger shifts the mean of the pointers, but not the image.
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 150, 130, 350, 330));
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 150, 130, 350, 330));
        // The mean jumped from (150, 130) to (250, 230) when the second finger landed, yet the
        // translation stays 50.
        assertEquals(50f, value(view, Matrix.MTRANS_X), 0.5f);
        // The image centre stays within the view: 250 + 300 stops at 400.
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 450, 130, 650, 330));
        // A centre held at 400 with half width 200 leaves a translation of 200.
        assertEquals(400f - 200f, value(view, Matrix.MTRANS_X), 0.5f);
    }

    @Test
    public void twoFingerTurnRotatesTheImageTheSameWay() {
        ZoomImageView view = zoomView();
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 200));
        // The index shifted into the action names which pointer went down, here index 1.
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200, 300, 200));
        // The second finger swings from east to south of the first: a quarter turn clockwise.
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 100, 200, 100, 400));
        // The finger vector turns from (200, 0) to (0, 200); screen y grows downward, so that is
        // +90 degrees in the matrix.
        assertEquals(90f, value(view, -1), 0.5f);
        // Lifting a finger ends the turn.
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200, 100, 400));
        // Moving the remaining finger alone adds no further turn.
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 120, 200));
        assertEquals(90f, value(view, -1), 0.5f);
    }
}
