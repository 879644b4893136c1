package app.support;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Applies spacing between items based on the type of {@link RecyclerView.LayoutManager}.
 * Supports linear (vertical/horizontal) and grid layouts.
 */
public class LayoutSpacingDecoration extends RecyclerView.ItemDecoration {

    public static final int LAYOUT_TYPE_HORIZONTAL = 0;
    public static final int LAYOUT_TYPE_VERTICAL = 1;
    public static final int LAYOUT_TYPE_GRID = 2;
    public static final int LAYOUT_TYPE_AUTO = -1; // Auto-detect layout type

    private final int spacing;
    /**
     * AUTO is replaced on the first offset call and never re-detected, even if the layout manager
     * changes later.
     */
    private int layoutType; // Can be vertical, horizontal, or grid layout

    public LayoutSpacingDecoration(int spacing) {
        this(spacing, LAYOUT_TYPE_AUTO); // Default to auto-detect layout type
    }

    public LayoutSpacingDecoration(int spacing, int layoutType) {
        this.spacing = spacing;
        this.layoutType = layoutType; // Set layout type
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildViewHolder(view).getAdapterPosition(); // Item position
        int itemCount = state.getItemCount(); // Total number of items
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        applyOffsets(outRect, layoutManager, position, itemCount);
    }

    private void applyOffsets(Rect outRect, RecyclerView.LayoutManager layoutManager, int position, int itemCount) {
        if (layoutType == LAYOUT_TYPE_AUTO) {
            layoutType = resolveLayoutType(layoutManager);
        }
        switch (layoutType) {
            case LAYOUT_TYPE_HORIZONTAL: {
                // Add spacing for horizontal layout
                outRect.left = spacing;
                // Only the last item adds right spacing, so neighbours share one gap. With spacing
                // 8 every gap is 8 and both ends get 8.
                outRect.right = (position == itemCount - 1) ? spacing : 0;
                outRect.top = spacing;
                outRect.bottom = spacing;
                break;
            }
            case LAYOUT_TYPE_VERTICAL: {
                // Add spacing for vertical layout
                outRect.left = spacing;
                outRect.right = spacing;
                outRect.top = spacing;
                // Only the last item adds bottom spacing, so rows are separated by one gap, not
                // two.
                outRect.bottom = (position == itemCount - 1) ? spacing : 0;
                break;
            }
            // With a manager that is not a GridLayoutManager, this case leaves outRect unchanged.
            case LAYOUT_TYPE_GRID:
                // Add spacing for grid layout
                if (layoutManager instanceof GridLayoutManager) {
                    int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                    // Rounds up: 7 items in 3 spans give 3 rows, so position 6 is in row 2, the
                    // last row, and gets bottom spacing.
                    int rows = itemCount / spanCount;
                    if (itemCount % spanCount != 0) {
                        rows = rows + 1;
                    }
                    // Left and right spacing
                    outRect.left = spacing;
                    // Only the last column adds right spacing, matching the left spacing every
                    // item adds.
                    outRect.right = (position % spanCount == spanCount - 1) ? spacing : 0;

                    // Top and bottom spacing
                    outRect.top = spacing;
                    outRect.bottom = (position / spanCount == rows - 1) ? spacing : 0;
                }
                break;
        }
    }

    // Automatically resolve the layout type based on the RecyclerView's layout manager
    private int resolveLayoutType(RecyclerView.LayoutManager layoutManager) {
        // Checked first because a GridLayoutManager is also a LinearLayoutManager.
        if (layoutManager instanceof GridLayoutManager) {
            return LAYOUT_TYPE_GRID;
        } else if (layoutManager.canScrollHorizontally()) {
            return LAYOUT_TYPE_HORIZONTAL;
        } else {
            return LAYOUT_TYPE_VERTICAL;
        }
    }
}
