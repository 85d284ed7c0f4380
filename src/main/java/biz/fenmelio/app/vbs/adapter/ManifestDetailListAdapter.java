/*
 * Shows the bookings of one manifest as list rows, one row per Booking in the list passed to the
 * constructor. getView inflates a row only when no recycled view is given, then fills every text
 * field from the booking at that position, using the helper to turn the booking type and start
 * time into display text. The vessel label is hidden when the booking has neither a vessel nor a
 * voyage value.
 */
package biz.fenmelio.app.vbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.model.Booking;
import biz.fenmelio.app.vbs.util.OneStopUtil;

import java.util.ArrayList;

public class ManifestDetailListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Booking> manifestBookings;

	/* Helper class */
	private OneStopUtil mHelper;
	
	public ManifestDetailListAdapter() {
	}

	/**
	 * The helper is built from this context's resources, so the context must be non-null; getView
	 * relies on both the list and the helper set here.
	 */
	public ManifestDetailListAdapter(Context context,
			ArrayList<Booking> manifestBookings) {
		this.context = context;
		this.manifestBookings = manifestBookings;
		// initialize helper class
		mHelper = new OneStopUtil(this.context.getResources(), this.context);
	}

	@Override
	public int getCount() {
		return manifestBookings.size();
	}

	@Override
	public Object getItem(int position) {
		return manifestBookings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the row positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = OneStopUtil.inflateLayout(context,
					R.layout.manifestdetail_list_item);
		}

		Booking currentBooking = manifestBookings.get(position);

		TextView txtBookingType = (TextView) convertView.findViewById(R.id.booking_type);

		TextView txtBookingContainer = (TextView) convertView.findViewById(R.id.booking_container);
		TextView txtContainerSize = (TextView) convertView.findViewById(R.id.booking_containersize);
		TextView txtBookingZone = (TextView) convertView.findViewById(R.id.booking_zonetime);
		
		TextView txtContainerDeclaredWeight = (TextView) convertView.findViewById(R.id.booking_container_declaredWeight);

		TextView txtBookingReference = (TextView) convertView.findViewById(R.id.booking_reference);
		TextView txtBookingCommodity = (TextView) convertView.findViewById(R.id.booking_commodity);
		TextView txtBookingDoorPosition = (TextView) convertView.findViewById(R.id.booking_doorposition);

		TextView txtBookingVessel = (TextView) convertView.findViewById(R.id.booking_vessel);
		
		TextView txtVesselVoyageLoyage = (TextView) convertView.findViewById(R.id.booking_vessel_voyageloyage);

		txtBookingType.setText(mHelper.getBookingType(currentBooking.getBookingType()));

		txtBookingContainer.setText(currentBooking.getBookingContainer());
		txtContainerSize.setText(currentBooking.getContainerSize());
		txtBookingZone.setText(mHelper.getTimeWithMeridiem(currentBooking
				.getStartTimezone()));
		
		// Set declared weight
		txtContainerDeclaredWeight.setText(currentBooking.getDeclaredWeight());

		txtBookingReference.setText(currentBooking.getBookingReference());
		txtBookingCommodity.setText(currentBooking.getCommodity());
		txtBookingDoorPosition.setText(currentBooking.getDoorPosition());

		String vessel = currentBooking.getVessel();
		String loyageVoyage = currentBooking.getVesselLoyageVoyage();
		txtBookingVessel.setText(vessel);
		txtVesselVoyageLoyage.setText(loyageVoyage);

		// Hide the vessel label if the vessel name and L/V fields are empty
		TextView txtBookingVessellabel = (TextView) convertView.findViewById(R.id.booking_vessel_label);
		// The label is made visible first because the row may be recycled from a booking whose
		// label was hidden; INVISIBLE rather than GONE keeps the label's space in the layout.
		// Vessel and voyage must be non-null, as length() is called on both.
		txtBookingVessellabel.setVisibility(View.VISIBLE);
		if ((vessel.length() == 0) && (loyageVoyage.length() == 0)) {
			txtBookingVessellabel.setVisibility(View.INVISIBLE);
		}

		return convertView;

	}
}
