package clipart;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvato.birthdaycardmaker.R;
import com.fenvato.birthdaycardmaker.data.CardArt;
import com.fenvato.birthdaycardmaker.data.ImageBeanHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image sticker on the card. One finger drags it, the corner handle or two fingers scale and
 * rotate it about its centre, and a tap selects it. Its CardArt.ClipArt (layout px, x and y the
 * top left of the unrotated box) follows every gesture, and each finished gesture that changed it
 * reports a before and an after copy.
 */
public class ClipArtView extends RelativeLayout {
    private static final int IDLE = 0, DRAG = 1, TURN = 2, PINCH = 3, DELETE = 4;
    private final ImageBeanHolder holder;
    private final ImageView imageView;
    private final TextView deleteHandle;
    private final TextView turnHandle;
    private final GradientDrawable border = new GradientDrawable();
    private final int touchSlop;
    private final int centreSnap;
    private final int minSize;
    private CardArt.ClipArt entity;
    private CardArt.ClipArt before;
    private String loadedImage;
    private OnClipArtListner clipArtListener;
    private OnClipArtEntityChangeListener changeListener;
    private OnClipArtRemoveListener removeListener;
    private OnClipArtViewXYListener xyListener;
    private int mode = IDLE;
    private boolean moved;
    private float downX, downY, startDistance, startAngle;
    private int startX, startY, startWidth, startHeight;
    private float startRotation;

    public interface OnClipArtListner {
        void onDelete(View view);
    }

    public interface OnClipArtEntityChangeListener {
        void onChange(CardArt.ClipArt oldClipArt, CardArt.ClipArt newClipArt);
    }

    public interface OnClipArtRemoveListener {
        void onRemove(CardArt.ClipArt oldClipArt, CardArt.ClipArt newClipArt);
    }

    /**
     * Which of the card's centre lines the sticker's centre sits on while it moves.
     */
    public interface OnClipArtViewXYListener {
        void onCenterX();

        void onCenterNone();

        void onCenterBoth();

        void onCenterY();
    }

