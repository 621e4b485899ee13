package com.taltazo.tittle.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.taltazo.tittle.stubs.aws.AwsStandIn;
import com.taltazo.tittle.support.socket.CommandConnection;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.stubs.lamp.LampStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.List;

/**
 * The start command's host, not app code: Robolectric stands in for the phone. It starts the backend
 * replacement, the lamp stand-in and the Cognito/S3 replacement, launches the launcher activity named in the manifest (the
 * application class comes from the manifest too) and then does what the phone does by itself: videos
 * play to their end, started activities come up, started services run, bound services hand their
 * binder over, permission prompts are answered "allow". It prints each screen the app reaches.
 * Then it plays a person once (tittle.start.user, email:password): signs up on the app's own sign-up
 * screen, taps the lamp the app found on the device page, and opens the app again from the launcher,
 * which takes the saved login to MainActivity and its lamp.
 * Run by `mvn -B test -Dtest=AppHost` (see the README); it is named so that the test suite skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private static final long QUIET_MS = 8_000;
    private static final long WAIT_MS = 30_000;

    private final Map<String, Service> bound = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> startedServices = new HashMap<>();
    private final Map<String, Integer> lastStartIds = new HashMap<>();
    private int startId;

    private final List<Activity> screens = new ArrayList<>();
    private Application app;

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start();
        LampStandIn lamp = new LampStandIn();
        lamp.start();
        AwsStandIn aws = AwsStandIn.start();
        try {
            app = RuntimeEnvironment.getApplication();
            System.out.println("[host] backend on https://" + System.getProperty("tittle.server.host")
                    + ", lamp stand-in on " + lamp.address() + ", application " + app.getClass().getName());
            grantRequestedPermissions();
            joinWifi();
            bindAppServices();
            Activity top = run(launch(), QUIET_MS);
            String[] user = System.getProperty("tittle.start.user", "").split(":", 2);
            if (user.length == 2) {
                System.out.println("[host] a person signs up as " + user[0]);
                top = run(signUp(top, user[0], user[1]), QUIET_MS);
                tapFirstLamp(top);
                System.out.println("[host] connected to the lamp stand-in: " + connected());
                System.out.println("[host] the person opens the app again from the launcher");
                top = run(launch(), QUIET_MS);
                System.out.println("[host] on " + top.getClass().getSimpleName() + ", connected to the lamp stand-in: "
                        + connected() + " (lamp received " + lamp.received().size() + " requests)");
            }
            System.out.println("[host] screens reached: " + names());
        } finally {
            aws.stop();
            lamp.stop();
            backend.stop();
        }
    }

    /** Starts the MAIN/LAUNCHER activity of the manifest, as the phone's launcher does. */
    private Activity launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        String name = found.get(0).activityInfo.name;
        return show(Class.forName(name).asSubclass(Activity.class), main.setClassName(app, name));
    }

    private Activity show(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        screens.add(activity);
        System.out.println("[host] screen: " + type.getSimpleName());
        return activity;
    }

    /** Plays the phone until no new screen comes up for the given time; gives the top screen. */
    private Activity run(Activity top, long quietMs) throws Exception {
        long until = System.currentTimeMillis() + quietMs;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runStartedServices();
            endPlayingVideos(top.getWindow().getDecorView());
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                top = show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                until = System.currentTimeMillis() + quietMs;
                continue;
            }
            Thread.sleep(50);
        }
        return top;
    }

    /** Plays the phone for a while, or until the condition holds. */
    private boolean waitFor(Activity top, BooleanSupplier condition) throws Exception {
        long until = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runStartedServices();
            Thread.sleep(50);
        }
        return true;
    }

    /** The person's part: sign-up from the login screen, with the app's own views. */
    private Activity signUp(Activity login, String email, String password) throws Exception {
        tap(login.findViewById(id("login_sign_up")));
        waitFor(login, () -> login.findViewById(id("sign_up_button")) != null);
        ((TextView) login.findViewById(id("sign_up_email_edit"))).setText(email);
        ((TextView) login.findViewById(id("sign_up_password_edit"))).setText(password);
        ((TextView) login.findViewById(id("sign_up_password_confirm_edit"))).setText(password);
        tap(login.findViewById(id("sign_up_button")));
        return login;
    }

    /** The person's part: taps the first lamp on the device page once the app has found one. */
    private void tapFirstLamp(Activity main) throws Exception {
        final RecyclerView grid = main.findViewById(id("device_list_in_grid"));
        if (grid == null || !waitFor(main, () -> grid.getChildCount() > 0)) {
            System.out.println("[host] no lamp shown on the device page");
            return;
        }
        View tile = grid.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(main, () -> CommandConnection.getInstance().isConnected());
    }

    private void tap(View view) throws Exception {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private String connected() {
        CommandConnection connection = CommandConnection.getInstance();
        return connection.isConnected() && connection.getDevice() != null
                ? "yes, " + connection.getDevice().getName() : "no";
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The phone is on Wi-Fi (its addresses come from the tittle.wifi.interface setting: loopback here). */
    private void joinWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
    }

    private void grantRequestedPermissions() throws PackageManager.NameNotFoundException {
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (requested != null) {
            shadowOf(app).grantPermissions(requested);
        }
    }

    /** Services of the app that hand out a binder are made ready for bindService, as the system would. */
    private void bindAppServices() throws Exception {
        ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
            if (!info.name.startsWith("com.taltazo.")) {
                continue;
            }
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            Intent intent = new Intent().setClassName(app, info.name);
            Service service = Robolectric.buildService(type, intent).create().get();
            IBinder binder = service.onBind(intent);
            if (binder != null) {
                bound.put(info.name, service);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, info.name), binder);
            }
        }
    }

    /**
     * Started services run; one that is bound already gets the start on its running instance.
     * Robolectric lists binds among the starts too: a plain intent (no action, no extras) for a bound
     * service is such a bind. One that is not bound keeps one running instance for later starts until
     * it stops itself (stopSelf, or stopSelf(id) with its last start id) or is stopped.
     */
    private void runStartedServices() throws ClassNotFoundException {
        Intent stopped;
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> instance = stopped.getComponent() == null ? null
                    : startedServices.remove(stopped.getComponent().getClassName());
            if (instance != null) instance.destroy();
        }
        startedServices.entrySet().removeIf(entry -> {
            ShadowService service = shadowOf(entry.getValue().get());
            boolean stops = service.isStoppedBySelf() && (service.getStopSelfId() == 0
                    || service.getStopSelfId() == lastStartIds.get(entry.getKey()));
            if (stops) entry.getValue().destroy();
            return stops;
        });
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() == null) {
                continue;
            }
            String name = started.getComponent().getClassName();
            Service running = bound.get(name);
            if (running != null) {
                if (started.getAction() != null || started.getExtras() != null) {
                    running.onStartCommand(started, 0, ++startId);
                }
                continue;
            }
            ServiceController<? extends Service> instance = startedServices.get(name);
            if (instance == null) {
                instance = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create();
                startedServices.put(name, instance);
            }
            lastStartIds.put(name, ++startId);
            instance.withIntent(started).startCommand(0, startId);
        }
    }

    /** A video view that is playing reaches its end, as a real player would. */
    private void endPlayingVideos(View view) {
        if (view instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) view);
            if (video.getCurrentVideoState() == ShadowVideoView.START && video.getOnCompletionListener() != null) {
                video.getOnCompletionListener().onCompletion(null);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                endPlayingVideos(group.getChildAt(i));
            }
        }
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Activity screen : screens) {
            names.add(screen.getClass().getSimpleName());
        }
        return names;
    }
}
