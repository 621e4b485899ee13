/*
 * Sends previously downloaded firmware bytes to the bulb and shows the transfer's progress, then
 * offers a retry or lets the user continue. The bytes arrive through the arguments set by
 * newInstance. onCreate rejects a missing argument and builds a FirmwareUpdateManager with this
 * fragment as its listener. onViewCreated binds the views and then starts the transfer to
 * CommandUtils.apAddress, wrapped in a BinaryTransferHolder. The listener callbacks update the
 * progress bar, the status text and the single action button, whose click handler is replaced for
 * each state; completion and the next click are reported to the host activity through Callback.
 */
package com.taltazo.tittle.android.device.firmware.manual;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.device.firmware.smart.BinaryTransferHolder;
import com.taltazo.tittle.support.utils.CommandUtils;

public class ManualFirmwareUpdateFragment extends Fragment implements FirmwareUpdateManager.FirmwareUpdateListener {

    public static final String TAG = ManualFirmwareUpdateFragment.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores the firmware bytes and onCreate reads them back.
     */
    private static final String ARG_BYTES = "firmware.bytes";

    public Context mContext;

    private byte[] mFirmwareBytes;

    private LinearLayout vHolderDownloadProgress;
    private Button vBtnAction;
    private TextView vTextDownloadStatus;
    private ProgressBar vProgressUpdate;

    private FirmwareUpdateManager mFirmwareUpdateManager;

    /**
     * Set from the attaching context, so the host has to implement Callback or the cast in
     * onAttach throws; it is null after onDetach.
     */
    private Callback mCallback;

    public interface Callback {
        void onUpdateCompleted();
        void onUpdateCompleteNextClicked();

    }

    public static ManualFirmwareUpdateFragment newInstance(byte[] firmwareBytes) {
        ManualFirmwareUpdateFragment fragment = new ManualFirmwareUpdateFragment();
        Bundle args = new Bundle();
        args.putByteArray(ARG_BYTES, firmwareBytes);
        fragment.setArguments(args);
        return fragment;
    }

    public ManualFirmwareUpdateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Only the presence of the key is checked, and the fragment refuses to start without it.
        if (getArguments() == null || !getArguments().containsKey(ARG_BYTES)) {
            throw new RuntimeException("firmware bytes cannot be null");
        }
        mContext = getActivity().getApplicationContext();
        mFirmwareBytes = getArguments().getByteArray(ARG_BYTES);

        // Created once per fragment instance, so a retry reuses the same manager.
        mFirmwareUpdateManager = new FirmwareUpdateManager(this, mContext);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = (Callback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manual_firmware_update, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onCreateDownloadProgressView(view);

        onCreateActionButton(view);

        // The transfer starts each time the view is created, after the views it updates have been
        // bound.
        startFirmwareUpdate();
    }

    private void startFirmwareUpdate() {
        // Each call wraps the bytes in a new BinaryTransferHolder, so a retry starts from a fresh
        // holder.
        mFirmwareUpdateManager.start(CommandUtils.apAddress(), new BinaryTransferHolder(mFirmwareBytes));
    }

    private void onCreateDownloadProgressView(View container) {
        vHolderDownloadProgress = (LinearLayout) container.findViewById(R.id.llManualFirmwareDownloadProgress);
        vProgressUpdate = (ProgressBar) container.findViewById(R.id.firmware_update_progress);
        vTextDownloadStatus = (TextView) container.findViewById(R.id.firmware_update_status);
    }

    private void onCreateActionButton(View container) {
        vBtnAction = (Button) container.findViewById(R.id.btnNext);
        vBtnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any result arrives, the button only hides itself; the completion and
                // failure callbacks give it real actions.
                vBtnAction.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onFirmwareUpdateProgressChanged(long progress) {
        // The long progress value is narrowed to int for the progress bar.
        vProgressUpdate.setProgress((int) progress);
    }

    @Override
    public void onFirmwareUpdateCompleted() {
        // The status text joins the completion and restart messages with a newline.
        vTextDownloadStatus.setText(getString(R.string.firmware_update_completed) + "\n" + getString(R.string.firmware_manual_update_restart));

        vBtnAction.setText(R.string.device_setup_tittle_next);
        vBtnAction.setVisibility(View.VISIBLE);
        // The host is notified when the update finishes, before the button is rewired to advance
        // the flow.
        mCallback.onUpdateCompleted();
        vBtnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onUpdateCompleteNextClicked();
            }
        });
    }

    @Override
    public void onFirmwareUpdateFailed(Exception exception) {
        vBtnAction.setText(R.string.wifi_setup_method_retry);
        // On failure the progress bar is made visible again and the button turns into retry, which
        // hides itself and restarts the transfer.
        vProgressUpdate.setVisibility(View.VISIBLE);
        vBtnAction.setVisibility(View.VISIBLE);
        vBtnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vBtnAction.setVisibility(View.INVISIBLE);
                startFirmwareUpdate();
            }
        });
    }

}
