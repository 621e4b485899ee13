package com.taltazo.tittle.android.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.device.firmware.smart.FirmwareUpdateService;
import com.taltazo.tittle.android.service.scan.ScanDevicesService;
import com.taltazo.tittle.support.service.CommandService;
import com.taltazo.tittle.support.service.SendRequestService;
import com.taltazo.tittle.support.utils.BaseSqlActivity;
import com.taltazo.tittle.support.utils.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** What the phone does by itself in these tests: bound services, started services, Wi-Fi state, waiting. */
final class DeviceTestSupport {

    /** The device list's host while MainActivity is not in: a plain activity with the DB helper. */
    public static class HostActivity extends BaseSqlActivity<DatabaseHelper> {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.content_container);
            setContentView(content);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_container, DeviceFragment.newInstance()).commitNow();
            }
        }
    }

    /**
     * One instance per service, as on the phone: a started service that is already bound gets the
     * start on that instance. The broadcast manager and the DB helper outlive a test, so the
     * services are destroyed after it.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    private DeviceTestSupport() {
    }

    static void destroyServices() {
        for (ServiceController<?> service : services.values()) service.destroy();
        services.clear();
        OpenHelperManager.setHelper(null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Bound services hand their binder over, as the system would. */
    @SuppressWarnings("unchecked")
    static void bindServices() {
        Class<?>[] types = {ScanDevicesService.class, SendRequestService.class, CommandService.class,
                FirmwareUpdateService.class};
        for (Class<?> type : types) {
            Intent intent = new Intent(app(), type);
            ServiceController<? extends Service> controller =
                    Robolectric.buildService((Class<? extends Service>) type, intent).create();
            services.put(type, controller);
            Service service = controller.get();
            shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(app(), type), service.onBind(intent));
        }
    }

    /** Services started with startService run (a bind is no start). */
    @SuppressWarnings("unchecked")
    static void runStartedServices() throws ClassNotFoundException {
        Intent started;
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> type =
                    (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            ServiceController<? extends Service> running = services.get(type);
            // Robolectric lists a bindService among the started ones; the app starts its bound
            // services only with an action or extras.
            if (running != null && started.getAction() == null && started.getExtras() == null) {
                continue;
            }
            if (running == null) {
                running = Robolectric.buildService(type, started).create();
                services.put(type, running);
            }
            running.withIntent(started).startCommand(0, 1);
        }
    }

    static void setWifiConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** Plays the phone (main looper, started services) until the condition holds; the clock moves by step each round. */
    static void waitFor(Callable<Boolean> condition, long timeoutMs, Duration step) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            if (!step.isZero()) shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(20);
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 15000, Duration.ZERO);
    }

    /** Whether another program could take this UDP port now, that is the app holds it no more. */
    static boolean udpPortFree(int port) {
        try (DatagramSocket socket = new DatagramSocket(port)) {
            return true;
        } catch (SocketException e) {
            return false;
        }
    }
}
