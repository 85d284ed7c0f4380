package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Stand-in for the Azure notifications manager (not served by any reachable registry): a push,
 * GCM's receive broadcast, reaches a new instance of the handler class given last.
 */
public class NotificationsManager {

    public static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

    private static Class<? extends NotificationsHandler> handlerClass;
    private static Context registeredWith;

    public static synchronized void handleNotifications(Context context, String gcmSenderId,
            Class<? extends NotificationsHandler> notificationsHandlerClass) {
        handlerClass = notificationsHandlerClass;
        // One receiver for the application, however often this is called.
        if (registeredWith != context.getApplicationContext()) {
            registeredWith = context.getApplicationContext();
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        handlerClass.newInstance().onReceive(context, intent.getExtras());
                    } catch (Exception e) {
                        Log.e("NotificationsManager", "handler failed", e);
                    }
                }
            };
            registeredWith.registerReceiver(receiver, new IntentFilter(RECEIVE_ACTION));
        }
    }
}
