package com.taltazo.tittle.android.friend;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.stubs.backend.BackendServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Shared steps of the friends and notification tests: users, calls to the backend, taps, waits. */
public final class SocialTestSupport {
    public static final String API = "https://localhost/api/v1/";

    private SocialTestSupport() {
    }

    public static LoginUser signUp(BackendServer server, String email) {
        return new Gson().fromJson(server.signUp(email, "secret"), LoginUser.class);
    }

    /** Calls the backend as this user and gives the body. */
    public static String call(LoginUser user, Request.Builder request) throws Exception {
        return new OkHttpClient().newCall(request.header("Authorization", "Token token=" + user.getTokens()).build())
                .execute().body().string();
    }

    /** The sender shares an animation with friends, which gives each of them a notification. */
    public static void share(LoginUser sender, int animationId, LoginUser... friends) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("animation_id", String.valueOf(animationId)).add("message", "hi");
        for (LoginUser friend : friends) form.add("uids[]", friend.getUid());
        call(sender, new Request.Builder().url(API + "sharing").post(form.build()));
    }

    /** A tap in the middle of the view, delivered to the parent that handles it. */
    public static void tap(View parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
    }

    /** Runs the main looper with the clock moving on, for animations and delayed messages. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (loaders, worker threads, Picasso, the lamp). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle(20);
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
