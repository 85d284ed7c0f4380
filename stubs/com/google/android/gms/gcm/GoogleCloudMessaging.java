package com.google.android.gms.gcm;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging (not served by any reachable registry): register hands out
 * a new registration id for the sender, as the real service would for a fresh install.
 */
public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) {
        String registrationId = senderIds[0] + ":" + UUID.randomUUID();
        Log.i("GoogleCloudMessaging", "registered " + registrationId);
        return registrationId;
    }
}
