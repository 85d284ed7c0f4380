/*
 * Feedback form that checks four EditText fields with Saripaar annotations and, if they pass,
 * posts them as JSON to the sendCustomerFeedback web service from a background task. onCreateView
 * binds the fields and the submit button, which calls validator.validate(). The validator then
 * calls back onValidationSucceeded or onValidationFailed. onStart prefills the email from the
 * first device account whose name matches the email pattern, and the phone from the telephony
 * service. SubmitTask shows progress, sends the request, then shows FeedbackSuccessDialog with the
 * outcome.
 */
package biz.fenmelio.app.vbs.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.dialog.FeedbackSuccessDialog;
import biz.fenmelio.app.vbs.util.Constant;
import biz.fenmelio.app.vbs.util.OneStopUtil;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Regex;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class FeedbackFragment extends OneStopFragment
        implements Validator.ValidationListener {

    /**
     * The order values set the checking sequence: all Required rules (1 to 4) run before the
     * patterns (5, 6) and the length limit (7), and the first failure is reported.
     */
    @Required(order = 1, message = "You haven't entered any comments")
    @TextRule(order = 7, maxLength = 2048, message = "Your text is too long")
    private EditText comment;

    @Required(order = 2)
    private EditText name;

    @Required(order = 3)
    @Regex(order = 5, message = "Please enter a valid mobile phone number", pattern = "\\A(\\+61|0) ?([0-9] ?){9}\\Z")
    private EditText number;

    @Required(order = 4)
    @Regex(order = 6, message = "Please enter a valid email address", pattern = "\\A[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\Z")
    private EditText email;

    private Validator validator;

    /**
     * Positions in the array built by getFields, used again by SubmitTask to read each value.
     */
    private static final int COMMENT = 0;
    private static final int NAME = 1;
    private static final int NUMBER = 2;
    private static final int EMAIL = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The validator reads this fragment's annotated fields, which are only assigned in
        // onCreateView, so validate runs from the button once the view exists.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the view for the fragment based on layout XML
        View view = inflater.inflate(R.layout.feedback_view, container, false);

        Button button = (Button) view.findViewById(R.id.feedback_submit_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validator.validate();
            }
        });

        comment = (EditText) view.findViewById(R.id.feedback_comment);
        // Alpha 220 of 255 makes the comment box background slightly see-through.
        comment.getBackground().setAlpha(220);
        name = (EditText) view.findViewById(R.id.feedback_name);
        number = (EditText) view.findViewById(R.id.feedback_number);
        email = (EditText) view.findViewById(R.id.feedback_email);

        // Make the menu title over-ride any inherited from the parent activity
        super.modifyActionBar(Constant.MENU_FEEDBACK_INDEX);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Context context = getActivity();


        // Prefill the email field from phone list if available
        String possibleEmail;
        // Same pattern as the email @Regex, so a prefilled address also passes validation.
        Pattern emailPattern = Pattern.compile("\\A[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\Z");
        Account[] accounts = AccountManager.get(context).getAccounts();
        // The break keeps only the first matching account.
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                possibleEmail = account.name;
                EditText field =
                        (EditText) getView().findViewById(R.id.feedback_email);
                field.setText(possibleEmail);
                break;
            }
        }

        // Prefil the phone number from telecommunications service if available
        TelephonyManager phoneManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null result leaves the number field untouched.
        String possiblePhone = phoneManager.getLine1Number();
        if (possiblePhone != null) {
            EditText field =
                    (EditText) getView().findViewById(R.id.feedback_number);
            field.setText(possiblePhone);
        }

    }

    /**
     * Each entry's position matches the COMMENT, NAME, NUMBER and EMAIL constants.
     */
    private String[] getFields() {
        String[] fields = new String[4];

        fields[COMMENT] = comment.getText().toString();
        fields[NAME] = name.getText().toString();
        fields[NUMBER] = number.getText().toString();
        fields[EMAIL] = email.getText().toString();

        return fields;
    }

    @Override
    public void onValidationSucceeded() {
        String[] fields = getFields();
        SubmitTask task = new SubmitTask();

        // The array is passed as the single varargs element, which doInBackground reads as
        // field_params[0].
        task.execute(fields);

    }

    private class SubmitTask extends AsyncTask<String[], Void, Boolean> {
        /**
         * Built when the task is constructed on the UI thread in onValidationSucceeded, while the
         * fragment is attached.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            String message = getActivity().getString(R.string.
                    feedback_progress_message);
            dialog.setMessage(message);
            dialog.show();
        }

        /**
         * Returns true only for HTTP 200 with a JSON "Success" of true. Any exception, whether
         * from the network, a non-200 status, JSON parsing or a server-reported failure, is caught
         * and yields false.
         */
        protected Boolean doInBackground(final String[]... field_params) {
            Boolean success = true;
            String fields[] = field_params[0];

            Resources resources = getResources();
            String appKey = resources.getString(R.string.
                    webservice_application_key);
            String url_base = resources.getString(R.string.generic_webservice_url);

            // The method name is appended directly, so the base URL string must already end with a
            // separator.
            url_base = url_base + "sendCustomerFeedback";

            try {
                URI url = new URI(url_base);
                HttpPost request = new HttpPost(url);

                JSONObject data = new JSONObject();

                // The body becomes an object such as
                // {"type":"FEEDBACK","name":...,"email":...,"mobile":...,"details":...,"appKey":...}.
                data.put("type", "FEEDBACK");
                data.put("name", fields[NAME]);
                data.put("email", fields[EMAIL]);
                data.put("mobile", fields[NUMBER]);
                data.put("details", fields[COMMENT]);
                data.put("appKey", appKey);

                // UTF-8 encoding keeps non-ASCII characters in the comment intact.
                StringEntity se = new StringEntity(data.toString(), "UTF-8");
                request.setEntity(se);

                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(request);

                StatusLine status = response.getStatusLine();

                // Parse response.
                if (status.getStatusCode() == 200) {
                    // Pull content stream from response
                    BufferedReader bufferedReader
                            = new BufferedReader(new InputStreamReader(response.getEntity().
                            getContent()));

                    // Read from the buffer to string
                    StringBuffer stringBuffer = new StringBuffer("");
                    String LineSeparator = System.getProperty("line.separator");
                    String line = "";
                    // Reads the whole body line by line; the added separators are whitespace and
                    // do not affect JSON parsing.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuffer.append(line + LineSeparator);
                    }
                    bufferedReader.close();


                    // Build JSON object from the string
                    JSONObject responseJSON =
                            new JSONObject(stringBuffer.toString());

                    // Act on the outcome object
                    if (!responseJSON.getBoolean("Success")) {
                        // The code and description are joined with no space between them. A
                        // missing key makes getString throw, which also ends in false.
                        String message = "Server Error: " +
                                responseJSON.getString("ErrorCode") +
                                responseJSON.getString("ErrorDescription");
                        throw new Exception(message);
                    }
                } else {
                    // A non-200 status goes through the same catch path and yields false.
                    throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
                }

                return success;
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog is dismissed before the attachment check so it never lingers.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A fragment no longer attached, as after leaving or rotating, has no screen for the
            // answer.
            if (getActivity() == null)
                return;

            // Hide the soft keyboard, it might otherwise overlap the dialog
            InputMethodManager imm =
                    (InputMethodManager) getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
            // The comment field's window token identifies the window whose keyboard is hidden.
            imm.hideSoftInputFromWindow(comment.getApplicationWindowToken(), 0);

            FragmentManager fm = getFragmentManager();
            Bundle args = new Bundle();
            // FeedbackSuccessDialog reads this key to pick its body.
            args.putBoolean("success", success);
            FeedbackSuccessDialog theFragment = new FeedbackSuccessDialog();
            theFragment.setArguments(args);
            theFragment.show(fm, "FeedbackSuccessDialog");

            // Email is not cleared, so it stays filled in for another submission.
            if (success) {
                comment.setText(null);
                name.setText(null);
                number.setText(null);
            }
        }
    }


    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String message = failedRule.getFailureMessage();

        // An EditText gets focus and an inline error; any other view gets a toast instead.
        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        } else {
            OneStopUtil.makeToast(getActivity(), message);
        }
    }


}
