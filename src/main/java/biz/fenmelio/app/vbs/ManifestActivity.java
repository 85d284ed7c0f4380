package biz.fenmelio.app.vbs;

import android.os.Bundle;

import biz.fenmelio.app.vbs.fragment.ManifestListFragment;

/**
 * Displays a list of manifests, delegating to {@link ManifestListFragment}.
 *
 * @see biz.fenmelio.app.vbs.fragment.ManifestListFragment
 */
public class ManifestActivity extends OneStopMainActivity {


    /**
     * The fragment is replaced on every creation, including recreation; the tag identifies it for
     * later lookups. It stays off the back stack, so Back leaves the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction().replace(
                R.id.frame_container, new ManifestListFragment(), "manifestlist_fragment").commit();
    }

}
