package com.taltazo.tittle.android.timer.listener;

import android.content.Intent;

import com.taltazo.tittle.android.timer.model.TimerAction;
import com.taltazo.tittle.android.timer.model.TimerAnimationAction;

/**
 * Lamp replies to animated timers: the schedule frame, and each chunk of the animation upload.
 */
public interface TimerAnimationResultListener {
    void onHandleTimerPacketTransmitted(TimerAnimationAction animationAction);

    void onHandleTimerRetransmit(TimerAnimationAction animationAction);

    void onHandleTimerDataNotReady(TimerAnimationAction animationAction);

    void onHandleTimerAnimationCommandOn(Intent intent, TimerAction timerAction);
}
