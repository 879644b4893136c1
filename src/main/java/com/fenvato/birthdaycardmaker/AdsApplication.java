package com.fenvato.birthdaycardmaker;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

import adnetwork.BannerAd;
import adnetwork.InterstitialAd;
import ads.AdItem;
import ads.CustomAdItem;
import app.analytics.AnalyticsConnector;
import app.analytics.AnalyticsConnectorImpl;
import app.core.FirebaseAppInfo;
import app.events.EventPublisher;
import app.support.ApiService;
import app.support.PrefsHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app: sets up image loading, fetches the remote content into PrefsHelper, runs the ads
 * through the ad network and forwards events to analytics. Listeners are always called on the
 * main thread.
 */
public class AdsApplication extends Application {

    public interface BannerAdListener {
        void onBannerLoaded(boolean loaded);
    }

    public interface OnDataLoadedListener {
        void onDataLoaded();
    }

    public interface TemplateListener {
        void onTemplatesLoaded();
    }

    /**
     * Saves one fetched body.
     */
    private interface Store<T> {
        void save(T body);
    }

    public boolean bannerLoaded = false;
    private boolean bannerLoading = false;
    private BannerAd bannerAd;
    private InterstitialAd interstitialAd;
    private int customAdIndex = 0;
    private List<AdItem> adItems;
    private List<CustomAdItem> customAdItems;
    private BannerAdListener bannerAdListener;
    private OnDataLoadedListener onDataLoadedListener;
    private TemplateListener templateListener;
    private ApiService api;
    private PrefsHelper prefs;
    private AnalyticsConnector analytics;
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(PrefsHelper.imageOptions)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheSize(50 * 1024 * 1024)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build());
        }
        prefs = new PrefsHelper(this);
        api = new Retrofit.Builder().baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson)).build().create(ApiService.class);
        analytics = AnalyticsConnectorImpl.getInstance(
                new FirebaseAppInfo(FirebaseAppInfo.DEFAULT_APP_NAME, true), this, new EventPublisher());
    }

    /**
     * Runs the call in the background; a body that arrives is saved on the main thread, and done
     * then runs there with whether one was saved. A failure leaves everything stored as it was.
     */
    private <T> void fetch(Call<T> call, Store<T> store, Store<Boolean> done) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                mainHandler.post(() -> {
                    boolean ok = response.isSuccessful() && response.body() != null;
                    if (ok) {
                        store.save(response.body());
                    }
                    done.save(ok);
                });
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                Log.w("AdsApplication", "fetch " + c.request().url() + " failed: " + t);
                mainHandler.post(() -> done.save(false));
            }
        });
    }

    /**
     * Fetches the cards, template categories, stickers and app settings. When all four have
     * settled and at least one was stored, the template and data-loaded listeners are told.
     */
    public void fetchRemoteConfig() {
        final int[] pending = {4};
        final boolean[] stored = {false};
        Store<Boolean> done = ok -> {
            stored[0] |= ok;
            if (--pending[0] == 0 && stored[0]) {
                if (templateListener != null) {
                    templateListener.onTemplatesLoaded();
                }
                if (onDataLoadedListener != null) {
                    onDataLoadedListener.onDataLoaded();
                }
            }
        };
        fetch(api.getAppLiveData(), body -> {
            if (body.getFollowUsOnInstagram() != null) {
                prefs.putString("UserNameInstagram", body.getFollowUsOnInstagram());
            }
        }, done);
        fetch(api.getCards(), body -> prefs.putString("CardsData27", gson.toJson(body)), done);
        fetch(api.getCategories(), body -> prefs.putString("TemplateData27", gson.toJson(body)), done);
        fetch(api.getStickers(), body -> prefs.putString("StickerData27", gson.toJson(body)), done);
    }

    /**
     * Fetches which screens show which ads, and the house ads the interstitial shows.
     */
    public void reloadAds() {
        fetch(api.getAds(), body -> adItems = body, ok -> { });
        fetch(api.getCustomAds(), body -> customAdItems = body, ok -> { });
    }

    /**
     * Screens missing from AdsData.json show a banner and no interstitial.
     */
    private boolean adAllowed(String screen, boolean banner) {
        if (adItems != null) {
            for (AdItem item : adItems) {
                if (screen.equals(item.getScreen())) {
                    return banner ? item.isBanner() : item.isInterstitial();
                }
            }
        }
        return banner;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.bannerAdListener = listener;
    }

    public void setOnDataLoadedListener(OnDataLoadedListener listener) {
        this.onDataLoadedListener = listener;
    }

    public void setTemplateListener(TemplateListener listener) {
        this.templateListener = listener;
    }

    /**
     * Loads the one banner the screens share; once loaded, the banner listener is told when
     * notifyListener is true.
     */
    public void loadBannerAd(Context context, boolean notifyListener) {
        if (bannerAd == null) {
            bannerAd = new BannerAd(context.getApplicationContext());
        }
        final BannerAd banner = bannerAd;
        bannerLoading = true;
        banner.load(loaded -> {
            // A banner dropped by releaseAds meanwhile no longer counts.
            if (banner != bannerAd) {
                return;
            }
            bannerLoading = false;
            bannerLoaded = loaded;
            if (notifyListener && bannerAdListener != null) {
                bannerAdListener.onBannerLoaded(loaded);
            }
        });
    }

    /**
     * Moves the loaded banner into the container (a ViewGroup); hides the container on screens
     * that show no banner. Does nothing before the banner has loaded.
     */
    public void showBannerForScreen(Activity activity, View container, String screen) {
        if (!(container instanceof ViewGroup) || !bannerLoaded || bannerAd == null) {
            return;
        }
        ViewGroup group = (ViewGroup) container;
        if (!adAllowed(screen, true)) {
            group.setVisibility(View.GONE);
            return;
        }
        if (bannerAd.getParent() != group) {
            if (bannerAd.getParent() instanceof ViewGroup) {
                ((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
            }
            group.removeAllViews();
            group.addView(bannerAd);
        }
        group.setVisibility(View.VISIBLE);
    }

    /**
     * Logs the screen and gets its ads ready: the banner if it is not loaded, and an interstitial
     * when the screen may show one.
     */
    public void loadContent(Activity activity, String screen) {
        logEvent("open_screen", screen);
        if (!bannerLoaded && !bannerLoading && adAllowed(screen, true)) {
            loadBannerAd(activity, true);
        }
        if (adAllowed(screen, false)) {
            preloadInterstitial();
        }
    }

    private void preloadInterstitial() {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd();
        }
        if (!interstitialAd.isLoaded()) {
            interstitialAd.load(null);
        }
    }

    /**
     * Shows the interstitial when the screen may show one and it has loaded, then loads the next;
     * otherwise only starts loading. The text is the next house ad, if any.
     */
    public void showInterstitial(Activity activity, String screen) {
        if (!adAllowed(screen, false)) {
            return;
        }
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            String text = "Ad";
            if (customAdItems != null && !customAdItems.isEmpty()) {
                CustomAdItem item = customAdItems.get(customAdIndex++ % customAdItems.size());
                text = item.getTitle() + "\n" + item.getUrl();
            }
            if (interstitialAd.show(activity, text)) {
                logEvent("interstitial_shown", screen);
            }
        }
        preloadInterstitial();
    }

    /**
     * Asks before leaving; yes finishes the activity.
     */
    public void handleExit(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_app_question)
                .setPositiveButton(R.string.yes, (dialog, which) -> activity.finish())
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Offers the store page; rating there also stops further prompts through the editor.
     */
    public void showRateDialog(Activity activity, SharedPreferences.Editor editor) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    editor.putBoolean("dontshowagain", true).apply();
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.str_social_appDownloadLink))));
                    } catch (ActivityNotFoundException e) {
                        Log.w("AdsApplication", "no app opens the store page: " + e);
                    }
                })
                .setNegativeButton(R.string.rate_later, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Drops the banner (taking it out of its screen) and the interstitial; the next loadContent
     * loads them again.
     */
    public void releaseAds() {
        if (bannerAd != null && bannerAd.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
        }
        bannerAd = null;
        interstitialAd = null;
        bannerLoaded = false;
        bannerLoading = false;
        bannerAdListener = null;
    }

    /**
     * Sends the event, with the value under "value", from the "app" origin.
     */
    public void logEvent(String name, String value) {
        Bundle params = new Bundle();
        if (value != null) {
            params.putString("value", value);
        }
        analytics.logEvent("app", name, params);
    }
}
