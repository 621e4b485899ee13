/*
 * Screen where the user downloads the latest firmware before a manual update. When the view is
 * created it starts a DownloadFirmwareThread. Each tap on the action button queues one download,
 * and its progress and outcome come back through the listener methods on the main thread. A
 * failure turns the button into a retry, while success hands the binary to the host activity and
 * turns the button into Next. The host activity must implement Callback.
 */
package com.taltazo.tittle.android.device.firmware.manual;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.taltazo.tittle.android.device.firmware.DownloadFirmwareThread;

public class ManualFirmwareDownloadFragment extends Fragment implements DownloadFirmwareThread.ManualFirmwareListener {
    public static final String TAG = ManualFirmwareDownloadFragment.class.getSimpleName();
    private Callback mCallback;
    private Button vBtnDownload;
    private LinearLayout vHolderDownloadProgress;
    private ProgressBar vProgressDownload;
    private TextView vTextDownloadStatus;
    /**
     * A new worker thread is created each time the view is created.
     */
    private DownloadFirmwareThread mDownloadFirmwareThread;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement Callback.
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
        return inflater.inflate(R.layout.fragment_manual_firmware_download, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onCreateDownloadProgressView(view);
        onCreateActionButton(view);
        // The handler is created on the main thread, so the listener methods below run there and
        // may update views.
        mDownloadFirmwareThread = new DownloadFirmwareThread(new Handler(), this);
        mDownloadFirmwareThread.start();
        // Called after start, as DownloadFirmwareThread requires.
        mDownloadFirmwareThread.prepareHandler();
    }

    private void onCreateDownloadProgressView(View view) {
        vHolderDownloadProgress = ((LinearLayout) view.findViewById(R.id.llManualFirmwareDownloadProgress));
        vProgressDownload = ((ProgressBar) view.findViewById(R.id.firmware_update_progress));
        vTextDownloadStatus = ((TextView) view.findViewById(R.id.firmware_update_status));
    }

    private void onCreateActionButton(View view) {
        vBtnDownload = ((Button) view.findViewById(R.id.btnDownload));
        vBtnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden while a download runs and shown again by either outcome, so the user
                // cannot queue another download mid-run.
                vBtnDownload.setVisibility(View.INVISIBLE);
                mDownloadFirmwareThread.queueTask();
            }
        });
    }

    @Override
    public void onDownloadStart() {
        // The progress panel appears on the first download and resets to 0 on each retry.
        vHolderDownloadProgress.setVisibility(View.VISIBLE);
        vTextDownloadStatus.setText(R.string.firmware_binary_downloading);
        vProgressDownload.setProgress(0);
    }

    @Override
    public void onProgressChanged(long progress) {
        // The percentage is narrowed to int for the progress bar.
        vProgressDownload.setProgress((int) progress);
    }

    @Override
    public void onGetFirmwareLinkFailed() {
        showFirmwareFailedLayout();
    }

    @Override
    public void onDownloadFirmwareFailed() {
        showFirmwareFailedLayout();
    }

    private void showFirmwareFailedLayout() {
        vTextDownloadStatus.setText(R.string.firmware_update_failed_download);
        // The button keeps its download listener, so tapping retry queues another download.
        vBtnDownload.setText(R.string.wifi_setup_method_retry);
        vBtnDownload.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownloadFirmwareCompleted(byte[] result) {
        vTextDownloadStatus.setText(R.string.firmware_update_download_completed);
        // null once the screen is closed: the download is dropped
        if (mCallback != null) mCallback.onDownloadFirmwareCompleted(result);
        vBtnDownload.setVisibility(View.VISIBLE);
        vBtnDownload.setText(R.string.device_setup_tittle_next);
        // Replaces the download listener, so after success the button only moves on to the next
        // step.
        vBtnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onDownloadCompletedNextClicked();
            }
        });

    }

    /**
     * Implemented by the host activity. It receives the firmware binary once the download
     * succeeds, and the Next tap after that.
     */
    public interface Callback {
        void onDownloadCompletedNextClicked();

        void onDownloadFirmwareCompleted(byte[] firmwareBinary);
    }
}
