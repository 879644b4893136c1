/*
 * Describes the card catalog JSON that Gson maps onto these classes. The top-level cards list
 * holds categories, each category holds its card designs under cards_details, and each design
 * holds the frame rectangles it lists. Every class only stores what Gson or the setters put in and
 * returns it unchanged. Whoever walks the tree must therefore allow for null lists and zero
 * numbers where keys are missing. The classes are static nested ones, which lets Gson build them
 * without an enclosing instance.
 */
package com.fenvato.birthdaycardmaker.data;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class CardCatalog {
    @SerializedName("cards")
    private List<CardCategory> cards;

    public static class CardCategory {
        @SerializedName("cards_details")
        private List<CardDesign> cards_details;
        @SerializedName("cat_no")
        private int cat_no;
        @SerializedName("grid")
        private int grid;
        /**
         * Kept as a double while grid is an int, so only this key can carry a fractional value;
         * Gson rejects a fractional number read into an int field.
         */
        @SerializedName("grid_hor")
        private double grid_hor;
        @SerializedName("height")
        private int height;
        /**
         * The name arrives as a JSON object mapping string keys to string values, not as a single
         * string, so a caller must choose which key to look up. Looking up an absent key gives
         * null.
         */
        @SerializedName("name")
        private HashMap<String, String> name;
        @SerializedName("thumb")
        private String thumb;
        @SerializedName("width")
        private int width;

        /**
         * One design inside a category. frame is null rather than empty when the JSON has no frame
         * key, so a design without rectangles must be checked before iterating.
         */
        public static class CardDesign {
            @SerializedName("card_no")
            private int card_no;
            @SerializedName("card_path")
            private String card_path;
            @SerializedName("frame")
            private List<FrameRect> frame;
            @SerializedName("thumb")
            private String thumb;

            /**
             * One rectangle with the upper-case keys X, Y, WIDTH, HEIGHT and SRNO, all ints. A
             * missing key reads as 0; for example, a frame without WIDTH has width 0.
             */
            public static class FrameRect {
                @SerializedName("HEIGHT")
                private int HEIGHT;
                @SerializedName("SRNO")
                private int SRNO;
                @SerializedName("WIDTH")
                private int WIDTH;
                @SerializedName("X")
                private int X;
                @SerializedName("Y")
                private int Y;

                public int getHEIGHT() {
                    return this.HEIGHT;
                }

                public int getSRNO() {
                    return this.SRNO;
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

                public void setHEIGHT(int height) {
                    this.HEIGHT = height;
                }

                public void setSRNO(int srno) {
                    this.SRNO = srno;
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

            public int getCard_no() {
                return this.card_no;
            }

            public String getCard_path() {
                return this.card_path;
            }

            public List<FrameRect> getFrame() {
                return this.frame;
            }

            public String getThumb() {
                return this.thumb;
            }

            public void setCard_no(int cardNo) {
                this.card_no = cardNo;
            }

            public void setCard_path(String cardPath) {
                this.card_path = cardPath;
            }

            public void setFrame(List<FrameRect> list) {
                this.frame = list;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }
        }

        public List<CardDesign> getCards_details() {
            return this.cards_details;
        }

        public int getCat_no() {
            return this.cat_no;
        }

        public int getGrid() {
            return this.grid;
        }

        public double getGrid_hor() {
            return this.grid_hor;
        }

        public int getHeight() {
            return this.height;
        }

        public HashMap<String, String> getName() {
            return this.name;
        }

        public String getThumb() {
            return this.thumb;
        }

        public int getWidth() {
            return this.width;
        }

        public void setCards_details(List<CardDesign> list) {
            this.cards_details = list;
        }

        public void setCat_no(int catNo) {
            this.cat_no = catNo;
        }

        public void setGrid(int grid) {
            this.grid = grid;
        }

        public void setGrid_hor(double gridHor) {
            this.grid_hor = gridHor;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setName(HashMap<String, String> hashMap) {
            this.name = hashMap;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    /**
     * Returns the same list Gson built, not a copy, so a caller's edits change the catalog held
     * here.
     */
    public List<CardCategory> getCards() {
        return this.cards;
    }

    public void setCards(List<CardCategory> list) {
        this.cards = list;
    }
}
