package com.taltazo.tittle.android.timer.listener;

/**
 * A no-op TimerResultListener, so subclasses override only the callbacks they need.
 */
public class SimpleTimerResultListener implements TimerResultListener {
    @Override
    public void onSent() {
        // to be implemented by subclasses
    }

    @Override
    public void onError() {
        // to be implemented by subclasses
    }
}
