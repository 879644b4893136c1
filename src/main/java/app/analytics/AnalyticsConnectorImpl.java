package app.analytics;

import app.core.AnalyticsComponent;
import app.core.FirebaseAppInfo;

import app.common.Preconditions;

import app.events.EventPublisher;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.MeasurementService;

import app.measurement.AnalyticsProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link AnalyticsConnector} implementation.
 */
public class AnalyticsConnectorImpl implements AnalyticsConnector {

  /**
   * Volatile so that threads reading outside the lock only ever see a fully constructed instance.
   */
  private static volatile AnalyticsConnector instance;

  final Map listeners;

  final AnalyticsProvider connector;

  AnalyticsConnectorImpl(AnalyticsProvider connector) {
    // A null provider is rejected here, so the methods below never check it.
    Preconditions.checkNotNull(connector);
    this.connector = connector;
    this.listeners = new ConcurrentHashMap();
  }

  /**
   * Initializes {@link AnalyticsConnector} object.
   *
   * @param firebaseApp the app to initialize {@link AnalyticsConnector} with.
   * @param context The application context to initialize {@link AnalyticsConnector} with.
   * @param eventPublisher publisher for firebase events.
   * @return An instance of {@link AnalyticsConnector}.
   */
  public static AnalyticsConnector getInstance(
      FirebaseAppInfo firebaseApp, Context context, EventPublisher eventPublisher) {
    Preconditions.checkNotNull(firebaseApp);
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(eventPublisher);
    // Every argument is checked before locking, even when an instance already exists.
    Preconditions.checkNotNull(context.getApplicationContext());
    // The first check skips the lock once the instance is built. The second check stops two racing
    // threads from each building one. After the first call, the arguments of later calls have no
    // effect on the returned instance.
    if (instance == null) {
      synchronized (AnalyticsConnectorImpl.class) {
        if (instance == null) {
          // Holds at most the one data-collection flag below.
          Bundle bundle = new Bundle(/* capacity= */ 1);
          // Only the default app subscribes and sets the flag. Any other app passes an empty
          // bundle.
          if (firebaseApp.isDefaultApp()) {
            eventPublisher.subscribe(
                AnalyticsComponent.class,
                /* executor= */ Runnable::run,
                /* handler= */ event -> {
                  throw null;
                });
            bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
          }
          instance =
              new AnalyticsConnectorImpl(
                  MeasurementService.getInstance(
                      context, null, null, null, bundle)
                      .getProvider());
        }
      }
    }
    return instance;
  }

  /**
   * {@inheritDoc}
   *
   * <p>Forwards the event only if the origin, name and parameters pass validation.
   */
  @Override
  public void logEvent(String origin, String name, Bundle params) {
    // Null params become an empty bundle, so the checks and the provider never receive null.
    if (params == null) {
      params = new Bundle();
    }
    // Any failing check drops the event silently, with nothing logged or thrown. The call before
    // forwarding runs only after all three checks pass.
    if (!com.google.firebase.analytics.connector.internal.AnalyticsRules.isOriginAllowed(origin)) {
      return;
    }
    if (!com.google.firebase.analytics.connector.internal.AnalyticsRules.areNamesValid(name, params)) {
      return;
    }
    if (!com.google.firebase.analytics.connector.internal.AnalyticsRules.areParamsValid(origin, name, params)) {
      return;
    }
    com.google.firebase.analytics.connector.internal.AnalyticsRules.stampOrigin(origin, name, params);
    connector.logEvent(origin, name, params);
  }

  /**
   * {@inheritDoc}
   *
   * <p>Forwards the user property only if the origin and name pass validation.
   *
   * @param name - name of the user property
   * @param value - value to be set for the user property.
   * @see AnalyticsConnector
   */
  @Override
  public void setUserProperty(String origin, String name, Object value) {
    // Either failing check drops the property silently. The value itself is never checked.
    if (!com.google.firebase.analytics.connector.internal.AnalyticsRules.isOriginAllowed(origin)) {
      return;
    }
    if (!com.google.firebase.analytics.connector.internal.AnalyticsRules.isUserPropertyAllowed(origin, name)) {
      return;
    }
    connector.setUserProperty(origin, name, value);
  }

  /**
   * {@inheritDoc}
   *
   * <p>Returns the current set of user properties.
   */
  @Override
  public Map getUserProperties(boolean throwIfNullAppId) {
    // Only the flag is passed through; the other two arguments are always null.
    return connector.getUserProperties(
        null, null, throwIfNullAppId);
  }
}
