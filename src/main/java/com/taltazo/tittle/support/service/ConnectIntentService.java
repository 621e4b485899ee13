/*
 * Runs connect, disconnect and device-switch requests on IntentService's worker thread, one intent
 * at a time, by calling the shared CommandConnection. Each request ends by broadcasting a local
 * "connection_status" intent that carries an int action code and the SocketResponse, which
 * ConnectionBroadcastReceiver reads with the same extra keys. A switch and a plain connect both
 * report CONNECTED.
 */
package com.taltazo.tittle.support.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.support.socket.CommandConnection;
import com.taltazo.tittle.support.socket.SocketResponse;
import com.taltazo.tittle.support.utils.CommandUtils;

public class ConnectIntentService extends IntentService {

    private static final String TAG = ConnectIntentService.class.getSimpleName();

    public ConnectIntentService() {
        super(TAG);
    }

    public static final String EXTRA_ACTION = "connectAction";
    public static final String EXTRA_RESULT = "extraResult";

    public static final String ACTION_CONNECT = "connect";
    public static final String ACTION_DISCONNECT = "disconnect";
    public static final String ACTION_SWITCH_DEVICE = "switch_device";

    /**
     * Device to be connected
     */
    public static final String EXTRA_CONNECT_DEVICE = "connectDevice";

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null action throws NullPointerException, as a switch on a String does; unknown actions
        // are ignored and send no broadcast.
        switch (intent.getAction()) {
            case ACTION_SWITCH_DEVICE:
                switchDevice(intent);
                break;
            case ACTION_CONNECT:
                connect(intent);
                break;

            case ACTION_DISCONNECT:
                disconnect();
                break;
        }
    }

    private void switchDevice(Intent intent) {

        // The device must come as a Parcelable extra under EXTRA_CONNECT_DEVICE; without it the
        // worker throws instead of broadcasting a result.
        Device device = intent.getParcelableExtra(EXTRA_CONNECT_DEVICE);
        if (device == null) {
            throw new NullPointerException(TAG + ": Must pass a device to connect");
        }

        SocketResponse result = CommandConnection.getInstance().switchDevice(device);

        sendResult(CommandUtils.Action.CONNECTED, result);
    }

    private void connect(Intent intent) {
        Device device = intent.getParcelableExtra(EXTRA_CONNECT_DEVICE);
        if (device == null) {
            throw new NullPointerException(TAG + ": Must pass a device to connect");
        }

        SocketResponse result = CommandConnection.getInstance().connect(device);

        sendResult(CommandUtils.Action.CONNECTED, result);
    }

    /**
     * Disconnect needs no extras and reports DISCONNECTED along with the connection's response.
     */
    private void disconnect() {
        SocketResponse result = CommandConnection.getInstance().disconnect();

        sendResult(CommandUtils.Action.DISCONNECTED, result);
    }

    /**
     * The result is stored as a Parcelable extra so the receiver can read it back with
     * getParcelableExtra.
     */
    private void sendResult(int action, SocketResponse result) {
        Intent intent = new Intent("connection_status");
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_RESULT, result);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
