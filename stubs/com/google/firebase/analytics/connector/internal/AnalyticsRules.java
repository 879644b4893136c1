// Stand-in for the analytics connector's rule checks of Firebase, which AnalyticsConnectorImpl
// calls: which origins may log, and what event names, parameter keys, values and user property
// names are accepted.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public class AnalyticsRules {
    private static final List<String> ORIGINS = Arrays.asList("app", "am", "auto", "fcm", "fiam", "fdl", "crash");
    private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};
    private static final int MAX_PARAMS = 25;
    private static final int MAX_VALUE_LENGTH = 100;

    /**
     * Non-empty, at most maxLength chars, a letter first, then letters, digits or '_', and no
     * reserved prefix.
     */
    static boolean isValidName(String name, int maxLength) {
        if (name == null || name.isEmpty() || name.length() > maxLength || !Character.isLetter(name.charAt(0))) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!(c == '_' || (c < 128 && Character.isLetterOrDigit(c)))) {
                return false;
            }
        }
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stamps the origin into the params, under "_o", before they are forwarded.
     */
    public static void stampOrigin(String origin, String name, Bundle params) {
        params.putString("_o", origin);
    }

    /**
     * At most 25 params, each value a String of at most 100 chars, a whole number, a decimal or a
     * boolean; only the "crash" origin may log "app_exception".
     */
    public static boolean areParamsValid(String origin, String name, Bundle params) {
        if ("app_exception".equals(name) && !"crash".equals(origin)) {
            return false;
        }
        if (params.size() > MAX_PARAMS) {
            return false;
        }
        for (String key : params.keySet()) {
            Object value = params.get(key);
            boolean ok = value instanceof Long || value instanceof Integer || value instanceof Double
                    || value instanceof Float || value instanceof Boolean
                    || (value instanceof String && ((String) value).length() <= MAX_VALUE_LENGTH);
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * The event name and every parameter key follow the name rule, at most 40 chars.
     */
    public static boolean areNamesValid(String name, Bundle params) {
        if (!isValidName(name, 40)) {
            return false;
        }
        for (String key : params.keySet()) {
            if (!isValidName(key, 40)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The origin is one of the known ones.
     */
    public static boolean isOriginAllowed(String origin) {
        return origin != null && ORIGINS.contains(origin);
    }

    /**
     * A user property name follows the name rule, at most 24 chars; "fcm" and "fiam" may only set
     * names of their own, starting with their origin.
     */
    public static boolean isUserPropertyAllowed(String origin, String name) {
        if (!isValidName(name, 24)) {
            return false;
        }
        return !("fcm".equals(origin) || "fiam".equals(origin)) || name.startsWith(origin + "_");
    }
}
