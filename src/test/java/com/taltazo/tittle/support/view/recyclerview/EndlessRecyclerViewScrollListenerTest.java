/*
 * Feeds EndlessRecyclerViewScrollListener a layout manager whose item count and last visible
 * position the test sets by hand, then calls onScrolled to check when onLoadMore fires: not
 * mid-list, once when the last item shows, not again until the count grows, once more for the next
 * page, and again after the list empties and refills.
 */
package com.taltazo.tittle.support.view.recyclerview;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notification list's paging: one request per page, made at the end of the list. */
@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerViewScrollListenerTest {
    private int itemCount;
    private int lastVisible;
    private int loads;

    @Test
    public void asksOncePerPageAtTheEndAndStartsOverWhenCleared() {
        // Overriding these two queries lets the test choose what the listener sees without an
        // adapter or real layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
            @Override
            public int getItemCount() {
                return itemCount;
            }

            @Override
            public int findLastVisibleItemPosition() {
                return lastVisible;
            }
        };
        EndlessRecyclerViewScrollListener listener = new EndlessRecyclerViewScrollListener(layoutManager,
                new EndlessRecyclerViewScrollListener.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        loads++;
                    }
                });
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());

        itemCount = 20;
        scroll(listener, list, 10);
        assertEquals(0, loads);
        scroll(listener, list, 19);
        // Scrolling again at the same count checks that the listener waits for more items before
        // asking again.
        scroll(listener, list, 19);
        assertEquals("one request until the page arrives", 1, loads);

        itemCount = 40;
        scroll(listener, list, 39);
        assertEquals(2, loads);

        // cleared for a fresh load, then page 1 arrives
        itemCount = 0;
        // Zero items with no visible position is an emptied list; afterwards 20 items must count
        // as a fresh first page, not as fewer than the 40 seen before.
        scroll(listener, list, -1);
        itemCount = 20;
        scroll(listener, list, 19);
        assertEquals(3, loads);
    }

    private void scroll(EndlessRecyclerViewScrollListener listener, RecyclerView list, int last) {
        lastVisible = last;
        // A positive dy of 30 is a downward scroll.
        listener.onScrolled(list, 0, 30);
    }
}
