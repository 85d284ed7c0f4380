package biz.fenmelio.app.vbs;

import android.os.Bundle;

import biz.fenmelio.app.vbs.fragment.ManifestListFragment;
import biz.fenmelio.app.vbs.util.OneStopUtil;

/**
 * Displays a list of manifests, delegating to {@link ManifestListFragment}.
 *
 * @see biz.fenmelio.app.vbs.fragment.ManifestListFragment
 */
public class ManifestActivity extends OneStopMainActivity {


    /**
     * The fragment is replaced on every creation, including recreation; the tag identifies it for
     * later lookups.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneStopUtil.replaceFragment(getSupportFragmentManager(),
                R.id.frame_container, new ManifestListFragment(), "manifestlist_fragment");
    }

}
