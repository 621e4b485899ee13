/*
 * Drives a manual firmware update as a series of screens swapped into one container: a download
 * screen, a setup guide, a screen that tracks the connection to the bulb's "Tittle-AP" access
 * point, the update screen and a completion screen. The download callback stores the firmware
 * bytes in mFirmwareBytes, and those bytes are passed to the update fragment later, so the
 * download callback has to run before guide two's next button is pressed. A WifiConnectReceiver is
 * registered only while the access point screen is shown. It is unregistered on the way to the
 * update screen and in onPause. The isTittleApConnected flag and a 10-second handler timeout
 * together decide when the not-found status appears.
 */
package com.taltazo.tittle.android.device.firmware.manual;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.device.setup.standard.StandardConfigCallback;
import com.taltazo.tittle.android.device.setup.standard.StandardConfigConnectTittleApFragment;
import com.taltazo.tittle.android.device.setup.standard.StandardConfigConnection;
import com.taltazo.tittle.android.device.setup.standard.StandardConfigGuideOneFragment;
import com.taltazo.tittle.android.device.setup.standard.WifiConnectReceiver;
import com.taltazo.tittle.android.device.setup.standard.WifiStatus;
import com.taltazo.tittle.support.utils.LocationUtil;

/**
 * Implements each screen's callback interface, so every fragment reports back here and this
 * activity alone decides which screen replaces it.
 */
