/*
 * Keeps the saved cards in one process-wide instance, which loads and stores the whole list under
 * the "CardList" key through StorageHelper. getInstance records the latest Context, which every
 * later storage call uses, so it must run before the other methods. Changes made by addCard,
 * removeCardById or setCardList live only in memory until saveCardList writes them.
 */
package com.fenvato.birthdaycardmaker.data;

import android.content.Context;

import storage.StorageHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class CardManager implements Serializable {
    private static CardManager instance;
    static Context projectContext;
    private static final long serialVersionUID = 1;
    private ArrayList<BirthdayCard> cardList;
    final String KEY_CARDLIST = "CardList";

    public static CardManager getInstance(Context context) {
        projectContext = context;
        if (instance == null) {
            instance = new CardManager();
        }
        return instance;
    }

    public int addCard(BirthdayCard birthdayCard) {
        if (this.cardList == null) {
            // Not loaded yet in this process: the stored cards come first, so a save keeps them.
            getCardList();
        }
        // A card whose id is already listed replaces that entry in place; any other card is
        // treated as new.
        for (int i = 0; i < this.cardList.size(); i++) {
            if (this.cardList.get(i).getCardId() == birthdayCard.getCardId()) {
                this.cardList.set(i, birthdayCard);
                return birthdayCard.getCardId();
            }
        }
        // The millisecond clock is cast to int, which keeps only its low 32 bits, so a new id can
        // be negative.
        birthdayCard.setCardId((int) Calendar.getInstance().getTimeInMillis());
        this.cardList.add(birthdayCard);
        return birthdayCard.getCardId();
    }

    /**
     * Neither this method nor removeCardById loads the list; before any load they return null and
     * false.
     */
    public BirthdayCard getCardById(int cardId) {
        if (this.cardList != null) {
            for (int i = 0; i < this.cardList.size(); i++) {
                if (this.cardList.get(i).getCardId() == cardId) {
                    return this.cardList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Reads storage again on each call and replaces cardList, so additions not yet saved are
     * dropped. When nothing is stored, an empty list is written at once.
     */
    public ArrayList<BirthdayCard> getCardList() {
        StorageHelper storageHelper = StorageHelper.getInstance(projectContext);
        ArrayList<BirthdayCard> arrayList = storageHelper.getObject("CardList", ArrayList.class);
        if (arrayList == null) {
            this.cardList = new ArrayList<>();
            storageHelper.putObject("CardList", this.cardList);
        } else {
            this.cardList = arrayList;
        }
        return this.cardList;
    }

    public boolean removeCardById(int cardId) {
        if (this.cardList != null) {
            for (int i = 0; i < this.cardList.size(); i++) {
                if (this.cardList.get(i).getCardId() == cardId) {
                    this.cardList.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    public void saveCardList() {
        StorageHelper.getInstance(projectContext).putObject("CardList", this.cardList);
    }

    public void setCardList(ArrayList<BirthdayCard> cards) {
        this.cardList = new ArrayList<>();
        this.cardList.addAll(cards);
    }
}
