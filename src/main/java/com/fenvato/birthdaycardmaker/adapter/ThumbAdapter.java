/*
 * Shows one thumb per sticker category and highlights the one at selectedPosition. A tap first
 * moves the highlight through setSelectedPosition and then reports the position to the listener.
 * The host can also call setSelectedPosition directly to keep the strip in step with the pages.
 */
package com.fenvato.birthdaycardmaker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvato.birthdaycardmaker.R;
import com.fenvato.birthdaycardmaker.data.StickerData;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The strip of sticker category thumbs above the sticker pages; the selected one is highlighted.
 */
public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbHolder> {
    private final Context context;
    private final StickerData stickerData;
    private OnThumbClickListener listener;
    /**
     * Starts at 0, so the first category is highlighted before any tap.
     */
    private int selectedPosition = 0;

    public interface OnThumbClickListener {
        void onThumbClick(int position);
    }

    public ThumbAdapter(Context context, StickerData stickerData) {
        this.context = context;
        this.stickerData = stickerData;
    }

    public void setOnThumbClickListener(OnThumbClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // Only the old and the new rows are rebound, which is enough to move the background; if
        // both are the same, that row is simply rebound twice.
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return stickerData.getSticker().size();
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
        ImageLoader.getInstance().displayImage(stickerData.getSticker().get(position).getThumb(), holder.thumb);
        // The background is set in both cases because a recycled holder keeps the colour from its
        // last bind.
        holder.thumb.setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(context, R.color.thumb_selected) : Color.TRANSPARENT);
        holder.thumb.setOnClickListener(v -> {
            // The position is read at click time rather than captured from the bind, so it still
            // holds after items shift.
            int clicked = holder.getAdapterPosition();
            // The highlight moves before the listener runs, so the listener sees the strip already
            // updated.
            setSelectedPosition(clicked);
            if (listener != null) {
                listener.onThumbClick(clicked);
            }
        });
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;

        ThumbHolder(View itemView) {
            super(itemView);
            // The root of item_sticker_thumb must itself be an ImageView.
            thumb = (ImageView) itemView;
        }
    }
}
