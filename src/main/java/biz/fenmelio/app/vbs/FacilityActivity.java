/*
 * Hosts the facility list screen, where each row pairs a display checkbox with an alert checkbox.
 * onCreate attaches or re-shows a FacilityListFragment under a fixed tag and creates a
 * PushSubscription, whose register() then runs each time the screen pauses. The two click handlers
 * read the clicked row and keep the rule that an alert implies display. They then hand the row's
 * facility name and final pair of flags to the fragment's changeSubscription. homeAction returns
 * to LaunchActivity.
 */
package biz.fenmelio.app.vbs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import biz.fenmelio.app.vbs.fragment.FacilityListFragment;
import biz.fenmelio.app.vbs.service.PushSubscription;

public class FacilityActivity extends OneStopBaseActivity {

    private PushSubscription alertSubscription;
    protected FacilityListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up push notification registration
        alertSubscription = new PushSubscription(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction startTransaction = fragmentManager.beginTransaction();
        // After recreation the fragment manager has already restored the fragment under this tag,
        // so it is reused and shown rather than added a second time.
        fragment = (FacilityListFragment) fragmentManager.findFragmentByTag("facility_configuration_fragment");

        if (fragment == null) {
            fragment = new FacilityListFragment();
            startTransaction.add(getContentViewCompat(), fragment, "facility_configuration_fragment");
        } else {
            startTransaction.show(fragment);
        }
        startTransaction.commit();
    }

    /**
     * Override onPause() to make sure the push registration is refreshed.
     */
    @Override
    protected void onPause() {
        // Registration runs before super.onPause(), on every pause of this screen.
        alertSubscription.register();
        super.onPause();
    }


    public void onClickDisplay(View displayButton) {
        CheckBox displayCheckBox = (CheckBox)displayButton;
        // The clicked checkbox's direct parent must be the row holding the facility_name text and
        // the other checkbox, since both are looked up from it.
        View row = (View)displayButton.getParent();
        TextView facilityNameView = (TextView) row.findViewById(R.id.facility_name);
        String facility = facilityNameView.getText().toString();

        CheckBox alertCheckBox = (CheckBox) row.findViewById(R.id.checkbox_alert);
        boolean displayChecked = displayCheckBox.isChecked();
        boolean alertChecked = alertCheckBox.isChecked();
        if (!displayChecked) { // if not displaying this facility, then can't be notifying about it
            alertCheckBox.setChecked(false);
            alertChecked = false;
        }
        // Example: with both boxes checked, unchecking display also clears alert, so the fragment
        // receives (name, false, false).
        fragment.changeSubscription(facility, displayChecked, alertChecked);
    }

    public void onClickAlert(View alertButton) {
        CheckBox alertCheckBox = (CheckBox)alertButton;
        View row = (View)alertButton.getParent();
        TextView facilityNameView = (TextView) row.findViewById(R.id.facility_name);
        String facility = facilityNameView.getText().toString();

        CheckBox displayCheckBox = (CheckBox) row.findViewById(R.id.checkbox_display);
        boolean displayChecked = displayCheckBox.isChecked();
        boolean alertChecked = alertCheckBox.isChecked();
        if (alertChecked) { // alert checked, so make sure display shows the facility
            displayCheckBox.setChecked(true);
            displayChecked = true;
        }
        // Example: checking alert on a row with display off turns display on, so the fragment
        // receives (name, true, true); unchecking alert leaves display as it was.
        fragment.changeSubscription(facility, displayChecked, alertChecked);
    }

    public void homeAction(View v) {
        Intent startNewActivity = new Intent(this, LaunchActivity.class);
        // With CLEAR_TOP, if LaunchActivity is already in the task, the activities above it are
        // closed instead of a new copy piling on top.
        startNewActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startNewActivity);
    }

}
