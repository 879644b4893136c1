/*
 * Shows a strip of ready-made drawables, one per aspect ratio, in the inherited thumbnail holder.
 */
package com.fenvato.birthdaycardmaker.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Aspect ratio icons, one a ratio.
 */
public class RatioAdapter extends ThumbStripAdapter {

    public RatioAdapter(Activity activity, ArrayList<Drawable> items) {
        super(activity, items);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The base class keeps items untyped, so each one is cast back to the Drawable the
        // constructor accepted.
        holder.image.setImageDrawable((Drawable) this.items.get(position));
    }
}
