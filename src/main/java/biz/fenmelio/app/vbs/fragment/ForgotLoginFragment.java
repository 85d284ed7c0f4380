/*
 * Shows the forgot-login screen with a button that places a phone call to the help desk number
 * held in resources. It reuses the activity's existing custom action bar view to show a title and
 * wire its back button, which swaps this fragment for a LoginFragment.
 */
package biz.fenmelio.app.vbs.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.util.OneStopUtil;

public class ForgotLoginFragment extends Fragment implements View.OnClickListener {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, so the host activity must already have set a custom action bar view
        // containing the login title and back button; otherwise getCustomView is null and
        // findViewById throws.
        setBackbuttonAction();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the view for the fragment based on layout XML
        View view = inflater.inflate(R.layout.forgot_logindetails, container,
                false);

        Button btnCallOneStop = ((Button) view.findViewById(R.id.button_callonestop));

        btnCallOneStop.setOnClickListener(this);

        return view;
    }

    private void setBackbuttonAction() {
        // The home activities have a custom Action Bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Reuses the activity's current custom view instead of inflating a new one.
        View thisView = actionBar.getCustomView();

        TextView title = (TextView) thisView.findViewById(R.id.txtLoginScreenTitle);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.forgot_login_title));

        ImageButton btnBack = (ImageButton) thisView.findViewById(R.id.login_backbutton);

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigateBackToLoginScreen();
            }
        });
    }

    private void navigateBackToLoginScreen() {
        // Replaces whatever occupies this fragment's own container id, tagging the new
        // LoginFragment "login_fragment".
        OneStopUtil.replaceFragment(getActivity().getSupportFragmentManager(), getId(), new LoginFragment(), "login_fragment");
    }

    @Override
    public void onClick(View arg0) {
        callToOneStopHelpDesk();
    }

    // calls to the help desk number provided by one stop
    private void callToOneStopHelpDesk() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // ACTION_CALL needs a tel: URI and the CALL_PHONE permission; it dials straight away
        // rather than opening the dialer, and without the permission startActivity throws
        // SecurityException.
        callIntent.setData(Uri.parse(getString(R.string.onestop_helpdesk_number)));
        startActivity(callIntent);
    }
}
