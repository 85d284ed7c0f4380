/*
 * Robolectric tests of the notices list, the facility subscription screen, push registration and
 * push receipt, driven through the real activities. Subscriptions are seeded as string sets in the
 * app's settings, and the notices screen fetches notices for those terminals, stores them in the
 * NoticeDBOpenHelper database and lists them from a cursor. The helpers turn list rows into
 * "terminal: subject" strings and recover the tags of notification hub registrations from logged
 * messages. Preferences, the notice database and ShadowLog are the state that tests read to see
 * the app's work.
 */
package biz.fenmelio.app.vbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import biz.fenmelio.app.vbs.model.Notice;
import biz.fenmelio.app.vbs.util.NoticeDBOpenHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * J8 notices, J9 facility subscriptions, J12 push received and J13 push registration.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    /**
     * Rule whose write and stop calls let a test change what the app's requests get back or make
     * them fail.
     */
    @Rule
    public WebServices webServices = new WebServices();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Same preferences file the app reads, named by R.string.app_settings_name, so seeded
     * subscriptions reach the activities.
     */
    private SharedPreferences settings() {
        return context.getSharedPreferences(context.getString(R.string.app_settings_name), Context.MODE_PRIVATE);
    }

    private void subscribe(String key, String... codes) {
        // Replaces the whole set under the key; commit writes it synchronously so the next
        // activity built sees it.
        settings().edit().putStringSet(key, new HashSet<String>(List.of(codes))).commit();
    }

    /**
     * Reads the list rows as cursors, with columns 3 and 4 giving "terminal: summary", e.g.
     * "Patrick Port Botany: Zone 14 cancelled".
     */
    private List<String> subjects(Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        List<String> subjects = new ArrayList<String>();
        // Yields an empty list when the list view is not on screen.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            subjects.add(row.getString(3) + ": " + row.getString(4));
        }
        return subjects;
    }

    private List<String> hubTags() {
        List<String> tags = new ArrayList<String>();
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("NotificationHub")) {
            // Takes the text after " with tags ", which is 11 characters long; a message ending
            // "with tags [DPWB]" yields "[DPWB]".
            tags.add(log.msg.substring(log.msg.indexOf(" with tags ") + 11));
        }
        return tags;
    }

    /**
     * Opens the notices and refreshes them from the menu: Robolectric may finish the refresh that
     * onResume starts before the window is attached, which a device never does.
     */
    private NoticeActivity openAndRefresh(int notices) {
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        Screen.idleFor(Duration.ofMillis(100));
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.action_refresh);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // The refresh item shows an action view while its refresh is running.
        assertNotNull(refresh.getActionView());
        // Waiting for both the cleared action view and the expected row count ensures the list
        // shows the finished refresh.
        Screen.waitFor(() -> refresh.getActionView() == null && subjects(activity).size() == notices);
        return activity;
    }

    @Test
    public void withoutSubscriptionsNoticesOpenTheFacilities() {
        // With no display subscriptions saved, the notices screen hands over to the facilities
        // screen at once.
        Activity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertEquals(FacilityActivity.class, Screen.next(notices).getClass());
    }

    @Test
    public void noticesAreFetchedStoredListedAndShownInDetail() {
        subscribe("notice_subscriptions_key", "ASLPB", "DPWB");
        NoticeActivity notices = openAndRefresh(3);
        // The expected order mixes the two terminals, so rows are not grouped by terminal.
        assertEquals(List.of("Patrick Port Botany: Zone 14 cancelled", "DP World Brisbane: Yard closed",
                "Patrick Port Botany: Gate delays"), subjects(notices));
        assertTrue(Screen.texts(notices).contains("Notifications"));

        ListView list = notices.findViewById(android.R.id.list);
        // Tapping row 0 shows its detail views inside the same activity; idling lets that screen
        // change complete.
        list.performItemClick(null, 0, 0);
        Screen.idleFor(Duration.ofMillis(100));
        assertEquals("Patrick Port Botany", ((TextView) notices.findViewById(R.id.notice_fs_terminal)).getText().toString());
        assertEquals("Zone 14 cancelled", ((TextView) notices.findViewById(R.id.notice_fs_subject)).getText().toString());
        assertEquals("Zone 14 is cancelled because of wind.",
                ((TextView) notices.findViewById(R.id.notice_fs_message)).getText().toString());
        assertTrue(((TextView) notices.findViewById(R.id.notice_fs_date)).getText().length() > 0);
        assertNotNull(((TextView) notices.findViewById(R.id.notice_fs_terminal)).getCompoundDrawables()[0]);
        View back = notices.getSupportActionBar().getCustomView().findViewById(R.id.imgBackButton);
        assertEquals(View.VISIBLE, back.getVisibility());

        // Back removes the detail views and the list comes back with the same three rows.
        back.performClick();
        Screen.idleFor(Duration.ofMillis(100));
        assertNull(notices.findViewById(R.id.notice_fs_terminal));
        assertEquals(3, subjects(notices).size());

        Screen.withText(notices.getWindow().getDecorView(), "Facilities").performClick();
        assertEquals(".FacilityActivity", shadowOf(notices).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test
    public void leavingDuringARefreshKeepsItsNoticesAndDropsItsError() {
        subscribe("notice_subscriptions_key", "ASLPB", "DPWB");
        // The paused executor holds AsyncTask background work until runAll, so the activity is
        // paused and stopped before its fetch runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Robolectric.buildActivity(NoticeActivity.class).setup().pause().stop();
        background.runAll();
        Screen.settle();
        NoticeDBOpenHelper db = new NoticeDBOpenHelper(context);
        // All three notices are stored even though the screen was left before the fetch finished.
        assertEquals(3, db.getNoticesByTerminal(List.of("ASLPB", "DPWB")).getCount());
        db.close();

        // Second round: the fetch fails and the activity is destroyed before settling; the test
        // passes as long as nothing throws while the late result arrives.
        webServices.stop();
        ActivityController<NoticeActivity> failing = Robolectric.buildActivity(NoticeActivity.class).setup();
        background.runAll();
        failing.pause().stop().destroy();
        Screen.settle();
    }

    @Test
    public void refreshSendsTheLastIdPerTerminalAndStoresOnlyNewNotices() throws Exception {
        NoticeDBOpenHelper db = new NoticeDBOpenHelper(context);
        db.insertNotice(new Notice(101, "ASLPB", "Patrick Port Botany", "Gate delays", "Old copy", 1L, 0));
        // getLastID gives the highest stored id for a terminal, and 0 for a terminal with none
        // stored.
        assertEquals(101, db.getLastID("ASLPB"));
        assertEquals(0, db.getLastID("DPWB"));
        db.close();
        subscribe("notice_subscriptions_key", "ASLPB");

        // Two rows, not three: the stored id 101 "Gate delays" row stays and only "Zone 14
        // cancelled" is added.
        NoticeActivity notices = openAndRefresh(2);
        assertEquals(List.of("Patrick Port Botany: Zone 14 cancelled", "Patrick Port Botany: Gate delays"),
                subjects(notices));

        // Replaces the notices response with one DPWB notice, id 103, whose bracketed subject
        // prefix becomes the terminal name.
        webServices.write("notices.json", "[{\"NotificationID\": 103, \"FacilityID\": \"DPWB\", \"Subject\": "
                + "\"[DP World Brisbane] Reopened\", \"Message\": \"Open again.\", \"NotificationDate\": "
                + "\"2026-12-16T05:00:00\"}]");
        ActivityController<FacilityActivity> facilities = Robolectric.buildActivity(FacilityActivity.class).setup();
        ListView rows = facilities.get().findViewById(android.R.id.list);
        // Row 1 is DP World Brisbane; ticking its alert also ticks display, so pausing saves DPWB
        // and the open notices list refreshes to three rows.
        rows.getChildAt(1).findViewById(R.id.checkbox_alert).performClick();
        facilities.pause();
        Screen.waitFor(() -> subjects(notices).size() == 3);
        assertEquals("DP World Brisbane: Reopened", subjects(notices).get(0));
        // Saving subscriptions logs both configuration events under the EasyTracker tag.
        for (String event : List.of("display_configuration", "alert_configuration")) {
            assertTrue(event, ShadowLog.getLogsForTag("EasyTracker").stream().anyMatch(log -> log.msg.contains(event)));
        }
        // Saving also renews the push registration with the new alert tags.
        Screen.waitFor(() -> hubTags().contains("[DPWB]"));
    }

    @Test
    public void facilitySubscriptionsKeepAlertsWithinDisplayAndAreSaved() {
        subscribe("notice_subscriptions_key", "DPWB");
        subscribe("alert_subscription_key", "DPWB");
        ActivityController<FacilityActivity> controller = Robolectric.buildActivity(FacilityActivity.class).setup();
        FacilityActivity facilities = controller.get();
        ListView rows = facilities.findViewById(android.R.id.list);
        // Row 0 is Patrick Port Botany (ASLPB) and row 1 is DP World Brisbane (DPWB).
        assertEquals(8, rows.getAdapter().getCount());
        View botany = rows.getChildAt(0);
        View brisbane = rows.getChildAt(1);
        assertEquals("DP World Brisbane", ((TextView) brisbane.findViewById(R.id.facility_name)).getText().toString());
        assertTrue(((CheckBox) brisbane.findViewById(R.id.checkbox_alert)).isChecked());
        assertFalse(((CheckBox) botany.findViewById(R.id.checkbox_display)).isChecked());

        // Ticking an alert also ticks display, and unticking display also unticks the alert, so
        // alerts stay a subset of display.
        botany.findViewById(R.id.checkbox_alert).performClick();
        assertTrue(((CheckBox) botany.findViewById(R.id.checkbox_display)).isChecked());
        brisbane.findViewById(R.id.checkbox_display).performClick();
        assertFalse(((CheckBox) brisbane.findViewById(R.id.checkbox_alert)).isChecked());

        int registrations = hubTags().size();
        // After these clicks ASLPB has both boxes ticked and DPWB neither, so pausing saves
        // {ASLPB} under both keys and registers again.
        controller.pause();
        assertEquals(Set.of("ASLPB"), settings().getStringSet("notice_subscriptions_key", null));
        assertEquals(Set.of("ASLPB"), settings().getStringSet("alert_subscription_key", null));
        Screen.waitFor(() -> hubTags().size() > registrations);

        View bar = facilities.getSupportActionBar().getCustomView();
        assertEquals("Facilities", ((TextView) bar.findViewById(R.id.txtHomeTitle)).getText().toString());
        bar.findViewById(R.id.imgBackButton).performClick();
        assertEquals(".NoticeActivity", shadowOf(facilities).getNextStartedActivity().getComponent().getShortClassName());
        Screen.withText(facilities.getWindow().getDecorView(), "Home").performClick();
        Intent home = shadowOf(facilities).getNextStartedActivity();
        assertEquals(".LaunchActivity", home.getComponent().getShortClassName());
        // Home restarts LaunchActivity with FLAG_ACTIVITY_CLEAR_TOP so that it replaces the
        // screens above it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void pushRegistrationCachesTheIdAndTagsTheAlertSubscriptions() {
        subscribe("alert_subscription_key", "ASLPB", "POAL");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Screen.waitFor(() -> hubTags().size() == 1);
        // The first launch gets an id from GCM, caches it and registers with the alert terminals
        // as tags.
        String id = settings().getString("registration_id_key", "");
        assertTrue(id, id.startsWith(context.getString(R.string.gcm_sender_id)));
        assertTrue(hubTags().get(0).contains("ASLPB") && hubTags().get(0).contains("POAL"));

        // A second launch reuses the cached id: GCM is logged only once, while the hub is logged
        // twice with the same id.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Screen.waitFor(() -> hubTags().size() == 2);
        assertEquals(id, settings().getString("registration_id_key", ""));
        assertEquals(1, ShadowLog.getLogsForTag("GoogleCloudMessaging").size());
        assertTrue(ShadowLog.getLogsForTag("NotificationHub").get(1).msg.contains(id));
    }

    @Test
    public void pushMessageNotifiesAndStoresTheAlertTerminalsNotices() {
        subscribe("alert_subscription_key", "DPWB");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // The facility extra is lowercase "dpwb", yet the notification names DP World Brisbane, so
        // the code is matched without regard to case.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "Yard closed").putExtra("facility", "dpwb"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Screen.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Yard closed for DP World Brisbane", shadowOf(notification).getContentText().toString());
        // The notification's content intent opens the notices screen.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NoticeActivity.class.getName(), opens.getComponent().getClassName());

        NoticeDBOpenHelper db = new NoticeDBOpenHelper(context);
        // The push also fetches notices, only for the alert terminal: DPWB reaches id 201 while
        // ASLPB stays at 0.
        Screen.waitFor(() -> db.getLastID("DPWB") == 201);
        assertEquals(0, db.getLastID("ASLPB"));
        db.close();
    }

    @Test
    public void leavingNoticesKeepsOnlyTheNewestPerTerminal() {
        NoticeDBOpenHelper db = new NoticeDBOpenHelper(context);
        int keep = context.getResources().getInteger(R.integer.notifications_to_keep);
        // Ids 1 to keep + 5 with timestamps equal to their ids, plus one DPWB notice.
        for (int id = 1; id <= keep + 5; id++) {
            db.insertNotice(new Notice(id, "ASLPB", "Patrick Port Botany", "n" + id, "m", id, 0));
        }
        db.insertNotice(new Notice(1000, "DPWB", "DP World Brisbane", "only", "m", 1000L, 0));
        db.close();

        // Destroying the notices screen prunes each terminal to its newest keep notices.
        Robolectric.buildActivity(NoticeActivity.class).setup().destroy();
        db = new NoticeDBOpenHelper(context);
        Cursor left = db.getNoticesByTerminal(List.of("ASLPB", "DPWB"));
        // With keep = 10, ids 6 to 15 of ASLPB remain plus the single DPWB notice, 11 rows in
        // total.
        assertEquals(keep + 1, left.getCount());
        left.moveToLast();
        // The last row is id 6, the oldest ASLPB notice kept, so ids 1 to 5 were dropped.
        assertEquals(6, left.getInt(0));
        db.close();
    }

    @Test
    public void noticeSubjectsAndDatesAreParsed() throws Exception {
        // The bracketed prefix becomes Subject, the rest becomes Summary, and the icon is picked
        // from the terminal code.
        Notice notice = new Notice(new JSONObject().put("NotificationID", 7).put("Message", "m")
                .put("Subject", "[DP World Brisbane] Yard closed").put("NotificationDate", "2026-12-16T01:00:00"), "DPWB");
        assertEquals("DP World Brisbane", notice.Subject);
        assertEquals("Yard closed", notice.Summary);
        assertEquals(R.drawable.dpworld, notice.Icon);
        // The ISO date-time is read as UTC seconds since the epoch.
        assertEquals(1797382800L, notice.Timestamp);

        Notice plain = new Notice(new JSONObject().put("NotificationID", 8).put("Message", "m")
                .put("Subject", "No terminal").put("NotificationDate", "1700000000"), "DPWB");
        assertNull(plain.Subject);
        assertEquals(1700000000L, plain.Timestamp);
    }
}
