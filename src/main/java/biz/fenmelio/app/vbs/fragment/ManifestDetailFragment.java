package biz.fenmelio.app.vbs.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.adapter.ManifestDetailListAdapter;
import biz.fenmelio.app.vbs.model.Booking;
import biz.fenmelio.app.vbs.model.Manifest;
import biz.fenmelio.app.vbs.util.IconTable;
import biz.fenmelio.app.vbs.util.OneStopUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Detail screen for one manifest: header with facility, day, PIN, movement id, truck and driver,
 * then its bookings list.
 */
public class ManifestDetailFragment extends OneStopFragment {

    private Manifest manifestDetails;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    // Fragment to inflate the layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manifestdetail_view, container, false);

        // get manifest related details
        manifestDetails = getManifestDetail();

        // Display manifest details header and driver info
        displayManifestDetailHeader(view, manifestDetails);

        // display customer bookings related to the manifest
        displayManifestBookings(view, manifestDetails.getManifestBookings());

        // call OneStop class method to modify the header text
        super.modifyActionBar(R.string.manifest_detail_title);

        return view;
    }

    /**
     * Get the manifest details object from the fragment arguments
     *
     * @return ManifestDetailObject
     */
    private Manifest getManifestDetail() {
        // Precondition: the arguments hold a serialized Manifest under "manifestdetailkey".
        // Missing arguments make this call fail.
        return (Manifest) getArguments().getSerializable("manifestdetailkey");
    }

    private void displayManifestDetailHeader(View view, Manifest manifestInfo) {
        // helper
        OneStopUtil helper = new OneStopUtil(getResources(), getActivity().getApplicationContext());

        // assign named views to variables
        TextView txtFacility = (TextView) view.findViewById(R.id.manifest_detail_facility);
        TextView txtManifestDay = (TextView) view.findViewById(R.id.manifest_detail_day);
        TextView txtPin = (TextView) view.findViewById(R.id.manifest_detail_pin);
        TextView txtMovementID = (TextView) view.findViewById(R.id.manifest_detail_movement_id);
        TextView txtTruckInfo = (TextView) view.findViewById(R.id.manifest_detail_truck_details);
        TextView txtTruckDriverInfo = (TextView) view.findViewById(R.id.manifest_detail_truck_driver);

        // get image views' left and top padding
        int leftPadding = Integer.valueOf(getString(R.string.manifestdetail_header_imges_left_padding));
        int topPadding = Integer.valueOf(getString(R.string.manifestdetail_header_images_top_padding));

        // setup facility details header image
        ImageView imgFacilityLogo = (ImageView) view.findViewById(R.id.manifest_detail_facility_logo);
        // The facility name looked up from the id selects the logo and is also shown as the
        // facility text.
        int imgResourceId = IconTable.getFacilityLogo(helper.getFacilityName(manifestInfo.getFacilityID()));
        imgFacilityLogo.setImageResource(imgResourceId);
        imgFacilityLogo.setPadding(leftPadding, topPadding, 0, 0);

        // setup truck details header image
        ImageView imgManifestTruck = (ImageView) view.findViewById(R.id.manifest_detail_truck);
        imgManifestTruck.setImageResource(R.drawable.light_grey_truck);
        imgManifestTruck.setPadding(leftPadding, 0, 0, 0);

        // setup driver details header image
        ImageView imgTruckMan = (ImageView) view.findViewById(R.id.manifest_detail_man);
        imgTruckMan.setImageResource(R.drawable.light_grey_man);
        imgTruckMan.setPadding(leftPadding, 0, 0, 0);
        imgTruckMan.setVisibility(View.VISIBLE);

        // setup view manifest header details
        txtFacility.setText(helper.getFacilityName(manifestInfo.getFacilityID()));
        txtPin.setText(getTruckPinInfo(manifestInfo));
        txtMovementID.setText(getMovementID(manifestInfo));
        txtTruckInfo.setText(getTruckInfo(manifestInfo));
        // Trimmed so that a manifest with no driver name and no MSIC hides both the driver text
        // and the driver icon.
        String driverInfo = getDriverInfo(manifestInfo).trim();
        txtTruckDriverInfo.setText(driverInfo);
        txtTruckDriverInfo.setVisibility(View.VISIBLE);
        if(driverInfo.length() == 0) {
            imgTruckMan.setVisibility(View.GONE);
            txtTruckDriverInfo.setVisibility(View.GONE);
        }

        // Get the manifest date
        String manifestDay = manifestInfo.getManifestDate();
        try {
            // If parsing fails, the raw manifest date string is shown instead.
            manifestDay = helper.getManifestDay(manifestDay);
        } catch (ParseException e) {
            Log.e(e.getClass().getName(), e.getMessage());
        }
        txtManifestDay.setText(manifestDay);
    }

    private String getTruckPinInfo(Manifest manifestInfo) {
        String pinInfo = "";
        String pin = manifestInfo.getTruckPin();

        // Build the pin information
        if(pin.length() > 0)
            pinInfo = getString(R.string.manifestdetail_pin_text) + pin;

        return pinInfo;
    }

    private String getTruckInfo(Manifest manifestInfo) {
        String truckInfo = "";
        String rego = manifestInfo.getTruckRego();
        String bat = manifestInfo.getBat();
        String truckType = manifestInfo.getTruckType();
        // Each empty part is dropped. For example, rego "ABC123", bat "7" and type "Flatbed" give
        // "ABC123 (<bat label> 7) - Flatbed", and an empty bat gives "ABC123 - Flatbed".
        String batText = getString(R.string.manifestdetail_bat_text);

        // Build the truck information
        if(rego.length() > 0)
            truckInfo += rego;
        if(bat.length() > 0)
            truckInfo += " (" + batText + " " + bat + ")" ;
        if(truckType.length() > 0)
            truckInfo += " - " + truckType;

        return truckInfo;
    }

    private String getMovementID(Manifest manifestInfo) {
        String movIdInfo = getString(R.string.manifest_movement_id_lable);
        String movId = manifestInfo.getMovementID();
        // The label is always shown, even when the movement id is empty.
        return movIdInfo + movId;
    }

    private String getDriverInfo(Manifest manifestInfo) {
        String driverInfo = "";
        String fullName = manifestInfo.getDriverFullName();
        String msic = manifestInfo.getMSIC();

        // For example, a name with MSIC "M1" gives "<name> (M1)". An empty name leaves just "
        // (M1)", whose leading space the caller trims.
        if(fullName.length() > 0)
            driverInfo += fullName;
        if(msic.length() > 0)
            driverInfo += " (" + msic + ")";

        return driverInfo;
    }

    /**
     * Call list view adapter class to display the bookings assigned into
     * that list view.
     * As the bookings passed as Array list object, it sorted out by its
     * booking type before being assigned into booking list view.
     *
     * @param view
     * @param bookings
     */
    private void displayManifestBookings(View view, ArrayList<Booking> bookings) {
        ListView bookingListView = (ListView) view.findViewById(R.id.manifestdetail_list);

        // Sort bookings based on their type
        Collections.sort(bookings);
        Collections.sort(bookings, Booking.BookingTypeComparator);

        // update booking list adapter
        ManifestDetailListAdapter adapter = new ManifestDetailListAdapter(getActivity().getApplicationContext(), bookings);
        bookingListView.setAdapter(adapter);
    }

}
