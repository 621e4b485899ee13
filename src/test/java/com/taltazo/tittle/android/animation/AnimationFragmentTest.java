/*
 * Robolectric tests that drive AnimationFragment's grid against a local backend server and a local
 * lamp server. setUp starts both servers, signs a user in and connects the command connection with
 * firmware numbers 2 and 6. It also makes SendRequestService bindable. Each case then opens Host,
 * waits for two listed animations, and polls the main looper until the lamp's received data, the
 * database or the views match. tearDown closes everything again, stopping the error page instead
 * of the backend where a case put one in.
 */
package com.taltazo.tittle.android.animation;

import static com.taltazo.tittle.android.login.AccountTestSupport.ERROR_PAGE;
import static com.taltazo.tittle.android.login.AccountTestSupport.serveInstead;
import static com.taltazo.tittle.android.animation.AnimTestSupport.await;
import static com.taltazo.tittle.android.animation.AnimTestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;
import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.share.AnimationShareActivity;
import com.taltazo.tittle.android.animation.share.AnimationShareSuccessFragment;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.stubs.lamp.LampStandIn;
import com.taltazo.tittle.support.service.SendRequestService;
import com.taltazo.tittle.support.socket.CommandConnection;
import com.taltazo.tittle.support.utils.BaseSqlActivity;
import com.taltazo.tittle.support.utils.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Browsing a mode's animations and playing one on the lamp (AnimationFragment on the emoji page). */
@RunWith(RobolectricTestRunner.class)
public class AnimationFragmentTest {

    /** Stands in for the mode-detail page: hosts one AnimationFragment. */
    public static class Host extends BaseSqlActivity<DatabaseHelper> {
        /**
         * Kept so that cases can read the fragment's adapter directly.
         */
        AnimationFragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the theme is in place when the base class builds its
            // views.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            // The "type" extra picks the list. Without it the value is 0, the emoji list, and the
            // mood case passes 1.
            fragment = AnimationFragment.newInstance("Emoji", getIntent().getIntExtra("type", 0));
            // commitNow attaches the fragment synchronously, so its views exist by the time
            // setup() returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }

    private BackendServer backend;
    /**
     * Set only by cases that put an error page in for the backend; tearDown uses it to choose
     * which server to stop.
     */
    private HttpsServer page;
    private LampStandIn lamp;
    private ServiceController<SendRequestService> service;
    private ActivityController<Host> activity;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        lamp = new LampStandIn();
        // The lamp server must be listening before connectLamp, which asserts that its connect
        // succeeds.
        lamp.start();
        AnimTestSupport.signIn(backend, "ann@example.com");
        AnimTestSupport.connectLamp(2, 6);
        service = AnimTestSupport.bindableRequestService();
    }

    @After
    public void tearDown() {
        // Every case calls open(), which assigns activity, so it is non-null here.
        activity.pause().stop().destroy();
        service.destroy();
        // The connection is a singleton, so it is closed before the lamp server goes away to keep
        // it from carrying into the next case.
        CommandConnection.getInstance().disconnect();
        lamp.stop();
        // a case that stood an error page in for the backend has stopped the backend
        if (page != null) page.stop(0); else backend.stop();
    }

