/*
 * Checks that LaunchActivity, once fine location is granted, requests updates from both the GPS
 * and the network providers. It also checks that each accepted fix is posted to the location
 * service, which the WebServices rule keeps in locations.json. fix builds a Location whose fields
 * are fixed apart from provider and latitude. kept reads the stored array and yields an empty one
 * for a missing or unparsable file. Both providers are enabled before each test.
 */
package biz.fenmelio.app.vbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * J15 location logging from LaunchActivity, against the web services stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Rule
    public WebServices webServices = new WebServices();

    private final Context context = RuntimeEnvironment.getApplication();
    private final LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void enableProviders() {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private Location fix(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(153.03);
        location.setAccuracy(12f);
        location.setSpeed(8.5f);
        location.setTime(1797382800000L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private JSONArray kept() {
        try {
            File file = new File(webServices.data, "locations.json");
            // A missing file means nothing has been posted yet. A parse failure is treated the
            // same way, and the callers waiting on the length simply check again.
            return file.exists() ? new JSONArray(webServices.read("locations.json")) : new JSONArray();
        } catch (Exception e) {
            return new JSONArray(); // read while the stand-in was writing it
        }
    }

    private void waitForRequests() {
        Screen.waitFor(() -> !shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty()
                && !shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void eachAcceptedFixReachesTheLocationService() throws Exception {
        // The ANDROID_ID set here is expected back as the id field of the posted fix.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        waitForRequests();
        // The GPS request is expected to use a five-minute interval and a 50 metre minimum
        // distance.
        assertEquals(5 * 60000L, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        assertEquals(50f, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getMinUpdateDistanceMeters(), 0f);

        shadowOf(locations).simulateLocation(fix(LocationManager.GPS_PROVIDER, -27.38));
        Screen.waitFor(() -> kept().length() == 1);
        JSONObject sent = kept().getJSONObject(0);
        assertEquals(-27.38, sent.getDouble("lt"), 1e-9);
        assertEquals(153.03, sent.getDouble("ln"), 1e-9);
        assertEquals(12.0, sent.getDouble("ac"), 1e-6);
        assertEquals(8.5, sent.getDouble("s"), 1e-6);
        // Altitude and bearing are never set on the fix, so their keys are expected to be left out
        // rather than sent.
        assertFalse(sent.has("al"));
        assertFalse(sent.has("b"));
        assertEquals("2026-12-16T01:00:00", sent.getString("dt"));
        assertEquals("device-42", sent.getString("id"));
        // One log line under the VBSLocationThread tag, starting with Updated at, marks the post.
        Screen.waitFor(() -> ShadowLog.getLogsForTag("VBSLocationThread").size() == 1);
        assertTrue(ShadowLog.getLogsForTag("VBSLocationThread").get(0).msg.startsWith("Updated at "));
    }

    @Test
    public void networkFixesAreDroppedWhileGpsIsProvided() throws Exception {
        // Without the permission, building the activity asks for fine location. A denial in the
        // result must start no location requests.
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        String[] fineLocation = {Manifest.permission.ACCESS_FINE_LOCATION};
        assertEquals(fineLocation[0], shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        home.onRequestPermissionsResult(LaunchActivity.ONESTOP_PERMISSIONS_REQUEST_LOCATION, fineLocation,
                new int[] {PackageManager.PERMISSION_DENIED});
        Screen.settle();
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // Granting on the shadow app and then delivering the granted result starts requests on
        // both providers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(fineLocation);
        home.onRequestPermissionsResult(LaunchActivity.ONESTOP_PERMISSIONS_REQUEST_LOCATION, fineLocation,
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitForRequests();

        // A network fix is dropped while GPS is enabled, so nothing is posted.
        shadowOf(locations).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -33.9));
        Screen.settle();
        assertEquals(0, kept().length());

        // Once GPS is disabled, network fixes are accepted. The later latitude confirms that the
        // stored fix is the second one.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Screen.settle();
        // past location_update_time_minutes, so the location manager hands on the next fix
        Screen.idleFor(Duration.ofMinutes(6));
        shadowOf(locations).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -33.95));
        Screen.waitFor(() -> kept().length() == 1);
        assertEquals(-33.95, kept().getJSONObject(0).getDouble("lt"), 1e-9);
    }
}
