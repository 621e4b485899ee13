/*
 * Drives the configuration exchange with a device's access point: it sends a config packet, waits
 * for an acknowledgement, listens for the device's report, and can later send an end packet.
 * prepareHandler, called after start, sets up this thread's handler and two helper threads. A
 * SimpleResponseThread reads replies on the open socket, and a StandardConfigServerThread accepts
 * the device's report; both deliver their callbacks to this class. A request that fails to connect
 * or send is requeued with a higher retry count until the handler gives up at 5. Outcomes are
 * posted to the caller's handler as Callback events.
 */
package com.taltazo.tittle.android.device.setup.standard.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.android.device.setup.standard.StandardConfigConnection;
import com.taltazo.tittle.support.socket.BaseRequestThread;
import com.taltazo.tittle.support.utils.CommandUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class StandardConfigThread extends BaseRequestThread implements SimpleResponseThread.Callback, StandardConfigServerThread.Callback {

    private static final String TAG = StandardConfigThread.class.getSimpleName();

    public interface Callback {
        void onStandardConfigFirstAckReceived();

        void onStandardConfigFailed();

        void onStandardConfigEndCompleted();

        void onDeviceInfoReceived(Device device);
    }

    /**
     * Socket of the current attempt; it is replaced on each attempt and closed in
     * onResponseReceived.
     */
    private Socket mSocket;
    private SimpleResponseThread mSimpleResponseThread;

    private Handler mWorkerHandler;
    private Handler mResponseHandler;
    private Callback mCallback;
    private StandardConfigServerThread mStandardConfigServerThread;

    public StandardConfigThread(Handler responseHandler, Callback callback) {
        super(TAG);

        mResponseHandler = responseHandler;
        mCallback = callback;
    }

    public void prepareHandler() {
        Log.d(TAG, "prepareHandler");
        mWorkerHandler = new Handler(getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // arg1 carries the retry count; give up after 5 attempts
                if (msg.arg1 < 5) {
                    // what 0 is the config request and 1 the end request. A message whose count
                    // has reached 5 reports the failure instead.
                    switch (msg.what) {
                        case 0:
                            handleRequest((StandardConfigConnection) msg.obj, msg.arg1);
                            break;
                        case 1:
                            handleEndRequest(msg.arg1);
                            break;
                        default:
                            break;
                    }
                } else {
                    mResponseHandler.post(new Runnable() {
                        public void run() {
                            mCallback.onStandardConfigFailed();
                        }
                    });
                }

                return true;
            }
        });

        // The reply reader posts to a handler on this thread's looper, so onResponseReceived runs
        // on this thread between queued requests.
        mSimpleResponseThread = new SimpleResponseThread(new Handler(getLooper()), this);
        mSimpleResponseThread.start();
        mSimpleResponseThread.prepareHandler(false);

        // The server thread calls onDeviceInfoReceived directly from its own thread.
        mStandardConfigServerThread = new StandardConfigServerThread(new Handler(getLooper()), this);
        mStandardConfigServerThread.start();
        mStandardConfigServerThread.prepareHandler();
    }

    /**
     * Order per attempt: connect with a 30-second read timeout, start the listener, queue the
     * reply read, then send the config packet.
     */
    private void handleRequest(StandardConfigConnection configConnection, int retryCount) {
        try {
            mSocket = new Socket(InetAddress.getByName(CommandUtils.apAddress()), CommandUtils.DEFAULT_PORT);
            mSocket.setSoTimeout(30000);

            // Every attempt requeues the listener; if it is still blocked in accept, the new
            // message only waits behind it.
            mStandardConfigServerThread.queueTask();

            Log.d(TAG, "handleRequest retry[" + retryCount + "]");

            mSimpleResponseThread.queueTask(0, mSocket);

            sendRequest(mSocket, CommandUtils.onCreateStandardConfigPacket(configConnection));

        } catch (IOException e) {
            e.printStackTrace();

            // A connect or send failure retries the whole request after queueTask's one-second
            // delay; once the count reaches 5, the handler reports failure instead.
            queueTask(configConnection, retryCount + 1);
        }
    }

    public void queueTask(final StandardConfigConnection configConnection, int retryCount) {
        mWorkerHandler.removeMessages(0);
        // Replaces any pending config message and delivers the new one one second later.
        mWorkerHandler.sendMessageDelayed(mWorkerHandler.obtainMessage(0, retryCount, 0, configConnection), 1000L);
    }

    public void stopAllQueueTasks() {
        // Clears every pending message and posted runnable on the worker handler, including
        // delayed retries.
        mWorkerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * what is 0 for a config reply and 1 for an end reply. The socket is closed first because each
     * attempt expects exactly one reply.
     */
    @Override
    public void onResponseReceived(int what, byte[] result) {
        try {
            mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A reply that is not a positive ack fails either request at once, with no retry.
        if (CommandUtils.isPositiveAck(result)) {
            mResponseHandler.post(new Runnable() {
                public void run() {
                    if (what == 0) {
                        mCallback.onStandardConfigFirstAckReceived();
                    } else {
                        // After the end reply, the reply reader's looper is quit before completion
                        // is reported.
                        mSimpleResponseThread.quit();
                        mCallback.onStandardConfigEndCompleted();
                    }
                }
            });
        } else {
            mResponseHandler.post(new Runnable() {
                public void run() {
                    mCallback.onStandardConfigFailed();
                }
            });
        }
    }

    /**
     * Follows the same pattern as handleRequest but with a 5-second read timeout and no listener;
     * the host string is passed straight to Socket's constructor.
     */
    private void handleEndRequest(int retryCount) {
        try {
            Log.d(TAG, "handleEndRequest");

            mSocket = new Socket(CommandUtils.apAddress(), CommandUtils.DEFAULT_PORT);
            mSocket.setSoTimeout(5000);

            mSimpleResponseThread.queueTask(1, mSocket);
            sendRequest(mSocket, CommandUtils.onCreateStandardConfigStopPacket());

        } catch (IOException e) {
            e.printStackTrace();
            queueEndTask(retryCount + 1);
        }
    }

    @Override
    public void onDeviceInfoReceived(final Device device) {
        // Runs on the server thread. The device is posted to the caller's handler, and the server
        // looper is then quit; the quit takes effect once the current message returns.
        mResponseHandler.post(new Runnable() {
            public void run() {

                mCallback.onDeviceInfoReceived(device);
            }
        });

        mStandardConfigServerThread.quit();
    }

    public void queueEndTask(int retryCount) {
        // Clears all pending work, including delayed config retries, so the end request is the
        // next message handled, with no delay.
        mWorkerHandler.removeCallbacksAndMessages(null);
        mWorkerHandler.obtainMessage(1, retryCount, 0, null).sendToTarget();
    }
}
