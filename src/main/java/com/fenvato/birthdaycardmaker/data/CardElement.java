/*
 * One element placed on a card: its position and size, an id, a string SRNO, a url, its picture as
 * encoded bytes, and its layout parameters wrapped in a LayoutHolder. The picture goes through
 * StorageHelper in the same way as BirthdayCard's images. getBitmap and getParams return null
 * rather than failing when nothing was set.
 */
package com.fenvato.birthdaycardmaker.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import storage.StorageHelper;

import java.io.Serializable;

public class CardElement implements Serializable, Cloneable {
    private static final long serialVersionUID = 1;
    private byte[] BITMAP;
    private int HEIGHT;
    private int id;
    /**
     * Package-private rather than private, so other classes in this package can reach the holder
     * directly.
     */
    LayoutHolder params;
    private String SRNO;
    private int X = 0;
    private int Y = 0;
    private int WIDTH = 0;
    private String url;

    /**
     * Object.clone is shallow, so the copy shares the BITMAP array and the params holder with the
     * original. setBitmap and setParams assign new objects, so calling either on one copy does not
     * change the other.
     */
    @Override // java.lang.Object
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Bitmap getBitmap(Context context) {
        byte[] bitmapBytes = this.BITMAP;
        // With no stored bytes, the method returns null without calling StorageHelper at all.
        if (bitmapBytes == null) {
            return null;
        }
        return StorageHelper.getInstance(context).decodeBitmap(bitmapBytes);
    }

    public int getHEIGHT() {
        return this.HEIGHT;
    }

    public int getId() {
        return this.id;
    }

    public RelativeLayout.LayoutParams getParams() {
        LayoutHolder layoutHolder = this.params;
        if (layoutHolder == null) {
            return null;
        }
        return layoutHolder.getLayoutParams();
    }

    public String getSRNO() {
        return this.SRNO;
    }

    public String getUrl() {
        return this.url;
    }

    public int getWIDTH() {
        return this.WIDTH;
    }

    public int getX() {
        return this.X;
    }

    public int getY() {
        return this.Y;
    }

    public void setBitmap(Context context, Bitmap bitmap) {
        this.BITMAP = StorageHelper.getInstance(context).encodeBitmap(bitmap);
    }

    public void setHEIGHT(int height) {
        this.HEIGHT = height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParams(RelativeLayout.LayoutParams layoutParams) {
        LayoutHolder layoutHolder = new LayoutHolder();
        this.params = layoutHolder;
        layoutHolder.setLayoutParams(layoutParams);
    }

    public void setSRNO(String srno) {
        this.SRNO = srno;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWIDTH(int width) {
        this.WIDTH = width;
    }

    public void setX(int x) {
        this.X = x;
    }

    public void setY(int y) {
        this.Y = y;
    }
}
