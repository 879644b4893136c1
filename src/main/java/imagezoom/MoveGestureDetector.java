/*
 * Tracks a drag with one or more fingers as the movement of the average touch point. ACTION_DOWN
 * snapshots the event, and the next ACTION_MOVE asks the listener to begin. Each later move
 * measures the focus shift against the last accepted event and offers it to onMove. Up or cancel
 * ends the gesture through onMoveEnd and resets the inherited state.
 */
package imagezoom;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector extends BaseGestureDetector {
    /**
     * Shared static zero vector that getDelta returns when the pointer count changed, so callers
     * must not modify the point getDelta returns.
     */
    private static final PointF zeroDelta = new PointF();
    private PointF delta = new PointF();
    private PointF focus;
    private final MoveGestureListener listener;
    private PointF previousFocus;
    private PointF totalDelta = new PointF();

    public interface MoveGestureListener {
        boolean onMove(MoveGestureDetector moveGestureDetector);

        boolean onMoveBegin(MoveGestureDetector moveGestureDetector);

        void onMoveEnd(MoveGestureDetector moveGestureDetector);
    }

    public static abstract class SimpleMoveGestureListener implements MoveGestureListener {
        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    public MoveGestureDetector(Context context, MoveGestureListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Averages all pointer positions; pointers at (100,200) and (300,400) give a focus of
     * (200,300).
     */
    private PointF computeFocus(MotionEvent event) {
        int count = event.getPointerCount();
        float sumX = 0.0f;
        float sumY = 0.0f;
        for (int i = 0; i < count; i += 1) {
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        return new PointF(sumX / count, sumY / count);
    }

    @Override
    protected void handleInProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.listener.onMoveEnd(this);
                resetState();
                return;
            case MotionEvent.ACTION_MOVE:
                updateStateByEvent(event);
                // The pressure test short-circuits: with prevPressure 0.9 and currPressure 0.5 the
                // ratio 0.56 fails, so onMove is not called and prevEvent is kept, and the next
                // delta is measured from that older event.
                if ((this.currPressure / this.prevPressure > 0.67f) && this.listener.onMove(this)) {
                    // prevEvent is an obtained copy, so the old one is recycled before it is
                    // replaced.
                    this.prevEvent.recycle();
                    this.prevEvent = MotionEvent.obtain(event);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                // Copying the down event into prevEvent makes the first update compare the event
                // with itself, which gives a zero delta.
                resetState();
                this.prevEvent = MotionEvent.obtain(event);
                this.timeDelta = 0;
                updateStateByEvent(event);
                return;
            case MotionEvent.ACTION_MOVE:
                this.gestureInProgress = this.listener.onMoveBegin(this);
                return;
            default:
                return;
        }
    }

    @Override
    protected void updateStateByEvent(MotionEvent event) {
        super.updateStateByEvent(event);
        MotionEvent prev = this.prevEvent;
        this.focus = computeFocus(event);
        this.previousFocus = computeFocus(prev);
        // A finger landing or lifting moves the average abruptly, for example from (100,100) to
        // (200,100) when a second finger touches at (300,100), so that step reports no movement.
        if (prev.getPointerCount() != event.getPointerCount()) {
            this.delta = zeroDelta;
        } else {
            this.delta = new PointF(this.focus.x - this.previousFocus.x, this.focus.y - this.previousFocus.y);
        }
        this.totalDelta.x = this.totalDelta.x + this.delta.x;
        this.totalDelta.y = this.totalDelta.y + this.delta.y;
    }

    public PointF getDelta() {
        return this.delta;
    }
}
