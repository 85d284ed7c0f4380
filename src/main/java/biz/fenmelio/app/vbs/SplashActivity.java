package biz.fenmelio.app.vbs;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import biz.fenmelio.app.vbs.model.AuthenticatedUser;
import biz.fenmelio.app.vbs.model.UserInfo;
import biz.fenmelio.app.vbs.service.LoginService;
import biz.fenmelio.app.vbs.service.WebService;
import biz.fenmelio.app.vbs.util.OneStopUtil;
import biz.fenmelio.app.vbs.util.SessionManager;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	// Reference for the current context
	private Context mContext;

	// Reference for the LoginService class
	private LoginService mService;

	// Instance for manipulating shared preferences
	private SessionManager mSessionManager;

	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// Logged in user
		String mLoggedInUserName;

		// Get the application context
		mContext = getApplicationContext();

		// Get the instance of SessionManager class for manipulating the shared
		// preference data
		mSessionManager = new SessionManager(mContext);
		// Trimmed, so a name made only of whitespace counts as no stored login.
		mLoggedInUserName = mSessionManager.getUserName().trim();

		// Check whether the shared preference has a login record
		if (mLoggedInUserName.length() > 0) {

			// Only the user name is kept in the shared preferences, so the
			// password is looked up through the login service
			mService = new LoginService(mContext);
			// Gets the stored password for the user account
			String storedPassword = mService
					.getUserAccountPassword(mLoggedInUserName);

			String apiKey = getString(R.string.webservice_application_key);
			String wsURL = getString(R.string.user_authentication_webservice_url)
					+ "isValidUser";

			UserInfo userInfo = new UserInfo();
			userInfo.setUserInfo(mLoggedInUserName, storedPassword, apiKey,
					wsURL, null);

			// Call to the web service
			// userInfo i.e., username + password + apikey is passed to the web
			// service
			AutoUserAuthenticationAsyncTask authenticationAsyncTask = new AutoUserAuthenticationAsyncTask();
			// Must be set before execute, because onPostExecute uses it to store how the user was
			// authenticated.
			authenticationAsyncTask.sessionManager = mSessionManager;

			// The web call runs in doInBackground off the UI thread, and the result comes back to
			// onPostExecute on the UI thread.
			authenticationAsyncTask.execute(userInfo);

		} else {

			// User isn't logged in
			// So wait for a few seconds i.e., 2000 ms and display the launch
			// activity thereafter
			Handler h = new Handler();
			// The runnable holds SplashActivity.this and starts the launch activity once the 2000
			// ms have passed.
			h.postDelayed(new Runnable() {
				public void run() {
					// Display the launch activity
					OneStopUtil.startNewActivity(SplashActivity.this,
							LaunchActivity.class);
				}

			}, 2000);
		}
	}

	/**
	 * This method is used to start the launch activity
	 */
	protected void startLaunchActivity() {
		OneStopUtil.startNewActivity(this, LaunchActivity.class);
	}

	/**
	 * This method is used to change the shared preferences settings when the
	 * user authentication fails
	 */
	protected void modifyUserSharedPreferenceSettings() {

		// Instantiate the SessionManager class
		SessionManager sm = new SessionManager(getApplicationContext());

		// Logout user
		sm.logoutUser();

		// Start activity
		startLaunchActivity();
	}

	/**
	 * This class is used to perform background operation to authenticate the
	 * user. This service is called when the user details are already stored
	 * using shared preference and is readily authenticated where the user is
	 * not investing his time in entering the login credentials
	 */
	public class AutoUserAuthenticationAsyncTask extends
			AsyncTask<UserInfo, Void, JSONObject> {

		// Reference to the SessionManager class
		private SessionManager sessionManager;
		private UserInfo userInfo;
		private AuthenticatedUser userAuthenticationResponse;

		/**
		 * Private, so only the enclosing SplashActivity creates it. The inner class also calls the
		 * outer activity's startLaunchActivity.
		 */
		private AutoUserAuthenticationAsyncTask() {
		}

		@Override
		protected JSONObject doInBackground(UserInfo... params) {

			// Only the first argument is read, so execute must be given at least one UserInfo.
			userInfo = params[0];
			JSONObject responseJSON = null;

			String url_base = userInfo.getWebServiceURL();

			// Any failure in building the URI, the JSON body or the web call is logged and leaves
			// responseJSON null.
			try {
				URI url = new URI(url_base);

				JSONObject data = new JSONObject();
				data.put("appKey", userInfo.getAPIKey());
				data.put("username", userInfo.getUserName());
				data.put("password", userInfo.getPassword());

				responseJSON = WebService.call(url, data);

			} catch (JSONException je) {
				// Log exception
				je.printStackTrace();
			} catch (Exception e) {
				// Log exception
				e.printStackTrace();
			}

			return responseJSON;
		}

		@Override
		protected void onPostExecute(JSONObject response) {

			// The stored login is cleared only when the server answers with a user that is not
			// valid. A null response clears nothing and starts the launch activity.
			if (response != null) {
				userAuthenticationResponse = setUserAuthenticationResponse(response);

				// When Success is false, IsValid is never assigned here, so the branch rests on
				// its initial value in AuthenticatedUser.
				if (userAuthenticationResponse.IsValid) {

					sessionManager.storeAuthenticatedBy(userAuthenticationResponse.AuthenticatedBy);

					// Start the launcher
					startLaunchActivity();

				} else {

					// Invalid user
					modifyUserSharedPreferenceSettings();
				}
			} else {
				startLaunchActivity();
			}
		}

		/**
		 * This method is used to get response from web server with the user
		 * validation. If the user details are confirmed, relevant response from
		 * the web server is produced along with the user data else error message
		 * is produce with the desc. of the error.
		 * 
		 * @param response
		 *            JSON string with response data
		 * @return UserAuthenticationResponse class data
		 */
		private AuthenticatedUser setUserAuthenticationResponse(
				JSONObject response) {

			// On a JSONException this object is returned partly filled. Fields read before the
			// failing key keep their values.
			AuthenticatedUser userResponse = new AuthenticatedUser();

			try {

				// getBoolean throws JSONException when Success is missing or is not a boolean, and
				// that exception is caught below.
				boolean success = response.getBoolean("Success");

				if (success) {

					// A missing UserLoginInfo throws JSONException rather than returning null.
					JSONObject userInfo = response.getJSONObject("UserLoginInfo");

					// Set values
					if (userInfo != null) {
						userResponse.IsValid = userInfo.getBoolean("IsValidUser");
						userResponse.UserName = userInfo.getString("Username");
						userResponse.FirstName = userInfo.getString("FirstName");
						userResponse.LastName = userInfo.getString("LastName");
						userResponse.MSICNumber = userInfo.getString("MSICNumber");
						userResponse.AuthenticatedBy = userInfo.getString("AuthenticatedBy");

					}

				} else {

					// Invalid user login
					userResponse.ErrorCode = response.getString("ErrorCode");
					userResponse.ErrorDescription = response
							.getString("ErrorDescription");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return userResponse;
		}

	}

}
