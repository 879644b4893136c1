/*
 * Drives AdsApplication from ActivityHome under Robolectric and checks what it does. The first
 * test starts a local ContentServer on port 8089 and checks the home banner. It then reloads the
 * ad data, waits until the data's screen rules hide the "save" banner, compares interstitial calls
 * for two screens, and checks that destroying the activity takes the banner down. The second test
 * clicks the exit dialog's buttons and the rate dialog's positive button. Both rely on idle() to
 * run work posted to the main looper before asserting.
 */
package com.fenvato.birthdaycardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import adnetwork.BannerAd;
import contentserver.ContentServer;

/** Banners, interstitials, exit and rate dialogs through AdsApplication (server on 8089: flock). */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Runs the tasks queued on the main looper, so posted callbacks such as banner loads or click
     * handlers have finished before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeBannerAndTheScreenRulesOfAdsData() throws Exception {
        // The server starts before the activity so ad requests find it, and the finally block
        // stops it even when an assertion fails, which frees port 8089 for the other tests that
        // use it.
        ContentServer server = new ContentServer(8089);
        server.start();
        try {
            ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).setup();
            ActivityHome home = controller.get();
            AdsApplication app = (AdsApplication) home.getApplication();
            // Lets the banner's load callbacks run; without this the container's first child and
            // bannerLoaded would not be set yet.
            idle();
            ViewGroup banner = home.findViewById(R.id.bannerAd12);
            assertTrue(banner.getChildAt(0) instanceof BannerAd);
            assertTrue(app.bannerLoaded);

            // The reload completes asynchronously, so the check below is polled, and each poll
            // applies the "save" screen rule again to a fresh container.
            app.reloadAds();
            ViewGroup other = new android.widget.FrameLayout(home);
            // AdsData.json gives "save" no banner.
            RemoteContentTest.waitFor(() -> {
                app.showBannerForScreen(home, other, "save");
                return other.getVisibility() == View.GONE;
            });
            // Each screen gets two calls with an idle between them, so anything the first call
            // posts has run. Only the state after the second call is checked: no alert for "home",
            // a cross-promotion alert for "cards".
            app.showInterstitial(home, "home");
            idle();
            app.showInterstitial(home, "home");
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            app.showInterstitial(home, "cards");
            idle();
            app.showInterstitial(home, "cards");
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                    .startsWith("Try Party Invitation Maker\nhttps://"));

            // Taking the activity through pause, stop and destroy is what makes the app detach the
            // banner: the container ends empty and bannerLoaded false.
            controller.pause().stop().destroy();
            assertEquals(0, banner.getChildCount());
            assertFalse(app.bannerLoaded);
        } finally {
            server.stop();
        }
    }

    @Test
    public void exitAsksFirstAndRateOffersTheStorePage() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        AdsApplication app = (AdsApplication) home.getApplication();
        // The negative button only dismisses, so the activity keeps running; a second exit request
        // answered positively finishes it.
        app.handleExit(home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(home.isFinishing());
        app.handleExit(home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());

        // The rate dialog gets the "apprater" editor, so its positive button can record
        // "dontshowagain" there and then start an ACTION_VIEW intent on the store link string.
        SharedPreferences rater = home.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        app.showRateDialog(home, rater.edit());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(rater.getBoolean("dontshowagain", false));
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(home.getString(R.string.str_social_appDownloadLink), store.getDataString());
    }
}
