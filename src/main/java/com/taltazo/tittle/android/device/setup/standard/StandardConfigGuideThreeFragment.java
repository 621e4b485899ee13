/*
 * Lets the user pick a 2.4 GHz Wi-Fi network from a scan and type its password, then hands both to
 * the hosting activity as a StandardConfigConnection. Scanning runs through a main-thread Handler,
 * where each message checks the coarse-location permission on Android M and later. If the
 * permission is missing, it requests it; otherwise it hides Rescan, registers a WifiScanReceiver,
 * starts a scan and reschedules itself in 5 seconds. When scan results arrive, the receiver fills
 * the spinner adapter, unregisters itself, cancels the pending retry and shows Rescan. Pausing
 * cancels the loop and removes the receiver.
 */
package com.taltazo.tittle.android.device.setup.standard;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.device.setup.standard.wifiscan.WifiNetworkAdapter;
import com.taltazo.tittle.support.utils.LocationUtil;

import java.util.List;

public class StandardConfigGuideThreeFragment extends Fragment implements android.os.Handler.Callback {

    public static final String TAG =  StandardConfigGuideThreeFragment.class.getSimpleName();

    private static final int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 1;

    /**
     * Set in onAttach by casting the host context, so a host that does not implement
     * StandardConfigCallback makes attach fail with ClassCastException. It is cleared in onDetach.
     */
    private StandardConfigCallback mCallback;
    private Button vBtnConnect;
    private Button vBtnRescan;
    private TextInputLayout vInputLayoutPassword;
    private TextInputEditText vEditPassword;
    private Spinner vSpinnerWifiName;
    private TextView mLocationNotificationLabel;
    private WifiScanReceiver mWifiScanReceiver;
    private WifiNetworkAdapter mScanResultAdapter;
    /**
     * A main-looper Handler whose only message, what 0, drives one scan attempt in handleMessage.
     * removeMessages(0) cancels a pending retry.
     */
    private Handler mHandler;
    private WifiManager mWifiManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mWifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiScanReceiver = new WifiScanReceiver();
        mHandler = new Handler(Looper.getMainLooper(), this);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = (StandardConfigCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        toggleLocationNotification();
        // A scan round that onPause cut short (Rescan still hidden) starts again.
        if (vBtnRescan.getVisibility() != View.VISIBLE) {
            mHandler.sendEmptyMessage(0);
        }
    }

    private void toggleLocationNotification() {
        if (LocationUtil.isLocationEnabled(getContext())) {
            hideLocationNotification();
        } else {
            showLocationNotification();
        }
    }

    private void hideLocationNotification() {
        mLocationNotificationLabel.setVisibility(View.INVISIBLE);
    }

    private void showLocationNotification() {
        mLocationNotificationLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the 5-second retry before removing the receiver, so no new registration happens
        // while the fragment is paused.
        mHandler.removeMessages(0);
        unregisterScanReceiver();
    }

