/*
 * Builds a plain alert with a fixed title and message and a single OK button. The button has no
 * listener, so tapping it only dismisses the dialog.
 */
package biz.fenmelio.app.vbs.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import biz.fenmelio.app.vbs.R;

/**
 * Shown by the login screen when the login service gave no answer.
 */
public class FailedLoginDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Login failed");
        builder.setMessage("The login service could not be reached. Please check your connection and try again.");
        builder.setPositiveButton(R.string.ok, null);

        return builder.create();
    }
}
