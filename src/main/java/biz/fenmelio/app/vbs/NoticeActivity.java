package biz.fenmelio.app.vbs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import biz.fenmelio.app.vbs.fragment.NoticeListFragment;
import biz.fenmelio.app.vbs.util.NoticeDBOpenHelper;

/**
 * Displays the list of received notices and removes old notices from the local database
 * when destroyed.
 */
public class NoticeActivity extends OneStopMainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayNoticeList();
    }

    private void displayNoticeList() {
        Fragment fragment = new NoticeListFragment();
        if (fragment != null) {
            // Off the back stack, so Back leaves the screen.
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.frame_container, fragment, "notice_list_fragment").commit();
            // The refresh action looks up this tag and casts the fragment to Refreshable, so
            // NoticeListFragment must implement it.
            mRefreshableFragmentTag = "notice_list_fragment";
        }
    }

    /**
     * Started on top of this activity, so Back returns to the notice list.
     */
    public void facilityAction(View v) {
        Intent intent = new Intent(this, FacilityActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // clean up old notifications from database, keeping only the most recent ones
        NoticeDBOpenHelper helper = new NoticeDBOpenHelper(this);
        // Every terminal code from resources is passed together with the keep limit; cleanup runs
        // before super.onDestroy().
        String[] allGates = getResources().getStringArray(R.array.terminal_codes);
        int notificationsToKeep = getResources().getInteger(R.integer.notifications_to_keep);
        int noticesDeleted = helper.deleteOldNotices(allGates, notificationsToKeep);
        if (noticesDeleted > 0) {
            Log.d("NoticeActivity", String.format("%d notices deleted", noticesDeleted));
        }
        super.onDestroy();
    }
}
