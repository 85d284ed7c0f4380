/*
 * Shows one notice in full: a terminal line with an optional icon, a subject, a date and a
 * scrollable message. The notice comes from the fragment arguments, read in onCreate while none is
 * set, or from update. onCreateView copies its fields into the views.
 */
package biz.fenmelio.app.vbs.fragment;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.model.Notice;

public class NoticeDetailFragment extends OneStopFragment {
	private Notice notice = null;
	private TextView terminal = null;
	private TextView subject = null;
	private TextView date = null;
	private TextView message = null;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    String facility = "";
	    String subject = "";
	    String summary = "";
	    String message = "";
	    long dateparam = 0;
	    int icon = 0;
	    Bundle args = getArguments();
	    // Arguments are used only while update has not supplied a notice. Any missing key keeps
	    // its default of an empty string or 0.
	    if(notice == null) {
	    	if(args != null) {
	    		if(args.containsKey("terminal")) {
	    			// The "terminal" value goes into the subject slot and "subject" into the
	    			// summary slot, matching how NoticeListFragment packs notice.Subject and
	    			// notice.Summary. The icon is read only when "terminal" is present.
	    			subject = args.getString("terminal");
	    			
	    			if(args.containsKey("icon"))
	    				icon = args.getInt("icon");
	    		}
	    		
	    		if(args.containsKey("subject"))
	    			summary = args.getString("subject");
	    		
	    		if(args.containsKey("message"))
	    			message = args.getString("message");
	    		
	    		if(args.containsKey("facility"))
	    			facility = args.getString("facility");
	    		
	    		if(args.containsKey("date"))
	    			dateparam = args.getLong("date");
	    		}
	    	
	    	notice = new Notice(0, facility, subject, summary, message, dateparam, icon);
	    }
	  }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.notice_detail_view, container, false);
	
	terminal = (TextView) view.findViewById(R.id.notice_fs_terminal);
	subject = (TextView) view.findViewById(R.id.notice_fs_subject);
	date = (TextView) view.findViewById(R.id.notice_fs_date);
	message = (TextView) view.findViewById(R.id.notice_fs_message);
	
	terminal.setText(notice.Subject);
	subject.setText(notice.Summary);
	// A Timestamp of 0 means no date was given, so the field is cleared.
	if(notice.Timestamp != 0) {
		date.setText(notice.dateString());
	}else {
		date.setText("");
	}
	message.setText(notice.Message);
	message.setMovementMethod(ScrollingMovementMethod.getInstance());
	// The icon is a drawable resource id drawn left of the terminal text. 0 means none.
	if(notice.Icon != 0)
		terminal.setCompoundDrawablesWithIntrinsicBounds(notice.Icon, 0, 0, 0);
	
	//hide the facility footer button
	View facilityButton = view.findViewById(R.id.foot_button_facility);
	facilityButton.setVisibility(View.INVISIBLE);
	
	super.modifyActionBar(R.string.notification_detail_title);
	
	return view;
	}
	
	/**
	 * Lets a reused instance show another notice. It takes effect the next time onCreateView runs.
	 */
	public void update(Notice notice) {
		this.notice = notice;
	}
}
