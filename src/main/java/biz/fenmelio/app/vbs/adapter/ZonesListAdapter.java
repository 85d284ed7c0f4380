/*
 * Lays out zones in 12 rows, each ZoneView pairing the zone at a position with the one twelve
 * places later, on alternating dark and light backgrounds.
 */
package biz.fenmelio.app.vbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.model.Zone;
import biz.fenmelio.app.vbs.model.ZoneView;

public class ZonesListAdapter extends ArrayAdapter<Zone> {
	private final Context context;
	private final Zone[] values;

	public ZonesListAdapter(Context context, Zone[] values) {
		super(context, R.layout.zone_view, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ZoneView rowView;
		
		if (convertView != null) {
			rowView = (ZoneView)convertView;
			// values must hold at least 24 zones: row 0 shows values[0] and values[12], row 11
			// shows values[11] and values[23]. A recycled view must be a ZoneView for this cast.
			rowView.update(values[position], values[position + 12]);
		} else {
			rowView = new ZoneView(context, values[position], values[position + 12]);
		}

		if (position % 2 == 0) {
			rowView.setBackgroundResource(R.drawable.timezone_dark_background);
		} else {
			rowView.setBackgroundResource(R.drawable.timezone_light_background);
		}
		
		return rowView;
	}

	@Override
	public int getCount() {
		return 12;
	}
}