    public ClipArtView(Context context, ImageBeanHolder holder) {
        super(context);
        this.holder = holder;
        float density = getResources().getDisplayMetrics().density;
        int handleSize = (int) (24 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        centreSnap = (int) (4 * density);
        minSize = handleSize * 2;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        border.setStroke(Math.max(1, (int) density), Color.WHITE);
        deleteHandle = makeHandle(context, R.string.clip_delete, handleSize, ALIGN_PARENT_LEFT, ALIGN_PARENT_TOP);
        turnHandle = makeHandle(context, R.string.clip_turn, handleSize, ALIGN_PARENT_RIGHT, ALIGN_PARENT_BOTTOM);
        deselect();
    }

    private TextView makeHandle(Context context, int word, int size, int horizontalRule, int verticalRule) {
        TextView handle = new TextView(context);
        handle.setText(word);
        handle.setTextSize(8);
        handle.setTextColor(Color.BLACK);
        handle.setGravity(Gravity.CENTER);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(Color.WHITE);
        handle.setBackground(round);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(horizontalRule);
        params.addRule(verticalRule);
        addView(handle, params);
        return handle;
    }

    /**
     * Shows a copy of the given entity, so later gestures never alter the caller's object (undo
     * and redo pass the ones kept in the history). The image is loaded again only when its uri
     * changes. The view's z is left to the caller.
     */
    public void setClipArtEntity(CardArt.ClipArt clipArt) {
        entity = copyOf(clipArt);
        if (entity.getImage() != null && !entity.getImage().equals(loadedImage)) {
            loadedImage = entity.getImage();
            ImageLoader.getInstance().displayImage(loadedImage, imageView);
        }
        applyEntity();
    }

    public CardArt.ClipArt getClipArtEntity() {
        return entity;
    }

    public void setOnClipArtListner(OnClipArtListner listener) {
        clipArtListener = listener;
    }

    public void setOnClipArtEntityChangeListener(OnClipArtEntityChangeListener listener) {
        changeListener = listener;
    }

    public void setOnClipArtRemoveListener(OnClipArtRemoveListener listener) {
        removeListener = listener;
    }

    public void setOnClipArtViewXYListener(OnClipArtViewXYListener listener) {
        xyListener = listener;
    }

    public void deselect() {
        setSelected(false);
        deleteHandle.setVisibility(View.GONE);
        turnHandle.setVisibility(View.GONE);
        imageView.setBackground(null);
    }

    private void select() {
        setSelected(true);
        deleteHandle.setVisibility(View.VISIBLE);
        turnHandle.setVisibility(View.VISIBLE);
        imageView.setBackground(border);
    }

    /**
     * Takes the view off the card. It records nothing: undo and redo call it to replay steps
     * already in the history. Only the delete handle records a REMOVE step.
     */
    public void remove() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * The delete handle: reports the removal (old is the entity as it was, new is null), lets the
     * delete listener take the view off the card and its layer, then removes it if still there.
     */
    private void delete() {
        if (removeListener != null) {
            removeListener.onRemove(copyOf(entity), null);
        }
        if (clipArtListener != null) {
            clipArtListener.onDelete(this);
        }
        remove();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A centred or unsized entity waits for a known card size; the parent's size is the last
        // resort.
        if (isUnresolved() && getParent() != null) {
            ((View) getParent()).post(this::applyEntity);
        }
    }

    private boolean isUnresolved() {
        return entity != null && (entity.getX() == CardArt.CENTER || entity.getY() == CardArt.CENTER
                || entity.getWidth() <= 0 || entity.getHeight() <= 0);
    }

    /**
     * Fills in a missing width (a third of the card's shorter side) or height (the image's
     * aspect) and a centred position, then lays the view out from the entity.
     */
    private void applyEntity() {
        if (entity == null) {
            return;
        }
        if (isUnresolved()) {
            int[] card = holder != null ? holder.getLayoutSize() : null;
            if ((card == null || card[0] <= 0 || card[1] <= 0) && getParent() != null) {
                card = new int[]{((View) getParent()).getWidth(), ((View) getParent()).getHeight()};
            }
            if (card == null || card[0] <= 0 || card[1] <= 0) {
                return;
            }
            if (entity.getWidth() <= 0) {
                entity.setWidth(Math.max(minSize, Math.min(card[0], card[1]) / 3));
            }
            if (entity.getHeight() <= 0) {
                entity.setHeight(Math.max(minSize, Math.round(entity.getWidth() * imageAspect(entity.getImage()))));
            }
            if (entity.getX() == CardArt.CENTER) {
                entity.setX((card[0] - entity.getWidth()) / 2);
            }
            if (entity.getY() == CardArt.CENTER) {
                entity.setY((card[1] - entity.getHeight()) / 2);
            }
        }
        LayoutParams params = new LayoutParams(entity.getWidth(), entity.getHeight());
        params.leftMargin = entity.getX();
        params.topMargin = entity.getY();
        // Negative far margins stop RelativeLayout from shrinking a sticker that passes the card's
        // right or bottom edge.
        params.rightMargin = -entity.getX() - entity.getWidth();
        params.bottomMargin = -entity.getY() - entity.getHeight();
        setLayoutParams(params);
        setRotation(entity.getRotation());
    }

    /**
     * Height over width of a local image ("file://" or "assets://"), read from its header; 1 for
     * remote or unreadable images.
     */
    private float imageAspect(String uri) {
        if (uri == null || !(uri.startsWith("file://") || uri.startsWith("assets://"))) {
            return 1f;
        }
        try (InputStream in = new BaseImageDownloader(getContext()).getStream(uri, null)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                return options.outHeight / (float) options.outWidth;
            }
        } catch (IOException ignored) {
        }
        return 1f;
    }

