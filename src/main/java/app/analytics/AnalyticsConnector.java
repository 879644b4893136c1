/*
 * Declares the analytics contract: set a user property, log an event with a Bundle, and read the
 * user properties back.
 */
package app.analytics;

import android.os.Bundle;

import java.util.Map;

public interface AnalyticsConnector {

  public void setUserProperty(String origin, String name, Object value);

  public void logEvent(String origin, String name, Bundle params);

  Map getUserProperties(boolean throwIfNullAppId);
}
