package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Azure notifications handler (not served by any reachable registry): the app
 * extends it to receive each push message's extras.
 */
public class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
