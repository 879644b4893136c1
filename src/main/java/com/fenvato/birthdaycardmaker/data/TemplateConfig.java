package com.fenvato.birthdaycardmaker.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson target for a template's card.json. Positions and sizes are in card-image pixels; the editor
 * scales them to the layout once card.png has loaded. A missing key reads as an empty list.
 */
public class TemplateConfig {
    @SerializedName("clipArtEntity")
    private List<CardArt.ClipArt> clipArtEntity = new ArrayList<>();
    @SerializedName("textArtEntity")
    private List<CardArt.TextArt> textArtEntity = new ArrayList<>();
    @SerializedName("IMAGEBean")
    private List<CardElement> IMAGEBean = new ArrayList<>();

    public List<CardArt.ClipArt> getClipArtEntity() {
        return this.clipArtEntity;
    }

    public List<CardArt.TextArt> getTextArtEntity() {
        return this.textArtEntity;
    }

    public List<CardElement> getIMAGEBean() {
        return this.IMAGEBean;
    }
}
