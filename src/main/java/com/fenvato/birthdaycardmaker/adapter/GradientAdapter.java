/*
 * Draws each gradient preset as the item view's background: a left-to-right GradientDrawable with
 * rounded corners, built from the item's colour strings. The adapter keeps the last tapped
 * position. A tap stores it, rebinds the old and new rows, then tells the optional listener. When
 * showSelection is true the stored row also gets an outline stroke; otherwise the position is
 * tracked but never drawn.
 */
package com.fenvato.birthdaycardmaker.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvato.birthdaycardmaker.R;
import com.fenvato.birthdaycardmaker.data.GradientConfig;

import java.util.List;

/**
 * Gradient presets, each a swatch painted left to right with its colours. With showSelection the
 * last tapped swatch is outlined. A tap reports the item's position.
 */
public class GradientAdapter extends RecyclerView.Adapter<GradientAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Activity activity;
    private final List<GradientConfig.GradientItem> items;
    private final boolean showSelection;
    private OnItemClickListener listener;
    /**
     * NO_POSITION until the first tap, so no swatch is outlined at first.
     */
    private int selected = RecyclerView.NO_POSITION;

    public GradientAdapter(Activity activity, List<GradientConfig.GradientItem> items, boolean showSelection) {
        this.activity = activity;
        this.items = items;
        this.showSelection = showSelection;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(this.activity).inflate(R.layout.item_gradient, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                int previous = GradientAdapter.this.selected;
                GradientAdapter.this.selected = position;
                // Only the two affected rows are rebound: the old one loses its stroke and the new
                // one gains it.
                notifyItemChanged(previous);
                notifyItemChanged(position);
                if (GradientAdapter.this.listener != null) {
                    GradientAdapter.this.listener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        List<String> colors = this.items.get(position).getColors();
        // The array has at least two slots, so a one-colour item gives a flat swatch of that
        // colour twice: {"#FF0000"} becomes {red, red}, while three colours give three slots.
        int[] swatch = new int[Math.max(2, colors.size())];
        for (int i = 0; i < swatch.length; i++) {
            // A one-colour item repeats its colour; an unreadable colour shows grey.
            try {
                // Math.min clamps the index to the last colour. With an empty list the index is -1
                // and get throws IndexOutOfBoundsException, which the catch turns into grey, so an
                // empty item shows {grey, grey}.
                swatch[i] = Color.parseColor(colors.get(Math.min(i, colors.size() - 1)));
            } catch (RuntimeException e) {
                swatch[i] = Color.GRAY;
            }
        }
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, swatch);
        // Corner radius and stroke are given in dp and scaled by density: at density 2 the corners
        // are 12 px and the stroke is 4 px.
        float density = this.activity.getResources().getDisplayMetrics().density;
        drawable.setCornerRadius(6 * density);
        if (this.showSelection && position == this.selected) {
            drawable.setStroke((int) (2 * density), ContextCompat.getColor(this.activity, R.color.text_item_selected));
        }
        // A new drawable is set on every bind, so a recycled view never keeps another item's
        // colours or stroke.
        holder.itemView.setBackground(drawable);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
