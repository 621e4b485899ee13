package com.taltazo.tittle.android.main.notification;

import static com.taltazo.tittle.android.login.AccountTestSupport.ERROR_PAGE;
import static com.taltazo.tittle.android.login.AccountTestSupport.serveInstead;
import static com.taltazo.tittle.android.friend.SocialTestSupport.API;
import static com.taltazo.tittle.android.friend.SocialTestSupport.call;
import static com.taltazo.tittle.android.friend.SocialTestSupport.share;
import static com.taltazo.tittle.android.friend.SocialTestSupport.tap;
import static com.taltazo.tittle.android.friend.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.AnimTestSupport;
import com.taltazo.tittle.android.friend.SocialTestSupport;
import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.stubs.lamp.LampStandIn;
import com.taltazo.tittle.support.service.SendRequestService;
import com.taltazo.tittle.support.socket.CommandConnection;
import com.taltazo.tittle.support.utils.Prefs;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** A shared animation's detail: play and stop it on the lamp, open its folder, or find it gone. */
@RunWith(RobolectricTestRunner.class)
public class NotificationDetailActivityTest {
    private BackendServer server;
    private LampStandIn lamp;
    /**
     * The bindable request service from AnimTestSupport, destroyed in tearDown.
     */
    private ServiceController<SendRequestService> service;
    private LoginUser me;
    private LoginUser ann;
    /**
     * Set by open; tearDown relies on it being non-null.
     */
    private ActivityController<NotificationDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        lamp = new LampStandIn();
        lamp.start();
        me = SocialTestSupport.signUp(server, "me@example.com");
        ann = SocialTestSupport.signUp(server, "ann@example.com");
        // The two users are made friends before anything is shared between them.
        server.makeFriends("me@example.com", "ann@example.com");
        // The first user is stored as signed in, so the notifications fetched and shown are this
        // user's.
        Prefs.getInstance().putLoginUser(me);
        AnimTestSupport.connectLamp(2, 6);
        service = AnimTestSupport.bindableRequestService();
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the service and connection it uses, and the lamp and
        // server are stopped last.
        controller.pause().stop().destroy();
        service.destroy();
        CommandConnection.getInstance().disconnect();
        lamp.stop();
        server.stop();
    }

    @Test
    public void playsAndStopsTheSharedAnimationAndOpensItsFolder() throws Exception {
        share(ann, 103, me); // Heart, binary data, in the Shapes group
        final NotificationDetailActivity activity = open();
        assertEquals("Heart", ((TextView) activity.findViewById(R.id.animation_share_detail_emoji_name)).getText().toString());
        final View play = activity.findViewById(R.id.animation_share_notification_detail_play);
        // The play button's parent turns visible once the detail has loaded, so the taps below are
        // not made too early.
        waitFor(() -> ((View) play.getParent()).getVisibility() == View.VISIBLE);

        // The first tap starts the animation on the lamp; the same control's second tap below
        // stops it.
        tap(play, play);
        waitFor(() -> lamp.mode() == LampStandIn.MODE_EMOJI && lamp.animationId() == 103);
        tap(play, play);
        // Stopping leaves the lamp in lamp mode with intensity 0.
        waitFor(() -> lamp.mode() == LampStandIn.MODE_LAMP && lamp.intensity() == 0);

        activity.findViewById(R.id.animation_share_notification_detail_action).performClick();
        // getNextStartedActivity removes and returns the activity intent the button started.
        Intent folder = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationEmojiActivity.class.getName(), folder.getComponent().getClassName());
        // Built from the same intent, so the folder activity gets whatever extras the detail put
        // in it.
        final NotificationEmojiActivity emoji = Robolectric.buildActivity(NotificationEmojiActivity.class, folder).setup().get();
        final RecyclerView grid = emoji.findViewById(R.id.animation_grid);
        // The grid fills asynchronously; exactly one item is expected, the shared animation.
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals("Heart", ((TextView) grid.getChildAt(0).findViewById(R.id.item_emoji_animation_name)).getText().toString());
    }

    @Test
    public void aNotificationWhoseAnimationIsGoneOffersNoPlayOrFolder() throws Exception {
        // Saves a new animation as the second user; id 0 is sent and the id the backend assigned
        // is read from the reply.
        String saved = call(ann, new Request.Builder().url(API + "animation").post(RequestBody.create(
                MediaType.get("application/json"), "{\"animation\":{\"id\":0,\"name\":\"Mine\",\"frames\":[]}}")));
        int id = JsonParser.parseString(saved).getAsJsonObject().getAsJsonObject("animation").get("id").getAsInt();
        share(ann, id, me);
        // Deleted after sharing, so the notification points at an animation the backend no longer
        // has.
        call(ann, new Request.Builder().url(API + "animations/" + id).delete());

        final NotificationDetailActivity activity = open();
        // Nothing on screen changes when the animation is missing, so the test waits for the
        // activity's log line instead.
        waitFor(() -> ShadowLog.getLogsForTag("NotificationDetailActivity").stream()
                .anyMatch(log -> log.msg.startsWith("No shared animation")));
        View play = activity.findViewById(R.id.animation_share_notification_detail_play);
        assertEquals(View.GONE, ((View) play.getParent()).getVisibility());
        // Not VISIBLE covers both GONE and INVISIBLE for the folder control.
        assertTrue(((View) activity.findViewById(R.id.animation_share_notification_detail_action).getParent()).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aGatewayErrorPageOffersNoPlay() throws Exception {
        share(ann, 103, me);
        // Fetched before serveInstead, because after that call the backend's API answers with the
        // error page.
        AnimationShareNotification notification = newest();
        HttpsServer gateway = serveInstead(server, 502, ERROR_PAGE);
        try {
            final NotificationDetailActivity activity = open(notification);
            waitFor(() -> ShadowLog.getLogsForTag("NotificationDetailActivity").stream()
                    .anyMatch(log -> log.msg.startsWith("No shared animation")));
            assertEquals(View.GONE, ((View) activity.findViewById(R.id.animation_share_notification_detail_play).getParent()).getVisibility());
        } finally {
            gateway.stop(0);
        }
    }

    /** Opens the detail of my newest notification, as a row tap in the panel does. */
    private NotificationDetailActivity open() throws Exception {
        return open(newest());
    }

    private AnimationShareNotification newest() throws Exception {
        // Page 1 is fetched and its first entry taken as the newest; this relies on the order the
        // backend returns.
        return new Gson().fromJson(call(me, new Request.Builder().url(API + "notifications?page=1")),
                GetNotificationsResponse.class).getNotifications().get(0);
    }

    private NotificationDetailActivity open(AnimationShareNotification notification) {
        // The notification travels as an intent extra, just as when a row in the panel is tapped.
        controller = Robolectric.buildActivity(NotificationDetailActivity.class,
                new Intent().putExtra(NotificationDetailActivity.EXTRA_NOTIFICATION, notification)).setup();
        return controller.get();
    }
}
