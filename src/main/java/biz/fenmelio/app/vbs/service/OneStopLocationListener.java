/*
 * Receives location fixes from Android's location manager and posts each accepted one as JSON to
 * the location web service's updateGeoLocation method. Network-provider fixes are dropped while
 * GPS counts as available, a flag switched by the provider enable and disable callbacks.
 * getPostObject builds the body from the fix plus device and application identifiers.
 * onLocationChanged sends it and logs the server timestamp when the reply reports success.
 */
package biz.fenmelio.app.vbs.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import biz.fenmelio.app.vbs.LaunchActivity;
import biz.fenmelio.app.vbs.R;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStopLocationListener implements LocationListener {

    private Context mContext;
    /**
     * Starts true, so network fixes are ignored until the GPS provider reports being disabled.
     */
    private boolean gpsProvided;

    public OneStopLocationListener(Context context){
        mContext = context;
        gpsProvided = true;
    }

    /**
     * Returns null instead of a partial object when any put fails, and onLocationChanged checks
     * for that before sending.
     */
    private JSONObject getPostObject(Location location)
    {
        JSONObject data = new JSONObject();
        try {
            data.put("lt", location.getLatitude());
            data.put("ln", location.getLongitude());
            data.put("ac", null);
            data.put("al", null);
            data.put("b", null);
            data.put("s", null);

            // Each optional field gets a value only when the fix reports one.
            if (location.hasAccuracy()) {
                data.put("ac", location.getAccuracy());
            }
            if (location.hasAltitude()) {
                data.put("al", location.getAltitude());
            }
            if (location.hasBearing()) {
                data.put("b", location.getBearing());
            }
            if (location.hasSpeed()) {
                data.put("s", location.getSpeed());
            }

            // The fix time is formatted in UTC with the date pattern held in resources.
            SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.date_format_json));
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String timeStamp = sdf.format(new Date(location.getTime()));
            data.put("dt", timeStamp);

            data.put("id", LaunchActivity.getDeviceID(mContext));
            data.put("ak", mContext.getString(R.string.webservice_application_key));

        }catch(JSONException e){
            //fail silently...
            data = null;
        }

        return data;
    }

    @Override
    public void onLocationChanged(Location location) {

        //if we are using GPS, but this update is from the network, ignore!
        if (gpsProvided && location.getProvider().equals(LocationManager.NETWORK_PROVIDER)){
            return;
        }

        String url_base = mContext.getString(R.string.location_webservice_url);
        String service_method = "updateGeoLocation";
        url_base = url_base + service_method;
        try {

            URI url = new URI(url_base);
            JSONObject data = getPostObject(location);
            if (data != null) {

                JSONObject responseJSON = WebService.call(url, data);

                // The reply must contain a Success boolean; a missing key throws and lands in the
                // catch below.
                if (responseJSON.getBoolean("Success")) {

                    String millisSinceEpoch = responseJSON.getString("Timestamp");
                    // Keeps the 13 characters from index 6 up to index 19 of the returned string
                    // and parses them as milliseconds since the epoch.
                    millisSinceEpoch = millisSinceEpoch.substring(6, 19);

                    Date timestamp = new Date(Long.parseLong(millisSinceEpoch));
                    Log.d("VBSLocationThread", "Updated at " + timestamp.toString());
                }
            }
        }
        catch(Exception e){
            // Any failure, from a bad URL to a network or parse error, is only printed, and the
            // fix is not retried.
            e.printStackTrace();
        }

    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Only the GPS provider changes the flag; other providers are ignored here and in
     * onProviderDisabled.
     */
    @Override
    public void onProviderEnabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            gpsProvided = true;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            gpsProvided = false;
        }
    }

}
