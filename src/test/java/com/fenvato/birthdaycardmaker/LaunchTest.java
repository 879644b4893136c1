/*
 * Follows a plain launch: ActivitySplash starts nothing before 3.9 s and has started ActivityHome
 * by 4.1 s, and a home built from that intent fills card_list from the bundled data once its
 * posted work has run.
 */
package com.fenvato.birthdaycardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensHomeAfterDelayAndHomeListsBundledCards() {
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        // The two idles straddle the four-second mark: 3900 ms shows nothing yet, and 200 ms more
        // reaches 4100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());

        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
        // Lets home's posted card load finish before the adapter is counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.card_list);
        // The bundled Cards.json has two categories, so each is a row.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
