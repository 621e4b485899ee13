package com.taltazo.tittle.android.paint;

import static com.taltazo.tittle.android.animation.AnimTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.AnimTestSupport;
import com.taltazo.tittle.android.animation.AnimationFrame;
import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.android.animation.EmojiAnimationResponse;
import com.taltazo.tittle.android.animation.GetEmojiAnimationLoader;
import com.taltazo.tittle.android.tutorial.PaintTutorialFragment;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.stubs.lamp.LampStandIn;
import com.taltazo.tittle.support.service.SendRequestService;
import com.taltazo.tittle.support.socket.CommandConnection;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.PrefKey;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The paint editor: frames, painting a frame, speed, preview, save, play on the lamp, tutorial. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaintDrawActivityTest.RecordingWebView.class)
public class PaintDrawActivityTest {

    /** Keeps every URL a WebView is asked to load, the JavaScript calls included. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Holds javascript: calls as well as page URLs, so the data handed to the page can be
         * found here.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            // Calling super keeps the shadow's own record of the last URL, which the preview case
            // reads.
            super.loadUrl(url);
        }
    }

    private BackendServer backend;
    private LampStandIn lamp;
    private ServiceController<SendRequestService> service;
    private ActivityController<PaintDrawActivity> controller;
    private PaintDrawActivity draw;
    private RecyclerView frames;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        lamp = new LampStandIn();
        lamp.start();
        AnimTestSupport.signIn(backend, "ann@example.com");
        AnimTestSupport.connectLamp(2, 6);
        // Kept so tearDown can destroy it.
        service = AnimTestSupport.bindableRequestService();

        // a new painting from the list, as the list opens the editor with it
        ActivityController<PaintActivity> list = Robolectric.buildActivity(PaintActivity.class).setup();
        // Creating the painting through the list means the editor receives a painting that already
        // exists on the server.
        shadowOf(list.get()).clickMenuItem(R.id.action_paint_new);
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(list.get()).getNextStartedActivity()) != null);
        // Only the captured intent is used after this; the list is closed.
        list.pause().stop().destroy();

        controller = Robolectric.buildActivity(PaintDrawActivity.class, started[0]).setup();
        draw = controller.get();
        frames = draw.findViewById(R.id.simple_recycler_list);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        service.destroy();
        CommandConnection.getInstance().disconnect();
        lamp.stop();
        backend.stop();
    }

    private void skipTutorial() {
        draw.findViewById(R.id.tvTutorialSkip).performClick();
        // Idling lets the tutorial's removal run before the next step.
        AnimTestSupport.idle();
    }

    /** Adds a frame with one dot painted (the third of the first page) through the frame editor. */
    private void addPaintedFrame() {
        draw.findViewById(R.id.paint_draw_add_button).performClick();
        // The add button starts the frame editor for a result; the request keeps the intent needed
        // to deliver it.
        ShadowActivity.IntentForResult request = shadowOf(draw).getNextStartedActivityForResult();
        ActivityController<PaintEditFrameActivity> edit = Robolectric.buildActivity(PaintEditFrameActivity.class, request.intent).setup();
        View grid = edit.get().findViewById(R.id.paint_frame_grid_dot);
        // The third dot of the grid; the frame checks later read index 2.
        View dot = ((android.view.ViewGroup) grid).getChildAt(2);
        float x = dot.getLeft() + dot.getWidth() / 2f, y = dot.getTop() + dot.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the dot's centre, 50 ms apart, count as a tap that paints it.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The done item should finish the editor and set its result.
        shadowOf(edit.get()).clickMenuItem(R.id.action_timer_add_done);
        assertTrue(edit.get().isFinishing());
        // The activities run under separate controllers, so the editor's result code and intent
        // are passed back explicitly.
        shadowOf(draw).receiveResult(request.intent, shadowOf(edit.get()).getResultCode(), shadowOf(edit.get()).getResultIntent());
        edit.pause().stop().destroy();
        AnimTestSupport.idle();
    }

    @Test
    public void theFrameEditorComesBackAfterBeingRecreated() {
        skipTutorial();
        draw.findViewById(R.id.paint_draw_add_button).performClick();
        Intent intent = shadowOf(draw).getNextStartedActivityForResult().intent;
        ActivityController<PaintEditFrameActivity> edit = Robolectric.buildActivity(PaintEditFrameActivity.class, intent).setup();
        // Recreate destroys the activity and builds it again from saved state; the dot grid must
        // come back.
        edit.recreate();
        assertNotNull(edit.get().findViewById(R.id.paint_frame_grid_dot));
        edit.pause().stop().destroy();
    }

