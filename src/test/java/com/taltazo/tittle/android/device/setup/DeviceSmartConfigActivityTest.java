/*
 * Drives the smart config screen under Robolectric against a LampStandIn on the same machine,
 * covering four cases: a successful setup, a setup no lamp answers, the no-Wi-Fi page, and leaving
 * the screen mid-setup. setUp creates real SmartConfigService and SendRequestService instances and
 * registers their binders with the shadow application, so the screen's bind calls reach them.
 * tearDown destroys the activity if it is still alive, then both services, the CommandConnection
 * singleton's link and the lamp. Each test sets the Wi-Fi state with setWifi, then calls
 * openWifiPage and usually startSetup. The work runs on other threads, so results are polled with
 * await rather than read once.
 */
package com.taltazo.tittle.android.device.setup;

import static com.taltazo.tittle.android.device.setup.DeviceSetupTestSupport.await;
import static com.taltazo.tittle.android.device.setup.DeviceSetupTestSupport.setWifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.android.device.setup.smart.DeviceSetupNoWifiFragment;
import com.taltazo.tittle.android.device.setup.smart.DeviceSetupWifiFragment;
import com.taltazo.tittle.android.device.setup.smart.DeviceSetupWifiParentFragment;
import com.taltazo.tittle.android.device.setup.smart.DeviceSmartConfigActivity;
import com.taltazo.tittle.android.service.SmartConfigService;
import com.taltazo.tittle.stubs.lamp.LampStandIn;
import com.taltazo.tittle.support.service.SendRequestService;
import com.taltazo.tittle.support.socket.CommandConnection;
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

