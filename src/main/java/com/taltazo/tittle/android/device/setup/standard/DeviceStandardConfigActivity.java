/*
 * Runs the standard access point configuration wizard, swapping each screen into one container.
 * The screens run from guide one to the Tittle-AP join screen, then guides three, four and five,
 * then an end screen. WifiConnectReceiver reports network changes while the join screen is up. A
 * 10 s handler timeout shows the not-found screen if the AP was not joined by then. When a
 * connection is handed over through onTittleConnectionStart, StandardConfigService is started with
 * it, and StandardConfigReceiver's local broadcasts later deliver the device info and completion.
 * The end screen saves the device's IP and MAC in Prefs and finishes with RESULT_OK.
 */
package com.taltazo.tittle.android.device.setup.standard;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.android.device.setup.standard.service.StandardConfigService;
import com.taltazo.tittle.support.service.BundleArgument;
import com.taltazo.tittle.support.service.ConnectionBroadcastReceiver;
import com.taltazo.tittle.support.utils.BaseSqlActivity;
import com.taltazo.tittle.support.utils.Connectivity;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.WifiAdmin;

import java.util.List;

public class DeviceStandardConfigActivity extends BaseSqlActivity<DatabaseHelper>
        implements StandardConfigCallback,
        StandardConfigReceiver.Callback,
        WifiConnectReceiver.OnConnectStatusListener {

    /**
     * Request code checked in onActivityResult; a RESULT_OK under this code also finishes this
     * activity.
     */
    public static final int REQUEST_CONFIG_ID = 1;

    public static final String TITTLE_AP_SSID = "Tittle-AP";
    /**
     * Quoted form, because WifiInfo.getSSID and WifiConfiguration.SSID give UTF-8 SSIDs wrapped in
     * double quotes. Every SSID comparison here uses this form, while the plain name is only used
     * in displayed text.
     */
    public static final String TITTLE_AP_SSID_ESC = String.format("\"%s\"", TITTLE_AP_SSID);

    private static final String TAG = DeviceStandardConfigActivity.class.getSimpleName();

    private Device mDevice;

    /**
     * Created on guide two's next click and set back to null on completion, so onResume and onStop
     * only touch it between those two points.
     */
    private StandardConfigReceiver mStandardConfigReceiver;

    private Handler mHandler;

    private WifiConnectReceiver mWifiConnectReceiver;

    /**
     * Set by onWifiConnected and cleared at the start of each auto-connect attempt. The timeout
     * and onWifiNotFound decide on it.
     */
    private boolean isTittleApConnected = false;

    /**
     * Saved in onTittleConnectionStart so that guide five can be built with the same connection
     * after completion.
     */
    private StandardConfigConnection mStandardConfigConnection;

    private ConnectionBroadcastReceiver mConnectionReceiver;

    /**
     * After 10 s on the AP screen, shows the not-found screen unless onWifiConnected came first.
     */
    private final Runnable mTittleApTimeout = new Runnable() {
        @Override
        public void run() {
            if (!isTittleApConnected) {
                showTittleWifiNotFound();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard_config);
        // Built once here, but registered for network changes only when guide two starts, and
        // again when the activity resumes on it.
        mWifiConnectReceiver = new WifiConnectReceiver(this, TITTLE_AP_SSID);
        // Created on the main thread, so the timeout runs on the UI thread, where the fragment
        // transaction it starts is allowed.
        mHandler = new Handler();
        // Runs on every creation, including a recreated one, so the wizard always starts again at
        // guide one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, new StandardConfigGuideOneFragment(), StandardConfigGuideOneFragment.TAG)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on each resume while the wizard is between guide two's next click and
        // completion.
        if (mStandardConfigReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(mStandardConfigReceiver, new IntentFilter(StandardConfigReceiver.STANDARD_CONFIG_RECEIVER));
        }
        // Back on the AP screen (say from Wi-Fi settings): network listening and, until the AP is
        // joined, the not-found check start again.
        if (getSupportFragmentManager().findFragmentByTag(StandardConfigConnectTittleApFragment.TAG) != null) {
            // The receiver comes off in onPause, so it goes back on here whenever the join screen
            // is showing.
            registerReceiver(mWifiConnectReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            if (!isTittleApConnected) {
                // Without this, a pause would drop the pending timeout and the not-found screen
                // would never appear after coming back.
                mHandler.postDelayed(mTittleApTimeout, 10000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Goes through the wrapper because the receiver may not be registered at this point, for
        // example before guide two or after guide four.
        unregisterCustomReceiver(mWifiConnectReceiver);
        // Removes every pending callback, the AP timeout included, so it cannot fire while paused.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mStandardConfigReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mStandardConfigReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result under REQUEST_CONFIG_ID ends the wizard. Every other result
        // just goes on to the superclass.
        if (requestCode == REQUEST_CONFIG_ID) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onNavigateToGuideTwoButtonClicked(View view) {
        // Registered before the join screen is shown, so no network change in between is missed.
        registerReceiver(mWifiConnectReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // Built without arguments, so the fragment starts in STATUS_CONNECTING and begins joining
        // the AP by itself.
        StandardConfigConnectTittleApFragment fragment = new StandardConfigConnectTittleApFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, fragment, StandardConfigConnectTittleApFragment.TAG)
                .commit();
    }

    public void onStandardConfigUpClicked(View view) {
        finish();
    }

    public void onWifiSettingClicked(View view) {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public void onGuideFiveNextClicked(View view) {
        navigateToGuideEnd();
    }

    @Override
    public void onWifiConnected(String ssid) {
        // Set before the screen swap so that a pending timeout sees the connection and leaves the
        // connected screen in place.
        isTittleApConnected = true;
        // Replaces the shown fragment with a new instance in the connected state instead of
        // updating the existing one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container,
                        StandardConfigConnectTittleApFragment.newInstance(
                                StandardConfigConnectTittleApFragment.STATUS_CONNECTED,
                                getString(R.string.wifi_setup_method_standard_config)),
                        StandardConfigConnectTittleApFragment.TAG)
                .commit();
    }

    @Override
    public void onWifiNotFound() {
        // Acts only after the AP has been joined. Before that, the not-found screen comes only
        // from the timeout.
        if (isTittleApConnected) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_container,
                            StandardConfigConnectTittleApFragment.newInstance(
                                    StandardConfigConnectTittleApFragment.STATUS_NOT_FOUND,
                                    getString(R.string.wifi_setup_method_standard_config)),
                            StandardConfigConnectTittleApFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onWifiFound() {
    }

    @Override
    public void onTittleConnectionStart(StandardConfigConnection standardConfigConnection) {
        mStandardConfigConnection = standardConfigConnection;
        // With mobile data on, nothing is started and the connection is only kept. Configuration
        // begins only if onTittleConnectionStart is called again.
        if (Connectivity.isConnectedMobile(this)) {
            showDisableMobileDataDialog();
        } else {
            // Starts the service first and then stops Wi-Fi listening, so later network changes no
            // longer replace the guide screens.
            startStandConfig(standardConfigConnection);
            unregisterCustomReceiver(mWifiConnectReceiver);
            navigateToGuideFour();
        }
    }

    private void showDisableMobileDataDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.standard_config_error_disable_mobile_data)
                .setPositiveButton(R.string.cellalur_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // Explicit component for the data usage screen of the system settings app.
                        // startActivity throws ActivityNotFoundException on a device that has no
                        // such activity.
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.ok, null)
                .create()
                .show();
    }

    private void navigateToGuideFour() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, new StandardConfigGuideFourFragment(), StandardConfigGuideFourFragment.TAG)
                .commit();
    }

    private void startStandConfig(StandardConfigConnection standardConfigConnection) {
        WifiAdmin wifiAdmin = new WifiAdmin(this);
        // Puts this phone's current Wi-Fi IP address on the connection before the connection is
        // added to the service intent.
        standardConfigConnection.setIpAddr(wifiAdmin.getIpAddress());
        Intent intent = new Intent(this, StandardConfigService.class);
        // START here; onDeviceInfoReceived later sends STOP to the same service.
        intent.putExtra("ServiceAction", BundleArgument.StandardConfig.Action.START);
        intent.putExtra("standardConfigConnection", standardConfigConnection);
        startService(intent);
    }

    @Override
    public boolean autoConnectToTittleAP() {
        // Reset on each attempt so that an earlier connection does not silence this attempt's
        // timeout.
        isTittleApConnected = false;
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo currentWifiInfo = wifiManager.getConnectionInfo();
        // Already on the AP, so the connection is reported at once instead of waiting for a
        // broadcast.
        if (TITTLE_AP_SSID_ESC.equals(currentWifiInfo.getSSID())) {
            onWifiConnected(currentWifiInfo.getSSID());
        } else {
            int netId;
            WifiConfiguration existingTittleApConfig = getExistingTittleApConfig(wifiManager);
            if (existingTittleApConfig == null) {
                // No saved network with this SSID yet, so an open network (no key management) with
                // priority 40 is added.
                WifiConfiguration config = new WifiConfiguration();
                config.SSID = TITTLE_AP_SSID_ESC;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.priority = 40;
                netId = wifiManager.addNetwork(config);
            } else {
                netId = existingTittleApConfig.networkId;
            }
            // addNetwork returns -1 on failure, and then the Wi-Fi settings screen is shown
            // instead. enableNetwork with true disables the other configured networks so the
            // device moves to the AP.
            if (netId != -1) {
                wifiManager.enableNetwork(netId, true);
            } else {
                showWifiSetting();
            }
        }
        // Posted on every path, even when already connected; in that case it finds the flag set
        // and does nothing.
        mHandler.postDelayed(mTittleApTimeout, 10000);
        // Always true, so the calling fragment always switches to its progress display.
        return true;
    }

    private WifiConfiguration getExistingTittleApConfig(WifiManager wifiManager) {
        // Returns the first configured network whose quoted SSID matches, or null when none does
        // or when there is no list (null with Wi-Fi off).
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        WifiConfiguration config = null;
        if (configuredNetworks != null) {
            for (WifiConfiguration existingConfig : configuredNetworks) {
                if (TITTLE_AP_SSID_ESC.equals(existingConfig.SSID)) {
                    config = existingConfig;
                    break;
                }
            }
        }
        return config;
    }

    private void showWifiSetting() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container,
                        StandardConfigConnectTittleApFragment.newInstance(
                                StandardConfigConnectTittleApFragment.STATUS_WIFI_SETTING,
                                getString(R.string.wifi_setup_method_standard_config)),
                        StandardConfigConnectTittleApFragment.TAG)
                .commit();
    }

    private void showTittleWifiNotFound() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container,
                        StandardConfigConnectTittleApFragment.newInstance(
                                StandardConfigConnectTittleApFragment.STATUS_NOT_FOUND,
                                getString(R.string.wifi_setup_method_standard_config)),
                        StandardConfigConnectTittleApFragment.TAG)
                .commit();
    }

    private void unregisterCustomReceiver(BroadcastReceiver receiver) {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. That case is only logged, so repeated calls do no harm.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceInfoReceived(Device device) {
        // Kept for onEndNextClicked, which saves its IP and MAC. Once the device has reported, the
        // service is told to stop.
        mDevice = device;
        Intent intent = new Intent(this, StandardConfigService.class);
        intent.putExtra("ServiceAction", BundleArgument.StandardConfig.Action.STOP);
        startService(intent);
    }

    @Override
    public void onStandardConfigCompleted() {
        // Unregistered and set to null so that onResume and onStop stop handling it.
        if (mStandardConfigReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mStandardConfigReceiver);
            mStandardConfigReceiver = null;
        }
        navigateToGuideFive(mStandardConfigConnection);
    }

    private void navigateToGuideFive(StandardConfigConnection standardConfigConnection) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container,
                        StandardConfigGuideFiveFragment.newInstance(standardConfigConnection),
                        StandardConfigGuideFiveFragment.TAG)
                .commit();
    }

    private void navigateToGuideEnd() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, new StandardConfigEndFragment(), StandardConfigEndFragment.TAG)
                .commit();
    }

    public void onEndNextClicked(View view) {
        // With no device info received nothing is saved, but the wizard still finishes with
        // RESULT_OK.
        if (mDevice != null) {
            Prefs.getInstance().putValue("connected_ip",mDevice.getIpaddr());
            Prefs.getInstance().putValue("last_connected_mac_addr",mDevice.getMacaddr());
        }
        setResult(RESULT_OK);
        finish();
    }

    public void onGuideTwoNextClicked(View view) {
        // Created once and reused if guide two's next button is pressed again.
        if (mStandardConfigReceiver == null) {
            mStandardConfigReceiver = new StandardConfigReceiver(this);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mStandardConfigReceiver, new IntentFilter(StandardConfigReceiver.STANDARD_CONFIG_RECEIVER));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, new StandardConfigGuideThreeFragment(), StandardConfigGuideThreeFragment.TAG)
                .commit();
    }
}
