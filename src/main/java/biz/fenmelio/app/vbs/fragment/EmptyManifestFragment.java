/*
 * Fragment that only inflates the empty_manifest layout, with no data, listeners or action bar
 * changes.
 */
package biz.fenmelio.app.vbs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.fenmelio.app.vbs.R;

public class EmptyManifestFragment extends OneStopFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the view for the fragment based on layout XML
        View view = inflater.inflate(R.layout.empty_manifest, container, false);


        // attachToRoot was false, so the fragment manager adds this view to the container itself.
        return view;
    }

}
