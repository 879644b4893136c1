/*
 * Draws a divider drawable beneath every attached child of a RecyclerView, spanning the list's
 * width inside its horizontal padding, and paints it over the children after they render.
 */
package app.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvato.birthdaycardmaker.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public DividerItemDecoration(Context context) {
        // Loaded once; every child reuses this one drawable by resetting its bounds before each
        // draw.
        divider =  ContextCompat.getDrawable(context,R.drawable.simple_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Apply the margin to the top of the divider
            int top = child.getBottom() + params.bottomMargin;
            // Divider thickness comes from the drawable's intrinsic height, so the drawable
            // resource sets it.
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
