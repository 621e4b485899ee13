package com.taltazo.tittle.support.utils;

import android.content.Context;
import android.util.Log;

import com.espressif.iot.esptouch.demo_activity.EspWifiAdminSimple;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class WifiAdmin extends EspWifiAdminSimple {
    private static final String TAG = "WifiAdmin";
    /** Setting tittle.wifi.interface: the one interface to use (e.g. lo); unset, wlan0, eth0 or ap0. */
    private static final String WIFI_INTERFACE = System.getProperty("tittle.wifi.interface");
    protected Context context;
    public WifiAdmin(Context context) {
        super(context);
        this.context = context;
    }
    /**
     * Returns the first IPv4, non-loopback address on an interface whose display name contains
     * wlan0, eth0 or ap0, or the first IPv4 address (loopback too) on the interface the setting
     * names. Null when none matches or the interfaces cannot be listed.
     */
    public InetAddress getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> ipAddresses = networkInterface
                        .getInetAddresses(); ipAddresses.hasMoreElements(); ) {
                    InetAddress ipAddress = ipAddresses.nextElement();
                    if (WIFI_INTERFACE != null ? networkInterface.getName().equals(WIFI_INTERFACE)
                            : !ipAddress.isLoopbackAddress()
                            && (networkInterface.getDisplayName()
                            .contains("wlan0")
                            || networkInterface.getDisplayName().contains(
                            "eth0") || networkInterface.getDisplayName()
                            .contains("ap0"))) {
                        if (ipAddress instanceof Inet4Address) {
                            return ipAddress;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }

    /**
     * Uses the interface that owns getIpAddress(). A null address makes the lookup throw, and the
     * catch turns that into a null result.
     */
    public InetAddress getBroadcastAddress() {
        try {
            InetAddress inetAddress = getIpAddress();
            NetworkInterface networkInterface = NetworkInterface
                    .getByInetAddress(inetAddress);
            List<InterfaceAddress> addresses = networkInterface.getInterfaceAddresses();

            // IPv6 entries report no broadcast, so this picks the first address that has one.
            for (InterfaceAddress interfaceAddress : addresses) {
                if (interfaceAddress.getBroadcast() != null) {
                    return interfaceAddress.getBroadcast();
                }
            }
            // A loopback interface has no broadcast address: its own address stands in.
            if (inetAddress.isLoopbackAddress()) {
                return inetAddress;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
