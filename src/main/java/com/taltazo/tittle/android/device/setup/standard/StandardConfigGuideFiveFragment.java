/*
 * Joins the phone to the Wi-Fi network chosen earlier and shows whether the join succeeded, using
 * the scan result and password passed in through the arguments. onStart reads the arguments,
 * registers a WifiConnectReceiver for network state changes and asks WifiManager to add and enable
 * a matching WifiConfiguration. It then checks whether the phone is already on that SSID. The
 * receiver reports back through onWifiConnected, which unregisters it, sets isWifiConnected and
 * reveals the Next button. A 10-second timer started in onViewCreated calls showWifiSetting, which
 * shows the not-found message and the Wi-Fi settings button only if isWifiConnected is still
 * false.
 */
package com.taltazo.tittle.android.device.setup.standard;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltazo.tittle.android.R;
import com.espressif.iot.esptouch.demo_activity.EspWifiAdminSimple;

public class StandardConfigGuideFiveFragment extends Fragment implements WifiConnectReceiver.OnConnectStatusListener {

    public static final String TAG = StandardConfigGuideFiveFragment.class.getSimpleName();

    /**
     * Restored from the arguments in onStart. Every status message reads the SSID from its scan
     * result.
     */
    private StandardConfigConnection mStandardConfigConnection;
    private WifiConnectReceiver mWifiConnectReceiver;
    private EspWifiAdminSimple mWifiAdmin;
    private TextView vTextConnectionStatus;
    private ProgressBar vProgressBar;
    private Button vBtnNext;
    private Button vBtnWifiSetting;

    /**
     * Set true by onWifiConnected or by the SSID check in onStart. Once it is true,
     * showWifiSetting does nothing, so the timer cannot replace a success message with the
     * not-found one.
     */
    private boolean isWifiConnected = false;

    /**
     * Stores the connection as a Parcelable under the key that onStart reads back, so it survives
     * fragment recreation.
     */
    public static StandardConfigGuideFiveFragment newInstance(StandardConfigConnection standardConfigConnection) {
        StandardConfigGuideFiveFragment fragment = new StandardConfigGuideFiveFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("standardConfigConnection", standardConfigConnection);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onViewCreated, so the view fields used below are already bound.
        if (getArguments() != null) {
            mStandardConfigConnection = getArguments().getParcelable("standardConfigConnection");
            mWifiConnectReceiver = new WifiConnectReceiver(this, mStandardConfigConnection.getScanResult().SSID);
            // Registered on each onStart. onWifiConnected or showWifiSetting may have removed it
            // before onStop runs, which is why the unregister in onStop catches
            // IllegalArgumentException.
            getContext().registerReceiver(mWifiConnectReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            connectToUserWifi(mStandardConfigConnection);
        }
        // Reads the SSID the phone is on right now, because it may already be on the target
        // network. In that case no state broadcast may follow.
        mWifiAdmin = new EspWifiAdminSimple(getContext());
        String apSsid = mWifiAdmin.getWifiConnectedSsid();
        if (apSsid != null){
            Log.d("wifi-------",apSsid);
            Log.d("get wifi-------",mStandardConfigConnection.getScanResult().SSID);
        }
        // When the phone is already on the chosen SSID, the connected state is shown at once.
        // Unlike onWifiConnected, this path does not hide the progress bar or unregister the
        // receiver.
        if (apSsid != null && apSsid.equals(mStandardConfigConnection.getScanResult().SSID)){
            vBtnNext.setVisibility(View.VISIBLE);
            vBtnWifiSetting.setVisibility(View.INVISIBLE);
            isWifiConnected = true;
            vTextConnectionStatus.setVisibility(View.VISIBLE);
            vTextConnectionStatus.setText(getString(R.string.standard_config_wifi_connected,
                    mStandardConfigConnection.getScanResult().SSID));
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            getContext().unregisterReceiver(mWifiConnectReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_standard_config_guide_five, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vTextConnectionStatus = view.findViewById(R.id.tvLabelWifiConnected);
        vProgressBar = view.findViewById(R.id.pbConnecting);
        vBtnNext = view.findViewById(R.id.btnNext);
        vBtnWifiSetting = view.findViewById(R.id.btnWifiSetting);

        // new Handler() binds to the looper of the calling thread, here the main thread, so
        // showWifiSetting runs on the UI thread 10000 ms after the view is created. The post is
        // never cancelled, so showWifiSetting checks for a null context before touching anything.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showWifiSetting();
            }
        }, 10000);
    }

