package com.taltazo.tittle.android.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.taltazo.tittle.android.main.MainTestSupport.firstPage;
import static com.taltazo.tittle.android.main.MainTestSupport.mainFragment;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.android.service.scan.ScanDevicesService;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.stubs.lamp.LampStandIn;
import com.taltazo.tittle.support.socket.CommandConnection;
import com.taltazo.tittle.support.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Weather mode on the second function page: location, the backend's current weather, the lamp. */
@RunWith(RobolectricTestRunner.class)
public class WeatherModeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private LampStandIn lamp;
    private MainTestSupport phone;
    private ActivityController<MainActivity> controller;
    /**
     * Looked up once at the end of setUp, after the page switch; the tests tap and inspect this
     * same view.
     */
    private TittleSwitch weather;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        lamp = new LampStandIn();
        lamp.start();
        phone = new MainTestSupport();
        MainTestSupport.signIn(backend);
        // setUp fails at once unless connect reports success, so every test starts with the lamp
        // connected.
        assertTrue(CommandConnection.getInstance().connect(new Device(lamp.name(), lamp.address(), lamp.macAddress(), 1)).isSuccess());

        // The phone is in Taipei, with the network provider on.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is off and network is on, so the network provider is the only enabled source.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location taipei = new Location(LocationManager.NETWORK_PROVIDER);
        taipei.setLatitude(25.05);
        taipei.setLongitude(121.5);
        taipei.setTime(System.currentTimeMillis());
        // getLastKnownLocation for the network provider returns this fix, so the app gets a
        // position without waiting for an update.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, taipei);

        // bindService for ScanDevicesService now returns false instead of needing a real scanning
        // service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ScanDevicesService.class));
        // setup() runs create, start, resume and makes the activity visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        phone.pump();
        // Any first frame will do. settle then lets later replies arrive, and clearReceived drops
        // all of them, so each test only sees frames caused by its own taps.
        phone.await(() -> !lamp.received().isEmpty()); // the current-mode query on bind
        phone.settle();
        lamp.clearReceived();
        // The more-function button on the first page switches the main fragment to the second
        // page, where the weather switch lives.
        phone.tap(((TittleSwitch) firstPage(controller.get()).getView().findViewById(R.id.main_more_function_button)));
        weather = secondPage().getView().findViewById(R.id.main_weather_button);
    }

    @After
    public void tearDown() {
        try {
            if (controller != null) controller.pause().stop().destroy();
            phone.tearDown();
        } finally {
            lamp.stop();
            backend.stop();
        }
    }

    private SecondFunctionPageFragment secondPage() {
        // Returns null if the second page is not currently added to the main fragment.
        return (SecondFunctionPageFragment) mainFragment(controller.get()).getChildFragmentManager().findFragmentByTag(SecondFunctionPageFragment.TAG);
    }

    private void grantLocation() {
        // Tests that skip this leave both permissions ungranted, which sends the tap down the
        // permission-request path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The weather and lamp frames the lamp received. */
    private List<byte[]> weatherFrames() {
        List<byte[]> frames = new ArrayList<>();
        for (byte[] frame : lamp.received()) {
            // A Java byte is signed, so 0xB0 is stored as -80; masking with 0xFF makes it 176 so
            // the comparison can match. 0x10 is positive and can be compared directly.
            if ((frame[0] & 0xFF) == 0xB0 || frame[0] == 0x10) frames.add(frame);
        }
        return frames;
    }

    private static String message(android.app.Dialog dialog) {
        // Reads the standard android.R.id.message view, which is where AlertDialog shows its
        // message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void sendsTheWeatherAtThePhonesLocationAndTurnsItOff() throws Exception {
        grantLocation();
        phone.tap(weather);
        phone.await(() -> lamp.mode() == LampStandIn.MODE_WEATHER);
        assertTrue(weather.isPressed());
        // The first matching frame after setUp cleared the log, so it is the one sent by this tap.
        byte[] frame = weatherFrames().get(0);
        // Taipei in the backend's data: city 1668341, icon 1, 29 degrees, 70 % humidity.
        assertArrayEquals(new byte[]{(byte) 0xB0, 0x00, 0x19, 0x74, (byte) 0xF5, 0x00, 0x01, 29, 70, (byte) 0xFF, 0x00,
                0, 0, 0, 0, 0x0D, 0x0A}, frame);

        phone.tap(weather);
        phone.await(() -> lamp.mode() == LampStandIn.MODE_LAMP && lamp.intensity() == 0);
        // Index 1 is the frame sent by the second tap; index 0 is still the weather frame checked
        // above.
        assertArrayEquals(new byte[]{0x10, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00, 0x0D, 0x0A}, weatherFrames().get(1));
        assertFalse(weather.isPressed());

        // The off frame's reply is not taken for the next command's: an emoji the lamp lacks is
        // answered "not ready", and its data is sent.
        controller.get().getHelper().saveEmojiAnimation(new Gson().fromJson("{\"id\":101,\"name\":\"Smile\",\"version\":1,"
                + "\"data_type\":1,\"binary_data\":\"https://localhost/data/animations/101.bin\"}", EmojiAnimation.class));
        // last_emoji_id points the emoji button at the animation just stored.
        Prefs.getInstance().putValue("last_emoji_id", 101);
        phone.tap(secondPage().getView().findViewById(R.id.main_first_function_button));
        phone.tap(firstPage(controller.get()).getView().findViewById(R.id.device_emoji_btn));
        // Passing this wait shows the emoji command ran to completion after the off command, with
        // the data sent.
        phone.await(() -> lamp.mode() == LampStandIn.MODE_EMOJI && lamp.animationId() == 101);
    }

    @Test
    public void asksToTurnOnLocationWhenItIsOff() throws Exception {
        grantLocation();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS was already off in setUp, so now no location provider is enabled.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        phone.tap(weather);
        // The dialog is checked straight after the tap with no await, so it must be shown within
        // the tap's own looper run.
        assertEquals(app.getString(R.string.alert_description_location_disabled_weather), message(ShadowDialog.getLatestDialog()));
        assertFalse(weather.isPressed());
        assertTrue(weatherFrames().isEmpty());
    }

    @Test
    public void refusedPermissionShowsTheLocationFailure() throws Exception {
        // Without grantLocation the tap goes to a permission request rather than a location
        // lookup.
        phone.tap(weather);
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // No dialog may appear until the permission answer arrives.
        assertNull(ShadowDialog.getLatestDialog());
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Runs whatever the permission result posted to the main looper.
        phone.pump();
        assertEquals(app.getString(R.string.get_location_failed), message(ShadowDialog.getLatestDialog()));
        assertTrue(weatherFrames().isEmpty());
    }

    @Test
    public void aFailedWeatherFetchShowsTheFailureAndSendsNothing() throws Exception {
        grantLocation();
        // The backend is stopped before the tap, so the weather fetch cannot reach it.
        backend.stop();
        phone.tap(weather);
        phone.await(() -> ShadowDialog.getLatestDialog() != null);
        // A failed fetch shows the same message string as a failed location lookup.
        assertEquals(app.getString(R.string.get_location_failed), message(ShadowDialog.getLatestDialog()));
        assertTrue(weatherFrames().isEmpty());
        assertFalse(weather.isPressed());
        backend = BackendServer.start();
        // The user is signed in again against the newly started instance before the retry.
        MainTestSupport.signIn(backend);

        // The next tap tries again.
        phone.tap(weather);
        phone.await(() -> lamp.mode() == LampStandIn.MODE_WEATHER && weather.isPressed());
    }
}
