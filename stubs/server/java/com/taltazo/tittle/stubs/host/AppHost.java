package com.taltazo.tittle.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.taltazo.tittle.stubs.aws.AwsStandIn;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.stubs.lamp.LampStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command's host, not app code: Robolectric stands in for the phone. It starts the backend
 * replacement, the lamp stand-in and the Cognito/S3 replacement, launches the launcher activity named in the manifest (the
 * application class comes from the manifest too) and then does what the phone does by itself: videos
 * play to their end, started activities come up, started services run, bound services hand their
 * binder over, permission prompts are answered "allow". It prints each screen the app reaches.
 * Run by `mvn -B test -Dtest=AppHost` (see the README); it is named so that the test suite skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private static final long SCREEN_TIMEOUT_MS = 60_000;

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
            bindAppServices();
            Activity top = launch();
            run(top, SCREEN_TIMEOUT_MS);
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

    /** Plays the phone until no new screen comes up for the given time. */
    private void run(Activity top, long quietMs) throws Exception {
        long until = System.currentTimeMillis() + quietMs;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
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
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, info.name), binder);
            }
        }
    }

    private void runStartedServices() throws ClassNotFoundException {
        Intent started;
        int id = 1;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() == null) {
                continue;
            }
            Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, started).create().startCommand(0, id++);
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
