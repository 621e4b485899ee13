/*
 * Drives a firmware upload to a device one packet at a time, moving through a BinaryTransferHolder
 * only when the device acknowledges the current packet. start launches a FirmwareUpdateThread and
 * sends the first packet. Every device reply arrives at onResponseReceived, which sends the next
 * packet, resends the current one, or ends the transfer. The constructor files a Wi-Fi network
 * request, and the network it yields is passed to each new update thread for opening its socket.
 * Progress, completion and failure are posted to the listener through a handler bound to the
 * constructing thread, which must have a looper.
 */
package com.taltazo.tittle.android.device.firmware.manual;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;

import com.taltazo.tittle.android.device.firmware.FirmwareUpdateThread;
import com.taltazo.tittle.android.device.firmware.smart.BinaryTransferHolder;
import com.taltazo.tittle.android.device.setup.standard.service.SimpleResponseThread;
import com.taltazo.tittle.support.utils.CommandUtils;

public class FirmwareUpdateManager implements SimpleResponseThread.Callback {
    private static final String TAG = FirmwareUpdateManager.class.getSimpleName();

    private FirmwareUpdateThread mFirmwareUpdateThread;
    private BinaryTransferHolder mBinaryHolder;
    private FirmwareUpdateListener mCallback;
    private Handler mResponseHandler;
    public Context mContext;
    public NetworkRequest.Builder requestBuilder;
    /**
     * Stays null until onAvailable fires; a start before that gives the update thread a null
     * network.
     */
    public Network mNetwork;

    public FirmwareUpdateManager(final FirmwareUpdateListener callback, Context context) {
        this.mCallback = callback;
        this.mContext = context;
        final ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mResponseHandler = new Handler();
        requestBuilder = new NetworkRequest.Builder();
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Asks the system for a Wi-Fi network; onAvailable records the most recent one.
        cm.requestNetwork(requestBuilder.build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                mNetwork = network;
            }
        });
    }

    /**
     * Returns false when holder is null or has no packets. In the empty case the update thread has
     * already been started.
     */
    public boolean start(String address, BinaryTransferHolder holder) {
        boolean islaunched = false;
        if (holder != null) {
            mFirmwareUpdateThread = new FirmwareUpdateThread(mResponseHandler, this, mCallback, mNetwork);
            mFirmwareUpdateThread.start();
            // Must follow start, because prepareHandler uses the thread's looper.
            mFirmwareUpdateThread.prepareHandler(address);

            mBinaryHolder = holder;
            if (mBinaryHolder.hasNext()) {
                // next is called before getPacket, so the holder is advanced onto its first packet
                // before it is read.
                mBinaryHolder.next();
                mFirmwareUpdateThread.queueTask(mBinaryHolder.getPacket());
                islaunched = true;
            }
        }

        return islaunched;
    }

    @Override
    public void onResponseReceived(int what, byte[] data) {
        if (CommandUtils.isPositiveAck(data)) {
            if (mBinaryHolder.hasNext()) {
                mBinaryHolder.next();
                // Taken now: the holder is dropped when the last packet is acknowledged, which may
                // come before the posted progress runs.
                final long progress = 100L * mBinaryHolder.getPacketIndex() / mBinaryHolder.getNumOfPacketNeeded();
                // With packet index 30 of 120 needed, progress is 100 * 30 / 120 = 25. The 100L
                // makes the product long before the division.
                mResponseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onFirmwareUpdateProgressChanged(progress);
                    }
                });
                mFirmwareUpdateThread.queueTask(mBinaryHolder.getPacket());
            } else {
                // The last packet has been acknowledged: the worker stops and the holder is
                // dropped before completion is posted.
                mFirmwareUpdateThread.quit();
                mBinaryHolder = null;
                mResponseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onFirmwareUpdateCompleted();
                    }
                });
            }
        } else if (CommandUtils.isRetransmitNeeded(data) || CommandUtils.isDataNotReady(data)) {
            mFirmwareUpdateThread.queueTask(mBinaryHolder.getPacket());
        } else {
            mFirmwareUpdateThread.quit();
            mResponseHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onFirmwareUpdateFailed(new Exception("unknown response"));
                }
            });
        }
    }


    public interface FirmwareUpdateListener {
        void onFirmwareUpdateProgressChanged(long progress);

        void onFirmwareUpdateFailed(Exception e);

        void onFirmwareUpdateCompleted();
    }
}
