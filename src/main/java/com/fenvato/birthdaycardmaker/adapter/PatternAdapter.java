/*
 * Shows background pattern thumbnails, passing the inherited showAsset the path Pattern/ plus each
 * item's string form.
 */
package com.fenvato.birthdaycardmaker.adapter;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Background patterns, read from assets Pattern/<name>.
 */
public class PatternAdapter extends ThumbStripAdapter {

    public PatternAdapter(Activity activity, ArrayList items) {
        super(activity, items);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        showAsset(holder.image, "Pattern/" + this.items.get(position));
    }
}
