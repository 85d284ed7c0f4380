package biz.fenmelio.app.vbs.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Keeps each user's password in the AccountManager, under an account of this app's type named
 * after the user.
 */
public class AccountUtils {

    public static final String ACCOUNT_TYPE = "biz.fenmelio.app.vbs";

    public static void setPasswordByUserName(Context context, String userName, String password) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = new Account(userName, ACCOUNT_TYPE);
        if (!accountManager.addAccountExplicitly(account, password, null)) {
            accountManager.setPassword(account, password);
        }
    }

    public static void clearPasswordByUserName(Context context, String userName) {
        AccountManager.get(context).clearPassword(new Account(userName, ACCOUNT_TYPE));
    }

    /**
     * Returns null when no password is stored for the user.
     */
    public static String getPasswordByUserName(Context context, String userName) {
        return AccountManager.get(context).getPassword(new Account(userName, ACCOUNT_TYPE));
    }
}
