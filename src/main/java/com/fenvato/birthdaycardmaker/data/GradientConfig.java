/*
 * Holds named gradients that Gson reads from a JSON object whose Gradient array lists items. Each
 * item has a name and its colors, kept as strings in the order given; turning those strings into
 * color values happens wherever they are read.
 */
package com.fenvato.birthdaycardmaker.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GradientConfig {
    @SerializedName("Gradient")
    private List<GradientItem> Gradient;

    public static class GradientItem {
        @SerializedName("colors")
        private List<String> colors;
        @SerializedName("name")
        private String name;

        public List<String> getColors() {
            return this.colors;
        }

        public String getName() {
            return this.name;
        }

        public void setColors(List<String> list) {
            this.colors = list;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public List<GradientItem> getGradient() {
        return this.Gradient;
    }

    public void setGradient(List<GradientItem> list) {
        this.Gradient = list;
    }
}
