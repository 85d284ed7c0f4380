/*
 * Stores login state, user name, first name and the authenticated-by value in one private
 * preferences file, writing each change synchronously with commit. Readers return an empty string,
 * or false for the login flag, when a value was never stored.
 */
package biz.fenmelio.app.vbs.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {

	SharedPreferences pref;
	
	SharedPreferences.Editor editor;

	Context _context;
	
	int PRIVATE_MODE = Context.MODE_PRIVATE;
	   
	public static final String PREF_NAME = "OneStopAndroidHivePref";

	public static final String USER_KEY_NAME = "onestopusername";

    public static final String FIRST_KEY_NAME = "onestopuserfirstname";

    public static final String AUTHENTICATEDBY_KEY_NAME = "onestopuserauthenticatedby";
		
    private static final String IS_LOGIN = "IsLoggedIn";
	
	/**
	 * Leaves pref and editor null, so every other method needs an instance made with a context.
	 */
	public SessionManager() {}
	
	public SessionManager(Context context){
		this._context = context;
	    pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
	    // One editor is kept and reused for every write below.
	    editor = pref.edit();
	}
	
	public void createLoginSession(String userName, String firstName){

	  	editor.putBoolean(IS_LOGIN, true);
		editor.putString(USER_KEY_NAME, userName);
        editor.putString(FIRST_KEY_NAME, firstName);
		editor.commit();
	}

    public void storeAuthenticatedBy(String authenticatedBy)
    {
        //Store in preferences
        editor.putString(AUTHENTICATEDBY_KEY_NAME, authenticatedBy);
        editor.commit();
    }

    public String getAuthenticatedBy()
    {
        String authenticatedBy = pref.getString(AUTHENTICATEDBY_KEY_NAME, "");
        return authenticatedBy;
    }
	
	
	public boolean isLoggedIn(){

		return pref.getBoolean(IS_LOGIN, false);
	}
	
	public HashMap<String, String> getUserDetails(){
		
		HashMap<String, String> user = new HashMap<String, String>();

        user.put(USER_KEY_NAME, pref.getString(USER_KEY_NAME, ""));
        user.put(FIRST_KEY_NAME, pref.getString(FIRST_KEY_NAME, ""));
		return user;
	}
	
	/**
	 * @return the stored user name
	 */
	public String getUserName() {
		// Each call rebuilds the whole details map just to read one key.
		return getUserDetails().get(USER_KEY_NAME);
	}

    public String getUserFirstName() {
        return getUserDetails().get(FIRST_KEY_NAME);
    }

    public void logoutUser(){

        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();
	}
	 

}
