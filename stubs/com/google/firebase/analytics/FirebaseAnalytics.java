// Stands in for Firebase Analytics (com.google.firebase:firebase-analytics): FirebaseAnalytics. Events are kept in
// memory instead of being uploaded; names are checked as the real SDK checks them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String PRICE = "price";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
    }

    public static class Event {
        public static final String APP_OPEN = "app_open";
        public static final String LOGIN = "login";
        public static final String PURCHASE = "purchase";
    }

    private static FirebaseAnalytics instance;
    private static final List<Map.Entry<String, Bundle>> loggedEvents = new ArrayList<>();

    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Held only in this object for the process; the real setting is persisted across app launches.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Names must be 1-40 letters, digits or '_', start with a letter, and not use a reserved prefix. */
    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled || name == null || !name.matches("[a-zA-Z][a-zA-Z0-9_]{0,39}")
                || name.startsWith("firebase_") || name.startsWith("google_") || name.startsWith("ga_")) {
            return;
        }
        synchronized (loggedEvents) {
            // Params are stored as given; the real SDK also checks parameter names and trims long
            // string values.
            loggedEvents.add(new AbstractMap.SimpleImmutableEntry<>(name, params == null ? new Bundle() : new Bundle(params)));
        }
    }

    // ---- test hooks ----

    /** Every accepted event in order, as (name, copy of the params). */
    public static List<Map.Entry<String, Bundle>> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }

    public static void clearLoggedEvents() {
        synchronized (loggedEvents) {
            loggedEvents.clear();
        }
    }
}
