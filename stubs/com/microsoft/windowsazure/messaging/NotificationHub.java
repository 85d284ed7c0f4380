package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the Azure notification hub client (not served by any reachable registry): it logs
 * the registration id and tags it is given instead of sending them to a hub.
 */
public class NotificationHub {

    private final String hubName;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        hubName = notificationHubPath;
    }

    public void register(String pnsHandle, String... tags) {
        Log.i("NotificationHub", hubName + " registered " + pnsHandle + " with tags " + Arrays.toString(tags));
    }
}
