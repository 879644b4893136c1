/*
 * Checks what the splash's content fetch leaves behind. With a ContentServer on port 8089, the
 * fetched JSON must land in PrefsHelper under the 27-suffixed keys, a home stopped in the
 * background must switch to templates when it resumes, and a new home must start on templates.
 * With no server, stored values must survive and home must keep the bundled cards. waitFor polls
 * because the fetch completes off the main thread and its results arrive as posted work.
 */
package com.fenvato.birthdaycardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import app.support.PrefsHelper;
import contentserver.ContentServer;

/**
 * The splash's fetch from the content server stand-in (port 8089: run under flock), and the
 * fallback to what is stored and bundled when the server is down.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RemoteContentTest {

    /** Sleeps and runs the main looper until the condition holds, for at most 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of a 100 ms sleep and a looper idle; the assert after the loop fails
        // the test if the condition is still false.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String rowTitle(ActivityHome home, int row) {
        View root = home.getWindow().getDecorView();
        // Laying out at 720 by 1280 creates the list's children; row is a child index, so it works
        // only for rows on screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        RecyclerView list = home.findViewById(R.id.card_list);
        return ((TextView) list.getChildAt(row).findViewById(R.id.row_title)).getText().toString();
    }

    /** The stored value holds all the served file says (the Gson targets lose nothing). */
    static void assertStored(PrefsHelper prefs, String key, String file) throws Exception {
        // Both sides are parsed before comparing, so whitespace or formatting differences between
        // the served file and the stored string don't count; the path is relative to the working
        // directory.
        assertEquals(JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/contentserver/files", file)), "UTF-8")),
                JsonParser.parseString(prefs.getString(key)));
    }

    @Test
    public void fetchedTemplatesReachBackgroundHomeAndStartNextHomeOnTemplates() throws Exception {
        ContentServer server = new ContentServer(8089);
        // The server must be up before the splash starts, or its fetches fail as in the offline
        // test.
        server.start();
        try {
            // Home is on the bundled cards, then goes to the background before the fetch lands.
            ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).setup();
            ActivityHome open = controller.get();
            assertEquals(open.getString(R.string.title_cards), open.getTitle().toString());
            assertEquals(View.GONE, open.findViewById(R.id.homeCard).getVisibility());
            // Pausing, saving and stopping puts this home in the background before the fetch, so
            // the test covers a home that resumes after the data changed.
            controller.pause().saveInstanceState(new Bundle()).stop();
            boolean[] dataLoaded = {false};
            ((AdsApplication) open.getApplication()).setOnDataLoadedListener(() -> dataLoaded[0] = true);

            Robolectric.buildActivity(ActivitySplash.class).setup();
            waitFor(() -> dataLoaded[0]);
            PrefsHelper prefs = new PrefsHelper(open);
            assertStored(prefs, "TemplateData27", "Categories.json");
            assertStored(prefs, "CardsData27", "Cards.json");
            assertStored(prefs, "StickerData27", "Stickers.json");
            assertEquals("birthdaycardmaker", prefs.getString("UserNameInstagram"));
            // Resuming the stopped home is what lets it show the fetched templates: the title, the
            // visible homeCard and the first row.
            controller.start().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(open.getString(R.string.title_templates), open.getTitle().toString());
            assertEquals(View.VISIBLE, open.findViewById(R.id.homeCard).getVisibility());
            assertEquals("Birthday Templates", rowTitle(open, 0));

            // A home created after the fetch reads the stored templates straight away.
            ActivityHome next = Robolectric.buildActivity(ActivityHome.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Screens.shot(next, "home_templates");
            assertEquals(next.getString(R.string.title_templates), next.getTitle().toString());
            assertEquals("Party Templates", rowTitle(next, 1));
            NavigationView nav = next.findViewById(R.id.nav_view);
            // The instagram item shows once a user name is stored.
            assertTrue(nav.getMenu().findItem(R.id.nav_instagram).isVisible());
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverDownKeepsStoredValuesAndBundledCards() throws Exception {
        // Clearing the log first means only this test's AdsApplication entries are counted.
        ShadowLog.clear();
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // Stored before the splash runs, so the check below shows that a failed fetch leaves it in
        // place.
        new PrefsHelper(home).putString("UserNameInstagram", "kept");
        Robolectric.buildActivity(ActivitySplash.class).setup();
        // Four content fetches and two ad fetches fail.
        waitFor(() -> ShadowLog.getLogsForTag("AdsApplication").size() >= 6);

        PrefsHelper prefs = new PrefsHelper(home);
        assertEquals("kept", prefs.getString("UserNameInstagram"));
        // The templates key stays empty, so home keeps the bundled cards: cards title, hidden
        // homeCard, and the Birthday and Party rows.
        assertEquals("", prefs.getString("TemplateData27"));
        assertEquals(home.getString(R.string.title_cards), home.getTitle().toString());
        assertEquals(View.GONE, home.findViewById(R.id.homeCard).getVisibility());
        assertEquals("Birthday", rowTitle(home, 0));
        assertEquals("Party", rowTitle(home, 1));
        Screens.shot(home, "home_offline");
    }
}
