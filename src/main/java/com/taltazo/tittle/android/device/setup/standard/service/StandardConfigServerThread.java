/*
 * Listens on the default command port for a device to report its details, then passes the parsed
 * record to the callback. After start and prepareHandler, each queueTask runs handleRequest on
 * this thread. handleRequest binds a server socket and accepts connections until one yields data.
 * That record is parsed by CommandUtils.getDeviceInfo, and the server socket is then closed, which
 * ends the accept loop.
 */
package com.taltazo.tittle.android.device.setup.standard.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.support.utils.CommandUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class StandardConfigServerThread extends ResponseHandlerThread {

    private static final String TAG = StandardConfigServerThread.class.getSimpleName();

    public interface Callback {
        void onDeviceInfoReceived(Device device);
    }

    private Handler mWorkerHandler;
    private Handler mResponseHandler;
    private Callback mCallback;

    public StandardConfigServerThread(Handler responseHandler, Callback callback) {
        super(TAG);

        mResponseHandler = responseHandler;
        mCallback = callback;
    }

    public void prepareHandler() {
        Log.d(TAG, "prepareHandler");
        mWorkerHandler = new Handler(getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                handleRequest();
                return true;
            }
        });
    }

    private void handleRequest() {
        ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            // Address reuse has to be set before bind; it lets a new server socket bind the port
            // while an earlier connection lingers in TIME_WAIT.
            serverSocket.bind(new InetSocketAddress(CommandUtils.DEFAULT_PORT));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A connection that sends nothing (read returns -1) or throws leaves the server socket
        // open, so accept is called again. If bind failed, the socket is unbound and the loop
        // never runs.
        while (serverSocket != null && serverSocket.isBound() && !serverSocket.isClosed()) {
            getDeviceInfoFromBroadcast(serverSocket);
        }
    }

    public void queueTask() {
        // Replaces any pending start message. While an earlier handleRequest is blocked in accept,
        // the new message waits behind it on this looper.
        mWorkerHandler.removeMessages(0);
        mWorkerHandler.sendEmptyMessage(0);
    }

    private void getDeviceInfoFromBroadcast(ServerSocket serverSocket) {
        Log.d(TAG, "getDeviceInfoFromBroadcast");

        InputStream in;
        ByteArrayOutputStream baos;

        try {

            Socket socket = serverSocket.accept();
            in = socket.getInputStream();
            baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int bytesRead = in.read(buffer);

            if (bytesRead != -1) {
                baos.write(buffer, 0, bytesRead);

                byte[] result = baos.toByteArray();
                // The record (h0 h1 name 00 mac ip 0D 0A) may come in more than one segment: read
                // on to its 0D 0A or the end of the stream.
                while (!(result.length > 1 && result[result.length - 2] == 0x0D && result[result.length - 1] == 0x0A)
                        && (bytesRead = in.read(buffer)) != -1) {
                    baos.write(buffer, 0, bytesRead);
                    result = baos.toByteArray();
                }

                log(result);

                // Called directly on this thread rather than posted to mResponseHandler, so the
                // receiver must move the work to its own thread.
                mCallback.onDeviceInfoReceived(CommandUtils.getDeviceInfo(result));

                baos.reset();

                // Closing after the first record makes the loop condition in handleRequest false.
                serverSocket.close();
            }
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
