/*
 * Shows the stored lamps in a three-column grid, the selected lamp's name and connection status,
 * and a firmware version notice. onCreate builds the scan and connection receivers and hooks
 * rename and status replies into the inherited response receiver. onResume registers the receivers
 * and binds ScanDevicesService, and onPause undoes both. Taps send connect, switch or disconnect
 * intents to ConnectIntentService, and the results return through onConnected and onDisconnected.
 * Those handlers update the stored device, the adapter selection and the "last_connected_mac_addr"
 * and "connected_ip" preferences. A status reply stores the lamp's version, then a loader fetches
 * the server version, and matchFirmwareVersion compares the two to choose between the refresh and
 * download buttons.
 */
package com.taltazo.tittle.android.device;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.device.firmware.smart.FirmwareActivity;
import com.taltazo.tittle.android.device.firmware.smart.FirmwareVersionResponse;
import com.taltazo.tittle.android.device.firmware.smart.GetFirmwareVersionLoader;
import com.taltazo.tittle.android.device.list.DeviceGridAdapter;
import com.taltazo.tittle.android.device.setup.DeviceConfigTypeActivity;
import com.taltazo.tittle.android.main.CommandBaseFragment;
import com.taltazo.tittle.android.main.TittleApplication;
import com.taltazo.tittle.android.service.scan.ScanDevicesService;
import com.taltazo.tittle.support.control.RecyclerItemClickListener;
import com.taltazo.tittle.support.service.ConnectIntentService;
import com.taltazo.tittle.support.service.ConnectionBroadcastReceiver;
import com.taltazo.tittle.support.service.ResponseBroadcastReceiver;
import com.taltazo.tittle.support.service.ResponseReceiverService;
import com.taltazo.tittle.support.service.ScanningBroadcastReceiver;
import com.taltazo.tittle.support.socket.SocketResponse;
import com.taltazo.tittle.support.utils.constants.LoaderIds;
import com.taltazo.tittle.support.view.recyclerview.ItemOffsetDecoration;

