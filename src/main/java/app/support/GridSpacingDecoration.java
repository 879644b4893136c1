/*
 * Sets per-item offsets for a grid so each column gets equal width and the gaps between columns
 * equal spacing, with outer edges padded or not according to includeEdge.
 */
package app.support;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing; // Spacing in pixels
    private int   spanCount;
    private boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // Item position
        int column = position % spanCount; // Column number

        if (includeEdge) {
            // Example with 3 spans and spacing 30: columns get left/right 30/10, 20/20, 10/30, so
            // every inner gap is 10+20=30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) { // Top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // Bottom edge
        } else {
            // Same 3 spans and spacing 30: 0/20, 10/10, 20/0, leaving no outer margin.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing; // Top edge
            }
        }
    }
}
