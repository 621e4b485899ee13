package com.taltazo.tittle.android.animation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.android.device.firmware.smart.FirmwareVersionResponse;
import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.support.service.SendRequestService;
import com.taltazo.tittle.support.socket.CommandConnection;
import com.taltazo.tittle.support.utils.Prefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared steps of the animation and paint tests: user, lamp connection, service binding, taps, waits. */
public final class AnimTestSupport {
    private AnimTestSupport() {
    }

    /** Signs a user up with the backend and stores it the way the app does. */
    public static void signIn(BackendServer backend, String email) {
        LoginUser user = new Gson().fromJson(backend.signUp(email, "secret"), LoginUser.class);
        Prefs.getInstance().putLoginUser(user);
    }

    /** Connects the app's command socket to the lamp stand-in, as a lamp with this firmware. */
    public static void connectLamp(int high, int low) {
        Device device = new Device("Lamp", System.getProperty("tittle.lamp.address", "127.0.0.1"), "02:00:00:00:00:01", 1);
        device.setDeviceVersion(new FirmwareVersionResponse(high, low));
        CommandConnection.getInstance().disconnect();
        assertTrue(CommandConnection.getInstance().connect(device).isSuccess());
    }

    /**
     * Lets bindService(SendRequestService) hand out a real service, as the system would. Destroy it
     * after the test: its response receiver is registered in a process-wide LocalBroadcastManager.
     */
    public static ServiceController<SendRequestService> bindableRequestService() {
        ServiceController<SendRequestService> service = Robolectric.buildService(SendRequestService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SendRequestService.class),
                service.get().onBind(null));
        return service;
    }

    public static void tap(RecyclerView list, int position) {
        View child = list.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Lets the 500 ms that the animation grid waits between two selections pass. */
    public static void cooldown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (loaders, worker threads, the lamp's replies). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Waits for a dialog showing this message. */
    public static void awaitDialog(String message) throws Exception {
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && message.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        });
    }
}
