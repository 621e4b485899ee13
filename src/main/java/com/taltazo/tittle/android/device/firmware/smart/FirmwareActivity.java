/*
 * Screen that downloads the firmware image and hands it to FirmwareUpdateService to send, showing
 * progress and the outcome. It requires a FirmwareVersionResponse extra, starts
 * DownloadFirmwareLoader on create, and binds the update service and CommandService on every
 * resume. The download and the binding can finish in either order, so a finished image waits in
 * mFirmwareBytes until the service connects, and the connection callback then starts the send.
 * Progress arrives as local "firmware_update_progress" broadcasts from both the download and the
 * packet sending. The end of the update is shown in a dialog that closes the screen.
 */
package com.taltazo.tittle.android.device.firmware.smart;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.timer.listener.TimerResultListener;
import com.taltazo.tittle.support.service.CommandService;
import com.taltazo.tittle.support.utils.constants.LoaderIds;

public class FirmwareActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<byte[]>,
        TimerResultListener {
    public static final String EXTRA_FIRMWARE_VERSION = "firmware_version";

    @BindView(R.id.firmware_update_progress)
    ProgressBar vProgressFirmwareUpdate;
    @BindView(R.id.firmware_update_version_available)
    TextView vTextVersionAvailable;
    @BindView(R.id.firmware_update_status)
    TextView vTextUpdateStatus;

    private BroadcastReceiver mFirmwareUpdateReceiver;
    private FirmwareVersionResponse firmwareVersionResponse;
    private FirmwareUpdateService mRequestService;
    private boolean mRequestBound = false;
    /** Downloaded while the update service was not bound; sent once it is. */
    private byte[] mFirmwareBytes;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Without the version extra there is nothing to build the check packet from, so the screen
        // fails at once.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_FIRMWARE_VERSION)) {
            throw new RuntimeException("firmware version must pass to FirmwareActivity");
        }
        firmwareVersionResponse = intent.getParcelableExtra(EXTRA_FIRMWARE_VERSION);
        mFirmwareUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (vProgressFirmwareUpdate != null) {
                    // The progress value is a 0-100 percentage sent as a long and cast to int for
                    // the bar.
                    vProgressFirmwareUpdate.setProgress((int) intent.getLongExtra("firmware_update_progress", 0));
                }
            }
        };
        vTextVersionAvailable.setText(getString(R.string.firmware_update_version_available, firmwareVersionResponse.toString()));
        getSupportLoaderManager().initLoader(LoaderIds.DOWNLOAD_FIRMWARE, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the screen is resumed, so progress broadcasts sent
        // while it is paused are not shown.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFirmwareUpdateReceiver, new IntentFilter("firmware_update_progress"));
        // Bind to FirmwareUpdateService and CommandService
        Intent intent = new Intent(this, FirmwareUpdateService.class);
        // Both bindings share one ServiceConnection, which acts only on the FirmwareUpdateService
        // binder.
        bindService(intent, mCommandConnection, Context.BIND_AUTO_CREATE);
        intent = new Intent(this, CommandService.class);
        bindService(intent, mCommandConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFirmwareUpdateReceiver);
        // Unbind from the service
        if (mRequestBound) {
            unbindService(mCommandConnection);
            mRequestBound = false;
        }
    }

    @Override
    public Loader<byte[]> onCreateLoader(int id, Bundle args) {
        return new DownloadFirmwareLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<byte[]> loader, byte[] data) {
        // Destroying the loader delivers this result once; a later initLoader with the same id
        // creates a new loader and downloads again.
        getSupportLoaderManager().destroyLoader(loader.getId());
        if (data == null) {
            // download failed, close this screen
            new AlertDialog.Builder(this).setMessage(R.string.firmware_update_failed_download)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create()
                    .show();
        } else if (mRequestBound) {
            // The service is already connected, so sending starts now and the bar is reset for the
            // sending phase.
            mRequestService.onStartUpdateFirmware(data, firmwareVersionResponse);
            vProgressFirmwareUpdate.setProgress(0);
            vTextUpdateStatus.setText(R.string.firmware_binary_sending);
        } else {
            // The service is not connected yet, so the image is kept and onServiceConnected starts
            // the send.
            mFirmwareBytes = data;
        }
    }

    @Override
    public void onLoaderReset(Loader<byte[]> loader) {

    }

    @Override
    public void onSent() {
        // The service calls onSent when it finishes; closing the dialog finishes the screen.
        new AlertDialog.Builder(this).setMessage(R.string.firmware_update_completed)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onError() {
        // Shows the wifi message; closing the dialog finishes the screen.
        new AlertDialog.Builder(this).setMessage(R.string.firmware_update_wifi_text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    // connection to the bound services
    private ServiceConnection mCommandConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // CommandService's binder fails this check and is ignored.
            if (service instanceof FirmwareUpdateService.LocalBinder) {
                // Bound to FirmwareUpdateService, cast the IBinder and get the service instance
                FirmwareUpdateService.LocalBinder binder = (FirmwareUpdateService.LocalBinder) service;
                mRequestService = binder.getService();
                // Registering the activity lets the service report the result back to this screen.
                mRequestService.setTimerResultListener(FirmwareActivity.this);
                mRequestBound = true;
                if (mFirmwareBytes != null) {
                    mRequestService.onStartUpdateFirmware(mFirmwareBytes, firmwareVersionResponse);
                    // Cleared so that reconnecting after a later resume does not send the same
                    // image again.
                    mFirmwareBytes = null;
                    vProgressFirmwareUpdate.setProgress(0);
                    vTextUpdateStatus.setText(R.string.firmware_binary_sending);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; mRequestService still holds the old reference.
            mRequestBound = false;
        }
    };
}
