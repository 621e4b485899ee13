/*
 * Drives GcmMessageHandler against the stub backend with a real share. Ann and bob become friends,
 * ann shares animation 101 with bob, and the uuid of bob's resulting notification is pushed to the
 * handler. The test expects one local broadcast on the list's refresh action and a notification
 * whose text comes from a string resource filled with the animation name and sender, not from the
 * pushed body.
 */
package com.taltazo.tittle.support.service.notification;

import static com.taltazo.tittle.android.login.AccountTestSupport.PASSWORD;
import static com.taltazo.tittle.android.login.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.login.AccountTestSupport;
import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class GcmMessageHandlerTest {
    /**
     * Each test gets its own BackendServer, started in setUp and stopped in tearDown.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** What a friend's share does on the server: a notification for the receiver; gives its uuid. */
    private String shareFrom(LoginUser sender, LoginUser receiver) throws Exception {
        // Calls the stub backend over HTTP directly with OkHttp rather than through the app's own
        // client classes.
        OkHttpClient client = new OkHttpClient();
        // The host comes from the tittle.server.host system property.
        String base = "https://" + System.getProperty("tittle.server.host") + "/api/v1/";
        // The Authorization header carries the sender's token. The share names animation 101, the
        // receiver's uid and a message, and the response is closed without being read.
        client.newCall(new Request.Builder().url(base + "sharing")
                .header("Authorization", "Token token=" + sender.getTokens())
                .post(new FormBody.Builder().add("animation_id", "101").add("uids[]", receiver.getUid()).add("message", "hi").build())
                .build()).execute().close();
        // Lists notifications using the receiver's token.
        String list = client.newCall(new Request.Builder().url(base + "notifications")
                .header("Authorization", "Token token=" + receiver.getTokens()).build()).execute().body().string();
        // Takes the uuid of the first entry in the notifications array.
        return new Gson().fromJson(list, JsonObject.class).getAsJsonArray("notifications").get(0).getAsJsonObject().get("uuid").getAsString();
    }

    @Test
    public void pushMessageShowsTheNotificationAndTellsTheList() throws Exception {
        // Ann is created by the backend alone and parsed into a LoginUser to get her token. Bob is
        // signed in through AccountTestSupport.
        LoginUser ann = new Gson().fromJson(backend.signUp("ann@example.com", PASSWORD), LoginUser.class);
        LoginUser bob = AccountTestSupport.signIn(backend, "bob@example.com");
        backend.makeFriends("ann@example.com", "bob@example.com");
        String uid = shareFrom(ann, bob);
        Context app = RuntimeEnvironment.getApplication();
        // Counts broadcasts on the "notitfication_receive" action; the test expects exactly one
        // per push.
        AtomicInteger refreshes = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.incrementAndGet();
            }
        }, new IntentFilter("notitfication_receive"));

        Bundle body = new Bundle();
        body.putString("body", "ann shared an animation");
        // setClass makes the intent explicit. The extras mirror a push: a sender, the notification
        // bundle with its body, and the server notification uuid.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClass(app, GcmMessageHandler.class)
                .putExtra("from", "sender")
                .putExtra("notification", body)
                .putExtra("uid", uid);
        // Creates the service and delivers the intent with start id 1.
        Robolectric.buildService(GcmMessageHandler.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls because the notification appears only after the handler has done its work
        // asynchronously.
        waitUntil(() -> shadowOf(manager).getNotification(GcmMessageHandler.MESSAGE_NOTIFICATION_ID) != null);
        // Exactly one refresh broadcast has arrived by the time the notification is shown.
        assertEquals(1, refreshes.get());
        Notification shown = shadowOf(manager).getNotification(GcmMessageHandler.MESSAGE_NOTIFICATION_ID);
        // The expected text names the animation "Smile" and the sender "ann", which come from the
        // shared notification and not from the pushed body "ann shared an animation".
        assertEquals(app.getString(R.string.animation_notification_received_message, "Smile", "ann"),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
