package com.fenvato.birthdaycardmaker.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for Stickers.json (bundled, or cached as StickerData27): one entry per sticker
 * category, with its thumb and its sticker image paths ("assets://..." or a URL) in order.
 */
public class StickerData {
    @SerializedName("sticker")
    private List<Sticker> sticker;

    public static class Sticker {
        @SerializedName("thumb")
        private String thumb;
        @SerializedName("stickers")
        private List<String> stickers;

        public String getThumb() {
            return this.thumb;
        }

        public List<String> getStickers() {
            return this.stickers;
        }
    }

    public List<Sticker> getSticker() {
        return this.sticker;
    }
}
