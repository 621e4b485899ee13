/*
 * Coordinates three parts on the UI thread: the pager fragments, a background EspTouch run and
 * SmartConfigService, which it reaches through a bound-service connection. mEsptouchTask marks the
 * only run whose results still count; cancelSetup clears it, so results that arrive late from an
 * interrupted run are dropped. The service reference exists only between onServiceConnected and
 * onServiceDisconnected, so every use checks it for null. onDestroy cancels before unbinding, so
 * the service is told to stop while it can still be reached.
 */
package com.taltazo.tittle.android.device.setup.smart;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.service.SmartConfigService;
import com.taltazo.tittle.support.utils.BaseSqlActivity;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

/**
 * Smart config: page 0 shows the lamp, page 1 takes the Wi-Fi password. Connect runs the EspTouch
 * provisioning off the UI thread; once a lamp has answered, SmartConfigService finds it on the
 * network, stores and connects it, and the scanning screen offers Done (RESULT_OK).
 */
public class DeviceSmartConfigActivity extends BaseSqlActivity<DatabaseHelper>
        implements DeviceSetupWifiFragment.OnWifiSetupCallback,
        DeviceSetupScanningFragment.OnSetupResultCallback {

    @BindView(R.id.device_setup_pager)
    ViewPager vViewPager;
    @BindView(R.id.device_setup_pager_indicator)
    CirclePageIndicator vPageIndicator;

    private DeviceSetupAdapter mAdapter;
    private SmartConfigService mSmartConfigService;
    private EsptouchTask mEsptouchTask;

    /**
     * Binding is asynchronous: mSmartConfigService stays null until onServiceConnected runs some
     * time after bindService in onCreate.
     */
    private final ServiceConnection mSmartConfigConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mSmartConfigService = ((SmartConfigService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mSmartConfigService = null;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_smart_config);
        ButterKnife.bind(this);

        mAdapter = new DeviceSetupAdapter(getSupportFragmentManager());
        vViewPager.setAdapter(mAdapter);
        vPageIndicator.setViewPager(vViewPager);
        // Page 1 is the Wi-Fi page, and it is asked to refresh each time the user swipes to it.
        vPageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    getWifiParentFragment().refresh();
                }
            }
        });

        bindService(new Intent(this, SmartConfigService.class), mSmartConfigConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        cancelSetup();
        unbindService(mSmartConfigConnection);
        super.onDestroy();
    }

    private DeviceSetupWifiParentFragment getWifiParentFragment() {
        // The cast requires the adapter to put a DeviceSetupWifiParentFragment at position 1.
        return (DeviceSetupWifiParentFragment) mAdapter.getRegisteredFragment(1);
    }

    @Override
    public void onSetupStart(String ssid, String bssid, String password, String isHidden, String taskCount) {
        getWifiParentFragment().showConnecting();

        // taskCount arrives as text; a value that is not a number makes parseInt throw here,
        // before any task starts.
        final int expectResultCount = Integer.parseInt(taskCount);
        final EsptouchTask task = new EsptouchTask(ssid, password, this);
        // Recorded before the thread starts, so a cancel during the run can interrupt this task
        // and mark its results as stale.
        mEsptouchTask = task;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread for the whole provisioning run. The results are then
                // posted back to the UI thread, because the fragments may only be touched there.
                final List<IEsptouchResult> results = task.executeForResults(expectResultCount);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onEsptouchResults(task, results);
                    }
                });
            }
        }).start();
    }

    /**
     * A lamp that took the network is on it now: SmartConfigService tells it the phone's address
     * and waits for its record. None answering (wrong password, no lamp) fails the setup.
     */
    private void onEsptouchResults(EsptouchTask task, List<IEsptouchResult> results) {
        // Compares by identity with the current task: after cancelSetup, or after a newer
        // onSetupStart, the field no longer holds this task, so its results are ignored.
        if (task != mEsptouchTask) {
            // cancelled
            return;
        }
        mEsptouchTask = null;
        // An unbound service also counts as failure, because without it nothing would go on to
        // find the lamp on the network.
        if (results.isEmpty() || mSmartConfigService == null) {
            getWifiParentFragment().showFailed();
        } else {
            mSmartConfigService.startSmartConfig();
        }
    }

    private void cancelSetup() {
        if (mEsptouchTask != null) {
            // The interrupt ends the blocked run, and clearing the field makes onEsptouchResults
            // drop whatever that run returns.
            mEsptouchTask.interrupt();
            mEsptouchTask = null;
        }
        if (mSmartConfigService != null) {
            mSmartConfigService.stopSmartConfig();
        }
    }

    @Override
    public void onSetupCompleted() {
        // RESULT_OK lets DeviceConfigTypeActivity close as well and return to the device list.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Back from the failed screen: the Wi-Fi page again, to retry with another password.
     */
    @Override
    public void onSetupFailed() {
        getWifiParentFragment().refresh();
    }
}
