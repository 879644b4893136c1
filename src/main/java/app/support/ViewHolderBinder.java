/*
 * Lets a view holder ask its owner to start dragging it.
 */
package app.support;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderBinder {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
