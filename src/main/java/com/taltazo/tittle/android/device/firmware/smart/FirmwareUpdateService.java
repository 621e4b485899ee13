/*
 * Bound service that sends a firmware image to the device over the shared CommandConnection, one
 * packet per device reply. onStartUpdateFirmware sends the OTA check packet. Replies come back as
 * BROADCAST_ACTION broadcasts, and FirmwareUpdateResponseReceiver turns them into calls on this
 * class. Each ack moves BinaryTransferHolder to the next packet and sends it, and a negative reply
 * resends the current one. When no packet remains, the connection is unlocked, the
 * TimerResultListener is told and the service stops itself. Each send is preceded by lockAction,
 * which names the firmware update and the command being sent.
 */
package com.taltazo.tittle.android.device.firmware.smart;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.taltazo.tittle.android.timer.listener.SimpleTimerResultListener;
import com.taltazo.tittle.android.timer.listener.TimerResultListener;
import com.taltazo.tittle.support.service.CommandService;
import com.taltazo.tittle.support.socket.CommandConnection;
import com.taltazo.tittle.support.utils.CommandUtils;

public class FirmwareUpdateService extends CommandService implements FirmwareUpdateListener {
    public static final String BROADCAST_ACTION = "FirmwareUpdateBroadcast";
    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();
    private FirmwareUpdateResponseReceiver mFirmwareUpdateReceiver;
    private BinaryTransferHolder mBinaryTransferHolder;
    private TimerResultListener mTimerResultListener;

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        public FirmwareUpdateService getService() {
            // Return this instance so clients can call public methods
            return FirmwareUpdateService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mFirmwareUpdateReceiver = new FirmwareUpdateResponseReceiver();
        mFirmwareUpdateReceiver.setFirmwareUpdateListener(this);
        // Default listener, so completion has a target before an activity registers its own.
        mTimerResultListener = new SimpleTimerResultListener();
        connection = CommandConnection.getInstance();
        LocalBroadcastManager.getInstance(this).registerReceiver(mFirmwareUpdateReceiver, new IntentFilter(BROADCAST_ACTION));
    }

    public void setTimerResultListener(TimerResultListener timerResultListener) {
        mTimerResultListener = timerResultListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching first means a broadcast delivered during teardown finds a null listener, which
        // the receiver skips.
        mFirmwareUpdateReceiver.setFirmwareUpdateListener(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFirmwareUpdateReceiver);
    }

    @Override
    public void onHandleUpdatePacketTransmitted() {
        // if transmitted, then send next
        if (mBinaryTransferHolder.hasNext()) {
            // send progress
            Intent intent = new Intent("firmware_update_progress");
            // Percentage of packets done, taken before next(): with 3 packets at index 1 it
            // reports 100 * 1 / 3 = 33.
            intent.putExtra("firmware_update_progress", 100L * mBinaryTransferHolder.getPacketIndex() / mBinaryTransferHolder.getNumOfPacketNeeded());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            // send next packet
            connection.lockAction(CommandConnection.ACTION_FIRMWARE_UPDATE, CommandUtils.Action.BINARY_DATA_SENDING);
            // Advance before building, because getPacket reads the current index.
            mBinaryTransferHolder.next();
            sendRequest(mBinaryTransferHolder.getPacket());
        } else {
            // The last packet was acked, so the connection lock is released and completion is
            // reported.
            connection.unlockAction();
            mTimerResultListener.onSent();
            this.stopSelf();
        }
    }

    @Override
    public void onHandleUpdateRetransmit() {
        // retransmit
        connection.lockAction(CommandConnection.ACTION_FIRMWARE_UPDATE, CommandUtils.Action.BINARY_DATA_SENDING);
        // Resends the packet at the current index unchanged.
        if (mBinaryTransferHolder != null) {
            sendRequest(mBinaryTransferHolder.getPacket());
        }
    }

    @Override
    public void onHandleUpdateDataNotReady() {
        connection.lockAction(CommandConnection.ACTION_FIRMWARE_UPDATE, CommandUtils.Action.BINARY_DATA_SENDING);
        // A data-not-ready reply to the check packet starts the transfer: the holder is at -1, so
        // next() moves it to packet 0.
        if (mBinaryTransferHolder.hasNext()) {
            // send next packet
            mBinaryTransferHolder.next();
            sendRequest(mBinaryTransferHolder.getPacket());
        }
    }

    @Override
    public void onSuccess() {
        // Also reached on a positive ack to the check packet, in which case completion is reported
        // without any packets being sent.
        mTimerResultListener.onSent();
        this.stopSelf();
    }

    /**
     * Starts sending the firmware by first sending the OTA check packet.
     */
    public void onStartUpdateFirmware(byte[] bytes, FirmwareVersionResponse firmwareVersionResponse) {
        connection.lockAction(CommandConnection.ACTION_FIRMWARE_UPDATE, CommandUtils.Action.FIRMWARE_UPDATE);
        // A new holder replaces any earlier one, so the packet index restarts at -1.
        mBinaryTransferHolder = new BinaryTransferHolder(bytes);
        connection = CommandConnection.getInstance();
        // Reconnects before sending if the connection has dropped.
        if (!connection.isConnected()) connection.reconnect();

        sendRequest(CommandUtils.onCreateOTACheckPacket(firmwareVersionResponse));
    }


}
