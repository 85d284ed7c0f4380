package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v3's Log (not served by any reachable registry): writes to the
 * Android log.
 */
public class Log {

    public static void e(String message) {
        android.util.Log.e("GoogleAnalytics", String.valueOf(message));
    }
}
