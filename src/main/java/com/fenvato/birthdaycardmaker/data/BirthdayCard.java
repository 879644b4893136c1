/*
 * A saved card: its element, clip-art and text-art lists, plus the full image and a thumbnail. The
 * images are kept as byte arrays so the object can stay Serializable, since an Android Bitmap is
 * not. The bitmap getters and setters convert through StorageHelper's decodeBitmap and
 * encodeBitmap, which is why they need a Context.
 */
package com.fenvato.birthdaycardmaker.data;

import android.content.Context;
import android.graphics.Bitmap;

import storage.StorageHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class BirthdayCard implements Serializable {
    /**
     * Java serialization compares this value when reading an object back, so changing it makes
     * earlier serialized forms of this class unreadable.
     */
    private static final long serialVersionUID = 1;
    private byte[] cardBitmap;
    /**
     * This is the key that CardManager matches on to find, replace and remove a card.
     */
    private int cardId;
    private int cardIndex;
    private ArrayList<CardElement> childViewList;
    private ArrayList<CardArt.ClipArt> clipartList;
    private ArrayList<CardArt.TextArt> textartList;
    private byte[] thumbBitmap;

    public Bitmap getCardBitmap(Context context) {
        return StorageHelper.getInstance(context).decodeBitmap(this.cardBitmap);
    }

    public int getCardId() {
        return this.cardId;
    }

    public int getCardIndex() {
        return this.cardIndex;
    }

    public ArrayList<CardElement> getChildViewList() {
        return this.childViewList;
    }

    public ArrayList<CardArt.ClipArt> getClipartList() {
        return this.clipartList;
    }

    public ArrayList<CardArt.TextArt> getTextartList() {
        return this.textartList;
    }

    public Bitmap getThumbBitmap(Context context) {
        return StorageHelper.getInstance(context).decodeBitmap(this.thumbBitmap);
    }

    /**
     * A null bitmap is skipped, so the previously stored bytes stay in place; setThumbBitmap
     * passes its argument on without this check.
     */
    public void setCardBitmap(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            this.cardBitmap = StorageHelper.getInstance(context).encodeBitmap(bitmap);
        }
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public void setCardIndex(int cardIndex) {
        this.cardIndex = cardIndex;
    }

    public void setChildViewList(ArrayList<CardElement> arrayList) {
        this.childViewList = arrayList;
    }

    public void setClipartList(ArrayList<CardArt.ClipArt> arrayList) {
        this.clipartList = arrayList;
    }

    public void setTextartList(ArrayList<CardArt.TextArt> arrayList) {
        this.textartList = arrayList;
    }

    public void setThumbBitmap(Context context, Bitmap bitmap) {
        this.thumbBitmap = StorageHelper.getInstance(context).encodeBitmap(bitmap);
    }
}
