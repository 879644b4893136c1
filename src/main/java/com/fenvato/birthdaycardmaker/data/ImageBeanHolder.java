package com.fenvato.birthdaycardmaker.data;

import android.content.Context;

/**
 * Holds the size of the card layout on screen and the size of the card image, so arts can convert
 * between layout pixels and card-image pixels. getInstance updates and returns the one shared
 * holder.
 */
public class ImageBeanHolder {
    private static ImageBeanHolder instance;
    private Context context;
    private int[] layoutSize;
    private int[] bitmapSize;

    public static ImageBeanHolder getInstance(Context context, int[] layoutSize, int[] bitmapSize) {
        if (instance == null) {
            instance = new ImageBeanHolder();
        }
        instance.context = context;
        instance.layoutSize = layoutSize;
        instance.bitmapSize = bitmapSize;
        return instance;
    }

    public int[] getLayoutSize() {
        return layoutSize;
    }

    public int[] getBitmapSize() {
        return bitmapSize;
    }

    /**
     * Layout pixels per card-image pixel across; 1 while either size is still unknown.
     */
    public float getScaleX() {
        return bitmapSize[0] == 0 || layoutSize[0] == 0 ? 1f : layoutSize[0] / (float) bitmapSize[0];
    }

    public float getScaleY() {
        return bitmapSize[1] == 0 || layoutSize[1] == 0 ? 1f : layoutSize[1] / (float) bitmapSize[1];
    }
}
