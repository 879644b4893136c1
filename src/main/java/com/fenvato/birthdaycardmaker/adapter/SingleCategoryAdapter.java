/*
 * Lists the templates of one category as thumbnails, sized through SingleCardAdapter.newThumb and
 * loaded from each template's thumb by the universal image loader. A tap starts ActivityEdit with
 * IMAGE set to TEMPLATES, plus the template's id and card url. SingleCardAdapter sends category
 * and card numbers instead.
 */
package com.fenvato.birthdaycardmaker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvato.birthdaycardmaker.ActivityEdit;
import com.fenvato.birthdaycardmaker.data.CategoryList;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The template thumbnails of one category, as a horizontal row (row true) or as grid cells. A
 * tap opens ActivityEdit on that template's id and zip url.
 */
public class SingleCategoryAdapter extends RecyclerView.Adapter<SingleCardAdapter.ThumbHolder> {

    private final Activity activity;
    private final CategoryList.CategoryDetails category;
    private final boolean row;

    public SingleCategoryAdapter(Activity activity, CategoryList.CategoryDetails category, boolean row) {
        this.activity = activity;
        this.category = category;
        this.row = row;
    }

    @Override
    public SingleCardAdapter.ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // newThumb divides the parent width by getGrid_hor in a row or by getGrid otherwise, with
        // the divisor clamped to at least 1. For example, a width of 1080 with 2.5 across gives
        // 432 px, and a 3 by 4 shape then gives a height of 576 px.
        return SingleCardAdapter.newThumb(parent, row, row ? category.getGrid_hor() : category.getGrid(),
                category.getWidth(), category.getHeight());
    }

    @Override
    public void onBindViewHolder(SingleCardAdapter.ThumbHolder holder, int position) {
        final CategoryList.CategoryDetails.TemplateDetails template = category.getTemplates().get(position);
        ImageLoader.getInstance().displayImage(template.getThumb(), holder.image);
        // The listener is reset on each bind and captures that bind's template, so a recycled
        // holder opens the right one.
        holder.itemView.setOnClickListener(v -> activity.startActivity(new Intent(activity, ActivityEdit.class)
                .putExtra("IMAGE", "TEMPLATES")
                .putExtra("TEMPLATEID", template.getId())
                .putExtra("CARDURL", template.getCard_url())));
    }

    @Override
    public int getItemCount() {
        // A category whose templates list is null counts as empty instead of throwing.
        return category.getTemplates() == null ? 0 : category.getTemplates().size();
    }
}
