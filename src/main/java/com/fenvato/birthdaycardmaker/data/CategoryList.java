package com.fenvato.birthdaycardmaker.data;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

/**
 * Gson target for Categories.json, the template catalog stored as "TemplateData27". Like
 * CardCatalog, an absent key leaves an object field null and a number 0.
 */
public class CategoryList {
    @SerializedName("category")
    private List<CategoryDetails> category;

    /**
     * One template category. Width and height are the templates' image size, which gives the
     * thumbnails their shape.
     */
    public static class CategoryDetails {
        @SerializedName("name")
        private HashMap<String, String> name;
        @SerializedName("grid")
        private int grid;
        /** Items across a row of the home list; a double so fractions show a part of the next one. */
        @SerializedName("grid_hor")
        private double grid_hor;
        @SerializedName("thumb")
        private String thumb;
        @SerializedName("width")
        private int width;
        @SerializedName("height")
        private int height;
        @SerializedName("templates")
        private List<TemplateDetails> templates;

        /** One template: its id names the zip and the cached folder, card_url is the zip to fetch. */
        public static class TemplateDetails {
            @SerializedName("id")
            private String id;
            @SerializedName("thumb")
            private String thumb;
            @SerializedName("card_url")
            private String card_url;

            public String getId() {
                return this.id;
            }

            public String getThumb() {
                return this.thumb;
            }

            public String getCard_url() {
                return this.card_url;
            }
        }

        public HashMap<String, String> getName() {
            return this.name;
        }

        public int getGrid() {
            return this.grid;
        }

        public double getGrid_hor() {
            return this.grid_hor;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        public List<TemplateDetails> getTemplates() {
            return this.templates;
        }
    }

    public List<CategoryDetails> getCategory() {
        return this.category;
    }
}
