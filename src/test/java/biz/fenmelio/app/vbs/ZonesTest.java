package biz.fenmelio.app.vbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import biz.fenmelio.app.vbs.model.ZoneView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * J7 zone status and J16 connection check, against the web services stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ZonesTest {

    /**
     * Each test starts from fresh sample data on port 8085, so a test that writes zones.json or
     * stops the server does not affect the others.
     */
    @Rule
    public WebServices webServices = new WebServices();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The file name comes from a string resource, so the test and the app open the same
     * preferences. The key "current_facility" holds the index of the chosen facility.
     */
    private SharedPreferences settings() {
        return context.getSharedPreferences(context.getString(R.string.app_settings_name), Context.MODE_PRIVATE);
    }

    /**
     * With null no facility is stored, and the screen asks for one. The short idle lets work the
     * screen has just started post its results.
     */
    private ZonesActivity zones(Integer facility) {
        if (facility != null) {
            settings().edit().putInt("current_facility", facility).commit();
        }
        ZonesActivity zones = Robolectric.buildActivity(ZonesActivity.class).setup().get();
        Screen.idleFor(java.time.Duration.ofMillis(100));
        return zones;
    }

    /**
     * Passing null as the recycled view makes the adapter build a new row from its current data.
     * Calling this again after a refresh therefore shows the new statuses.
     */
    private ZoneView row(ZonesActivity zones, int position) {
        ListView list = zones.findViewById(android.R.id.list);
        return (ZoneView) list.getAdapter().getView(position, null, list);
    }

    private String text(ZoneView row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int colour(ZoneView row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    private int colour(int id) {
        return context.getResources().getColor(id);
    }

    /**
     * The list pairs two hours in each row, so 24 hours fit in 12 rows. Row 0 shows hours 00 and
     * 12, which means row n shows hour n on the left and hour n+12 on the right. For example, row
     * 6's right side is hour 18 and row 10's left side is hour 10.
     */
    @Test
    public void pickingAFacilityShowsItsTwentyFourHoursInTwelveRows() {
        ZonesActivity zones = zones(null);
        // No facility is stored, so the screen opens the facility dialog by itself. Item 0 is
        // stored as facility 0.
        Screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        assertEquals(0, settings().getInt("current_facility", -1));

        Screen.waitFor(() -> "CLOSED".equals(text(row(zones, 0), R.id.zone_info_left)));
        Button header = zones.findViewById(R.id.zone_terminal);
        assertEquals("Patrick Port Botany", header.getText().toString());
        Drawable logo = header.getCompoundDrawables()[0];
        assertEquals(R.drawable.patrick, shadowOf(logo).getCreatedFromResId());

        ListView list = zones.findViewById(android.R.id.list);
        assertEquals(12, list.getAdapter().getCount());
        ZoneView first = row(zones, 0);
        assertEquals("00", text(first, R.id.zone_time_left));
        assertEquals("12", text(first, R.id.zone_time_right));
        assertEquals("CANCELLED", text(first, R.id.zone_info_right));
        assertEquals(colour(R.color.stop_red), colour(first, R.id.zone_info_left));
        assertEquals(colour(R.color.warning_red), colour(first, R.id.zone_info_right));
        ZoneView tenth = row(zones, 10);
        assertEquals("NOT OPEN", text(tenth, R.id.zone_info_left));
        assertEquals(colour(R.color.dark_grey), colour(tenth, R.id.zone_info_left));
        assertEquals("OPEN", text(row(zones, 6), R.id.zone_info_right));
        assertEquals(colour(R.color.go_green), colour(row(zones, 6), R.id.zone_info_right));
        // Row backgrounds alternate, with row 0 dark and row 1 light.
        assertEquals(R.drawable.timezone_dark_background, shadowOf(first.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.timezone_light_background, shadowOf(row(zones, 1).getBackground()).getCreatedFromResId());

        assertTrue(ShadowLog.getLogsForTag("EasyTracker").stream()
                .anyMatch(log -> log.msg.contains("facility_select") && log.msg.contains("ASLPB")));
    }

    /**
     * A stored facility means no dialog opens at start. The test then checks that the "Facility"
     * footer and the header button each open the dialog.
     */
    @Test
    public void footerAndHeaderReopenTheFacilityDialog() {
        ZonesActivity zones = zones(1);
        Screen.waitFor(() -> "OPEN".equals(text(row(zones, 0), R.id.zone_info_left)));
        assertEquals(null, zones.getSupportFragmentManager().findFragmentByTag("facility_select"));

        Screen.withText(zones.getWindow().getDecorView(), "Facility").performClick();
        Screen.idleFor(java.time.Duration.ofMillis(100));
        assertNotNull(zones.getSupportFragmentManager().findFragmentByTag("facility_select"));

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // reset clears the latest dialog, so the next assertion can pass only if the header click
        // opens a new dialog.
        ShadowAlertDialog.reset();
        zones.findViewById(R.id.zone_terminal).performClick();
        Screen.idleFor(java.time.Duration.ofMillis(100));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * The facility is picked after the screen has been paused and resumed, and the header must
     * still show the new choice.
     */
    @Test
    public void aFacilityPickedAfterAPauseIsShown() {
        settings().edit().putInt("current_facility", 1).commit();
        ActivityController<ZonesActivity> screen = Robolectric.buildActivity(ZonesActivity.class).setup();
        screen.pause().resume();
        Button header = screen.get().findViewById(R.id.zone_terminal);
        header.performClick();
        Screen.idleFor(java.time.Duration.ofMillis(100));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screen.waitFor(() -> "Patrick Port Botany".equals(header.getText().toString()));
    }

    /**
     * The server is stopped, so the first load fails. The paused executor holds the background
     * task until runAll, which makes it fail while the screen is still alive. Its answer then
     * reaches the main thread only after the screen has been destroyed, when settle runs it. The
     * test passes as long as nothing throws.
     */
    @Test
    public void aFailedRefreshAnsweringAfterLeavingIsDropped() {
        settings().edit().putInt("current_facility", 1).commit();
        webServices.stop();
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<ZonesActivity> screen = Robolectric.buildActivity(ZonesActivity.class).setup();
        background.runAll();
        screen.pause().stop().destroy();
        Screen.settle();
    }

    /**
     * In the sample data, facility 2 reports that slots were not generated, and facility 7 has no
     * zone status. Each error's message is shown as a toast, and the rows lose their statuses.
     */
    @Test
    public void serverErrorsToastTheirMessagesAndClearTheStatuses() {
        zones(2);
        Screen.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Slots have not been generated for today", ShadowToast.getTextOfLatestToast());

        ZonesActivity zones = zones(7);
        Screen.waitFor(() -> "Zone status is not available for this facility.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(row(zones, 0), R.id.zone_info_left));
    }

    /**
     * The test rewrites zones.json while the screen is open, and the server reads the file again
     * on the next refresh. DPWB is the ID that facility 1 sends, as the refreshed rows show.
     */
    @Test
    public void refreshReloadsAndSkipsHoursOutsideTheDay() throws Exception {
        ZonesActivity zones = zones(1);
        Screen.waitFor(() -> "OPEN".equals(text(row(zones, 0), R.id.zone_info_left)));
        StringBuilder statuses = new StringBuilder("[\"CLOSED\"");
        // The loop adds 25 statuses in all: CLOSED for hour 0 and OPEN for hours 1 to 24. Hour 24
        // lies outside the day and must not break the list, and row 11's right side, hour 23,
        // shows OPEN.
        for (int hour = 1; hour < 25; hour++) {
            statuses.append(",\"OPEN\"");
        }
        webServices.write("zones.json", "{\"DPWB\": {\"SlotsGenerated\": true, \"Statuses\": " + statuses + "]}}");

        shadowOf(zones).clickMenuItem(R.id.action_refresh);
        Screen.waitFor(() -> "CLOSED".equals(text(row(zones, 0), R.id.zone_info_left)));
        assertEquals("OPEN", text(row(zones, 11), R.id.zone_info_right));

        // With only hour 0 given, row 0's right side, hour 12, has no status and stays blank.
        webServices.write("zones.json", "{\"DPWB\": {\"SlotsGenerated\": true, \"Statuses\": [\"OPEN\"]}}");
        shadowOf(zones).clickMenuItem(R.id.action_refresh);
        Screen.waitFor(() -> "OPEN".equals(text(row(zones, 0), R.id.zone_info_left)));
        assertEquals("", text(row(zones, 0), R.id.zone_info_right));
    }

    /**
     * true gives an active Wi-Fi network and turns on both location providers. false leaves no
     * active network and turns both providers off.
     */
    private void network(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, wifi);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, wifi);
    }

    /**
     * The status views come back in the order data, Wi-Fi, location, server. The tests use index 3
     * for the server row.
     */
    private List<TextView> statuses(LaunchActivity home) {
        int[] rows = {R.id.troubleshooting_data, R.id.troubleshooting_wifi, R.id.troubleshooting_location,
                R.id.troubleshooting_server};
        List<TextView> views = new java.util.ArrayList<TextView>();
        for (int row : rows) {
            views.add(home.findViewById(row).findViewById(R.id.troubleshooting_status));
        }
        return views;
    }

    /**
     * Drawer item 5 opens the connection check. The wait ends once the server row shows any text,
     * and then each of the four rows must read YES in green.
     */
    @Test
    public void connectionCheckShowsEachCheckAndRefreshRerunsThem() {
        network(true);
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ListView drawer = home.findViewById(R.id.list_slidermenu);
        drawer.performItemClick(null, 5, 5);
        Screen.waitFor(() -> home.findViewById(R.id.troubleshooting_data) != null
                && statuses(home).get(3).getText().length() > 0);
        assertTrue(Screen.texts(home).contains("1-Stop website reachable?"));
        for (TextView status : statuses(home)) {
            assertEquals("YES", status.getText().toString());
            assertEquals(colour(R.color.go_green), status.getCurrentTextColor());
        }

        // With no network, no location and the server stopped, a refresh must run every check
        // again and show NO in red on all four rows.
        network(false);
        webServices.stop();
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        Screen.waitFor(() -> "NO".equals(statuses(home).get(3).getText().toString()));
        for (TextView status : statuses(home)) {
            assertEquals("NO", status.getText().toString());
            assertEquals(colour(R.color.stop_red), status.getCurrentTextColor());
        }
    }
}
