package com.taltazo.tittle.android.animation;

import static com.taltazo.tittle.android.animation.AnimTestSupport.await;
import static com.taltazo.tittle.android.animation.AnimTestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taltazo.tittle.android.R;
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

import java.util.List;

/** Browsing a mode's animations and playing one on the lamp (AnimationFragment on the emoji page). */
@RunWith(RobolectricTestRunner.class)
public class AnimationFragmentTest {

    /** Stands in for the mode-detail page: hosts one AnimationFragment. */
    public static class Host extends BaseSqlActivity<DatabaseHelper> {
        AnimationFragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            fragment = AnimationFragment.newInstance("Emoji", getIntent().getIntExtra("type", 0));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }

    private BackendServer backend;
    private LampStandIn lamp;
    private ServiceController<SendRequestService> service;
    private ActivityController<Host> activity;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        lamp = new LampStandIn();
        lamp.start();
        AnimTestSupport.signIn(backend, "ann@example.com");
        AnimTestSupport.connectLamp(2, 6);
        service = AnimTestSupport.bindableRequestService();
    }

    @After
    public void tearDown() {
        activity.pause().stop().destroy();
        service.destroy();
        CommandConnection.getInstance().disconnect();
        lamp.stop();
        backend.stop();
    }

    private Host open() throws Exception {
        activity = Robolectric.buildActivity(Host.class).setup();
        final Host host = activity.get();
        final RecyclerView grid = host.findViewById(R.id.animation_grid);
        await(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
        return host;
    }

    @Test
    public void showsTheGroupsAndTheFirstGroupsAnimations() throws Exception {
        Host host = open();
        RecyclerView groups = host.findViewById(R.id.animation_group_grid);
        // recent + Faces + Shapes, Faces picked as there is no recent history
        assertEquals(3, groups.getAdapter().getItemCount());
        assertEquals(1, host.fragment.mAnimationAdapter.getItem(0).getGroupId());
        assertEquals(2, host.getHelper().getEmojiAnimationByGroupId(1).size());

        // another group, fetched from the server as none of it is stored
        tap(groups, 2);
        final RecyclerView grid = host.findViewById(R.id.animation_grid);
        await(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("Heart", host.fragment.mAnimationAdapter.getItem(0).getName());
    }

    @Test
    public void playsATappedAnimationOnTheLampAndStopsItOnASecondTap() throws Exception {
        final Host host = open();
        final RecyclerView grid = host.findViewById(R.id.animation_grid);
        final View share = host.findViewById(R.id.animation_share_button);

        tap(grid, 0); // Smile, binary data
        await(() -> lamp.mode() == LampStandIn.MODE_EMOJI && lamp.animationId() == 101);
        EmojiAnimation smile = host.getHelper().getEmojiAnimation(101);
        assertArrayEquals(smile.getBinaryByte(), lamp.animationData(101));
        await(() -> share.getVisibility() == View.VISIBLE && host.fragment.mAnimationAdapter.getSelected() == 0);
        List<EmojiAnimation> recent = host.getHelper().getRecentUsedAnimations(0);
        assertEquals(101, recent.get(0).getId());

        Thread.sleep(600); // the tap cooldown
        tap(grid, 0);
        await(() -> lamp.mode() == LampStandIn.MODE_LAMP && lamp.intensity() == 0);
        assertEquals(View.INVISIBLE, share.getVisibility());
    }

    @Test
    public void sendsNothingWhenTheDownloadFails() throws Exception {
        Host host = open();
        backend.stop();
        tap((RecyclerView) host.findViewById(R.id.animation_grid), 0);
        Thread.sleep(1500);
        AnimTestSupport.idle();
        for (byte[] frame : lamp.received()) assertTrue(frame[0] != 0x20);
        assertNull(host.getHelper().getEmojiAnimation(101).getBinaryByte());
        backend = BackendServer.start();
    }
}
