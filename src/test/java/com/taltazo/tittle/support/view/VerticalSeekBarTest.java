/*
 * Drives a VerticalSeekBar through a whole touch gesture and checks that the listener's
 * onStopTrackingTouch fires exactly once, on release, with progress measured from the bottom of
 * the bar upward.
 */
package com.taltazo.tittle.support.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lamp intensity bar: the intensity is sent from onStopTrackingTouch. */
@RunWith(RobolectricTestRunner.class)
public class VerticalSeekBarTest {
    /**
     * Set by the listener; -1 means onStopTrackingTouch has not run.
     */
    private int stoppedAt = -1;
    private int stops;

    @Test
    public void releaseReportsStopWithTheProgressFromBottomToTop() {
        VerticalSeekBar bar = new VerticalSeekBar(RuntimeEnvironment.getApplication());
        // The layout gives the bar a height, which a touch's y needs in order to map to a
        // progress.
        bar.layout(0, 0, 40, 255);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stops++;
                stoppedAt = seekBar.getProgress();
            }
        });
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 200, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 20, 100, 0));
        // Down and move alone must not report a stop; only the release does.
        assertEquals(0, stops);
        // y = 0 is the top edge: screen y grows downward while the bar's progress grows upward, so
        // the top must give full intensity.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 20, 0, 0));

        assertEquals(1, stops);
        assertEquals("top of the bar is full intensity", 255, stoppedAt);
    }
}
