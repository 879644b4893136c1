/*
 * Declares Retrofit endpoints that each fetch one JSON file by a path relative to the base URL of
 * whichever Retrofit instance builds this interface; each method returns an unexecuted Call that
 * the caller must enqueue or execute.
 */
package app.support;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

import com.fenvato.birthdaycardmaker.data.AppConfig;
import com.fenvato.birthdaycardmaker.data.CardCatalog;
import com.fenvato.birthdaycardmaker.data.CategoryList;
import com.fenvato.birthdaycardmaker.data.StickerData;

import ads.AdItem;
import ads.CustomAdItem;

public interface ApiService {
    @GET("AdsData.json")
    Call<List<AdItem>> getAds();

    @GET("CustomAdsData.json")
    Call<List<CustomAdItem>> getCustomAds();

    @GET("Categories.json")
    Call<CategoryList> getCategories();

    @GET("Stickers.json")
    Call<StickerData> getStickers();

    @GET("Cards.json")
    Call<CardCatalog> getCards();

    @GET("AppLiveData.json")
    Call<AppConfig> getAppLiveData();
}
