package biz.fenmelio.app.vbs.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.util.Constant;

/**
 * Displays an HTML string resource passed as "content". The "contentType" argument picks the page
 * index used for the action bar title.
 */
public class ExtraContentFragment extends OneStopFragment {

    private int content_resource = 0;
    /**
     * The about page's index stays in effect when there are no arguments or the contentType is not
     * recognised.
     */
    private int content_page_index = Constant.MENU_ABOUT_INDEX;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null && args.containsKey("content")) {
            content_resource = args.getInt("content");

            String type = args.getString("contentType");

            // "contentType" must be supplied whenever "content" is. If it is missing, type is null
            // and this line throws.
            if (type.equals("extracontent_termscondition_fragment")) {
                content_page_index = Constant.MENU_TERMSCONDITION_INDEX;
            } else if (type.equals("extracontent_privacypolicy_fragment")) {
                content_page_index = Constant.MENU_PRIVACYPOLICY_INDEX;
            } else if (type.equals("extracontent_about_fragment")) {
                content_page_index = Constant.MENU_ABOUT_INDEX;
            }


        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the view for the fragment based on layout XML
        View view = inflater.inflate(R.layout.extra_content_view,
                container, false);

        // Set the content, if we have been given any
        if (content_resource != 0) {
            // A resource id of 0 means no content was given, and the layout's own text is left in
            // place.
            TextView content_view = (TextView) view.findViewById(R.id.extra_content);
            String content = getResources().getString(content_resource);
            // The string is parsed as HTML, so its markup shows as styled text.
            content_view.setText(Html.fromHtml(content));
        }

        // Make the menu title over-ride any inherited from the parent activity
        super.modifyActionBar(content_page_index);

        return view;
    }
}
