package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for Google Analytics v3's EasyTracker (not served by any reachable registry): each hit
 * is logged instead of sent.
 */
public class EasyTracker {

    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void send(Map<String, String> params) {
        android.util.Log.i("EasyTracker", "event " + params);
    }
}
