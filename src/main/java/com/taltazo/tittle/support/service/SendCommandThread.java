/*
 * Queues outgoing command bytes on a worker Handler bound to this thread's looper, and writes them
 * to the socket held by the CommandConnection singleton. prepareHandler creates that Handler,
 * starts the SimpleResponseThread reader and fetches the connection, so it must run before
 * queueTask. Each attempt arms the reader, sends the bytes and reports onPacketSent. An
 * IOException reschedules the same bytes one second later with the try count raised by one.
 */
package com.taltazo.tittle.support.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltazo.tittle.android.device.setup.standard.service.SimpleResponseThread;
import com.taltazo.tittle.support.socket.BaseRequestThread;
import com.taltazo.tittle.support.socket.CommandConnection;

import java.io.IOException;
import java.net.Socket;

/**
 * Sends one command at a time over the shared CommandConnection socket and retries after I/O
 * errors. Replies read by a SimpleResponseThread reach the Callback on the response handler's
 * thread.
 */
public class SendCommandThread extends BaseRequestThread
        implements SimpleResponseThread.Callback {

    private static final String TAG = SendCommandThread.class.getSimpleName();

    private Handler mResponseHandler;
    private Handler mWorkerHandler;
    private Callback mCallback;
    private SimpleResponseThread mSimpleResponseThread;
    private Socket mSocket;
    private CommandConnection mCmdConnection;

    public SendCommandThread(Handler responseHandler, Callback listener) {
        super(TAG);
        mResponseHandler = responseHandler;
        mCallback = listener;
    }

    public void prepareHandler() {
        Log.d(TAG, "prepareHandler");
        mWorkerHandler = new Handler(getLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // give up after five attempts
                if (msg.arg1 < 5) {
                    handleRequest((byte[]) msg.obj, msg.arg1);
                }
                return true;
            }
        });

        mSimpleResponseThread = new SimpleResponseThread(mResponseHandler, this);
        mSimpleResponseThread.start();
        mSimpleResponseThread.prepareHandler(false);
        mCmdConnection = CommandConnection.getInstance();
    }

    private void handleRequest(byte[] request, int tryCount) {

        try {
            // The socket is fetched anew on every attempt. An IOException from getSocket leads to
            // a retry just as a failed send does.
            mSocket = mCmdConnection.getSocket();
            Log.d(TAG, "handleRequest retry[" + tryCount + "]");
            // The reader is queued on the same socket before the request bytes are written.
            mSimpleResponseThread.queueTask(0, mSocket);
            sendRequest(mSocket, request);
            // This is reached only when sendRequest returned without an IOException.
            mCallback.onPacketSent();
        } catch (IOException ex) {
            ex.printStackTrace();
            queueTask(request, tryCount + 1, 1000);
        }

    }

    public void queueTask(byte[] command, int tryCount, int delay) {
        // Every pending message is cleared first, so a new command cancels any retry still waiting
        // for an earlier one. The delay is in milliseconds.
        mWorkerHandler.removeCallbacksAndMessages(null);
        mWorkerHandler.sendMessageDelayed(
                mWorkerHandler.obtainMessage(0, tryCount, 0, command), delay);
    }

    @Override
    public void onResponseReceived(int what, byte[] response) {
        if (mCallback != null) {
            mCallback.onResponseReceived(what, response);
        }

    }

    public interface Callback {
        void onResponseReceived(int what, byte[] response);

        void onPacketSent();
    }

}
