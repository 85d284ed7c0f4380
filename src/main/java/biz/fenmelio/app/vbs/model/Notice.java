/*
 * Represents one notification, built from direct values, a JSON object or a database cursor row.
 * The JSON constructor splits the subject into subject and summary, picks an icon for the subject
 * and converts the date to seconds since the epoch; dateString turns those seconds back into a
 * display string in the system locale.
 */
package biz.fenmelio.app.vbs.model;

import android.content.res.Resources;
import android.database.Cursor;

import biz.fenmelio.app.vbs.util.IconTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice {
  public int ID;
  public String FacilityID;
  public String Subject;
  public String Summary; // brief info
  public String Message; // complete info
  /**
   * Seconds since the epoch, not milliseconds.
   */
  public long Timestamp;
  public String NotifierID;
  public int Icon;

  public static String date_format_json = "yyyy-MM-dd'T'HH:mm:ss";

  /**
   * Compiled lazily on first use and then reused.
   */
  private static Pattern subjectSplitPattern;
  // splits on '[', ']' or '-', dropping any whitespace that follows
  private static String[] splitSubject(String subject) {
    if( subjectSplitPattern == null )
      subjectSplitPattern = Pattern.compile("[\\[-\\]]\\s*");
    return subjectSplitPattern.split(subject);
  }

  public Notice(int id, String facilityID, String subject, String summary, String message, int icon) {
    ID = id;
    FacilityID = facilityID;
    Summary = summary;
    Message = message;
    Subject = subject;
    Icon = icon;
  }

  public Notice(int id, String facilityID, String subject, String summary, String message, long timestamp, int icon) {
    this(id, facilityID, subject, summary, message, icon);
    Timestamp = timestamp;
  }

  public Notice(JSONObject json, String facilityID) {
    FacilityID = facilityID;
    // A JSONException from a missing or mistyped key is swallowed, so every field after the
    // failing key keeps its default value.
    try {
      Message = json.getString("Message");
      ID = json.getInt("NotificationID");
      // For "[Gate] Delay" the split gives "", "Gate", "Delay", so index 1 becomes the subject and
      // index 2 the summary; missing parts leave those fields null.
      String[] subjectContents = splitSubject(json.getString("Subject"));
      if( subjectContents.length > 1 )
        Subject = subjectContents[1];
      if( subjectContents.length > 2 )
        Summary = subjectContents[2];
      Icon = IconTable.getSubjectLogo(Subject);

        if( json.has("NotificationDate") ) {
          Timestamp = parseDateFormat(json.getString("NotificationDate"));
        } else {
          Timestamp = getLocalTimestamp();
        }
      if( json.has("NotifierID") )
        NotifierID = json.getString("NotifierID");
    } catch( JSONException e ) { }
  }

  /**
   * Tries the JSON date pattern read as UTC, then a plain number taken as seconds, then the
   * current time; every path yields seconds.
   */
  private long parseDateFormat(String jsonTimestamp) {

    long result;

    try {
      SimpleDateFormat formatter = new SimpleDateFormat(date_format_json);
      formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
      Date date = formatter.parse(jsonTimestamp);

      // Milliseconds to seconds, matching Timestamp.
      result = date.getTime() / 1000L;

    } catch( ParseException e ) {
      try {
        result = Long.parseLong(jsonTimestamp);
      } catch( NumberFormatException e1 ) {
        result = getLocalTimestamp();
      }
    }

    return result;
  }

  public String dateString() {
    // Seconds back to milliseconds; the pattern gives hour, minutes, AM/PM marker, short weekday
    // and day/month.
    Date d = new Date(Timestamp * 1000);
    Locale locale = Resources.getSystem().getConfiguration().locale;
    SimpleDateFormat sdf = new SimpleDateFormat("h:mm a E d/M", locale);
    String dString = sdf.format(d);
    return dString;
  }

  private long getLocalTimestamp() {
    long timestamp = System.currentTimeMillis() / 1000;
    return timestamp;
  }

  /**
   * Expects columns in this order: id, facility, message, subject, summary, icon, timestamp;
   * NotifierID is not read.
   */
  public Notice(Cursor row) {
    ID = row.getInt(0);
    FacilityID = row.getString(1);
    Message = row.getString(2);
    Subject = row.getString(3);
    Summary = row.getString(4);
    Icon = row.getInt(5);
    Timestamp = row.getLong(6);
  }
}