    private Host open() throws Exception {
        activity = Robolectric.buildActivity(Host.class).setup();
        final Host host = activity.get();
        final RecyclerView grid = host.findViewById(R.id.animation_grid);
        // Two items and two laid-out children mean the first group's animations are loaded and
        // bound; tap needs the child views to find a position.
        await(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
        return host;
    }

    @Test
    public void showsTheGroupsAndTheFirstGroupsAnimations() throws Exception {
        Host host = open();
        RecyclerView groups = host.findViewById(R.id.animation_group_grid);
        // recent + Faces + Shapes, Faces picked as there is no recent history
        assertEquals(3, groups.getAdapter().getItemCount());
        // The picked group is read from the group id of the first listed animation.
        assertEquals(1, host.fragment.mAnimationAdapter.getItem(0).getGroupId());
        // Both animations of group 1 are already stored in the database.
        assertEquals(2, host.getHelper().getEmojiAnimationByGroupId(1).size());

        // another group, fetched from the server as none of it is stored
        tap(groups, 2);
        final RecyclerView grid = host.findViewById(R.id.animation_grid);
        // The other group holds a single animation, which the next line checks by name.
        await(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("Heart", host.fragment.mAnimationAdapter.getItem(0).getName());
    }

    @Test
    public void playsATappedAnimationOnTheLampAndStopsItOnASecondTap() throws Exception {
        final Host host = open();
        final RecyclerView grid = host.findViewById(R.id.animation_grid);
        final View share = host.findViewById(R.id.animation_share_button);

        tap(grid, 0); // Smile, binary data
        // 101 is Smile's id; the lamp records the mode and the animation id it was told to play.
        await(() -> lamp.mode() == LampStandIn.MODE_EMOJI && lamp.animationId() == 101);
        EmojiAnimation smile = host.getHelper().getEmojiAnimation(101);
        // The bytes the lamp got for 101 must equal the stored binary data, so binary animations
        // are sent as stored.
        assertArrayEquals(smile.getBinaryByte(), lamp.animationData(101));
        await(() -> share.getVisibility() == View.VISIBLE && host.fragment.mAnimationAdapter.getSelected() == 0);
        // Playing Smile puts it first in the recent list for type 0.
        List<EmojiAnimation> recent = host.getHelper().getRecentUsedAnimations(0);
        assertEquals(101, recent.get(0).getId());

        // The second tap has to come after the wait between two selections that the grid keeps.
        AnimTestSupport.cooldown();
        tap(grid, 0);
        // Stopping shows on the lamp as lamp mode with intensity 0.
        await(() -> lamp.mode() == LampStandIn.MODE_LAMP && lamp.intensity() == 0);
        assertEquals(View.INVISIBLE, share.getVisibility());
    }

    @Test
    public void theShareButtonShowsOnlyOnThePlayingAnimationsList() throws Exception {
        final Host host = open();
        final RecyclerView grid = host.findViewById(R.id.animation_grid);
        final View share = host.findViewById(R.id.animation_share_button);
        tap(grid, 0); // Smile, in Faces
        await(() -> share.getVisibility() == View.VISIBLE);

        RecyclerView groups = host.findViewById(R.id.animation_group_grid);
        tap(groups, 2); // Shapes
        await(() -> grid.getAdapter().getItemCount() == 1);
        // The button hides while another group is listed, even though Smile still plays.
        assertEquals(View.INVISIBLE, share.getVisibility());

        tap(groups, 1); // Faces again
        await(() -> share.getVisibility() == View.VISIBLE);
        share.performClick();
        // The share intent carries the playing animation's id, 101.
        assertEquals(101, shadowOf(host).getNextStartedActivity().getIntExtra(AnimationShareActivity.EXTRA_ANIMATION_ID, 0));
    }

    @Test
    public void sendsNothingWhenTheDownloadFails() throws Exception {
        Host host = open();
        // With the backend down, the download of Smile's data fails.
        backend.stop();
        tap((RecyclerView) host.findViewById(R.id.animation_grid), 0);
        // A fixed wait is used because the case checks that something does not happen. After 1.5 s
        // and a looper pass, no frame starting with 0x20 may have reached the lamp, and no data
        // may be stored.
        Thread.sleep(1500);
        AnimTestSupport.idle();
        for (byte[] frame : lamp.received()) assertTrue(frame[0] != 0x20);
        assertNull(host.getHelper().getEmojiAnimation(101).getBinaryByte());
        // A fresh backend is started so tearDown has one to stop.
        backend = BackendServer.start();
    }

    @Test
    public void sendsNothingWhenTheDataLinkAnswersAnError() throws Exception {
        Host host = open();
        // The backend's answers are replaced by a 404 error page. page is kept so tearDown stops
        // it.
        page = serveInstead(backend, 404, ERROR_PAGE);
        tap((RecyclerView) host.findViewById(R.id.animation_grid), 0);
        Thread.sleep(1500);
        AnimTestSupport.idle();
        for (byte[] frame : lamp.received()) assertTrue(frame[0] != 0x20);
        assertNull(host.getHelper().getEmojiAnimation(101).getBinaryByte());
    }

    @Test
    public void theShareButtonStaysHiddenWhenTheMoodPagePlaysAMood() throws Exception {
        Host host = open();
        // A second Host with type 1 lists the mood animations, which play on the same lamp.
        ActivityController<Host> moods = Robolectric.buildActivity(Host.class, new Intent().putExtra("type", 1)).setup();
        final RecyclerView moodGrid = moods.get().findViewById(R.id.animation_grid);
        await(() -> moodGrid.getChildCount() == 2);
        // Sunset on, off and on again: the lamp acks the second "on" at once, as it holds the data
        tap(moodGrid, 0);
        await(() -> lamp.mode() == LampStandIn.MODE_MOOD && lamp.animationId() == 201);
        AnimTestSupport.cooldown();
        tap(moodGrid, 0);
        await(() -> lamp.mode() == LampStandIn.MODE_LAMP);
        AnimTestSupport.cooldown();
        tap(moodGrid, 0);
        await(() -> lamp.mode() == LampStandIn.MODE_MOOD);
        // The sleep gives the lamp's immediate ack and any later replies time to arrive before the
        // first page's share button is read.
        Thread.sleep(1000);
        AnimTestSupport.idle();
        int shareVisibility = host.findViewById(R.id.animation_share_button).getVisibility();
        // The mood page is closed before the assertion, so it is closed even when the assertion
        // fails.
        moods.pause().stop().destroy();
        assertTrue(shareVisibility != View.VISIBLE);
    }

    @Test
    public void sendsAFramesAnimationTheWayTheLampsFirmwareReadsIt() throws Exception {
        final Host host = open();
        RecyclerView grid = host.findViewById(R.id.animation_grid);
        byte[] dots = dotsOf(host.getHelper().getEmojiAnimation(102)); // Wink, frame data

        // firmware 2.5 and later: each frame's 512 RGB dots run-length coded, then FF FF FF FF
        tap(grid, 1);
        await(() -> lamp.mode() == LampStandIn.MODE_EMOJI && lamp.animationId() == 102);
        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        byte[] stream = lamp.animationData(102);
        // Splits the stream at each FF FF FF FF marker (four bytes of -1) and decompresses the
        // piece before it. For example, in A B FF FF FF FF C D FF FF FF FF the pieces are bytes
        // 0–1 and 6–7. i += 3 and the loop's i++ step past the marker, and bytes after the last
        // marker are not decoded.
        for (int start = 0, i = 0; i + 3 < stream.length; i++) {
            if (stream[i] == -1 && stream[i + 1] == -1 && stream[i + 2] == -1 && stream[i + 3] == -1) {
                decoded.write(CompressUtil.uncompressData(Arrays.copyOfRange(stream, start, i)));
                start = i + 4;
                i += 3;
            }
        }
        // The decoded frames, joined, must equal dotsOf's 1536 bytes a frame.
        assertArrayEquals(dots, decoded.toByteArray());

        // older firmware: three frame packets (33, 34, 35) a frame carry the dots as they are
        lamp.stop();
        lamp = new LampStandIn();
        lamp.start();
        // A new lamp server and a connect with numbers 2 and 4 switch the app to the older format.
        AnimTestSupport.connectLamp(2, 4);
        AnimTestSupport.cooldown();
        // Wink is still marked as playing from the first half, so this tap stops it and the next
        // one plays it again.
        tap(grid, 1); // off
        AnimTestSupport.cooldown();
        tap(grid, 1);
        await(() -> lamp.mode() == LampStandIn.MODE_EMOJI && lamp.animationId() == 102);
        // Older firmware gets the raw dots, the same bytes that dotsOf builds.
        assertArrayEquals(dots, lamp.animationData(102));
    }

    @Test
    public void sharesTheSelectedAnimationWithTheChosenFriends() throws Exception {
        // A second account made a friend of the signed-in user gives the share page exactly one
        // friend row.
        backend.signUp("bob@example.com", "secret");
        backend.makeFriends("ann@example.com", "bob@example.com");
        final Host host = open();
        tap((RecyclerView) host.findViewById(R.id.animation_grid), 0);
        final View shareButton = host.findViewById(R.id.animation_share_button);
        await(() -> shareButton.getVisibility() == View.VISIBLE);
        shareButton.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(101, intent.getIntExtra(AnimationShareActivity.EXTRA_ANIMATION_ID, 0));

        ActivityController<AnimationShareActivity> controller = Robolectric.buildActivity(AnimationShareActivity.class, intent).setup();
        final AnimationShareActivity share = controller.get();
        final RecyclerView friends = share.findViewById(R.id.friends_list);
        // One child in the friends list means the friend list has loaded.
        await(() -> friends.getChildCount() == 1);
        View send = share.findViewById(R.id.animation_share_send_button);
        ((EditText) share.findViewById(R.id.animation_share_message)).setText(" Look ");

        // no friend chosen (picked and dropped again): nothing to send with
        tap(friends, 0);
        tap(friends, 0);
        // Picking and then dropping the friend leaves the send button invisible.
        assertEquals(View.INVISIBLE, send.getVisibility());

        tap(friends, 0);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // The success fragment appears once the backend has accepted the share.
        await(() -> share.getSupportFragmentManager().findFragmentByTag(AnimationShareSuccessFragment.TAG) != null);
        assertEquals("Your Emoji was sent.",
                ((TextView) share.findViewById(R.id.animation_share_success_message)).getText().toString());
        share.findViewById(R.id.animation_share_success_button).performClick();
        // The success button closes the share activity.
        assertTrue(share.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void saysSoWhenTheServerAnswersTheShareWithAnErrorPage() throws Exception {
        backend.signUp("bob@example.com", "secret");
        backend.makeFriends("ann@example.com", "bob@example.com");
        open();
        // The share activity is started directly with animation 101 and type 0, without playing
        // the animation first.
        Intent intent = new Intent().putExtra(AnimationShareActivity.EXTRA_ANIMATION_ID, 101)
                .putExtra(AnimationShareActivity.EXTRA_ANIMATION_TYPE, 0);
        ActivityController<AnimationShareActivity> controller = Robolectric.buildActivity(AnimationShareActivity.class, intent).setup();
        AnimationShareActivity share = controller.get();
        final RecyclerView friends = share.findViewById(R.id.friends_list);
        await(() -> friends.getChildCount() == 1);
        tap(friends, 0);
        // The error page goes in only after the friend list has loaded, so it is the send that
        // meets the 502 page.
        page = serveInstead(backend, 502, ERROR_PAGE);
        share.findViewById(R.id.animation_share_send_button).performClick();
        AnimTestSupport.awaitDialog(share.getString(R.string.animation_share_failed));
        controller.pause().stop().destroy();
    }

    /** The frames' dots 0..511 as RGB bytes, black where a dot has no colour, in frame order. */
    private static byte[] dotsOf(EmojiAnimation animation) {
        // Sorting works on a copy, so the list that getFrames returned is not reordered.
        List<AnimationFrame> frames = new ArrayList<>(animation.getFrames());
        Collections.sort(frames, (a, b) -> a.getFrameOrder() - b.getFrameOrder());
        // Each frame takes 1536 bytes, 512 dots times 3 colour bytes, and dots missing from the
        // parsed data stay 0. Dot 10 of frame 1, for example, starts at 1536 + 30 = 1566.
        byte[] dots = new byte[frames.size() * 1536];
        for (int f = 0; f < frames.size(); f++) {
            SparseArray<AnimationFrameData> data = frames.get(f).getParsedDataList();
            for (int i = 0; i < data.size(); i++) {
                AnimationFrameData dot = data.valueAt(i);
                dots[f * 1536 + dot.getIndex() * 3] = (byte) dot.getRed();
                dots[f * 1536 + dot.getIndex() * 3 + 1] = (byte) dot.getGreen();
                dots[f * 1536 + dot.getIndex() * 3 + 2] = (byte) dot.getBlue();
            }
        }
        return dots;
    }
}
