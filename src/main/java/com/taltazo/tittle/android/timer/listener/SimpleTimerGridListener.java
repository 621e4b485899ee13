package com.taltazo.tittle.android.timer.listener;

/**
 * A no-op TimerGridListener.
 */
public class SimpleTimerGridListener implements TimerGridListener {
    @Override
    public void onActionClicked(int action) {
        // to be implemented by subclasses
    }
}
