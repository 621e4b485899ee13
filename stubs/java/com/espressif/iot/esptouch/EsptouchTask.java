package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the EspTouch library's provisioning task (the library is served by no
 * registry), written from the app's callers. It hands the home network's SSID and password to a
 * lamp waiting to be set up: the app's credential packet
 * {@code 70 07 ssid 00 password 00 ip[4] 0D 0A} (ip = the phone's Wi-Fi IPv4 address, as in
 * CommandUtils.onCreateStandardConfigPacket) is sent by UDP to the smart config port 10006
 * (CommandUtils.SMART_CONFIG_PORT), once a second for up to 15 seconds. The address is the system
 * property tittle.lamp.address, by default the broadcast address, as the lamp is not on the
 * network yet. A lamp that joins answers with its device record
 * {@code h0 h1 name 00 mac[6] ip[4] 0D 0A} by UDP to the packet's source; the record's ip
 * becomes the result's address. Call executeForResults off the UI thread.
 */
public class EsptouchTask {
    private static final String TAG = EsptouchTask.class.getSimpleName();
    private static final int SMART_CONFIG_PORT = 10006;
    private static final int RESEND_INTERVAL_MS = 1000;
    private static final int TIMEOUT_MS = 15000;

    private final String mApSsid;
    private final String mApPassword;
    private final Context mContext;
    private volatile boolean mCancelled;
    private volatile DatagramSocket mSocket;

    public EsptouchTask(String apSsid, String apPassword, Context context) {
        mApSsid = apSsid;
        mApPassword = apPassword;
        mContext = context.getApplicationContext();
    }

    /**
     * Sends until expectTaskResultCount lamps have answered, the time is up or interrupt() is
     * called. Returns the lamps that answered, each once; empty when none did.
     */
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            mSocket = socket;
            socket.setBroadcast(true);
            InetAddress lamp = InetAddress.getByName(System.getProperty("tittle.lamp.address", "255.255.255.255"));
            byte[] request = createCredentialPacket();
            byte[] buffer = new byte[1024];
            long deadline = System.currentTimeMillis() + TIMEOUT_MS;
            long nextSend = 0;
            long now;
            while (!mCancelled && results.size() < expectTaskResultCount
                    && (now = System.currentTimeMillis()) < deadline) {
                if (now >= nextSend) {
                    socket.send(new DatagramPacket(request, request.length, lamp, SMART_CONFIG_PORT));
                    nextSend = now + RESEND_INTERVAL_MS;
                }
                socket.setSoTimeout((int) Math.max(1, Math.min(nextSend, deadline) - now));
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                InetAddress address = getLampAddress(reply.getData(), reply.getLength());
                if (address != null && !contains(results, address)) {
                    results.add(new EsptouchResult(address));
                }
            }
        } catch (IOException e) {
            if (!mCancelled) {
                Log.e(TAG, "smart config failed", e);
            }
        } finally {
            mSocket = null;
        }
        return results;
    }

    /**
     * Stops a running executeForResults from another thread.
     */
    public void interrupt() {
        mCancelled = true;
        DatagramSocket socket = mSocket;
        if (socket != null) {
            socket.close();
        }
    }

    private byte[] createCredentialPacket() {
        byte[] ssid = mApSsid.getBytes();
        byte[] password = mApPassword.getBytes();
        byte[] packet = new byte[2 + ssid.length + 1 + password.length + 1 + 4 + 2];
        packet[0] = 0x70;
        packet[1] = 0x07;
        System.arraycopy(ssid, 0, packet, 2, ssid.length);
        int index = 2 + ssid.length + 1;
        System.arraycopy(password, 0, packet, index, password.length);
        index += password.length + 1;
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager != null ? wifiManager.getConnectionInfo().getIpAddress() : 0;
        // WifiInfo keeps the address with its first byte lowest.
        for (int i = 0; i < 4; i++) {
            packet[index + i] = (byte) (ip >> (8 * i));
        }
        packet[packet.length - 2] = 0x0D;
        packet[packet.length - 1] = 0x0A;
        return packet;
    }

    /**
     * The ip of a device record, or null when the reply is not one.
     */
    private static InetAddress getLampAddress(byte[] reply, int length) {
        int nameEnd = 2;
        while (nameEnd < length && reply[nameEnd] != 0) {
            nameEnd++;
        }
        int ipStart = nameEnd + 1 + 6;
        if (length < 2 || reply[0] == 0 || reply[1] == 0 || ipStart + 4 > length) {
            return null;
        }
        byte[] ip = new byte[4];
        System.arraycopy(reply, ipStart, ip, 0, 4);
        String dotted = (ip[0] & 0xFF) + "." + (ip[1] & 0xFF) + "." + (ip[2] & 0xFF) + "." + (ip[3] & 0xFF);
        try {
            return InetAddress.getByAddress(dotted, ip);
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean contains(List<IEsptouchResult> results, InetAddress address) {
        for (IEsptouchResult result : results) {
            if (result.getInetAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }

    private static class EsptouchResult implements IEsptouchResult {
        private final InetAddress mInetAddress;

        EsptouchResult(InetAddress inetAddress) {
            mInetAddress = inetAddress;
        }

        @Override
        public InetAddress getInetAddress() {
            return mInetAddress;
        }
    }
}
