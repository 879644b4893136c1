/*
 * Measures two-finger rotation as the change in angle of the line from pointer 0 to pointer 1
 * between the last accepted event and the current one. A second finger going down snapshots the
 * event and asks the listener to begin. Moves are reported through onRotate, and a lifting finger
 * or a cancel ends the gesture with onRotateEnd and a reset.
 */
package imagezoom;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector extends TwoFingerGestureDetector {
    private boolean isSloppy;
    private final RotateGestureListener listener;

    public interface RotateGestureListener {
        boolean onRotate(RotateGestureDetector rotateGestureDetector);

        boolean onRotateBegin(RotateGestureDetector rotateGestureDetector);

        void onRotateEnd(RotateGestureDetector rotateGestureDetector);
    }

    public static abstract class SimpleRotateGestureListener implements RotateGestureListener {
        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    public RotateGestureDetector(Context context, RotateGestureListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void handleInProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_MOVE:
                updateStateByEvent(event);
                // prevEvent advances only when the pressure ratio exceeds 0.67 and onRotate
                // returns true, so a refused step is folded into the next angle.
                if ((this.currPressure / this.prevPressure > 0.67f) && this.listener.onRotate(this)) {
                    this.prevEvent.recycle();
                    this.prevEvent = MotionEvent.obtain(event);
                    return;
                }
                return;
            case MotionEvent.ACTION_CANCEL:
                if (!this.isSloppy) {
                    this.listener.onRotateEnd(this);
                }
                resetState();
                return;
            case MotionEvent.ACTION_POINTER_UP:
                // The state is updated before ending so the last spans include the lifting finger,
                // which a pointer-up event still carries.
                updateStateByEvent(event);
                if (!this.isSloppy) {
                    this.listener.onRotateEnd(this);
                }
                resetState();
                return;
            default:
                return;
        }
    }

    @Override
    protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_MOVE:
                if (this.isSloppy) {
                    this.isSloppy = isSloppy(event);
                    if (!this.isSloppy) {
                        this.gestureInProgress = this.listener.onRotateBegin(this);
                        return;
                    }
                    return;
                }
                return;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Resetting and copying this event into prevEvent makes the previous and current
                // spans equal, so the first getAngle is 0.
                resetState();
                this.prevEvent = MotionEvent.obtain(event);
                this.timeDelta = 0;
                updateStateByEvent(event);
                // With the inherited isSloppy returning false, every second-finger down calls
                // onRotateBegin at once.
                this.isSloppy = isSloppy(event);
                if (!this.isSloppy) {
                    this.gestureInProgress = this.listener.onRotateBegin(this);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void resetState() {
        super.resetState();
        this.isSloppy = false;
    }

    /**
     * Returns degrees, previous angle minus current: a span turning from (100,0) to (0,100) gives
     * 0 − 90 = −90, which RotateListener subtracts to add 90 to its rotation.
     */
    public float getAngle() {
        return (float) ((Math.atan2(this.prevSpanY, this.prevSpanX) - Math.atan2(this.currSpanY, this.currSpanX)) * 180.0 / Math.PI);
    }
}
