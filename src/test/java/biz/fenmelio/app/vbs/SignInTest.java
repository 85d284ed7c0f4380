/*
 * Robolectric tests of signing in: the splash screen signing in a stored user again, the login
 * form's outcomes, the forgot login screen and logging out. Tests seed login state through
 * SessionManager and saved passwords through AccountUtils, keyed by user name, and then check both
 * after the activities act. The login helper fills and submits the form and returns at once, so
 * tests call waitForAnswer, which waits for whichever of the three outcomes appears. The
 * loginScreen field keeps the controller so a test can end the activity's lifecycle while its
 * request is still pending.
 */
package biz.fenmelio.app.vbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import biz.fenmelio.app.vbs.util.AccountUtils;
import biz.fenmelio.app.vbs.util.SessionManager;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * J1 splash start, J5 login, J6 forgot login and logout, against the web services stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Its stop call makes the app's requests fail, so tests can cover the server being down.
     */
    @Rule
    public WebServices webServices = new WebServices();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Login state read and written here is what the activities act on, so assertions see the app's
     * results.
     */
    private final SessionManager session = new SessionManager(context);

    private Activity splashWithStoredUser(String userName, String password) {
        // "Jane" is the first name later expected in the "Welcome Jane" greeting.
        session.createLoginSession(userName, "Jane");
        AccountUtils.setPasswordByUserName(context, userName, password);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in place for Screen.next or
        // getNextStartedActivity to consume.
        Screen.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    @Test
    public void splashSignsInAStoredUserWithItsSavedPassword() {
        // The stored password is accepted, so the user lands on home authenticated by VBS.
        Activity splash = splashWithStoredUser("jsmith", "truck123");

        Activity home = Screen.next(splash);
        assertEquals(LaunchActivity.class, home.getClass());
        assertEquals("VBS", session.getAuthenticatedBy());
        assertTrue(Screen.texts(home).contains("Welcome Jane"));
    }

    @Test
    public void splashLogsOutAUserTheServerNowRefuses() {
        // A stored password the server refuses logs the user out and empties the stored user name.
        Activity splash = splashWithStoredUser("jsmith", "changed-since");

        assertEquals(LaunchActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(session.isLoggedIn());
        assertEquals("", session.getUserName());
    }

    @Test
    public void splashGoesHomeKeepingTheLoginWhenTheServerIsDown() {
        // When the request fails, the splash still goes home and keeps the existing login.
        webServices.stop();
        Activity home = Screen.next(splashWithStoredUser("jsmith", "truck123"));
        assertEquals(LaunchActivity.class, home.getClass());
        assertTrue(session.isLoggedIn());
    }

    /**
     * Set by each login call, so the last form built can be paused, stopped and destroyed.
     */
    private ActivityController<LoginActivity> loginScreen;

    private LoginActivity login(String userName, String password, boolean saveDetails) {
        loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = loginScreen.get();
        ((TextView) login.findViewById(R.id.text_login_username)).setText(userName);
        ((TextView) login.findViewById(R.id.text_login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.chkLoginSaveDetails)).setChecked(saveDetails);
        // The answer arrives later from background work; callers must wait before checking the
        // outcome.
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    private void waitForAnswer(LoginActivity login) {
        // Success starts an activity, a refused login shows the inline error, and a failed request
        // shows the FailedLoginDialog.
        Screen.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                || login.findViewById(R.id.text_login_error).getVisibility() == View.VISIBLE
                || login.getSupportFragmentManager().findFragmentByTag("FailedLoginDialog") != null);
    }

    @Test
    public void vbsUserSignsInAndReachesHomeGreetedByFirstName() {
        // Save details ticked, so the password is kept for the user after signing in.
        LoginActivity login = login("jsmith", "truck123", true);
        waitForAnswer(login);

        Activity home = Screen.next(login);
        assertEquals(LaunchActivity.class, home.getClass());
        assertEquals("jsmith", session.getUserName());
        assertEquals("VBS", session.getAuthenticatedBy());
        assertEquals("truck123", AccountUtils.getPasswordByUserName(context, "jsmith"));
        // "[Manifests]" is a clickable image button listed by its description.
        assertTrue(Screen.texts(home).containsAll(java.util.List.of("Welcome Jane", "[Manifests]", "Log out")));
        assertFalse(Screen.texts(home).contains("[Login]"));
    }

    @Test
    public void msicUserSessionIsKeyedByMsicNumberAndUntickedDetailsAreCleared() {
        // A password saved earlier is removed because save details is unticked; the first name
        // comes back from the server.
        AccountUtils.setPasswordByUserName(context, "MSIC0042", "wharf456");
        LoginActivity login = login("MSIC0042", "wharf456", false);
        waitForAnswer(login);

        assertNotNull(shadowOf(login).getNextStartedActivity());
        assertEquals("MSIC0042", session.getUserName());
        assertEquals("Omar", session.getUserFirstName());
        assertEquals("MSIC", session.getAuthenticatedBy());
        assertNull(AccountUtils.getPasswordByUserName(context, "MSIC0042"));
    }

    @Test
    public void loginErrorsShowTheirMessages() {
        // A blank password is rejected without waiting, so the error and the pink username
        // background are already in place.
        LoginActivity login = login("jsmith", "  ", true);
        TextView error = login.findViewById(R.id.text_login_error);
        assertEquals(context.getString(R.string.logindetailsnotfound_error_text), error.getText().toString());
        assertEquals(context.getResources().getColor(R.color.bg_lightpink),
                ((ColorDrawable) login.findViewById(R.id.text_login_username).getBackground()).getColor());

        AccountUtils.setPasswordByUserName(context, "jsmith", "truck123");
        login = login("jsmith", "wrong", true);
        waitForAnswer(login);
        error = login.findViewById(R.id.text_login_error);
        assertEquals(context.getString(R.string.loginerror_text), error.getText().toString());
        // A refused login also removes the password saved for that user.
        assertNull(AccountUtils.getPasswordByUserName(context, "jsmith"));
        assertFalse(session.isLoggedIn());

        webServices.stop();
        login = login("jsmith", "truck123", true);
        waitForAnswer(login);
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("FailedLoginDialog"));
        // With the server down, the dialog appears and no activity is started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anAnswerAfterLeavingTheLoginScreenIsDropped() {
        // Background work is held until runAll, so the login screen is destroyed before its answer
        // arrives, and the late answer must not log anyone in.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        AccountUtils.setPasswordByUserName(context, "jsmith", "truck123");
        login("jsmith", "truck123", true);
        loginScreen.pause().stop().destroy();
        background.runAll();
        Screen.settle();
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void tooltipSaveDetailsAndBackButton() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.imgTooltipPopup).performClick();
        // The tooltip popup is taken from the application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(((TextView) popup.getContentView()).getText().toString().startsWith("Signing in"));

        CheckBox save = login.findViewById(R.id.chkLoginSaveDetails);
        // The checkbox text colour follows its state: blue when ticked and dark grey when not.
        save.setChecked(true);
        assertEquals(context.getResources().getColor(R.color.text_blue), save.getCurrentTextColor());
        save.setChecked(false);
        assertEquals(context.getResources().getColor(R.color.bg_darkgrey), save.getCurrentTextColor());

        login.getSupportActionBar().getCustomView().findViewById(R.id.login_backbutton).performClick();
        // The back button's start of LaunchActivity is recorded on the application shadow, not on
        // the activity's.
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotLoginCallsTheHelpDeskAndGoesBackToTheForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot login screen replaces the form inside the same activity; waiting for its call
        // button confirms the swap.
        login.findViewById(R.id.button_forgotlogindetails).performClick();
        Screen.waitFor(() -> login.findViewById(R.id.button_callonestop) != null);

        View bar = login.getSupportActionBar().getCustomView();
        TextView title = bar.findViewById(R.id.txtLoginScreenTitle);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(context.getString(R.string.forgot_login_title), title.getText().toString());

        login.findViewById(R.id.button_callonestop).performClick();
        Intent call = shadowOf(login).getNextStartedActivity();
        // The help desk button places a call with a tel: number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());

        bar.findViewById(R.id.login_backbutton).performClick();
        // Back restores the form and removes the call button.
        Screen.waitFor(() -> login.findViewById(R.id.button_login) != null);
        assertNull(login.findViewById(R.id.button_callonestop));
    }

    private LaunchActivity signedInHome() {
        // A session created before LaunchActivity is built makes home start in the signed-in
        // state.
        session.createLoginSession("jsmith", "Jane");
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    private void assertLoggedOut(LaunchActivity home) {
        Screen.waitFor(() -> Screen.texts(home).contains("Welcome Guest"));
        assertFalse(session.isLoggedIn());
        assertTrue(Screen.texts(home).contains("Log in"));
        assertFalse(Screen.texts(home).contains("Log out"));
        ListView drawer = home.findViewById(R.id.list_slidermenu);
        // Item 1 of the drawer becomes "Log in" and the drawer shrinks from 10 items to 9 after
        // logout.
        assertEquals("Log in", ((biz.fenmelio.app.vbs.model.OneStopNavDrawerItem) drawer.getAdapter().getItem(1)).getTitle());
        assertEquals(9, drawer.getAdapter().getCount());
        // Logging out also shows a toast whose view is a TextView.
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("You have been logged out", ((TextView) toast).getText().toString());
    }

    @Test
    public void logoutFromTheActionBarButton() {
        LaunchActivity home = signedInHome();
        ((AppCompatActivity) home).getSupportActionBar().getCustomView()
                .findViewById(R.id.actionbar_button_logout).performClick();
        assertLoggedOut(home);
    }

    @Test
    public void logoutFromTheDrawer() {
        LaunchActivity home = signedInHome();
        ListView drawer = home.findViewById(R.id.list_slidermenu);
        // Signed in, the drawer has 10 items and item 1 is the logout entry.
        assertEquals(10, drawer.getAdapter().getCount());
        drawer.performItemClick(null, 1, 1);
        assertLoggedOut(home);
    }
}
