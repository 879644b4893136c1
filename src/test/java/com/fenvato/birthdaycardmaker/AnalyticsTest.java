/*
 * Checks the rules the analytics path applies, reading the results from the MeasurementService
 * that events reach. An event from AdsApplication.logEvent must arrive with origin "app", its
 * value as the "value" parameter, and the origin repeated as "_o". User properties set through an
 * AnalyticsConnector are kept only for a known origin and a name without a leading underscore. A
 * foreign origin, a name with a space and a name with the reserved "firebase_" prefix must add no
 * event.
 */
package com.fenvato.birthdaycardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.gms.internal.measurement.MeasurementService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import app.analytics.AnalyticsConnector;
import app.analytics.AnalyticsConnectorImpl;
import app.core.FirebaseAppInfo;
import app.events.EventPublisher;

/** Events and user properties through the analytics connector, and what its rules drop. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void eventAndUserPropertyPassAndBadOnesAreDropped() {
        AdsApplication app = (AdsApplication) RuntimeEnvironment.getApplication();
        // The events that app.logEvent produced are read from this instance, so it must be the
        // service the app logs to.
        MeasurementService service = MeasurementService.getInstance(app, null, null, null, null);
        app.logEvent("edit_photo", "Clicked");
        List<MeasurementService.Event> events = service.getEvents();
        // Earlier events, for example from app start, may already be in the list, so only the
        // newest entry is checked.
        MeasurementService.Event last = events.get(events.size() - 1);
        assertEquals("app", last.origin);
        assertEquals("edit_photo", last.name);
        assertEquals("Clicked", last.params.getString("value"));
        assertEquals("app", last.params.getString("_o"));

        AnalyticsConnector connector = AnalyticsConnectorImpl.getInstance(
                new FirebaseAppInfo(FirebaseAppInfo.DEFAULT_APP_NAME, true), app, new EventPublisher());
        connector.setUserProperty("app", "favourite_card", "party");
        // These two calls should be rejected: one uses an origin other than "app", the other a
        // name beginning with an underscore. Their absence is checked below.
        connector.setUserProperty("nowhere", "bad_origin", "x");
        connector.setUserProperty("app", "_internal", "x");
        Map props = connector.getUserProperties(false);
        assertEquals("party", props.get("favourite_card"));
        assertFalse(props.containsKey("bad_origin"));
        assertFalse(props.containsKey("_internal"));

        // Snapshot of the event count: each of the three calls below must be dropped, so the count
        // must stay the same.
        int count = service.getEvents().size();
        connector.logEvent("nowhere", "edit_photo", null);
        app.logEvent("open screen", "home");
        app.logEvent("firebase_open", "home");
        assertEquals(count, service.getEvents().size());
    }
}
