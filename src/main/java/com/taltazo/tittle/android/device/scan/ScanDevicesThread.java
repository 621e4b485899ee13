/*
 * Sends device discovery broadcasts from a background HandlerThread. The owner must start the
 * thread before calling prepareHandler, because getLooper waits for the thread's looper and
 * returns null on a thread never started. Until prepareHandler runs, and again after quit,
 * queueTask drops requests silently. Each queued request is handled one second later on this
 * thread, where it opens a datagram connection and broadcasts a short packet carrying the phone's
 * address.
 */
package com.taltazo.tittle.android.device.scan;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.taltazo.tittle.support.utils.DatagramSocketConnection;

import java.io.IOException;
import java.net.InetAddress;

public class ScanDevicesThread extends HandlerThread {
    private static final String TAG = ScanDevicesThread.class.getSimpleName();

    private Handler mWorkerHandler;

    public ScanDevicesThread() {
        super(TAG, Process.THREAD_PRIORITY_BACKGROUND);
    }

    public void queueTask(ScanDeviceRequest request) {
        if (mWorkerHandler != null) {
            Message msg = mWorkerHandler.obtainMessage(0, request);
            // Each request waits 1000 ms before it is handled; requests queued together run one
            // after another on this single thread.
            mWorkerHandler.sendMessageDelayed(msg, 1000);
        }
    }

    public void prepareHandler() {
        mWorkerHandler = new Handler(getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                ScanDeviceRequest request = (ScanDeviceRequest) msg.obj;
                handleRequest(request);
                return true;
            }
        });
    }

    @Override
    public boolean quit() {
        // Cleared before quitting so that later queueTask calls are dropped instead of posted to a
        // dead looper.
        mWorkerHandler = null;
        return super.quit();
    }

    private void handleRequest(ScanDeviceRequest scanDeviceRequest) {
        try {
            DatagramSocketConnection scanConn = new DatagramSocketConnection(scanDeviceRequest.getBroadcastAddress(), scanDeviceRequest.getPort());
            scanConn.onCreate(true);
            scanConn.send(getBroadCastPacket(scanDeviceRequest.getIpAddress()));
            scanConn.stopBroadcast();
        } catch (IOException e) {
            // A failed send is printed and dropped; the request is not retried.
            e.printStackTrace();
        }
    }

    private byte[] getBroadCastPacket(InetAddress myIpAddress) {
        byte[] ipAddress = myIpAddress.getAddress();
        return new byte[]{
                'p', 4,
                ipAddress[0],
                ipAddress[1],
                ipAddress[2],
                ipAddress[3],
                '\r', '\n'
        };
    }
}
