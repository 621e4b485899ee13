/*
 * Exercises the paint list for one signed-in user against a stub backend. Each case builds
 * PaintActivity and creates paintings through the "new" menu item, then checks the list, the
 * editor launch, deletion by swipe and by multi-select, the failure dialog and the locally stored
 * paintings when the server is gone. newPainting hands back the painting given to the editor once
 * the list shows the expected count. touch builds taps, long presses and swipes by dispatching
 * MotionEvents to the list and advancing the main looper. tearDown stops whichever server is still
 * running.
 */
package com.taltazo.tittle.android.paint;

import static com.taltazo.tittle.android.login.AccountTestSupport.ERROR_PAGE;
import static com.taltazo.tittle.android.login.AccountTestSupport.serveInstead;
import static com.taltazo.tittle.android.animation.AnimTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpsServer;
import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.AnimTestSupport;
import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The paint list: the user's paintings from the server, a new painting, deleting. */
@RunWith(RobolectricTestRunner.class)
public class PaintActivityTest {
    private BackendServer backend;
    /**
     * Set only by the error-page case; tearDown uses it to decide which server to stop.
     */
    private HttpsServer page;
    private ActivityController<PaintActivity> controller;
    private PaintActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        AnimTestSupport.signIn(backend, "ann@example.com");
        controller = Robolectric.buildActivity(PaintActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.simple_recycler_list);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // a case that stood an error page in for the backend has stopped the backend
        if (page != null) page.stop(0); else backend.stop();
    }

    /** "New" creates a painting on the server and opens it in the editor; back on the list it is listed. */
    private EmojiAnimation newPainting(int listed) throws Exception {
        // The menu item creates the painting on the server, and the editor starts only after that
        // request returns, so the next step polls.
        shadowOf(activity).clickMenuItem(R.id.action_paint_new);
        final Intent[] started = new Intent[1];
        // The intent is caught inside the lambda because getNextStartedActivity removes it from
        // the queue; a second call would not return it.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PaintDrawActivity.class.getName(), started[0].getComponent().getClassName());
        // Pausing and resuming stands for coming back from the editor, when the list is expected
        // to load again.
        controller.pause().resume();
        // Waiting on the child count as well means the rows are laid out before callers use
        // getChildAt.
        await(() -> list.getAdapter().getItemCount() == listed && list.getChildCount() == listed);
        // The editor gets the painting as JSON; decoding it gives callers the id and name the
        // server assigned.
        return new Gson().fromJson(started[0].getStringExtra(PaintDrawActivity.EXTRA_ANIMATION), EmojiAnimation.class);
    }

    @Test
    public void createsListsAndOpensPaintings() throws Exception {
        EmojiAnimation painting = newPainting(1);
        assertEquals("New painting", painting.getName());
        assertEquals("New painting", ((TextView) list.getChildAt(0).findViewById(R.id.item_paint_name)).getText().toString());

        // dx 0 with no long press makes a plain tap, which should open that painting.
        touch(list.getChildAt(0), 0, false);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(painting.getId(), new Gson().fromJson(opened.getStringExtra("animation"), EmojiAnimation.class).getId());
    }

    @Test
    public void deletesBySwipeAndBySelectingSeveral() throws Exception {
        newPainting(1);
        newPainting(2);
        newPainting(3);

        // A right swipe over 90% of the list's width should ask for delete confirmation.
        touch(list.getChildAt(0), list.getWidth() * 0.9f, false);
        confirm();
        await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

        touch(list.getChildAt(0), 0, true); // long press starts multi-select
        // With multi-select on, this tap adds the second row, so both are deleted together.
        touch(list.getChildAt(1), 0, false);
        // The delete action is found by its label, not by an id.
        View deleteAction = findByText(activity.getWindow().getDecorView(), "Delete");
        deleteAction.performClick();
        await(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void saysSoWhenADeleteFails() throws Exception {
        newPainting(1);
        // With the backend down the delete request fails; the dialog shows and the row is kept.
        backend.stop();
        touch(list.getChildAt(0), list.getWidth() * 0.9f, false);
        confirm();
        AnimTestSupport.awaitDialog(activity.getString(R.string.paint_delete_failed));
        assertEquals(1, list.getAdapter().getItemCount());
        // A new backend is started so tearDown has a live one to stop.
        backend = BackendServer.start();
    }

    @Test
    public void saysSoWhenTheServerAnswersADeleteWithAnErrorPage() throws Exception {
        newPainting(1);
        // Kept in the field so tearDown stops this server instead of the backend.
        page = serveInstead(backend, 502, ERROR_PAGE);
        touch(list.getChildAt(0), list.getWidth() * 0.9f, false);
        confirm();
        AnimTestSupport.awaitDialog(activity.getString(R.string.paint_delete_failed));
    }

    @Test
    public void keepsTheStoredPaintingsWhenTheListCannotBeFetched() throws Exception {
        newPainting(1);
        // With the server down, the reload on resume fails.
        backend.stop();
        controller.pause().resume();
        final SwipeRefreshLayout refresh = activity.findViewById(R.id.simple_recycler_refresh);
        await(() -> !refresh.isRefreshing());
        // The painting saved locally under group 0 when it was created must still be there.
        assertEquals(1, activity.getHelper().getEmojiAnimationByGroupId(0).size());
        backend = BackendServer.start();
    }

    @Test
    public void touchesOnTheListsEmptySpaceDoNothing() throws Exception {
        // The list has no rows, so these touches land on empty space.
        touch(list, 0, false);
        touch(list, 0, true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(findByText(activity.getWindow().getDecorView(), "Delete"));
    }

    private void confirm() {
        // Confirms the latest dialog and lets its work run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AnimTestSupport.idle();
    }

    /** A tap, a long press, or a swipe to the right by dx. */
    private void touch(View item, float dx, boolean longPress) {
        // 10 px inside the view's left edge, halfway down its height.
        float x = item.getLeft() + 10, y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for 800 ms before any move or release lets the long press fire.
        if (longPress) shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // Ten moves of dx/10 each, 10 ms apart: dx 900 moves by 90, 180, … 900. None are sent when
        // dx is 0.
        for (int step = 1; step <= 10 && dx > 0; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 10, y, 0));
        }
        long up = SystemClock.uptimeMillis();
        // The release lands at the swipe's end point, x + dx.
        list.dispatchTouchEvent(MotionEvent.obtain(down, up + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        // A second on the main looper lets swipe animations, dialogs and requests run their posted
        // work.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text; null when none
     * matches.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
