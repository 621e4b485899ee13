/*
 * Holds, unchanged after construction, what one scan broadcast needs: the phone's own address for
 * the packet payload, the broadcast address to send to, and the UDP port.
 */
package com.taltazo.tittle.android.device.scan;

import java.net.InetAddress;

public class ScanDeviceRequest {
    private InetAddress ipAddress;
    private InetAddress broadcastAddress;
    private int port;

    public ScanDeviceRequest(InetAddress ipAddress, InetAddress broadcastAddress, int port) {
        this.ipAddress = ipAddress;
        this.broadcastAddress = broadcastAddress;
        this.port = port;
    }

    public InetAddress getIpAddress() {
        return ipAddress;
    }

    public InetAddress getBroadcastAddress() {
        return broadcastAddress;
    }

    public int getPort() {
        return port;
    }
}
