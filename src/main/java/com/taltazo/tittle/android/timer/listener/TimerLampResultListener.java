package com.taltazo.tittle.android.timer.listener;

import android.content.Intent;

import com.taltazo.tittle.android.timer.model.TimerAction;

/**
 * Lamp replies to schedule frames that carry no animation.
 */
public interface TimerLampResultListener {
    void onHandleTimerCommandOn(Intent intent, TimerAction timerAction);

    void onHandleTimerSwitchOff(Intent intent, TimerAction timerAction);

    void onHandleTimerCommandOff(Intent intent, TimerAction timerAction);
}
