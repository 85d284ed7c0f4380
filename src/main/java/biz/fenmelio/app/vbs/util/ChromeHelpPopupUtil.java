/*
 * Wraps a focusable PopupWindow that holds a padded TextView with the given styled text. The
 * constructor builds the window once, and show drops it down below whichever anchor view is passed
 * in.
 */
package biz.fenmelio.app.vbs.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import biz.fenmelio.app.vbs.R;

/**
 * A help bubble that shows the given text below the tapped view; a tap outside closes it.
 */
public class ChromeHelpPopupUtil {

    private final PopupWindow mWindow;

    public ChromeHelpPopupUtil(Context context, Spanned text) {
        TextView helpView = new TextView(context);
        helpView.setText(text);
        helpView.setPadding(24, 24, 24, 24);
        helpView.setTextColor(context.getResources().getColor(R.color.bg_white));
        helpView.setBackgroundColor(context.getResources().getColor(R.color.dark_grey));

        mWindow = new PopupWindow(helpView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setOutsideTouchable(true);
        // A PopupWindow only closes on an outside touch when it has a background drawable, so this
        // empty ColorDrawable is needed alongside setOutsideTouchable.
        mWindow.setBackgroundDrawable(new ColorDrawable());
    }

    public void show(View anchor) {
        mWindow.showAsDropDown(anchor);
    }
}
