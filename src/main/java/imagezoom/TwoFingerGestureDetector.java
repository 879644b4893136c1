/*
 * Shared base for two-pointer detectors; on each update it records the x and y span from pointer 0
 * to pointer 1 in both the previous and the current event.
 */
package imagezoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class TwoFingerGestureDetector extends BaseGestureDetector {
    protected float currSpanX;
    protected float currSpanY;
    private final float edgeSlop;
    private float lastX;
    private float lastY;
    protected float prevSpanX;
    protected float prevSpanY;

    public TwoFingerGestureDetector(Context context) {
        super(context);
        // The platform's edge slop in pixels, scaled for the display density.
        this.edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    @Override
    protected void updateStateByEvent(MotionEvent event) {
        super.updateStateByEvent(event);
        MotionEvent prev = this.prevEvent;
        this.lastX = -1.0f;
        this.lastY = -1.0f;
        // Reads pointer indices 0 and 1 of both events, so it may only be given events that carry
        // at least two pointers; pointers at (100,100) and (300,100) give a span of (200,0).
        float px0 = prev.getX(0);
        float py0 = prev.getY(0);
        float px1 = prev.getX(1);
        float py1 = prev.getY(1);
        float cx0 = event.getX(0);
        float cy0 = event.getY(0);
        float cx1 = event.getX(1);
        float cy1 = event.getY(1);
        this.prevSpanX = px1 - px0;
        this.prevSpanY = py1 - py0;
        this.currSpanX = cx1 - cx0;
        this.currSpanY = cy1 - cy0;
    }

    protected boolean isSloppy(MotionEvent event) {
        return false;
    }
}
