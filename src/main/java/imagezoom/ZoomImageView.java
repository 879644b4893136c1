/*
 * An ImageView that the user can pinch, rotate and drag, drawn through an image matrix that is
 * rebuilt on every touch. onTouch feeds each event to scale, rotate and move detectors, whose
 * listeners update scale, rotation and the image centre. It then composes scale, rotation about
 * the scaled image centre, and a translation that puts that centre at focusX, focusY. fitImage
 * sets the starting scale and centre for a new bitmap and the drag limits, which ScaleListener
 * recomputes as the zoom changes.
 */
package imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

public class ZoomImageView extends ImageView implements OnTouchListener {
    /**
     * The last accepted centre within the drag limits; translateX falls back to it when a move
     * goes out of range.
     */
    float clampedX;
    float clampedY;
    private Context context;
    /**
     * How far the image centre may go beyond each view edge, equal to the scaled size times (0.5 −
     * validationRatio); with a scaled width of 1000 and a ratio of 0.25 it is 250 px.
     */
    float maxOffsetX;
    float maxOffsetY;
    float maxZoom;
    float minZoom;
    private Matrix matrix;
    private float rotation;
    private float scale;
    private ScaleGestureDetector scaleDetector;
    private RotateGestureDetector rotateDetector;
    private MoveGestureDetector moveDetector;
    /**
     * The running centre position from drags; focusX and focusY hold the centre actually used in
     * the matrix.
     */
    float translateX;
    float translateY;
    private float focusX;
    private float focusY;
    /**
     * Set only by fitImage, so after setImage with fit false these still describe the last fitted
     * bitmap, or are 0 if none was fitted.
     */
    private float imageHeight;
    private float imageWidth;
    GestureDetector gestureDetector = new GestureDetector(context, new DoubleTapListener());
    ZoomListener zoomListener;
    /**
     * Kept in the range (0, 0.5] by setValidationRatio; the default of 0.5 gives zero offset and
     * keeps the centre inside the view.
     */
    float validationRatio = 0.5f;

    public interface ZoomListener {
        void onDoubleTap();

        void onMatrixChanged();
    }

