/*
 * Builds an alert dialog whose body depends on the boolean "success" argument. When it is true,
 * the body is the inflated feedback_response layout; otherwise it is the feedback error message.
 * The caller must set an arguments bundle before showing it, because getArguments() returns null
 * otherwise and the lookup would throw.
 */
package biz.fenmelio.app.vbs.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.util.OneStopUtil;

public class FeedbackSuccessDialog extends DialogFragment {

    private EditText mComment;
    private boolean mSuccess;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A missing "success" key reads as false, so the error message is shown.
        if (getArguments().getBoolean("success")) {
            View feedbackSuccessView = OneStopUtil.inflateLayout(getActivity()
                    .getApplicationContext(), R.layout.feedback_response);
            builder.setView(feedbackSuccessView);
        } else {
            builder.setMessage(R.string.feedback_error_message);
        }

        return builder.create();
    }
}
