package com.fenvato.birthdaycardmaker.data;

import android.content.Context;

/**
 * Holds the size of the card layout on screen and the size of the card image. getInstance
 * updates and returns the one shared holder; arts size themselves against the layout.
 */
public class ImageBeanHolder {
    private static ImageBeanHolder instance;
    private int[] layoutSize;
    private int[] bitmapSize;

    public static ImageBeanHolder getInstance(Context context, int[] layoutSize, int[] bitmapSize) {
        if (instance == null) {
            instance = new ImageBeanHolder();
        }
        instance.layoutSize = layoutSize;
        instance.bitmapSize = bitmapSize;
        return instance;
    }

    public int[] getLayoutSize() {
        return layoutSize;
    }
}
