package com.fenvato.birthdaycardmaker.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag rows of the layer list up and down to reorder the layers; rows cannot be swiped away.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final LayerAdapter adapter;

    public ItemTouchCallback(LayerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        adapter.moveLayer(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    // Swiping is off; should a row still be swiped, it is put back.
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.notifyItemChanged(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        adapter.commitOrder();
    }
}
