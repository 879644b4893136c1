// Stand-in for the measurement service of Google Play services, which AnalyticsConnectorImpl calls.
// It sends nothing anywhere: it keeps the events and user properties it is told, in memory.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import app.measurement.AnalyticsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasurementService {

    /**
     * One logged event.
     */
    public static class Event {
        public final String origin;
        public final String name;
        public final Bundle params;

        Event(String origin, String name, Bundle params) {
            this.origin = origin;
            this.name = name;
            this.params = params;
        }
    }

    private static MeasurementService instance;
    private final boolean collectionEnabled;
    private final List<Event> events = new ArrayList<>();
    private final Map<String, Object> properties = new HashMap<>();
    private final Map<String, String> propertyOrigins = new HashMap<>();

    private MeasurementService(Bundle params) {
        this.collectionEnabled = params == null || params.getBoolean("dataCollectionDefaultEnabled", true);
    }

    /**
     * The one service of the process; the arguments of the first call decide it. With
     * "dataCollectionDefaultEnabled" false in params it keeps nothing.
     */
    public static synchronized MeasurementService getInstance(Context context, String appId, String logTag, String appName, Bundle params) {
        if (instance == null) {
            instance = new MeasurementService(params);
        }
        return instance;
    }

    /**
     * The provider that feeds this service.
     */
    public AnalyticsProvider getProvider() {
        return new AnalyticsProvider() {
            @Override
            public void logEvent(String origin, String name, Bundle params) {
                if (collectionEnabled) {
                    synchronized (MeasurementService.this) {
                        events.add(new Event(origin, name, new Bundle(params)));
                    }
                }
            }

            @Override
            public void setUserProperty(String origin, String name, Object value) {
                if (!collectionEnabled) {
                    return;
                }
                synchronized (MeasurementService.this) {
                    if (value == null) {
                        properties.remove(name);
                        propertyOrigins.remove(name);
                    } else {
                        properties.put(name, value);
                        propertyOrigins.put(name, origin);
                    }
                }
            }

            @Override
            public Map<String, Object> getUserProperties(String origin, String namePrefix, boolean includeInternal) {
                Map<String, Object> result = new HashMap<>();
                synchronized (MeasurementService.this) {
                    for (Map.Entry<String, Object> entry : properties.entrySet()) {
                        String name = entry.getKey();
                        if ((origin == null || origin.equals(propertyOrigins.get(name)))
                                && (namePrefix == null || name.startsWith(namePrefix))
                                && (includeInternal || !name.startsWith("_"))) {
                            result.put(name, entry.getValue());
                        }
                    }
                }
                return result;
            }
        };
    }

    /**
     * A copy of the events kept so far, oldest first.
     */
    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