    /**
     * Catches IllegalArgumentException because the receiver may not be registered. That happens
     * after onReceive has already removed it, or when the permission was missing and no scan ever
     * started.
     */
    private void unregisterScanReceiver() {
        try {
            getContext().unregisterReceiver(mWifiScanReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_standard_config_guide_three, container, false);
    }

    /**
     * All views are bound here, before onResume reads vBtnRescan and mLocationNotificationLabel.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        onCreateSpinner(view, R.id.spinnerWifiNetwork);
        vInputLayoutPassword = view.findViewById(R.id.tilWifiPassword);
        vEditPassword = view.findViewById(R.id.etWifiPassword);
        mLocationNotificationLabel = view.findViewById(R.id.locationNotificationLabel);
        onCreateRescanButton(view);
        onCreateConnectButton(view);
        scanWifiNetworks();
    }

    private void onCreateConnectButton(View view) {
        vBtnConnect = view.findViewById(R.id.btnConnect);
        vBtnConnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startStandardConfigConnection();
            }
        });
    }

    /**
     * Connect becomes visible only after a scan has delivered results, so the selection comes from
     * the adapter that WifiScanReceiver fills. The password is passed exactly as typed, which may
     * be empty.
     */
    private void startStandardConfigConnection() {
        ScanResult scanResult = (ScanResult) vSpinnerWifiName.getSelectedItem();
        String password = vEditPassword.getText().toString();
        mCallback.onTittleConnectionStart(new StandardConfigConnection(scanResult, password));
    }

    private void onCreateRescanButton(View view) {
        vBtnRescan = view.findViewById(R.id.btnRescan);
        vBtnRescan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts a new round through the handler and refreshes the location notice in case
                // the user has changed the setting since.
                mHandler.sendEmptyMessage(0);
                toggleLocationNotification();
            }
        });
    }

    /**
     * Only warns when location is off: the dialog has no action, and the scan loop starts
     * regardless.
     */
    private void scanWifiNetworks() {
        if (!LocationUtil.isLocationEnabled(getContext())) {
            showLocationNotEnabledDialog();
        }
        mHandler.sendEmptyMessage(0);
    }

    private void onCreateSpinner(View container, int id) {
        vSpinnerWifiName = container.findViewById(id);
        vSpinnerWifiName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        mScanResultAdapter = new WifiNetworkAdapter(getContext(), R.layout.simple_spinner_item);
        vSpinnerWifiName.setAdapter(mScanResultAdapter);
    }


    /**
     * Reads only grantResults[0], matching the single permission that handleMessage requests. A
     * grant restarts the scan loop. A denial shows a dialog whose OK also restarts it, and that
     * run asks for the permission again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION:
                // Permission granted when value is 0
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mHandler.sendEmptyMessage(0);
                } else {
                    showPermissionDenyDialog();
                }
                break;
        }
    }

    private void showPermissionDenyDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.please_grand_location_permission)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mHandler.sendEmptyMessage(0);
                    }
                })
                .show();
    }

    private void showLocationNotEnabledDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.please_turn_on_location)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }


    /**
     * The message content is ignored, so every message runs the same attempt, and nothing happens
     * while the fragment is detached. On M and later, a missing permission triggers a request but
     * schedules no retry, so the loop resumes only from onRequestPermissionsResult. Returning true
     * marks the message as handled.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (getContext() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionState = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION);
                } else {
                    vBtnRescan.setVisibility(View.INVISIBLE);
                    getContext().registerReceiver(mWifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                    mWifiManager.startScan();
                    // Retries every 5000 ms until onReceive removes the pending message, for
                    // example when no scan-results broadcast arrives.
                    mHandler.sendEmptyMessageDelayed(0, 5000);
                }
            } else {
                // Before M, location permission is granted at install time, so the scan starts
                // directly.
                vBtnRescan.setVisibility(View.INVISIBLE);
                getContext().registerReceiver(mWifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                mWifiManager.startScan();
                mHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
        return true;
    }

    /**
     * An inner class, so it can reach the enclosing fragment's adapter, buttons, handler and
     * WifiManager.
     */
    private class WifiScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                List<ScanResult> scanResults = mWifiManager.getScanResults();
                for (ScanResult scanResult : scanResults) {
                    // Only 2.4 GHz networks, excluding the device's own access point
                    if (scanResult.frequency < 5000 && !scanResult.SSID.equals(DeviceStandardConfigActivity.TITTLE_AP_SSID)) {
                        mScanResultAdapter.add(scanResult);
                    }
                }
                // Unregisters after the first delivery so later broadcasts do not add to the list.
                // Together with removeMessages below, this ends the current round.
                unregisterScanReceiver();
                vBtnRescan.setVisibility(View.VISIBLE);
                // The count is taken before the 2.4 GHz and SSID filtering, so it reflects every
                // network the scan returned.
                if (scanResults.size() > 0) {
                    vBtnConnect.setVisibility(View.VISIBLE);
                }
                mHandler.removeMessages(0);
            }
        }
    }
}
