/*
 * Fetches the signed-in user's manifests from a web service on a background task, turns the JSON
 * reply into facility, manifest and booking models, and shows the manifests in an expandable list
 * with one group per manifest date. onCreateView starts a spinner and the task. The task's
 * onPostExecute calls formatUserManifestList, which always ends in displayManifestList. That
 * method stops the spinner and either builds the list or swaps in the empty-manifest screen. The
 * parsed facilities, the sorted date groups and the date-to-manifests map are shared fields, built
 * in that order, and the adapter reads the last two. Tapping a manifest opens its detail screen on
 * the back stack.
 */
package biz.fenmelio.app.vbs.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.adapter.ManifestListAdapter;
import biz.fenmelio.app.vbs.model.Booking;
import biz.fenmelio.app.vbs.model.FacilityManifest;
import biz.fenmelio.app.vbs.model.Manifest;
import biz.fenmelio.app.vbs.model.UserInfo;
import biz.fenmelio.app.vbs.service.LoginService;
import biz.fenmelio.app.vbs.service.WebService;
import biz.fenmelio.app.vbs.util.Constant;
import biz.fenmelio.app.vbs.util.OneStopUtil;
import biz.fenmelio.app.vbs.util.SessionManager;

import com.google.analytics.tracking.android.Log;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of manifests by date. The list is collapsible by date items.
 * getUserManifestList web service is called to get the user manifests.
 *
*/

public class ManifestListFragment extends OneStopFragment implements ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener {

