/*
 * A ViewPager that can block paging by horizontal finger direction. Both touch handling and
 * interception first ask IsSwipeAllowed and drop any event it refuses. The x position where each
 * gesture starts is saved on ACTION_DOWN and compared on every move.
 */
package com.taltazo.tittle.support.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeControlViewPager extends ViewPager {
    private SwipeDirection direction = SwipeDirection.ALL;
    private float initialXValue;

    public SwipeControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.IsSwipeAllowed(event) && super.onTouchEvent(event);

    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.IsSwipeAllowed(event) && super.onInterceptTouchEvent(event);
    }
    private boolean IsSwipeAllowed(MotionEvent event) {
        if (this.direction == SwipeDirection.ALL)
            return true;
        if (direction == SwipeDirection.NONE )
            return false;
        // The starting x is recorded only in LEFT or RIGHT mode, because ALL and NONE return
        // before this point.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            initialXValue = event.getX();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            try {
                float diffX = event.getX() - initialXValue;
                // For example, a touch down at x=100 followed by a move to x=140 gives diffX 40,
                // which RIGHT refuses. A move to x=60 gives -40, which LEFT refuses.
                if (diffX > 0 && direction == SwipeDirection.RIGHT) {
                    return false;
                } else if (diffX < 0 && direction == SwipeDirection.LEFT) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
    public void setAllowedSwipeDirection(SwipeDirection direction) {
        this.direction = direction;
    }
    public enum SwipeDirection {
        ALL, LEFT, RIGHT, NONE ;
    }
}
