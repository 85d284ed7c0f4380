/*
 * Holds one manifest's header details as strings plus its list of bookings. All header fields are
 * filled by a single setManifestInfo call and read through getters; bookings are appended one at a
 * time with addManifestBooking and returned as the field's own list.
 */
package biz.fenmelio.app.vbs.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Manifest implements Serializable {

	
	/**
	 * Serialization version; FacilityManifest holds Manifest objects in its serializable list, so
	 * stored objects must match this class's version to be read back.
	 */
	private static final long serialVersionUID = 2L;
	private String _facilityID;
	
	private String _movementID;
	
	private String _manifestDate;
	
	private String _manifestID;
	
	private String _msic;
	
	private String _bat;
	
	private String _totalBookings;
	
	private String _driverFullName;
	
	private String _pin;
	
	private String _manifestStartTime;
	
	private String _truckType;
	
	private String _rego;
	
	private ArrayList<Booking> _bookings;
	
	/**
	 * Starts with an empty bookings list, so addManifestBooking and getManifestBookings never meet
	 * null.
	 */
	public Manifest() {
		_bookings = new ArrayList<Booking>();
	}
	
	/**
	 * Argument order differs from field order: movementID comes before facilityID, and
	 * manifestStartTimezone is stored in _manifestStartTime. Because every argument is a string, a
	 * swapped position goes unnoticed.
	 */
	public void setManifestInfo(String msic, 
								String totalBookings, 
								String driverFullName, 
								String pin,
								String manifestStartTimezone,
								String truckType,
								String bat,
								String rego,
								String manifestDate,
								String manifestID,
								String movementID,
								String facilityID) {
		
		_msic = msic;
		_totalBookings = totalBookings;
		_driverFullName = driverFullName;
		_pin = pin;
		_manifestStartTime = manifestStartTimezone;
		_truckType = truckType;
		_bat = bat;
		_rego = rego;
		_manifestDate = manifestDate;
		_manifestID = manifestID;
		_facilityID = facilityID;
		_movementID = movementID;
	}
	
	public String getFacilityID() {
		return _facilityID;
	}
	
	public String getBat() {
		return _bat;
	}
	
	public String getDriverFullName() {
		return _driverFullName;
	}
	
	public String getMSIC() {
		return _msic;
	}
	
	public String getManifestDate() {
		return _manifestDate;
	}
	
	public String getManifestID() {
		return _manifestID;
	}
	
	public String getManifestStartTimeZone() {
		return _manifestStartTime;
	}
	
	public String getTruckPin() {
		return _pin;
	}
	
	public String getTruckRego() {
		return _rego;
	}
	
	public String getManifestTotalBookings() {
		return _totalBookings;
	}
	
	public String getTruckType() {
		return _truckType;
	}
	
	public String getMovementID() {
		return _movementID;
	}
	
	public void addManifestBooking(Booking b) {
		_bookings.add(b);
	}
	
	public ArrayList<Booking> getManifestBookings() {
		return _bookings;
	}
}
