/*
 * Binds an array of Facility records to list rows, one row per array entry, each showing the
 * facility name and two check boxes for its notice and alert subscriptions. getView either
 * inflates a new row through createView or rebinds a recycled one, and both paths share updateView
 * so every field is reset on each bind.
 */
package biz.fenmelio.app.vbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.model.Facility;
import biz.fenmelio.app.vbs.util.OneStopUtil;

public class FacilityListAdapter extends ArrayAdapter<Facility> {
	private final Facility[] values;

	public FacilityListAdapter(Context context, Facility[] values) {
		super(context, R.layout.zone_view, values);
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView;
		
		if (convertView != null) {
			rowView = convertView;
			updateView(rowView, values[position]);
		} else {
			rowView = createView(values[position], parent);
		}

		return rowView;
	}

	private View createView(Facility facility, ViewGroup parent) {
		
		View newView = OneStopUtil.inflateLayout(this.getContext(), R.layout.facility_configuration_item, parent, false);
		updateView(newView, facility);
		return newView;
	}
	
	/**
	 * Every field is set on each call, so a recycled row carries nothing over from the facility it
	 * showed before.
	 */
	private void updateView(View convertView, Facility facility) {
		
		TextView name = (TextView) convertView.findViewById(R.id.facility_name);
		name.setText(facility.Name);
		
		CheckBox displayCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_display);
		displayCheckBox.setChecked(facility.NoticeSubscription);
		
		CheckBox alertCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_alert);
		alertCheckBox.setChecked(facility.AlertSubscription);
	}

	@Override
	public int getCount() {
		return this.values.length;
	}
}
