/*
 * Covers LaunchActivity's home buttons, drawer, custom action bar and version check, plus back
 * handling on four screens, under Robolectric with the WebServices rule. A signed-in state is made
 * through SessionManager before the activity is built. started reads the shadow's queue of started
 * intents, and drawer clicks are made by looking up an entry's title among the adapter's items.
 * Fragment screens are checked by fragment tag or container and by the title TextView in the
 * action bar's custom view.
 */
package biz.fenmelio.app.vbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import biz.fenmelio.app.vbs.fragment.ExtraContentFragment;
import biz.fenmelio.app.vbs.fragment.FeedbackFragment;
import biz.fenmelio.app.vbs.fragment.TroubleshootingFragment;
import biz.fenmelio.app.vbs.model.OneStopNavDrawerItem;
import biz.fenmelio.app.vbs.util.SessionManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J2 home, J3 drawer and action bar, J4 extra content pages and J14 version check.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAndDrawerTest {

    @Rule
    public WebServices webServices = new WebServices();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The session is created before setup so that the first layout already reflects the signed-in
     * state.
     */
    private LaunchActivity home(boolean signedIn) {
        if (signedIn) {
            new SessionManager(context).createLoginSession("jsmith", "Jane");
        }
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Screen.idleFor(Duration.ofMillis(100));
        return home;
    }

    /**
     * Skips intents without a component, such as implicit ones. It returns the short class name of
     * the next explicit intent, with its leading dot, or null once the queue is empty.
     */
    private String started(LaunchActivity home) {
        Intent intent;
        do {
            intent = shadowOf(home).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    private View bar(LaunchActivity home) {
        return home.getSupportActionBar().getCustomView();
    }

    private String title(LaunchActivity home) {
        return ((TextView) bar(home).findViewById(R.id.txtHomeTitle)).getText().toString();
    }

    /**
     * Reads titles from the adapter's items rather than from row views, so it also covers rows
     * that were never laid out.
     */
    private List<String> drawerTitles(LaunchActivity home) {
        ListView list = home.findViewById(R.id.list_slidermenu);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((OneStopNavDrawerItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private void clickDrawer(LaunchActivity home, String title) {
        ListView list = home.findViewById(R.id.list_slidermenu);
        // The title must match an entry exactly. Position and id are both the list index, which
        // matches the adapter's getItemId returning the position.
        int position = drawerTitles(home).indexOf(title);
        list.performItemClick(null, position, position);
        Screen.idleFor(Duration.ofMillis(100));
    }

    @Test
    public void backOnAScreenLeavesIt() {
        // One signed-in session serves all four screens, and each screen is built fresh and must
        // be finishing after back.
        new SessionManager(context).createLoginSession("jsmith", "Jane");
        for (Class<? extends android.app.Activity> screen : List.of(LaunchActivity.class, ZonesActivity.class,
                NoticeActivity.class, ManifestActivity.class)) {
            android.app.Activity activity = Robolectric.buildActivity(screen).setup().get();
            Screen.idleFor(Duration.ofMillis(100));
            activity.onBackPressed();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        LaunchActivity home = home(false);
        // Drains whatever the home screen started on opening, so the next call reports only the
        // click's intent.
        started(home);
        home.findViewById(R.id.button_zone).performClick();
        assertEquals(".ZonesActivity", started(home));
        home.findViewById(R.id.button_notice).performClick();
        assertEquals(".NoticeActivity", started(home));
        home.findViewById(R.id.button_login_manifest).performClick();
        assertEquals(".LoginActivity", started(home));
        assertEquals(View.GONE, home.findViewById(R.id.button_manifest_home).getVisibility());
        home.findViewById(R.id.btnsendusfeedbacknew).performClick();
        Screen.idleFor(Duration.ofMillis(100));
        assertNotNull(home.findViewById(R.id.feedback_submit_button));

        LaunchActivity signedIn = home(true);
        started(signedIn);
        // Signed in, the login-to-manifest button is gone and the manifest button opens
        // ManifestActivity. Signed out it was the other way round.
        assertEquals(View.GONE, signedIn.findViewById(R.id.button_login_manifest).getVisibility());
        signedIn.findViewById(R.id.button_manifest_home).performClick();
        assertEquals(".ManifestActivity", started(signedIn));
    }

    @Test
    public void drawerEntriesFollowTheLoginState() {
        // Signing in swaps Log in for Log out and adds Manifests after Notifications, which moves
        // every later entry down by one position.
        assertEquals(List.of("Home", "Log in", "Zone status", "Notifications", "Send feedback",
                "Check connection", "Terms & conditions", "Privacy policy", "About"), drawerTitles(home(false)));
        assertEquals(List.of("Home", "Log out", "Zone status", "Notifications", "Manifests", "Send feedback",
                "Check connection", "Terms & conditions", "Privacy policy", "About"), drawerTitles(home(true)));
    }

    /** Runs the drawer's slide frame by frame, as drawing does on a device. */
    private void settle(DrawerLayout drawer) {
        // Sixty frames of 16 ms cover close to one second. computeScroll is called each frame
        // because nothing draws in the test to advance the drawer's slide.
        for (int frame = 0; frame < 60; frame++) {
            Screen.idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerIconTogglesTheDrawer() {
        LaunchActivity home = home(false);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        bar(home).findViewById(R.id.imgDrawerIcon).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        bar(home).findViewById(R.id.imgDrawerIcon).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void drawerEntriesOpenTheirScreensWithTheirTitles() {
        LaunchActivity home = home(true);
        started(home);
        String[][] activities = {{"Zone status", ".ZonesActivity"}, {"Notifications", ".NoticeActivity"},
                {"Manifests", ".ManifestActivity"}};
        for (String[] entry : activities) {
            clickDrawer(home, entry[0]);
            assertEquals(entry[0], entry[1], started(home));
        }

        // Activity entries start a new screen. The feedback and connection entries instead replace
        // the fragment on the home screen and set the bar title.
        clickDrawer(home, "Send feedback");
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("feedback_fragment") instanceof FeedbackFragment);
        assertEquals("Send feedback", title(home));
        clickDrawer(home, "Check connection");
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("troubleshooting_fragment") instanceof TroubleshootingFragment);
        assertEquals("Check connection", title(home));
        clickDrawer(home, "Home");
        assertEquals("Home", title(home));
        // Back on Home, the welcome text uses the session's name and the logout button is visible.
        assertTrue(Screen.texts(home).contains("Welcome Jane"));
        assertEquals(View.VISIBLE, bar(home).findViewById(R.id.actionbar_button_logout).getVisibility());
    }

    @Test
    public void extraContentPagesShowTheirTextAndTitle() {
        LaunchActivity home = home(false);
        String[][] pages = {{"Terms & conditions", "The information shown"},
                {"Privacy policy", "The app sends your sign-in details"}, {"About", "Zone status, notices"}};
        for (String[] page : pages) {
            clickDrawer(home, page[0]);
            // Every legal page uses ExtraContentFragment in frame_container. The text must be
            // rendered rather than raw HTML, so no paragraph tag may remain. The login button is
            // invisible but still takes its space.
            assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ExtraContentFragment);
            assertEquals(page[0], title(home));
            String text = ((TextView) home.findViewById(R.id.extra_content)).getText().toString();
            assertTrue(text, text.contains(page[1]));
            assertFalse(text, text.contains("<p>"));
            assertEquals(View.INVISIBLE, bar(home).findViewById(R.id.actionbar_button_login).getVisibility());
        }
    }

    @Test
    public void actionBarButtonsOpenLoginAndRefreshManifests() {
        LaunchActivity guest = home(false);
        started(guest);
        bar(guest).findViewById(R.id.actionbar_button_login).performClick();
        assertEquals(".LoginActivity", started(guest));

        LaunchActivity signedIn = home(true);
        started(signedIn);
        bar(signedIn).findViewById(R.id.imgManifestRefresh).performClick();
        assertEquals(".ManifestActivity", started(signedIn));
    }

    @Test
    public void refreshMenuItemRunsTheRefreshWithTheProgressView() {
        LaunchActivity home = home(false);
        clickDrawer(home, "Check connection");
        // Waits until the first connection check has filled the server status and the refresh
        // item's action view is gone. This way the later assertions see only the refresh started
        // by the menu click.
        Screen.waitFor(() -> ((TextView) home.findViewById(R.id.troubleshooting_server)
                .findViewById(R.id.troubleshooting_status)).getText().length() > 0);
        MenuItem refresh = shadowOf(home).getOptionsMenu().findItem(R.id.action_refresh);
        Screen.waitFor(() -> refresh.getActionView() == null);

        // With the service stopped, the click sets the progress action view at once. The server
        // status reads NO after the refresh ends and the view is removed again.
        webServices.stop();
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_refresh));
        assertNotNull(refresh.getActionView());
        Screen.waitFor(() -> refresh.getActionView() == null);
        assertEquals("NO", ((TextView) home.findViewById(R.id.troubleshooting_server)
                .findViewById(R.id.troubleshooting_status)).getText().toString());
    }

    @Test
    public void unsupportedVersionShowsTheDialogWhoseOkFinishes() throws Exception {
        // Neither a reachable service with its default versions nor a stopped service shows a
        // dialog. Only after versions.json is replaced with the content below does the version
        // dialog appear, and its OK button finishes the activity.
        home(false);
        Screen.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        webServices.stop();
        home(false);
        Screen.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        webServices.start();
        webServices.write("versions.json", "{\"1\": [\"0.9\"]}");
        LaunchActivity home = home(false);
        Screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.version_check_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.waitFor(home::isFinishing);
    }
}
