/*
 * Asks the web service whether this app version is supported and, when the answer is no, shows a
 * dialog whose OK button finishes the activity. The activity must be passed as the first execute
 * argument; doInBackground keeps it in a field that onPostExecute reads on the main thread. Any
 * failure, and any response with Success false, leaves the result as supported, so the dialog
 * appears only when IsSupported is explicitly false.
 */
package biz.fenmelio.app.vbs.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;

import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.service.WebService;

import java.net.URI;

import org.json.JSONObject;

public class VersionCheck extends AsyncTask<Activity, Void, Boolean> {

     private Activity activity;


    @Override
    protected Boolean doInBackground(Activity... params) {

        boolean isSupported = true;

        // Prepare web service params
        activity = params[0];
        Resources resources = activity.getResources();
        String url = resources.getString(R.string.generic_webservice_url) + "isMobileAppVersionSupported";
        String appKey = resources.getString(R.string.webservice_application_key);
        String appVersion = resources.getString(R.string.app_version);
        int platformId = resources.getInteger(R.integer.platform_id);

            // call web service
            URI uri;
            try {
                uri = new URI(url);

                JSONObject data = new JSONObject();
                data.put("platformId", platformId);
                data.put("version", appVersion);
                data.put("appKey", appKey);

                // The request body carries platformId, version and appKey, all read from
                // resources.
                JSONObject responseJSON = WebService.call(uri, data);

                boolean success = responseJSON.getBoolean("Success");

                if (success) {
                    boolean returnValue = responseJSON.getBoolean("IsSupported");
                    if (!returnValue)
                        isSupported = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        return isSupported;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // Unboxing here is sound because doInBackground returns a primitive boolean, which is
        // boxed and never null.
        if (!result) {
            // Show error message
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.version_check_title);
            builder.setMessage(R.string.version_check_message);
            // Pressing OK finishes the activity that was passed to execute.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK button
                    activity.finish();
                }
            });
            AlertDialog dialog = builder.create();
			dialog.show();
            
        }
    }

}
