/*
 * Shows collage layout thumbnails from one assets subfolder, passing each built path to the
 * inherited showAsset.
 */
package com.fenvato.birthdaycardmaker.adapter;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Layout thumbnails for one photo count, read from assets Collages/<folder>/<name>.
 */
public class CollageAdapter extends ThumbStripAdapter {
    private final String folder;

    public CollageAdapter(Activity activity, ArrayList items, String folder) {
        super(activity, items);
        this.folder = folder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // With folder f and item n the asset path is Collages/f/n; items are used through their
        // string form.
        showAsset(holder.image, "Collages/" + this.folder + "/" + this.items.get(position));
    }
}
