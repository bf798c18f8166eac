package com.quanetia.android.framework.utils;

import android.util.Log;

/**
 * Stands in for an analytics service: the app reports its user events here, and this helper only
 * writes each event to the log. Nothing is sent anywhere.
 */
public class DataAnalyticsHelper {

    private static final String TAG = "DataAnalytics";

    public static void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }
}
