package mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenvato.birthdaycardmaker.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

/**
 * A collage cell: one photo, centre-cropped to fill the cell. The margin list from Collage.json
 * holds a factor per side (left, top, right, bottom): setMargin multiplies them by the gap, so two
 * sides that meet (0.5 each) make the same gap as an outer side (1). The cell's view id is its
 * 1-based index, which a touch reports. The background (the selection border) is drawn over the
 * photo, so it shows without shrinking it.
 */
public class MaskLayout extends LinearLayout {

    public interface OnImageTouchListener {
        void onImageTouch(int touchIndex, View touchView);
    }

    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).considerExifParams(true).build();

    private final List margin;
    private final FrameLayout frame;
    private final RoundImageView imageView;
    private final TextView swapCue;
    private Drawable border;

    public MaskLayout(Context context, List margin) {
        super(context);
        this.margin = margin;
        this.frame = new FrameLayout(context);
        addView(this.frame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.imageView = new RoundImageView(context);
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.frame.addView(this.imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Shown by prepareSwap until the swap hands this cell its new photo.
        this.swapCue = new TextView(context);
        this.swapCue.setText(R.string.collage_swap_cue);
        this.swapCue.setTextColor(Color.WHITE);
        this.swapCue.setGravity(Gravity.CENTER);
        this.swapCue.setBackgroundColor(0x80000000);
        this.swapCue.setVisibility(GONE);
        this.frame.addView(this.swapCue, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads the photo (a content://, file://, assets:// uri or a plain path), decoded no smaller
     * than the screen width, and clears a swap cue.
     */
    public void setImage(String uriOrPath) {
        String uri = uriOrPath.startsWith("/") ? "file://" + uriOrPath : uriOrPath;
        int size = getResources().getDisplayMetrics().widthPixels;
        this.imageView.setImageBitmap(ImageLoader.getInstance().loadImageSync(uri, new ImageSize(size, size), OPTIONS));
        this.swapCue.setVisibility(GONE);
    }

    /**
     * Sets the gap around the cell in px, scaled per side by the margin list (1 when absent).
     */
    public void setMargin(int px) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).setMargins(side(0, px), side(1, px), side(2, px), side(3, px));
            setLayoutParams(params);
        }
    }

    private int side(int index, int px) {
        if (this.margin == null || this.margin.size() <= index) {
            return px;
        }
        return (int) (((Number) this.margin.get(index)).doubleValue() * px);
    }

    public void setCornerRadious(int px) {
        this.imageView.radius = px;
        this.imageView.invalidate();
    }

    /**
     * A tap anywhere on the cell reports its view id and the cell itself.
     */
    public void setOnImageTouchListener(final OnImageTouchListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageTouch(getId(), MaskLayout.this);
            }
        });
    }

    /**
     * Marks this cell as the source of a swap with a cue over the photo.
     */
    public void prepareSwap() {
        this.swapCue.setVisibility(VISIBLE);
        this.swapCue.bringToFront();
    }

    /**
     * Puts the photo above the cell's other layers (the swap cue).
     */
    public void bringImageToFront() {
        this.imageView.bringToFront();
        this.frame.invalidate();
    }

    @Override
    public void setBackground(Drawable background) {
        this.border = background;
        invalidate();
    }

    @Override
    public Drawable getBackground() {
        return this.border;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.border != null) {
            this.border.setBounds(0, 0, getWidth(), getHeight());
            this.border.draw(canvas);
        }
    }

    /**
     * An image view clipped to a rounded rectangle of the given corner radius.
     */
    private static class RoundImageView extends AppCompatImageView {
        private final Path clip = new Path();
        private final RectF rect = new RectF();
        float radius;

        RoundImageView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (this.radius > 0) {
                this.rect.set(0, 0, getWidth(), getHeight());
                this.clip.reset();
                this.clip.addRoundRect(this.rect, this.radius, this.radius, Path.Direction.CW);
                canvas.clipPath(this.clip);
            }
            super.onDraw(canvas);
        }
    }
}
