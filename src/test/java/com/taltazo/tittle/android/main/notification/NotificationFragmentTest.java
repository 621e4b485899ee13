/*
 * Drives the notification panel under Robolectric against a stub backend. Each case signs up two
 * friends and has ann share animations with me, then builds Host, which adds the panel, and checks
 * the badge count, the list's paging and footer row, the open and close animation and the detail
 * screen a row opens. A local broadcast stands in for a push message and makes the panel fetch its
 * count again. Host records the panel's open and close callbacks so their order can be asserted.
 * The controller is only built by open(), so every case has to call it before tearDown runs.
 */
package com.taltazo.tittle.android.main.notification;

import static com.taltazo.tittle.android.login.AccountTestSupport.ERROR_PAGE;
import static com.taltazo.tittle.android.login.AccountTestSupport.serveInstead;
import static com.taltazo.tittle.android.friend.SocialTestSupport.idle;
import static com.taltazo.tittle.android.friend.SocialTestSupport.share;
import static com.taltazo.tittle.android.friend.SocialTestSupport.tap;
import static com.taltazo.tittle.android.friend.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.friend.SocialTestSupport;
import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.support.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpsServer;

import java.util.ArrayList;
import java.util.List;

/** The notification panel: count badge, push refresh, open and close, paging and opening a row. */
@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    /** Stands in for the main page: hosts the panel and takes its open/close calls. */
    public static class Host extends AppCompatActivity implements NotificationFragment.OnNotificationClicked {
        /**
         * Holds "opened" and "closed" in the order the panel calls back; one case compares it to a
         * literal list.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that it applies to everything the activity
            // and the panel inflate.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            // commitNow adds the panel synchronously, so its views can be looked up as soon as
            // setup() returns.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, NotificationFragment.newInstance()).commitNow();
        }

        @Override
        public void onNotificationOpened(NotificationFragment instance) {
            calls.add("opened");
        }

        @Override
        public void onNotificationClosed(NotificationFragment instance) {
            calls.add("closed");
        }
    }

    private BackendServer server;
    /**
     * The signed-in user whose notifications the panel shows.
     */
    private LoginUser me;
    /**
     * The friend who sends every share.
     */
    private LoginUser ann;
    /**
     * Assigned only in open(), which tearDown relies on.
     */
    private ActivityController<Host> controller;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        me = SocialTestSupport.signUp(server, "me@example.com");
        ann = SocialTestSupport.signUp(server, "ann@example.com");
        // The accounts are made friends before any case shares between them.
        server.makeFriends("me@example.com", "ann@example.com");
        // me is stored as the signed-in user before any activity is built.
        Prefs.getInstance().putLoginUser(me);
    }

    @After
    public void tearDown() {
        // controller is non-null here only because each case calls open().
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void badgeShowsTheCountAndFollowsPushMessages() throws Exception {
        // Two shares before the panel is built, so its first count is expected to read 2.
        share(ann, 102, me);
        share(ann, 102, me);
        final TextView badge = open().findViewById(R.id.notification_count);
        // waitFor polls because the count reaches the badge only after an asynchronous fetch.
        waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("2"));

        share(ann, 101, me);
        // The third share should show only once this broadcast, standing for a push message, makes
        // the panel fetch again: 2 becomes 3.
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent("notitfication_receive"));
        waitFor(() -> badge.getText().toString().equals("3"));
    }

    @Test
    public void opensPagesThroughTheListOpensARowAndCloses() throws Exception {
        // Twelve shares in all: at ten per page this gives 10 rows on page 1, 2 on page 2 and an
        // empty page 3.
        for (int i = 0; i < 11; i++) share(ann, 102, me);
        share(ann, 103, me);
        Host host = open();
        View button = host.findViewById(R.id.notification_control_button);
        final RecyclerView list = host.findViewById(R.id.notification_list);

        button.performClick();
        // Lets the open animation finish before heights are measured.
        idle(700);
        // Opened, the list fills the parent less the button: a 600 px parent and a 48 px button
        // give a 552 px list.
        assertEquals(((View) button.getParent()).getHeight() - button.getHeight(), list.getHeight());
        // page 1 (10 of 12, newest first) and the footer row
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("ann sent you the animation Heart",
                ((TextView) list.getChildAt(0).findViewById(R.id.item_notification_message)).getText().toString());
        // Scrolling far past the end asks for page 2, whose 2 rows plus the footer make 10 + 2 + 1
        // = 13.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        // page 3 is empty: the footer goes
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        list.scrollToPosition(0);
        idle(100);
        // The first row is the newest share, so its detail intent carries that share's
        // notification.
        tap(list, list.getChildAt(0));
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(NotificationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Heart", ((AnimationShareNotification) detail.getParcelableExtra("notification")).getEmojiName());

        button.performClick();
        idle(700);
        // Closed, the list collapses to zero height.
        assertEquals(0, list.getHeight());
        assertEquals("[opened, closed]", host.calls.toString());
    }

    @Test
    public void aLaterPageIsInsertedWhereTheFooterWas() throws Exception {
        for (int i = 0; i < 11; i++) share(ann, 102, me);
        Host host = open();
        final RecyclerView list = host.findViewById(R.id.notification_list);
        final List<Integer> starts = new ArrayList<>();
        // Records where each insertion starts.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                starts.add(positionStart);
            }
        });
        host.findViewById(R.id.notification_control_button).performClick();
        idle(700);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // With 11 shares, page 2 holds a single row and it lands at 10, the slot the footer held
        // after page 1's rows 0 to 9.
        assertEquals("[10]", starts.toString());
    }

    @Test
    public void aGatewayErrorPageCountsAsNoNewNotifications() throws Exception {
        share(ann, 102, me);
        final TextView badge = open().findViewById(R.id.notification_count);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // Replaces the backend with a server that answers 502 and an error page; it is stopped in
        // finally even when the wait fails.
        HttpsServer gateway = serveInstead(server, 502, ERROR_PAGE);
        try {
            LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent("notitfication_receive"));
            // The error page is expected to count as zero, which hides the badge instead of
            // keeping the old count of 1.
            waitFor(() -> badge.getVisibility() == View.GONE);
        } finally {
            gateway.stop(0);
        }
    }

    private Host open() {
        // setup() takes the activity through create, start and resume, so the panel is attached
        // and visible.
        controller = Robolectric.buildActivity(Host.class).setup();
        return controller.get();
    }
}
