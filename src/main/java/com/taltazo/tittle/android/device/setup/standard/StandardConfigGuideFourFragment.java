package com.taltazo.tittle.android.device.setup.standard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltazo.tittle.android.R;

/**
 * Shown while StandardConfigService hands the network to the lamp and waits for it to answer.
 */
public class StandardConfigGuideFourFragment extends Fragment {

    public static final String TAG = StandardConfigGuideFourFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_standard_config_guide_four, container, false);
    }
}
