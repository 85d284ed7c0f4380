/*
 * Drives the feedback form on LaunchActivity under Robolectric, opened from both the home button
 * and the drawer entry, and checks what the WebServices rule records. Setup grants phone-state
 * access, adds one account of the app's type and one Google account, and sets a line number, which
 * the form is expected to prefill. Each test fills the EditTexts and presses submit. It then
 * checks the field errors, the latest alert dialog or the feedback.json file in the rule's data
 * directory.
 */
package biz.fenmelio.app.vbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * J11 feedback, from the home screen's button and from the drawer, against the web services
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Rule
    public WebServices webServices = new WebServices();

    private final Context context = RuntimeEnvironment.getApplication();
    private LaunchActivity home;

    /**
     * The permission, the accounts and the line number are put in place before the activity is
     * built, so they are there when the form reads them.
     */
    @Before
    public void openFeedback() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(AccountManager.get(context)).addAccount(new Account("driver", "biz.fenmelio.app.vbs"));
        shadowOf(AccountManager.get(context)).addAccount(new Account("jane.smith@example.com", "com.google"));
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("0412 345 678");
        home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    private EditText field(int id) {
        return home.findViewById(id);
    }

    private void submit() {
        home.findViewById(R.id.feedback_submit_button).performClick();
    }

    /**
     * Waits past any ProgressDialog, so the dialog returned is the one carrying the outcome
     * message.
     */
    private AlertDialog answer() {
        Screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void feedbackFromHomeIsSentAndThanked() throws Exception {
        // The short idle lets the fragment transaction and the prefill run before the fields are
        // read.
        home.findViewById(R.id.btnsendusfeedbacknew).performClick();
        Screen.idleFor(Duration.ofMillis(100));
        assertEquals("jane.smith@example.com", field(R.id.feedback_email).getText().toString());
        assertEquals("0412 345 678", field(R.id.feedback_number).getText().toString());

        field(R.id.feedback_comment).setText("Gate 3 lights are out near the café");
        field(R.id.feedback_name).setText("Jane Smith");
        submit();
        AlertDialog thanks = answer();
        assertTrue(Screen.withText(thanks.getWindow().getDecorView(), "Thank you for your feedback.") != null);

        // The rule keeps submissions as elements of a JSON array, and element 0 is this one. Its
        // keys show how the form fields map onto the request.
        JSONObject kept = new JSONArray(webServices.read("feedback.json")).getJSONObject(0);
        assertEquals("FEEDBACK", kept.getString("type"));
        assertEquals("Gate 3 lights are out near the café", kept.getString("details"));
        assertEquals("Jane Smith", kept.getString("name"));
        assertEquals("0412 345 678", kept.getString("mobile"));
        assertEquals("jane.smith@example.com", kept.getString("email"));
        // After a successful send, the comment, name and number are cleared but the email stays.
        assertEquals("", field(R.id.feedback_comment).getText().toString());
        assertEquals("", field(R.id.feedback_name).getText().toString());
        assertEquals("", field(R.id.feedback_number).getText().toString());
        assertEquals("jane.smith@example.com", field(R.id.feedback_email).getText().toString());
    }

    /**
     * Background work runs on a paused executor and finishes while the activity is alive. The
     * activity is then destroyed before the main looper delivers the result. The test passes if
     * that late delivery throws nothing.
     */
    @Test
    public void anAnswerAfterLeavingTheFeedbackIsDropped() {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<LaunchActivity> screen = Robolectric.buildActivity(LaunchActivity.class).setup();
        home = screen.get();
        home.findViewById(R.id.btnsendusfeedbacknew).performClick();
        Screen.idleFor(Duration.ofMillis(100));
        field(R.id.feedback_comment).setText("Hello");
        field(R.id.feedback_name).setText("Jane");
        submit();
        background.runAll();
        screen.pause().stop().destroy();
        Screen.settle();
    }

    @Test
    public void rulesRunInTheirOrderAndStopTheSending() {
        ListView drawer = home.findViewById(R.id.list_slidermenu);
        // Position 4 is the Send feedback entry of the signed-out drawer.
        drawer.performItemClick(null, 4, 4);
        Screen.idleFor(Duration.ofMillis(100));
        // Clears the prefilled number and email so their required-field rules can fire.
        field(R.id.feedback_number).setText("");
        field(R.id.feedback_email).setText("");

        // Each submit stops at the first failing rule, so fixing one field at a time shows the
        // order. The order is comment present, name present, number present, email present, number
        // format, email format, and last the comment length, which 2049 characters exceed.
        submit();
        assertEquals("You haven't entered any comments", String.valueOf(field(R.id.feedback_comment).getError()));
        field(R.id.feedback_comment).setText("x".repeat(2049));
        submit();
        assertTrue(field(R.id.feedback_name).getError() != null);
        field(R.id.feedback_name).setText("Jane");
        submit();
        assertTrue(field(R.id.feedback_number).getError() != null);
        field(R.id.feedback_number).setText("12345");
        submit();
        assertTrue(field(R.id.feedback_email).getError() != null);
        field(R.id.feedback_email).setText("jane@example.com");
        submit();
        assertEquals("Please enter a valid mobile phone number", String.valueOf(field(R.id.feedback_number).getError()));
        // A number with a plus sign, country code and space passes the number rule. An address
        // with nothing after a dot following the @ fails the email rule.
        field(R.id.feedback_number).setText("+61 412345678");
        field(R.id.feedback_email).setText("jane@example");
        submit();
        assertEquals("Please enter a valid email address", String.valueOf(field(R.id.feedback_email).getError()));
        field(R.id.feedback_email).setText("jane@example.com");
        submit();
        assertEquals("Your text is too long", String.valueOf(field(R.id.feedback_comment).getError()));

        // No dialog and no stored file show that none of the failed submits reached the service.
        Screen.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(new File(webServices.data, "feedback.json").exists());
    }

    @Test
    public void refusedOrUnansweredFeedbackShowsTheErrorMessage() throws Exception {
        home.findViewById(R.id.btnsendusfeedbacknew).performClick();
        Screen.idleFor(Duration.ofMillis(100));
        field(R.id.feedback_comment).setText("Hello");
        field(R.id.feedback_name).setText("Jane");
        // A different AppKey in the rule's settings.json is expected to make the service refuse
        // the request. The form then keeps its text and shows feedback_error_message.
        webServices.write("settings.json", "{\"AppKey\": \"another-app\"}");
        submit();
        assertEquals(context.getString(R.string.feedback_error_message), shadowOf(answer()).getMessage().toString());
        assertEquals("Hello", field(R.id.feedback_comment).getText().toString());

        // reset clears the earlier dialog so answer waits for a new one. With the rule stopped the
        // request gets no answer, and the same message is expected.
        ShadowAlertDialog.reset();
        webServices.stop();
        submit();
        assertEquals(context.getString(R.string.feedback_error_message), shadowOf(answer()).getMessage().toString());
    }
}
