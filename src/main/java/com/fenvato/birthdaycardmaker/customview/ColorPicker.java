package com.fenvato.birthdaycardmaker.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour field picked by touch: hue runs left to right; the upper half fades from white to the
 * full hue (saturation), the lower half from the full hue to black (value). A ring marks the pick.
 */
public class ColorPicker extends View {

    /** Hue, saturation, value of the picked colour; starts on a deep pink. */
    private final float[] hsv = {340f, 1f, 0.85f};
    private final Paint huePaint = new Paint();
    private final Paint topPaint = new Paint();
    private final Paint bottomPaint = new Paint();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        huePaint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        topPaint.setShader(new LinearGradient(0, 0, 0, h / 2f, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        bottomPaint.setShader(new LinearGradient(0, h / 2f, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, h, huePaint);
        canvas.drawRect(0, 0, w, h / 2f, topPaint);
        canvas.drawRect(0, h / 2f, w, h, bottomPaint);
        // The ring sits where the picked colour is drawn, dark on light colours, white on dark.
        float x = hsv[0] / 360f * w;
        float y = hsv[1] < 1f ? hsv[1] * h / 2f : h / 2f + (1f - hsv[2]) * h / 2f;
        ringPaint.setColor(hsv[2] > 0.5f ? Color.DKGRAY : Color.WHITE);
        canvas.drawCircle(x, y, 10 * getResources().getDisplayMetrics().density, ringPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) return false;
        getParent().requestDisallowInterceptTouchEvent(true);
        float fx = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        float fy = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        hsv[0] = Math.min(fx * 360f, 359.9f);
        hsv[1] = fy < 0.5f ? fy * 2f : 1f;
        hsv[2] = fy < 0.5f ? 1f : 2f - fy * 2f;
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP) performClick();
        return true;
    }

    /** The picked colour, opaque. */
    public int getColor() {
        return Color.HSVToColor(hsv);
    }
}
