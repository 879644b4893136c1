package com.fenvato.birthdaycardmaker.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvato.birthdaycardmaker.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Background patterns, read from assets Pattern/<name>. A tap reports the item's position.
 */
public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Activity activity;
    private final ArrayList items;
    private OnItemClickListener listener;

    public PatternAdapter(Activity activity, ArrayList items) {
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
                if (PatternAdapter.this.listener != null && position != RecyclerView.NO_POSITION) {
                    PatternAdapter.this.listener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        try (InputStream in = this.activity.getAssets().open("Pattern/" + this.items.get(position))) {
            holder.image.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            holder.image.setImageDrawable(null);
        }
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
