package com.taltazo.tittle.android.timer.listener;

import android.content.Intent;

import com.taltazo.tittle.android.timer.model.TimerAction;
import com.taltazo.tittle.android.timer.model.TimerAnimationAction;

/**
 * A no-op TimerAnimationResultListener, so subclasses override only the callbacks they need.
 */
public class SimpleTimerAnimationResultListener implements TimerAnimationResultListener {
    @Override
    public void onHandleTimerPacketTransmitted(TimerAnimationAction animationAction) {
        // to be implemented by subclasses
    }

    @Override
    public void onHandleTimerRetransmit(TimerAnimationAction animationAction) {
        // to be implemented by subclasses
    }

    @Override
    public void onHandleTimerDataNotReady(TimerAnimationAction animationAction) {
        // to be implemented by subclasses
    }

    @Override
    public void onHandleTimerAnimationCommandOn(Intent intent, TimerAction timerAction) {
        // to be implemented by subclasses
    }
}
