/*
 * Handles an incoming push message: it builds the text from the bundle's message and, when the
 * facility code matches a configured terminal, appends that terminal's name. It then starts a
 * background refresh and posts a system notification. The refresh reads the subscribed facility
 * codes from shared preferences, asks the web service for notices past each facility's last stored
 * ID, and inserts the returned notices into the local database. onReceive stores the context in a
 * field that refreshData, sendNotification and the background task all read, so it must run before
 * any of them.
 */
package biz.fenmelio.app.vbs.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import biz.fenmelio.app.vbs.NoticeActivity;
import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.model.Notice;
import biz.fenmelio.app.vbs.service.WebService;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

import java.net.URI;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeHandler extends NotificationsHandler {

    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * Set on each onReceive call; refreshData dereferences it, so calling refreshData on a handler
     * that has not yet received a message fails.
     */
    Context ctx;
    public static final String TAG = "NoticeHandler";

    @Override
    public void onReceive(Context context, Bundle bundle) {
        ctx = context;
        String nhMessage = bundle.getString("message");
        String nhFacility = bundle.getString("facility");
        if (nhFacility != null) {
            Resources rsrc = ctx.getResources();
            String nhFacilityName = getFacilityName(rsrc, nhFacility);
            // An unknown code yields null and the message is left without the suffix; a code
            // matching the third entry of terminal_codes appends the third terminal name.
            if (nhFacilityName != null)
                nhMessage +=  " for " + nhFacilityName;
        }

        // The refresh runs on a background thread, so the notification below is posted without
        // waiting for the new notices to be stored.
        updateInBackground();

        sendNotification(nhMessage);

    }

    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens NoticeActivity; with request code and flags of 0, a
        // repeat call returns any matching existing PendingIntent as it is.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                new Intent(ctx, NoticeActivity.class), 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle("1-Stop")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(msg))
                        .setContentText(msg)
                        .setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        // Every notice uses the same ID, so a newer push replaces the previous notification rather
        // than stacking, and auto-cancel removes it once tapped.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }


    private void updateInBackground() {

        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    refreshData();
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception e) {
                if (e != null) {
                    // Only exceptions that escape refreshData reach here; failures caught inside
                    // its own try blocks are printed there and never logged with this tag.
                    Log.e("UpdateInBackground", e.getMessage());
                }
            }
        }.execute(null, null, null);

    }

    // Fetch new notices for the subscribed facilities and store them locally
    public void refreshData() {
        String appKey = ctx.getString(R.string.webservice_application_key);
        NoticeDBOpenHelper dbHelper = new NoticeDBOpenHelper(ctx);
        String preferences_file = ctx.getResources().getString(R.string.app_settings_name);
        // MODE_MULTI_PROCESS makes Android reread the file when another process has changed it, so
        // subscription changes written elsewhere are picked up.
        SharedPreferences settings = ctx.getSharedPreferences(preferences_file, Context.MODE_MULTI_PROCESS);
        Set<String> subscribed_facilities = settings.getStringSet("alert_subscription_key", null);
        // With no subscriptions there is nothing to request, and the method returns before any
        // network call.
        if (subscribed_facilities == null || subscribed_facilities.size() == 0) //no facilities
        {return;}

        // Make web service call
        String url_base = ctx.getString(R.string.facility_info_webservice_url);
        url_base += "getFacilityNotificationsMultiple";

        JSONArray terminals = new JSONArray(); //master json object
        for (String current_facility : subscribed_facilities) //check each subscribed facility
        {
            //current_facility should be facilityCode
            int lastMessageID = dbHelper.getLastID(current_facility); // Get last notice ID for a given facility
             //make json object with data members facilityID:facilityCode; lastNotificationID:lastMessageID

            try {
                // Each request entry pairs a facility code with the last notice ID the database
                // reports for it.
                JSONObject facilityPair = new JSONObject();
                facilityPair.put("facilityID", current_facility); // set current_facility to facilityID
                facilityPair.put("lastNotificationID", lastMessageID);
                // append json object to master JSON object
                terminals.put(facilityPair);
            } catch (JSONException e) {
                // A failed put leaves out only this facility; the others are still sent.
                e.printStackTrace();
            }
        }

        // Web services call
        try {
            URI url = new URI(url_base);
            // Request body passed to the web service
            JSONObject data = new JSONObject();
            // append the master JSON object to the JSON object to pass to the web service
            data.put("facilityIDs", terminals);
            // Add the appKey to the JSON object to pass to the web service
            data.put("appKey", appKey);

            // Request body shape: facilityIDs holds the array of facilityID and lastNotificationID
            // pairs, next to appKey.
            JSONObject responseJSON = WebService.call(url, data);

            boolean success = responseJSON.getBoolean("Success");
            if (success)
            {
                // Get the array of facility notifications and iterate
                JSONArray facilityArrayJSON = responseJSON.getJSONArray("FacilityNotifications");
                for (int i = 0; i < facilityArrayJSON.length(); i++) {
                    JSONObject facilityJSON = facilityArrayJSON.getJSONObject(i);
                    JSONArray noticeArrayJSON = facilityJSON.getJSONArray("Notifications");
                    String facility = facilityJSON.getString("FacilityID");
                    // then iterate through the notice array
                    for (int j = 0; j < noticeArrayJSON.length(); j++) {
                        JSONObject noticeJSON = noticeArrayJSON.getJSONObject(j);
                        // Each notice is tagged with the FacilityID of its enclosing group before
                        // insertion.
                        Notice notice = new Notice(noticeJSON, facility);
                        dbHelper.insertNotice(notice);
                    }
                }
            } else // server error
            {
                String message = "Server Error: " + responseJSON.getString("ErrorCode") + responseJSON.getString("ErrorDescription");
                // Thrown only to reach the catch below, which prints it; refreshData itself does
                // not rethrow.
                throw (new Exception(message));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after both success and failure of the web call, since the catch above swallows
        // every exception.
        dbHelper.close();

    }

    /**
     * Case-insensitive linear search over the parallel terminal_codes and terminal_names arrays;
     * returns the name at the matching index, or null when no code matches.
     */
    private String getFacilityName(Resources rsrc, String facility)
    {
        String name=null;
        String[] facilityNames = rsrc.getStringArray(R.array.terminal_names);
        String[] facilityCodes = rsrc.getStringArray(R.array.terminal_codes);
        for(int i=0;i<facilityCodes.length;i++)
        {
            if(facility.compareToIgnoreCase(facilityCodes[i])==0)
            {
                name = facilityNames[i];
                break;
            }
        }
        return name;
    }




}
