package com.taltazo.tittle.android.device.setup.smart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.support.view.GifMovieView;

/**
 * First page of the smart config pager: shows the lamp before the Wi-Fi page. The scanning screen
 * extends it for the same animation.
 */
public class DeviceSetupTittleFragment extends Fragment {

    @BindView(R.id.device_setup_gif_image)
    GifMovieView vGifSetup;

    public static DeviceSetupTittleFragment newInstance() {
        return new DeviceSetupTittleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_setup_tittle, container, false);
        ButterKnife.bind(this, view);
        return view;
    }
}
