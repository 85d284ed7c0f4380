/*
 * One zone entry: a status string, an hour, and an opening time that only the three-argument
 * constructor sets.
 */
package biz.fenmelio.app.vbs.model;

import java.util.Date;

public class Zone {
  public String status;
  public int    hour;
  public Date openingTime;
  
  public Zone(String status, int time) {
    this.status = status;
    this.hour = time;
  }
  
  public Zone(String status, int time, Date openingAt) {
    this.status = status;
    this.hour = time;
    this.openingTime = openingAt;
  }
}
