/*
 * Runs the main screen as a three-page pager: index 0 is the device page, index 1 the function
 * page and index 2 the mode detail page. Which swipe directions are allowed depends on the current
 * page, the scroll state and what the function page is showing. While resumed, the activity binds
 * to the request service and the scan service, and it starts a scan as soon as the scan service
 * connects. Scan broadcasts lead to reconnecting the last connected device. Callbacks from child
 * fragments record notification and second-page state, which onBackPressed uses to step back one
 * level at a time. Tutorials are shown as back-stack fragments on the first visit to page 0 or 1.
 */
package com.taltazo.tittle.android.main;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.android.device.DeviceFragment;
import com.taltazo.tittle.android.main.notification.NotificationFragment;
import com.taltazo.tittle.android.service.ServicePreferences;
import com.taltazo.tittle.android.service.scan.ScanDevicesService;
import com.taltazo.tittle.android.tutorial.DeviceTutorialFragment;
import com.taltazo.tittle.android.tutorial.FirstFunctionTutorialFragment;
import com.taltazo.tittle.android.tutorial.TutorialActionListener;
import com.taltazo.tittle.support.control.MainPagerAdapter;
import com.taltazo.tittle.support.service.ConnectIntentService;
import com.taltazo.tittle.support.service.ScanningBroadcastReceiver;
import com.taltazo.tittle.support.service.SendRequestService;
import com.taltazo.tittle.support.service.notification.RegistrationIntentService;
import com.taltazo.tittle.support.socket.CommandConnection;
import com.taltazo.tittle.support.utils.BaseSqlActivity;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.PrefKey;
import com.taltazo.tittle.support.utils.constants.PrefKey.Mode;
import com.taltazo.tittle.support.view.SwipeControlViewPager;

/**
 * Each implemented interface is a callback target: page changes from the pager, mode changes, scan
 * results, notification open and close, function page switches and tutorial skips. The fields
 * below hold the state these callbacks share.
 */
