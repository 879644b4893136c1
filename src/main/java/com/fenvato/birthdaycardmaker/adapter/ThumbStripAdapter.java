/*
 * Base adapter for a strip of item_collage_thumb thumbnails. It keeps the activity and an untyped
 * item list, counts the items, and builds holders whose taps report their adapter position.
 * Subclasses bind each item, and can use showAsset to draw an image from the app's assets.
 */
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
 * A strip of thumbnails (item_collage_thumb) under the collage and text panels. A tap reports the
 * item's position; subclasses say what each item shows.
 */
public abstract class ThumbStripAdapter extends RecyclerView.Adapter<ThumbStripAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    final Activity activity;
    /**
     * The element type is left to subclasses; only its size is used here.
     */
    final ArrayList items;
    private OnItemClickListener listener;

    ThumbStripAdapter(Activity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The click listener is attached once per holder at creation, not on every bind, and looks
        // up the position when tapped.
        final Holder holder = new Holder(LayoutInflater.from(this.activity).inflate(R.layout.item_collage_thumb, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION means the holder is no longer bound to an item, for example while it
                // is being removed; such taps are dropped.
                if (ThumbStripAdapter.this.listener != null && position != RecyclerView.NO_POSITION) {
                    ThumbStripAdapter.this.listener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    /**
     * Shows the asset image at path, or nothing when it cannot be read.
     */
    void showAsset(ImageView image, String path) {
        // try-with-resources closes the stream. A stream that cannot be decoded yields a null
        // bitmap, which leaves the view empty.
        try (InputStream in = this.activity.getAssets().open(path)) {
            image.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // Clearing the image keeps a recycled holder from still showing its previous picture.
            image.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View view) {
            super(view);
            this.image = view.findViewById(R.id.imgCollageThumb);
        }
    }
}
