/*
 * Runs GcmMessageHandler as a signed-in user for a push whose uid the stub backend does not know,
 * then checks the posted notification. With no server notification to read, the text is the push's
 * own body and the tap intent leads to LoginActivity.
 */
package com.taltazo.tittle.support.service.notification;

import static com.taltazo.tittle.android.friend.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taltazo.tittle.android.friend.SocialTestSupport;
import com.taltazo.tittle.android.login.LoginActivity;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.support.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push whose notification the server no longer has falls back to the pushed text and opens no detail. */
@RunWith(RobolectricTestRunner.class)
public class GcmMessageFallbackTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh stub backend, which tearDown stops.
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anUnknownNotificationShowsThePushedTextAndOpensTheAppOnly() throws Exception {
        // Stores a freshly signed-up user as the login user, so the handler runs with someone
        // signed in.
        Prefs.getInstance().putLoginUser(SocialTestSupport.signUp(server, "me@example.com"));
        Context app = RuntimeEnvironment.getApplication();
        Bundle body = new Bundle();
        body.putString("body", "ann shared an animation");
        // The uid "gone" names no notification on the server. startCommand(0, 1) delivers the
        // intent with no flags and start id 1.
        Robolectric.buildService(GcmMessageHandler.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("notification", body).putExtra("uid", "gone")).create().startCommand(0, 1);

        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The handler finishes asynchronously, so the test polls until a notification appears
        // under MESSAGE_NOTIFICATION_ID.
        waitFor(() -> shadowOf(manager).getNotification(GcmMessageHandler.MESSAGE_NOTIFICATION_ID) != null);
        Notification shown = shadowOf(manager).getNotification(GcmMessageHandler.MESSAGE_NOTIFICATION_ID);
        assertEquals("ann shared an animation", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The pending intent can hold a stack of intents; the last one is the activity that opens.
        Intent[] opened = shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals(LoginActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }
}
