/*
 * Sends named events with one "action" string parameter to Firebase Analytics, cleaning the name
 * and truncating the label first. getInstance builds one shared tracker from the first Context it
 * receives, and logEvent works through that static instance, so getInstance must run before any
 * logEvent call. The FirebaseAnalytics client is also static and is created lazily on first use.
 */
package com.obsavel.videoeditor.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventTracker {

    private static EventTracker instance;
    private Context context;

    public EventTracker(Context context) {
        this.context = context;
    }

    public static EventTracker getInstance(Context context) {
        if (instance == null)
            instance = new EventTracker(context);

        return instance;
    }

    /**
     * Example: "3d-cut" gets "K" prepended, stays under 40 characters, and its '-' becomes '_',
     * giving "K3d_cut"; null or empty names come back unchanged.
     */
    private String sanitizeEventName(String eventName) {
        if (TextUtils.isEmpty(eventName))
            return eventName;

        if (!Character.isLetter(eventName.charAt(0))) {
            eventName = "K" + eventName; // Prepend "K" when the name does not start with a letter.
        }

        if (eventName.length() > 40) { // Keep at most 40 characters.
            eventName = eventName.substring(0, 40);
        }

        for (int i = 0; i < eventName.length(); i++) {
            // Replace everything except letters, digits and underscores with underscores.
            if (!Character.isLetterOrDigit(eventName.charAt(i)) &&  eventName.charAt(i) != '_') {
                // replace swaps every occurrence of that character at once, so the string's
                // length, and with it the loop bound, stays the same.
                eventName = eventName.replace(eventName.charAt(i), '_');
            }
        }

        return eventName;
    }

    private FirebaseAnalytics getAnalytics() {
        if (analyticsClient == null) {

            try {
                analyticsClient = FirebaseAnalytics.getInstance(context);
            } catch (Exception e) {

            }
        }

        return analyticsClient;
    }

    public void logEvent(String action, String label) {

        FirebaseAnalytics analytics = instance.getAnalytics();

        Bundle bundle = new Bundle();
        label = truncateValue(label);
        bundle.putString("action", label);

        String event = instance.sanitizeEventName(action);
        analytics.logEvent(event, bundle);

        logDebug(event + " " + label);
    }

    /**
     * Caps a label at 100 characters; null or empty labels pass through unchanged.
     */
    private String truncateValue(String value) {

        if (TextUtils.isEmpty(value))
            return value;

        if (value.length() > 100 ) {
            value = value.substring(0, 100);
        }

        return value;
    }

    private void logDebug(String message) {
    }

    private static FirebaseAnalytics analyticsClient;
}
