/*
 * Lists one tool per drawable id and captions each from its resource entry name. A single selected
 * position is highlighted in text_item_selected. A tap moves the highlight and then reports the
 * position to the listener. Nothing is selected until the first tap.
 */
package com.fenvato.birthdaycardmaker.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvato.birthdaycardmaker.R;

import java.util.List;

/**
 * The text panel's tool row: one icon a tool, captioned with its drawable's name. The tapped tool
 * is highlighted and its position reported.
 */
public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Activity activity;
    private final List<Integer> icons;
    private OnItemClickListener listener;
    /**
     * NO_POSITION until the first tap, so no tool starts highlighted.
     */
    private int selected = RecyclerView.NO_POSITION;

    public ToolAdapter(Activity activity, List<Integer> icons) {
        this.activity = activity;
        this.icons = icons;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(this.activity).inflate(R.layout.item_tool, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // The holder is not bound to an item, so the tap is ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                int previous = ToolAdapter.this.selected;
                ToolAdapter.this.selected = position;
                // Rebinding the old and the new rows moves the highlight without redrawing the
                // whole row.
                notifyItemChanged(previous);
                notifyItemChanged(position);
                if (ToolAdapter.this.listener != null) {
                    ToolAdapter.this.listener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int icon = this.icons.get(position);
        holder.icon.setImageResource(icon);
        // The caption comes from the resource entry name: a drawable named ic_tool_text_color is
        // shown as "text color".
        holder.label.setText(this.activity.getResources().getResourceEntryName(icon).replace("ic_tool_", "").replace('_', ' '));
        // The background is set in both cases because recycled holders keep their last colour.
        holder.itemView.setBackgroundColor(position == this.selected
                ? ContextCompat.getColor(this.activity, R.color.text_item_selected) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return this.icons.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        Holder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.tool_icon);
            this.label = view.findViewById(R.id.tool_label);
        }
    }
}
