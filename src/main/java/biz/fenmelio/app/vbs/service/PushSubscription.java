package biz.fenmelio.app.vbs.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import biz.fenmelio.app.vbs.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.microsoft.windowsazure.messaging.NotificationHub;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Registers the device with GCM, then with the Azure notification hub, tagged with the user's
 * alert subscriptions.
 */
public class PushSubscription{

    private static final String REG_ID_PREFERENCE="registration_id_key";
    /**
     * Request code for the Play Services error dialog. Any result comes back to the activity with
     * this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String TAG="Push Subscription";
    private NotificationHub hub;
    private Context context;
    private GoogleCloudMessaging gcm;
    private Activity activity;
    private String SENDER_ID;
    private String azureHubName;
    private String azureConnectionString;

    /**
     * Needs an Activity and not just a Context, because the Play Services error dialog is shown on
     * it.
     */
    public PushSubscription(Activity a){

        activity=a;
        context=a;
        gcm = GoogleCloudMessaging.getInstance(context);
        SENDER_ID=context.getString(R.string.gcm_sender_id);
        azureHubName=context.getString(R.string.azure_hub_name);
        azureConnectionString=context.getString(R.string.azure_hub_connection_string);
        hub = new NotificationHub(azureHubName, azureConnectionString, context);
    }
    /**
     * Does nothing when Play Services is unavailable. After the user recovers through the dialog,
     * register has to be called again.
     */
    public void register(){

        if (checkPlayServices())
            registerInBackground();

    }
    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Every non-success returns false. A recoverable error only shows the dialog first.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.w(TAG, "This device is not supported.");
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
        String app_settings_file=context.getResources().getString(R.string.app_settings_name);
        final SharedPreferences prefs = context.getSharedPreferences(
                app_settings_file, Context.MODE_MULTI_PROCESS);
        // An empty string means "not registered". Once an ID is saved, it is reused on every later
        // call.
        String registrationId = prefs.getString(REG_ID_PREFERENCE, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        return registrationId;
    }

    /**
     * Stores the registration ID in the application's {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        String app_settings_file=context.getResources().getString(R.string.app_settings_name);
        final SharedPreferences prefs = context.getSharedPreferences(
                app_settings_file, Context.MODE_MULTI_PROCESS);

        Log.i(TAG, "Saving regId.");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REG_ID_PREFERENCE, regId);
        // commit writes synchronously. That is acceptable because this only runs from the
        // background task.
        editor.commit();
    }


    private void registerInBackground() {
        new AsyncTask<Void, Void, Exception>()
        {
            @Override
            protected Exception doInBackground(Void... params)
            {
                try
                {

                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    String regId = getRegistrationId(context);
                    // GCM registration happens only when no ID is cached, but the hub registration
                    // below runs on every call.
                    if (regId.isEmpty()){
                        regId = gcm.register(SENDER_ID);
                        storeRegistrationId(context,regId);
                    }
                    String preferences_file = context.getResources().getString(R.string.app_settings_name);
                    final SharedPreferences preferences = context.getSharedPreferences(
                            preferences_file, Context.MODE_MULTI_PROCESS);
                    Set<String> subscriptions = new HashSet<String>();
                    // If no subscriptions are stored, this is an empty set and the hub
                    // registration carries no tags.
                    Object[] subscriptionsArray = preferences.getStringSet("alert_subscription_key",subscriptions).toArray();
                    // toArray yields Object[]; copyOf converts it to the String[] the hub needs.
                    String[] tags = Arrays.copyOf(subscriptionsArray,subscriptionsArray.length,String[].class);
                    hub.register(regId,tags);
                }
                catch(Exception e)
                {
                    // Returned rather than thrown so onPostExecute can log it on the UI thread.
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception e)
            {
                if (e != null) {
                    Log.e("RegisterInBackground",e.toString());
                }

            }
        }.execute(null, null, null);
    }
}
