/*
 * Runs a Refreshable's data refresh off the main thread while the activity's refresh button shows
 * its busy state, then updates that object's UI on the main thread and resets the button; a
 * refresh exception is printed, and refreshUI still runs.
 */
package biz.fenmelio.app.vbs.util;

import android.os.AsyncTask;

import biz.fenmelio.app.vbs.OneStopMainActivity;
import biz.fenmelio.app.vbs.model.Refreshable;

public class RefreshTask extends AsyncTask<Refreshable, Void, Refreshable>{
	
	private final OneStopMainActivity mActivity;
	
	public RefreshTask (OneStopMainActivity context) {
		mActivity = context;
	}
	
	@Override
	protected void onPreExecute() {
		mActivity.setRefreshActionButtonState(true);
	}
	
	@Override
	protected Refreshable doInBackground(Refreshable... params) {
		try {
			// Only the first argument is refreshed.
			params[0].refreshData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return params[0];
	}
	
	@Override
	protected void onPostExecute(Refreshable result) {

		result.refreshUI();
		mActivity.setRefreshActionButtonState(false);
	}

}
