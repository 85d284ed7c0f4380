package biz.fenmelio.app.vbs.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import biz.fenmelio.app.vbs.LaunchActivity;
import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.dialog.FailedLoginDialog;
import biz.fenmelio.app.vbs.model.AuthenticatedUser;
import biz.fenmelio.app.vbs.model.UserInfo;
import biz.fenmelio.app.vbs.service.LoginService;
import biz.fenmelio.app.vbs.service.WebService;
import biz.fenmelio.app.vbs.util.ChromeHelpPopupUtil;
import biz.fenmelio.app.vbs.util.OneStopUtil;
import biz.fenmelio.app.vbs.util.SessionManager;

import java.lang.ref.WeakReference;
import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login form. One click handler dispatches by view id for the login, forgot-details and tooltip
 * buttons. The save-details checkbox only recolours its text here; its state is read when the
 * login succeeds.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Context mContext;
    private LoginService mService;
    private SessionManager mSessionManager;
    public final static String TAG = "login_fragment";
    private TextView mUserName;
    private TextView mPassword;
    private TextView mLoginError;
    private OneStopUtil mHelper;
    private ImageView mSpinnerImageView;
    private ImageButton mTooltipButton;
    private CheckBox mChkSaveDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so the authentication task
        // reports back to the same fragment object. Views are still rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Get user session manager
        mContext = getActivity().getApplicationContext();
        mSessionManager = new SessionManager(mContext);

        View view = inflater.inflate(R.layout.login_view, container, false);
        Button btnLogin = (Button) view.findViewById(R.id.button_login);
        btnLogin.setOnClickListener(this);

        Button btnForgotLogin = (Button) view.findViewById(R.id.button_forgotlogindetails);
        btnForgotLogin.setOnClickListener(this);

        mSpinnerImageView = (ImageView) view.findViewById(R.id.imgSpinner);
        mTooltipButton = (ImageButton) view.findViewById(R.id.imgTooltipPopup);
        mTooltipButton.setOnClickListener(this);
        mChkSaveDetails = (CheckBox) view.findViewById(R.id.chkLoginSaveDetails);
        mChkSaveDetails.setOnCheckedChangeListener(this);
        mUserName = (TextView) view.findViewById(R.id.text_login_username);
        mPassword = (TextView) view.findViewById(R.id.text_login_password);
        mLoginError = (TextView) view.findViewById(R.id.text_login_error);

        mService = new LoginService(mContext);
        mHelper = new OneStopUtil(getResources(), mContext);
        // Override Backbutton function
        setBackbuttonAction();
        return view;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The cast holds because only mChkSaveDetails registers this listener.
        CheckBox checkBox = (CheckBox) buttonView;
        if (checkBox.isChecked())
            checkBox.setTextColor(this.getResources().getColor(R.color.text_blue));
        else
            checkBox.setTextColor(this.getResources().getColor(R.color.bg_darkgrey));
    }


    /**
     * Set up the custom action bar and its back button
     */
    private void setBackbuttonAction() {
        // The host must be an AppCompatActivity whose support action bar has a custom view with
        // these ids. Otherwise the cast or the lookups below fail.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View thisView = actionBar.getCustomView();

        TextView title = (TextView) thisView.findViewById(R.id.txtLoginScreenTitle);
        // The custom bar's own title is hidden on this screen. Only the back button is used.
        title.setVisibility(View.INVISIBLE);

        ImageButton btnBack = (ImageButton) thisView.findViewById(R.id.login_backbutton);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBackToHomeScreen();
            }
        });
    }

    /**
     * Navigate the user back to Home screen
     */
    private void navigateBackToHomeScreen() {
        OneStopUtil.startNewActivity(getActivity(), LaunchActivity.class);
    }


    /**
     * OnClick listener implementation
     *
     * @param view OnClick registered view
     */
    @Override
    public void onClick(View view) {
        int btnId = view.getId();
        switch (btnId) {
            case R.id.imgTooltipPopup:
                tooltipButtonClickHandler(view);
                break;
            case R.id.button_login:
                loginButtonClickHandler(view);
                break;
            case R.id.button_forgotlogindetails:
                forgotLoginButtonClickHandler(view);
                break;
            default:
                break;
        }
    }

    /**
     * Call tooltip popup util to pop up a hint display
     *
     * @param view
     */
    private void tooltipButtonClickHandler(View view) {
        Spanned sp = Html.fromHtml(getString(R.string.htmlsource));
        ChromeHelpPopupUtil chromeHelpPopup = new ChromeHelpPopupUtil(mContext, sp);
        chromeHelpPopup.show(view);
    }

    /**
     * Forgot login details button click event handler
     *
     * @param view
     */
    private void forgotLoginButtonClickHandler(View view) {
        // get the forgot login fragment
        Fragment fragment = new ForgotLoginFragment();

        final String fragmentTag = "forgotlogin_fragment";
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The forgot-details form replaces this fragment in its own container.
        FragmentTransaction trans = fragmentManager.beginTransaction().replace(getId(), fragment);

        // Add fragment to backstack so it can be used on
        // when clicked on Back button or home icon button
        trans.addToBackStack(fragmentTag);
        trans.commit();

    }

    /**
     * Login button onClick event handler
     *
     * @param view
     */
    private void loginButtonClickHandler(View view) {
        /* collate variables from the form */
        String userName = mUserName.getText().toString().trim();
        // Both fields are trimmed, so whitespace-only input counts as empty and shows the error.
        // Leading and trailing spaces are never sent, even in the password.
        String password = mPassword.getText().toString().trim();

        // Remove error background colour and error message
        hideLoginError();

        // Check if the login details are entered, if so animate spinner
        // and call the login details, else show the error message
        if (userName.length() != 0 && password.length() != 0) {
            // Start spinner animation
            mHelper.startProgressAnimation(mSpinnerImageView);

            // Authenticate the user details
            authenticateUser(userName, password);
        } else {
            // notify to user on invalid login details
            showLoginError(R.string.logindetailsnotfound_error_text);
        }
    }

    /**
     * Hide the login error if applicable
     */
    private void hideLoginError() {
        // Remove error background colour and error message
        mLoginError.setVisibility(View.GONE);
        mUserName.setBackgroundColor(getResources().getColor(R.color.bg_white));
        mPassword.setBackgroundColor(getResources().getColor(R.color.bg_white));
        mTooltipButton.setBackgroundColor(getResources().getColor(R.color.bg_white));
    }

    /**
     * Show the login error
     *
     * @param errorID sets Error ID string int
     */
    private void showLoginError(int errorID) {
        // Set the highlight error background colour and error message
        mLoginError.setText(errorID);
        mLoginError.setVisibility(View.VISIBLE);
        mUserName.setBackgroundColor(getResources().getColor(R.color.bg_lightpink));
        mPassword.setBackgroundColor(getResources().getColor(R.color.bg_lightpink));
        mTooltipButton.setBackgroundColor(getResources().getColor(R.color.bg_lightpink));
    }

    /**
     * Method to initiate UserAuthenticationAsyncTask service which invokes login web service
     * in the background thread
     *
     * @param userName passing user name
     * @param password passing user password
     */
    private void authenticateUser(String userName, String password) {
        String apiKey = getString(R.string.webservice_application_key);
        // The endpoint is the configured base URL with "isValidUser" appended.
        String wsURL = getString(R.string.user_authentication_webservice_url) + "isValidUser";

        // get user info ready to be posted to the web service
        UserInfo userInfo = new UserInfo();
        userInfo.setUserInfo(userName, password, apiKey, wsURL, null);

        // initiate async task and run it
        UserAuthenticationAsyncTask authenticationAsyncTask = new UserAuthenticationAsyncTask(this);
        // doInBackground runs off the main thread. Its result reaches updateUI or
        // showFailedLoginDialog through onPostExecute on the main thread.
        authenticationAsyncTask.execute(userInfo); //call ASYNC Task instance to execute background process
    }

    /**
     * Method will be invoked upon the completion of background thread
     * This method will be invoked from UserAuthenticationAsyncTask class
     *
     * @param user     user related info saved to local object
     * @param userInfo the UserInfo model object
     */
    protected void updateUI(AuthenticatedUser user, UserInfo userInfo) {
        // User is authenticated, so show Home screen
        if (user.IsValid) {
            // store user credentials
            if(mChkSaveDetails.isChecked()){
                // On success, the checkbox decides whether credentials are stored or any stored
                // password for this user name is cleared.
                mService.storeUserCredentials(userInfo);
            } else {
                // clear the record
                mService.clearStoredPassword(userInfo.getUserName());
            }
            // The session key depends on who authenticated. VBS users are keyed by user name, MSIC
            // users by MSIC number. Any other value stores no session info, but navigation still
            // happens.
            String authenticatedBy = user.AuthenticatedBy;
            mSessionManager.storeAuthenticatedBy(authenticatedBy);

            // Setup loggedin user session information
            if (authenticatedBy.equals(getString(R.string.VBS))) {
                mService.setLoginSessionInfo(user.UserName, user.FirstName);
            }
            else if (authenticatedBy.equals(getString(R.string.MSIC))) {
                mService.setLoginSessionInfo(user.MSICNumber, user.FirstName);
            }

            // The spinner is not stopped on success because the screen is left for the home
            // activity.
            Intent intent = new Intent(getActivity(), LaunchActivity.class);
            startActivity(intent);
        } else {
            // Stop Spinner animation
            mHelper.stopProgressAnimation(mSpinnerImageView, View.INVISIBLE);

            // notify to the user on invalid login details
            // with incorrect entered username OR password
            showLoginError(R.string.loginerror_text);

            // clear the record upon wrong user name and password
            mService.clearStoredPassword(userInfo.getUserName());
        }
    }

    // Show the 'failed' dialog which will pop up
    // in case the authentication call returned no response
    protected void showFailedLoginDialog() {
        // Reached only when the call produced no JSON at all. This includes every exception caught
        // in doInBackground.
        FragmentManager fm = getFragmentManager();
        FailedLoginDialog fldialog = new FailedLoginDialog();
        fldialog.show(fm, "FailedLoginDialog");

        // Stop Spinner animation
        mHelper.stopProgressAnimation(mSpinnerImageView, View.INVISIBLE);
    }

    /**
     * Background User Authentication Asyncronous Task Class
     * Used to send user details to the authentication web service
     */
    private class UserAuthenticationAsyncTask extends AsyncTask<UserInfo, Void, JSONObject> {
        private WeakReference<LoginFragment> fragmentWeakRef;
        private UserInfo userInfo;
        private AuthenticatedUser userAuthenticationResponse;

        /**
         * Constructor
         *
         * @param localFragment LoginFragment instance
         */
        private UserAuthenticationAsyncTask(LoginFragment localFragment) {
            this.fragmentWeakRef = new WeakReference<>(localFragment);
        }

        /**
         * Initialise and configure call parameters
         */
        @Override
        protected JSONObject doInBackground(UserInfo... params) {

            // Only the first UserInfo is used. It is kept so onPostExecute can pass it to
            // updateUI.
            userInfo = params[0];

            JSONObject responseJSON = null;
            String urlBase = userInfo.getWebServiceURL();

            // Any failure leaves responseJSON null, which onPostExecute treats as no response.
            try {
                //retrieve service url from the string table
                URI url = new URI(urlBase);
                JSONObject data = new JSONObject();
                // These three keys form the request body.
                data.put("appKey", userInfo.getAPIKey());
                data.put("username", userInfo.getUserName());
                data.put("password", userInfo.getPassword());
                responseJSON = WebService.call(url, data);
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseJSON;
        }

        /**
         * Call UpdateUI callback upon the completion
         * of background task and gain authentication
         * response parameters sucessfully
         */
        @Override
        protected void onPostExecute(JSONObject response) {
            // The result is applied only while the weak reference still resolves to an attached
            // fragment.
            if (fragmentWeakRef.get() != null && fragmentWeakRef.get().isAdded()) {
                // Fragment still referenced
                if (response != null) {
                    // Assign the returned response from the web service call
                    this.userAuthenticationResponse = setUserAuthenticationResponse(response);

                    // initiate the updateUI callback method upon
                    // successfully retrieved post response
                    LoginFragment.this.updateUI(userAuthenticationResponse, userInfo);
                } else {
                    // No response received, display dialog to inform user
                    LoginFragment.this.showFailedLoginDialog();
                }
            }
        }

        /**
         * On Success, the fields come from UserLoginInfo; otherwise only ErrorCode and
         * ErrorDescription are set. A missing key throws at that point, and the object is returned
         * with only the fields set before it.
         */
        private AuthenticatedUser setUserAuthenticationResponse(JSONObject response) {
            AuthenticatedUser userResponse = new AuthenticatedUser();
            try {
                boolean success = response.getBoolean("Success");
                if (success) {
                    JSONObject userInfo = response.getJSONObject("UserLoginInfo");
                    if (userInfo != null) {
                        userResponse.IsValid = userInfo.getBoolean("IsValidUser");
                        userResponse.UserName = userInfo.getString("Username");
                        userResponse.FirstName = userInfo.getString("FirstName");
                        userResponse.LastName = userInfo.getString("LastName");
                        userResponse.MSICNumber = userInfo.getString("MSICNumber");
                        userResponse.AuthenticatedBy = userInfo.getString("AuthenticatedBy");
                    }
                } else {
                    userResponse.ErrorCode = response.getString("ErrorCode");
                    userResponse.ErrorDescription = response.getString("ErrorDescription");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return userResponse;
        }

    }


}
