/*
 * Keeps the command service alive, asking to be restarted only while isConnected() reports a
 * connection, and refuses binding by returning null.
 */
package com.taltazo.tittle.support.service;

import android.content.Intent;
import android.os.IBinder;

public class ResponseReceiverService extends CommandService {

    public ResponseReceiverService() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return isConnected() ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
