/*
 * Turns scanning broadcasts into calls on one OnScanningReceiver, chosen by the integer extra
 * connectAction. Other values are ignored, and a missing extra reads as 0.
 */
package com.taltazo.tittle.support.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltazo.tittle.support.utils.CommandUtils;

public class ScanningBroadcastReceiver extends BroadcastReceiver {

    private OnScanningReceiver receiver;

    public ScanningBroadcastReceiver(OnScanningReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null receiver, every broadcast is a no-op.
        if (receiver == null) {
            return;
        }

        switch (intent.getIntExtra("connectAction", 0)) {
            case CommandUtils.ScanningAction.COMPLETED:
                receiver.onCompleted();
                break;
            case CommandUtils.ScanningAction.UPDATED:
                receiver.onUpdated();
                break;
            case CommandUtils.ScanningAction.NO_WIFI:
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
