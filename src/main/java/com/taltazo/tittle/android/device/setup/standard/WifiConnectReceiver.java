/*
 * Uses the broadcast only for its connection state and asks WifiManager for the current SSID. It
 * then maps that pair to exactly one of the three listener calls for each broadcast.
 */
package com.taltazo.tittle.android.device.setup.standard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Relays NETWORK_STATE_CHANGED broadcasts to a listener, measured against one target SSID (given
 * unquoted): connected to it, connecting to it, or on no network / another network.
 */
public class WifiConnectReceiver extends BroadcastReceiver {

    public interface OnConnectStatusListener {

        void onWifiConnected(String ssid);
        void onWifiNotFound();
        void onWifiFound();
    }

    private OnConnectStatusListener mListener;
    private String mTargetSsid;

    public WifiConnectReceiver(OnConnectStatusListener listener, String targetSsid) {
        mListener = listener;
        mTargetSsid = targetSsid;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without network info is skipped, and the listener is not called.
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (networkInfo == null) {
            return;
        }
        WifiManager wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Android reports the SSID in double quotes, so the quotes are stripped before comparing
        // with the unquoted target. A missing connection info or SSID becomes an empty string and
        // is compared like any other name.
        String ssid = wifiInfo == null || wifiInfo.getSSID() == null ? "" : wifiInfo.getSSID().replace("\"", "");
        boolean onTarget = ssid.equals(mTargetSsid);

        // Order matters here: a connected network also counts as connected-or-connecting, so the
        // connected check must come first. Being connected to any other network still ends in
        // onWifiNotFound.
        if (networkInfo.isConnected() && onTarget) {
            mListener.onWifiConnected(ssid);
        } else if (networkInfo.isConnectedOrConnecting() && onTarget) {
            mListener.onWifiFound();
        } else {
            mListener.onWifiNotFound();
        }
    }
}
