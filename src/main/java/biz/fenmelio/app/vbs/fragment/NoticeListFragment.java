/*
 * Lists the stored notices of the facilities the user subscribed to, a string set kept in private
 * shared preferences, and refreshes them from a web service. onStart opens the database helper and
 * loads the subscriptions. With none it sends the user to facility selection. Otherwise it binds a
 * cursor adapter and listens for preference changes. onResume and subscription changes start a
 * RefreshTask with this fragment. refreshData inserts new notices and records failure in shared
 * fields, which refreshUI then reads, so refreshData must come first. onStop undoes what onStart
 * set up. Tapping a notice opens the detail fragment.
 */
package biz.fenmelio.app.vbs.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import biz.fenmelio.app.vbs.FacilityActivity;
import biz.fenmelio.app.vbs.OneStopMainActivity;
import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.adapter.NoticeListAdapter;
import biz.fenmelio.app.vbs.model.Notice;
import biz.fenmelio.app.vbs.model.Refreshable;
import biz.fenmelio.app.vbs.service.PushSubscription;
import biz.fenmelio.app.vbs.service.WebService;
import biz.fenmelio.app.vbs.util.NoticeDBOpenHelper;
import biz.fenmelio.app.vbs.util.OneStopUtil;
import biz.fenmelio.app.vbs.util.RefreshTask;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URI;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListFragment extends ListFragment implements Refreshable, SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Also used as the name of the back stack entry when the detail screen opens.
	 */
	public static final String TAG = "notice_list_fragment";
	/**
	 * refreshData writes this and refreshError, and refreshUI reads them. Both are reset at the
	 * start of each refresh.
	 */
	private boolean refreshFailed;
	private String refreshError;
	/**
	 * Null or empty means no subscriptions. It is reloaded when the subscription preference
	 * changes.
	 */
	private Set<String> subscribed_facilities;
    private NoticeListAdapter noticeListAdapter;
    private PushSubscription alertSubscription;
    /**
     * Created on the first click and reused for later clicks.
     */
    private NoticeDetailFragment detailFragment;
    /**
     * Created in onStart and closed and nulled in onStop. refreshUI reads null as stopped.
     */
    private NoticeDBOpenHelper dbHelper;
    private String preferences_file;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.main, menu);
    	MenuItem menuItem = menu.findItem(R.id.action_refresh);
    	MenuItemCompat.setActionView(menuItem, R.layout.actionbar_indeterminate_progress);
    }

    @Override
    public void onStart() {
        super.onStart();

    	Context context = getActivity();
    	
    	dbHelper = new NoticeDBOpenHelper(context);
    
    	alertSubscription = new PushSubscription(getActivity());

    	preferences_file = getResources().getString(R.string.app_settings_name);
 
    	SharedPreferences settings = getActivity().getSharedPreferences(preferences_file, Context.MODE_PRIVATE);
    	// Null when the key has never been written.
    	subscribed_facilities = settings.getStringSet("notice_subscriptions_key", null);
    	
    	// In this branch no adapter is bound and no listener is registered. onResume's matching
    	// check then skips the refresh.
    	if((subscribed_facilities == null) || (subscribed_facilities.size() == 0)) {
    		// no subscriptions yet, redirect to facility selection
    		Intent intent = new Intent(getActivity(), FacilityActivity.class);
        	startActivity(intent);
    	}else {
	        Cursor cursor = getNotices(context, subscribed_facilities);
	        noticeListAdapter = new NoticeListAdapter(context, cursor);
	        setListAdapter(noticeListAdapter);
	        // reload data on notification content change
	        settings.registerOnSharedPreferenceChangeListener(this);
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.notice_list_view, container, false);
    	modifyActionBar(R.string.notice_activity_label);
    	return view;
    }
    
    private void modifyActionBar(int resourceId) {
    	ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		View thisView = mActionBar.getCustomView();
		// This class extends ListFragment, so it borrows setupCustomActionBar from a new
		// OneStopFragment instance.
		new OneStopFragment().setupCustomActionBar(thisView, resourceId);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    	
    	// Mirrors onStart's check, so no refresh starts while the user is sent to facility
    	// selection.
    	if((subscribed_facilities != null) && (subscribed_facilities.size() > 0)) {
	        OneStopMainActivity context = (OneStopMainActivity) getActivity();
	        new RefreshTask(context).execute(this);
    	}
    }
    
    private Cursor getNotices(Context context, Set<String> facilities) {
        Cursor cursor = dbHelper.getNoticesByTerminal(facilities);
        return cursor;
    }
    
    @Override
    /**
     * Handle notice list clicks. Show the notice in the detail fragment
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
    	// Retrieve the selected notice feed
    	Cursor data = (Cursor) l.getItemAtPosition(position);

    	// The Notice is read from the cursor row that getItemAtPosition moved to.
    	Notice notice = new Notice(data);
    	
    	// The first click builds the fragment from arguments. Later clicks pass the notice through
    	// update, which takes priority over arguments in NoticeDetailFragment.
    	if(detailFragment == null) {
    		Bundle args = new Bundle();
	    	args.putString("facility", notice.FacilityID);
	    	args.putString("terminal",notice.Subject);
	    	args.putString("subject",notice.Summary);
	    	args.putString("message", notice.Message);
	    	args.putLong("date",notice.Timestamp);
	    	if(notice.Icon != 0)
	    		args.putInt("icon", notice.Icon);
	    	
	    	detailFragment = (NoticeDetailFragment) Fragment.instantiate(getActivity(),
		            NoticeDetailFragment.class.getName(), args);
    	}else {
    		detailFragment.update(notice);
    	}
    	
    	FragmentManager fm = getFragmentManager();
    	FragmentTransaction trans = fm.beginTransaction();
    	// The detail fragment replaces this list in its own container, so back returns to the
    	// list.
    	trans.replace(getId(), detailFragment, "notice_detail_fragment");
    	trans.addToBackStack(NoticeListFragment.TAG);
    	trans.commit();
    }
    
    /**
     * Fetch new notices from the server into the local database
     * This performs an actual network call, and returns information asynchronously to the UI
     * Any information used by refreshUI must be stored before returning - UI information must not be edited at this time to avoid race conditions.
     */
	@Override
	public void refreshData() {
    	String appKey = getString(R.string.webservice_application_key);
    	String url_base = getString(R.string.facility_info_webservice_url);
    	url_base += "getFacilityNotificationsMultiple";

    	// A helper of its own, since onStop closes the list's one while this may still run.
    	NoticeDBOpenHelper dbHelper = new NoticeDBOpenHelper(getActivity());
    	// The request body is {"facilityIDs": [{"facilityID", "lastNotificationID"}, ...],
    	// "appKey"}, with one pair per subscribed facility holding the ID getLastID returns for
    	// it.
    	JSONArray terminals = new JSONArray();
    	for(String current_facility : subscribed_facilities) {
    		int lastMessageID = dbHelper.getLastID(current_facility);
    		try {
        		JSONObject facilityPair = new JSONObject();
        		facilityPair.put("facilityID", current_facility);
        		facilityPair.put("lastNotificationID", lastMessageID);
        		terminals.put(facilityPair);
            } catch(JSONException e) {
            	e.printStackTrace();
            }
    	}
    	
    	refreshFailed = false;
    	refreshError = null;

    	try {
    		URI url = new URI(url_base);
        	JSONObject data = new JSONObject();
        	data.put("facilityIDs", terminals);
        	data.put("appKey", appKey);
        	
        	JSONObject responseJSON = WebService.call(url, data);
        	// A Success of false becomes an exception with the server's code and description,
        	// caught below as a network failure. A null reply would fail the same way.
        	if(!responseJSON.getBoolean("Success")) {
        		String message = "Server Error: " + responseJSON.getString("ErrorCode") + responseJSON.getString("ErrorDescription");
        		throw new Exception(message);
        	}

        	JSONArray facilityArrayJSON = responseJSON.getJSONArray("FacilityNotifications");
        	for(int i = 0; i < facilityArrayJSON.length(); i ++) {
        		JSONObject facilityJSON = facilityArrayJSON.getJSONObject(i);
        		// Facilities with Success false are skipped without error. Notices inserted before
        		// a later failure stay in the database.
        		if(facilityJSON.getBoolean("Success")) {
        			String facility = facilityJSON.getString("FacilityID");

        			JSONArray noticeArrayJSON = facilityJSON.getJSONArray("Notifications");
        			for(int j = 0; j < noticeArrayJSON.length(); j++) {
            			JSONObject noticeJSON = noticeArrayJSON.getJSONObject(j);
            			Notice notice = new Notice(noticeJSON, facility);
            			dbHelper.insertNotice(notice);
            		}
        		}
        	}
    	} catch(JSONException je) {
    		// Malformed JSON and other failures get different messages for refreshUI to show.
    		refreshFailed = true;
    		refreshError = "Recieved incomplete or garbled information from server";
			je.printStackTrace();
    	} catch (Exception e) {
    		refreshFailed = true;
    		refreshError = "Update failed - check your network connection";
	        e.printStackTrace();
    	}
    	// Reached after either outcome, because both catches absorb the exception.
    	dbHelper.close();
    	
    }
    
	/**
	 * Apply changes to the UI in the main thread
	 */
    public void refreshUI() {
    	// A fragment no longer attached has no screen to show the toast on.
    	if(refreshFailed && getActivity() != null) {
    		OneStopUtil.makeToast(getActivity(), refreshError);
    	}

    	// Only update UI if we're actually visible - otherwise when we return, our listview is kaput
    	if(isVisible() && (dbHelper != null)) {
	    	// Update notice view with new data
	    	Context context = getActivity();
	    	// The cursor is queried again. CursorAdapter.changeCursor closes the old cursor.
	    	Cursor newCursor = getNotices(context, subscribed_facilities);
	    	noticeListAdapter.changeCursor(newCursor);
	    	noticeListAdapter.notifyDataSetChanged();
	    	getListView().invalidate();
    	}
    }

	/**
	 * Handle changes to notice feed subscriptions.
	 * Update our list of subscribed facilities, then get updated notices
	 */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The cast requires the host activity to be OneStopMainActivity.
		OneStopMainActivity context = (OneStopMainActivity) getActivity();
    	if(key.equals("notice_subscriptions_key")) {
        	// The current set is the default, so a removed key keeps the old subscriptions.
        	subscribed_facilities = sharedPreferences.getStringSet("notice_subscriptions_key", subscribed_facilities);
        	// Refreshes right away so notices for newly chosen facilities load.
        	new RefreshTask(context).execute(this);
        	
        	// Logs an analytics event for the notice subscription change.
        	EasyTracker easyTracker = EasyTracker.getInstance(context);
        	easyTracker.send(MapBuilder
        			  .createEvent("configuration", "facility_select", "display_configuration", null)
        			  .build()
        	);
    	}
    	
    	if(key.equals("alert_subscription_key")) {
    		// A change to the alert setting registers the push subscription again.
    		alertSubscription.register();
    		
    		EasyTracker easyTracker = EasyTracker.getInstance(context);
        	easyTracker.send(MapBuilder
        			  .createEvent("configuration", "facility_select", "alert_configuration", null)   
        			  .build()
        	);
    	}
    }
    
    public void onStop() {
    	// Unregister change listener, free DB lock
    	SharedPreferences settings = getActivity().getSharedPreferences(preferences_file, Context.MODE_PRIVATE);
    	settings.unregisterOnSharedPreferenceChangeListener(this);
    	// onStart makes a new cursor and adapter, so this one's cursor is closed here.
    	if (noticeListAdapter != null)
    		noticeListAdapter.changeCursor(null);
    	// dbHelper is always set here, because onStart creates it before either branch.
    	dbHelper.close();
    	dbHelper = null;
    	
    	super.onStop();
    }
}
