/*
 * Lists the 24 hourly zones of the chosen facility, each with a status string fetched from the
 * facility web service. The zones array is made once in onCreate and shared with the list adapter.
 * refreshData therefore edits statuses in place, and refreshUI only has to notify the adapter. The
 * facility is an index stored under current_facility in private preferences, mapped through
 * parallel terminal_codes and terminal_names arrays. onStart reads it or opens the facility
 * dialog. Between onStart and onStop, a change updates the header, refreshes and logs an analytics
 * event. A refresh also runs on every onResume.
 */
package biz.fenmelio.app.vbs.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import biz.fenmelio.app.vbs.OneStopMainActivity;
import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.adapter.ZonesListAdapter;
import biz.fenmelio.app.vbs.dialog.FacilitySelectDialog;
import biz.fenmelio.app.vbs.model.Refreshable;
import biz.fenmelio.app.vbs.model.Zone;
import biz.fenmelio.app.vbs.service.WebService;
import biz.fenmelio.app.vbs.util.IconTable;
import biz.fenmelio.app.vbs.util.OneStopUtil;
import biz.fenmelio.app.vbs.util.RefreshTask;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZonesListFragment extends ListFragment implements Refreshable,
        SharedPreferences.OnSharedPreferenceChangeListener {
    public final static String TAG = "zones_list_fragment";

    /**
     * Indexed by hour, 0 to 23. The adapter holds this same array, so it must not be replaced
     * after onCreate, only its elements changed.
     */
    private Zone[] zones;
    private ZonesListAdapter zonesListAdapter;
    private String terminal_code;
    private String terminal_name;
    /**
     * Written by refreshData and read by refreshUI; refreshError only matters while refreshFailed
     * is true.
     */
    private boolean refreshFailed;
    private String refreshError;
    /**
     * Set in onStart and reused in onStop so the listener is removed from the same preferences
     * file it was added to.
     */
    private String preferences_file;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Initialize zone list, one entry per hour
        this.zones = new Zone[24];
        for (int i = 0; i < 24; ++i)
            this.zones[i] = new Zone("", i);

        // Link zonesListAdapter to this view's ListView.
        this.zonesListAdapter = new ZonesListAdapter(getActivity(), this.zones);
        setListAdapter(this.zonesListAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);

        // Set refresh icon to spinner
        MenuItemCompat.setActionView(menu.findItem(R.id.action_refresh),
                R.layout.actionbar_indeterminate_progress);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Get current facility information
        preferences_file = getResources().getString(R.string.app_settings_name);
        SharedPreferences settings = getActivity().getSharedPreferences(preferences_file, Context.MODE_PRIVATE);
        // Registered here and removed in onStop.
        settings.registerOnSharedPreferenceChangeListener(this);
        // With no stored facility the dialog is shown instead, and terminal_code stays null until
        // a choice arrives through onSharedPreferenceChanged.
        if (settings.contains("current_facility")) {
            // The stored value indexes both arrays, so terminal_codes and terminal_names must keep
            // the same length and order, and the index must be in range.
            int terminal = settings.getInt("current_facility", 0);
            String[] terminal_codes = getResources().getStringArray(R.array.terminal_codes);
            String[] terminal_names = getResources().getStringArray(R.array.terminal_names);
            terminal_code = terminal_codes[terminal];
            terminal_name = terminal_names[terminal];
            // getView is non-null here because onCreateView runs before onStart.
            Button header = (Button) getView().findViewById(R.id.zone_terminal);
            setTerminalHeader(header, terminal_code, terminal_name);
        } else
            facilitySelect();
    }

    @Override
    public void onStop() {
        SharedPreferences settings = getActivity().getSharedPreferences(preferences_file,
                Context.MODE_PRIVATE);
        settings.unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }

    @Override
    public void
    onResume() {
        super.onResume();
        OneStopMainActivity context = (OneStopMainActivity) getActivity();
        new RefreshTask(context).execute(ZonesListFragment.this);
    }

    private void
    setTerminalHeader(Button view, String code, String name) {
        view.setText(name);
        int icon = IconTable.getFacilityLogo(name);
        // 0 means there is no logo for this name. The drawables are cleared then, so the previous
        // facility's logo does not stay on the button.
        if (icon != 0)
            view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        else
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.zone_list_view, container, false);

        // Link terminal header to settings
        Button header = (Button) view.findViewById(R.id.zone_terminal);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZonesListFragment.this.facilitySelect();
            }
        });

        modifyActionBar(R.string.zones_activity_label);

        return view;
    }

    private void modifyActionBar(final int resourceId) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        View thisView = actionBar.getCustomView();
        // This class is a ListFragment, not a OneStopFragment, so a new unattached instance lends
        // its setupCustomActionBar. For zones_activity_label that path touches only the passed
        // view: the title comes from the id, the left margin becomes 90, and drawer icon and logo
        // stay visible. Ids whose title is read through getResources would need an attached
        // fragment.
        new OneStopFragment().setupCustomActionBar(thisView, resourceId);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void
    refreshData() {
        // The request carries the current terminal_code. A reply counts as good only if its
        // top-level Success and every facility entry's Success are true.
        String url_base = getString(R.string.facility_info_webservice_url);
        url_base = url_base + "getFacilityTimeZoneStatus";

        try {
            URI url = new URI(url_base);
            JSONObject data = new JSONObject();
            data.put("facilityID", terminal_code);
            data.put("appKey", getString(R.string.webservice_application_key));

            JSONObject responseJSON = WebService.call(url, data);
            boolean success = responseJSON.getBoolean("Success");

            if (!success) {
                // Problem getting zone status from server
                String errorCode = responseJSON.getString("ErrorCode");
                String errorDesc = responseJSON.getString("ErrorDescription");
                clearZonesStatus();
                // Code and description are joined so the catch below can recognise the code by
                // substring, for example EF1000 anywhere in the message.
                throw new Exception(errorCode + errorDesc);
            }

            JSONArray facilities = responseJSON.getJSONArray("FacilityTimeZoneStatusList");
            for (int i = 0; i < facilities.length(); ++i) {
                JSONObject facilityStatus = facilities.getJSONObject(i);
                success = facilityStatus.getBoolean("Success");
                if (!success) {
                    String errorCode = facilityStatus.getString("ErrorCode");
                    String errorDesc = facilityStatus.getString("ErrorDescription");
                    clearZonesStatus();
                    throw new Exception(errorCode + errorDesc);
                }

                String facilityID = facilityStatus.getString("FacilityID");
                // Only the entry for the current terminal is applied; if none matches, the zones
                // keep their previous statuses. Each match clears first, so with several matching
                // entries the last one wins.
                if (facilityID.contentEquals(terminal_code)) {
                    JSONArray statuses = facilityStatus.getJSONArray("TimeZoneStatusList");
                    clearZonesStatus();
                    for (int j = 0; j < statuses.length(); ++j) {
                        JSONObject statusJSON = statuses.getJSONObject(j);
                        int hour = statusJSON.getInt("TimeZone");
                        // Out-of-range hours are dropped. Example: TimeZone 7 with Status X sets
                        // zones[7].status to X, while TimeZone 24 is skipped.
                        if (hour < 0 || hour >= 24)
                            continue;

                        // Hours missing from the reply stay empty, since every status is cleared
                        // above.
                        zones[hour].status = statusJSON.getString("Status");
                    }
                }
            }
            // Reached only when nothing above threw.
            refreshFailed = false;
        } catch (JSONException je) {
            refreshFailed = true;
            refreshError = "Recieved incomplete or garbled information from server";
            je.printStackTrace();
        } catch (Exception e) {
            refreshFailed = true;
            if (e != null) {
                String errorMessage = e.getMessage();
                // EF1000 and EF6000 are matched in the joined error text thrown above; any other
                // message, such as a network failure, gets the generic text.
                if (errorMessage.contains("EF1000"))
                    refreshError = "Slots have not been generated for today";
                else if (errorMessage.contains("EF6000"))
                    refreshError = "Zone status is not available for this facility.";
                else
                    refreshError = "Update failed - check your network connection";
            }
            e.printStackTrace();
        }
    }

    @Override
    public void
    refreshUI() {
        if (refreshFailed) {
            // Statuses are blanked after a failure so stale values are not left on screen.
            clearZonesStatus();
            // A fragment no longer attached has no screen to show the toast on.
            if (getActivity() != null)
                OneStopUtil.makeToast(getActivity(), refreshError);
        }

        // The adapter reads the shared zones array, so notifying it is enough to show new
        // statuses; invalidate is skipped while the list is not visible.
        zonesListAdapter.notifyDataSetChanged();
        if (isVisible())
            getListView().invalidate();
    }

    private void
    clearZonesStatus() {
        for (int hour = 0; hour < 24; ++hour)
            zones[hour].status = "";
    }

    public void
    facilitySelect() {
        FacilitySelectDialog dialog = new FacilitySelectDialog();
        FragmentManager manager = getFragmentManager();
        dialog.show(manager, "facility_select");
    }

    @Override
    public void
    onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only current_facility is handled. The lookup repeats onStart's, and the view exists here
        // because the listener is registered only between onStart and onStop.
        if (key.equals("current_facility")) {
            int terminal = sharedPreferences.getInt("current_facility", 0);
            String[] terminal_codes = getResources().getStringArray(R.array.terminal_codes);
            String[] terminal_names = getResources().getStringArray(R.array.terminal_names);
            terminal_code = terminal_codes[terminal];
            terminal_name = terminal_names[terminal];
            Button header = (Button) getView().findViewById(R.id.zone_terminal);
            setTerminalHeader(header, terminal_code, terminal_name);

            // Refresh data
            OneStopMainActivity context = (OneStopMainActivity) getActivity();
            // A new facility needs a fresh fetch, since the zones still hold the old facility's
            // statuses.
            new RefreshTask(context).execute(ZonesListFragment.this);

            // Report the facility change to analytics
            EasyTracker tracker = EasyTracker.getInstance(context);
            // Sends an event with category configuration, action facility_select, the facility
            // code as label and no value.
            tracker.send(MapBuilder.createEvent("configuration",
                                                "facility_select",
                                                terminal_code,
                                                null)
                    .build());
        }
    }
}
