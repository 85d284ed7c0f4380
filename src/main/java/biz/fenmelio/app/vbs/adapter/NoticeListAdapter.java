/*
 * Shows notices from a database cursor: newView builds a NoticeView from the current row and
 * bindView then sets its subject, message and icon.
 */
package biz.fenmelio.app.vbs.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.model.Notice;
import biz.fenmelio.app.vbs.model.NoticeView;

public class NoticeListAdapter extends CursorAdapter {
	
	public NoticeListAdapter(Context context, Cursor c) {
		
		// The third argument turns on automatic requery when the cursor's data changes.
		super(context, c, true);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ImageView icon = (ImageView) view.findViewById(R.id.notice_icon);
		TextView subject = (TextView) view.findViewById(R.id.notice_subject);
		TextView message = (TextView) view.findViewById(R.id.notice_message);

		// Columns are read by index, so the query must return the subject at 3, the message at 4
		// and an icon resource id at 5.
		subject.setText(cursor.getString(3));
		message.setText(cursor.getString(4));
		icon.setImageResource(cursor.getInt(5));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		Notice notice = new Notice(cursor);

		NoticeView view = new NoticeView(context, notice);
		
		return view;
	}

}
