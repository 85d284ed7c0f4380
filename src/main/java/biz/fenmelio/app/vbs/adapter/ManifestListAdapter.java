/*
 * Feeds an expandable list of truck manifests grouped by day. The group list holds the day keys in
 * display order and the map gives the manifests under each key; getChild and getChildrenCount take
 * the key at a position and then look it up in the map, so every key in the list needs a map
 * entry. Child rows show the facility logo, start time, facility name, rego, pin, booking count
 * and movement ID, and rows of today's group get a white background while others are grey. Each
 * group header expands its group whenever it is drawn.
 */
package biz.fenmelio.app.vbs.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.model.Manifest;
import biz.fenmelio.app.vbs.util.IconTable;
import biz.fenmelio.app.vbs.util.OneStopUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

public class ManifestListAdapter extends BaseExpandableListAdapter {
	// Reference for the current activity
	private Activity context;
	// List of group item
	private ArrayList<String> mManifestsGroup;
	// Data to be displayed in each row of the list
	private Map<String, ArrayList<Manifest>> mGroupManifestsCollection;
	
	/**
	 * Static, so one helper is shared by all adapters and each constructor replaces it with one
	 * built from its own activity.
	 */
	private static OneStopUtil mHelper;

	public ManifestListAdapter(Activity context,
			ArrayList<String> manifestsGroup,
			Map<String, ArrayList<Manifest>> groupManifestsList) {
		this.context = context;
		this.mManifestsGroup = manifestsGroup;
		this.mGroupManifestsCollection = groupManifestsList;
		
		// initialize helper class
		mHelper = new OneStopUtil(this.context.getResources(), this.context);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupManifestsCollection.get(
				mManifestsGroup.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within the group, so children of different groups share ids.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Manifest currentManifestItem = (Manifest) getChild(groupPosition,
				childPosition);
		
		// A row is inflated only when no recycled view is given; otherwise every field below is
		// overwritten for the current manifest.
		if (convertView == null) {
			convertView = OneStopUtil.inflateLayout(this.context,
					R.layout.manifestlist_item);
		}
		
		// The logo gets a padding read from a string resource, which must parse as an integer or
		// Integer.valueOf throws; that value is used for both the left and top padding, with right
		// and bottom set to 0.
		ImageView imgFacilityLogo = (ImageView) convertView
				.findViewById(R.id.manifest_facility_logo);
		
		TextView txtFacilityStartTime = (TextView) convertView
				.findViewById(R.id.manifest_start_time);
		TextView txtFacilityName = (TextView) convertView
				.findViewById(R.id.manifest_facility);
		TextView txtRego = (TextView) convertView
				.findViewById(R.id.manifest_rego);
		TextView txtPin = (TextView) convertView
				.findViewById(R.id.manifest_pin);
		TextView txtTotalBookings = (TextView) convertView
				.findViewById(R.id.manifest_total_bookings);
		
		// Movement ID and its label
		TextView txtMovementID = (TextView) convertView
				.findViewById(R.id.manifest_movement_id);
		TextView txtMovementIDLabel = (TextView) convertView
				.findViewById(R.id.manifest_movement_id_label);
		// Retrieve the top padding value for the facility logo from the
		// values file
		int topPadding = Integer.valueOf(this.context.getResources().getString(
				R.string.manifestdetail_header_images_top_padding));

		// Get the image id
		int imgResourceId = IconTable.getFacilityLogo(mHelper
				.getFacilityName(currentManifestItem.getFacilityID()));

		// Set the facility logo
		imgFacilityLogo.setImageResource(imgResourceId);

		// Set the padding sizes
		imgFacilityLogo.setPadding(topPadding, topPadding, 0, 0);

		txtFacilityStartTime.setText(mHelper
				.getTimeWithMeridiem(currentManifestItem
						.getManifestStartTimeZone()));
		txtFacilityName.setText(mHelper
				.getFacilityName(currentManifestItem.getFacilityID()));
		txtRego.setText(currentManifestItem.getTruckRego());
		txtPin.setText(currentManifestItem.getTruckPin());
		txtTotalBookings.setText(currentManifestItem.getManifestTotalBookings());

		// Collapse the movement ID row when there is no movement ID
		String movID = currentManifestItem.getMovementID();
		// The movement ID must be non-null. A height of 0 collapses both rows while keeping them
		// in the layout; a reused row gets its label and height back.
		if (movID.isEmpty()) {
			txtMovementIDLabel.setText("");
			txtMovementIDLabel.setHeight(0);
			txtMovementID.setText("");
			txtMovementID.setHeight(0);
		} else {
			txtMovementIDLabel.setText(R.string.manifest_movement_id_lable);
			txtMovementIDLabel.setMaxHeight(Integer.MAX_VALUE);
			txtMovementID.setMaxHeight(Integer.MAX_VALUE);
			txtMovementID.setText(movID);
		}
		
		// Set the background color for today manifest
		if (isTodayManifest(groupPosition)) {
			// Both branches set a colour because a recycled row may come from a different group.
			convertView.setBackgroundColor(this.context.getResources().getColor(R.color.bg_white));
		} else {
			convertView.setBackgroundColor(this.context.getResources().getColor(R.color.bg_lightmidgrey));
		}
		
		return convertView;
	}

	// Check with the today's manifest
	private boolean isTodayManifest(int groupPosition) {

		// The group key is turned into a display label by the helper; if it cannot be parsed the
		// error is logged and the raw key is checked instead. A group counts as today when that
		// label contains the word Today.
		String manifest_day = (String) getGroup(groupPosition);

		try {
			manifest_day = mHelper.getManifestDay(manifest_day);
		} catch (ParseException e) {
			Log.e(e.getClass().getName(), e.getMessage());
		}
		return (manifest_day.length() > 0) && (manifest_day.contains("Today"));
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroupManifestsCollection.get(mManifestsGroup.get(groupPosition))
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mManifestsGroup.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mManifestsGroup.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// The header shows the helper's label for the day key, or the raw key when parsing fails.
		String manifest_day = (String) getGroup(groupPosition);

		try {
			manifest_day = mHelper.getManifestDay(manifest_day);
		} catch (ParseException e) {
			Log.e(e.getClass().getName(), e.getMessage());
		}

		if (convertView == null) {
			convertView = OneStopUtil.inflateLayout(this.context, R.layout.manifestlist_title);
		}

		TextView item = (TextView) convertView.findViewById(R.id.manifest_day);
		item.setText(manifest_day);

		// The parent must be an ExpandableListView. Expanding on every draw keeps all groups open,
		// so a group the user collapses opens again when its header is next drawn.
		ExpandableListView mExpandableListView = (ExpandableListView) parent;
		mExpandableListView.expandGroup(groupPosition);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
