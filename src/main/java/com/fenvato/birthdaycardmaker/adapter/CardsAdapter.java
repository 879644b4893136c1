package com.fenvato.birthdaycardmaker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvato.birthdaycardmaker.R;
import com.fenvato.birthdaycardmaker.customview.CTextView;
import com.fenvato.birthdaycardmaker.data.CardCatalog;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One row a card category: its name in the device language (else "en") above its cards in a
 * horizontal SingleCardAdapter.
 */
public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.RowHolder> {

    private final Activity activity;
    private final List<CardCatalog.CardCategory> categories;

    public CardsAdapter(Activity activity, List<CardCatalog.CardCategory> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    /** The name for the device language when there is one, else the "en" name. */
    static String localName(HashMap<String, String> names) {
        String lang = Locale.getDefault().getLanguage();
        return names.containsKey(lang) ? names.get(lang) : names.get("en");
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(activity).inflate(R.layout.item_category_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        CardCatalog.CardCategory category = categories.get(position);
        holder.title.setText(localName(category.getName()));
        holder.list.setAdapter(new SingleCardAdapter(activity, category, true));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /** A row: header (title, "see all" word) and a horizontal list. CategoryAdapter uses it too. */
    static class RowHolder extends RecyclerView.ViewHolder {
        final View header;
        final CTextView title;
        final CTextView more;
        final RecyclerView list;

        RowHolder(View view) {
            super(view);
            header = view.findViewById(R.id.row_header);
            title = view.findViewById(R.id.row_title);
            more = view.findViewById(R.id.row_more);
            list = view.findViewById(R.id.row_list);
            list.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        }
    }
}
