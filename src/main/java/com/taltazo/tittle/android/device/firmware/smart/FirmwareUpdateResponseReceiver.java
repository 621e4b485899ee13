/*
 * Routes local broadcasts that carry a device reply to a FirmwareUpdateListener, choosing the
 * handler by the "commandAction" extra. A reply to a binary packet becomes packet-transmitted on a
 * positive ack and retransmit otherwise. A reply to the firmware update command becomes success on
 * a positive ack or data-not-ready; any other reply is dropped.
 */
package com.taltazo.tittle.android.device.firmware.smart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.taltazo.tittle.support.utils.CommandUtils;

import java.util.Arrays;

public class FirmwareUpdateResponseReceiver extends BroadcastReceiver {

    /**
     * Starts with a SimpleFirmwareUpdateListener so broadcasts that arrive before a listener is
     * set have a target. It can be set to null, and every handler checks for that.
     */
    private FirmwareUpdateListener mFirmwareUpdateListener = new SimpleFirmwareUpdateListener();

    public void setFirmwareUpdateListener(FirmwareUpdateListener firmwareUpdateListener) {
        mFirmwareUpdateListener = firmwareUpdateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] resultBytes = intent.getByteArrayExtra("resultByteArray");
        Log.d("devlog", "update response: " + Arrays.toString(resultBytes));
        int code = intent.getIntExtra("commandAction", 0);

        switch (code) {
            case CommandUtils.Action.BINARY_DATA_SENDING:
                onHandleFirmwareTransmittingResult(intent);
                break;
            case CommandUtils.Action.FIRMWARE_UPDATE:
                onHandleFirmwareUpdateResult(intent);
                break;
            // Replies to any other command action are ignored.
            default:
                break;
        }
    }

    private void onHandleFirmwareTransmittingResult(Intent intent) {
        byte[] resultBytes = intent.getByteArrayExtra("resultByteArray");
        if (CommandUtils.isPositiveAck(resultBytes)) {
            if (mFirmwareUpdateListener != null) mFirmwareUpdateListener.onHandleUpdatePacketTransmitted();
        } else {
            // Any reply other than a positive ack asks for the same packet again.
            if (mFirmwareUpdateListener != null) mFirmwareUpdateListener.onHandleUpdateRetransmit();
        }
    }

    private void onHandleFirmwareUpdateResult(Intent intent) {
        byte[] resultBytes = intent.getByteArrayExtra("resultByteArray");
        if (CommandUtils.isPositiveAck(resultBytes)) {
            if (mFirmwareUpdateListener != null) mFirmwareUpdateListener.onSuccess();
        } else if (CommandUtils.isDataNotReady(resultBytes)) {
            if (mFirmwareUpdateListener != null) mFirmwareUpdateListener.onHandleUpdateDataNotReady();
        }
    }
}
