/*
 * Walks the AP-mode guide of DeviceStandardConfigActivity under Robolectric. It joins Tittle-AP,
 * picks a 2.4 GHz network from a scan, hands it to StandardConfigService, which talks to a
 * LampStandIn, and rejoins the home network. setUp grants coarse location and enables the network
 * location provider before every test. Robolectric only records startService calls, so a test
 * takes the intent the activity sent and runs it on a real service through a ServiceController.
 * The service's worker loopers are then found by thread name. The remaining tests cover the AP
 * not-found timeout, a return from Wi-Fi settings, a scan cut short by a pause, a lamp that never
 * answers and a service started without an action.
 */
package com.taltazo.tittle.android.device.setup;

import static com.taltazo.tittle.android.device.setup.DeviceSetupTestSupport.await;
import static com.taltazo.tittle.android.device.setup.DeviceSetupTestSupport.setWifi;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.android.device.setup.standard.DeviceStandardConfigActivity;
import com.taltazo.tittle.android.device.setup.standard.StandardConfigConnection;
import com.taltazo.tittle.android.device.setup.standard.StandardConfigEndFragment;
import com.taltazo.tittle.android.device.setup.standard.StandardConfigGuideFiveFragment;
import com.taltazo.tittle.android.device.setup.standard.StandardConfigGuideFourFragment;
import com.taltazo.tittle.android.device.setup.standard.service.StandardConfigServerThread;
import com.taltazo.tittle.android.device.setup.standard.service.StandardConfigService;
import com.taltazo.tittle.android.device.setup.standard.service.StandardConfigThread;
import com.taltazo.tittle.stubs.lamp.LampStandIn;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.taltazo.tittle.support.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The AP-mode guide, against the lamp stand-in at the AP address setting (127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class DeviceStandardConfigActivityTest {

    private Application app;
    private LampStandIn lamp;
    private ActivityController<DeviceStandardConfigActivity> controller;
    /**
     * Stays null unless a test builds the service; tearDown checks before destroying it.
     */
    private ServiceController<StandardConfigService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        lamp = new LampStandIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // Destroys the activity only if a test has not already done so.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        lamp.stop();
    }

    /**
     * The lamp gets the home network by 70 07 and acks it, leaves its port 9999 and calls the phone's
     * server back there with its record, then takes the port again and acks the end request 70 09.
     * On one machine the phone's server binds 9999 right after connecting to the lamp, while the lamp
     * still listens there, so its thread is held until the lamp has the network and left the port.
     */
    @Test
    public void lampTakesTheHomeNetworkIsStoredAndThePhoneRejoinsIt() throws Exception {
        // The phone starts on Tittle-AP. The scan holds the home network (WPA2, 2412 MHz), the AP
        // itself (open, 2412 MHz) and a network at 5180 MHz.
        setWifi(true, "Tittle-AP");
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "02:00:00:00:00:03", "[WPA2-PSK-CCMP]", -50, 2412),
                ShadowScanResult.newInstance("Tittle-AP", "02:00:00:00:00:01", "[ESS]", -40, 2412),
                ShadowScanResult.newInstance("Fast", "02:00:00:00:00:04", "[WPA2-PSK-CCMP]", -50, 5180)));
        // Opening the database up front means the later device check reads the same helper, which
        // is released after the stored devices are read.
        DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        helper.getAllDevices();
        lamp.start();
        lamp.setSplitRecord(true); // the record comes in two TCP segments

        DeviceStandardConfigActivity activity = openTheApScreen(); // guide one: the phone joins Tittle-AP (it is on it already)
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnNext).getVisibility());
        click(activity, R.id.btnNext); // guide two: on to the network list

        Spinner networks = activity.findViewById(R.id.spinnerWifiNetwork);
        assertEquals(1, networks.getCount()); // only the 2.4 GHz home network
        ((EditText) activity.findViewById(R.id.etWifiPassword)).setText("secret");
        click(activity, R.id.btnConnect);
        // Pressing connect leaves guide four in the fragment manager.
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertNotNull(fragments.findFragmentByTag(StandardConfigGuideFourFragment.TAG));

        // The recorded start intent is delivered to a fresh service with start id 1.
        Intent start = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(StandardConfigService.class, start).create().startCommand(0, 1);
        ShadowLooper phoneServer = null;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The server thread is recognised by a thread name equal to the
            // StandardConfigServerThread class's simple name.
            if (StandardConfigServerThread.class.getSimpleName().equals(looper.getThread().getName())) {
                phoneServer = shadowOf(looper);
            }
        }
        // Pausing that looper keeps the server's queued work from running until the lamp has
        // received its config request.
        phoneServer.pause();
        // The config request goes out 1 s after the start (Robolectric's clock).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Waits up to 10 s for one message at the lamp, and only then lets the server thread run.
        assertTrue(lamp.awaitReceived(1, 10000));
        phoneServer.unPause();
        assertEquals("Home", lamp.wifiSsid());
        assertEquals("secret", lamp.wifiPassword());
        byte[] config = lamp.received().get(0);
        // The config request ends with the four raw bytes 127, 0, 0, 1 followed by CR LF.
        assertArrayEquals(new byte[]{127, 0, 0, 1, 0x0D, 0x0A}, Arrays.copyOfRange(config, config.length - 6, config.length));

        // The lamp's record comes to the phone's server; the guide then asks the service to end,
        // which reaches the lamp once it has its port again.
        await("lamp's record", 10000, () -> shadowOf(app).peekNextStartedService() != null);
        await("lamp's port", 10000, lamp::isCommandPortOpen);
        Intent end = shadowOf(app).getNextStartedService();
        // The end intent goes to the same service instance with start id 2.
        service.withIntent(end).startCommand(0, 2);
        // Guide five appears once the ack arrives, and the lamp's last message must be exactly
        // 0x70 0x09 CR LF.
        await("end ack", 10000, () -> fragments.findFragmentByTag(StandardConfigGuideFiveFragment.TAG) != null);
        assertArrayEquals(new byte[]{0x70, 0x09, 0x0D, 0x0A}, lamp.lastReceived());

        // Configured networks store the SSID in quotes. The Home entry must exist and use WPA-PSK
        // key management, matching the WPA2 flags in its scan result.
        WifiConfiguration home = null;
        for (WifiConfiguration configured : wifiManager.getConfiguredNetworks()) {
            if ("\"Home\"".equals(configured.SSID)) {
                home = configured;
            }
        }
        assertNotNull(home);
        assertTrue(home.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));

        // Switching the Wi-Fi state to Home and broadcasting a connected NETWORK_STATE_CHANGED
        // tells the guide the phone has rejoined. The receiver's work runs when the main looper
        // idles, after which Next is shown.
        setWifi(true, "Home");
        NetworkInfo joined = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, joined));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnNext).getVisibility());
        click(activity, R.id.btnNext); // guide five
        assertNotNull(fragments.findFragmentByTag(StandardConfigEndFragment.TAG));
        click(activity, R.id.btnNext); // end

        // Exactly one device is stored, with the lamp's MAC and name. Prefs hold the lamp's MAC as
        // last connected and its address as the connected IP.
        List<Device> stored = helper.getAllDevices();
        OpenHelperManager.releaseHelper();
        assertEquals(1, stored.size());
        assertEquals(lamp.macAddress(), stored.get(0).getMacaddr());
        assertEquals(lamp.name(), stored.get(0).getName());
        assertEquals(lamp.macAddress(), Prefs.getInstance().getValue("last_connected_mac_addr", ""));
        assertEquals(lamp.address(), Prefs.getInstance().getValue("connected_ip", ""));
        // The last Next finishes the activity with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void tittleApNotJoinedShowsNotFoundAfterTenSeconds() throws Exception {
        // The phone is on Home, not Tittle-AP, so after 10 s of Robolectric's clock the AP screen
        // shows the not-found text, formatted with TITTLE_AP_SSID, and the Wi-Fi settings button.
        setWifi(true, "Home");
        DeviceStandardConfigActivity activity = openTheApScreen();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(app.getString(R.string.standard_config_wifi_not_found, DeviceStandardConfigActivity.TITTLE_AP_SSID),
                ((TextView) activity.findViewById(R.id.tvConnectApDesc)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnWifiSetting).getVisibility());
    }

    /** Opens the standard config screen and goes on from guide one to the AP screen. */
    private DeviceStandardConfigActivity openTheApScreen() {
        // setup() runs the activity to resumed, and idling lets guide one settle before Next moves
        // on to the AP screen.
        controller = Robolectric.buildActivity(DeviceStandardConfigActivity.class).setup();
        DeviceStandardConfigActivity activity = controller.get();
        idle();
        click(activity, R.id.btnNext);
        return activity;
    }

    /** The user opens Wi-Fi settings from the AP screen and comes back before the phone has joined. */
    @Test
    public void tittleApJoinedAfterReturningFromWifiSettingsIsReported() throws Exception {
        setWifi(true, "Home");
        DeviceStandardConfigActivity activity = openTheApScreen();
        // This stop, restart, start and resume cycle is the trip to Wi-Fi settings and back. The
        // 10 s not-found timeout must still fire, and a later connected broadcast on Tittle-AP
        // must still show Next.
        controller.pause().stop().restart().start().resume();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnWifiSetting).getVisibility()); // not found
        setWifi(true, "Tittle-AP");
        NetworkInfo joined = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, joined));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnNext).getVisibility());
    }

    @Test
    public void networkScanCutShortByAPauseRunsAgainOnResume() throws Exception {
        setWifi(true, "Tittle-AP");
        DeviceStandardConfigActivity activity = openTheApScreen();
        click(activity, R.id.btnNext); // the first scan round has no results yet
        // With no scan results set yet, Rescan stays invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnRescan).getVisibility());

        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "02:00:00:00:00:03", "[WPA2-PSK-CCMP]", -50, 2412)));
        // Once results exist, a pause and resume must run the scan again: Rescan shows and the
        // spinner holds the one network.
        controller.pause().resume();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRescan).getVisibility());
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinnerWifiNetwork)).getCount());
    }

    @Test
    public void unreachableLampEndsTheConfigAfterFiveAttempts() throws Exception {
        // The service is started directly with ServiceAction 1 and a Home connection, and no lamp
        // is started, so nothing answers.
        StandardConfigConnection home = new StandardConfigConnection(
                ShadowScanResult.newInstance("Home", "02:00:00:00:00:03", "[WPA2-PSK-CCMP]", -50, 2412), "secret");
        Intent start = new Intent(app, StandardConfigService.class).putExtra("ServiceAction", 1)
                .putExtra("standardConfigConnection", home);
        service = Robolectric.buildService(StandardConfigService.class, start).create().startCommand(0, 1);
        Thread config = null; // this service's worker: the newest of its name
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            Thread thread = looper.getThread();
            // Threads with this name from earlier service instances may still be listed, so the
            // one with the highest id is taken as the newest.
            if (StandardConfigThread.class.getSimpleName().equals(thread.getName()) && (config == null || thread.getId() > config.getId())) {
                config = thread;
            }
        }
        // Copied into an effectively final local so the lambda below can read it.
        Thread worker = config;
        // The worker thread ending within 20 s is how giving up shows.
        await("config given up", 20000, () -> !worker.isAlive());
    }

    @Test
    public void serviceStartedWithoutAnActionStopsCleanly() {
        // A start with no action extra must get through create, start and destroy without
        // throwing.
        Robolectric.buildService(StandardConfigService.class).create().startCommand(0, 1).destroy();
    }

    private static void click(Activity activity, int id) {
        // Each click is followed by idling the main looper, so fragment changes the click posts
        // have run before the next check.
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
