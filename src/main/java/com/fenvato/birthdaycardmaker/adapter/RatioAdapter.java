package com.fenvato.birthdaycardmaker.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvato.birthdaycardmaker.R;

import java.util.ArrayList;

/**
 * Aspect ratio icons, one a ratio. A tap reports the item's position.
 */
public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Activity activity;
    private final ArrayList<Drawable> items;
    private OnItemClickListener listener;

    public RatioAdapter(Activity activity, ArrayList<Drawable> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(this.activity).inflate(R.layout.item_collage_thumb, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (RatioAdapter.this.listener != null && position != RecyclerView.NO_POSITION) {
                    RatioAdapter.this.listener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.image.setImageDrawable(this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View view) {
            super(view);
            this.image = view.findViewById(R.id.imgCollageThumb);
        }
    }
}