	private View mView;
	private ImageView mSpinnerImageView;
	/**
	 * Keys are date strings, each mapped to every manifest with that date. It is a LinkedHashMap,
	 * so the keys keep the sorted order of mManifestsGroup.
	 */
	private Map<String, ArrayList<Manifest>> mGroupManifestsCollection;
	/**
	 * Stays null until the first reply that parses with Success true. A facility is added only if
	 * its own Success is true and it has at least one manifest.
	 */
	private ArrayList<FacilityManifest> mFacilityManifests;
	/**
	 * Distinct manifest dates, sorted by the helper. An index into this list is a group position
	 * in the expandable list.
	 */
	private ArrayList<String> mManifestsGroup;
	private ExpandableListView expListView;
	private ManifestListAdapter expListAdapter;
	private OneStopUtil mHelper;
	private WeakReference<UserManifestAsyncTask> mAsyncTaskWeakRef;
	private boolean mYesterdayManifests;
	/**
	 * The group index the helper picks to highlight. It keeps its previous value, 0 on first use,
	 * if the helper throws ParseException.
	 */
	private int mTodayManifestGroupPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.manifestlist_view, container, false);
		mSpinnerImageView = (ImageView) mView.findViewById(R.id.imgManifestSpinner);
		mHelper = new OneStopUtil(getResources(), getActivity().getApplicationContext());
		super.modifyActionBar(Constant.MENU_MANIFESTS_INDEX);
		// Runs every time the view is created, including on return from the detail screen, so the
		// list is fetched again each time.
		fetchAndDisplayUserManifestList();
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState); 
	} 

	/**
	 * Builds the request credentials from the stored session: the trimmed user name, the password
	 * looked up for that name, the app key, the getUserManifestList URL and the authentication
	 * source. A null user name would throw on trim. The spinner started here is stopped in
	 * displayManifestList.
	 */
	private void fetchAndDisplayUserManifestList() {
		mHelper.startProgressAnimation(mSpinnerImageView);
		SessionManager mSessionManager = new SessionManager(getActivity().getApplicationContext());
		LoginService mLoginService =  new LoginService(getActivity().getApplicationContext());
		String userName = mSessionManager.getUserName().trim();
		String password = mLoginService.getUserAccountPassword(userName);
		String apiKey = getString(R.string.webservice_application_key);
		String wsURL = getString(R.string.user_manifest_info_webservice_url) + "getUserManifestList";
		String authenticatedBy = mSessionManager.getAuthenticatedBy();

		UserInfo userInfo = new UserInfo();
		userInfo.setUserInfo(
				userName,
				password, 
				apiKey, 
				wsURL,
				null,
				authenticatedBy
				);

		UserManifestAsyncTask manifestAsyncTask = new UserManifestAsyncTask(this);
		mAsyncTaskWeakRef = new WeakReference<UserManifestAsyncTask>(manifestAsyncTask);
		// AsyncTask runs doInBackground on a worker thread and delivers its result to
		// onPostExecute on the main thread.
		manifestAsyncTask.execute(userInfo); 
	}

	/**
	 * Posts an empty JSON body with the credentials in headers. It returns the parsed reply, or
	 * null if any step throws.
	 */
	private class UserManifestAsyncTask extends AsyncTask<UserInfo, Void, JSONObject> {

		private WeakReference<ManifestListFragment> fragmentWeakRef;
		private UserInfo userInfo;

		private UserManifestAsyncTask(ManifestListFragment fragment) {
			this.fragmentWeakRef = new WeakReference<ManifestListFragment>(fragment);
		}

		@Override
		protected JSONObject doInBackground(UserInfo... params) {
			// Only the first UserInfo is used. It is kept in a field so prepareRequest can read
			// the header values.
			userInfo =  params[0];
			JSONObject responseJSON = null;
			String url_base = userInfo.getWebServiceURL();
			// Any failure, including a malformed URL, leaves responseJSON null.
			// formatUserManifestList treats null like an unsuccessful reply.
			try {
				URI url = new URI(url_base);
				JSONObject data = new JSONObject();
				HttpPost request = prepareRequest(url, data);
				responseJSON = WebService.call(url, data, request);
			}catch(JSONException je) {
				je.printStackTrace();		
			}catch(Exception e) {
				e.printStackTrace();			
			}
			return responseJSON;
		}

		/**
		 * The body is the text of data, which is an empty JSON object here. Everything the server
		 * needs arrives in the headers.
		 */
		private HttpPost prepareRequest(URI url, JSONObject data) throws Exception {
			HttpPost request = new HttpPost(url);
			StringEntity se = new StringEntity(data.toString());
			request.setEntity(se);
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");
			request.setHeader("AppKey", userInfo.getAPIKey());
			request.setHeader("Username", userInfo.getUserName());
			request.setHeader("Password", userInfo.getPassword());
			request.setHeader("AuthenticatedBy", userInfo.getAuthenticatedBy());
			return request;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// The task holds the fragment only weakly, so a finished request can't keep a
			// discarded fragment alive. Its result is dropped once that fragment is collected or
			// no longer attached.
			if (fragmentWeakRef.get() != null && fragmentWeakRef.get().isAdded()) {
				formatUserManifestList(response);
			}
		}
	}

	/**
	 * Transforms JSON response from getUserManifestList web service
	 * and store it into ArrayList of FacilityManifest objects and its sub objects
	 * @param response
	 */
	protected void formatUserManifestList(JSONObject response) {
		JSONObject facilityManifest = null; 
		Booking newBooking;
		Manifest newManifest;
		JSONArray facilityManifestsList;
		// A null response, or a Success of false, skips parsing. mFacilityManifests then keeps
		// what it held, which is null before any successful fetch, so the empty screen is shown.
		try {
			if(response != null && response.getBoolean("Success")) {
				facilityManifestsList = response.getJSONArray("FacilityManifests");
				if(facilityManifestsList != null) {
					FacilityManifest newFacilityManifest;
					// Replaced on each successful reply, so repeated fetches never add to an
					// earlier list.
					mFacilityManifests = new ArrayList<FacilityManifest>();
					for(int i=0; i < facilityManifestsList.length(); i++) {
						newFacilityManifest = null;
						facilityManifest = facilityManifestsList.getJSONObject(i);
						// A facility whose own Success is false leaves newFacilityManifest null,
						// so it is skipped below.
						if(facilityManifest.getBoolean("Success")) {
							newFacilityManifest = new FacilityManifest();
							String facilityID = facilityManifest.getString("FacilityID");
							newFacilityManifest.setFacilityID(facilityID);
							JSONArray manifestsList = facilityManifest.getJSONArray("Manifests");
							if(manifestsList != null && manifestsList.length() > 0) {
								JSONObject manifest = null;
								for(int j=0; j < manifestsList.length(); j++) {
									newManifest = new Manifest();
									manifest = manifestsList.getJSONObject(j);
									String movID = "";
									try {
										// IDMovement may be JSON null or missing entirely. get
										// throws on a missing key and the catch handles it, so
										// both cases give an empty string.
										if(manifest.get("IDMovement") == JSONObject.NULL) {
											movID = "";
										}else {
											movID = manifest.getString("IDMovement");
										}
									}catch(JSONException e) {
										// IDMovement is optional, keep it empty
									}
									// Every other manifest and booking key is required. A missing
									// one throws JSONException and ends the whole parse.
									// Facilities already added stay and are still shown. For
									// example, if the second facility's third manifest lacks
									// "Pin", the first facility is listed and the second is not,
									// because a facility is only added after all its manifests
									// parse.
									newManifest.setManifestInfo(
											manifest.getString("MSIC"),
											manifest.getString("TotalBookings"),
											manifest.getString("DriverFullName"),
											manifest.getString("Pin"),
											manifest.getString("ManifestStartTime"),
											manifest.getString("TruckType"),
											manifest.getString("Bat"),
											manifest.getString("Rego"),
											manifest.getString("ManifestDate"),
											manifest.getString("ManifestID"),
											movID,
											facilityID
									);

									JSONArray bookingsList = manifest.getJSONArray("Bookings");
									if(bookingsList != null && bookingsList.length() > 0) {
										JSONObject booking = null;
										for(int k=0; k < bookingsList.length(); k++) {
											newBooking = new Booking();
											booking = bookingsList.getJSONObject(k);
											newBooking.setBookingInfo(
													booking.getString("VesselName"),
													booking.getString("BookingNumber"),
													booking.getString("VoyageNumber"),
													booking.getString("ContainerNumber"),
													booking.getString("ContainerSize"),
													booking.getString("Commodity"),
													booking.getString("DeclaredWeight"),
													booking.getString("DoorFacing"),
													booking.getString("ZoneStartTime"),
													booking.getString("LloydsNumber"),
													booking.getString("BookingType")
											);
											newManifest.addManifestBooking(newBooking);
										}
									}			
									newFacilityManifest.addManifest(newManifest);
								}
							}else {
								newFacilityManifest = null;
							}
						}
						if(newFacilityManifest != null) {
							mFacilityManifests.add(newFacilityManifest);
						}
					}
				}
			}
		}catch(JSONException e) {
			// getActivity is non-null here, because onPostExecute only calls this method while the
			// fragment is added.
			Log.e(e.getMessage());
			OneStopUtil.makeToast(getActivity(), getString(R.string.general_error_message));
		}
		// Runs after success, after an unsuccessful reply and after a parse error alike, so the
		// spinner always stops.
		displayManifestList();
	}
	
	/**
	 * Display manifest list in expandable list view.
	 * if no manifest available then show no manifest message.
	 */
	private void displayManifestList() {
		mHelper.stopProgressAnimation(mSpinnerImageView, View.GONE);
		// An empty list counts as no manifests, the same as null.
		if(mFacilityManifests != null && mFacilityManifests.size() != 0) {
			createManifestsGroup();
			createGroupManifestsCollection();
			expListView = (ExpandableListView) mView.findViewById(R.id.manifest_list);
			expListAdapter = new ManifestListAdapter(getActivity(), mManifestsGroup, mGroupManifestsCollection);
			expListView.setClickable(true);
			expListView.setOnGroupClickListener(this);
			expListView.setOnChildClickListener(this);
			expListView.setAdapter(expListAdapter);
			// If the helper reports yesterday manifests and today's group is not first, the
			// earlier group is expanded and the flat position skips its children. For example,
			// with groups yesterday and today, today at index 1 and three manifests yesterday, the
			// selection is 1 + 3 = 4. That is the row of today's header once yesterday's header
			// and its three children sit above it.
			if(mYesterdayManifests && mTodayManifestGroupPosition > 0) {
				int childrenCount = expListAdapter.getChildrenCount(mTodayManifestGroupPosition - 1);
				expListView.setSelection(mTodayManifestGroupPosition + childrenCount);
				expListView.expandGroup(mTodayManifestGroupPosition - 1);
			}else {
				// With every group collapsed, a flat position equals the group index.
				expListView.setSelection(mTodayManifestGroupPosition);
			}
		}else {
			// Replaces this fragment in its own container, off the back stack, so back leaves the
			// screen instead of fetching again.
			Fragment fragment = new EmptyManifestFragment();
			String fragmentTag = "emptymanifest_fragment"; 
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction trans = fragmentManager.beginTransaction()
					.replace(getId(), fragment, fragmentTag);
			trans.commit();
		}
	}

	/**
	 * Extracts manifest group from user manifest list and groups it.
	 */
	private void createManifestsGroup() {
		// Keeps each date once, in order of first appearance, before sorting.
		mManifestsGroup = new ArrayList<String>();
		for(FacilityManifest currentFacilityManifest : mFacilityManifests) {
			ArrayList<Manifest> manifests = currentFacilityManifest.getManifestItem();
			if(manifests != null && manifests.size() > 0) {
				for(Manifest currentManifest : manifests) {	
					if(!mManifestsGroup.contains(currentManifest.getManifestDate())) {
						mManifestsGroup.add(currentManifest.getManifestDate());
					}
				}
			}
		}
		// The helper returns the sorted list, which replaces the unsorted one.
		mManifestsGroup = mHelper.sortManifestGroupList(mManifestsGroup);
		// The helper can throw ParseException on a date string. Both flags then keep their
		// previous values.
		try {
			mYesterdayManifests = mHelper.getYesterdayManifestsStatus(mManifestsGroup);
			mTodayManifestGroupPosition = mHelper.getHighlightingManifestGroupPosition(mManifestsGroup);
		}catch(ParseException e) {
			Log.e("Error in calculating " + mTodayManifestGroupPosition);
		}
	}

	/**
	 * Creates a collection of manifests by grouping it.
	 */
	private void createGroupManifestsCollection() {
		// Each group's list gathers its date's manifests across all facilities, in facility order
		// and then manifest order. No list is empty, because the groups come from these same
		// manifests.
		mGroupManifestsCollection = new LinkedHashMap<String, ArrayList<Manifest>>();
		for(String currentGroup : mManifestsGroup) {
			ArrayList<Manifest> childManifestList = new ArrayList<Manifest>();
			for(FacilityManifest currentFacilityManifest : mFacilityManifests) {
				ArrayList<Manifest> manifests = currentFacilityManifest.getManifestItem();
				if(manifests != null && manifests.size() > 0) {
					for(Manifest currentManifest : manifests) {
						if(currentGroup.equals(currentManifest.getManifestDate())) {
							childManifestList.add(currentManifest);
						}
					}
				}			
			}
			mGroupManifestsCollection.put(currentGroup, childManifestList);
		}
	}
	
	/**
	 * Click listener on expandable list group
	 * @param ExpandableListView
	 * @param View
	 * @param int groupPosition
	 * @param long id
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false lets ExpandableListView do its default expand and collapse.
		return false;
	}
	
	/**
	 * Click listener on expandable list item.
	 * Create and open manifest detail fragment
	 * @param ExpandableListView
	 * @param View
	 * @param int groupPosition
	 * @param int childPosition
	 * @param long id
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The adapter was built from the same group list and map, so these positions index
		// straight into them.
		Manifest manifestListItem = (Manifest) expListAdapter.getChild(groupPosition, childPosition);
		Fragment fragment = new ManifestDetailFragment();
		String fragmentTag = "manifestdetail_fragment";
		Bundle manifestDetailBundle = new Bundle();
		// ManifestDetailFragment reads the manifest back under this key, so Manifest must be
		// Serializable.
		manifestDetailBundle.putSerializable("manifestdetailkey", manifestListItem);
		fragment.setArguments(manifestDetailBundle);
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction trans = fragmentManager.beginTransaction()
				.replace(getId(), fragment);
		// The back stack entry lets back return to this list.
		trans.addToBackStack(fragmentTag);
		trans.commit();
		// Returning false reports the click as not consumed.
		return false;
	}
	
}
