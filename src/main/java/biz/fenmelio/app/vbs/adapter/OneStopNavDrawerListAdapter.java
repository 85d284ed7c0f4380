/*
 * Binds a list of drawer items to ListView rows. The count and items come straight from the list
 * given to the constructor, and each row's id is its position. getView inflates drawer_list_item
 * only when no recycled row is offered, then sets the icon resource and title of the item at that
 * position.
 */
package biz.fenmelio.app.vbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.model.OneStopNavDrawerItem;
import biz.fenmelio.app.vbs.util.OneStopUtil;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer, each with its icon and title.
 */
public class OneStopNavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<OneStopNavDrawerItem> navDrawerItems;

	/**
	 * The list is kept by reference, and getCount, getItem and getView read it on every call.
	 */
	public OneStopNavDrawerListAdapter(Context context, ArrayList<OneStopNavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is. Both child views are looked up again and overwritten, so
		// no icon or title from an earlier position is left on it.
		if (convertView == null) {
			convertView = OneStopUtil.inflateLayout(context, R.layout.drawer_list_item, parent, false);
		}

		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.drawer_icon);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.drawer_title);

		imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
		txtTitle.setText(navDrawerItems.get(position).getTitle());

		return convertView;
	}
}
