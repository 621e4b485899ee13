/*
 * Sends raw command bytes to the device over the socket held by the shared CommandConnection and
 * turns replies into local broadcasts. sendRequest writes on a background HandlerThread,
 * reconnecting first when the socket is closed or the stored connection time is two minutes old,
 * and hands the socket to a SimpleResponseThread whose reply arrives in onResponseReceived. The
 * reply is wrapped in an intent chosen by the connection's action type and broadcast locally, and
 * only then is the action lock released. A lock taken with lockAction is therefore released by a
 * reply broadcast or by giving up after the retries.
 */
package com.taltazo.tittle.support.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteBaseService;
import com.taltazo.tittle.android.device.firmware.smart.FirmwareUpdateService;
import com.taltazo.tittle.android.device.setup.standard.service.SimpleResponseThread;
import com.taltazo.tittle.support.socket.CommandConnection;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.PrintUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class CommandService extends OrmLiteBaseService<DatabaseHelper>
        implements ResponseBroadcastReceiver.AnimationResultReceiver, SimpleResponseThread.Callback {

    /**
     * Handed out by onBind so clients in the same process can call this service directly.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Registered in onCreate for local "command_result" intents and removed in onDestroy, with
     * this service as its callback target.
     */
    private ResponseBroadcastReceiver mCommandResponseReceiver;

    /**
     * Extra key for the reply bytes in every result intent built here.
     */
    public static final String EXTRA_RESULT_BYTE = "resultByteArray";
    public static final String EXTRA_ACTION = "commandAction";

    protected CommandConnection connection;
    private static final String TAG = CommandService.class.getSimpleName();

    private SimpleResponseThread mSimpleResponseThread;

    @Override
    public void onCreate() {
        super.onCreate();
        connection = CommandConnection.getInstance();

        mCommandResponseReceiver = new ResponseBroadcastReceiver(this);
        Log.d(TAG, "onCreateBroadcastReceiver: " + toString());
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommandResponseReceiver,
                new IntentFilter("command_result"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Read again on each bind, so the service uses whatever CommandConnection instance is
        // current then.
        connection = CommandConnection.getInstance();
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommandResponseReceiver);
    }

    /**
     * Broadcasts the intent with the given action, then unlocks the action
     */
    public void sendBroadcast(Intent intent, int action) {
        intent.putExtra(EXTRA_ACTION, action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // Unlocking after the broadcast frees the connection for the next command once a reply has
        // been passed on.
        connection.unlockAction();
    }

    public void sendBroadcast(byte[] response) {
        // Timer replies go to "timer_request_result", firmware update replies to
        // FirmwareUpdateService.BROADCAST_ACTION, and anything else to "command_result", which
        // this service's own receiver also listens for.
        if (connection.getActionType() == CommandConnection.ACTION_TIMER) {
            sendBroadcast(onCreateTimerResultIntent(response));
        } else if (connection.getActionType() == CommandConnection.ACTION_FIRMWARE_UPDATE) {
            sendBroadcast(onCreateUpdateResultIntent(response));
        } else {
            sendBroadcast(onCreateResultIntent(response));
        }
    }

    private Intent onCreateUpdateResultIntent(byte[] response) {
        Intent intent = new Intent(FirmwareUpdateService.BROADCAST_ACTION);
        intent.putExtra(EXTRA_RESULT_BYTE, response);
        return intent;
    }

    /**
     * Overrides Context.sendBroadcast so that broadcasts from this service go through
     * LocalBroadcastManager, are tagged with the connection's current action code and unlock the
     * action.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        sendBroadcast(intent, connection.getAction());
    }

    protected Intent onCreateResultIntent(byte[] result) {
        Intent resultIntent = new Intent("command_result");
        resultIntent.putExtra(EXTRA_RESULT_BYTE, result);
        return resultIntent;
    }

    public Intent onCreateTimerResultIntent(byte[] result) {
        Intent resultIntent = new Intent("timer_request_result");
        resultIntent.putExtra(EXTRA_RESULT_BYTE, result);
        return resultIntent;
    }

    protected Socket getSocket() {
        // The outcome of reconnect is not checked; the caller gets whatever socket the connection
        // holds afterwards.
        if (connection.getSocket().isClosed()) {
            reconnect();
        }
        return connection.getSocket();
    }


    /**
     * Drops the current link and connects again to the same device, returning whether that connect
     * succeeded.
     */
    protected boolean reconnect() {

        Log.d(TAG, "Reconnecting");
        connection.disconnect();

        return connection.connect(connection.getDevice()).isSuccess();
    }

    protected void sendRequest(final byte[] myByteArray) {
        if (myByteArray != null) {
            Log.d(TAG, "Send command: " + PrintUtils.hex(myByteArray));

            //start a thread to perform socket command
            final HandlerThread handlerThread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
            // Each call gets its own thread, which quits once the write succeeds, once it gives
            // up, or after it has started the retry on a new thread.
            handlerThread.start();

            new Handler(handlerThread.getLooper()).post(new Runnable() {
                @Override
                public void run() {

                    try {
                        //check if the connection is expired, if expired, reconnect
                        Prefs prefs = Prefs.getInstance();
                        long lastConnectedTime = prefs.getValue("lastConnectedTime", 0L);
                        long currentTime = SystemClock.elapsedRealtime();

                        // Reconnects only when a time has been stored and at least 120 000 ms have
                        // passed since then; for example, stored at 10 000 and now 130 000 gives
                        // 120 000, so it reconnects and stores the new time.
                        if (lastConnectedTime != 0 && currentTime - lastConnectedTime >= 120 * 1000) {
                            reconnect();
                            prefs.putValue("lastConnectedTime", SystemClock.elapsedRealtime());
                        }

                        Socket socket = getSocket();

                        getSimpleResponseThread().queueTask(0, socket);
                        sendRequest(myByteArray, 0, myByteArray.length, socket);
                        // retry is one field shared by every command thread, so a success here
                        // also clears failures counted for other commands.
                        retry = 0;
                        handlerThread.quit();

                    } catch (final IOException e) {
                        e.printStackTrace();
                        // At most 5 retries in a row; a command that goes through, or one given
                        // up on, resets the count.
                        if (retry < 5) {
                            Log.d(TAG, "Retry command: " + PrintUtils.hex(myByteArray));
                            reconnect();
                            ++retry;

                            // The retry waits 2000 ms on this thread and then sends again from a
                            // fresh thread; the sixth failure in a row finds retry at 5 and takes
                            // the branch below instead.
                            new Handler(handlerThread.getLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // the retry runs on a thread of its own
                                    sendRequest(myByteArray);
                                    handlerThread.quit();
                                }
                            }, 2000);
                        } else {
                            // no reply will come to release the lock
                            retry = 0;
                            connection.unlockAction();
                            handlerThread.quit();
                        }
                    }


                }
            });
        }
    }

    /**
     * Count of consecutive failed sends, read and written by every command thread.
     */
    int retry = 0;


    /**
     * Built and started once, with a handler on the main looper and this service as its callback;
     * prepareHandler runs only after start.
     */
    private SimpleResponseThread getSimpleResponseThread() {
        if (mSimpleResponseThread == null) {
            mSimpleResponseThread = new SimpleResponseThread(new Handler(getMainLooper()), this);
            mSimpleResponseThread.start();
            mSimpleResponseThread.prepareHandler(true);
        }
        return mSimpleResponseThread;
    }

    /**
     * Writes len bytes from off straight to the socket stream. An empty array fails the offset
     * check, because 0 >= 0, and throws IndexOutOfBoundsException, which the caller's IOException
     * handler does not catch; a len of 0 with a valid offset writes nothing.
     */
    private void sendRequest(final byte[] b, final int off, final int len, final Socket socket) throws IOException {
        if (len < 0) {
            throw new IllegalArgumentException("Negative length not allowed");
        }
        if (off < 0 || off >= b.length) {
            throw new IndexOutOfBoundsException("Out of bounds: " + off);
        }


        OutputStream out = socket.getOutputStream();

        DataOutputStream dos = new DataOutputStream(out);
        if (len > 0) {
            dos.write(b, off, len);
        }

    }

    protected boolean isConnected() {
        return connection.isConnected();
    }

    /**
     * Marks the connection busy with the given action until a reply broadcast or a final failure
     * unlocks it; the lock is synchronized on this service.
     */
    protected synchronized void lockAction(int action) {
        connection.lockAction(action);
    }

    /**
     * The animation and transmit callbacks from the response receiver are ignored here; a subclass
     * can override them.
     */
    @Override
    public void onHandleAnimationOn() {
        // Do nothing
    }

    @Override
    public void onHandlePacketTransmitted() {
        // Do nothing
    }

    @Override
    public void onHandleRetransmit() {
        // Do nothing
    }

    @Override
    public void onHandleDataNotReady() {
        // Do nothing

    }

    @Override
    public void onHandlePacketTransmitted(int lastSuccessIndex, byte commandCode) {
        // Do nothing
    }

    /**
     * The SimpleResponseThread callback: the reply is routed by action type and the action is
     * unlocked.
     */
    @Override
    public void onResponseReceived(int what, byte[] result) {
        sendBroadcast(result);
    }

    /**
     * getService gives bound clients this service instance.
     */
    public class LocalBinder extends Binder {

        public CommandService getService() {
            return CommandService.this;
        }
    }
}
