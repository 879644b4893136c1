/*
 * Shows the splash layout, starts ad reloading and remote config fetching, then after a delay
 * opens ActivityHome and finishes. The delay is four seconds with a network and two without.
 * Leaving the screen before then cancels the pending start and finishes the splash, so home does
 * not open.
 */
package com.fenvato.birthdaycardmaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

public class ActivitySplash   extends Activity {

    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts the home activity and closes the splash screen.
     */

    Runnable openHomeTask = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(getApplicationContext(), ActivityHome.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // A launcher start while this instance is not the task root means the task already exists,
        // so finishing here returns to it instead of stacking a second splash and home.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        AdsApplication app = ((AdsApplication) getApplication());
        app.reloadAds();
        app.fetchRemoteConfig();

        if (app.isNetworkAvailable())
            handler.postDelayed(openHomeTask, 4000L);
        else handler.postDelayed(openHomeTask, 2000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //remove callback
        handler.removeCallbacks(openHomeTask);
        finish();
    }


}
