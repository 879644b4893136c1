package app.core;

/**
 * The app an analytics connector is built for: its name and whether it collects data by default.
 */
public class FirebaseAppInfo {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private final String name;
    private final boolean dataCollectionDefaultEnabled;

    public FirebaseAppInfo(String name, boolean dataCollectionDefaultEnabled) {
        this.name = name;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    public boolean isDefaultApp() {
        return DEFAULT_APP_NAME.equals(name);
    }

    public boolean isDataCollectionDefaultEnabled() {
        return dataCollectionDefaultEnabled;
    }
}
