/*
 * Inflates a fixed layout and holds no state. The click handling lives in the hosting activity, so
 * a host that lacks onEndNextClicked fails when Done is tapped.
 */
package com.taltazo.tittle.android.device.setup.standard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltazo.tittle.android.R;

/**
 * Last guide step. Its Done button calls the host's onEndNextClicked through the layout's onClick.
 */
public class StandardConfigEndFragment extends Fragment {

    public static final String TAG = StandardConfigEndFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_standard_config_end, container, false);
    }
}
