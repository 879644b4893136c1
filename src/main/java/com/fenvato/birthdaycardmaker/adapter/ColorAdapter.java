/*
 * Shows a tappable strip on the item_ratio layout, whose entries are strings set through setItems.
 * In colour mode each string is parsed as a colour and painted as the cell background, with the
 * label hidden. Otherwise the string is loaded from assets by the universal image loader and
 * labelled with a ratio taken from its file name. Taps go to the optional listener as adapter
 * positions.
 */
package com.fenvato.birthdaycardmaker.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvato.birthdaycardmaker.R;
import com.fenvato.birthdaycardmaker.customview.CTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * A strip of items to tap: asset images such as "Ratio/1_1x1.png", labelled by their file name
 * ("1:1"), or, when colors is true, colour codes such as "#FF0000" shown as swatches.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.Holder> {

    /** Told the position of the tapped item. */
    public interface ColorClickListener {
        void onItemClick(int position);
    }

    private final Activity activity;
    private final boolean colors;
    /**
     * Starts empty, so getItemCount is zero before setItems; setItems keeps the caller's list and
     * rebinds every row.
     */
    private ArrayList<String> items = new ArrayList<>();
    private ColorClickListener listener;

    public ColorAdapter(Activity activity, boolean colors) {
        this.activity = activity;
        this.colors = colors;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ColorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(activity).inflate(R.layout.item_ratio, parent, false));
        holder.itemView.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            // NO_POSITION is skipped, since a tap during a layout pass or after removal has no row
            // to report.
            if (listener != null && p != RecyclerView.NO_POSITION) listener.onItemClick(p);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String item = items.get(position);
        if (colors) {
            holder.image.setImageDrawable(null);
            // Color.parseColor throws IllegalArgumentException on a string it cannot read, such as
            // one without the leading #.
            holder.image.setBackgroundColor(Color.parseColor(item));
            holder.label.setVisibility(View.GONE);
            return;
        }
        ImageLoader.getInstance().displayImage("assets://" + item, holder.image);
        // "Ratio/3_4x3.png" reads "4:3": folder, order prefix and extension dropped.
        String name = item.substring(item.lastIndexOf('/') + 1);
        // When there is no underscore, indexOf gives -1 and the substring starts at 0, so a file
        // without an order prefix keeps its full name.
        name = name.substring(name.indexOf('_') + 1);
        // Only a dot after the first character counts as an extension, and every lowercase x, not
        // just the first, becomes a colon.
        holder.label.setText((name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name).replace('x', ':'));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final CTextView label;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.ratio_image);
            label = view.findViewById(R.id.ratio_label);
        }
    }
}
