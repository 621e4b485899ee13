package com.taltazo.tittle.android.device.setup.standard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltazo.tittle.android.R;

/**
 * First guide step: put the lamp in access point mode. Its Next button calls the host's
 * onNavigateToGuideTwoButtonClicked through the layout's onClick; both hosts (standard config and
 * manual firmware update) have it.
 */
public class StandardConfigGuideOneFragment extends Fragment {

    public static final String TAG = StandardConfigGuideOneFragment.class.getSimpleName();

    private static final String KEY_STANDARD_CONFIG_GUIDE_TITLE = "standard.config.guide.title";

    public StandardConfigGuideOneFragment() {

    }

    public static StandardConfigGuideOneFragment newInstance(String title) {
        StandardConfigGuideOneFragment fragment = new StandardConfigGuideOneFragment();
        Bundle args = new Bundle();
        args.putString(KEY_STANDARD_CONFIG_GUIDE_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_standard_config_guide_one, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Without a title argument the standard config title is shown.
        String title = getArguments() != null ? getArguments().getString(KEY_STANDARD_CONFIG_GUIDE_TITLE) : null;
        TextView vTextTitle = view.findViewById(R.id.tvLabelStandardConfigGuideOneTitle);
        vTextTitle.setText(title != null ? title : getString(R.string.wifi_setup_method_standard_config));
    }
}
