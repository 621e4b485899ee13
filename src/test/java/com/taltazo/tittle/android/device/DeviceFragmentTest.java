/*
 * Robolectric tests of the device page hosted by DeviceTestSupport.HostActivity, run against a
 * local lamp server and, in one case, a local backend. setUp starts the lamp server and binds the
 * services. Cases write stored devices to the page's database, then pause and resume the activity
 * so the grid picks them up. They act through tile taps, a pull to refresh raised through the
 * layout's listener and the rename field. waitFor then polls until the status text, the database,
 * the preferences or the frames the lamp received match.
 */
package com.taltazo.tittle.android.device;

import static com.taltazo.tittle.android.device.DeviceTestSupport.bindServices;
import static com.taltazo.tittle.android.device.DeviceTestSupport.setWifiConnected;
import static com.taltazo.tittle.android.device.DeviceTestSupport.udpPortFree;
import static com.taltazo.tittle.android.device.DeviceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.device.list.DeviceGridAdapter;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.stubs.lamp.LampStandIn;
import com.taltazo.tittle.support.socket.CommandConnection;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.PrefKey;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;

/** The device list: stored lamps, LAN scan, connect/switch/disconnect, rename and the firmware check. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {

    private LampStandIn lamp;
    private BackendServer backend;
    /**
     * Null until show() runs, which tearDown checks before closing it.
     */
    private ActivityController<DeviceTestSupport.HostActivity> controller;

    @Before
    public void setUp() throws Exception {
        lamp = new LampStandIn();
        lamp.start();
        bindServices();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        CommandConnection.getInstance().disconnect();
        // The device is cleared as well as disconnected, so the singleton connection carries no
        // lamp into the next case.
        CommandConnection.getInstance().setDevice(null);
        lamp.stop();
        if (backend != null) backend.stop();
        DeviceTestSupport.destroyServices();
    }

    private DeviceTestSupport.HostActivity show() {
        controller = Robolectric.buildActivity(DeviceTestSupport.HostActivity.class).setup();
        return controller.get();
    }

    private DatabaseHelper db() {
        return controller.get().getHelper();
    }

    private RecyclerView grid() {
        return controller.get().findViewById(R.id.device_list_in_grid);
    }

    private String status() {
        return ((TextView) controller.get().findViewById(R.id.device_selected_status)).getText().toString();
    }

    private String tileName(int position) {
        // findViewHolderForAdapterPosition gives null while the position has no bound view.
        // tileName then returns null, so it can be polled until the tile is laid out.
        RecyclerView.ViewHolder holder = grid().findViewHolderForAdapterPosition(position);
        return holder == null ? null
                : ((TextView) holder.itemView.findViewById(R.id.item_device_name)).getText().toString();
    }

    /** Whether the tile at this grid position shows the connected mark. */
    private boolean marked(int position) {
        return grid().findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.item_device_select_status).getVisibility() == View.VISIBLE;
    }

    /**
     * A down and an up 50 ms later at the same point, dispatched straight to the view so its touch
     * handling sees a tap.
     */
    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the tile at this grid position (three columns). */
    private void tapTile(int position) {
        View tile = grid().findViewHolderForAdapterPosition(position).itemView;
        // The tile's centre is given in the grid's coordinates because the events go to the grid.
        tap(grid(), tile.getLeft() + tile.getWidth() / 2f, tile.getTop() + tile.getHeight() / 2f);
    }

    /** The pull gesture ends in the layout's refresh listener; the listener is called as the widget does. */
    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = controller.get().findViewById(R.id.device_list_swipe_refresh_layout);
        // The listener is read from the widget's private mListener field by reflection;
        // setRefreshing(true) comes first so the spinner shows as on a real pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private Device storedLamp(String mac) {
        // Uses the lamp server's name and address under any MAC, so one server can back several
        // stored tiles.
        return new Device(lamp.name(), lamp.address(), mac, 1);
    }

    @Test
    public void showsTheStoredDevices() throws Exception {
        show();
        db().saveDevice(new Device("Kitchen", "127.0.0.1", "1.2.3.4.5.6", 1));
        db().saveDevice(new Device("Hall", "127.0.0.1", "1.2.3.4.5.7", 1));
        controller.pause().stop().start().resume();
        // Polling for the second tile's name as well as the count waits until the tiles are bound,
        // not only counted.
        waitFor(() -> grid().getAdapter().getItemCount() == 2 && "Hall".equals(tileName(1)));
        assertEquals("Kitchen", tileName(0));
    }

    @Test
    public void pullToRefreshFindsTheLampAndStoresIt() throws Exception {
        setWifiConnected(true);
        show();
        // A waitFor whose condition holds at once, run before the pull starts the scan.
        waitFor(() -> true, 500, Duration.ZERO);
        pullToRefresh();
        waitFor(() -> grid().getAdapter().getItemCount() == 1, 15000, Duration.ofMillis(500));
        assertEquals(lamp.name(), tileName(0));
        Device stored = db().getDeviceByMacAddress(lamp.macAddress());
        // The lamp server answers from the loopback address, and that address is what gets stored.
        assertEquals("127.0.0.1", stored.getIpaddr());
        // the scan window closes after 15 s and the spinner stops
        SwipeRefreshLayout swipe = controller.get().findViewById(R.id.device_list_swipe_refresh_layout);
        waitFor(() -> !swipe.isRefreshing(), 15000, Duration.ofSeconds(1));
    }

    @Test
    public void aScanClosesEachLampsConnectionAndLetsGoOfItsPortAtTheEnd() throws Exception {
        setWifiConnected(true);
        // the scan's own server takes port 9999 on this machine
        lamp.setCommandPortOpen(false);
        show();
        waitFor(() -> true, 500, Duration.ZERO);
        pullToRefresh();
        waitFor(() -> lamp.name().equals(tileName(0)), 15000, Duration.ofMillis(500));

        // the lamp also sends its record to the scan's server and waits for the phone to hang up
        try (Socket lampCall = new Socket(lamp.address(), LampStandIn.COMMAND_PORT)) {
            // shutdownOutput ends the stream after the record, so the phone sees where the record
            // ends.
            lampCall.getOutputStream().write(lamp.deviceRecord(0x70, 0x04));
            lampCall.shutdownOutput();
            lampCall.setSoTimeout(5000);
            // A read of -1 means the phone closed its side; the 5 s timeout turns a connection
            // left open into a failure.
            assertEquals(-1, lampCall.getInputStream().read());
        }
        SwipeRefreshLayout swipe = controller.get().findViewById(R.id.device_list_swipe_refresh_layout);
        waitFor(() -> !swipe.isRefreshing(), 15000, Duration.ofSeconds(1));
        // Once the scan is over, the phone's UDP port must be free again.
        assertTrue(udpPortFree(LampStandIn.PHONE_UDP_PORT));
    }

    @Test
    public void scanErrorPaths_noDeviceFound_noWifi() throws Exception {
        // With the lamp stopped, the scan finds nothing and nothing is stored.
        lamp.stop();
        setWifiConnected(true);
        show();
        waitFor(() -> true, 500, Duration.ZERO);
        pullToRefresh();
        SwipeRefreshLayout swipe = controller.get().findViewById(R.id.device_list_swipe_refresh_layout);
        waitFor(() -> !swipe.isRefreshing(), 20000, Duration.ofSeconds(1));
        assertEquals(0, grid().getAdapter().getItemCount());
        assertTrue(db().getAllDevices().isEmpty());

        // Off Wi-Fi, a pull shows the no_wifi snackbar instead of scanning.
        setWifiConnected(false);
        pullToRefresh();
        waitFor(() -> findSnackbarText(controller.get().findViewById(R.id.coordinatorLayout)) != null);
        assertEquals(controller.get().getString(R.string.no_wifi),
                findSnackbarText(controller.get().findViewById(R.id.coordinatorLayout)));
    }

    /**
     * Walks the view tree depth-first and returns the text of the first SnackbarLayout, or null,
     * so callers can poll until a snackbar appears.
     */
    private static String findSnackbarText(View root) {
        if (root instanceof Snackbar.SnackbarLayout) {
            return ((TextView) root.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = findSnackbarText(group.getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    @Test
    public void tapConnectsSwitchesAndDisconnects_andChecksTheFirmware() throws Exception {
        backend = BackendServer.start();
        // The signed-up user's record is stored under PrefKey.USER, so the page has a signed-in
        // user for the backend.
        Prefs.getInstance().putValue(PrefKey.USER, backend.signUp("lamp@example.com", "secret12"));
        lamp.setFirmwareVersion(2, 5);
        show();
        db().saveDevice(storedLamp(lamp.macAddress()));
        // A second tile with another MAC but the same address, so switching connects to the same
        // lamp server.
        db().saveDevice(storedLamp("9.9.9.9.9.9"));
        controller.pause().stop().start().resume();
        waitFor(() -> grid().findViewHolderForAdapterPosition(1) != null);

        tapTile(0);
        String connected = controller.get().getString(R.string.device_status_connected);
        waitFor(() -> connected.equals(status()));
        assertEquals(connected, db().getDeviceByMacAddress(lamp.macAddress()).getStatusName(controller.get()));
        // A connect remembers the lamp's MAC under last_connected_mac_addr.
        assertEquals(lamp.macAddress(), Prefs.getInstance().getValue("last_connected_mac_addr"));

        // status 60 01 → the lamp's 2.5 against the server's 2.6: the update is offered
        TextView version = controller.get().findViewById(R.id.device_software_update_version);
        String offer = controller.get().getString(R.string.firmware_update_with_version, "2.6");
        waitFor(() -> offer.contentEquals(version.getText()));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.device_firmware_download_button).getVisibility());
        // The firmware version the lamp reported is stored with the device.
        assertEquals("2.5", db().getDeviceByMacAddress(lamp.macAddress()).getDeviceVersion().toString());

        // another tile switches
        tapTile(1);
        // Switching shows as the remembered MAC changing to the second tile's.
        waitFor(() -> "9.9.9.9.9.9".equals(Prefs.getInstance().getValue("last_connected_mac_addr")));
        assertEquals(connected, status());

        // the connected tile disconnects
        tapTile(1);
        String disconnected = controller.get().getString(R.string.device_status_disconnected);
        waitFor(() -> disconnected.equals(status()));
        assertEquals(disconnected, db().getDeviceByMacAddress("9.9.9.9.9.9").getStatusName(controller.get()));
        // Disconnecting sets the remembered MAC to the empty string.
        assertEquals("", Prefs.getInstance().getValue("last_connected_mac_addr"));
    }

    @Test
    public void connectRefused_showsDisconnected() throws Exception {
        show();
        db().saveDevice(storedLamp(lamp.macAddress()));
        // Stopping the lamp server before the tap makes the connect fail.
        lamp.stop();
        controller.pause().stop().start().resume();
        waitFor(() -> grid().findViewHolderForAdapterPosition(0) != null);
        tapTile(0);
        String disconnected = controller.get().getString(R.string.device_status_disconnected);
        waitFor(() -> disconnected.equals(status()));
        assertEquals(disconnected, db().getDeviceByMacAddress(lamp.macAddress()).getStatusName(controller.get()));
        assertEquals("", Prefs.getInstance().getValue("last_connected_mac_addr", ""));
    }

    /**
     * Lists the stored lamp and taps it. The status and current-mode queries that follow a connect
     * are answered first: one reply is read per request, and each reply releases the one action
     * lock that the next request takes.
     */
    private void connectTheStoredLamp() throws Exception {
        show();
        db().saveDevice(storedLamp(lamp.macAddress()));
        controller.pause().stop().start().resume();
        waitFor(() -> grid().findViewHolderForAdapterPosition(0) != null);
        tapTile(0);
        String connected = controller.get().getString(R.string.device_status_connected);
        // All four conditions must hold: connected status, a stored version, a received 70 05
        // frame and action 0. Together they mean the queries after the connect were answered, so
        // the next tap starts with no action pending.
        waitFor(() -> connected.equals(status())
                && db().getDeviceByMacAddress(lamp.macAddress()).getDeviceVersion() != null
                && lamp.received().stream().anyMatch(frame -> frame[0] == 0x70 && frame[1] == 0x05)
                && CommandConnection.getInstance().getAction() == 0);
    }

    @Test
    public void aTapAfterARefusedConnectConnects() throws Exception {
        connectTheStoredLamp();
        String connected = controller.get().getString(R.string.device_status_connected);
        String disconnected = controller.get().getString(R.string.device_status_disconnected);
        // Disconnecting first means the following taps connect.
        tapTile(0);
        waitFor(() -> disconnected.equals(status()));

        lamp.setCommandPortOpen(false);
        tapTile(0);
        // The connecting text shows at once, before any reply, so it is checked without waiting.
        assertEquals(controller.get().getString(R.string.device_connecting), status());
        waitFor(() -> disconnected.equals(status()));
        // A refused connect leaves the tile unmarked.
        assertFalse(marked(0));

        lamp.setCommandPortOpen(true);
        tapTile(0);
        waitFor(() -> connected.equals(status()));
        assertTrue(marked(0));
    }

    @Test
    public void aDisconnectAfterComingBackToTheDevicePageLetsGoOfTheLampsPort() throws Exception {
        connectTheStoredLamp();
        // coming back to the page connects the last lamp again
        lamp.clearReceived();
        // Pausing and resuming brings the page back, which connects the last lamp again; the wait
        // holds until its queries are answered.
        controller.pause().resume();
        waitFor(() -> lamp.received().stream().anyMatch(frame -> frame[0] == 0x70 && frame[1] == 0x05)
                && CommandConnection.getInstance().getAction() == 0);

        tapTile(0);
        String disconnected = controller.get().getString(R.string.device_status_disconnected);
        waitFor(() -> disconnected.equals(status()));
        // After that second connect, the disconnect must still free the phone's UDP port.
        assertTrue(udpPortFree(LampStandIn.PHONE_UDP_PORT));
    }

    @Test
    public void unmarkingATileThatIsNotMarkedMarksNone() throws Exception {
        show();
        db().saveDevice(storedLamp(lamp.macAddress()));
        db().saveDevice(storedLamp("9.9.9.9.9.9"));
        controller.pause().stop().start().resume();
        waitFor(() -> grid().findViewHolderForAdapterPosition(1) != null);
        tapTile(0);
        waitFor(() -> marked(0));
        // a disconnect result for the other lamp: no lamp is connected any more
        ((DeviceGridAdapter) grid().getAdapter()).setSelected("9.9.9.9.9.9", false);
        waitFor(() -> !marked(0));
        assertFalse(marked(1));
    }

    /** Connects the stored lamp, then pulls to refresh off Wi-Fi. */
    private void connectThenPullWithoutWifi() throws Exception {
        connectTheStoredLamp();
        setWifiConnected(false);
        pullToRefresh();
        waitFor(() -> findSnackbarText(controller.get().findViewById(R.id.coordinatorLayout)) != null);
    }

    private void rename(String newName) {
        controller.get().findViewById(R.id.device_edit_selected_name).performClick();
        EditText name = controller.get().findViewById(R.id.device_selected_name);
        name.setText(newName);
        // IME_ACTION_DONE submits the name as pressing Done would.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void aPullWithoutWifiListsTheStoredLampsAndARenameWorks() throws Exception {
        connectThenPullWithoutWifi();
        // Without Wi-Fi, the pull lists the stored lamp instead of scanning.
        waitFor(() -> lamp.name().equals(tileName(0)));

        rename("Desk");
        waitFor(() -> "Desk".equals(tileName(0)));
    }

    @Test
    public void aPullRightAfterOneWithoutWifiScansAgain() throws Exception {
        connectThenPullWithoutWifi();
        setWifiConnected(true);
        lamp.clearReceived();
        pullToRefresh();
        // A received 70 04 frame shows the second pull scanned, although it came right after the
        // one without Wi-Fi.
        waitFor(() -> lamp.received().stream().anyMatch(frame -> frame[0] == 0x70 && frame[1] == 0x04)
                && lamp.name().equals(tileName(0)), 15000, Duration.ofMillis(500));

        rename("Desk");
        // The lamp's own name changing shows the rename was sent to it, not only stored.
        waitFor(() -> "Desk".equals(lamp.name()) && "Desk".equals(tileName(0)));
    }

    @Test
    public void renameSendsTheNameAndStoresIt() throws Exception {
        connectTheStoredLamp();

        controller.get().findViewById(R.id.device_edit_selected_name).performClick();
        EditText name = controller.get().findViewById(R.id.device_selected_name);
        // Starting the edit enables the name field.
        assertTrue(name.isEnabled());
        name.setText("Desk");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "Desk".equals(lamp.name()) && "Desk".equals(tileName(0)));
        // The new name is also written to the stored device.
        assertEquals("Desk", db().getDeviceByMacAddress(lamp.macAddress()).getName());
    }
}