public class ManualFirmwareUpdateActivity extends AppCompatActivity
        implements
        ManualFirmwareDownloadFragment.Callback,
        StandardConfigCallback,
        WifiConnectReceiver.OnConnectStatusListener,
        ManualFirmwareUpdateFragment.Callback,
        ManualFirmwareCompleteFragment.Callback {

    /**
     * Runs the delayed access point timeout check; all of its pending work is cleared in onPause.
     */
    private Handler mHandler;

    /**
     * Null until onDownloadFirmwareCompleted runs; handed unchanged to the update fragment's
     * arguments.
     */
    private byte[] mFirmwareBytes;

    /**
     * Non-null only between registerReceivers and unregisterReceivers, so the null check makes
     * unregistering repeatable without error.
     */
    private WifiConnectReceiver mWifiConnectReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_firmware_update);

        // Only warns when location is off; the flow carries on whatever the user does, and the
        // title and message use the same string.
        if (!LocationUtil.isLocationEnabled(ManualFirmwareUpdateActivity.this)) {
            new AlertDialog.Builder(ManualFirmwareUpdateActivity.this)
                    .setTitle(R.string.alert_location_disabled)
                    .setMessage(R.string.alert_location_disabled)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }

        // The explanation dialog appears only when both fine and coarse location are denied, so a
        // grant of either one skips it; the request uses request code 1.
        if ((ActivityCompat.checkSelfPermission(ManualFirmwareUpdateActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(ManualFirmwareUpdateActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
        {

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ManualFirmwareUpdateActivity.this);
            alertBuilder.setCancelable(true);
            alertBuilder.setTitle("Location permission necessary");
            alertBuilder.setMessage("TittleLight App needs Location permission to setup wifi connection with Tittle Light bulb.");
            alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(ManualFirmwareUpdateActivity.this,
                            new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION },
                            1);
                }
            });
            AlertDialog alert = alertBuilder.create();
            alert.show();
        }

        // Created in onCreate on the main thread, so the delayed timeout runnable also runs on the
        // main thread and can swap fragments.
        mHandler = new Handler();

        // The first screen is always the download fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_container, new ManualFirmwareDownloadFragment(), ManualFirmwareDownloadFragment.TAG)
                .commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any pending 10-second access point timeout so it cannot swap fragments while the
        // activity is paused.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceivers();
    }

    @Override
    public void onDownloadFirmwareCompleted(byte[] bytes) {
        mFirmwareBytes = bytes;
    }

    @Override
    public void onDownloadCompletedNextClicked() {
        // Guide one is given the manual-update title string to show.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_container,
                        StandardConfigGuideOneFragment.newInstance(getString(R.string.setting_manually_update_firmware)),
                        StandardConfigGuideOneFragment.TAG)
                .commit();
    }

    /**
     * Registers the receiver before showing the connecting status, so network changes during the
     * connection attempt are reported to this activity.
     */
    public void onNavigateToGuideTwoButtonClicked(View view) {
        registerReceivers();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_container, StandardConfigConnectTittleApFragment.newInstance(StandardConfigConnectTittleApFragment.STATUS_CONNECTING, ""), StandardConfigConnectTittleApFragment.TAG)
                .commit();
    }

    private void registerReceivers() {
        // The receiver is told which SSID to watch and calls back into this activity's
        // OnConnectStatusListener methods.
        mWifiConnectReceiver = new WifiConnectReceiver(this, "Tittle-AP");
        registerReceiver(mWifiConnectReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    private void unregisterReceivers() {
        if (mWifiConnectReceiver != null) {
            unregisterReceiver(mWifiConnectReceiver);
            mWifiConnectReceiver = null;
        }
    }

    @Override
    public void onWifiConnected(String ssid) {
        // Sets the flag before navigating, so the pending timeout and any later onWifiNotFound
        // both see that a connection happened.
        isTittleApConnected = true;
        navigateToConnectTittleApFragment(StandardConfigConnectTittleApFragment.STATUS_CONNECTED);
    }

    @Override
    public void onWifiNotFound() {
        // Before any connection is reported, the 10-second timeout handles the not-found case;
        // this branch only covers losing the access point afterwards.
        if (isTittleApConnected) {
            // onWifiConnected is called. Tittle wifi is disconnected.
            navigateToConnectTittleApFragment(StandardConfigConnectTittleApFragment.STATUS_NOT_FOUND);
        }
    }

    @Override
    public void onWifiFound() { /* no-op */ }

    @Override
    public void onTittleConnectionStart(StandardConfigConnection connection) { /* no-op */ }

    /**
     * Reset at the start of each autoConnectToTittleAP, set by onWifiConnected, and read by the
     * timeout runnable and onWifiNotFound.
     */
    private boolean isTittleApConnected;

    @Override
    public boolean autoConnectToTittleAP() {
        // Resetting here stops an earlier attempt's success from suppressing this attempt's
        // timeout.
        isTittleApConnected = false;
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo currentWifiInfo = wm.getConnectionInfo();
        String currentSSID = currentWifiInfo.getSSID();
        // WifiInfo.getSSID returns a UTF-8 SSID wrapped in double quotes, so the comparison uses
        // the quoted form "\"Tittle-AP\"".
        if (!currentSSID.equals(String.format("\"%s\"", "Tittle-AP"))) {

            // Builds an open-network configuration, with no key management and priority 40, for
            // the access point.
            WifiConfiguration wifiConfig = new WifiConfiguration();
            wifiConfig.SSID = String.format("\"%s\"", "Tittle-AP");
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.priority = 40;

            // addNetwork returns -1 when it cannot add the network; that case shows the Wi-Fi
            // settings status and returns before any timeout is posted.
            int netid = wm.addNetwork(wifiConfig);
            if (netid != -1) {
                // Disconnects, then enables the new network with disableOthers set to true and
                // reconnects, so the device moves onto the access point.
                wm.disconnect();
                wm.enableNetwork(netid, true);
                wm.reconnect();
            } else {
                navigateToConnectTittleApFragment(StandardConfigConnectTittleApFragment.STATUS_WIFI_SETTING);
                // the failure stays shown: no timeout
                return true;
            }
        } else {
            // Already on the access point, so the connection is reported at once; the timeout
            // below is still posted but finds the flag true and does nothing.
            onWifiConnected(currentSSID);
        }
        // After 10000 ms (10 s) with no connection reported, the screen switches to STATUS_NOT_FOUND.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isTittleApConnected) {
                    showTittleWifiNotFound();
                }
            }
        }, 10000);
        // Every path returns true.
        return true;
    }

    private void showTittleWifiNotFound() {
        navigateToConnectTittleApFragment(StandardConfigConnectTittleApFragment.STATUS_NOT_FOUND);
    }

    /**
     * Each status change replaces the screen with a fresh fragment instance that has an empty
     * second argument.
     */
    private void navigateToConnectTittleApFragment(@WifiStatus int wifiStatus) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_container, StandardConfigConnectTittleApFragment.newInstance(wifiStatus, ""), StandardConfigConnectTittleApFragment.TAG)
                .commit();
    }

    /**
     * Moves on to the update screen without checking isTittleApConnected.
     */
    public void onGuideTwoNextClicked(View view) {
        navigateToFirmwareUpdateFragment();
    }

    private void navigateToFirmwareUpdateFragment() {
        // Unregisters first, so access point changes during the update can no longer trigger
        // onWifiNotFound and replace the update screen.
        unregisterReceivers();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_container, ManualFirmwareUpdateFragment.newInstance(mFirmwareBytes), ManualFirmwareUpdateFragment.TAG)
                .commit();
    }

    /**
     * Reached from the update fragment's next button after a completed update.
     */
    @Override
    public void onUpdateCompleteNextClicked() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_container, new ManualFirmwareCompleteFragment(), ManualFirmwareCompleteFragment.TAG)
                .commit();
    }

    /**
     * Intentionally empty; completion is acted on only when the user presses next.
     */
    @Override
    public void onUpdateCompleted() { }

    @Override
    public void onCompleteNextClicked() {
        // Ends the flow once the completion screen's next button is pressed.
        finish();
    }

    /**
     * The up button leaves the whole flow rather than stepping back one screen.
     */
    public void onStandardConfigUpClicked(View view) {
        finish();
    }
}