    @Test
    public void showsThePaintTutorialOnFirstEntryOnly() {
        // On first entry the tutorial fragment is shown under its tag.
        assertNotNull(draw.getSupportFragmentManager().findFragmentByTag(PaintTutorialFragment.TAG));
        skipTutorial();
        assertNull(draw.getSupportFragmentManager().findFragmentByTag(PaintTutorialFragment.TAG));
        // The default of true means an absent key still counts as a first visit; skipping stores
        // false.
        assertFalse(Prefs.getInstance().getValue(PrefKey.FIRST_TO_PAINT_EDIT_PAGE, true));
    }

    @Test
    public void paintsFramesPreviewsAndSavesThePainting() throws Exception {
        skipTutorial();
        addPaintedFrame();
        draw.findViewById(R.id.paint_draw_copy_button).performClick();
        draw.findViewById(R.id.paint_draw_copy_button).performClick();
        draw.findViewById(R.id.paint_draw_remove_button).performClick();
        AnimTestSupport.idle();
        // One painted frame, copied twice and then one removed, leaves 2.
        assertEquals(2, frames.getAdapter().getItemCount());
        ((SeekBar) draw.findViewById(R.id.paint_draw_speed)).setProgress(2); // 300 ms

        // full-screen preview: the page gets the painting, and pausing picks the frame shown
        draw.findViewById(R.id.paint_draw_preview_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(draw).getNextStartedActivityForResult();
        ActivityController<FullscreenPaintPreviewActivity> preview =
                Robolectric.buildActivity(FullscreenPaintPreviewActivity.class, request.intent).setup();
        // The preview page is only fed once it reports finished, so that callback is fired here
        // with the last loaded URL.
        WebView web = preview.get().findViewById(R.id.webViewFullscreenPreview);
        RecordingWebView shadow = Shadow.extract(web);
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        String setData = null;
        // Keeps the last setData call if there are several.
        for (String url : shadow.urls) if (url.contains("TittleViewer.setData(")) setData = url;
        // The quotes are escaped because the JSON sits inside a JavaScript string; 300 comes from
        // speed progress 2.
        assertTrue(setData, setData.contains("\\\"time_interval\\\":300") && setData.contains("[255,255,255,1]"));
        ((FullscreenPaintPreviewActivity.JsInterface) shadow.getJavascriptInterface("Tittle")).receiveString(0);
        // Reporting frame 0 from the page, as a pause does, should finish the preview with
        // RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(preview.get()).getResultCode());
        shadowOf(draw).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(preview.get()).getResultIntent());
        preview.pause().stop().destroy();
        AnimTestSupport.idle();
        // The frame the preview reported becomes the selected one in the editor.
        assertTrue(frames.getChildAt(0).isSelected());

        shadowOf(draw).clickMenuItem(R.id.action_paint_save);
        await(() -> draw.getString(R.string.paint_draw_saved).equals(ShadowToast.getTextOfLatestToast()));
        // Every getHelper is matched by a releaseHelper.
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        // loadInBackground runs the loader synchronously on the test thread and reads the server
        // and local store as the app does.
        EmojiAnimationResponse saved = new GetEmojiAnimationLoader(draw, helper, 0).loadInBackground();
        OpenHelperManager.releaseHelper();
        EmojiAnimation painting = saved.getAnimations().get(0);
        assertEquals(300, painting.getTimeInterval());
        // Both frames left after the copy and remove must be saved, each carrying the painted dot.
        assertEquals(2, painting.getFrames().size());
        for (AnimationFrame frame : painting.getFrames()) {
            assertEquals(1, frame.getParsedDataList().size());
            assertEquals(255, frame.getParsedDataList().get(2).getRed());
        }
    }

    @Test
    public void saysSoWhenTheServerRefusesTheSave() throws Exception {
        skipTutorial();
        backend.stop();
        backend = BackendServer.start(); // a server that no longer knows the session: 401
        shadowOf(draw).clickMenuItem(R.id.action_paint_save);
        await(() -> draw.getString(R.string.paint_draw_save_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playsThePaintingOnTheLamp() throws Exception {
        skipTutorial();
        addPaintedFrame();
        draw.findViewById(R.id.paint_draw_play_button).performClick();
        // Playing should switch the lamp to paint mode and store data under the animation id it is
        // given.
        await(() -> lamp.mode() == LampStandIn.MODE_PAINT && lamp.animationData(lamp.animationId()) != null);
    }
}
