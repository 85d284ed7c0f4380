/*
 * Holds one booking's details as strings, all stored by one setBookingInfo call, and formats some
 * of them for display. Container size and declared weight are converted on each read; when the
 * text is not a number, the value is logged and an empty string is returned. Bookings sort
 * naturally by the numeric zone start time, or by booking type through BookingTypeComparator.
 */
package biz.fenmelio.app.vbs.model;

import com.google.analytics.tracking.android.Log;

import java.io.Serializable;
import java.util.Comparator;

public class Booking implements Serializable,Comparable{

	private static final long serialVersionUID = 1L;
	
	private String _vesselName;
	
	private String _loyageNumber;

	private String _voyageNumber;
	
	private String _bookingNumber;
	
	private String _containerNumber;
	
	private String _containerSize;
	
	private String _commodity;
	
	private String _declaredWeight;
	
	private String _doorFacing;
	
	private String _zoneStartTime;
	
	private String _bookingType;
	
	/**
	 * Numeric copy of _zoneStartTime, used by compareTo; it is not updated when the string is not
	 * a whole number.
	 */
	private int _zoneStartTimeNumber;
	
	/**
	 * Compares upper-cased types, so case is ignored: "export" sorts before "Import".
	 */
	public static Comparator<Booking> BookingTypeComparator = new Comparator<Booking>() {

		@Override
		public int compare(Booking s1, Booking s2) {
			String bookingType1 = s1.getBookingType().toUpperCase();
			String bookingType2 = s2.getBookingType().toUpperCase();

			//ascending order
			return bookingType1.compareTo(bookingType2);
		}

	};
	
	/**
	 * Argument order differs from field order: booking number is second and loyage number tenth,
	 * so positional mistakes go unnoticed because every argument is a string.
	 */
	public void setBookingInfo(String vessel,
							String bookingNumber, 
							String voyage,
							String container, 
							String containerSize, 
							String commodity,
							String declaredWeight, 
							String facing, 
							String zoneStartTime,
							String loyageNumber,
							String bookingType
							) {
		
		_vesselName = vessel;
		_bookingNumber = bookingNumber;
		_voyageNumber = voyage;
		_containerNumber = container;
		_containerSize = containerSize;
		_commodity = commodity;
		_declaredWeight = declaredWeight;
		_doorFacing = facing;
		_zoneStartTime = zoneStartTime;
		_loyageNumber = loyageNumber;
		_bookingType = bookingType;
		
		try
		{
			_zoneStartTimeNumber = Integer.parseInt(zoneStartTime);
		}
		catch (Exception e)
		{
			
		}
	}
	
	public String getBookingType() {
		return _bookingType;
	}
	
	public String getBookingContainer() {
		return _containerNumber;
	}
	
	public String getContainerSize() {
		
		String containerSize = "";
		try
		{
			if (_containerSize != null && _containerSize.length() > 0)
        	{
				// Stored value times ten with a trailing apostrophe, e.g. "4" becomes "40'".
				Integer size = Integer.valueOf(_containerSize)*10;
				containerSize = size + "'";
        	}
		}
		catch (Exception e)
		{
			Log.e("Container Size:" + _containerSize);
		}
		
		
		return containerSize;
	}
	
	public String getStartTimezone() {
		return _zoneStartTime;
	}
	
	public String getBookingReference() {
		return _bookingNumber;
	}
	
	public String getDeclaredWeight() {
		
		String weightInTonnes = "";
		try
		{
			if (_declaredWeight != null && _declaredWeight.trim().length() > 0)
        	{
				// Divides by 1000 and appends " t", e.g. "24500" becomes "24.5 t".
				Double weight = Double.valueOf(_declaredWeight)/1000;
				weightInTonnes = weight + " t";
        	}
		}
		catch (Exception e)
		{
			Log.e("Declared Weight: " + _declaredWeight);
		}
	
		return weightInTonnes;
	}
	
	public String getCommodity() {
		return _commodity;
	}
	
	public String getVessel() {
		return _vesselName;
	}
	
	//( 023E / KS092 )
	public String getVesselLoyageVoyage() {
		
		String loyageVoyage = "";
		
		// Picks the text by which numbers are non-empty: loyage "A1" alone gives "( A1 )", and
		// with voyage "B2" added gives "( A1 / B2 )".
		if (_loyageNumber.length() > 0 && _voyageNumber.length() == 0)
		{
		 //output loyage
			loyageVoyage = "( " + _loyageNumber + " )";
		}
		else if (_voyageNumber.length() > 0 && _loyageNumber.length() == 0)
		{
			// output voyage
			loyageVoyage = "( " + _voyageNumber + " )";
		}
		else if (_voyageNumber.length() == 0 && _loyageNumber.length() == 0)
		{
			// output nothing
			loyageVoyage = "";
		}
		else 
		{
		  // output loyage & voyage
			loyageVoyage = "( " + _loyageNumber + " / " + _voyageNumber + " )";
		}
		
		
		
		return loyageVoyage; 
	}
	
	public String getDoorPosition () {
		
		return getDoorFacing(_doorFacing);
		
	}
	
	/**
	 * Maps "A" to AFT and "F" to FORWARD ignoring case; any other code, including empty, gives
	 * ANY.
	 */
	private String getDoorFacing(String type) {
		
		String doorFace;
		
		if (type.equalsIgnoreCase("A"))
		{
			doorFace = "AFT";
		}
		else if (type.equalsIgnoreCase("F"))
		{
			doorFace = "FORWARD";
		}
		else
		{
			doorFace = "ANY";
		}
		
		return doorFace;
	}
	
	private int getTimeZoneNumber() {
		return _zoneStartTimeNumber;
	}

	/**
	 * Ascending by numeric zone start time through subtraction; the argument must be a Booking, as
	 * it is cast without a check.
	 */
	@Override
	public int compareTo(Object compareBooking) {
		int compareTimezone = ((Booking)compareBooking).getTimeZoneNumber(); 
		 
		 //ascending order
		return this._zoneStartTimeNumber - compareTimezone;
	}
	
}
