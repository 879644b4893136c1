/*
 * Exercises three paths of ActivitySplash, each started with the launcher intent. With no network
 * it opens home after two seconds; when it is not the task root it finishes at once; and when
 * paused before its delay it finishes and never opens home. Delays are driven by idling the main
 * looper for set times, and each negative check first idles past the point where home would have
 * been started.
 */
package com.fenvato.birthdaycardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** The splash's wait and the two ways it closes without opening home (LaunchTest: 4 s online). */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Builds the MAIN and LAUNCHER intent a home screen sends, aimed at ActivitySplash.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), ActivitySplash.class);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void launcherStartWithoutNetworkOpensHomeAfterTwoSeconds() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network as the active one makes the splash see no connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launcher()).setup().get();
        // 1900 ms shows nothing started; the next 200 ms cross the two-second mark.
        idle(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertEquals(ActivityHome.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void secondLauncherStartOnlyClosesItself() {
        ActivityController<ActivitySplash> second = Robolectric.buildActivity(ActivitySplash.class, launcher());
        // Set before setup so the splash already sees itself as not the task root when it is
        // created, as when the app is running beneath it.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();
        assertTrue(second.get().isFinishing());
        // 5000 ms passes both the two- and four-second delays, so any pending open would have run.
        idle(5000);
        assertNull(shadowOf(second.get()).getNextStartedActivity());
    }

    @Test
    public void leavingSplashCancelsTheOpen() {
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class, launcher()).setup();
        idle(1000);
        // Pausing at one second, before any delay ends, is enough to finish the splash and drop
        // the pending open.
        splash.pause();
        assertTrue(splash.get().isFinishing());
        idle(5000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
