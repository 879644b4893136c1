/*
 * A RelativeLayout holding the drawn text view and two pill buttons, placed on the card through
 * setX and setY. Each look change is an Edit lambda applied along one of three paths: preview
 * touches only the preview copy, change touches both copies and snapshots the entity once, and
 * record does change then commitChanges, or a silent apply. render pushes preview values onto the
 * text view, and ArtTextView.onDraw reads preview directly for its layered passes. Drags and arrow
 * moves both run through change and close with finishMove.
 */
package com.fenvato.birthdaycardmaker.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvato.birthdaycardmaker.R;
import com.fenvato.birthdaycardmaker.data.CardArt;
import com.fenvato.birthdaycardmaker.data.ImageBeanHolder;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.HashMap;

/**
 * A movable styled text on the card. The entity holds the committed values plus pending
 * `*Changed` ones; a separate preview copy is what is drawn, so the plain setters only change the
 * look. commitChanges reports the entity as it was before the first pending change and as it is
 * now, one undoable step. A drag moves the view, a tap clicks it, and the delete and edit buttons
 * show while it is selected.
 */
public class TextArtView extends RelativeLayout {
    /**
     * Used whenever the entity's font is null or empty; resolved under assets Font/.
     */
    public static final String DEFAULT_FONT = "005.ttf";
    /**
     * A static cache shared by every instance. A font that failed to load is cached as
     * Typeface.DEFAULT, so it is not retried.
     */
    private static final HashMap<String, Typeface> FONTS = new HashMap<>();
    /**
     * Indexed by the entity's alignment; render clamps any other value into 0..2.
     */
    private static final int[] GRAVITY = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};

    public enum Direction { UP, DOWN, LEFT, RIGHT }

    public interface OnTextArtListener {
        void onDelete(View view);

        void onEdit(View view, String text);

        /**
         * Called from commitChanges with the live entity, and only when something actually
         * differs.
         */
        void onTextArtUpdated(View view, CardArt.TextArt textArt);
    }

    public interface OnTextArtRemoveListener {
        /**
         * The delete button passes a copy of the entity and null as the new value.
         */
        void onRemove(CardArt.TextArt oldTextArt, CardArt.TextArt newTextArt);
    }

    public interface OnTextArtEntityChangeListener {
        /**
         * Receives the snapshot from before the first pending change and a copy of the entity as
         * it is now.
         */
        void onChange(CardArt.TextArt oldTextArt, CardArt.TextArt newTextArt);
    }

    /**
     * reportCenter calls exactly one of these per move step; finishMove ends with onCenterNone.
     */
    public interface OnTextArtViewXYListener {
        void onCenterX();

        void onCenterNone();

        void onCenterBoth();

        void onCenterY();
    }

    /**
     * One edit can be applied to the entity, to the preview or to both, so the preview and pending
     * forms of each setter share their code.
     */
    private interface Edit {
        void apply(CardArt.TextArt textArt);
    }

    public TextView textView;
    private final ImageBeanHolder beanHolder;
    private final TextView deleteButton;
    private final TextView editButton;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    /**
     * The saved values: committed ones plus any pending changes. This is what gets reported and
     * duplicated.
     */
    private CardArt.TextArt entity = new CardArt.TextArt();
    /**
     * What is drawn. It may hold preview-only values until commitChanges or setTextArtEntity
     * rebuilds it from the entity.
     */
    private CardArt.TextArt preview = new CardArt.TextArt();
    /**
     * The entity as it was before the first pending change; null while nothing is pending.
     */
    private CardArt.TextArt pendingOld;
    private OnTextArtListener textArtListener;
    private OnTextArtRemoveListener removeListener;
    private OnTextArtEntityChangeListener changeListener;
    private OnTextArtViewXYListener xyListener;
    /**
     * Raw screen coordinates are used because the view moves during the drag; view-local
     * coordinates would shift under the finger.
     */
    private float downRawX, downRawY, downX, downY;
    /**
     * Set once the finger passes the touch slop. It decides whether the release ends a drag or
     * counts as a tap.
     */
    private boolean dragging;
    private boolean selected;
    /**
     * The last pattern name loaded with its decoded bitmap, so the asset is read again only when
     * the name changes.
     */
    private String patternName;
    private Bitmap patternBitmap;

    public TextArtView(Context context, ImageBeanHolder beanHolder) {
        super(context);
        this.beanHolder = beanHolder;
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipChildren(false);
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        framePaint.setColor(Color.WHITE);
        // A dashed frame of 4 dp dashes and 3 dp gaps, drawn only while selected.
        framePaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 3 * density}, 0));

        textView = new ArtTextView(context);
        textView.setId(R.id.text_art_text);
        int pad = (int) (6 * density);
        textView.setPadding(pad, pad, pad, pad);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 22 dp top margin leaves room above the text for the buttons. The delete button takes
        // the layout's default top-left place, and the edit button is aligned to the text's right
        // edge.
        textParams.setMargins(pad, (int) (22 * density), pad, pad);
        addView(textView, textParams);

        deleteButton = addButton(R.string.text_art_delete, 0xFFD32F2F, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        deleteButton.setOnClickListener(v -> {
            if (removeListener != null) {
                // A copy is reported so later edits cannot alter it; null as the new value marks a
                // removal.
                removeListener.onRemove(copy(entity), null);
            }
            // The host's onDelete takes the view off the card; without a host it goes itself.
            if (textArtListener != null) {
                textArtListener.onDelete(this);
            } else {
                remove();
            }
        });
        LayoutParams editParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        editParams.addRule(RelativeLayout.ALIGN_RIGHT, textView.getId());
        editButton = addButton(R.string.text_art_edit, 0xFF1976D2, editParams);
        editButton.setOnClickListener(v -> {
            if (textArtListener != null) {
                // Reports the committed text, not any preview value.
                textArtListener.onEdit(this, entity.getText());
            }
        });
    }

    private TextView addButton(int text, int color, LayoutParams params) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        int pad = (int) (4 * density);
        button.setPadding(2 * pad, pad / 2, 2 * pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(8 * density);
        button.setBackground(background);
        button.setVisibility(INVISIBLE);
        addView(button, params);
        return button;
    }

    /**
     * Typeface of a file name under assets Font/ or of an absolute font path, cached; "" or null
     * gives the default font, and a font that cannot be read gives Typeface.DEFAULT.
     */
    public static Typeface loadFont(Context context, String font) {
        // Null and "" both resolve to DEFAULT_FONT and so share one cache entry.
        String name = font == null || font.isEmpty() ? DEFAULT_FONT : font;
        Typeface typeface = FONTS.get(name);
        if (typeface == null) {
            try {
                // A leading "/" marks a file path; any other name is read from assets, so
                // "005.ttf" becomes Font/005.ttf.
                typeface = name.startsWith("/") ? Typeface.createFromFile(name)
                        : Typeface.createFromAsset(context.getAssets(), "Font/" + name);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
            FONTS.put(name, typeface);
        }
        return typeface;
    }

    private static CardArt.TextArt copy(CardArt.TextArt textArt) {
        try {
            // A failed clone is rethrown as unchecked, so callers never see a null copy.
            return (CardArt.TextArt) textArt.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * "" for a fully transparent colour, else "#RRGGBB", or "#AARRGGBB" when partly transparent.
     */
    private static String toColor(int color) {
        int alpha = Color.alpha(color);
        // 0xFF336699 gives "#336699", 0x80336699 gives "#80336699", and alpha 0 gives "", which
        // parseColor reads back as transparent.
        return alpha == 0 ? "" : alpha == 255 ? String.format("#%06X", color & 0xFFFFFF) : String.format("#%08X", color);
    }

    private static int parseColor(String color) {
        try {
            // Null, empty and malformed strings all become transparent, which the drawing code
            // treats as "none".
            return color == null || color.isEmpty() ? Color.TRANSPARENT : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    // ---- entity, preview and history ----

    /**
     * Shows a copy of the given entity as it is, without recording a change (also undo and redo).
     */
    public void setTextArtEntity(CardArt.TextArt textArt) {
        // Working on a copy keeps the caller's object unchanged by later edits.
        entity = copy(textArt);
        // Any pending run is dropped unreported, so loading a state through undo or redo adds no
        // history.
        pendingOld = null;
        // A size of 0 or less gets a default of a ninth of the card width; a 1080 px layout gives
        // 120 px.
        if (entity.getText_size() <= 0) {
            int width = beanHolder != null && beanHolder.getLayoutSize() != null && beanHolder.getLayoutSize()[0] > 0
                    ? beanHolder.getLayoutSize()[0] : getResources().getDisplayMetrics().widthPixels;
            entity.setText_size(width / 9f);
        }
        preview = copy(entity);
        // A position is applied only when both axes are known; an axis at CENTER waits for
        // onLayout.
        if (entity.getX() != CardArt.CENTER && entity.getY() != CardArt.CENTER) {
            setX(entity.getX());
            setY(entity.getY());
        }
        render();
        // A new text size can change this view's measured size.
        requestLayout();
    }

    public CardArt.TextArt getTextArtEntity() {
        // The live object, not a copy; changing it directly bypasses the history.
        return entity;
    }

    public String getTexts() {
        return entity.getText();
    }

    /**
     * A copy of the given text art for a duplicate: no id, and set off down and right so it shows.
     */
    public CardArt.TextArt copyTextArt(CardArt.TextArt textArt) {
        CardArt.TextArt duplicate = copy(textArt);
        // The id is reset to 0. The 24 dp offset is 72 px at density 3, and an axis at CENTER
        // stays centred, so a centred duplicate lands on its source.
        duplicate.setId(0);
        int offset = (int) (24 * density);
        if (duplicate.getX() != CardArt.CENTER && duplicate.getY() != CardArt.CENTER) {
            duplicate.setX(duplicate.getX() + offset);
            duplicate.setY(duplicate.getY() + offset);
        }
        return duplicate;
    }

    private void preview(Edit edit) {
        // The entity is untouched, so commitChanges discards this value unless a *Changed form
        // follows.
        edit.apply(preview);
        render();
    }

    /**
     * Applies a pending change, first keeping the entity as it was before the first one.
     */
    private void change(Edit edit) {
        // Only the first change of a run takes the snapshot, so a whole run reports as one step
        // from where it began.
        if (pendingOld == null) {
            pendingOld = copy(entity);
        }
        edit.apply(entity);
        // Applied to the preview as well, so the drawn text matches; preview-only values set
        // earlier stay until the commit.
        edit.apply(preview);
        render();
    }

    /**
     * A one-off change: recorded at once, or applied silently when silent is true.
     */
    private void record(Edit edit, boolean silent) {
        // A silent edit takes no snapshot. If a run is already pending, the edit is folded into
        // that run's report; otherwise it is never reported.
        if (silent) {
            edit.apply(entity);
            edit.apply(preview);
            render();
        } else {
            change(edit);
            // Commits at once, so any run already pending merges into this same step.
            commitChanges();
        }
    }

    /**
     * Ends the pending changes: reports old and new entity when they differ, and redraws from the
     * entity, dropping preview-only values.
     */
    public void commitChanges() {
        if (pendingOld != null) {
            CardArt.TextArt old = pendingOld;
            pendingOld = null;
            Gson gson = new Gson();
            // Compares the two as JSON, so a drag that returns to its start reports nothing.
            if (!gson.toJson(old).equals(gson.toJson(entity))) {
                if (changeListener != null) {
                    // The snapshot is passed as it is and the new state as a copy, so the listener
                    // can keep both.
                    changeListener.onChange(old, copy(entity));
                }
                if (textArtListener != null) {
                    textArtListener.onTextArtUpdated(this, entity);
                }
            }
        }
        // Rebuilds the preview from the entity, dropping preview-only values that never had a
        // *Changed call.
        preview = copy(entity);
        render();
    }

    /**
     * Redraws from the current preview without changing any values.
     */
    public void updatePreview() {
        render();
    }

    // ---- one-off changes ----

    public void updateText(String text, boolean silent) {
        record(t -> t.setText(text), silent);
    }

    public void setFont(String font, boolean silent) {
        record(t -> t.setFont(font), silent);
    }

    /**
     * 0 left, 1 centre, 2 right.
     */
    public void setAlignment(int alignment, boolean silent) {
        record(t -> t.setAlignment(alignment), silent);
    }

    public void setUnderline(boolean underline) {
        record(t -> t.setUnderline(underline), false);
    }

    public void setItalic(boolean italic) {
        record(t -> t.setItalic(italic), false);
    }

    public void setBold(boolean bold) {
        record(t -> t.setBold(bold), false);
    }

    public void setGradientColors(int start, int center, int end) {
        // Turning the gradient on and setting all three stops is recorded as a single step.
        record(t -> {
            t.setGradient(true);
            t.setGradient_start(toColor(start));
            t.setGradient_center(toColor(center));
            t.setGradient_end(toColor(end));
        }, false);
    }

    /**
     * Turns the shadow on or off with the bars' offsets. The panel's switch also fires when it is
     * set to the selected text's own state; that changes nothing, so stale bars are not applied.
     */
    public void setOuterShadowEnabled(boolean enabled, int dx, int dy) {
        if (enabled == entity.isShadow_outer()) {
            return;
        }
        record(t -> {
            t.setShadow_outer(enabled);
            t.setShadow_x_offset(dx);
            t.setShadow_y_offset(dy);
        }, false);
    }

    public void setInnerShadowEnabled(boolean enabled, int dx, int dy) {
        // The same no-op rule as for the outer shadow.
        if (enabled == entity.isShadow_inner()) {
            return;
        }
        record(t -> {
            t.setShadow_inner(enabled);
            t.setInner_x_offset(dx);
            t.setInner_y_offset(dy);
        }, false);
    }

    // ---- preview setters and their pending (*Changed, commit*) forms ----

    private static Edit textColor(int color) {
        return t -> {
            // Picking a plain colour turns the gradient off; gradientStop turns it back on.
            t.setGradient(false);
            t.setText_color(toColor(color));
        };
    }

    /**
     * Drawn only. It is kept only if setTextColorChanged follows before commitChanges.
     */
    public void setTextColor(int color) {
        preview(textColor(color));
    }

    /**
     * Pending until commitChanges reports it.
     */
    public void setTextColorChanged(int color) {
        change(textColor(color));
    }

    public void setStrokeColor(int color) {
        preview(t -> t.setBorder_color(toColor(color)));
    }

    public void setStrokeColorChanged(int color) {
        change(t -> t.setBorder_color(toColor(color)));
    }

    public void setStrokeSize(float size) {
        preview(t -> t.setBorder_width(size));
    }

    public void setStrokeSizeChanged(float size) {
        change(t -> t.setBorder_width(size));
    }

    public void setOuterShadowColor(int color) {
        preview(t -> t.setShadow_color(toColor(color)));
    }

    public void setOuterShadowColorChanged(int color) {
        change(t -> t.setShadow_color(toColor(color)));
    }

    public void setInnerShadowColor(int color) {
        preview(t -> t.setInner_color(toColor(color)));
    }

    public void setInnerShadowColorChanged(int color) {
        change(t -> t.setInner_color(toColor(color)));
    }

    /**
     * Offsets are in dp; render and ArtTextView multiply them by density.
     */
    public void setOuterShadowOffset(int dx, int dy) {
        preview(t -> {
            t.setShadow_x_offset(dx);
            t.setShadow_y_offset(dy);
        });
    }

    public void commitOuterShadowOffset(int dx, int dy) {
        change(t -> {
            t.setShadow_x_offset(dx);
            t.setShadow_y_offset(dy);
        });
    }

    public void setInnerShadowOffset(int dx, int dy) {
        preview(t -> {
            t.setInner_x_offset(dx);
            t.setInner_y_offset(dy);
        });
    }

    public void commitInnerShadowOffset(int dx, int dy) {
        change(t -> {
            t.setInner_x_offset(dx);
            t.setInner_y_offset(dy);
        });
    }

    public void setOuterRadious(int radius) {
        // Passed to the text view's shadow layer as the blur radius, in pixels.
        preview(t -> t.setShadow_radius(radius));
    }

    public void setOuterRadiousChanged(int radius) {
        change(t -> t.setShadow_radius(radius));
    }

    public void setInnerRadious(int radius) {
        // Used as the inner shadow's blur radius in pixels; 0 or less draws a hard edge.
        preview(t -> t.setInner_radius(radius));
    }

    public void setInnerRadiousChanged(int radius) {
        change(t -> t.setInner_radius(radius));
    }

    public void setLetterSpace(float space) {
        preview(t -> t.setLetter_space(space));
    }

    public void setLetterSpaceChanged(float space) {
        change(t -> t.setLetter_space(space));
    }

    public void setLineSpace(float space) {
        preview(t -> t.setLine_space(space));
    }

    public void setLineSpaceChanged(float space) {
        change(t -> t.setLine_space(space));
    }

    public void setTextAlpha(float alpha) {
        // 0..1; ArtTextView clamps the value and applies it as a layer alpha.
        preview(t -> t.setAlpha(alpha));
    }

    public void setTextAlphaChanged(float alpha) {
        change(t -> t.setAlpha(alpha));
    }

    /**
     * A "#RRGGBB" colour or a file name under assets Pattern/.
     */
    public void setTextBackground(String background) {
        preview(t -> t.setBackground(background));
    }

    public void setTextBackgroundChanged(String background) {
        change(t -> t.setBackground(background));
    }

    public void setBgOpacity(float opacity) {
        // 0..1, clamped in backgroundOf; it scales a colour background's own alpha and a pattern's
        // alpha.
        preview(t -> t.setBgOpacity(opacity));
    }

    public void setBgOpacityChanged(float opacity) {
        change(t -> t.setBgOpacity(opacity));
    }

    /**
     * Stop 0 is the start, 1 the centre, and any other value the end.
     */
    private static Edit gradientStop(int stop, int color) {
        return t -> {
            t.setGradient(true);
            if (stop == 0) {
                t.setGradient_start(toColor(color));
            } else if (stop == 1) {
                t.setGradient_center(toColor(color));
            } else {
                t.setGradient_end(toColor(color));
            }
        };
    }

    public void setTextGradientStart(int color) {
        preview(gradientStop(0, color));
    }

    public void setTextGradientStartColorChanged(int color) {
        change(gradientStop(0, color));
    }

    public void setTextGradientCenter(int color) {
        preview(gradientStop(1, color));
    }

    public void setTextGradientCenterColorChanged(int color) {
        change(gradientStop(1, color));
    }

    public void setTextGradientEnd(int color) {
        preview(gradientStop(2, color));
    }

    public void setTextGradientEndColorChanged(int color) {
        change(gradientStop(2, color));
    }

    // ---- moving ----

    /**
     * One step of about 1 dp; the steps until finishMove make one change.
     */
    public void move(Direction direction) {
        // Density 2.625 gives a 3 px step; a density below 1.5 still gives 1 px.
        int step = Math.max(1, Math.round(density));
        int dx = direction == Direction.LEFT ? -step : direction == Direction.RIGHT ? step : 0;
        int dy = direction == Direction.UP ? -step : direction == Direction.DOWN ? step : 0;
        // The step starts from the view's current place, which the previous step set to the
        // rounded entity value.
        float x = getX() + dx;
        float y = getY() + dy;
        change(t -> {
            t.setX(Math.round(x));
            t.setY(Math.round(y));
        });
        // The view is placed at the rounded entity value, keeping view and entity in step.
        setX(entity.getX());
        setY(entity.getY());
        reportCenter();
    }

    public void finishMove() {
        // Closes the run of steps as one undoable change and clears any centre guides.
        commitChanges();
        if (xyListener != null) {
            xyListener.onCenterNone();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                dragging = false;
                // Consuming the down is what makes the move and up events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // With a 24 px slop, an offset of 10,10 (about 14 px) is still a tap, while 20,20
                // (about 28 px) starts a drag; dragging stays on until the next down.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Every move goes through change, so the snapshot from the first move makes
                    // the whole drag one undo step.
                    change(t -> {
                        // Positions are measured from the down point, not summed from per-event
                        // deltas, so rounding does not accumulate.
                        t.setX(Math.round(downX + dx));
                        t.setY(Math.round(downY + dy));
                    });
                    setX(entity.getX());
                    setY(entity.getY());
                    reportCenter();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    finishMove();
                } else {
                    // The host's click handler deselects every art, so selection comes after it.
                    performClick();
                    select();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancelled drag still commits wherever it reached.
                    finishMove();
                }
                return true;
            default:
                // Other actions, such as extra pointers, go to the default handling.
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Reports whether the text's centre is within 3 dp of the parent's centre on each axis.
     */
    private void reportCenter() {
        if (xyListener == null || !(getParent() instanceof View)) {
            return;
        }
        View parent = (View) getParent();
        float tolerance = 3 * density;
        // Compares the text view's centre, not this whole layout's. With a 1080 px parent, a text
        // whose left edge sits at 400 px and whose width is 280 px has its centre at 540, which
        // counts as centred on x.
        boolean centerX = Math.abs(getX() + textView.getLeft() + textView.getWidth() / 2f - parent.getWidth() / 2f) <= tolerance;
        boolean centerY = Math.abs(getY() + textView.getTop() + textView.getHeight() / 2f - parent.getHeight() / 2f) <= tolerance;
        if (centerX && centerY) {
            xyListener.onCenterBoth();
        } else if (centerX) {
            xyListener.onCenterX();
        } else if (centerY) {
            xyListener.onCenterY();
        } else {
            xyListener.onCenterNone();
        }
    }

    /**
     * An entity x or y of CardArt.CENTER is resolved on the first layout in a parent: the text is
     * centred on that axis.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Waits until the parent has a width. Once resolved, the entity no longer holds CENTER, so
        // this runs only once.
        if ((entity.getX() == CardArt.CENTER || entity.getY() == CardArt.CENTER) && getParent() instanceof View
                && ((View) getParent()).getWidth() > 0) {
            View parent = (View) getParent();
            // With a 1080 px parent, a 300 px text and the text's left margin at 18 px, x is 390 -
            // 18 = 372, which puts the text, not the whole layout, in the middle.
            int x = entity.getX() != CardArt.CENTER ? entity.getX() : (parent.getWidth() - textView.getWidth()) / 2 - textView.getLeft();
            int y = entity.getY() != CardArt.CENTER ? entity.getY() : (parent.getHeight() - textView.getHeight()) / 2 - textView.getTop();
            // Written straight into both copies, so resolving the position is not recorded as a
            // change.
            for (CardArt.TextArt textArt : new CardArt.TextArt[]{entity, preview}) {
                textArt.setX(x);
                textArt.setY(y);
            }
            setX(x);
            setY(y);
        }
    }

    // ---- selection and removal ----

    public void select() {
        selected = true;
        deleteButton.setVisibility(VISIBLE);
        editButton.setVisibility(VISIBLE);
        invalidate();
    }

    public void deselect() {
        selected = false;
        deleteButton.setVisibility(INVISIBLE);
        editButton.setVisibility(INVISIBLE);
        invalidate();
    }

    /**
     * Takes the view off its parent without recording anything: undo and redo call it.
     */
    public void remove() {
        // Calls no listener; the undo and redo code keeps the history itself.
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selected) {
            // The frame surrounds the text view only, not the buttons above it.
            canvas.drawRect(textView.getLeft(), textView.getTop(), textView.getRight(), textView.getBottom(), framePaint);
        }
    }

    public void setOnTextArtListener(OnTextArtListener listener) {
        this.textArtListener = listener;
    }

    public void setOnTextArtRemoveListener(OnTextArtRemoveListener listener) {
        this.removeListener = listener;
    }

    public void setOnTextArtEntityChangeListener(OnTextArtEntityChangeListener listener) {
        this.changeListener = listener;
    }

    public void setOnTextArtViewXYListener(OnTextArtViewXYListener listener) {
        this.xyListener = listener;
    }

    // ---- drawing ----

    /**
     * Puts the preview values on the text view; stroke, fill, gradient, inner shadow and alpha
     * are drawn by ArtTextView.
     */
    private void render() {
        // Reads only the preview, never the entity.
        CardArt.TextArt t = preview;
        textView.setText(t.getText());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, t.getText_size());
        // Bold with italic gives BOLD | ITALIC, which is BOLD_ITALIC.
        int style = (t.isBold() ? Typeface.BOLD : 0) | (t.isItalic() ? Typeface.ITALIC : 0);
        textView.setTypeface(loadFont(getContext(), t.getFont()), style);
        textView.setPaintFlags(t.getUnderline() ? textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG
                : textView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        // Out-of-range values clamp, so 5 aligns right and -1 aligns left.
        textView.setGravity(GRAVITY[Math.max(0, Math.min(2, t.getAlignment()))]);
        textView.setLetterSpacing(t.getLetter_space());
        textView.setLineSpacing(t.getLine_space(), 1f);
        int shadowColor = t.isShadow_outer() ? parseColor(t.getShadow_color()) : Color.TRANSPARENT;
        // A disabled or fully transparent shadow gets radius 0, which removes the shadow layer. An
        // enabled one gets at least 0.01, because a radius of 0 would remove a shadow meant to
        // show as a hard offset copy.
        textView.setShadowLayer(Color.alpha(shadowColor) == 0 ? 0 : Math.max(0.01f, t.getShadow_radius()),
                t.getShadow_x_offset() * density, t.getShadow_y_offset() * density, shadowColor);
        textView.setBackground(backgroundOf(t));
        setRotation(t.getRotation());
        textView.invalidate();
    }

    private android.graphics.drawable.Drawable backgroundOf(CardArt.TextArt t) {
        String background = t.getBackground();
        // Opacity is clamped to 0..1 and scaled, so 0.5 gives 128.
        int alpha = Math.round(255 * Math.max(0, Math.min(1, t.getBgOpacity())));
        if (background == null || background.isEmpty()) {
            return null;
        }
        if (background.startsWith("#")) {
            int color = parseColor(background);
            // For "#80FF0000" at opacity 0.5, the colour's alpha of 128 becomes 128 * 128 / 255 =
            // 64.
            return new ColorDrawable(Color.argb(Color.alpha(color) * alpha / 255, Color.red(color), Color.green(color), Color.blue(color)));
        }
        // A failed load is kept as a null bitmap until the name changes, so a missing pattern is
        // not reread on every render.
        if (!background.equals(patternName)) {
            patternName = background;
            try (InputStream in = getContext().getAssets().open("Pattern/" + background)) {
                patternBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                patternBitmap = null;
            }
        }
        if (patternBitmap == null) {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), patternBitmap);
        // The pattern repeats across the whole text box instead of stretching.
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        drawable.setAlpha(alpha);
        return drawable;
    }

    /**
     * Draws its layout itself, in passes: the stroke (carrying the outer shadow), the fill in the
     * text colour or the three-stop gradient, then the inner shadow, all at the text alpha.
     */
    private class ArtTextView extends AppCompatTextView {
        ArtTextView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Layout layout = getLayout();
            // Before the first measure there is no layout to draw, so the default drawing is used.
            if (layout == null) {
                super.onDraw(canvas);
                return;
            }
            CardArt.TextArt t = preview;
            TextPaint paint = getPaint();
            canvas.save();
            // Moves to where TextView itself draws its layout inside the padding.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            int alpha = Math.round(255 * Math.max(0, Math.min(1, t.getAlpha())));
            if (alpha < 255) {
                // All passes draw into one offscreen layer composited at the text alpha, so the
                // stroke does not show through a translucent fill.
                canvas.saveLayerAlpha(null, alpha);
            }
            paint.setShader(null);
            int strokeColor = parseColor(t.getBorder_color());
            if (t.getBorder_width() > 0 && Color.alpha(strokeColor) != 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                // The stroke is centred on the glyph outline and the fill covers its inner half,
                // so it is doubled to leave border_width dp showing: width 2 at density 3 is a 12
                // px stroke with 6 px visible.
                paint.setStrokeWidth(t.getBorder_width() * 2 * density);
                paint.setColor(strokeColor);
                layout.draw(canvas);
                // The shadow layer set by render is drawn by the stroke pass only, then cleared so
                // the fill does not draw it a second time. With no stroke, the fill pass carries
                // the shadow.
                paint.clearShadowLayer();
            }
            paint.setStyle(Paint.Style.FILL);
            if (t.isGradient()) {
                // Opaque black, because the paint's alpha multiplies the shader; only the shader's
                // colours show.
                paint.setColor(Color.BLACK);
                // The gradient runs horizontally across the layout width with three evenly spaced
                // stops.
                paint.setShader(new LinearGradient(0, 0, layout.getWidth(), 0, new int[]{parseColor(t.getGradient_start()),
                        parseColor(t.getGradient_center()), parseColor(t.getGradient_end())}, null, Shader.TileMode.CLAMP));
            } else {
                paint.setColor(parseColor(t.getText_color()));
            }
            layout.draw(canvas);
            paint.setShader(null);
            int innerColor = parseColor(t.getInner_color());
            if (t.isShadow_inner() && Color.alpha(innerColor) != 0) {
                // The text in the shadow colour, minus a copy moved by the offset: what is left is
                // a band inside the glyph edges facing away from the offset.
                canvas.saveLayer(null, null);
                // The stroke pass may have left the shadow layer set, and it must not draw into
                // this band.
                paint.clearShadowLayer();
                paint.setColor(innerColor);
                layout.draw(canvas);
                canvas.translate(t.getInner_x_offset() * density, t.getInner_y_offset() * density);
                // DST_OUT erases the shadow colour wherever the moved copy lands; only the copy's
                // alpha matters, so its colour is just black.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                paint.setColor(Color.BLACK);
                if (t.getInner_radius() > 0) {
                    // The blur softens the erased copy's edge, so the band fades inward.
                    paint.setMaskFilter(new BlurMaskFilter(t.getInner_radius(), BlurMaskFilter.Blur.NORMAL));
                }
                layout.draw(canvas);
                paint.setXfermode(null);
                paint.setMaskFilter(null);
                // Composites the band onto the text and also undoes the offset translate made
                // inside this layer.
                canvas.restore();
            }
            // Restores the shadow layer from the TextView's own values, so the next draw's stroke
            // or fill pass still carries the outer shadow.
            paint.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
            if (alpha < 255) {
                canvas.restore();
            }
            // Matches the save made before the padding translate.
            canvas.restore();
        }
    }
}
