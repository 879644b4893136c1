package app.measurement;

import android.os.Bundle;

import java.util.Map;

/**
 * The measurement service events and user properties are forwarded to.
 */
public interface AnalyticsProvider {
    void logEvent(String origin, String name, Bundle params);

    /**
     * A null value clears the property.
     */
    void setUserProperty(String origin, String name, Object value);

    /**
     * The user properties set, limited to one origin and a name prefix when they are not null;
     * names starting with "_" only when includeInternal is true.
     */
    Map<String, Object> getUserProperties(String origin, String namePrefix, boolean includeInternal);
}
