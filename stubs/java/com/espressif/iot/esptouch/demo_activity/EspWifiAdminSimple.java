package com.espressif.iot.esptouch.demo_activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Replacement for the EspTouch library's Wi-Fi helper (the library is served by no registry),
 * written from the app's callers: the Wi-Fi network the phone is connected to, read from Android's
 * ConnectivityManager and WifiManager.
 */
public class EspWifiAdminSimple {
    private final Context mContext;

    public EspWifiAdminSimple(Context context) {
        mContext = context.getApplicationContext();
    }

    public boolean isWifiConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    /**
     * The SSID without the quotes WifiInfo puts around it, or null without a Wi-Fi connection.
     */
    public String getWifiConnectedSsid() {
        WifiInfo info = getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The access point's BSSID, or null without a Wi-Fi connection.
     */
    public String getWifiConnectedBssid() {
        WifiInfo info = getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    private WifiInfo getConnectionInfo() {
        if (!isWifiConnected()) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }
}
