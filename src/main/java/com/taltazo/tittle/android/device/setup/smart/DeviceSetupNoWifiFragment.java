/*
 * Inflates the retry layout and binds the button through Butter Knife in onCreateView. The click
 * is wired in onViewCreated, which runs after that binding, so vBtnRetry is already set there.
 */
package com.taltazo.tittle.android.device.setup.smart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;

/**
 * Shown by DeviceSetupWifiParentFragment when the phone is not on a Wi-Fi network. Retry asks the
 * parent to check the connection again.
 */
public class DeviceSetupNoWifiFragment extends Fragment {
    public static final String TAG = DeviceSetupNoWifiFragment.class.getSimpleName();

    /**
     * Package-private because Butter Knife's binding class in the same package assigns it
     * directly.
     */
    @BindView(R.id.device_setup_no_wifi_retry)
    Button vBtnRetry;

    public static DeviceSetupNoWifiFragment newInstance() {
        return new DeviceSetupNoWifiFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_setup_no_wifi, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast requires this fragment to be nested as a child of
        // DeviceSetupWifiParentFragment; hosted anywhere else, getParentFragment returns null or
        // another type and the click throws.
        vBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DeviceSetupWifiParentFragment) getParentFragment()).refresh();
            }
        });
    }
}
