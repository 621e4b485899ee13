/*
 * Forwards local connection-status broadcasts to an OnConnectReceiver, calling onConnected or
 * onDisconnected according to the int action code in the intent.
 */
package com.taltazo.tittle.support.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltazo.tittle.support.socket.SocketResponse;
import com.taltazo.tittle.support.utils.CommandUtils;

public class ConnectionBroadcastReceiver extends BroadcastReceiver {

    private OnConnectReceiver receiver;

    public ConnectionBroadcastReceiver(OnConnectReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, every broadcast does nothing.
        if (receiver != null) {
            SocketResponse result = intent.getParcelableExtra(ConnectIntentService.EXTRA_RESULT);

            // A missing action reads as 0, and codes other than CONNECTED and DISCONNECTED reach
            // no callback.
            int action = intent.getIntExtra(ConnectIntentService.EXTRA_ACTION, 0);

            switch (action) {
                case CommandUtils.Action.CONNECTED:
                    receiver.onConnected(result);
                    break;
                case CommandUtils.Action.DISCONNECTED:
                    receiver.onDisconnected(result);
                    break;
            }
        }
    }

    /**
     * Implemented by whoever registers this receiver; both calls get the SocketResponse, which is
     * null if the extra is absent.
     */
    public interface OnConnectReceiver {

        void onConnected(SocketResponse response);

        void onDisconnected(SocketResponse response);
    }
}
