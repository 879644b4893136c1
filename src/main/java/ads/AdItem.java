package ads;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for one entry of AdsData.json: which ads a screen may show.
 */
public class AdItem {
    @SerializedName("screen")
    private String screen;
    @SerializedName("banner")
    private boolean banner;
    @SerializedName("interstitial")
    private boolean interstitial;

    public String getScreen() {
        return screen;
    }

    public boolean isBanner() {
        return banner;
    }

    public boolean isInterstitial() {
        return interstitial;
    }
}
