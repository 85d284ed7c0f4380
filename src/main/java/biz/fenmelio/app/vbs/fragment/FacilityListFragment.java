/*
 * Builds one Facility per entry of the parallel terminal_names and terminal_codes arrays. Each is
 * marked subscribed for notices or alerts when its code is in the string sets saved in the app
 * settings file, and the list is shown through a FacilityListAdapter. changeSubscription finds a
 * facility by name and updates both its flags and the working code sets. onPause writes those sets
 * back, so changes persist when the fragment pauses. The view also installs a custom action bar
 * whose back button starts NoticeActivity.
 */
package biz.fenmelio.app.vbs.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import biz.fenmelio.app.vbs.NoticeActivity;
import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.adapter.FacilityListAdapter;
import biz.fenmelio.app.vbs.model.Facility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class FacilityListFragment extends ListFragment {

    private Facility[] facilities;
    private FacilityListAdapter listAdapter;
    /**
     * Keyed by display name: with duplicate names, only the last Facility stays reachable from
     * changeSubscription.
     */
    private HashMap<String, Facility> facilityNameLookup;

    public static final String TAG = "facility_configuration_fragment";

    private String preferencesFile;
    /**
     * Working copies of the saved codes; changeSubscription edits them and onPause stores them.
     */
    private Set<String> noticeSubscriptions;
    private Set<String> alertSubscriptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getResources();
        preferencesFile = resources.getString(R.string.app_settings_name);
        String[] facilityNames = resources.getStringArray(R.array.terminal_names);
        String[] facilityCodes = resources.getStringArray(R.array.terminal_codes);

        SharedPreferences settings = getActivity().getSharedPreferences(preferencesFile, Context.MODE_PRIVATE);
        // Sized from the codes array, so the names array must be at least as long or the loop
        // throws ArrayIndexOutOfBoundsException.
        facilities = new Facility[facilityCodes.length];
        facilityNameLookup = new HashMap<>(facilityCodes.length);


        // The default passed is the field, which is still null at this point, so a missing key
        // yields null and is handled below.
        Set<String> noticeSubSettings = settings.getStringSet("notice_subscriptions_key", noticeSubscriptions);
        Set<String> alertSubSettings = settings.getStringSet("alert_subscription_key", alertSubscriptions);


        if (noticeSubSettings == null) {
            noticeSubscriptions = new HashSet<String>();
        } else {
            // A fresh HashSet is made because the set returned by getStringSet must not be
            // modified, and changeSubscription edits these sets.
            noticeSubscriptions = new HashSet<String>(noticeSubSettings);
        }

        if (alertSubSettings == null) {
            alertSubscriptions = new HashSet<String>();
        } else {
            alertSubscriptions = new HashSet<String>(alertSubSettings);
        }

        String currentId;

        for (int i = 0; i < facilities.length; i++) {
            Facility newF = new Facility(facilityNames[i], facilityCodes[i]);
            currentId = facilityCodes[i];
            // Example: with saved notice codes {"A"} and codes {"A","B"}, A gets
            // NoticeSubscription true and B gets false.
            newF.NoticeSubscription = noticeSubscriptions.contains(currentId);
            newF.AlertSubscription = alertSubscriptions.contains(currentId);
            facilities[i] = newF;
            facilityNameLookup.put(facilityNames[i], newF);
        }

        listAdapter = new FacilityListAdapter(getActivity(), facilities);
        setListAdapter(listAdapter);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.facility_configuration_view,
                container, false);
        // The action bar is reconfigured each time the view is created.
        setCustomSupportActionBar();
        return view;
    }

    private void setCustomSupportActionBar() {


        // The home activities have a custom Action Bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        // setDisplayOptions replaces all options, so the title and home display are turned off and
        // only the custom view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View thisView = getActivity().getLayoutInflater().inflate(R.layout.home_action_bar, null);

        // Assign the view to the actionbar
        actionBar.setCustomView(thisView);

        // Hides the shared home bar's drawer, logo, login, logout and refresh controls, leaving
        // the title and back button.
        thisView.findViewById(R.id.imgDrawerIcon).setVisibility(View.INVISIBLE);
        thisView.findViewById(R.id.btnLogo).setVisibility(View.INVISIBLE);
        thisView.findViewById(R.id.actionbar_button_logout).setVisibility(View.INVISIBLE);
        thisView.findViewById(R.id.actionbar_button_login).setVisibility(View.INVISIBLE);
        thisView.findViewById(R.id.imgManifestRefresh).setVisibility(View.INVISIBLE);

        TextView title = (TextView) thisView.findViewById(R.id.txtHomeTitle);
        title.setText(R.string.facility_activity_label);

        ImageButton btnBack = (ImageButton) thisView.findViewById(R.id.imgBackButton);

        // call back to notice screen
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // No flags are set, so a new NoticeActivity is pushed rather than returning to an
                // earlier one.
                Intent intent = new Intent(getActivity(), NoticeActivity.class);
                startActivity(intent);
            }
        });


    }

    public void onPause() {
        SharedPreferences settings = getActivity().getSharedPreferences(preferencesFile, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        editor.putStringSet("notice_subscriptions_key", noticeSubscriptions);
        editor.putStringSet("alert_subscription_key", alertSubscriptions);

        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
        super.onPause();
    }

    public void changeSubscription(String facility, boolean displayStatus,
                                   boolean alertStatus) {
        // An unknown name returns null, and the call then changes nothing.
        Facility f = facilityNameLookup.get(facility);
        if (f != null) {
            // A set is touched only when a flag actually changes; a facility already subscribed
            // with displayStatus true leaves noticeSubscriptions as it is.
            if (f.NoticeSubscription != displayStatus) {
                f.NoticeSubscription = displayStatus;
                if (displayStatus) {
                    noticeSubscriptions.add(f.Code);
                } else {
                    noticeSubscriptions.remove(f.Code);
                }
            }

            if (f.AlertSubscription != alertStatus) {
                f.AlertSubscription = alertStatus;
                if (alertStatus) {
                    alertSubscriptions.add(f.Code);
                } else {
                    alertSubscriptions.remove(f.Code);
                }
            }

        }
    }
}
