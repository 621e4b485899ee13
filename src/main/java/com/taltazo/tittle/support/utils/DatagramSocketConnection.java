/*
 * Sends raw UDP datagrams to one fixed address and port. onCreate must be called first to open the
 * socket and optionally enable broadcast. After that, send can be called repeatedly, and
 * stopBroadcast closes the socket.
 */
package com.taltazo.tittle.support.utils;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class DatagramSocketConnection {
    private static final String TAG = DatagramSocketConnection.class.getSimpleName();
    private InetAddress inetAddress;
    private int port;
    private DatagramSocket mSocket;

    public DatagramSocketConnection(InetAddress inetAddress, int port) {
        this.inetAddress = inetAddress;
        this.port = port;
    }

    public void onCreate(boolean broadcast) throws SocketException {
        // The socket is bound to any free local port.
        mSocket = new DatagramSocket();
        mSocket.setBroadcast(broadcast);
    }

    public void send(byte[] message) throws IOException {
        Log.d(TAG, "Broadcast packet sent to: " + inetAddress.getHostAddress() + ", port: " + port);
        // The whole array is sent as one datagram.
        final DatagramPacket sendPacket = new DatagramPacket(message, message.length, inetAddress, port);
        mSocket.send(sendPacket);
    }
    public void stopBroadcast() {
        mSocket.close();
    }
}
