/*
 * Fills the activity's custom action bar view for the screen a subclass shows: the title, its left
 * margin, and which icons and buttons are visible. Callers pass one int, and every helper branches
 * on that same value. It is either a string resource id or a navigation drawer position.
 * setupCustomActionBar sets the title, resets visibility to a default, then applies the case for
 * that id. The modifyActionBar overloads add a login or logout pass for the home title, or a back
 * button handler for detail screens.
 */
package biz.fenmelio.app.vbs.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.util.Constant;

/**
 * Super fragment class to modify action bar.
 */
public class OneStopFragment extends Fragment {

  /**
   * Pseudo-ids passed to setViewsVisibility in place of a resource id. They share that switch's
   * case labels, so they must differ from MENU_MANIFESTS_INDEX and the detail title ids, or the
   * switch does not compile.
   */
  static final int DISPLAY_LOGIN_BUTTON = 1;

  static final int DISPLAY_LOGOUT_BUTTON = 2;

  /**
   * The second visibility pass must come after setupCustomActionBar, because setViewsVisibility
   * resets every button first. For the home title with loginState true, only the logout button
   * ends up shown beside the drawer icon and logo. Other ids ignore loginState.
   */
  protected void modifyActionBar(final int resourceId, boolean loginState) {
    View thisView = getActionBarCustomView();
    setupCustomActionBar(thisView, resourceId);
    if (resourceId == R.string.hometitle) {
      if (loginState)
        setViewsVisibility(thisView, DISPLAY_LOGOUT_BUTTON);
      else
        setViewsVisibility(thisView, DISPLAY_LOGIN_BUTTON);
    }
  }

  protected void modifyActionBar(final int resourceId) {
    View thisView = getActionBarCustomView();
    setupCustomActionBar(thisView, resourceId);
    if (resourceId == R.string.manifest_detail_title
        || resourceId == R.string.notification_detail_title
        || resourceId == R.string.facility_activity_label) {
      // The listener is set only on these detail screens, where setViewsVisibility shows the back
      // button; pressing it pops the fragment back stack by one entry.
      ImageButton btnBack = (ImageButton) thisView.findViewById(R.id.imgBackButton);
      btnBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          getFragmentManager().popBackStack();
        }
      });
    }
  }

  /**
   * Needs the fragment attached to an AppCompatActivity whose support action bar already has a
   * custom view; otherwise the cast or a dereference fails.
   */
  private View getActionBarCustomView() {
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    ActionBar actionBar = activity.getSupportActionBar();
    return actionBar.getCustomView();
  }

  public void setupCustomActionBar(View thisView, final int resourceId) {
    setTitleText(thisView, resourceId);
    setViewsVisibility(thisView, resourceId);
  }

  /**
   * resourceId is either a string resource id or a drawer position. The terms position shows the
   * terms text, and any other position must be a valid index into nav_drawer_items or the lookup
   * throws.
   */
  private void setTitleText(View thisView, final int resourceId) {
    TextView title = (TextView) thisView.findViewById(R.id.txtHomeTitle);
    if (resourceId == R.string.manifest_detail_title || resourceId == R.string.hometitle
        || resourceId == R.string.zones_activity_label
        || resourceId == R.string.notice_activity_label
        || resourceId == R.string.notification_detail_title
        || resourceId == R.string.facility_activity_label) {
      title.setText(resourceId);
    } else if (resourceId == Constant.MENU_TERMSCONDITION_INDEX) {
      title.setText(getResources().getString(R.string.termscondition_page_text));
    } else {
      // Other values are positions in the navigation drawer
      title.setText(getResources().getStringArray(R.array.nav_drawer_items)[resourceId]);
    }
    // The cast needs the title's parent to be a RelativeLayout. Only the left margin is set, in
    // pixels; top, right and bottom are reset to 0.
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
    int leftMargin = getTitleLeftMargin(resourceId);
    params.setMargins(leftMargin, 0, 0, 0);
    title.setLayoutParams(params);
  }

  /**
   * Case labels mix drawer positions and string ids. Example: hometitle gives 30,
   * zones_activity_label gives 90, and manifest_detail_title falls to the default 20.
   */
  private int getTitleLeftMargin(int resourceId) {
    int leftMargin;
    switch (resourceId) {
      case Constant.MENU_MANIFESTS_INDEX:
      case R.string.hometitle: // home
        leftMargin = 30;
        break;
      case Constant.MENU_CONNECTION_INDEX:
      case Constant.MENU_TERMSCONDITION_INDEX:
      case R.string.zones_activity_label:
      case R.string.notice_activity_label:
        leftMargin = 90;
        break;
      default:
        leftMargin = 20;
        break;
    }
    return leftMargin;
  }

  private void setViewsVisibility(View thisView, int resourceId) {
    // Default state: drawer icon and logo shown, everything else hidden
    thisView.findViewById(R.id.imgDrawerIcon).setVisibility(View.VISIBLE);
    thisView.findViewById(R.id.btnLogo).setVisibility(View.VISIBLE);
    thisView.findViewById(R.id.imgBackButton).setVisibility(View.INVISIBLE);
    thisView.findViewById(R.id.actionbar_button_login).setVisibility(View.INVISIBLE);
    thisView.findViewById(R.id.actionbar_button_logout).setVisibility(View.INVISIBLE);
    thisView.findViewById(R.id.imgManifestRefresh).setVisibility(View.INVISIBLE);
    // Ids with no case here, such as hometitle or zones_activity_label, keep the default state.
    // INVISIBLE still reserves each view's space, so the layout does not shift.
    switch (resourceId) {
      case DISPLAY_LOGIN_BUTTON:
        thisView.findViewById(R.id.actionbar_button_login).setVisibility(View.VISIBLE);
        break;
      case DISPLAY_LOGOUT_BUTTON:
        thisView.findViewById(R.id.actionbar_button_logout).setVisibility(View.VISIBLE);
        break;

      case Constant.MENU_MANIFESTS_INDEX:
        thisView.findViewById(R.id.imgManifestRefresh).setVisibility(View.VISIBLE);
        break;

      // detail views show the back button instead of the drawer
      case R.string.manifest_detail_title:
      case R.string.notification_detail_title:
      case R.string.facility_activity_label:
        thisView.findViewById(R.id.imgDrawerIcon).setVisibility(View.INVISIBLE);
        thisView.findViewById(R.id.btnLogo).setVisibility(View.INVISIBLE);
        thisView.findViewById(R.id.imgBackButton).setVisibility(View.VISIBLE);
        break;
    }
  }

}
