/*
 * Sends firmware packets to a device over one TCP socket, using the given IP address and the
 * default command port, on this thread's looper. Each queued packet is handled by handleRequest.
 * Before every write, it queues the companion response reader on the same socket so that the
 * device's reply reaches the callback. The socket is opened on the first packet and reused for
 * later ones. Connection and write failures other than timeouts are posted to the listener through
 * the response handler. prepareHandler must run after start and before queueTask.
 */
package com.taltazo.tittle.android.device.firmware;

import android.net.Network;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltazo.tittle.android.device.firmware.manual.FirmwareUpdateManager;
import com.taltazo.tittle.android.device.setup.standard.service.SimpleResponseThread;
import com.taltazo.tittle.support.socket.BaseRequestThread;
import com.taltazo.tittle.support.utils.CommandUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.SocketFactory;

public class FirmwareUpdateThread extends BaseRequestThread {
    private static final String TAG = FirmwareUpdateThread.class.getSimpleName();

    private Handler mResponseHandler;
    private Handler mWorkerHandler;
    private String mIpAddress;
    /**
     * Opened on the first request and kept for every later packet.
     */
    private Socket mSocket;
    private SimpleResponseThread.Callback mCallback;
    private FirmwareUpdateManager.FirmwareUpdateListener mListener;
    private SimpleResponseThread mSimpleResponseThread;
    /**
     * Captured at construction; it is null if no Wi-Fi network was available by then.
     */
    private Network mNetwork;

    public FirmwareUpdateThread(Handler responseHandler, SimpleResponseThread.Callback callback, FirmwareUpdateManager.FirmwareUpdateListener listener, Network network) {
        super(TAG);
        mResponseHandler = responseHandler;
        mCallback = callback;
        mListener = listener;
        mNetwork = network;
    }

    public void prepareHandler(String ipAddress) {
        Log.d(TAG, "prepareHandler");
        mIpAddress = ipAddress;
        mWorkerHandler = new Handler(getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                handleRequest((byte[]) msg.obj);
                return true;
            }
        });

        // This thread's looper and the reply callback are passed to the response reader, which is
        // started at once.
        mSimpleResponseThread = new SimpleResponseThread(new Handler(getLooper()), mCallback);
        mSimpleResponseThread.start();
        mSimpleResponseThread.prepareHandler(true);
    }

    private void handleRequest(byte[] data) {

        try {
            if (mSocket == null) {
                // Until the Wi-Fi network is reported available, the default factory is used.
                SocketFactory factory = mNetwork != null ? mNetwork.getSocketFactory() : SocketFactory.getDefault();
                mSocket = factory.createSocket(InetAddress.getByName(mIpAddress), CommandUtils.DEFAULT_PORT);
                // Reads on this socket give up after 3000 ms with a SocketTimeoutException.
                mSocket.setSoTimeout(3000);
            }
            // listen for the device's response on the socket
            mSimpleResponseThread.queueTask(0, mSocket);
            sendRequest(mSocket, data);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
            mResponseHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onFirmwareUpdateFailed(e);
                }
            });
        }
    }

    @Override
    public boolean quit() {
        // the response reader started in prepareHandler ends with this thread
        mSimpleResponseThread.quit();
        return super.quit();
    }

    /**
     * Replaces any packet still waiting, so only the newest one is sent; a retransmit passes the
     * same packet again.
     */
    public void queueTask(byte[] data) {
        mWorkerHandler.removeMessages(0);
        mWorkerHandler.obtainMessage(0, data).sendToTarget();
    }
}
