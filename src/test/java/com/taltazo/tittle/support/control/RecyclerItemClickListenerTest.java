/*
 * Puts a three-row RecyclerView with a RecyclerItemClickListener into an activity and sends
 * synthetic taps at chosen heights. A tap on a laid-out row reports that row's view and adapter
 * position. After notifyDataSetChanged, and before the next layout, taps report nothing.
 */
package com.taltazo.tittle.support.control;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Item taps on the device, friend, notification and animation lists. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerItemClickListenerTest {

    @Test
    public void reportsTheTappedItemAndNeverAnUnknownPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView item = new TextView(parent.getContext());
                // Rows are 100 px high, so rows 0, 1 and 2 cover y 0–100, 100–200 and 200–300.
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        };
        list.setAdapter(adapter);
        final List<Integer> positions = new ArrayList<>();
        final List<View> views = new ArrayList<>();
        // null Context, as AnimationFragment's field initializer passes
        list.addOnItemTouchListener(new RecyclerItemClickListener(null, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                views.add(view);
                positions.add(position);
            }
        }));
        activity.setContentView(list);
        // Runs the pending layout so the rows exist and have positions before the first tap.
        ShadowLooper.idleMainLooper();

        // y = 150 falls inside row 1 (100–200).
        tap(list, 150);
        // This is checked straight after tap() with no looper idle, so the listener reports during
        // touch dispatch itself.
        assertEquals(1, (int) positions.get(0));
        assertEquals(list.getChildAt(1), views.get(0));

        // positions are unknown until the changed data is laid out again
        adapter.notifyDataSetChanged();
        // y = 50 and y = 290 lie in rows 0 and 2, yet neither tap reaches the listener while the
        // list waits for layout.
        tap(list, 50);
        tap(list, 290);
        assertEquals(1, positions.size());
    }

    /**
     * Sends a down and an up at x = 20 and the given y, 50 ms apart, straight to the list.
     */
    private void tap(RecyclerView list, float y) {
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 20, y, 0));
    }
}
