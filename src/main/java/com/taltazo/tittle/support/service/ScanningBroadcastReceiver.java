package com.taltazo.tittle.support.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScanningBroadcastReceiver extends BroadcastReceiver {

    private OnScanningReceiver receiver;

    public ScanningBroadcastReceiver(OnScanningReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * A missing or unknown connectAction (default 0) is ignored, and so is every intent when no
     * receiver was given.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (receiver == null) {
            return;
        }

        switch (intent.getIntExtra("connectAction", 0)) {
            case 2:
                receiver.onCompleted();
                break;
            case 1:
                receiver.onUpdated();
                break;
            case 3:
                receiver.onNoWifiFound();
                break;
        }
    }

    public interface OnScanningReceiver {
        void onCompleted();

        void onUpdated();

        void onNoWifiFound();
    }

}
