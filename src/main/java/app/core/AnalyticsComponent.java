package app.core;

/**
 * Event published when analytics data collection is switched on or off; the analytics connector
 * subscribes to this type.
 */
public class AnalyticsComponent {
    private final boolean enabled;

    public AnalyticsComponent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
