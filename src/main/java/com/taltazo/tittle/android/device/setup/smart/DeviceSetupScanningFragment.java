/*
 * Setup page shown while the device joins Wi-Fi. On any local broadcast with action "smartConfig"
 * it switches its status text and button to the completed state, and showFailed switches them to
 * the failed state. The receiver lives only from onResume to onPause, so a broadcast sent while
 * the page is paused is missed. Both button states report through OnSetupResultCallback, which the
 * activity hosting the parent fragment must implement. The GIF view vGifSetup and its binding come
 * from DeviceSetupTittleFragment.
 */
package com.taltazo.tittle.android.device.setup.smart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;

public class DeviceSetupScanningFragment extends DeviceSetupTittleFragment {
    public static final String TAG = DeviceSetupScanningFragment.class.getSimpleName();
    @BindView(R.id.device_setup_wifi_completed_container)
    LinearLayout vContainerSetupComplete;
    @BindView(R.id.wifi_setup_detail_text)
    TextView vTextScanStatus;
    @BindView(R.id.device_setup_wifi_completed)
    Button vBtnComplete;
    private OnSetupResultCallback mCallback;
    private BroadcastReceiver mSmartConfigReceiver;

    public static DeviceSetupScanningFragment newInstance() {
        DeviceSetupScanningFragment fragment = new DeviceSetupScanningFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_setup_scanning, container, false);
        // This fragment's binding also binds the inherited vGifSetup as a required view, so
        // fragment_device_setup_scanning must contain device_setup_gif_image as well.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The page must be nested in a parent fragment, and the callback is that parent's
        // activity, not the parent fragment itself.
        Fragment parentFragment = getParentFragment();

        try {
            mCallback = (OnSetupResultCallback) parentFragment.getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().getActivity().toString() + " must implement OnSetupResultCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment no longer refers to the activity.
        mCallback = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // register smart config broadcast receiver
        mSmartConfigReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onScanComplete();
            }
        };
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.registerReceiver(mSmartConfigReceiver, new IntentFilter("smartConfig"));
    }

    @Override
    public void onPause() {
        super.onPause();

        // unregister smart config broadcast receiver
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        // Removes the receiver instance created in the matching onResume.
        localBroadcastManager.unregisterReceiver(mSmartConfigReceiver);
    }

    void onScanComplete() {
        // The GIF is paused on completion; showFailed instead keeps it running.
        vGifSetup.setPaused(true);
        vTextScanStatus.setText(R.string.wifi_setup_complete);
        vBtnComplete.setVisibility(View.VISIBLE);
        vBtnComplete.setText(R.string.done);
        // The click listener is replaced on each state change, so the latest of onScanComplete or
        // showFailed decides which callback the button fires.
        vBtnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onSetupCompleted();
            }
        });
    }

    public void showFailed() {
        vGifSetup.setPaused(false);
        vBtnComplete.setVisibility(View.VISIBLE);
        vTextScanStatus.setText(R.string.wifi_setup_wifi_failed);
        vBtnComplete.setText(R.string.device_setup_tittle_back);
        vBtnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onSetupFailed();
            }
        });
    }

    /**
     * Results of the setup flow, implemented by the hosting activity.
     */
    public interface OnSetupResultCallback {
        void onSetupCompleted();
        void onSetupFailed();
    }
}