    /**
     * Builds a WifiConfiguration for the chosen network and asks WifiManager to add and enable it.
     * The branch is picked from the capabilities string of the scan result: any "WPA" match (a
     * WPA2 entry also contains it) takes the PSK branch, otherwise "WEP" takes the WEP-key branch,
     * and anything else adds the network with no security settings. The SSID and keys are wrapped
     * in double quotes, the form WifiConfiguration expects for ASCII values, so an SSID of Home
     * becomes "Home".
     */
    private void connectToUserWifi(StandardConfigConnection standardConfigConnection) {
        Log.d(TAG, "connectToUserWifi");

        ScanResult scanResult = standardConfigConnection.getScanResult();
        WifiConfiguration wifiConfig = new WifiConfiguration();
        String ssid = scanResult.SSID;
        wifiConfig.SSID = String.format("\"%s\"", ssid);
        String capabilities = scanResult.capabilities;
        wifiConfig.priority = 35;
        if (capabilities.contains("WPA2") || capabilities.contains("WPA")) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA); //WPA 4-Way Handshake
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN); //WPA 2 4-Way Handshake
            wifiConfig.allowedAuthAlgorithms.clear();
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP); //AES in Counter mode with CBC-MAC [RFC 3610, IEEE 802.11i]
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP); //Temporal Key Integrity Protocol [IEEE 802.11i]
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfig.preSharedKey = String.format("\"%s\"", standardConfigConnection.getPassword());
        } else if (capabilities.contains("WEP")) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN); //Accept WEP Open System
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED); //Accept WEP Shared Key
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40); //Wired Equivalent Privacy with 40bit Key [IEEE 802.11]
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104); //as above but with 104bit Key
            // The password goes into key slot 0, and wepTxKeyIndex points the transmit key at that
            // same slot.
            wifiConfig.wepKeys[0] = String.format("\"%s\"", standardConfigConnection.getPassword());
            wifiConfig.wepTxKeyIndex = 0;
        }

        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiInfo connectionInfo = wifiManager.getConnectionInfo();

        // When the phone is on the network matching TITTLE_AP_SSID_ESC, that network is disabled
        // first. A network id of -1 means WifiInfo has no configured network, so there is nothing
        // to disable.
        if (DeviceStandardConfigActivity.TITTLE_AP_SSID_ESC.equals(connectionInfo.getSSID())) {
            // Disconnect from device
            if (connectionInfo.getNetworkId() != -1) {
                wifiManager.disableNetwork(connectionInfo.getNetworkId());
            }
        }

        // addNetwork returns -1 on failure, and then nothing is enabled. With true as its second
        // argument, enableNetwork disables the other configured networks so the phone moves to
        // this one.
        int netId = wifiManager.addNetwork(wifiConfig);
        if (netId != -1) {
            wifiManager.enableNetwork(netId, true);
        }
    }

    /**
     * Runs from the 10-second timer. It returns without effect if the connection was already
     * confirmed or the fragment is detached. Otherwise it stops listening for state changes and
     * replaces the progress bar with a red not-found message and the Wi-Fi settings button; the
     * Next button keeps whatever visibility it had.
     */
    private void showWifiSetting() {
        Context context = getContext();
        if (!isWifiConnected && context != null) {
            if (mWifiConnectReceiver != null) {
                try {
                    context.unregisterReceiver(mWifiConnectReceiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            vTextConnectionStatus.setVisibility(View.VISIBLE);
            vTextConnectionStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_red_1));
            vTextConnectionStatus.setText(getString(R.string.standard_config_wifi_not_found,
                    mStandardConfigConnection.getScanResult().SSID));
            vProgressBar.setVisibility(View.INVISIBLE);
            vBtnWifiSetting.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Unregisters first so later state broadcasts no longer arrive. It then sets isWifiConnected
     * so the pending timer leaves the screen alone, and switches the UI to the connected state.
     */
    @Override
    public void onWifiConnected(String extraInfo) {
        Context context = getContext();

        if (context != null) {
            if (mWifiConnectReceiver != null) {
                context.unregisterReceiver(mWifiConnectReceiver);
            }
        }
        isWifiConnected = true;
        vTextConnectionStatus.setVisibility(View.VISIBLE);
        vTextConnectionStatus.setText(getString(R.string.standard_config_wifi_connected,
                mStandardConfigConnection.getScanResult().SSID));
        vProgressBar.setVisibility(View.INVISIBLE);
        vBtnNext.setVisibility(View.VISIBLE);
        vBtnWifiSetting.setVisibility(View.INVISIBLE);
    }

    /**
     * Left empty: the not-found state is shown only by the timer-driven showWifiSetting.
     */
    @Override
    public void onWifiNotFound() {

    }

    /**
     * Left empty: the UI changes only once the connection is reported, not when the network is
     * seen.
     */
    @Override
    public void onWifiFound() {

    }


}
