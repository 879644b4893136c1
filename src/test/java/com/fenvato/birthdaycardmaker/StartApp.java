package com.fenvato.birthdaycardmaker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import contentserver.ContentServer;

/**
 * The README's start command (mvn -B test -Dtest=StartApp), left out of the test run: starts the
 * content server stand-in, launches the splash, follows it to home and writes each screen it
 * shows to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer server = new ContentServer(8089);
        server.start();
        try {
            ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
            Screens.settle();
            Screens.shot(splash, "splash");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Intent next = shadowOf(splash).getNextStartedActivity();
            ActivityHome home = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
            Screens.settle();
            Screens.shot(home, "home");
            home.findViewById(R.id.homeCard).performClick();
            Screens.settle();
            Screens.shot(home, "home_cards");
        } finally {
            server.stop();
        }
    }
}
