/*
 * Runs location updates on a dedicated background thread with its own message loop, so the
 * listener's callbacks arrive there rather than on the caller's thread. Once started, it registers
 * the listener with the network and GPS providers. Each provider is registered only if it exists
 * and fine location permission is granted, and the thread then loops until its looper quits.
 */
package biz.fenmelio.app.vbs.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import biz.fenmelio.app.vbs.R;

import java.util.List;

public class OneStopLocationThread extends Thread {

    private LocationManager mLocationManager;
    private LocationListener mLocationListener;
    private Context mContext;

    public OneStopLocationThread(Context context, LocationManager manager, LocationListener listener){
        mContext = context;
        mLocationManager = manager;
        mLocationListener = listener;

        // A daemon thread does not hold the Java runtime open when other threads finish.
        setDaemon(true);
        setName("OneStopLocationThread;");

    }

    @Override
    public void run() {

        // Must come before requestLocationUpdates, which delivers callbacks to the calling
        // thread's Looper.
        Looper.prepare();

        // The resource is in minutes; for example, a value of 5 gives 300000 ms between updates.
        long minTime = 60000L * mContext.getResources().getInteger(R.integer.location_update_time_minutes);
        float minDist = mContext.getResources().getInteger(R.integer.location_update_distance_meters);
        String networkLocationProvider = LocationManager.NETWORK_PROVIDER;
        String gpsLocationProvider = LocationManager.GPS_PROVIDER;

        //start listening for location updates - must be on thread with Looper

        int permissionCheck = ContextCompat.checkSelfPermission(mContext,
               Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> providers = mLocationManager.getAllProviders();

        if (permissionCheck == PackageManager.PERMISSION_GRANTED &&
                providers.contains(networkLocationProvider)) {
            mLocationManager.requestLocationUpdates(
                    networkLocationProvider,
                    minTime,
                    minDist,
                    mLocationListener);
        }

        if (permissionCheck == PackageManager.PERMISSION_GRANTED &&
            providers.contains(gpsLocationProvider)) {
            mLocationManager.requestLocationUpdates(
                    gpsLocationProvider,
                    minTime,
                    minDist,
                    mLocationListener);
        }

        // Blocks here handling callbacks; nothing after this call would run until the looper is
        // quit.
        Looper.loop();
    }

}
