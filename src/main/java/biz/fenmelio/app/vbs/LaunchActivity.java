/*
 * Serves as the home screen and the startup point for background work. onCreate starts a version
 * check, routes incoming notifications to NoticeHandler and registers for push. It begins location
 * logging once fine-location permission is held, asking for it first if needed, so that
 * onRequestPermissionsResult can start logging after a grant. It then replaces the drawer's home
 * fragment with a LaunchFragment carrying the user's login state. onResume rechecks Play Services
 * through the same PushSubscription.
 */
package biz.fenmelio.app.vbs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import biz.fenmelio.app.vbs.fragment.LaunchFragment;
import biz.fenmelio.app.vbs.service.OneStopLocationListener;
import biz.fenmelio.app.vbs.service.OneStopLocationThread;
import biz.fenmelio.app.vbs.service.PushSubscription;
import biz.fenmelio.app.vbs.util.NoticeHandler;
import biz.fenmelio.app.vbs.util.VersionCheck;

import com.microsoft.windowsazure.notifications.NotificationsManager;

public class LaunchActivity extends OneStopMainActivity {
	
	public static final String TAG = "LaunchActivity";
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	public static final int ONESTOP_PERMISSIONS_REQUEST_LOCATION = 1;

    Context context;
    private PushSubscription alertSubscription;
    private OneStopLocationThread locationThread;
	private LocationListener locationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();

		// Initiate version check to ensure app is still valid
		VersionCheck version = new VersionCheck();
		version.execute(this);

        // Set up notice handler
        String GCMSenderID = context.getString(R.string.gcm_sender_id);
        // The sender id from resources and NoticeHandler.class are handed to the notifications
        // library, which delivers incoming pushes to that handler class.
        NotificationsManager.handleNotifications(context, GCMSenderID, NoticeHandler.class);

        // Set up push notification registration
        alertSubscription = new PushSubscription(this);
        alertSubscription.register();

        // Logging starts on only one of two paths: here when permission is already granted, or
        // later from the permission callback once the user grants it. If the user refuses, no
        // logging starts.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            // Request the permission.
            ActivityCompat.requestPermissions(this, new String[] {"android.permission.ACCESS_FINE_LOCATION"}, ONESTOP_PERMISSIONS_REQUEST_LOCATION);
        } else {
			startLocationLogging();
        }

		// This runs after super.onCreate has set the layout, so frame_container exists. On every
		// creation, recreation included, it replaces the home fragment the base class showed with
		// one that carries arguments.
		displayHomeView();
	}

	private void displayHomeView()
	{
		String fragmentTag = "home_fragment";

		Bundle bundle = prepareUserBundle();
		Fragment fragment = new LaunchFragment();
		fragment.setArguments(bundle);

		if (fragment != null)
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction trans;
			// Kept off the back stack, so Back on the home screen leaves the app.
			trans = fragmentManager.beginTransaction().replace(
					R.id.frame_container, fragment, fragmentTag);
			trans.commit();
		}
	}

	private Bundle prepareUserBundle() {
		Bundle bundle = new Bundle();
		boolean isLoggedIn = false;
		String firstName = "";

		// mUserSession is created in the base onCreate; without it the bundle keeps the logged-out
		// defaults, false and an empty name.
		if (mUserSession != null)
		{
			isLoggedIn = mUserSession.isLoggedIn();
			firstName = mUserSession.getUserFirstName();
		}

		bundle.putBoolean("UserLoginStatus", isLoggedIn);
		bundle.putString("LoggedInUserFirstName", firstName);
		return bundle;
	}

	/**
	 * Override onResume() to check for Google Play Service.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the check repeats whenever the user returns
		// to this screen.
		alertSubscription.checkPlayServices();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case ONESTOP_PERMISSIONS_REQUEST_LOCATION: {
				// An empty result array, which Android delivers when the request is interrupted,
				// counts as a refusal, and logging does not start.
				if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startLocationLogging();
				}
			}
		}
	}

	/**
	 * The device's Android ID, which identifies this device to the location service.
	 */
	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private void startLocationLogging() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		this.locationListener = new OneStopLocationListener(this);
		// The listener and the LocationManager are given to a separate thread, which is started
		// here; both are kept in fields.
		locationThread = new OneStopLocationThread(this, locationManager, locationListener);
		locationThread.start();
	}

}
