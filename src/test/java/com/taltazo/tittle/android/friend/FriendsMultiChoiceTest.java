/*
 * Checks that the friend list on the animation share screen keeps several picks through a reload,
 * and that sending notifies only the friends still picked. The test signs up four users on the
 * backend and makes three of them friends of the signed-in user. It fetches the animation from the
 * backend and stores it in the local database before the screen starts, because the screen is
 * given only the animation's id. Each test starts a fresh backend in setUp. tearDown then destroys
 * the activity, releases the database helper and stops the backend, in that order.
 */
package com.taltazo.tittle.android.friend;

import static com.taltazo.tittle.android.friend.SocialTestSupport.API;
import static com.taltazo.tittle.android.friend.SocialTestSupport.call;
import static com.taltazo.tittle.android.friend.SocialTestSupport.tap;
import static com.taltazo.tittle.android.friend.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.android.animation.share.AnimationShareActivity;
import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.taltazo.tittle.support.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import okhttp3.Request;

/** Picking several friends on the animation share screen, and keeping the picks when the list reloads. */
@RunWith(RobolectricTestRunner.class)
public class FriendsMultiChoiceTest {
    private BackendServer server;
    private ActivityController<AnimationShareActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        // Relies on the test having built the activity. The screen is destroyed first, then the
        // helper taken in the test is released, then the backend it talked to is stopped.
        controller.pause().stop().destroy();
        // Balances the getHelper call made in the test, so the shared helper is released before
        // the next test.
        OpenHelperManager.releaseHelper();
        server.stop();
    }

    @Test
    public void sharesWithThePickedFriendsEvenAfterTheListReloads() throws Exception {
        LoginUser me = SocialTestSupport.signUp(server, "me@example.com");
        LoginUser ann = SocialTestSupport.signUp(server, "ann@example.com");
        LoginUser bob = SocialTestSupport.signUp(server, "bob@example.com");
        LoginUser cid = SocialTestSupport.signUp(server, "cid@example.com");
        server.makeFriends("me@example.com", "ann@example.com");
        server.makeFriends("me@example.com", "bob@example.com");
        server.makeFriends("me@example.com", "cid@example.com");
        Prefs.getInstance().putLoginUser(me);
        // The share screen reads the animation from the local database by id, so animation 102 is
        // fetched from the backend and saved there first.
        String wink = call(me, new Request.Builder().url(API + "animation?id=102"));
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).saveEmojiAnimation(
                new Gson().fromJson(JsonParser.parseString(wink).getAsJsonObject().get("animation"), EmojiAnimation.class));

        // setup() takes the activity through create, start and resume, so the friend list starts
        // loading right away.
        controller = Robolectric.buildActivity(AnimationShareActivity.class, new Intent()
                .putExtra(AnimationShareActivity.EXTRA_ANIMATION_ID, 102)
                .putExtra(AnimationShareActivity.EXTRA_ANIMATION_TYPE, 0)).setup();
        final RecyclerView list = controller.get().findViewById(R.id.friends_list);
        // The friends arrive from the backend asynchronously; three rows mean all three
        // friendships are on screen.
        waitFor(() -> list.getChildCount() == 3);
        // Picks the first and third rows. tap also idles the looper, so the selection mark is
        // drawn before it is checked.
        tap(list, list.getChildAt(0));
        tap(list, list.getChildAt(2));
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.item_friend_selected).getVisibility());

        // bob leaves, and the list reloads on the next resume: ann and cid stay picked
        call(bob, new Request.Builder().url(API + "friendships/" + me.getUid()).delete());
        // Pausing and resuming triggers the reload, which now returns two friends.
        controller.pause().resume();
        // Both the adapter count and the laid-out rows must drop to two before rows are read;
        // otherwise getChildAt could still see the three old rows.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        // The third friend is now in the second row. Its mark still showing means the pick
        // followed the friend, not the row position.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.item_friend_selected).getVisibility());
        // Only the third friend is left picked for the send.
        tap(list, list.getChildAt(0)); // ann off again

        controller.get().findViewById(R.id.animation_share_send_button).performClick();
        // The notification goes through the backend, so this polls until the third friend has
        // exactly one new notification. The first friend, unpicked before sending, must then have
        // none.
        waitFor(() -> call(cid, new Request.Builder().url(API + "notifications/new_count")).equals("{\"count\":1}"));
        assertEquals("{\"count\":0}", call(ann, new Request.Builder().url(API + "notifications/new_count")));
    }
}
