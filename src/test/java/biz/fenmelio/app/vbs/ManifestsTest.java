/*
 * Exercises ManifestActivity for a signed-in user against manifests served by the WebServices
 * rule. It also checks OneStopUtil's day and grouping helpers and Booking's formatting. signIn
 * writes a session, marks it authenticated by VBS and stores the password through AccountUtils,
 * and a wrong password is expected to be refused. manifests then builds the activity and waits for
 * the spinner to go. Day labels are computed relative to today with day, so the expectations
 * follow the date of the run.
 */
package biz.fenmelio.app.vbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import biz.fenmelio.app.vbs.fragment.EmptyManifestFragment;
import biz.fenmelio.app.vbs.model.Booking;
import biz.fenmelio.app.vbs.util.AccountUtils;
import biz.fenmelio.app.vbs.util.OneStopUtil;
import biz.fenmelio.app.vbs.util.SessionManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * J10 manifests of a signed-in user, against the web services stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestsTest {

    @Rule
    public WebServices webServices = new WebServices();

    private final Context context = RuntimeEnvironment.getApplication();
    private final OneStopUtil util = new OneStopUtil(context.getResources(), context);

    private void signIn(String password) {
        SessionManager session = new SessionManager(context);
        session.createLoginSession("jsmith", "Jane");
        session.storeAuthenticatedBy("VBS");
        AccountUtils.setPasswordByUserName(context, "jsmith", password);
    }

    private ManifestActivity manifests(String password) {
        signIn(password);
        ManifestActivity activity = Robolectric.buildActivity(ManifestActivity.class).setup().get();
        // The wait ends when the spinner is missing from the layout or hidden. Either case means
        // the manifest request has finished.
        Screen.waitFor(() -> activity.findViewById(R.id.imgManifestSpinner) == null
                || activity.findViewById(R.id.imgManifestSpinner).getVisibility() == View.GONE);
        Screen.idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * Formats today shifted by offset days in the given pattern, using an English locale so
     * weekday names match the labels. For example, offset -1 with d/M gives yesterday's day and
     * month.
     */
    private static String day(int offset, String pattern) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, offset);
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(day.getTime());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void manifestsAreGroupedByDayAndOpenTheirDetail() {
        ManifestActivity activity = manifests("truck123");
        ExpandableListView list = activity.findViewById(R.id.manifest_list);
        // The served manifests are expected to fall on three days: yesterday, today and two days
        // ahead. Group labels use Yesterday and Today where they apply and the weekday name
        // otherwise.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        List<String> headers = new ArrayList<String>();
        for (int group = 0; group < 3; group++) {
            View header = list.getExpandableListAdapter().getGroupView(group, true, null, list);
            headers.add(text(header, R.id.manifest_day));
        }
        assertEquals(List.of("Yesterday - " + day(-1, "d/M"), "Today - " + day(0, "d/M"),
                day(2, "EEEE") + " - " + day(2, "d/M")), headers);
        assertTrue(list.isGroupExpanded(0));
        assertEquals("Manifests", text(activity.getSupportActionBar().getCustomView(), R.id.txtHomeTitle));

        View today = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
        assertEquals("Patrick Port Botany", text(today, R.id.manifest_facility));
        assertEquals("1pm", text(today, R.id.manifest_start_time));
        assertEquals("ABC123", text(today, R.id.manifest_rego));
        assertEquals("5520", text(today, R.id.manifest_pin));
        assertEquals("2", text(today, R.id.manifest_total_bookings));
        assertEquals("MV-88", text(today, R.id.manifest_movement_id));
        // Today's row has a white background and yesterday's a light grey one.
        assertEquals(context.getResources().getColor(R.color.bg_white), ((ColorDrawable) today.getBackground()).getColor());
        View yesterday = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        // A row without a movement id shows an empty value and a zero-height label. Reusing that
        // view for a row that has an id must restore both the label text and a non-zero measured
        // height, so getChildView has to undo what it hid.
        assertEquals("", text(yesterday, R.id.manifest_movement_id));
        assertEquals(0, ((TextView) yesterday.findViewById(R.id.manifest_movement_id_label)).getHeight());
        assertEquals(context.getResources().getColor(R.color.bg_lightmidgrey), ((ColorDrawable) yesterday.getBackground()).getColor());
        View reused = list.getExpandableListAdapter().getChildView(1, 0, false, yesterday, list);
        assertEquals("MV-88", text(reused, R.id.manifest_movement_id));
        assertEquals("Movement ID: ", text(reused, R.id.manifest_movement_id_label));
        reused.measure(0, 0);
        assertTrue(reused.findViewById(R.id.manifest_movement_id).getMeasuredHeight() > 0);

        // The child click goes through the flat list position of group 1, child 0, and opens the
        // detail in the same window.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        list.performItemClick(null, flat, 0);
        Screen.idleFor(Duration.ofMillis(100));
        View detail = activity.getWindow().getDecorView();
        assertEquals("Patrick Port Botany", text(detail, R.id.manifest_detail_facility));
        assertEquals(R.drawable.patrick, shadowOf(((ImageView) detail.findViewById(R.id.manifest_detail_facility_logo))
                .getDrawable()).getCreatedFromResId());
        assertEquals("Today - " + day(0, "d/M"), text(detail, R.id.manifest_detail_day));
        assertEquals("PIN: 5520", text(detail, R.id.manifest_detail_pin));
        assertEquals("Movement ID: MV-88", text(detail, R.id.manifest_detail_movement_id));
        assertEquals("ABC123 (BAT B7) - B-double", text(detail, R.id.manifest_detail_truck_details));
        assertEquals("Jane Smith", text(detail, R.id.manifest_detail_truck_driver));

        ListView bookings = detail.findViewById(R.id.manifestdetail_list);
        // Booking rows are built straight from the adapter. An empty-in booking hides the vessel
        // label. An import shows vessel, voyage, reference and commodity, with the weight given to
        // one decimal and followed by t.
        View empty = bookings.getAdapter().getView(0, null, bookings);
        assertEquals(List.of("Empty in", "CAIU1111111", "40'", "1pm", "3.9 t", "ANY"),
                List.of(text(empty, R.id.booking_type), text(empty, R.id.booking_container),
                        text(empty, R.id.booking_containersize), text(empty, R.id.booking_zonetime),
                        text(empty, R.id.booking_container_declaredWeight), text(empty, R.id.booking_doorposition)));
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.booking_vessel_label).getVisibility());
        View imported = bookings.getAdapter().getView(1, null, bookings);
        assertEquals(List.of("Import", "20'", "2pm", "12.0 t", "FORWARD", "Coral Star", "( 9312345 / 023E )", "BK78", "Machinery"),
                List.of(text(imported, R.id.booking_type), text(imported, R.id.booking_containersize),
                        text(imported, R.id.booking_zonetime), text(imported, R.id.booking_container_declaredWeight),
                        text(imported, R.id.booking_doorposition), text(imported, R.id.booking_vessel),
                        text(imported, R.id.booking_vessel_voyageloyage), text(imported, R.id.booking_reference),
                        text(imported, R.id.booking_commodity)));
        assertEquals(View.VISIBLE, imported.findViewById(R.id.booking_vessel_label).getVisibility());

        // The bar's back image returns from the detail to the list, and the wait lasts until the
        // list's adapter is set again.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.imgBackButton).performClick();
        Screen.waitFor(() -> activity.findViewById(R.id.manifest_list) != null
                && ((ExpandableListView) activity.findViewById(R.id.manifest_list)).getExpandableListAdapter() != null);
    }

    @Test
    public void noManifestsARefusedUserOrNoAnswerShowTheEmptyScreen() throws Exception {
        // An empty object, a wrong password and a stopped service each lead to
        // EmptyManifestFragment in frame_container.
        webServices.write("manifests.json", "{}");
        ManifestActivity activity = manifests("truck123");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof EmptyManifestFragment);

        activity = manifests("wrong");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof EmptyManifestFragment);

        webServices.stop();
        activity = manifests("truck123");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof EmptyManifestFragment);
    }

    @Test
    public void anAnswerAfterLeavingTheManifestsIsDropped() {
        // The request runs on a paused executor that is drained only after the activity is
        // destroyed. The test passes if the late result throws nothing.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        signIn("truck123");
        Robolectric.buildActivity(ManifestActivity.class).setup().pause().stop().destroy();
        background.runAll();
        Screen.settle();
    }

    @Test
    public void manifestDaysSortAndTheHighlightedGroup() throws Exception {
        // getManifestDay accepts a date with or without a time part. A day three days back is
        // labelled by its weekday.
        assertEquals("Tomorrow - " + day(1, "d/M"), util.getManifestDay(day(1, "yyyy-MM-dd") + "T00:00:00"));
        assertEquals(day(-3, "EEEE") + " - " + day(-3, "d/M"), util.getManifestDay(day(-3, "yyyy-MM-dd")));

        // sortManifestGroupList orders the date strings ascending, giving -4, +2, +5 days. The
        // highlighted position is then 1, the +2 day. After that entry is removed, leaving -4 and
        // +5, it becomes 0.
        ArrayList<String> groups = new ArrayList<String>(List.of(day(5, "yyyy-MM-dd") + "T00:00:00",
                day(-4, "yyyy-MM-dd") + "T00:00:00", day(2, "yyyy-MM-dd") + "T00:00:00"));
        ArrayList<String> sorted = util.sortManifestGroupList(groups);
        assertEquals(List.of(day(-4, "yyyy-MM-dd") + "T00:00:00", day(2, "yyyy-MM-dd") + "T00:00:00",
                day(5, "yyyy-MM-dd") + "T00:00:00"), sorted);
        assertEquals(1, util.getHighlightingManifestGroupPosition(sorted));
        // The -4 day is not yesterday, so getYesterdayManifestsStatus returns false.
        assertFalse(util.getYesterdayManifestsStatus(sorted));

        sorted.remove(1);
        assertEquals(0, util.getHighlightingManifestGroupPosition(sorted));
    }

    @Test
    public void bookingFormatting() {
        Booking booking = new Booking();
        // Empty size and weight arguments give empty strings, the door argument maps to AFT, and
        // only V1 appears inside the voyage brackets. getBookingType turns export into Export.
        booking.setBookingInfo("", "B1", "V1", "C1", "x", "Rice", "", "a", "7", "", "export");
        assertEquals("", booking.getContainerSize());
        assertEquals("", booking.getDeclaredWeight());
        assertEquals("AFT", booking.getDoorPosition());
        assertEquals("( V1 )", booking.getVesselLoyageVoyage());
        assertEquals("Export", util.getBookingType(booking.getBookingType()));
        // Hour 0 shows as 12am and hour 12 as 12pm, the two edges of the 12-hour clock.
        assertEquals("12am", util.getTimeWithMeridiem("0"));
        assertEquals("12pm", util.getTimeWithMeridiem("12"));
    }
}