public class DeviceFragment extends CommandBaseFragment implements
        ConnectionBroadcastReceiver.OnConnectReceiver,
        ScanningBroadcastReceiver.OnScanningReceiver,
        ResponseBroadcastReceiver.RenameDeviceResultReceiver,
        ResponseBroadcastReceiver.DeviceStatusReceiver {
    /**
     * Log tag used by the connect, switch and disconnect debug messages.
     */
    private static final String TAG = DeviceFragment.class.getSimpleName();
    /**
     * Column count for the GridLayoutManager built in onViewCreated.
     */
    private static final int NUM_COLUMNS = 3;

    /**
     * Created in onCreate, then registered in onResume and unregistered in onPause.
     */
    private ConnectionBroadcastReceiver mConnectionReceiver;
    /**
     * Non-null only between onServiceConnected and either onServiceDisconnected or onPause;
     * refreshDevices and updateLoadingStatus check it before use.
     */
    private ScanDevicesService mScanService;
    private DeviceGridAdapter mDevicesAdapter;
    /**
     * Holds a ScanningBroadcastReceiver; the base type is all that registration needs.
     */
    private BroadcastReceiver mDeviceScannedReceiver;

    @BindView(R.id.device_list_swipe_refresh_layout)
    SwipeRefreshLayout vSwipeRefreshLayout;
    @BindView(R.id.device_selected_status)
    TextView vTextSelectedDeviceStatus;
    @BindView(R.id.device_new_tittle_btn)
    View vBtnNewTittle;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout vCoordinatorLayout;
    @BindView(R.id.device_edit_selected_name)
    ImageView vBtnEditSelectedName;
    @BindView(R.id.device_selected_name)
    TextView vTextSelectedDeviceName;
    @BindView(R.id.device_software_update_version)
    TextView vTextSoftwareUpdateVersion;
    @BindView(R.id.device_firmware_download_button)
    ImageButton vBtnFirmwareDownload;
    @BindView(R.id.device_firmware_refresh_button)
    ImageButton vBtnFirmwareRefresh;

    /**
     * Opens the setup flow for adding a new lamp.
     */
    private View.OnClickListener mOnNewTittleClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), DeviceConfigTypeActivity.class));
        }
    };

    /**
     * The service is taken from its local binder. updateLoadingStatus runs again here because the
     * spinner check in onResume may happen before the binding arrives.
     */
    private ServiceConnection mScanDeviceSc = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            ScanDevicesService.LocalBinder binder = (ScanDevicesService.LocalBinder) service;
            mScanService = binder.getService();
            updateLoadingStatus();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mScanService = null;
        }
    };

    public static DeviceFragment newInstance() {
        return new DeviceFragment();
    }

    /**
     * Turns the spinner on only when the service is bound, is scanning and the spinner is not
     * already showing. For example, bound and scanning with no spinner gives true; every other
     * combination sets it off.
     */
    public void updateLoadingStatus() {
        // The layout stays null until onCreateView binds the views, so a service callback that
        // arrives earlier does nothing.
        if (vSwipeRefreshLayout != null) {
            if (mScanService != null && mScanService.isScanning() && !vSwipeRefreshLayout.isRefreshing()) {
                vSwipeRefreshLayout.setRefreshing(true);
            } else {
                vSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers pass their events back to this fragment through the interfaces it
        // implements.
        mDeviceScannedReceiver = new ScanningBroadcastReceiver(this);
        mConnectionReceiver = new ConnectionBroadcastReceiver(this);
        // Routes rename results and device status replies from the inherited receiver to the
        // callbacks below.
        mCommandResponseReceiver.setRenameDeviceResultReceiver(this);
        mCommandResponseReceiver.setDeviceStatusReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action strings must match the ones the scan and connection senders broadcast, or no
        // callbacks arrive.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mDeviceScannedReceiver,
                new IntentFilter("scan_devices"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mConnectionReceiver,
                new IntentFilter("connection_status"));

        Intent scanIntent = new Intent(getContext(), ScanDevicesService.class);
        // BIND_AUTO_CREATE creates the service if needed. The connection callback arrives later,
        // so mScanService may still be null for the calls just below.
        getContext().bindService(scanIntent, mScanDeviceSc, Context.BIND_AUTO_CREATE);
        // Each resume restores the last connected lamp, and that also starts a new connect request
        // for it.
        onDisplayLastConnectedDevice();
        updateLoadingStatus();
    }

    @Override
    public void onPause() {
        // Unregisters exactly the two receivers that onResume registered.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mDeviceScannedReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mConnectionReceiver);

        // Every resume binds, so every pause unbinds, delivered or not. Clearing mScanService
        // makes refreshDevices and updateLoadingStatus treat the service as absent.
        getContext().unbindService(mScanDeviceSc);
        mScanService = null;
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The firmware check runs only when the inherited connection already holds a device.
        if (connection.getDevice() != null) {
            checkDeviceFirmwareVersion();
        }
        // onViewCreated runs before onStart, so mDevicesAdapter already exists here.
        showDevicesFromLocal();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        // The @BindView fields stay null until this call.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        RecyclerView vRecyclerDeviceList = view.findViewById(R.id.device_list_in_grid);
        vRecyclerDeviceList.setLayoutManager(new GridLayoutManager(getContext(), NUM_COLUMNS));
        ItemOffsetDecoration itemDecoration =
                new ItemOffsetDecoration(getContext(), R.dimen.item_offset_zero);
        vRecyclerDeviceList.addItemDecoration(itemDecoration);
        // Each tap passes its adapter position to handleDeviceClicked.
        vRecyclerDeviceList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        handleDeviceClicked(position);
                    }
                }));
        onCreateSwipeRefreshLayout();

        // The adapter must exist before showDevicesFromLocal, which writes into it.
        mDevicesAdapter = new DeviceGridAdapter();
        vRecyclerDeviceList.setAdapter(mDevicesAdapter);
        showDevicesFromLocal();

        vBtnNewTittle.setOnClickListener(mOnNewTittleClicked);

        vBtnEditSelectedName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's selected state serves as the edit-mode flag. Tapping once selects
                // it, enables the name field and shows the keyboard; tapping again reverses all
                // three.
                vBtnEditSelectedName.setSelected(!vBtnEditSelectedName.isSelected());
                vTextSelectedDeviceName.setEnabled(vBtnEditSelectedName.isSelected());
                InputMethodManager imm =
                        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (vBtnEditSelectedName.isSelected()) {
                    vTextSelectedDeviceName.requestFocus();
                    imm.showSoftInput(vTextSelectedDeviceName, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    imm.hideSoftInputFromWindow(vTextSelectedDeviceName.getWindowToken(), 0);
                }
            }
        });

        vTextSelectedDeviceName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the Done action sends a rename. Other actions return false, so the system
                // handles them.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptUpdateTittleName();
                    handled = true;
                }
                return handled;
            }
        });

        // check current firmware version
        vBtnFirmwareRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkDeviceFirmwareVersion();
            }
        });
    }

    /**
     * Replaces the whole grid with every device the helper has stored.
     */
    private void showDevicesFromLocal() {
        mDevicesAdapter.setDevices(getHelper().getAllDevices());
    }

    /**
     * An empty name shows a dialog and sends nothing. Otherwise the keyboard closes, and the name
     * is sent only if the request service is bound; if it is not, the typed text stays on screen
     * unsent. The outcome returns through onRenameDeviceSuccess or onRenameDeviceFailed.
     */
    private void attemptUpdateTittleName() {
        String tittleName = vTextSelectedDeviceName.getText().toString();

        if (TextUtils.isEmpty(tittleName)) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.tittle_name_cannot_empty)
                    .setPositiveButton(android.R.string.ok, null)
                    .create().show();
        } else {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(vTextSelectedDeviceName.getWindowToken(), 0);
            if (mRequestBound) {
                mRequestService.updateDeviceName(tittleName);
            }
        }
    }

    private void onDisplayLastConnectedDevice() {
        // An empty stored MAC, which a successful disconnect writes, skips this method entirely,
        // so no reconnect happens.
        if (!TextUtils.isEmpty(prefs.getValue("last_connected_mac_addr"))) {
            Device device =  getHelper().getDeviceByMacAddress(
                    prefs.getValue("last_connected_mac_addr"));
            // A MAC that is no longer in the helper's store clears the name and status and hides
            // the edit button.
            if (device == null || getHelper().
                    getDeviceByMacAddress(device.getMacaddr()) == null) {
                vTextSelectedDeviceName.setText(null);
                vTextSelectedDeviceStatus.setText(null);
                onDisplayTittleNameEdit(false);
            } else {
                vTextSelectedDeviceName.setText(device.getName());
                vTextSelectedDeviceStatus.setText(device.getStatusName(getContext()));
                onDisplayTittleNameEdit(true);
                // Starts a reconnect to the restored lamp. This runs on each resume and after each
                // completed scan.
                startConnect(device);
            }
        }
    }

    /**
     * Chooses the action from the connection state and the tapped lamp. If a different lamp is
     * connected, the app switches to the tapped one. If nothing is connected, it connects. Any
     * other case, such as tapping the lamp that is already connected, disconnects. For example,
     * tapping MAC B while MAC A is connected leads to startSwitchDevice(B).
     */
    private void handleDeviceClicked(int position) {
        Device device = mDevicesAdapter.getItem(position);

        Device connectedDevice = null;
        if (connection.isConnected()) {
            connectedDevice= connection.getDevice();
        }

        if (connection.isConnected() &&
                device != null &&
                !device.getMacaddr().equals(connection.getDevice().getMacaddr())) {
            if (connectedDevice != null) {
                startSwitchDevice(device);
            } else {
                startConnect(device);
            }
        } else if (!connection.isConnected()) {
            startConnect(device);
        } else {
            startDisconnect();
        }
    }

    /**
     * Pull-to-refresh calls refreshDevices; the spinner shows white on the theme red background.
     */
    private void onCreateSwipeRefreshLayout() {
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDevices();
            }
        });
        vSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.theme_red_1));
        vSwipeRefreshLayout.setColorSchemeResources(android.R.color.white);
    }

    private void refreshDevices() {
        // The grid is emptied first. A new scan starts only if the service is bound and idle;
        // otherwise the list stays empty until showDevicesFromLocal runs again.
        mDevicesAdapter.clearDevices();
        if (mScanService != null && !mScanService.isScanning()) {
            mScanService.startScanDevices();
        }
    }

    /**
     * Differs from startConnect only in the "switch_device" action. Both pass the lamp under the
     * "connectDevice" extra, and both set the status text before any result arrives.
     */
    private void startSwitchDevice(Device device) {
        Log.d(TAG, "start switch device progress");
        vTextSelectedDeviceStatus.setText(R.string.device_connecting);
        Intent intent = new Intent(getContext(), ConnectIntentService.class);
        intent.setAction("switch_device");
        intent.putExtra("connectDevice", device);
        getContext().startService(intent);
    }

    private void startConnect(Device device) {
        Log.d(TAG, "start connect progress");
        vTextSelectedDeviceStatus.setText(R.string.device_connecting);
        Intent intent = new Intent(getContext(), ConnectIntentService.class);
        intent.setAction("connect");
        intent.putExtra("connectDevice", device);
        getContext().startService(intent);
    }

    /**
     * Carries no device extra; the service acts on its current connection.
     */
    private void startDisconnect() {
        Log.d(TAG, "start disconnect progress");
        vTextSelectedDeviceStatus.setText(R.string.device_disconnecting);
        Intent intent = new Intent(getContext(), ConnectIntentService.class);
        intent.setAction("disconnect");
        getContext().startService(intent);
    }

    /**
     * A null response throws. A failed response changes nothing except the log line. A success
     * with no device in the connection returns early.
     */
    private void handleDisconnectResult(SocketResponse response) {
        if (response == null) {
            throw new NullPointerException("Connection response null, something went wrong");
        }
        if (response.isSuccess()) {
            Device device = connection.getDevice();
            if (device == null) {
                return;
            }
            // On success the app prefs are reset, status 1 is saved for the lamp, and the
            // connection's device is cleared before the grid deselects it.
            TittleApplication.resetPrefs();
            vTextSelectedDeviceStatus.setText(R.string.device_status_disconnected);
            device.setStatus(1);
            getHelper().saveDevice(device);
            connection.setDevice(null);
            mDevicesAdapter.setSelected(device.getMacaddr(), false);
            prefs.putValue("connected_ip", "");
            // Clearing these keys stops onDisplayLastConnectedDevice from reconnecting on the next
            // resume.
            prefs.putValue("last_connected_mac_addr", "");

            // Hides the firmware notice and both buttons, because no lamp remains to check.
            vTextSoftwareUpdateVersion.setText("");
            vBtnFirmwareRefresh.setVisibility(View.INVISIBLE);
            vBtnFirmwareDownload.setVisibility(View.GONE);
            onDisplayTittleNameEdit(false);
        }
        Log.d(TAG, "end disconnect progress");
    }

    /**
     * Works only on the device the connection already holds and does nothing without one. A
     * success, or a failure whose message contains "Already", counts as connected.
     */
    private void handleConnectResult(SocketResponse response) {
        Device device = connection.getDevice();
        if (device == null) {
            return;
        }

        vTextSelectedDeviceName.setText(device.getName());

        if (response.isSuccess() || response.getException().contains("Already")) {
            vTextSelectedDeviceStatus.setText(R.string.device_status_connected);
            // Status 2 is saved for the lamp, and its IP and MAC go into the preferences that
            // resume later uses to restore the selection.
            device.setStatus(2);
            getHelper().saveDevice(device);
            prefs.putValue("connected_ip", device.getIpaddr());
            prefs.putValue("last_connected_mac_addr", device.getMacaddr());

            // Starts ResponseReceiverService once the connection is confirmed.
            Intent intent = new Intent(getContext(), ResponseReceiverService.class);
            getContext().startService(intent);
            mDevicesAdapter.setSelected(device.getMacaddr(), true);
            onDisplayTittleNameEdit(true);

            // local version check
            showPreviousVersionCheck(device);
            // request current version check
            checkDeviceFirmwareVersion();
        } else {
            mDevicesAdapter.setSelected(-1, false);
            vTextSelectedDeviceStatus.setText(R.string.device_status_disconnected);
        }
        Log.d("rush", "end connect progress");
    }

    /**
     * Shows a result from versions saved earlier, before the fresh check answers. Any exception,
     * including one from a lamp that is not stored, is printed and ignored.
     */
    private void showPreviousVersionCheck(Device device) {
        try {
            Device deviceDb = getHelper().getDeviceByMacAddress(device.getMacaddr());
            if (deviceDb.getDeviceVersion() != null && deviceDb.getServerVersion() != null) {
                matchFirmwareVersion(deviceDb.getDeviceVersion(), deviceDb.getServerVersion());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the button's space in the layout.
     */
    private void onDisplayTittleNameEdit(boolean isShow) {
        if (isShow) {
            vBtnEditSelectedName.setVisibility(View.VISIBLE);
        } else {
            vBtnEditSelectedName.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onConnected(SocketResponse response) {
        handleConnectResult(response);
    }

    @Override
    public void onDisconnected(SocketResponse response) {
        handleDisconnectResult(response);
    }

    @Override
    public void onUpdated() {
        showDevicesFromLocal();
    }

    /**
     * Runs when a scan finishes. The last lamp is selected again, and the spinner stops.
     */
    @Override
    public void onCompleted() {
        onDisplayLastConnectedDevice();
        vSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onNoWifiFound() {
        // Stops the spinner, because no scan will report completion.
        vSwipeRefreshLayout.setRefreshing(false);
        // No scan ran, so the list that the refresh emptied shows the stored lamps again.
        showDevicesFromLocal();
        Snackbar snackbar = Snackbar.make(vCoordinatorLayout,
                getString(R.string.no_wifi), Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Leaves edit mode. The text in the name field is then saved on the connection's device and
     * copied to the selected grid cell.
     */
    @Override
    public void onRenameDeviceSuccess() {
        vBtnEditSelectedName.setSelected(false);
        vBtnEditSelectedName.requestFocus();
        Device device = connection.getDevice();
        device.setName(vTextSelectedDeviceName.getText().toString());
        getHelper().saveDevice(device);
        mDevicesAdapter.updateSelectedDevice(vTextSelectedDeviceName.getText().toString());
    }

    @Override
    public void onRenameDeviceFailed() {
        // Leaves edit mode but keeps the typed text in the field; the stored name is unchanged.
        vBtnEditSelectedName.setSelected(false);
        vBtnEditSelectedName.requestFocus();
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.rename_device_update_failed)
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
    }

    @Override
    public void onDeviceReplyStatus(String name, int versionHigh, int versionLow) {
        // Builds the lamp's version from the high and low parts of the reply.
        final FirmwareVersionResponse deviceVersion = new FirmwareVersionResponse(versionHigh, versionLow);
        getDeviceCurrentMode();
        // Stores the version on both the in-memory connection device and its saved record, so that
        // showPreviousVersionCheck can use it later.
        if (connection.getDevice() != null) {
            connection.getDevice().setDeviceVersion(deviceVersion);
            Device device = getHelper().
                    getDeviceByMacAddress(connection.getDevice().getMacaddr());
            if (device != null) {
                device.setDeviceVersion(deviceVersion);
                getHelper().saveDevice(device);
            }
        }
        // restartLoader with the same id drops any earlier run, so each status reply starts a new
        // server version fetch.
        getLoaderManager().restartLoader(LoaderIds.GET_FIRMWARE_VERSION, null, new LoaderManager.LoaderCallbacks<FirmwareVersionResponse>() {
            @Override
            public Loader<FirmwareVersionResponse> onCreateLoader(int id, Bundle args) {
                return new GetFirmwareVersionLoader(getContext());
            }

            @Override
            public void onLoadFinished(Loader<FirmwareVersionResponse> loader, FirmwareVersionResponse data) {
                // A null result or a lamp that has disconnected since the request is ignored.
                if (connection.getDevice() != null && data != null) {
                    Device device = getHelper().
                            getDeviceByMacAddress(connection.getDevice().getMacaddr());
                    if (device != null) {
                        device.setServerVersion(data);
                        getHelper().saveDevice(device);

                        // Reads the record back after saving, so both versions come from the
                        // stored record that showPreviousVersionCheck also uses.
                        Device deviceDb = getHelper().getDeviceByMacAddress(device.getMacaddr());
                        matchFirmwareVersion(deviceDb.getDeviceVersion(), deviceDb.getServerVersion());
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<FirmwareVersionResponse> loader) {

            }
        });
    }

    /**
     * Does nothing unless both versions are non-null. Equal versions show the up-to-date text in
     * grey with the refresh button. Any difference, in either direction, shows the update text in
     * red with the download button.
     */
    private void matchFirmwareVersion(
            final FirmwareVersionResponse deviceVersion,
            final FirmwareVersionResponse serverVersion) {
        if (deviceVersion != null && serverVersion != null) {
            if (deviceVersion.equals(serverVersion)) {
                vTextSoftwareUpdateVersion.setText(getString(R.string.firmware_no_need_to_update,
                        serverVersion.toString()));
                vTextSoftwareUpdateVersion.setTextColor(getResources().getColor(R.color.theme_black_6));
                vBtnFirmwareRefresh.setVisibility(View.VISIBLE);
                vBtnFirmwareDownload.setVisibility(View.GONE);
            } else {
                // The listener is set again on each mismatch, so it always opens FirmwareActivity
                // with the latest server version.
                vBtnFirmwareDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), FirmwareActivity.class);
                        intent.putExtra("firmware_version", serverVersion);
                        startActivity(intent);
                    }
                });
                vTextSoftwareUpdateVersion.setText(getString(R.string.firmware_update_with_version,
                        serverVersion.toString()));
                vTextSoftwareUpdateVersion.setTextColor(getResources().getColor(R.color.theme_red_1));

                vBtnFirmwareRefresh.setVisibility(View.GONE);
                vBtnFirmwareDownload.setVisibility(View.VISIBLE);
            }
        }
    }
}
