/*
 * Groups the manifests for one facility with an error code and description reported for it.
 * Manifests are appended with addManifest and read back through getManifestItem, which returns the
 * field's own list, so changes made through it alter this object.
 */
package biz.fenmelio.app.vbs.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FacilityManifest implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _facilityID;
	
	private String _facilityName;
	
	private String _errorCode;
	
	private String _errorDescription;
	
	private ArrayList<Manifest> _manifestList;
	
	public FacilityManifest() {
		_manifestList = new ArrayList<Manifest>();
	}
	
	public void setFacilityID(String facilityCode) {
		_facilityID = facilityCode;
	}
	
	public void setFacilityName(String facilityName) {
		_facilityName = facilityName;
	}
	
	/**
	 * Sets code and description together; both stay null until this is called.
	 */
	public void setManifestError(String errorCode, String errorDescription) {
		_errorCode = errorCode;
		_errorDescription = errorDescription;
	}
	
	public void addManifest(Manifest m) {
		_manifestList.add(m);
	}
	
	public String getFacilityID() {
		return _facilityID;
	}
	
	public String getFacilityName() {
		return _facilityName;
	}
	
	public String getManifestErrorCode() {
		return _errorCode;
	}
	
	public String getManifestError() {
		return _errorDescription;
	}
	
	public ArrayList<Manifest> getManifestItem() {
		return _manifestList;
	}
}
