package biz.fenmelio.app.vbs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import biz.fenmelio.app.vbs.dialog.FacilitySelectDialog;
import biz.fenmelio.app.vbs.fragment.ZonesListFragment;

public class ZonesActivity extends OneStopMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayZoneList();
	}
	
	private void displayZoneList() {
		Fragment fragment = new ZonesListFragment();
		if (fragment != null) {
			// Insert the fragment by replacing any existing fragment, off the back stack so Back
			// leaves the screen
			getSupportFragmentManager().beginTransaction().replace(
					R.id.frame_container, fragment,
					"zones_list_fragment").commit();
			// Must match the tag passed to replace just above, so change the two together.
			mRefreshableFragmentTag = "zones_list_fragment";
		}
	}
	
	/**
	 * Public with a single View parameter, which is the form an android:onClick handler must take.
	 */
	public void facilityAction(View view) {
        FacilitySelectDialog dialog = new FacilitySelectDialog();
        FragmentManager manager = getSupportFragmentManager();
        dialog.show(manager, "facility_select");
    }

}
