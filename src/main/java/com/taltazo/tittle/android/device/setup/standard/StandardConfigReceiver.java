/*
 * Routes broadcasts to a Callback according to the int extra "ServiceAction". STOP calls
 * onStandardConfigCompleted, and ON_DEVICE_RECEIVED passes the Device parcelable stored under
 * "standard.config.device" to onDeviceInfoReceived. Any other value is only logged.
 */
package com.taltazo.tittle.android.device.setup.standard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.support.service.BundleArgument;

public class StandardConfigReceiver extends BroadcastReceiver {

    public interface Callback {

        void onStandardConfigCompleted();
        void onDeviceInfoReceived(Device device);
    }


    private static final String TAG = StandardConfigReceiver.class.getSimpleName();
    public static final String STANDARD_CONFIG_RECEIVER = StandardConfigReceiver.class.getSimpleName();

    /**
     * Called in onReceive without a null check, so a non-null callback must be passed in.
     */
    private Callback mCallback;

    public StandardConfigReceiver(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, which falls to the default branch unless one of the action
        // constants equals 0.
        int action = intent.getIntExtra("ServiceAction", 0);

        switch (action) {
            case BundleArgument.StandardConfig.Action.STOP:
                Log.d(TAG, "onReceive: STOP");
                mCallback.onStandardConfigCompleted();
                break;
            case BundleArgument.StandardConfig.Action.ON_DEVICE_RECEIVED:
                Log.d(TAG, "onReceive: ON_DEVICE_RECEIVED");
                mCallback.onDeviceInfoReceived(intent.getParcelableExtra("standard.config.device"));
                break;
            default:
                Log.e(TAG, "Received unknown action");
        }
    }
}
