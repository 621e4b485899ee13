package com.taltazo.tittle.android.timer.listener;

import android.content.Intent;

import com.taltazo.tittle.android.timer.model.TimerAction;

/**
 * A no-op TimerLampResultListener, so subclasses override only the callbacks they need.
 */
public class SimpleTimerLampResultListener implements TimerLampResultListener {
    @Override
    public void onHandleTimerCommandOn(Intent intent, TimerAction timerAction) {
        // to be implemented by subclasses
    }

    @Override
    public void onHandleTimerSwitchOff(Intent intent, TimerAction timerAction) {
        // to be implemented by subclasses
    }

    @Override
    public void onHandleTimerCommandOff(Intent intent, TimerAction timerAction) {
        // to be implemented by subclasses
    }
}
