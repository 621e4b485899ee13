/*
 * Runs FriendsActivity under Robolectric against a BackendServer started for each test. Two
 * accounts are signed up, and the first is stored in Prefs as the logged-in user. Tests set up
 * friendships and profiles on the server or through the API with call, open the screen and poll
 * with waitFor, since requests finish on other threads. For error cases, serveInstead returns an
 * HttpsServer that answers with a fixed status and body, and tearDown stops it together with the
 * activity and the backend. The helpers open, openDetailOfFirstFriend and confirmRemoval build the
 * common path from the list to the detail to the removal dialog.
 */
package com.taltazo.tittle.android.friend;

import static com.taltazo.tittle.android.login.AccountTestSupport.ERROR_PAGE;
import static com.taltazo.tittle.android.friend.SocialTestSupport.API;
import static com.taltazo.tittle.android.friend.SocialTestSupport.call;
import static com.taltazo.tittle.android.friend.SocialTestSupport.tap;
import static com.taltazo.tittle.android.friend.SocialTestSupport.waitFor;
import static com.taltazo.tittle.android.login.AccountTestSupport.serveInstead;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;
import com.taltazo.tittle.android.R;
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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import okhttp3.FormBody;
import okhttp3.Request;

/** The friends screen against the backend replacement: list, refresh, detail, removal and invite. */
@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {
    private BackendServer server;
    private LoginUser me;
    private LoginUser ann;
    private ActivityController<FriendsActivity> controller;
    /**
     * Set only by the tests that use serveInstead; tearDown stops it with no delay.
     */
    private HttpsServer page;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        me = SocialTestSupport.signUp(server, "me@example.com");
        ann = SocialTestSupport.signUp(server, "ann@example.com");
        Prefs.getInstance().putLoginUser(me);
    }

    @After
    public void tearDown() {
        // Guarded because the tests open the screen through open(), which is what sets this
        // controller.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
        if (page != null) page.stop(0);
    }

    @Test
    public void listsFriendsAndPullToRefreshShowsNewOnes() throws Exception {
        server.makeFriends("me@example.com", "ann@example.com");
        final RecyclerView list = open().findViewById(R.id.friends_list);
        final SwipeRefreshLayout swipe = controller.get().findViewById(R.id.friends_list_swipe_refresh_layout);
        // The list counts as loaded when it holds the one friend and the refresh spinner has
        // stopped.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && !swipe.isRefreshing());
        assertEquals("ann", ((TextView) list.getChildAt(0).findViewById(R.id.item_friend_name)).getText().toString());

        server.signUp("bob@example.com", "secret");
        server.makeFriends("me@example.com", "bob@example.com");
        swipe.setRefreshing(true);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, in place of a pull gesture. setRefreshing(true) beforehand matches the
        // spinner a pull would show.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh must fetch both friends and then stop the spinner.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && !swipe.isRefreshing());
    }

    @Test
    public void aUserWithoutFriendsGetsAnEmptyList() throws Exception {
        final RecyclerView list = open().findViewById(R.id.friends_list);
        final SwipeRefreshLayout swipe = controller.get().findViewById(R.id.friends_list_swipe_refresh_layout);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void detailShowsTheFriendWithABlurredAvatarAndRemovesThem() throws Exception {
        // Gives the second account a name and an avatar URL through the API, so the detail has an
        // image to show.
        call(ann, new Request.Builder().url(API + "users").post(new FormBody.Builder()
                .add("name", "ann").add("avatar", "https://localhost/data/images/ann.png").build()));
        server.makeFriends("me@example.com", "ann@example.com");
        final FriendsActivity activity = openDetailOfFirstFriend();
        assertEquals("ann", ((TextView) activity.findViewById(R.id.friend_detail_name)).getText().toString());
        final ImageView backdrop = activity.findViewById(R.id.friend_profile_image_background_blur);
        // The blurred backdrop gets its drawable only later, so it is polled.
        waitFor(() -> backdrop.getDrawable() != null);

        confirmRemoval(activity);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(FriendDetailFragment.TAG) == null);
        final RecyclerView list = activity.findViewById(R.id.friends_list);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // After the removal, the logged-in user's friend list on the server is empty.
        assertEquals("{\"friends\":[]}", call(me, new Request.Builder().url(API + "friends")));
    }

    @Test
    public void aRefusedRemovalShowsTheServersErrorAndStaysOnTheDetail() throws Exception {
        server.makeFriends("me@example.com", "ann@example.com");
        final FriendsActivity activity = openDetailOfFirstFriend();
        // ann ends the friendship first, so the server refuses this removal
        call(ann, new Request.Builder().url(API + "friendships/" + me.getUid()).delete());

        // The server refuses the removal; its message is the snackbar text and the detail fragment
        // stays.
        confirmRemoval(activity);
        waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("This user is not your friend",
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(FriendDetailFragment.TAG));
    }

    @Test
    public void anErrorPageInsteadOfTheListShowsNoRows() throws Exception {
        // With a 502 error page as the reply, the list has no rows once the spinner stops.
        page = serveInstead(server, 502, ERROR_PAGE);
        final RecyclerView list = open().findViewById(R.id.friends_list);
        final SwipeRefreshLayout swipe = controller.get().findViewById(R.id.friends_list_swipe_refresh_layout);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyReplyToARemovalStaysOnTheDetail() throws Exception {
        server.makeFriends("me@example.com", "ann@example.com");
        final FriendsActivity activity = openDetailOfFirstFriend();
        // Set after the detail is open, so only the removal gets an empty 200 body. A snackbar
        // must still show and the detail must remain.
        page = serveInstead(server, 200, "");

        confirmRemoval(activity);
        waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(FriendDetailFragment.TAG));
    }

    @Test
    public void aRecreatedScreenKeepsTheOpenDetail() throws Exception {
        server.makeFriends("me@example.com", "ann@example.com");
        openDetailOfFirstFriend();
        // recreate destroys and rebuilds the activity. After 100 ms of idling, the new instance
        // must show the same friend's detail.
        controller.recreate();
        SocialTestSupport.idle(100);
        assertEquals("ann", ((TextView) controller.get().findViewById(R.id.friend_detail_name)).getText().toString());
    }

    @Test
    public void addButtonSharesAnInviteWithTheOwnUid() throws Exception {
        // The add button starts an ACTION_SEND text/plain intent whose text holds the logged-in
        // user's uid.
        open().findViewById(R.id.friends_add_button).performClick();
        Intent sent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(me.getUid()));
    }

    private FriendsActivity open() {
        controller = Robolectric.buildActivity(FriendsActivity.class).setup();
        return controller.get();
    }

    private FriendsActivity openDetailOfFirstFriend() throws Exception {
        final FriendsActivity activity = open();
        final RecyclerView list = activity.findViewById(R.id.friends_list);
        // Waits until the adapter has the row and the RecyclerView has laid out its child view,
        // since tap needs that view.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        tap(list, list.getChildAt(0));
        waitFor(() -> activity.findViewById(R.id.friend_detail_name) != null);
        return activity;
    }

    private void confirmRemoval(FriendsActivity activity) {
        activity.findViewById(R.id.friend_detail_remove_button).performClick();
        // The remove button opens a confirmation dialog, and its positive button confirms the
        // removal.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