    class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (ZoomImageView.this.zoomListener != null) {
                ZoomImageView.this.zoomListener.onDoubleTap();
            }
            // onTouch ignores the gesture detector's result, so this return value does not affect
            // whether the touch is consumed.
            return false;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleRotateGestureListener {
        private RotateListener() {
        }

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // getAngle is previous minus current, so subtracting it makes rotation follow the turn
            // of the fingers.
            ZoomImageView.this.rotation = ZoomImageView.this.rotation - detector.getAngle();
            return true;
        }
    }

    private class MoveListener extends MoveGestureDetector.SimpleMoveGestureListener {
        private MoveListener() {
        }

        // Keeps the image centre within the allowed offset around the view bounds.
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF delta = detector.getDelta();
            ZoomImageView.this.translateX = ZoomImageView.this.translateX + delta.x;
            // For a width of 1080 and maxOffsetX 0, translateX 1070 plus a delta of 30 gives 1100,
            // which is clamped to 1080; exactly on a limit, neither inner branch fires and the
            // previous clampedX is reused.
            if (ZoomImageView.this.translateX <= (-ZoomImageView.this.maxOffsetX) ||
                    ZoomImageView.this.translateX >= ((float) ZoomImageView.this.getWidth())
                            + ZoomImageView.this.maxOffsetX) {
                if (ZoomImageView.this.translateX < (-ZoomImageView.this.maxOffsetX)) {
                    ZoomImageView.this.focusX = -ZoomImageView.this.maxOffsetX;
                    ZoomImageView.this.clampedX = ZoomImageView.this.focusX;
                }
                if (ZoomImageView.this.translateX > ((float) ZoomImageView.this.getWidth())
                        + ZoomImageView.this.maxOffsetX) {
                    ZoomImageView.this.focusX =
                            ((float) ZoomImageView.this.getWidth()) + ZoomImageView.this.maxOffsetX;
                    ZoomImageView.this.clampedX = ZoomImageView.this.focusX;
                }
                ZoomImageView.this.translateX = ZoomImageView.this.clampedX;
            } else {
                ZoomImageView.this.focusX = ZoomImageView.this.translateX;
                ZoomImageView.this.clampedX = ZoomImageView.this.translateX;
            }
            ZoomImageView.this.translateY = ZoomImageView.this.translateY + delta.y;
            if (ZoomImageView.this.translateY <= (-ZoomImageView.this.maxOffsetY) ||
                    ZoomImageView.this.translateY >= ((float) ZoomImageView.this.getHeight())
                            + ZoomImageView.this.maxOffsetY) {
                if (ZoomImageView.this.translateY < (-ZoomImageView.this.maxOffsetY)) {
                    ZoomImageView.this.focusY = -ZoomImageView.this.maxOffsetY;
                    ZoomImageView.this.clampedY = ZoomImageView.this.focusY;
                }
                if (ZoomImageView.this.translateY > ((float) ZoomImageView.this.getHeight())
                        + ZoomImageView.this.maxOffsetY) {
                    ZoomImageView.this.focusY =
                            ((float) ZoomImageView.this.getHeight()) + ZoomImageView.this.maxOffsetY;
                    ZoomImageView.this.clampedY = ZoomImageView.this.focusY;
                }
                ZoomImageView.this.translateY = ZoomImageView.this.clampedY;
            } else {
                ZoomImageView.this.focusY = ZoomImageView.this.translateY;
                ZoomImageView.this.clampedY = ZoomImageView.this.focusY;
            }
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor multiplies the current scale, and the result is then held in [minZoom,
            // maxZoom]: scale 1.0 with factor 3 becomes 2.5 at the default maximum.
            ZoomImageView.this.scale = ZoomImageView.this.scale * detector.getScaleFactor();
            ZoomImageView.this.scale = Math.max(ZoomImageView.this.minZoom, Math.min(ZoomImageView.this.scale, ZoomImageView.this.maxZoom));
            // The drag limits depend on the scaled image size, so they are recomputed at every
            // zoom step.
            ZoomImageView.this.maxOffsetX = (ZoomImageView.this.imageWidth * ZoomImageView.this.scale) * ZoomImageView.this.validationRatio;
            ZoomImageView.this.maxOffsetX = Math.abs(ZoomImageView.this.maxOffsetX - (ZoomImageView.this.imageWidth * ZoomImageView.this.scale) / 2.0f);
            ZoomImageView.this.maxOffsetY = (ZoomImageView.this.imageHeight * ZoomImageView.this.scale) * ZoomImageView.this.validationRatio;
            ZoomImageView.this.maxOffsetY = Math.abs(ZoomImageView.this.maxOffsetY - (ZoomImageView.this.imageHeight * ZoomImageView.this.scale) / 2.0f);
            return true;
        }
    }

    public ZoomImageView(Context context) {
        super(context);
        this.maxZoom = 2.5f;
        this.minZoom = 0.2f;
        this.matrix = new Matrix();
        this.focusX = 0.0f;
        this.focusY = 0.0f;
        this.rotation = 0.0f;
        init(context);
    }

    private void resetState() {
        this.rotation = 0.0f;
        // Clearing rotation is what matters for fitImage; the scale set here is replaced there.
        this.scale = 0.5f;
        this.matrix.reset();
    }

    private void init(Context context) {
        this.context = context;
        this.scale = 0.49f;
        setOnTouchListener(this);
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.rotateDetector = new RotateGestureDetector(context, new RotateListener());
        this.moveDetector = new MoveGestureDetector(context, new MoveListener());
    }

    // Scales the bitmap to fit inside the view and centres it.
    private void fitImage(final Bitmap bitmap) {
        // Posted to the UI thread's queue, so the view's width and height are read later than the
        // setImage call.
        post(new Runnable() {
            @Override
            public void run() {
                ZoomImageView.this.resetState();
                ZoomImageView.this.focusX = ZoomImageView.this.getWidth() / 2.0f;
                ZoomImageView.this.focusY = ZoomImageView.this.getHeight() / 2.0f;
                ZoomImageView.this.translateX = ZoomImageView.this.focusX;
                ZoomImageView.this.translateY = ZoomImageView.this.focusY;
                ZoomImageView.this.imageHeight = (float) bitmap.getHeight();
                ZoomImageView.this.imageWidth = (float) bitmap.getWidth();
                float ratioX;
                // Compares aspect ratios to pick the limiting side: a 1080×1920 view and a
                // 1000×500 bitmap fit by width, 1080 / 1000 = 1.08, while a 1000×500 view and a
                // 500×1000 bitmap fit by height, 500×500/1000 = 250, then 250 / 500 = 0.5.
                if (((float) ZoomImageView.this.getWidth()) / ((float) ZoomImageView.this.getHeight()) > ZoomImageView.this.imageWidth / ZoomImageView.this.imageHeight) {
                    ratioX = (((float) ZoomImageView.this.getHeight()) * ZoomImageView.this.imageWidth) / ZoomImageView.this.imageHeight;
                } else {
                    ratioX = (float) ZoomImageView.this.getWidth();
                }
                ratioX /= ZoomImageView.this.imageWidth;
                // A fit scale above maxZoom raises maxZoom, so the first pinch does not shrink a
                // small bitmap below its fit; minZoom is not lowered, so a fit below 0.2 jumps up
                // to 0.2 on the first pinch.
                if (ratioX > ZoomImageView.this.maxZoom) {
                    ZoomImageView.this.maxZoom = ratioX;
                }
                ZoomImageView.this.scale = ratioX;
                ZoomImageView.this.maxOffsetX = (ZoomImageView.this.imageWidth * ZoomImageView.this.scale) * ZoomImageView.this.validationRatio;
                ZoomImageView.this.maxOffsetX = Math.abs(ZoomImageView.this.maxOffsetX - (ZoomImageView.this.imageWidth * ZoomImageView.this.scale) / 2.0f);
                ZoomImageView.this.maxOffsetY = (ZoomImageView.this.imageHeight * ZoomImageView.this.scale) * ZoomImageView.this.validationRatio;
                ZoomImageView.this.maxOffsetY = Math.abs(ZoomImageView.this.maxOffsetY - (ZoomImageView.this.imageHeight * ZoomImageView.this.scale) / 2.0f);
                // At scale 0.5 a 1000×500 bitmap becomes 500×250 with its centre at (250,125); in
                // a 1080×1920 view the translation (290,835) puts that centre at (540,960).
                float pivotPointX = (ZoomImageView.this.imageWidth * ZoomImageView.this.scale) / 2.0f;
                float pivotPointY = (ZoomImageView.this.imageHeight * ZoomImageView.this.scale) / 2.0f;
                ZoomImageView.this.matrix.reset();
                ZoomImageView.this.matrix.postScale(ZoomImageView.this.scale, ZoomImageView.this.scale);
                ZoomImageView.this.matrix.postTranslate(ZoomImageView.this.focusX - pivotPointX, ZoomImageView.this.focusY - pivotPointY);
                ZoomImageView.this.setImageMatrix(ZoomImageView.this.matrix);
            }
        });
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    /**
     * The bitmap is set at once; with fit true, the matrix and drag limits are set later by the
     * posted fitImage work.
     */
    public void setImage(Bitmap bitmap, boolean fit) {
        setImageBitmap(bitmap);
        if (fit) {
            fitImage(bitmap);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // All three detectors see every event before the matrix is rebuilt, so the matrix reflects
        // the gestures in this event.
        this.scaleDetector.onTouchEvent(event);
        this.rotateDetector.onTouchEvent(event);
        this.moveDetector.onTouchEvent(event);
        float pivotPointX = (this.imageWidth * this.scale) / 2.0f;
        float pivotPointY = (this.imageHeight * this.scale) / 2.0f;
        // Built from scratch each time: scale from the origin, rotate about the scaled image
        // centre, then move that centre to the focus point.
        this.matrix.reset();
        this.matrix.postScale(this.scale, this.scale);
        this.matrix.postRotate(this.rotation, pivotPointX, pivotPointY);
        this.matrix.postTranslate(this.focusX - pivotPointX, this.focusY - pivotPointY);
        ((ImageView) v).setImageMatrix(this.matrix);
        this.gestureDetector.onTouchEvent(event);
        // Returns true so the view keeps receiving the rest of each touch sequence; zoomListener
        // must be set before any touch, because it is called without a check.
        this.zoomListener.onMatrixChanged();
        return true;
    }

    /**
     * Ignored unless above minZoom, so the zoom range never inverts; setMaxZoom(0.1) with minZoom
     * 0.2 changes nothing.
     */
    public void setMaxZoom(float maxZoom) {
        if (maxZoom > this.minZoom) {
            this.maxZoom = maxZoom;
        }
    }

    /**
     * Ignored unless below maxZoom.
     */
    public void setMinZoom(float minZoom) {
        if (minZoom < this.maxZoom) {
            this.minZoom = minZoom;
        }
    }

    public void setValidationRatio(float r) {
        if (r <= 0.0f || r > 0.5f) {
            throw new IllegalArgumentException("Invalid validation ratio provided. It must be between 0 to 0.5");
        }
        this.validationRatio = r;
    }
}
