/*
 * Listens for device replies on a fixed UDP port on its own worker thread and passes each parsed
 * reply to a callback. Each queued message makes the worker block for one packet, post the
 * packet's handling to the response handler, then queue the next message, so receiving continues
 * until quit. quit closes the shared socket, which ends a blocked receive, and clears the worker
 * handler so no retry is queued.
 */
package com.taltazo.tittle.android.service.scan;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.android.device.setup.standard.service.ResponseHandlerThread;
import com.taltazo.tittle.support.utils.CommandUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class UdpServerThread extends ResponseHandlerThread {
    private static final String TAG = UdpServerThread.class.getSimpleName();

    private static final int SERVER_PORT = 12345;

    private Handler mWorkerHandler;
    private Handler mResponseHandler;

    private DatagramSocket mDatagramSocket;

    private Callback mCallback;

    public UdpServerThread(Handler responseHandler, Callback callback){
        super(TAG);
        mResponseHandler = responseHandler;
        mCallback = callback;
    }

    /**
     * Must run after start so that getLooper has a Looper; until it runs, queueTask does nothing.
     */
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

    @Override
    public boolean quit() {
        if (mDatagramSocket != null) {
            mDatagramSocket.close();
            mDatagramSocket = null;
        }
        mWorkerHandler = null;
        return super.quit();
    }

    public void queueTask(){
        if (mWorkerHandler != null) {
            Log.d(TAG, "queueTask");
            mWorkerHandler.sendEmptyMessage(0);
        }
    }

    private void handleRequest() {
        try {
            // A new buffer on each call keeps the packet read by the posted Runnable from being
            // overwritten by the next receive.
            byte[] buf = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);

            // One socket for every round: a new one per round would leave the old ones bound.
            if (mDatagramSocket == null) {
                DatagramSocket socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(SERVER_PORT));
                mDatagramSocket = socket;
            }

            mDatagramSocket.receive(packet);

            mResponseHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The received data is usually shorter than the raw buffer,
                    // so copy only the bytes actually received.
                    byte[] data = new byte[packet.getLength()];
                    // Example: a 20-byte reply at offset 0 gives a 20-byte array, which passes the
                    // 15-byte check below.
                    System.arraycopy(packet.getData(), packet.getOffset(), data, 0, packet.getLength());

                    log(data);

                    if (data.length >= 15) {
                        mCallback.onReceiveDeviceInfo(CommandUtils.getDeviceInfo(data));
                    }
                }
            });

            // Queued only after a packet has arrived, so at most one receive waits at a time.
            queueTask();
        } catch (Exception e) {
            e.printStackTrace();
            // After quit the handler is null, so the exception from the closed socket ends the
            // loop instead of retrying every 1000 ms.
            if (mWorkerHandler != null) {
                Log.d(TAG, "retry in 1 sec");
                mWorkerHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    public interface Callback {
        void onReceiveDeviceInfo(Device device);
    }
}
