/*
 * A horizontal colour bar with a thumb. In onSizeChanged the bar is inset so the thumb fits at
 * both ends, and a gradient through COLORS is laid across it. Touches map x onto a 0..1 position
 * along the bar, and colorAt turns that position into the same colour the gradient shows there.
 * Until the view has a size, the bar has zero width and touches are ignored.
 */
package com.fenvato.birthdaycardmaker.customview;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar of colours with a thumb. While the finger drags, the colour under it is
 * previewed through onColorChanged(255, position, color), position being 0..100 along the bar;
 * lifting the finger commits it through onColorChanging(color).
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChanging(int color);

        void onColorChanged(int alpha, int barPosition, int color);
    }

    /**
     * Eight evenly spaced stops. The gradient gets null positions, so colorAt has to assume the
     * same even spacing.
     */
    private static final int[] COLORS = {0xFF000000, 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00,
            0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFFFFFF};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private OnColorChangeListener listener;
    // thumb place along the bar, 0..1
    private float position;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.thumbPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Maps the fraction onto the 7 segments between 8 stops and blends within one. For fraction
     * 0.5, f is 3.5 and i is 3, giving halfway between COLORS[3] and COLORS[4]. At 1.0, f is 7 and
     * i is capped at 6, so the result is exactly COLORS[7] rather than an index past the end.
     */
    private int colorAt(float fraction) {
        float f = fraction * (COLORS.length - 1);
        int i = Math.min((int) f, COLORS.length - 2);
        return (Integer) this.evaluator.evaluate(f - i, COLORS[i], COLORS[i + 1]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent. The height defaults to 32 dp unless the spec forces
        // otherwise.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (32 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The thumb radius is half the height minus the stroke, so the outline stays inside the
        // view. The bar is inset by that radius on each side, so the thumb centre at either end
        // still fits, and the bar takes the middle third of the height.
        float r = h / 2f - this.thumbPaint.getStrokeWidth();
        this.bar.set(r, h / 2f - h / 6f, w - r, h / 2f + h / 6f);
        // The gradient spans only the bar, so the colour drawn under the thumb matches
        // colorAt(position).
        this.barPaint.setShader(new LinearGradient(this.bar.left, 0, this.bar.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(this.bar, this.bar.height() / 2, this.bar.height() / 2, this.barPaint);
        float cx = this.bar.left + this.position * this.bar.width();
        // Same radius as in onSizeChanged, keeping the thumb within the inset ends.
        float r = getHeight() / 2f - this.thumbPaint.getStrokeWidth();
        // One paint serves both the fill and the grey outline, so its style and colour are reset
        // on each pass.
        this.thumbPaint.setStyle(Paint.Style.FILL);
        this.thumbPaint.setColor(colorAt(this.position));
        canvas.drawCircle(cx, getHeight() / 2f, r, this.thumbPaint);
        this.thumbPaint.setStyle(Paint.Style.STROKE);
        this.thumbPaint.setColor(0xFF9E9E9E);
        canvas.drawCircle(cx, getHeight() / 2f, r, this.thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first onSizeChanged the bar width is 0; returning early avoids dividing by
        // it.
        if (!isEnabled() || this.bar.width() <= 0) {
            return false;
        }
        // With bar.left 16 and width 200, a touch at x 116 gives 0.5; touches beyond either end
        // clamp to 0 or 1.
        this.position = Math.max(0f, Math.min(1f, (event.getX() - this.bar.left) / this.bar.width()));
        int color = colorAt(this.position);
        invalidate();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // falls through: a touch previews at once
            case MotionEvent.ACTION_MOVE:
                if (this.listener != null) {
                    // The position is passed as a percentage, and alpha is always reported as
                    // fully opaque.
                    this.listener.onColorChanged(255, Math.round(this.position * 100), color);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Raises a click on release, keeping accessibility click handling in step with the
                // touch.
                performClick();
                if (this.listener != null) {
                    this.listener.onColorChanging(color);
                }
                break;
        }
        // Every event is consumed; ACTION_CANCEL only moves and redraws the thumb, with no
        // callback.
        return true;
    }
}
