/*
 * Holds the app-wide settings that Gson reads from JSON. Gson fills each private field from the
 * key named in its @SerializedName annotation, so the Java field names do not have to match the
 * JSON. The two nested entry classes carry the same Name, URL and Version triple for the Ads and
 * Images lists. The setters let code build or patch a config by hand instead of parsing one.
 */
package com.fenvato.birthdaycardmaker.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Keys absent from the JSON leave the String and List fields null and the int fields 0. Callers
 * reading getAds, getImages or the id strings must therefore cope with null.
 */
public class AppConfig {
    @SerializedName("ADMOB_ID_BANNER")
    private String ADMOB_ID_BANNER;
    @SerializedName("ADMOB_ID_INTERSTITIAL")
    private String ADMOB_ID_INTERSTITIAL;
    @SerializedName("Ads")
    private List<AdEntry> Ads;
    @SerializedName("FollowUsOnInstagram")
    private String FollowUsOnInstagram;
    @SerializedName("Images")
    private List<ImageEntry> Images;
    @SerializedName("RefreshBanner")
    private int RefreshBanner;
    @SerializedName("RefreshInterstitial")
    private int RefreshInterstitial;
    /**
     * Declared as List<Object>, so Gson has no target type and returns each element as a generic
     * value: JSON objects become maps, arrays become lists, and numbers become Double, alongside
     * strings and booleans.
     */
    @SerializedName("Wordings")
    private List<Object> Wordings;

    public String getADMOB_ID_BANNER() {
        return ADMOB_ID_BANNER;
    }

    public String getADMOB_ID_INTERSTITIAL() {
        return ADMOB_ID_INTERSTITIAL;
    }

    public List<AdEntry> getAds() {
        return Ads;
    }

    public String getFollowUsOnInstagram() {
        return FollowUsOnInstagram;
    }

    public List<ImageEntry> getImages() {
        return Images;
    }

    public int getRefreshBanner() {
        return RefreshBanner;
    }

    public int getRefreshInterstitial() {
        return RefreshInterstitial;
    }

    public List<Object> getWordings() {
        return Wordings;
    }

    public void setADMOB_ID_BANNER(String bannerId) {
        this.ADMOB_ID_BANNER = bannerId;
    }

    public void setADMOB_ID_INTERSTITIAL(String interstitialId) {
        this.ADMOB_ID_INTERSTITIAL = interstitialId;
    }

    public void setAds(List<AdEntry> list) {
        this.Ads = list;
    }

    public void setFollowUsOnInstagram(String instagramUserName) {
        this.FollowUsOnInstagram = instagramUserName;
    }

    public void setImages(List<ImageEntry> list) {
        this.Images = list;
    }

    public void setRefreshBanner(int refreshBanner) {
        this.RefreshBanner = refreshBanner;
    }

    public void setRefreshInterstitial(int refreshInterstitial) {
        this.RefreshInterstitial = refreshInterstitial;
    }

    public void setWordings(List<Object> list) {
        this.Wordings = list;
    }

    /**
     * Each ad entry is one JSON object with Name, URL and Version keys. Version is an int, so an
     * entry without that key reads as 0.
     */
    public static class AdEntry {
        @SerializedName("Name")
        private String Name;
        @SerializedName("URL")
        private String URL;
        @SerializedName("Version")
        private int Version;

        public String getName() {
            return this.Name;
        }

        public String getURL() {
            return this.URL;
        }

        public int getVersion() {
            return this.Version;
        }

        public void setName(String name) {
            this.Name = name;
        }

        public void setURL(String url) {
            this.URL = url;
        }

        public void setVersion(int version) {
            this.Version = version;
        }
    }

    /**
     * Has the same fields and JSON keys as AdEntry but is a distinct type, so image entries and ad
     * entries cannot be mixed up in the two typed lists.
     */
    public static class ImageEntry {
        @SerializedName("Name")
        private String Name;
        @SerializedName("URL")
        private String URL;
        @SerializedName("Version")
        private int Version;

        public String getName() {
            return this.Name;
        }

        public String getURL() {
            return this.URL;
        }

        public int getVersion() {
            return this.Version;
        }

        public void setName(String name) {
            this.Name = name;
        }

        public void setURL(String url) {
            this.URL = url;
        }

        public void setVersion(int version) {
            this.Version = version;
        }
    }
}
