/*
 * Plain data holder with public fields; IsValid starts false, so an instance counts as not valid
 * until a caller sets it.
 */
package biz.fenmelio.app.vbs.model;

public class AuthenticatedUser {

	public boolean IsValid = false;
	
	public String UserName;
	
	public String ErrorCode;
	
	public String ErrorDescription;
	
	public String FirstName;
	
	public String LastName;
	
	public String AuthenticatedBy;
	
	public String MSICNumber;
	
	public AuthenticatedUser() {
		
	}
}
