/*
 * Shows a connectivity checklist with YES or NO for mobile data, wifi, location services and
 * reachability of the facility web service. onCreateView binds and labels the four row views.
 * onStart stores the activity as the context that refreshData needs. Each onResume starts a
 * RefreshTask on this fragment: refreshData computes four flags, then refreshUI writes them into
 * the rows. Those flags are the only state the two steps share.
 */
package biz.fenmelio.app.vbs.fragment;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.fenmelio.app.vbs.OneStopMainActivity;
import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.model.Refreshable;
import biz.fenmelio.app.vbs.service.WebService;
import biz.fenmelio.app.vbs.util.Constant;
import biz.fenmelio.app.vbs.util.RefreshTask;

import java.net.URI;

import org.json.JSONObject;

public class TroubleshootingFragment extends OneStopFragment implements Refreshable
{
    /**
     * Written by refreshData and read by refreshUI; all stay false until the first refreshData
     * runs.
     */
    private boolean hasData;
    private boolean hasWifi;
    private boolean hasLocation;
    private boolean hasServer;

    /**
     * Assigned in onStart, which runs before onResume starts the refresh, so refreshData can rely
     * on it.
     */
    private Context context;

    private View dataView;
    private View wifiView;
    private View locationView;
    private View serverView;

    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.troubleshooting_view, container, false);

        // Load the different checks
        this.dataView = view.findViewById(R.id.troubleshooting_data);
        this.wifiView = view.findViewById(R.id.troubleshooting_wifi);
        this.serverView = view.findViewById(R.id.troubleshooting_server);
        this.locationView = view.findViewById(R.id.troubleshooting_location);

        // Set their text
        setTroubleshootingViewText(this.dataView, "Data connection available?");
        setTroubleshootingViewText(this.wifiView, "Wifi connection available?");
        setTroubleshootingViewText(this.serverView, "1-Stop website reachable?");
        setTroubleshootingViewText(this.locationView, "Location services enabled?");

        // This is taken as a drawer position: the title comes from nav_drawer_items at that position, the left
        // margin is 90 and no back button is shown.
        super.modifyActionBar(Constant.MENU_CONNECTION_INDEX);

        return view;
    }

    @Override
    public void
    onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.main, menu);

        // Set refresh icon to spinner
        MenuItemCompat.setActionView(menu.findItem(R.id.action_refresh),
                                     R.layout.actionbar_indeterminate_progress);
    }

    @Override
    public void
    onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment and the refresh item
        // never turns into a spinner.
        setHasOptionsMenu(true);
    }

    @Override
    public void
    onStart()
    {
        super.onStart();
        this.context = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        OneStopMainActivity context = (OneStopMainActivity) getActivity();
        // Runs every check again each time the fragment returns to the foreground.
        new RefreshTask(context).execute(TroubleshootingFragment.this);
    }

    private void
    setTroubleshootingViewText(View view, String text)
    {
        TextView textView = (TextView) view.findViewById(R.id.troubleshooting_check);
        textView.setText(text);
    }

    private void
    setTroubleshootingViewStatus(View view, boolean status)
    {
        // YES is shown in green and NO in red.
        TextView statusView = (TextView) view.findViewById(R.id.troubleshooting_status);

        if(status) {
            statusView.setText("YES");
            statusView.setTextColor(getResources().getColor(R.color.go_green));
        } else {
            statusView.setText("NO");
            statusView.setTextColor(getResources().getColor(R.color.stop_red));
        }
    }

    @Override
    public void
    refreshData()
    {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // activeNetwork is null when no network is active, which makes both flags false. A network
        // that is still connecting counts as data.
        this.hasData = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        // Only the network type is checked, so a wifi network that is still connecting already
        // reports YES.
        this.hasWifi = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider is enough: GPS off with network location on still gives true.
        this.hasLocation = gps_enabled || network_enabled;

        // Any failure in this block leaves hasServer false without touching the flags already set
        // above. That includes a bad URI, a failed call, or a reply with no boolean Success.
        try {
            String url_base = getString(R.string.facility_info_webservice_url);
            url_base = url_base + "getFacilityTimeZoneStatus";
            URI url = new URI(url_base);

            JSONObject data = new JSONObject();
            // A fixed facility is queried; only the Success flag of the reply is used, not the
            // zone data it carries.
            data.put("facilityID", "ASLPB");
            data.put("appKey", getString(R.string.webservice_application_key));

            boolean success = WebService.call(url, data).getBoolean("Success");
            if(success)
                this.hasServer = true;
            else
                this.hasServer = false;
        } catch (Exception e) {
            this.hasServer = false;
            return;
        }
    }

    @Override
    public void
    refreshUI()
    {
        setTroubleshootingViewStatus(this.dataView, this.hasData);
        setTroubleshootingViewStatus(this.wifiView, this.hasWifi);
        setTroubleshootingViewStatus(this.serverView, this.hasServer);
        setTroubleshootingViewStatus(this.locationView, this.hasLocation);
    }
}
