/*
 * Thin wrapper over the app's account and session helpers, holding one Context that every call
 * passes on. Credentials from a UserInfo are saved, read or cleared by user name through
 * AccountUtils, and a login session is recorded through SessionManager.
 */
package biz.fenmelio.app.vbs.service;

import android.content.Context;

import biz.fenmelio.app.vbs.model.UserInfo;
import biz.fenmelio.app.vbs.util.AccountUtils;
import biz.fenmelio.app.vbs.util.SessionManager;

public class LoginService  {

    private Context context;

    public LoginService(Context setContext){
        context = setContext;
    }

    /**
     * Store the user's credentials inside the AccountManager.
     */
    public void storeUserCredentials(UserInfo accountInfo) {

        String userName = accountInfo.getUserName();
        String password = accountInfo.getPassword();
        AccountUtils.setPasswordByUserName(context,userName,password);
    }

    public void setLoginSessionInfo(String userName, String firstName){

        // A new SessionManager is built on each call, so this class keeps no session object
        // between calls.
        SessionManager session = new SessionManager(context);
        session.createLoginSession(userName,firstName);
    }

    public void clearStoredPassword(String userName){
        AccountUtils.clearPasswordByUserName(context,userName);
    }
    public String getUserAccountPassword(String userName){
        return AccountUtils.getPasswordByUserName(context,userName);
    }
}
