/*
 * Decodes device replies for timer commands and routes them to the lamp and animation result
 * listeners. The commandAction extra picks the route, and the resultByteArray extra holds the raw
 * reply. Animation-related replies are split further by whether that reply is a positive ack or
 * data-not-ready. Every reply is passed along with the one timer last stored through
 * addTimerAction.
 */
package com.taltazo.tittle.support.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.taltazo.tittle.android.timer.listener.SimpleTimerAnimationResultListener;
import com.taltazo.tittle.android.timer.listener.SimpleTimerLampResultListener;
import com.taltazo.tittle.android.timer.listener.TimerAnimationResultListener;
import com.taltazo.tittle.android.timer.listener.TimerLampResultListener;
import com.taltazo.tittle.android.timer.model.TimerAction;
import com.taltazo.tittle.android.timer.model.TimerAnimationAction;
import com.taltazo.tittle.support.utils.CommandUtils;
import com.taltazo.tittle.support.utils.PrintUtils;

public class TimerResponseBroadcastReceiver extends BroadcastReceiver {
    private TimerLampResultListener mTimerLampResultListener;
    private TimerAnimationResultListener mTimerAnimationResultListener;
    private TimerAction mTimerAction;


    /**
     * Defaults to the Simple listeners, so onReceive has something to call even if the setters are
     * never used.
     */
    public TimerResponseBroadcastReceiver() {
        this.mTimerLampResultListener = new SimpleTimerLampResultListener();
        this.mTimerAnimationResultListener = new SimpleTimerAnimationResultListener();
    }

    public void setTimerLampResultListener(TimerLampResultListener mTimerLampResultListener) {
        this.mTimerLampResultListener = mTimerLampResultListener;
    }

    public void setTimerAnimationResultListener(TimerAnimationResultListener timerAnimationResultListener) {
        this.mTimerAnimationResultListener = timerAnimationResultListener;
    }

    public void addTimerAction(TimerAction timerAction) {
        this.mTimerAction = timerAction;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] result = intent.getByteArrayExtra("resultByteArray");
        Log.d("rush", "timerResponse: " + PrintUtils.hex(result));

        // A missing commandAction extra reads as 0 and is handled as a switch-off reply. Codes 2
        // and 4 (mood and clock timers) share the animation path, 5 (weather) is answered like a
        // lamp command-on, and -1 is a command-off reply.
        switch (intent.getIntExtra("commandAction", 0)) {
            case 0:
                mTimerLampResultListener.onHandleTimerSwitchOff(intent, mTimerAction);
                break;
            case 1:
                mTimerLampResultListener.onHandleTimerCommandOn(intent, mTimerAction);
                break;
            case 2:
                onHandleTimerAnimationResult(intent);
                break;
            case 4:
                onHandleTimerAnimationResult(intent);
                break;
            case 5:
                mTimerLampResultListener.onHandleTimerCommandOn(intent, mTimerAction);
                break;
            case CommandUtils.Action.BINARY_DATA_SENDING:
                onHandleAnimationTransmittingResult(intent);
                break;
            case -1:
                mTimerLampResultListener.onHandleTimerCommandOff(intent, mTimerAction);
                break;
            default:
                break;
        }
    }

    /**
     * Any reply that is not a positive ack triggers a retransmit. The cast requires the stored
     * timer to be a TimerAnimationAction.
     */
    private void onHandleAnimationTransmittingResult(Intent intent) {
        byte[] resultBytes = intent.getByteArrayExtra("resultByteArray");
        if (CommandUtils.isPositiveAck(resultBytes)) {
            mTimerAnimationResultListener.onHandleTimerPacketTransmitted((TimerAnimationAction) mTimerAction);
        } else {
            mTimerAnimationResultListener.onHandleTimerRetransmit((TimerAnimationAction) mTimerAction);
        }
    }

    /**
     * A reply that is neither a positive ack nor data-not-ready calls no listener at all.
     */
    private void onHandleTimerAnimationResult(Intent intent) {
        byte[] resultBytes = intent.getByteArrayExtra("resultByteArray");
        if (CommandUtils.isPositiveAck(resultBytes)) {
            mTimerAnimationResultListener.onHandleTimerAnimationCommandOn(intent, mTimerAction);
        } else if (CommandUtils.isDataNotReady(resultBytes)) {
            mTimerAnimationResultListener.onHandleTimerDataNotReady((TimerAnimationAction) mTimerAction);
        }
    }
}
