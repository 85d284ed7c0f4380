/*
 * Shows the login screen: a custom action bar whose back button opens LaunchActivity, and a
 * LoginFragment hosted in the content view. onCreate sets up the action bar before the fragment.
 * The fragment is added once and found again by its tag after recreation.
 */
package biz.fenmelio.app.vbs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageButton;

import biz.fenmelio.app.vbs.fragment.LoginFragment;
import biz.fenmelio.app.vbs.util.OneStopUtil;

public class LoginActivity extends OneStopBaseActivity {

       private Fragment mFragment;

	   @Override
	   public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
			
			// Setup the action bar layout and click listener
            setSupportActionBar();
			setLoginView();
	   }

       public void setSupportActionBar()
       {
			 ActionBar actionBar = getSupportActionBar();
			// The activity theme must supply an action bar, since the result is used without a
			// null check.
			actionBar.setDisplayShowCustomEnabled(true);
			// Inflate the custom layout for this activity in action bar
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			
			View thisView = getLayoutInflater().inflate(R.layout.login_action_bar, null);
			actionBar.setCustomView(thisView);
			
			ImageButton btnBack = (ImageButton) thisView.findViewById(R.id.login_backbutton);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openLaunchActivity();
				}
			});			
	   }
			
	   private void openLaunchActivity() {
              // Starts LaunchActivity through OneStopUtil, passing the application context instead
              // of this activity.
              OneStopUtil.startNewActivity(getApplicationContext(), LaunchActivity.class);
       }

	   private void setLoginView() {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction startTransaction = fragmentManager.beginTransaction();
            mFragment = (LoginFragment) fragmentManager.
			findFragmentByTag("login_fragment");

            // A fragment found by its tag was restored along with the activity, so it is shown
            // rather than added again, which would leave two copies.
            if (mFragment == null) {
                mFragment = new LoginFragment();
                startTransaction.add(getContentViewCompat(), mFragment, "login_fragment");
            } else {
                startTransaction.show(mFragment);
            }
            startTransaction.commit();
	   }
}
