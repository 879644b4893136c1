/*
 * Lists font file names and renders each row's preview in the typeface TextArtView.loadFont gives
 * for it. One name is held as the selection. The row whose name equals it gets the
 * text_item_selected background, and all other rows are transparent. A tap first moves the
 * selection and redraws the whole list, then tells the optional listener the tapped position, so
 * the listener sees the highlight already changed.
 */
package com.fenvato.birthdaycardmaker.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvato.birthdaycardmaker.R;
import com.fenvato.birthdaycardmaker.customview.TextArtView;

import java.util.List;

/**
 * Fonts under assets Font/, each shown as a sample in its own typeface, in the order given. The
 * selected font is highlighted; a tap selects it and reports its position.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Activity activity;
    private final List<String> fonts;
    private OnItemClickListener listener;
    private String selectedFont = "";

    public FontAdapter(Activity activity, List<String> fonts) {
        this.activity = activity;
        this.fonts = fonts;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Highlights the font with this file name; a name not in the list highlights none.
     */
    public void setSelectedFont(String font) {
        // Null is stored as an empty string, so the equals check in onBindViewHolder never sees
        // null. notifyDataSetChanged rebinds all rows because the previously highlighted position
        // is not kept.
        this.selectedFont = font == null ? "" : font;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(this.activity).inflate(R.layout.item_font, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION is skipped, since fonts.get would throw on it.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                setSelectedFont(FontAdapter.this.fonts.get(position));
                if (FontAdapter.this.listener != null) {
                    FontAdapter.this.listener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String font = this.fonts.get(position);
        // loadFont runs on every bind, including each rebind after a selection change.
        holder.preview.setTypeface(TextArtView.loadFont(this.activity, font));
        // A background is set in both branches, so a recycled holder drops the highlight of the
        // row it showed before.
        holder.preview.setBackgroundColor(font.equals(this.selectedFont)
                ? ContextCompat.getColor(this.activity, R.color.text_item_selected) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return this.fonts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView preview;

        Holder(View view) {
            super(view);
            this.preview = view.findViewById(R.id.font_preview);
        }
    }
}
