package com.taltazo.tittle.support.control;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener for the function cards: taps come through the usual callbacks, and a mostly
 * horizontal fling to the left calls onSwipeLeft with the distance (negative).
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    /**
     * True, so the detector keeps receiving the gesture; a false here means the touch listener
     * returns false on DOWN and no tap is ever confirmed.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null) {
            return false;
        }
        float diffX = e2.getX() - e1.getX();
        float diffY = e2.getY() - e1.getY();
        if (diffX < 0 && Math.abs(diffX) > Math.abs(diffY)
                && Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
            onSwipeLeft(diffX);
            return true;
        }
        return false;
    }

    public void onSwipeLeft(float diffX) {
    }
}
