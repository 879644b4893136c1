/*
 * Lists saved cards as thumbnails from BirthdayCard.getThumbBitmap, each with edit and delete
 * buttons. One click handler, made per holder, serves the thumbnail and both buttons and tells
 * them apart by which view was clicked. It passes the holder's current position to the listener.
 * The adapter keeps the caller's list and has no method that changes it.
 */
package com.fenvato.birthdaycardmaker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvato.birthdaycardmaker.R;
import com.fenvato.birthdaycardmaker.data.BirthdayCard;

import java.util.ArrayList;

/**
 * The saved cards: each one's thumbnail, with edit and delete buttons. Taps are passed to the
 * listener with the card's position.
 */
public class SavedCardsAdapter extends RecyclerView.Adapter<SavedCardsAdapter.Holder> {

    /** Told which card was opened, deleted or edited, by position. */
    public interface SavedCardsListener {
        void onCardClick(int position);

        void onDeleteClick(int position);

        void onEditClick(int position);
    }

    private final Activity activity;
    private final ArrayList<BirthdayCard> cards;
    private SavedCardsListener listener;

    public SavedCardsAdapter(Activity activity, ArrayList<BirthdayCard> cards) {
        this.activity = activity;
        this.cards = cards;
    }

    public void setListener(SavedCardsListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(activity).inflate(R.layout.item_saved_card, parent, false));
        // One listener is shared, so the position lookup and the null and NO_POSITION checks sit
        // in one place.
        View.OnClickListener click = v -> {
            // The position is read at click time, not bind time, so after an item above is deleted
            // a tap still reports the row's current index.
            int p = holder.getAdapterPosition();
            if (listener == null || p == RecyclerView.NO_POSITION) return;
            if (v == holder.edit) listener.onEditClick(p);
            else if (v == holder.delete) listener.onDeleteClick(p);
            else listener.onCardClick(p);
        };
        holder.thumb.setOnClickListener(click);
        holder.edit.setOnClickListener(click);
        holder.delete.setOnClickListener(click);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // getThumbBitmap is called on every bind, with the activity as context, on the thread that
        // binds rows.
        holder.thumb.setImageBitmap(cards.get(position).getThumbBitmap(activity));
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final View edit;
        final View delete;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.saved_thumb);
            edit = view.findViewById(R.id.saved_edit);
            delete = view.findViewById(R.id.saved_delete);
        }
    }
}
