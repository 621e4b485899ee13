/*
 * Shows each tutorial overlay inside a minimal host activity, taps its ViewPager with synthetic
 * touch events and checks which tags reach TutorialActionListener. The device tutorial finishes on
 * its single page. The function tutorial ignores a tap on page 0, finishes on page 4 and also
 * reports from its skip button.
 */
package com.taltazo.tittle.android.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.taltazo.tittle.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The tutorial overlays' own logic (their host, MainActivity, stores the "seen" flags): a tap on the
 * last page or the skip button reports the overlay's tag; a tap on an earlier page does not.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialFragmentTest {

    /** Stands in for the overlay's host and records what the overlay reports. */
    public static class Host extends FragmentActivity implements TutorialActionListener {
        /**
         * Tags are kept in the order reported, one entry per onTutorialSkipClicked call, with
         * duplicates kept.
         */
        final List<String> finished = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            // This is the container id that show() places the overlays into.
            content.setId(R.id.tutorial_content);
            setContentView(content);
        }

        @Override
        public void onTutorialSkipClicked(String tag) {
            finished.add(tag);
        }
    }

    /**
     * setup() takes the host through create, start and resume. commitNow attaches the overlay at
     * once, so its views can be found immediately.
     */
    private static Host show(Fragment overlay) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.tutorial_content, overlay).commitNow();
        return host;
    }

    private static void tap(ViewPager pager) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart count as a tap, not a swipe.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Advances the main looper by one second so that work posted or delayed by the tap runs
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void deviceTutorialEndsOnATapOnItsOnlyPage() {
        Host host = show(new DeviceTutorialFragment());

        tap(host.findViewById(R.id.tutorial_pager));

        assertEquals(List.of(DeviceTutorialFragment.TAG), host.finished);
    }

    @Test
    public void functionTutorialEndsOnTheLastPageOrSkip() {
        Host host = show(new FirstFunctionTutorialFragment());
        ViewPager pager = host.findViewById(R.id.tutorial_pager);
        // Five pages, indices 0 to 4.
        assertEquals(5, pager.getAdapter().getCount());

        tap(pager);
        // A tap on page 0 reports nothing.
        assertTrue(host.finished.isEmpty());
        // Passing false skips the page animation, so page 4 is current before the next tap.
        pager.setCurrentItem(4, false);
        tap(pager);
        assertEquals(List.of(FirstFunctionTutorialFragment.TAG), host.finished);

        host.findViewById(R.id.tvTutorialSkip).performClick();
        // Skip reports again even though the overlay has already reported, which adds a second
        // entry.
        assertEquals(2, host.finished.size());
    }
}
