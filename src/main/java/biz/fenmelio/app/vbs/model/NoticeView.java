/*
 * Row view for one notice: the three-argument constructor inflates the notice layout into itself,
 * then fills the icon, subject and summary from the notice.
 */
package biz.fenmelio.app.vbs.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.util.OneStopUtil;

public class NoticeView extends RelativeLayout {

  ImageView icon;
  TextView subject;
  TextView message;
  TextView date;
  Notice notice;
  
  public NoticeView(Context context) {
    super(context);
  }

  public NoticeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  /**
   * Only this constructor inflates the layout and binds the notice; the other two leave the child
   * fields null.
   */
  public NoticeView(Context context, Notice notice) {
    super(context);
    this.notice = notice;
    OneStopUtil.inflateLayout(context, R.layout.notice_view, this, true);
    icon = (ImageView) findViewById(R.id.notice_icon);
    subject = (TextView) findViewById(R.id.notice_subject);
    message = (TextView) findViewById(R.id.notice_message);
    icon.setImageResource(this.notice.Icon);
    subject.setText(this.notice.Subject);
    // The message view shows Summary, not Message.
    message.setText(this.notice.Summary);
  }
  
}
