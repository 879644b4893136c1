package app.support;

import java.util.List;

import t4.f_2;

import com.fenvato.birthdaycardmaker.data.AppConfig;
import com.fenvato.birthdaycardmaker.data.CardCatalog;
import com.fenvato.birthdaycardmaker.data.CategoryList;
import com.fenvato.birthdaycardmaker.data.StickerData;

import ads.AdItem;
import ads.CustomAdItem;

/**
 * Each call takes no arguments and fetches one JSON file named in its annotation, returning its
 * parsed contents.
 */
public interface ApiService {
    @f_2("AdsData.json")
    r4.d_2<List<AdItem>> getAds();

    @f_2("CustomAdsData.json")
    r4.d_2<List<CustomAdItem>> getCustomAds();

    @f_2("Categories.json")
    r4.d_2<CategoryList> getCategories();

    @f_2("Stickers.json")
    r4.d_2<StickerData> getStickers();

    @f_2("Cards.json")
    r4.d_2<CardCatalog> getCards();

    @f_2("AppLiveData.json")
    r4.d_2<AppConfig> getAppLiveData();
}
