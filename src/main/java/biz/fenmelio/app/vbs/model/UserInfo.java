/*
 * Holds a user's credentials, API key, service URL and facility list, set together by setUserInfo,
 * plus a validity flag and first name that callers set directly. The six-argument setUserInfo also
 * records who authenticated the user.
 */
package biz.fenmelio.app.vbs.model;

import java.util.List;

public class UserInfo {
  
  private String _userName;
  private String _password;
  private String _apiKey;
  private String _serviceURL;
  private List<String> _facilities;
  private String _authenticatedBy;
  
  public boolean IsValidUser = false;	
  
  public String FirstName = "";
  
  public UserInfo() {
    
  }
  
  public void setUserInfo(String userName, String password, String apiKey, String serviceURL, List<String> receivingFacilities) {
    _userName = userName;
    _password = password;
    _apiKey = apiKey;
    _serviceURL = serviceURL;
    // Keeps the caller's list reference, so later changes to that list show through getFacilities.
    _facilities = receivingFacilities;
  }
  
  public void setUserInfo(String userName, String password, String apiKey, String serviceURL, List<String> receivingFacilities,String authenticatedBy) {
    setUserInfo(userName, password, apiKey, serviceURL, receivingFacilities);
    _authenticatedBy = authenticatedBy;
  }
  
  public String getUserName() {
    return _userName;
  }
  
  public String getPassword() {
    return _password;
  }
  
  public String getAPIKey() {
    return _apiKey;
  }
  
  public String getWebServiceURL() {
    return _serviceURL;
  }
  
  public List<String> getFacilities() {
    return _facilities;
  }
  
  public String getAuthenticatedBy()  {
	  // Returns the value set by the six-argument setUserInfo, with surrounding whitespace
	  // removed.
	  return _authenticatedBy.trim();
  }
}
