/*
 * Describes a facility by name and code with three subscription flags, all cleared by the
 * constructor; the two string constants name keys for alert and notice subscriptions.
 */
package biz.fenmelio.app.vbs.model;

public class Facility  {
	
	public static final String ALERT_SUBSCRIPTIONS = "alert_subscription_key";
	public static final String NOTICE_SUBSCRIPTIONS = "notice_subscriptions_key";
	
	public String Name;
	public String Code;
	public boolean AlertSubscription;
	public boolean TimezoneSubscription;
	public boolean NoticeSubscription;
	
	public Facility(String name, String code) {
		this.Name = name;
		this.Code = code;
		this.NoticeSubscription = false;
		this.TimezoneSubscription = false;
		this.AlertSubscription = false;
	}
	
}
