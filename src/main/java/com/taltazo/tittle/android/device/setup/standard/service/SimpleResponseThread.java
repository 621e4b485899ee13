/*
 * Reads one reply from a socket on its own looper thread and hands it to a callback on a
 * caller-supplied handler. A caller starts the thread and then calls prepareHandler, which builds
 * the worker handler on this thread's looper; queueTask before that drops the request silently.
 * Each queued message carries a request code and a socket. handleRequest does a single read of up
 * to 1024 bytes, logs it beside the previous reply, and posts the callback with the same code.
 */
package com.taltazo.tittle.android.device.setup.standard.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltazo.tittle.support.utils.PrintUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class SimpleResponseThread extends ResponseHandlerThread {

    private static final String TAG = SimpleResponseThread.class.getSimpleName();

    public interface Callback {
        void onResponseReceived(int what, byte[] result);
    }

    private Handler mWorkerHandler;
    private Handler mResponseHandler;
    private Callback mCallback;

    /**
     * Last reply read; it is kept across requests only so the next reply's log can show it
     * alongside.
     */
    private byte[] mLastResult;


    public SimpleResponseThread(Handler responseHandler, Callback callback) {
        super(TAG);

        mResponseHandler = responseHandler;
        mCallback = callback;
    }

    public void prepareHandler(final boolean isKeepAlive) {
        Log.d(TAG, "prepareHandler");
        mWorkerHandler = new Handler(getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                handleRequest(msg.what, (Socket) msg.obj);
                return true;
            }
        });
    }

    /**
     * Runs on this thread and blocks in read until data arrives, the stream ends, or the socket's
     * read timeout throws. An IOException is only printed, and an end of stream (-1) also fires no
     * callback. The socket is not closed here.
     */
    private void handleRequest(final int what, final Socket socket) {
        InputStream in;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            Log.d(TAG, "New Receiver Thread start");
            in = socket.getInputStream();

            int bytesRead;
            final byte[] buffer = new byte[1024];
            // Only a single read is performed per request
            if ((bytesRead = in.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);

                final byte[] result = baos.toByteArray();
                if (mLastResult != null) {
                    Log.d(TAG, "Previous response: " + PrintUtils.hex(mLastResult));
                }
                Log.d(TAG, "Response: " + PrintUtils.hex(result));
                mLastResult = result;

                // The callback runs on the response handler's thread. result is a fresh array from
                // toByteArray, so a later read cannot change it.
                mResponseHandler.post(new Runnable() {
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onResponseReceived(what, result);
                        }
                    }
                });

                baos.flush();
                baos.reset();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Log.d(TAG, "New Receiver Thread stop");
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Removes any pending message with the same code before queueing, so only the latest socket
     * per code waits; a message already being handled is unaffected.
     */
    public void queueTask(int what, Socket socket) {
        if (mWorkerHandler != null) {
            Log.d(TAG, "queueTask");
            mWorkerHandler.removeMessages(what);
            mWorkerHandler.obtainMessage(what, socket).sendToTarget();
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