    private static CardArt.ClipArt copyOf(CardArt.ClipArt clipArt) {
        try {
            return (CardArt.ClipArt) clipArt.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean hits(View handle, MotionEvent event) {
        return handle.getVisibility() == View.VISIBLE && event.getX() >= handle.getLeft() && event.getX() < handle.getRight()
                && event.getY() >= handle.getTop() && event.getY() < handle.getBottom();
    }

    private void startGesture() {
        startX = entity.getX();
        startY = entity.getY();
        startWidth = entity.getWidth();
        startHeight = entity.getHeight();
        startRotation = entity.getRotation();
    }

    /**
     * Scales the box about its centre by the given factor, never below the handles' size unless
     * it started smaller, and turns it to the given angle.
     */
    private void scaleAndTurn(float scale, float rotation) {
        float centreX = startX + startWidth / 2f;
        float centreY = startY + startHeight / 2f;
        scale = Math.max(scale, Math.min(1f, minSize / (float) Math.min(startWidth, startHeight)));
        int width = Math.round(startWidth * scale);
        int height = Math.round(startHeight * scale);
        entity.setWidth(width);
        entity.setHeight(height);
        entity.setX(Math.round(centreX - width / 2f));
        entity.setY(Math.round(centreY - height / 2f));
        entity.setRotation(rotation % 360);
    }

    private void reportCentre() {
        if (xyListener == null || getParent() == null) {
            return;
        }
        View parent = (View) getParent();
        boolean onX = Math.abs(entity.getX() + entity.getWidth() / 2f - parent.getWidth() / 2f) <= centreSnap;
        boolean onY = Math.abs(entity.getY() + entity.getHeight() / 2f - parent.getHeight() / 2f) <= centreSnap;
        if (onX && onY) {
            xyListener.onCenterBoth();
        } else if (onX) {
            xyListener.onCenterX();
        } else if (onY) {
            xyListener.onCenterY();
        } else {
            xyListener.onCenterNone();
        }
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (entity == null) {
            return false;
        }
        // The event in the card's coordinates, which do not shift as the sticker moves or turns.
        MotionEvent card = MotionEvent.obtain(event);
        card.transform(getMatrix());
        card.offsetLocation(getLeft(), getTop());
        float centreX = entity.getX() + entity.getWidth() / 2f;
        float centreY = entity.getY() + entity.getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                before = copyOf(entity);
                moved = false;
                downX = card.getX();
                downY = card.getY();
                startGesture();
                mode = hits(deleteHandle, event) ? DELETE : hits(turnHandle, event) ? TURN : DRAG;
                startDistance = distance(centreX, centreY, downX, downY);
                startAngle = angle(centreX, centreY, downX, downY);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mode == DRAG && card.getPointerCount() == 2) {
                    mode = PINCH;
                    startGesture();
                    startDistance = distance(card.getX(0), card.getY(0), card.getX(1), card.getY(1));
                    startAngle = angle(card.getX(0), card.getY(0), card.getX(1), card.getY(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    float dx = card.getX() - downX;
                    float dy = card.getY() - downY;
                    if (!moved && Math.hypot(dx, dy) < touchSlop) {
                        break;
                    }
                    entity.setX(Math.round(startX + dx));
                    entity.setY(Math.round(startY + dy));
                } else if (mode == TURN && startDistance > 0) {
                    scaleAndTurn(distance(centreX, centreY, card.getX(), card.getY()) / startDistance,
                            startRotation + angle(centreX, centreY, card.getX(), card.getY()) - startAngle);
                } else if (mode == PINCH && card.getPointerCount() >= 2 && startDistance > 0) {
                    scaleAndTurn(distance(card.getX(0), card.getY(0), card.getX(1), card.getY(1)) / startDistance,
                            startRotation + angle(card.getX(0), card.getY(0), card.getX(1), card.getY(1)) - startAngle);
                } else {
                    break;
                }
                moved = true;
                applyEntity();
                reportCentre();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the pinch; the rest of the touch does nothing.
                if (mode == PINCH) {
                    mode = IDLE;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean tapped = event.getActionMasked() == MotionEvent.ACTION_UP && !moved;
                int ended = mode;
                mode = IDLE;
                if (xyListener != null) {
                    xyListener.onCenterNone();
                }
                if (tapped && ended == DELETE && hits(deleteHandle, event)) {
                    delete();
                } else if (tapped && (ended == DRAG || ended == TURN)) {
                    // The click listener clears every selection first, then this one is selected.
                    performClick();
                    select();
                } else if (moved && changeListener != null) {
                    changeListener.onChange(before, copyOf(entity));
                }
                break;
            default:
                break;
        }
        card.recycle();
        return true;
    }
}
