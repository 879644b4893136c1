/*
 * Binds template categories to rows of the shared category-row layout, reusing
 * CardsAdapter.RowHolder for the views and CardsAdapter.localName for each title. Each row's
 * horizontal list gets its own SingleCategoryAdapter over that category's templates. The row
 * header starts ActivityTemplates with the whole category serialized by Gson under the extra key
 * CategoryData.
 */
package com.fenvato.birthdaycardmaker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvato.birthdaycardmaker.ActivityTemplates;
import com.fenvato.birthdaycardmaker.R;
import com.fenvato.birthdaycardmaker.data.CategoryList;
import com.google.gson.Gson;

import java.util.List;

/**
 * One row a template category, like CardsAdapter, with its templates in a horizontal
 * SingleCategoryAdapter. The row header opens ActivityTemplates with the category as JSON.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CardsAdapter.RowHolder> {

    private final Activity activity;
    private final List<CategoryList.CategoryDetails> categories;

    public CategoryAdapter(Activity activity, List<CategoryList.CategoryDetails> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public CardsAdapter.RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardsAdapter.RowHolder holder = new CardsAdapter.RowHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_category_row, parent, false));
        // The see-all label is made visible for template rows only; CardsAdapter leaves it as the
        // layout has it.
        holder.more.setVisibility(View.VISIBLE);
        return holder;
    }

    @Override
    public void onBindViewHolder(CardsAdapter.RowHolder holder, int position) {
        final CategoryList.CategoryDetails category = categories.get(position);
        holder.title.setText(CardsAdapter.localName(category.getName()));
        // A new inner adapter is built on each bind, so a recycled row never keeps the previous
        // category's templates.
        holder.list.setAdapter(new SingleCategoryAdapter(activity, category, true));
        // The listener captures this bind's category, so rebinding a recycled holder replaces it
        // with the new one.
        holder.header.setOnClickListener(v -> activity.startActivity(new Intent(activity, ActivityTemplates.class)
                .putExtra("CategoryData", new Gson().toJson(category))));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
