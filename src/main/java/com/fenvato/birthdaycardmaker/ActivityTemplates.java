/*
 * Shows one template category as a grid: the category arrives as JSON in the "CategoryData" extra
 * and is parsed with Gson, its title is picked in the device language with English as fallback,
 * and SingleCategoryAdapter fills a RecyclerView whose column count and spacing both come from the
 * category's grid value. The toolbar's Up button acts as back, every finish plays a fade-out, and
 * each resume loads or shows the banner.
 */
package com.fenvato.birthdaycardmaker;

import base.BaseActivity;

import app.support.GridSpacingDecoration;

import com.google.gson.Gson;
import com.fenvato.birthdaycardmaker.adapter.SingleCategoryAdapter;
import com.fenvato.birthdaycardmaker.data.CategoryList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

public class ActivityTemplates extends BaseActivity {
    private Activity activity;
    /**
     * Set to true when the category's name map has a key equal to the device language.
     */
    private boolean hasSystemLanguageName = false;
    private AdsApplication app;


    void loadAds() {
        // With no banner loaded yet the application is asked to load one; otherwise the loaded
        // banner is shown at once, and the listener shows it whenever a load completes.
        if (!app.bannerLoaded)
            app.loadBannerAd(getApplicationContext(),true);
       else app.showBannerForScreen(this, findViewById(R.id.bannerAd12),
                "templates");

        app.setBannerAdListener(new AdsApplication.BannerAdListener() {
            @Override
            public void onBannerLoaded(boolean loaded) {
                app.showBannerForScreen(activity, findViewById(R.id.bannerAd12),
                        "templates");
            }
        });

    }


    @Override
    public void finish() {
        super.finish();
        // Set right after finish, so every exit, including back, uses the stay and fade_out
        // animations.
        overridePendingTransition(R.anim.stay, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_category);
        app = (AdsApplication) getApplication();

        // Retrieve the toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Set the toolbar title color.
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.accent));
        // Replace the action bar.
        setSupportActionBar(toolbar);
        // Enable the action bar's Up button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        //get the activity intent and set the activity content
        Intent intent = getIntent();
        CategoryList.CategoryDetails categoryDetails = new Gson().fromJson(intent.getStringExtra("CategoryData"), CategoryList.CategoryDetails.class);
        //adapter

        String asSystemLang = Locale.getDefault().getLanguage();
        String translationKey = "";
        // Example: device language "de" with name keys "en" and "de" gives the "de" title; device
        // language "fr" with the same keys falls back to the "en" title.
        for (String key : categoryDetails.getName().keySet()) {
            if (key.equals(asSystemLang)) {
                hasSystemLanguageName = true;
                translationKey = asSystemLang;
            }
        }
        if (!hasSystemLanguageName) translationKey = "en";
        setTitle(categoryDetails.getName().get(translationKey));


        SingleCategoryAdapter adapter = new SingleCategoryAdapter(activity, categoryDetails, false);

        RecyclerView recyclerView = findViewById(R.id.category_recycler);
        // The same grid value sets both the span count and the decoration, e.g. grid 3 gives three
        // columns spaced for three.
        GridLayoutManager myGrid = new GridLayoutManager(activity, categoryDetails.getGrid()) ;
        myGrid.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(myGrid);
        recyclerView.addItemDecoration(new GridSpacingDecoration(categoryDetails.getGrid(),
                getResources().getDimensionPixelSize(R.dimen.rcv_gridSpacing), true));
        recyclerView.setAdapter(adapter);
    }//end onCreate

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up icon acts as back; true is returned for every item, so no item is passed on.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is loaded or shown each time the screen returns to the foreground.
        loadAds();
    }

}
