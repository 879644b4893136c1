package imagezoom;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Base of the move and rotate detectors. Keeps the previous and current events of a gesture and
 * the pressure of each, and hands every touch event to the start or in-progress handler.
 */
public abstract class BaseGestureDetector {
    protected final Context context;
    protected boolean gestureInProgress;
    protected MotionEvent prevEvent;
    protected MotionEvent currEvent;
    protected float currPressure;
    protected float prevPressure;
    protected long timeDelta;

    public BaseGestureDetector(Context context) {
        this.context = context;
    }

    /**
     * Codes passed on are the masked actions, e.g. 5 for a second finger down.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
        if (this.gestureInProgress) {
            handleInProgressEvent(actionCode, event);
        } else {
            handleStartProgressEvent(actionCode, event);
        }
        return true;
    }

    protected abstract void handleInProgressEvent(int actionCode, MotionEvent event);

    protected abstract void handleStartProgressEvent(int actionCode, MotionEvent event);

    protected void updateStateByEvent(MotionEvent event) {
        MotionEvent prev = this.prevEvent;
        if (this.currEvent != null) {
            this.currEvent.recycle();
        }
        this.currEvent = MotionEvent.obtain(event);
        this.timeDelta = event.getEventTime() - prev.getEventTime();
        this.currPressure = event.getPressure(event.getActionIndex());
        this.prevPressure = prev.getPressure(prev.getActionIndex());
    }

    protected void resetState() {
        if (this.prevEvent != null) {
            this.prevEvent.recycle();
            this.prevEvent = null;
        }
        if (this.currEvent != null) {
            this.currEvent.recycle();
            this.currEvent = null;
        }
        this.gestureInProgress = false;
    }
}