public class MainActivity extends BaseSqlActivity<DatabaseHelper>
        implements ViewPager.OnPageChangeListener,
        ModeChangeCallback,
        ScanningBroadcastReceiver.OnScanningReceiver,
        NotificationFragment.OnNotificationClicked,
        MainFragment.OnFunctionPageListener, TutorialActionListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private SwipeControlViewPager mViewPager;

    private MainPagerAdapter mPagerAdapter;

    private Prefs prefs;

    /**
     * Set only by the connection callbacks, so onPause unbinds only a connection that actually
     * came up; unbinding a connection that is not registered would throw an
     * IllegalArgumentException.
     */
    private boolean mRequestBound = false;

    private ServiceConnection mCommandConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mRequestBound = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mRequestBound = false;
        }
    };

    private ScanDevicesService mScanService;

    /**
     * The cast to LocalBinder works only because ScanDevicesService runs in this process. A scan
     * starts each time this connection reports connected.
     */
    private ServiceConnection mScanDeviceSc = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ScanDevicesService.LocalBinder binder = (ScanDevicesService.LocalBinder) service;
            mScanService = binder.getService();
            startScanService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mScanService = null;
        }
    };
    /**
     * Registered in onResume and unregistered in onPause on the local broadcast channel for
     * ServicePreferences.SCAN_DEVICES, so scan callbacks arrive only while the activity is
     * resumed.
     */
    private ScanningBroadcastReceiver mDeviceScannedReceiver;
    /**
     * Dismissed when a scan completes or no Wi-Fi is found, and only if it exists and is showing.
     */
    private ProgressDialog vProgressDialog;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout vCoordinatorLayout;
    /**
     * The next four fields are filled by the notification and function-page callbacks.
     * onBackPressed reads them to decide what one back press undoes.
     */
    private MainFragment mMainFragment;
    private boolean isNotificationOpen;
    private boolean isSecondFunctionPage;
    private NotificationFragment notificationFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Initialize views and services in this step.
        initializeActivity();
    }

    /**
     * ButterKnife must bind first so vCoordinatorLayout exists before any snackbar. The adapter is
     * set before setCurrentItem(1), so the pager opens on the function page. It starts with only
     * LEFT allowed, the same restriction updateViewPagerSwipeControl applies whenever page 1 is
     * idle.
     */
    private void initializeActivity() {
        ButterKnife.bind(this);

        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        mViewPager = (SwipeControlViewPager) findViewById(R.id.container);

        // Only allow left swipe on first opening.
        mViewPager.setAllowedSwipeDirection(SwipeControlViewPager.SwipeDirection.LEFT);

        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(1);
        prefs = Prefs.getInstance();

        mDeviceScannedReceiver = new ScanningBroadcastReceiver(this);
        startGetGcmToken();

    }

    /**
     * The receiver and the request-service binding are undone in onPause. The scan-service binding
     * is undone only in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mDeviceScannedReceiver,
                new IntentFilter(ServicePreferences.SCAN_DEVICES));

        // Bind to the service
        Intent intent = new Intent(this, SendRequestService.class);
        bindService(intent, mCommandConnection, Context.BIND_AUTO_CREATE);

        Intent scanIntent = new Intent(this, ScanDevicesService.class);
        bindService(scanIntent, mScanDeviceSc, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeviceScannedReceiver);

        // Unbind from the service
        if (mRequestBound) {
            unbindService(mCommandConnection);
            mRequestBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mScanService is non-null only between onServiceConnected and onServiceDisconnected, so
        // unbinding happens only for a connection that was established.
        if (mScanService != null) {
            unbindService(mScanDeviceSc);
        }
    }

    /**
     * Starts the service that fetches the GCM token.
     */
    private void startGetGcmToken() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

    private void startScanService() {
        if (mScanService != null) {
            mScanService.startScanDevices();
        }
    }

    /**
     * LAMP and FRIENDS have no detail page, so the method returns before touching the pager. Any
     * other mode is loaded into the fragment registered at index 2; this cast expects that page to
     * exist already. Afterwards all directions are allowed so the user can swipe back from the
     * detail page.
     */
    @Override
    public void updateMode(int mode, boolean isAutoChangePage) {
        if (mode == Mode.LAMP || mode == Mode.FRIENDS) {
            return;
        }
        ModeDetailContainerFragment detailContainerFragment = (ModeDetailContainerFragment) mPagerAdapter.getRegisteredFragment(2);
        detailContainerFragment.onModeDetailEnter(mode);
        if (isAutoChangePage) mViewPager.setCurrentItem(2, true);
        mViewPager.setAllowedSwipeDirection(SwipeControlViewPager.SwipeDirection.ALL);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * On page 0, swiping is opened up as if dragging. For pages 0 and 1, the tutorial appears
     * while its preference is still true; true is the default when the key was never stored.
     * Example: on a fresh install, the first visit to page 0 shows DeviceTutorialFragment; after a
     * skip writes false, it never shows again. Each tutorial is put on the back stack so
     * onTutorialSkipClicked can pop it.
     */
    @Override
    public void onPageSelected(int position) {
        prefs = Prefs.getInstance();
        if (position == 0) {
            updateViewPagerSwipeControl(ViewPager.SCROLL_STATE_DRAGGING);
            if (prefs.getValue(PrefKey.FIRST_TO_DEVICE_PAGE, true)) {
                getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.tutorial_content, new DeviceTutorialFragment(), DeviceTutorialFragment.TAG)
                        .commit();
            }
            if (mPagerAdapter.getRegisteredFragment(0) != null) {
                ((DeviceFragment) mPagerAdapter.getRegisteredFragment(0)).updateLoadingStatus();
            }
        } else if (position == 1) {
            if (prefs.getValue(PrefKey.FIRST_TO_FUNCTION_PAGE, true)) {
                getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.tutorial_content, new FirstFunctionTutorialFragment(), FirstFunctionTutorialFragment.TAG)
                        .commit();
            }
            // The registered fragment can be null before the adapter has created it, so the
            // refresh is skipped in that case.
            MainFragment mainFragment = (MainFragment) mPagerAdapter.getRegisteredFragment(1);
            if (mainFragment != null) {
                mainFragment.updateSelections();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once the pager settles on page 1, the detail page drops its animation child. The next
        // updateMode then loads it again from scratch.
        if (mViewPager.getCurrentItem() == 1 && state == ViewPager.SCROLL_STATE_IDLE) {
            ModeDetailContainerFragment detailContainerFragment =
                    (ModeDetailContainerFragment) mPagerAdapter.getRegisteredFragment(2);
            if (detailContainerFragment != null) {
                detailContainerFragment.onModeDetailExited();
            }
        }
        updateViewPagerSwipeControl(state);
    }

    /**
     * Dragging always allows all directions so a gesture in progress is not cut off. Otherwise the
     * current page decides. Example: settling on page 1 leaves only LEFT, while settling on page 0
     * or page 2 gives ALL.
     */
    private void updateViewPagerSwipeControl(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mViewPager.setAllowedSwipeDirection(SwipeControlViewPager.SwipeDirection.ALL);
        } else {
            int currentItem = mViewPager.getCurrentItem();
            if (currentItem == 1) {
                mViewPager.setAllowedSwipeDirection(SwipeControlViewPager.SwipeDirection.LEFT);
            } else {
                mViewPager.setAllowedSwipeDirection(SwipeControlViewPager.SwipeDirection.ALL);
            }
        }
    }

    /**
     * Handled in order: from the detail page go back to the function page; on page 1 close an open
     * notification, else leave the second function page. The activity finishes only when the
     * fragment back stack is empty. A press while a back-stack entry exists, such as a tutorial,
     * is consumed here without action.
     */
    @Override
    public void onBackPressed() {
        if (mViewPager.getCurrentItem() == 2) {
            mViewPager.setCurrentItem(1, true);
        } else if (mViewPager.getCurrentItem() == 1 && isNotificationOpen && notificationFragment != null) {
            notificationFragment.onDisplayNotificationList();
        } else if (mViewPager.getCurrentItem() == 1 && isSecondFunctionPage && mMainFragment != null) {
            isSecondFunctionPage = false;
            mMainFragment.onFirstFunctionPageClicked();
        } else if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            super.onBackPressed();
        }
    }

    @Override
    public void onUpdated() {
        // Both scan callbacks try to reconnect the device saved under PrefKey.LAST_CONNECTED_MAC.
        // reconnectLastDevice ignores a null device.
        reconnectLastDevice(getHelper().getDeviceByMacAddress(prefs.getValue(PrefKey.LAST_CONNECTED_MAC, "")));
    }

    @Override
    public void onCompleted() {
        if (vProgressDialog != null && vProgressDialog.isShowing()) {
            vProgressDialog.dismiss();
        }
        // Any progress dialog is closed before the reconnect attempt. The MAC lookup uses an
        // empty-string default when no device was saved.
        reconnectLastDevice(getHelper().getDeviceByMacAddress(prefs.getValue(PrefKey.LAST_CONNECTED_MAC, "")));

    }

    /**
     * A null device, for example when no saved MAC matches a stored device, does nothing. So does
     * an existing connection reported by CommandConnection. Otherwise ConnectIntentService
     * receives ACTION_CONNECT with the device as an extra.
     */
    private void reconnectLastDevice(Device device) {
        if (device != null) {
            CommandConnection commandConnection = CommandConnection.getInstance();
            if (commandConnection.isConnected()) {
                return;
            }
            Log.d("rush", "start reconnect last device");
            Intent intent = new Intent(this, ConnectIntentService.class);
            intent.setAction(ConnectIntentService.ACTION_CONNECT);
            intent.putExtra(ConnectIntentService.EXTRA_CONNECT_DEVICE, device);
            startService(intent);
        }
    }

    @Override
    public void onNoWifiFound() {
        if (vProgressDialog != null && vProgressDialog.isShowing()) {
            vProgressDialog.dismiss();
        }

        // The snackbar is anchored on the coordinator layout bound in initializeActivity.
        Snackbar snackbar = Snackbar.make(vCoordinatorLayout, getString(R.string.no_wifi), Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Swiping is locked entirely while a notification is open. The fragment is kept so a back
     * press can return it to its list.
     */
    @Override
    public void onNotificationOpened(NotificationFragment notificationFragment) {
        isNotificationOpen = true;
        this.notificationFragment = notificationFragment;
        mViewPager.setAllowedSwipeDirection(SwipeControlViewPager.SwipeDirection.NONE);
    }

    @Override
    public void onNotificationClosed(NotificationFragment notificationFragment) {
        isNotificationOpen = false;
        this.notificationFragment = notificationFragment;
        // LEFT is restored only when on page 1, matching the resting rule of
        // updateViewPagerSwipeControl.
        if (mViewPager.getCurrentItem() == 1) {
            mViewPager.setAllowedSwipeDirection(SwipeControlViewPager.SwipeDirection.LEFT);
        }
    }

    @Override
    public void onMoreFunctionClicked(MainFragment mainFragment) {
        // to disable notification page swiping from swiping left
        mViewPager.setAllowedSwipeDirection(SwipeControlViewPager.SwipeDirection.NONE);
        // Recorded so the next back press on page 1 returns to the first function page instead of
        // finishing.
        this.isSecondFunctionPage = true;
        this.mMainFragment = mainFragment;
    }

    @Override
    public void onFirstFunctionClicked() {
        // to enable notification page swiping again
        mViewPager.setAllowedSwipeDirection(SwipeControlViewPager.SwipeDirection.LEFT);
    }

    /**
     * Pops the tutorial entry pushed in onPageSelected, then stores the flag that matches the tag
     * so that tutorial is not shown again. An unknown tag only pops. The tag must be non-null.
     */
    @Override
    public void onTutorialSkipClicked(String targetFragmentTag) {
        getSupportFragmentManager().popBackStack();
        if (targetFragmentTag.equals(FirstFunctionTutorialFragment.TAG)) {
            prefs.putValue(PrefKey.FIRST_TO_FUNCTION_PAGE, false);
        } else if (targetFragmentTag.equals(DeviceTutorialFragment.TAG)) {
            prefs.putValue(PrefKey.FIRST_TO_DEVICE_PAGE, false);
        }
    }
}
