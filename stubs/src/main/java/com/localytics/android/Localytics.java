/*
 * Stand-in for the Localytics SDK (com.localytics.android.Localytics), which no public Maven
 * repository serves. It holds the members the app calls: it records the customer id, screens and
 * events it is given and logs each one. Nothing is sent anywhere.
 */
package com.localytics.android;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Localytics {

    private static final String TAG = "Localytics";

    private static final List<String> tags = Collections.synchronizedList(new ArrayList<String>());

    private static String customerId;

    private Localytics() {
    }

    public static void autoIntegrate(Application application) {
        // Only logs, while the SDK registers activity callbacks here to open and close sessions.
        Log.d(TAG, "autoIntegrate " + application.getPackageName());
    }

    public static void setCustomerId(String id) {
        customerId = id;
        Log.d(TAG, "customer " + id);
    }

    public static void tagScreen(String screen) {
        record("screen " + screen);
    }

    public static void tagEvent(String event) {
        record(event);
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        record(attributes == null ? event : event + " " + attributes);
    }

    /** What has been tagged so far, oldest first. */
    public static List<String> getTags() {
        synchronized (tags) {
            return new ArrayList<String>(tags);
        }
    }

    private static void record(String tag) {
        tags.add(tag);
        Log.d(TAG, "tag " + tag + (customerId != null ? " (customer " + customerId + ")" : ""));
    }
}
