/*
 * Displays two zones side by side, each as a two-digit hour and a coloured status label. The
 * Zone-based constructor inflates the layout, finds the four text views and calls update, which
 * maps each known status to a display label and colour. getHeaderView builds the same layout as a
 * header row with fixed titles and grey styling.
 */
package biz.fenmelio.app.vbs.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.util.OneStopUtil;

import java.util.Arrays;
import java.util.List;

public class ZoneView extends LinearLayout {

  private TextView status_left, time_left;
  private TextView status_right, time_right;

  /**
   * Needed by update for colour lookups; only the Zone-based constructor sets it.
   */
  private Context context;

  public ZoneView(Context context) {
    super(context);
  }

  public ZoneView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Inflates the layout without finding the text views or saving the context; getHeaderView fills
   * in the view fields itself.
   */
  public ZoneView(Context context, LayoutInflater inflater) {
    super(context);
    inflater.inflate(R.layout.zone_view, this, true);
  }

  public ZoneView(Context context, Zone left, Zone right) {
    super(context);
    this.context = context;

    OneStopUtil.inflateLayout(context, R.layout.zone_view, this, true);
    status_left = (TextView) findViewById(R.id.zone_info_left);
    time_left = (TextView) findViewById(R.id.zone_time_left);
    status_right = (TextView) findViewById(R.id.zone_info_right);
    time_right = (TextView) findViewById(R.id.zone_time_right);
    update(left, right);
  }

  public void update(Zone left, Zone right) {
    Resources resources = context.getResources();
    int[] colour = new int[2];
    String[] statuses = new String[2];

    // The hour is zero-padded to two digits, e.g. 7 shows as "07".
    time_left.setText(String.format("%02d", left.hour));
    time_right.setText(String.format("%02d", right.hour));

    List<Zone> zones = Arrays.asList(left, right); 
    int i = 0;
    // Index i tracks left (0) and right (1), so each label and colour lands on the matching side.
    // Known statuses are matched exactly and case-sensitively, NOTOPEN is shown as "NOT OPEN", and
    // any other status is shown as given in dark grey.
    for( Zone zone : zones ) {
      if( zone.status.equals("OPEN") ) {
        statuses[i] = "OPEN";
        colour[i] = resources.getColor(R.color.go_green);
      } else if( zone.status.equals("NOTOPEN") ) {
        statuses[i] = "NOT OPEN";
        colour[i] = resources.getColor(R.color.dark_grey);
      } else if( zone.status.equals("CLOSED") ) {
        statuses[i] = "CLOSED";
        colour[i] = resources.getColor(R.color.stop_red);
      } else if( zone.status.equals("CANCELLED") ) {
        statuses[i] = "CANCELLED";
        colour[i] = resources.getColor(R.color.warning_red);
      } else {
        statuses[i] = zone.status;
        colour[i] = resources.getColor(R.color.dark_grey);
      }
      i++;
    }
    status_left.setText(statuses[0]);
    status_left.setTextColor(colour[0]);
    status_right.setText(statuses[1]);
    status_right.setTextColor(colour[1]);
  }
  
  /**
   * Uses the inflater constructor, which stores no context, so colours come from the passed
   * context and the text views are looked up here.
   */
  static ZoneView getHeaderView(Context context, LayoutInflater inflater) {
    ZoneView header = new ZoneView(context, inflater);
    int light_grey = context.getResources().getColor(R.color.light_grey);
    int dark_grey = context.getResources().getColor(R.color.dark_grey);
    
    header.status_left = (TextView) header.findViewById(R.id.zone_info_left);
    header.time_left = (TextView) header.findViewById(R.id.zone_time_left);
    header.status_right = (TextView) header.findViewById(R.id.zone_info_right);
    header.time_right = (TextView) header.findViewById(R.id.zone_time_right);
    
    header.time_left.setText("Zone");
    header.time_right.setText("Zone");
    header.status_left.setText("Status");
    header.status_right.setText("Status");
    
    List<TextView> header_views = Arrays.asList(header.time_left, header.time_right, header.status_left, header.status_right);
    for( TextView view : header_views ) {
      view.setTextColor(light_grey);
      // Applies bold style to the typeface taken from status_left, so all four header views share
      // one typeface.
      view.setTypeface(header.status_left.getTypeface(), Typeface.BOLD);
      view.setBackgroundColor(dark_grey);
    }
    return header;
  }

}