import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/** Smart config (EspTouch) of a new lamp, against the lamp stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSmartConfigActivityTest {

    private Application app;
    private LampStandIn lamp;
    private ServiceController<SmartConfigService> service;
    private ServiceController<SendRequestService> requestService;
    /**
     * Set only by openWifiPage, so it stays null in a test that never opens the screen; tearDown
     * checks for that before destroying.
     */
    private ActivityController<DeviceSmartConfigActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        lamp = new LampStandIn();
        // The app binds SmartConfigService; Robolectric hands over the binder of a real instance.
        service = Robolectric.buildService(SmartConfigService.class).create();
        // For an intent to this class, the shadow returns this binder instead of starting
        // anything. onBind is called once here, so the screen's binds in a test all reach the one
        // service instance built above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SmartConfigService.class),
                new ComponentName(app, SmartConfigService.class), service.get().onBind(null));
        // The Wi-Fi page's base fragment binds the command service.
        requestService = Robolectric.buildService(SendRequestService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SendRequestService.class),
                new ComponentName(app, SendRequestService.class), requestService.get().onBind(null));
    }

    @After
    public void tearDown() {
        // The two leaving tests destroy the activity themselves, and the isDestroyed check keeps
        // tearDown from running the lifecycle a second time.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        service.destroy();
        requestService.destroy();
        // CommandConnection is a singleton, so a link left by a successful setup would otherwise
        // carry into the next test.
        CommandConnection.getInstance().disconnect();
        lamp.stop();
    }

    @Test
    public void lampTakesTheNetworkIsStoredConnectedAndShown() throws Exception {
        setWifi(true, "Home");
        // The phone has its database from earlier use; creating it here would hold up the setup.
        DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        // Reading all devices makes the helper open the database now, before the timed setup
        // starts. The helper is released only after the stored device has been read.
        helper.getAllDevices();
        lamp.start();
        // The phone's server takes port 9999 on this machine until the lamp has called back.
        lamp.setCommandPortOpen(false);
        DeviceSetupWifiParentFragment page = openWifiPage();
        // The SSID shown on the page is the one given to setWifi, so the network name comes from
        // the Wi-Fi state and not from user input.
        assertEquals("Home", ((TextView) page.getView().findViewById(R.id.device_setup_wifi_ssid)).getText().toString());

        startSetup(page, "secret");
        final TextView status = page.getView().findViewById(R.id.wifi_setup_detail_text);
        // Compares with getString so the check follows the resource's wording; the status is
        // polled for up to 30 s.
        await("setup complete", 30000, () -> app.getString(R.string.wifi_setup_complete).equals(status.getText().toString()));
        // The service stores the lamp as the last connected one right after announcing it.
        await("lamp connected", 10000, () -> lamp.macAddress().equals(Prefs.getInstance().getValue("last_connected_mac_addr", "")));

        // The lamp received the SSID from setWifi and the password typed in startSetup.
        assertEquals("Home", lamp.wifiSsid());
        assertEquals("secret", lamp.wifiPassword());
        // The stored device is looked up by the lamp's MAC and must carry the lamp's name and
        // address.
        Device stored = helper.getDeviceByMacAddress(lamp.macAddress());
        OpenHelperManager.releaseHelper();
        assertNotNull(stored);
        assertEquals(lamp.name(), stored.getName());
        assertEquals(lamp.address(), stored.getIpaddr());
        // After setup, the shared CommandConnection is connected to this same lamp, as the device
        // MAC comparison shows.
        assertTrue(CommandConnection.getInstance().isConnected());
        assertEquals(lamp.macAddress(), CommandConnection.getInstance().getDevice().getMacaddr());

        // The completed button is visible on success, and clicking it finishes the activity with
        // RESULT_OK.
        View done = page.getView().findViewById(R.id.device_setup_wifi_completed);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    /**
     * lamp.start is never called, so nothing answers the provisioning and the status reaches the
     * failed text within 25 s.
     */
    @Test
    public void noLampAnsweringFailsAndBackOffersTheWifiPageAgain() throws Exception {
        setWifi(true, "Home");
        DeviceSetupWifiParentFragment page = openWifiPage();

        startSetup(page, "wrong");
        final TextView status = page.getView().findViewById(R.id.wifi_setup_detail_text);
        await("setup failed", 25000, () -> app.getString(R.string.wifi_setup_wifi_failed).equals(status.getText().toString()));

        // On failure the same completed button acts as a way back: the parent page shows its Wi-Fi
        // child again and the activity stays open.
        page.getView().findViewById(R.id.device_setup_wifi_completed).performClick();
        // The fragment swap is posted to the main looper, so the looper is idled before the child
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(page.getChildFragmentManager().findFragmentByTag(DeviceSetupWifiFragment.TAG));
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void withoutWifiTheNoWifiPageShowsUntilRetryFindsIt() throws Exception {
        // With Wi-Fi off, the parent page hosts the no-Wi-Fi child. After Wi-Fi is turned on,
        // retry replaces it with the Wi-Fi child.
        setWifi(false, "");
        DeviceSetupWifiParentFragment page = openWifiPage();
        assertNotNull(page.getChildFragmentManager().findFragmentByTag(DeviceSetupNoWifiFragment.TAG));

        setWifi(true, "Home");
        page.getView().findViewById(R.id.device_setup_no_wifi_retry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(page.getChildFragmentManager().findFragmentByTag(DeviceSetupWifiFragment.TAG));
    }

    @Test
    public void leavingTheSetupStopsTheProvisioning() throws Exception {
        setWifi(true, "Home");
        // A lamp that hears the provisioning but never answers.
        try (DatagramSocket silentLamp = new DatagramSocket(new InetSocketAddress(lamp.address(), LampStandIn.SMART_CONFIG_PORT))) {
            DeviceSetupWifiParentFragment page = openWifiPage();
            startSetup(page, "secret");
            // The socket is bound to the lamp's address and smart config port while the lamp
            // itself is never started, so it sees what the phone sends there. The first datagram
            // must arrive within 3 s and begin with 0x70 0x07.
            byte[] buffer = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            silentLamp.setSoTimeout(3000);
            silentLamp.receive(packet);
            assertEquals(0x70, buffer[0]);
            assertEquals(0x07, buffer[1]);

            // Only the activity is torn down here; the SmartConfigService instance lives on until
            // tearDown.
            controller.pause().stop().destroy();

            // What was sent before leaving is drained; after that nothing more comes.
            silentLamp.setSoTimeout(100);
            try {
                // Reads with a 100 ms timeout until one read times out, which empties datagrams
                // queued before the destroy.
                while (true) {
                    silentLamp.receive(packet);
                }
            } catch (SocketTimeoutException drained) {
                // expected
            }
            // Then a 2.5 s window must pass with no datagram, and any datagram received fails the
            // test.
            silentLamp.setSoTimeout(2500);
            try {
                silentLamp.receive(packet);
                throw new AssertionError("provisioning still running after the setup was left");
            } catch (SocketTimeoutException expected) {
                // stopped
            }
        }
    }

    /**
     * Here the socket answers the first datagram with the lamp's record. The phone then goes on to
     * its next step, and the test checks that leaving closes the command port server.
     */
    @Test
    public void leavingBeforeTheLampCallsBackFreesThePhonesPort() throws Exception {
        setWifi(true, "Home");
        // A lamp that takes the network but never calls the phone back.
        try (DatagramSocket silentLamp = new DatagramSocket(new InetSocketAddress(lamp.address(), LampStandIn.SMART_CONFIG_PORT))) {
            startSetup(openWifiPage(), "secret");
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            silentLamp.setSoTimeout(3000);
            silentLamp.receive(packet);
            // Builds the lamp's record with header bytes 0x70 0x07 and sends it back to the
            // address the phone's datagram came from.
            byte[] record = lamp.deviceRecord(0x70, 0x07);
            silentLamp.send(new DatagramPacket(record, record.length, packet.getSocketAddress()));
            silentLamp.setSoTimeout(100);
            // Each poll waits at most 100 ms for a datagram and treats a timeout as not yet. It
            // succeeds on a datagram whose second byte is 0x06.
            await("the phone's server up, asking for the record (70 06)", 10000, () -> {
                try {
                    silentLamp.receive(packet);
                } catch (SocketTimeoutException notYet) {
                    return false;
                }
                return packet.getData()[1] == 0x06;
            });

            controller.pause().stop().destroy();
            // Unlike the previous test, the service is unbound too. The lamp was never started, so
            // a refused connection on the command port shows the phone's server no longer listens.
            service.unbind();
            try (Socket call = new Socket(lamp.address(), LampStandIn.COMMAND_PORT)) {
                throw new AssertionError("the phone's server still takes calls after the setup was left");
            } catch (ConnectException expected) {
                // closed
            }
        }
    }

    /** Opens the smart config screen and swipes to its Wi-Fi page. */
    private DeviceSetupWifiParentFragment openWifiPage() {
        // setup() runs the activity to resumed, and idling lets the pager attach its fragments.
        controller = Robolectric.buildActivity(DeviceSmartConfigActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) controller.get().findViewById(R.id.device_setup_pager)).setCurrentItem(1);
        // Page index 1 is the Wi-Fi page. After switching and idling, the activity's fragments are
        // scanned for the parent fragment, and the test fails if none is there.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeviceSetupWifiParentFragment) {
                return (DeviceSetupWifiParentFragment) fragment;
            }
        }
        throw new AssertionError("no Wi-Fi page");
    }

    /**
     * Types the password and presses connect, then idles the main looper so the work the click
     * posts has run. The SSID comes from the Wi-Fi state set earlier.
     */
    private void startSetup(DeviceSetupWifiParentFragment page, String password) {
        ((EditText) page.getView().findViewById(R.id.device_setup_wifi_password)).setText(password);
        page.getView().findViewById(R.id.device_setup_wifi_connect_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
