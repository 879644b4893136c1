package com.fenvato.birthdaycardmaker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvato.birthdaycardmaker.ActivityEdit;
import com.fenvato.birthdaycardmaker.R;
import com.fenvato.birthdaycardmaker.data.CardCatalog;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The card thumbnails of one category, as a horizontal row (row true) or as grid cells. A tap
 * opens ActivityEdit on that card by its category and card numbers.
 */
public class SingleCardAdapter extends RecyclerView.Adapter<SingleCardAdapter.ThumbHolder> {

    private final Activity activity;
    private final CardCatalog.CardCategory category;
    private final boolean row;

    public SingleCardAdapter(Activity activity, CardCatalog.CardCategory category, boolean row) {
        this.activity = activity;
        this.category = category;
        this.row = row;
    }

    /**
     * A thumbnail view sized for its list: parent width / across wide in a row (the grid sets its
     * own cell width), and as high as the width / height image shape asks when both are known.
     */
    static ThumbHolder newThumb(ViewGroup parent, boolean row, double across, int width, int height) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumb, parent, false);
        RecyclerView.LayoutManager manager = ((RecyclerView) parent).getLayoutManager();
        int parentWidth = manager != null && manager.getWidth() > 0 ? manager.getWidth()
                : parent.getResources().getDisplayMetrics().widthPixels;
        int itemWidth = (int) (parentWidth / Math.max(across, 1));
        if (row) view.getLayoutParams().width = itemWidth;
        if (width > 0 && height > 0) view.getLayoutParams().height = itemWidth * height / width;
        return new ThumbHolder(view);
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newThumb(parent, row, row ? category.getGrid_hor() : category.getGrid(),
                category.getWidth(), category.getHeight());
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
        final CardCatalog.CardCategory.CardDesign card = category.getCards_details().get(position);
        ImageLoader.getInstance().displayImage(card.getThumb(), holder.image);
        holder.itemView.setOnClickListener(v -> activity.startActivity(new Intent(activity, ActivityEdit.class)
                .putExtra("IMAGE", "ASSETS")
                .putExtra("categoryPosition", category.getCat_no())
                .putExtra("position", card.getCard_no())));
    }

    @Override
    public int getItemCount() {
        return category.getCards_details() == null ? 0 : category.getCards_details().size();
    }

    /** One thumbnail. SingleCategoryAdapter uses it too. */
    static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ThumbHolder(View view) {
            super(view);
            image = view.findViewById(R.id.thumb_image);
        }
    }
}
