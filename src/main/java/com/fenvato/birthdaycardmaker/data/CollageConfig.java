/*
 * Describes collage layouts that Gson reads from JSON. The top-level Collage list holds layouts,
 * each with a Size and an Array of rows, and each row is a list of cells. A cell carries its own
 * id and a parentId, an orientation, a weight and weightSum, width and height, margins and a cMask
 * flag. The classes hold values and do no checking, so a missing key leaves lists null, numbers 0
 * and the flag false.
 */
package com.fenvato.birthdaycardmaker.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollageConfig {
    @SerializedName("Collage")
    private List<CollageLayout> Collage;

    public static class CollageLayout {
        /**
         * This is two levels of lists: each outer element is itself a JSON array of cells. For
         * example, Array.get(0).get(1) is the second cell of the first inner list.
         */
        @SerializedName("Array")
        private List<List<CollageCell>> Array;
        @SerializedName("Size")
        private int Size;

        public static class CollageCell {
            @SerializedName("cMask")
            private boolean cMask;
            @SerializedName("height")
            private int height;
            @SerializedName("id")
            private int id;
            /**
             * Gson reads each margin number as a Double, so both 4 and 4.5 fit, while the cell's
             * int fields reject a fractional value.
             */
            @SerializedName("margin")
            private List<Double> margin;
            @SerializedName("orientation")
            private int orientation;
            @SerializedName("parentId")
            private int parentId;
            /**
             * weight and weightSum both read as 0 when absent, so a caller dividing weight by
             * weightSum must handle a zero sum.
             */
            @SerializedName("weight")
            private int weight;
            @SerializedName("weightSum")
            private int weightSum;
            @SerializedName("width")
            private int width;

            public int getHeight() {
                return this.height;
            }

            public int getId() {
                return this.id;
            }

            public List<Double> getMargin() {
                return this.margin;
            }

            public int getOrientation() {
                return this.orientation;
            }

            public int getParentId() {
                return this.parentId;
            }

            public int getWeight() {
                return this.weight;
            }

            public int getWeightSum() {
                return this.weightSum;
            }

            public int getWidth() {
                return this.width;
            }

            /**
             * The getter uses the is prefix for the boolean field; a cell without a cMask key
             * reads false.
             */
            public boolean isCMask() {
                return this.cMask;
            }

            public void setCMask(boolean cMask) {
                this.cMask = cMask;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setMargin(List<Double> list) {
                this.margin = list;
            }

            public void setOrientation(int orientation) {
                this.orientation = orientation;
            }

            public void setParentId(int parentId) {
                this.parentId = parentId;
            }

            public void setWeight(int weight) {
                this.weight = weight;
            }

            public void setWeightSum(int weightSum) {
                this.weightSum = weightSum;
            }

            public void setWidth(int width) {
                this.width = width;
            }
        }

        public List<List<CollageCell>> getArray() {
            return this.Array;
        }

        public int getSize() {
            return this.Size;
        }

        public void setArray(List<List<CollageCell>> list) {
            this.Array = list;
        }

        public void setSize(int size) {
            this.Size = size;
        }
    }

    public List<CollageLayout> getCollage() {
        return this.Collage;
    }

    public void setCollage(List<CollageLayout> list) {
        this.Collage = list;
    }
}
