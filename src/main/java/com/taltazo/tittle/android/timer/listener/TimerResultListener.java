package com.taltazo.tittle.android.timer.listener;

/**
 * Result of sending a request to the lamp: it accepted it, or it did not.
 */
public interface TimerResultListener {
    void onSent();

    void onError();
}
