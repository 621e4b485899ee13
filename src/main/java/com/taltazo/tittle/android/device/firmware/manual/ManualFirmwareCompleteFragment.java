/*
 * Final screen of a manual firmware update: it keeps the phone from rejoining the device's access
 * point and watches which Wi-Fi network the phone connects to. A receiver reports network state
 * changes only while the fragment is resumed. Joining the device access point shows a shortcut to
 * the system Wi-Fi settings, while joining any other network stops the watch and sets a flag. Five
 * seconds after the view is created, if that flag is still unset, the spinner and settings button
 * are hidden and a Next button forwards to the host's callback. The host activity must implement
 * Callback.
 */
package com.taltazo.tittle.android.device.firmware.manual;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.device.setup.standard.WifiConnectReceiver;

public class ManualFirmwareCompleteFragment extends Fragment implements WifiConnectReceiver.OnConnectStatusListener {
    public static final String TAG = ManualFirmwareCompleteFragment.class.getSimpleName();

    /**
     * Built with the device access point name; it calls back onWifiFound, onWifiConnected and
     * onWifiNotFound.
     */
    private WifiConnectReceiver mWifiConnectReceiver;
    private Callback mCallback;
    private ProgressBar vProgressBar;
    private Button vBtnNext;
    private Button vBtnWifiSetting;
    /**
     * Set only when a network other than the device access point connects; read by the five-second
     * check.
     */
    private boolean isWifiConnected = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        mWifiConnectReceiver = new WifiConnectReceiver(this, "Tittle-AP");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume and unregistered on each pause, so network callbacks only
        // arrive while the screen is in the foreground.
        getContext().registerReceiver(mWifiConnectReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterWifiConnectReceiver();
    }

    /**
     * The receiver can be unregistered twice: once from showWifiSetting or onWifiConnected and
     * again in onPause. The second attempt throws IllegalArgumentException, which is caught here.
     */
    private void unregisterWifiConnectReceiver() {
        try {
            getContext().unregisterReceiver(mWifiConnectReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement Callback.
        mCallback = (Callback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_firmware_manual_complete, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vProgressBar = (ProgressBar) view.findViewById(R.id.pbConnecting);
        vBtnNext = (Button) view.findViewById(R.id.btnNext);
        vBtnWifiSetting = (Button) view.findViewById(R.id.btnWifiSetting);
        // Runs as soon as the view exists, before the timer below is set.
        disableTittleAP();

        // The handler is bound to the main thread, and the check runs 5000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isWifiConnected) {
                    vBtnWifiSetting.setVisibility(View.INVISIBLE);
                    vProgressBar.setVisibility(View.INVISIBLE);
                    vBtnNext.setVisibility(View.VISIBLE);
                    vBtnNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCallback.onCompleteNextClicked();
                        }
                    });

                }
            }
        }, 5000);
    }

    private void disableTittleAP() {
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // addNetwork returns the new entry's id, or -1 on failure. Only a valid id is disabled,
        // which stops the phone from joining that network on its own.
        int networkId = wifiManager.addNetwork(getTittleApNetwork());
        if (networkId != -1) {
            wifiManager.disableNetwork(networkId);
        }
    }

    private WifiConfiguration getTittleApNetwork() {
        WifiConfiguration apNetwork = new WifiConfiguration();
        // WifiConfiguration expects the SSID wrapped in double quotes, so the name is stored with
        // quotes around it.
        apNetwork.SSID = String.format("\"%s\"", "Tittle-AP");
        // No key management marks the entry as an open network.
        apNetwork.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        apNetwork.priority = 0;
        return apNetwork;
    }

    /**
     * The phone has joined the device access point, so watching stops and the user is offered the
     * system Wi-Fi settings to pick another network.
     */
    private void showWifiSetting() {
        vProgressBar.setVisibility(View.INVISIBLE);
        unregisterWifiConnectReceiver();
        vBtnWifiSetting.setVisibility(View.VISIBLE);
        vBtnWifiSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    @Override
    public void onWifiFound() {
    }

    @Override
    public void onWifiConnected(String ssid) {
        vProgressBar.setVisibility(View.INVISIBLE);
        if (ssid.equals("Tittle-AP")) {
            showWifiSetting();
        } else {
            // Another network was joined: listening stops and the flag is set, which keeps the
            // five-second check from showing Next.
            unregisterWifiConnectReceiver();
            isWifiConnected = true;
        }
    }

    @Override
    public void onWifiNotFound() {
    }

    public interface Callback {
        void onCompleteNextClicked();
    }
}
