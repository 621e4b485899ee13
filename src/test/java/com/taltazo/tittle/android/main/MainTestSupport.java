package com.taltazo.tittle.android.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.gson.Gson;
import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.support.service.SendRequestService;
import com.taltazo.tittle.support.socket.CommandConnection;
import com.taltazo.tittle.support.utils.ColorPrefs;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.taltazo.tittle.support.utils.Prefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Plays the phone for the main screen tests: bound and started services, taps, waits. */
final class MainTestSupport {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every service controller created here, in creation order; tearDown destroys each one.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /**
     * The single SendRequestService instance: pump hands each started SendRequestService intent to
     * it rather than building a new one, so the bound and started paths share one service.
     */
    private ServiceController<SendRequestService> requestService;
    /**
     * Start ids are shared by both service kinds and pre-incremented, so the first start gets id
     * 1.
     */
    private int startId;

    MainTestSupport() throws Exception {
        // The recent colours and the command socket are process-wide; each test starts clean.
        Field colors = ColorPrefs.class.getDeclaredField("ourInstance");
        // getDeclaredField throws NoSuchFieldException if ColorPrefs has no field of this name;
        // nulling the static clears whatever instance an earlier test left behind.
        colors.setAccessible(true);
        colors.set(null, null);
        // The connection is disconnected and its device cleared before any activity is built, so
        // nothing carries over from a previous test.
        CommandConnection.getInstance().disconnect();
        CommandConnection.getInstance().setDevice(null);
        Prefs prefs = Prefs.getInstance();
        // Both keys are written before any page is created, so the pages read these values from
        // their first start.
        prefs.putValue("first.to.function.page.tutorial", false);
        prefs.putValue("first.to.device.page.tutorial", false);
        // The arguments are detailed state, type, subtype, available and state, which makes a
        // Wi-Fi network that is both available and connected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Made bindable in the constructor, so an activity built later can already bind to it.
        requestService = bindable(SendRequestService.class);
    }

    static void signIn(BackendServer backend) {
        // The stub backend's sign-up reply is parsed into a LoginUser and stored, so activities
        // built afterwards start signed in.
        Prefs.getInstance().putLoginUser(new Gson().fromJson(backend.signUp("main@example.com", "secret"), LoginUser.class));
    }

    /** Lets bindService hand out a real service of this type, as the system would. */
    <T extends Service> ServiceController<T> bindable(Class<T> type) {
        // create() runs onCreate. onBind is called once here, and the binder it returns is what
        // each bindService for this intent receives.
        ServiceController<T> service = Robolectric.buildService(type).create();
        services.add(service);
        // The binding is keyed by an explicit intent for the class, so a bindService call with an
        // explicit intent for this class is answered with the binder above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), service.get().onBind(null));
        return service;
    }

    /** Runs the main looper and the services the app started (SendRequestService is the bound one). */
    void pump() {
        // Runs everything due on the main looper now, which may queue service starts.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // getNextStartedService removes intents in start order. Looping until it returns null also
        // handles services started from inside an onStartCommand.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            if (name.equals(SendRequestService.class.getName())) {
                // Flags are 0. Intents for classes other than these two are taken off the queue
                // without being delivered.
                requestService.get().onStartCommand(started, 0, ++startId);
            } else if (name.equals(com.taltazo.tittle.support.service.ConnectIntentService.class.getName())) {
                ServiceController<? extends Service> service =
                        Robolectric.buildService(com.taltazo.tittle.support.service.ConnectIntentService.class, started).create();
                services.add(service);
                service.startCommand(0, ++startId);
            }
        }
        // A second idle runs whatever the delivered starts posted back to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the phone until the condition holds (worker threads, the lamp's and the backend's
     * replies). The phone's clock runs on meanwhile: the app's worker threads wait on it too.
     */
    void await(Callable<Boolean> condition) throws Exception {
        // The deadline uses the real wall clock, not Robolectric's, so the worker threads get
        // about 15 seconds of real time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each round moves the looper clock 50 ms and runs what falls due, then pumps, checks,
            // and sleeps 20 ms of real time. For example, a condition that turns true in the third
            // round returns after the clock has moved 150 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pump();
            // The condition is checked before the deadline, so a condition that is already true
            // returns in the first round. An exception thrown by the condition propagates.
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Plays the phone for half a second, for replies that come without a visible sign. */
    void settle() throws InterruptedException {
        // Ten rounds of 50 ms real sleep give about 500 ms. Unlike await, the looper clock does
        // not advance: pump only runs tasks that are already due.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            pump();
        }
    }

    /** A finger tap; the tap counts once the double-tap time has passed. */
    void tap(View view) {
        // Under Robolectric, uptimeMillis reads the looper's clock, so the event times match what
        // idleFor moves later.
        long down = SystemClock.uptimeMillis();
        // The tap lands at the view's centre. A view that has not been laid out has width and
        // height 0, so the tap lands at (0, 0).
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 20 ms after DOWN at the same point, which is short of any long-press time.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, x, y, 0));
        // The extra 50 ms puts the clock strictly past the timeout, so a callback posted for
        // exactly the timeout is due when idleFor runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        pump();
    }

    static MainFragment mainFragment(MainActivity activity) {
        // Only the activity's top-level fragments are searched; the first MainFragment found is
        // returned.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) return (MainFragment) fragment;
        }
        throw new AssertionError("no function page");
    }

    static FirstFunctionPageFragment firstPage(MainActivity activity) {
        // Looked up by tag in MainFragment's child manager, so this returns null while that page
        // is not added.
        return (FirstFunctionPageFragment) mainFragment(activity).getChildFragmentManager()
                .findFragmentByTag(FirstFunctionPageFragment.TAG);
    }

    /** Stores an animation the way the animation pages do after loading it. */
    static EmojiAnimation saveAnimation(DatabaseHelper helper, int id, String name) {
        // name goes into the JSON text unescaped, so it must not contain quotes or backslashes.
        // The animation has an empty frame list and a 500 interval.
        EmojiAnimation animation = new Gson().fromJson("{\"id\":" + id + ",\"name\":\"" + name
                + "\",\"version\":1,\"time_interval\":500,\"frames\":[]}", EmojiAnimation.class);
        helper.saveEmojiAnimation(animation);
        return animation;
    }

    void tearDown() {
        // Destroyed in creation order, including the ConnectIntentService instances that pump
        // built.
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        // Resets the connection again, since the services and activity may have connected during
        // the test.
        CommandConnection.getInstance().disconnect();
        CommandConnection.getInstance().setDevice(null);
    }
}
