package com.fenvato.birthdaycardmaker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.support.ViewHolderBinder;
import clipart.ClipArtView;
import com.fenvato.birthdaycardmaker.R;
import com.fenvato.birthdaycardmaker.customview.TextArtView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The layer list: one row per art on the card, topmost first. A clip art shows its image and a text
 * art its text. Dragging a row by its handle reorders the list, and the art views take z values
 * that follow the new order.
 */
public class LayerAdapter extends RecyclerView.Adapter<LayerAdapter.LayerHolder> {
    private final Context context;
    private final ArrayList layers;
    private final ViewHolderBinder dragStarter;
    private OnLayerCountListener countListener;
    private OnLayerOrderListener orderListener;

    public interface OnLayerCountListener {
        void onHasLayers();

        void onNoLayers();
    }

    public interface OnLayerOrderListener {
        void onOrderChanged(ArrayList layers);
    }

    /**
     * The list is used as given, so the caller's list follows every add, remove and move.
     */
    public LayerAdapter(Context context, ArrayList layers, ViewHolderBinder dragStarter) {
        this.context = context;
        this.layers = layers;
        this.dragStarter = dragStarter;
    }

    public void setOnLayerCountListener(OnLayerCountListener listener) {
        countListener = listener;
        reportCount();
    }

    public void setOnLayerOrderListener(OnLayerOrderListener listener) {
        orderListener = listener;
    }

    /**
     * Inserts the art above every row of lower z, so the list stays topmost first.
     */
    @SuppressWarnings("unchecked")
    public void addLayer(View art) {
        int position = 0;
        while (position < layers.size() && ((View) layers.get(position)).getZ() >= art.getZ()) {
            position++;
        }
        layers.add(position, art);
        notifyItemInserted(position);
        reportCount();
    }

    public void removeLayer(int viewId) {
        for (int i = 0; i < layers.size(); i++) {
            if (((View) layers.get(i)).getId() == viewId) {
                layers.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
        reportCount();
    }

    /**
     * Moves a row and gives the views the z values they had, highest first, in the new order;
     * a tie is lifted so each row stays above the one below it.
     */
    @SuppressWarnings("unchecked")
    public void moveLayer(int from, int to) {
        layers.add(to, layers.remove(from));
        notifyItemMoved(from, to);
        int count = layers.size();
        float[] zs = new float[count];
        for (int i = 0; i < count; i++) {
            zs[i] = ((View) layers.get(i)).getZ();
        }
        Arrays.sort(zs);
        float below = 0;
        for (int i = count - 1; i >= 0; i--) {
            below = Math.max(zs[count - 1 - i], below + 1);
            ((View) layers.get(i)).setZ(below);
        }
    }

    /**
     * Called when a drag ends: reports the final order.
     */
    public void commitOrder() {
        if (orderListener != null) {
            orderListener.onOrderChanged(layers);
        }
    }

    private void reportCount() {
        if (countListener == null) {
            return;
        }
        if (layers.isEmpty()) {
            countListener.onNoLayers();
        } else {
            countListener.onHasLayers();
        }
    }

    @Override
    public int getItemCount() {
        return layers.size();
    }

    @Override
    public LayerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LayerHolder(LayoutInflater.from(context).inflate(R.layout.item_layer, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(LayerHolder holder, int position) {
        Object art = layers.get(position);
        if (art instanceof TextArtView) {
            holder.thumb.setVisibility(View.GONE);
            holder.text.setText(((TextArtView) art).textView.getText().toString());
        } else {
            holder.thumb.setVisibility(View.VISIBLE);
            holder.text.setText("");
            ImageLoader.getInstance().displayImage(((ClipArtView) art).getClipArtEntity().getImage(), holder.thumb);
        }
        holder.drag.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dragStarter.onStartDrag(holder);
            }
            return false;
        });
    }

    public static class LayerHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView text;
        final View drag;

        LayerHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.layer_thumb);
            text = itemView.findViewById(R.id.layer_text);
            drag = itemView.findViewById(R.id.layer_drag);
        }
    }
}
