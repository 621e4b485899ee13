/*
 * Android service that runs the standard device configuration exchange on worker threads and
 * reports results by local broadcast. Each start command reads a ServiceAction extra. The start
 * action builds a new StandardConfigThread whose callbacks post to the main looper, then queues
 * the parcelled connection; the stop action cancels pending work and queues the end request.
 * Received devices are saved through the ORMLite database helper and broadcast to
 * StandardConfigReceiver, and completion of the end request is broadcast too.
 */
package com.taltazo.tittle.android.device.setup.standard.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.android.device.setup.standard.StandardConfigConnection;
import com.taltazo.tittle.android.device.setup.standard.StandardConfigReceiver;
import com.taltazo.tittle.support.service.BundleArgument;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.j256.ormlite.android.apptools.OrmLiteBaseService;

public class StandardConfigService extends OrmLiteBaseService<DatabaseHelper> implements StandardConfigThread.Callback {

    private static final String TAG = StandardConfigService.class.getSimpleName();

    private StandardConfigThread mStandardConfigThread;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Intents whose action matches neither constant are ignored.
            switch (intent.getIntExtra("ServiceAction", 0)){
                case BundleArgument.StandardConfig.Action.START:
                    onStartStandardConfig(intent);
                    break;
                case BundleArgument.StandardConfig.Action.STOP:
                    onStopStandardConfig();
                    break;
                default:
                    break;
            }
        }

        // With START_NOT_STICKY, Android does not recreate the service after its process is
        // killed, so an interrupted exchange is not resumed.
        return Service.START_NOT_STICKY;
    }

    private void onStopStandardConfig() {
        // Requires an earlier start action, which creates mStandardConfigThread. Pending config
        // retries are dropped before the end request is queued with retry count 0.
        mStandardConfigThread.stopAllQueueTasks();
        mStandardConfigThread.queueEndTask(0);
    }

    private void onStartStandardConfig(Intent intent) {
        // Each start creates a fresh thread and replaces the field. prepareHandler must follow
        // start because it needs the thread's looper.
        mStandardConfigThread = new StandardConfigThread(new Handler(Looper.getMainLooper()), StandardConfigService.this);
        mStandardConfigThread.start();
        mStandardConfigThread.prepareHandler();

        if (intent.hasExtra("standardConfigConnection")) {
            StandardConfigConnection configConnection = intent.getParcelableExtra("standardConfigConnection");
            // The first config attempt runs after queueTask's one-second delay, with retry count
            // 0. Without the extra, the thread starts but nothing is queued.
            mStandardConfigThread.queueTask(configConnection, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no start action (1) came.
        if (mStandardConfigThread != null) {
            mStandardConfigThread.quit();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStandardConfigFirstAckReceived() {

    }

    @Override
    public void onDeviceInfoReceived(Device device) {
        // Arrives on the main looper through the handler given to the thread. A null device is
        // dropped without a save or a broadcast.
        if (device != null) {
            Log.d(TAG, "onDeviceInfoReceived with device: " + device.getName());

            // The save runs synchronously on the main thread and completes before the broadcast is
            // sent.
            getHelper().saveDevice(device);

            Intent intent = new Intent(StandardConfigReceiver.STANDARD_CONFIG_RECEIVER);
            intent.putExtra("ServiceAction", BundleArgument.StandardConfig.Action.ON_DEVICE_RECEIVED);
            intent.putExtra("standard.config.device", device);

            LocalBroadcastManager.getInstance(StandardConfigService.this).sendBroadcast(intent);
        }
    }

    @Override
    public void onStandardConfigFailed() {
        // Quits only the config thread's looper; no broadcast reports the failure.
        mStandardConfigThread.quit();
    }

    @Override
    public void onStandardConfigEndCompleted() {
        // Tells the receiver that the end request was acknowledged, reusing the STOP action value.
        Intent intent = new Intent(StandardConfigReceiver.STANDARD_CONFIG_RECEIVER);
        intent.putExtra("ServiceAction", BundleArgument.StandardConfig.Action.STOP);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
