package ads;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for one entry of CustomAdsData.json: a house ad for another app, shown in the
 * interstitial, with the store link it opens.
 */
public class CustomAdItem {
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
