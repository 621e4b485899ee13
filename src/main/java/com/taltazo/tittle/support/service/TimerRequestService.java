/*
 * Schedules timers on the device over the shared CommandConnection. sendTimerSchedule stores the
 * timer in a TimerResponseBroadcastReceiver, locks the connection under ACTION_TIMER with the
 * timer's action code, and sends the matching schedule packet on a background thread. The receiver
 * is registered locally on the timer_request_result action and calls back into this service. Plain
 * acks become onSent or onError on the TimerResultListener. Animation timers instead stream their
 * frames through an AnimationHolder, one packet per reply, then lock the timer code again and
 * broadcast a stub ack.
 */
package com.taltazo.tittle.support.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.taltazo.tittle.android.animation.AnimationHolder;
import com.taltazo.tittle.android.timer.listener.SimpleTimerResultListener;
import com.taltazo.tittle.android.timer.listener.TimerAnimationResultListener;
import com.taltazo.tittle.android.timer.listener.TimerLampResultListener;
import com.taltazo.tittle.android.timer.listener.TimerResultListener;
import com.taltazo.tittle.android.timer.model.TimerAction;
import com.taltazo.tittle.android.timer.model.TimerAnimationAction;
import com.taltazo.tittle.android.timer.model.TimerClockAction;
import com.taltazo.tittle.android.timer.model.TimerLampAction;
import com.taltazo.tittle.android.timer.model.TimerMoodAction;
import com.taltazo.tittle.android.timer.model.TimerWeatherAction;
import com.taltazo.tittle.support.socket.CommandConnection;
import com.taltazo.tittle.support.utils.CommandUtils;

import java.util.Calendar;

public class TimerRequestService extends CommandService implements TimerLampResultListener, TimerAnimationResultListener {
    private TimerResponseBroadcastReceiver mTimerResponseBroadcastReceiver;
    /**
     * Starts as a SimpleTimerResultListener so results that arrive before setTimerResultListener
     * is called still have a target.
     */
    private TimerResultListener mTimerResultListener;

    /**
     * Packet iterator for the current animation timer; it is null between transfers.
     */
    private AnimationHolder holder;

    @Override
    public void onCreate() {
        super.onCreate();

        // The inherited connection is set to the CommandConnection singleton here, before any
        // schedule call uses it.
        connection = CommandConnection.getInstance();

        mTimerResultListener = new SimpleTimerResultListener();

        mTimerResponseBroadcastReceiver = new TimerResponseBroadcastReceiver();
        // The service acts as both listeners, so every reply the receiver decodes lands in the
        // onHandle methods below.
        mTimerResponseBroadcastReceiver.setTimerLampResultListener(this);
        mTimerResponseBroadcastReceiver.setTimerAnimationResultListener(this);
        // The filter action comes from getIntentFilter, and the receiver is registered on the
        // local manager; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mTimerResponseBroadcastReceiver, new IntentFilter(getIntentFilter()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTimerResponseBroadcastReceiver);
    }

    public void setTimerResultListener(TimerResultListener mTimerResultListener) {
        this.mTimerResultListener = mTimerResultListener;
    }

    public void sendTimerSchedule(TimerAction timerAction) {
        // Animation timers carry only an id, so the animation is loaded from the helper before any
        // packet is built from it.
        if (timerAction instanceof TimerAnimationAction) {
            int animationId = ((TimerAnimationAction) timerAction).getAnimationId();
            ((TimerAnimationAction) timerAction).setAnimation(getHelper().getEmojiAnimation(animationId));
        }
        // The receiver keeps a single timer. Scheduling another before the replies arrive makes
        // those replies refer to the new one.
        mTimerResponseBroadcastReceiver.addTimerAction(timerAction);

        // The connection is locked here under the timer's code, and each schedule method locks it
        // again with the same literal code. A code with no case, such as 3, is only locked and
        // sends nothing.
        connection.lockAction(CommandConnection.ACTION_TIMER, timerAction.getAction());

        // Each code implies a subclass: 1 must be a TimerLampAction, 2 a TimerMoodAction, 4 a
        // TimerClockAction and 5 a TimerWeatherAction, or the cast throws ClassCastException.
        switch (timerAction.getAction()) {
            case 0:
                scheduleSwitchOff(timerAction);
                break;
            case 1:
                sendTimerLampOn((TimerLampAction) timerAction);
                break;
            case 2:
                scheduleAnimation((TimerMoodAction) timerAction);
                break;
            case 4:
                scheduleAnimation((TimerClockAction) timerAction);
                break;
            case 5:
                scheduleWeather((TimerWeatherAction) timerAction);
                break;
            default:
                break;
        }
    }

    private void scheduleWeather(final TimerWeatherAction timerAction) {
        connection.lockAction(CommandConnection.ACTION_TIMER, 5);

        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequest(CommandUtils.onCreateScheduleWeatherOnPacket(timerAction));
            }
        }).start();
    }

    private void scheduleAnimation(final TimerClockAction timerAction) {
        connection.lockAction(CommandConnection.ACTION_TIMER, 4);

        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequest(CommandUtils.onCreateScheduleAnimationOnPacket(timerAction));
            }
        }).start();
    }

    private void scheduleAnimation(final TimerMoodAction timerAction) {
        connection.lockAction(CommandConnection.ACTION_TIMER, 2);

        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequest(CommandUtils.onCreateScheduleAnimationOnPacket(timerAction));
            }
        }).start();
    }

    private void sendTimerLampOn(final TimerLampAction lampAction) {
        connection.lockAction(CommandConnection.ACTION_TIMER, 1);

        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequest(CommandUtils.onCreateScheduleLampOnPacket(lampAction));
            }
        }).start();
    }

    private void scheduleSwitchOff(final TimerAction timerAction) {
        connection.lockAction(CommandConnection.ACTION_TIMER, 0);

        // The end date is turned into a Calendar on the calling thread, before the worker builds
        // the switch-off packet from it.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(timerAction.getEndDate());

        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequest(CommandUtils.onCreateScheduleSwitchOffPacket(calendar, timerAction));
            }
        }).start();
    }

    @Override
    public void onHandleTimerCommandOn(Intent intent, TimerAction timerAction) {
        // isPositiveAck decides between onSent and onError; switch-off and command-off replies
        // below follow the same rule.
        if (CommandUtils.isPositiveAck(intent)) {
            mTimerResultListener.onSent();
        } else {
            mTimerResultListener.onError();
        }
    }

    @Override
    public void onHandleTimerSwitchOff(Intent intent, TimerAction timerAction) {
        if (CommandUtils.isPositiveAck(intent)) {
            mTimerResultListener.onSent();
        } else {
            mTimerResultListener.onError();
        }
    }

    @Override
    public void onHandleTimerCommandOff(Intent intent, TimerAction timerAction) {
        if (CommandUtils.isPositiveAck(intent)) {
            mTimerResultListener.onSent();
        } else {
            mTimerResultListener.onError();
        }
    }

    /**
     * Action name the result receiver is registered under in onCreate.
     */
    public String getIntentFilter() {
        return "timer_request_result";
    }

    @Override
    public void onHandleTimerPacketTransmitted(TimerAnimationAction animationAction) {
        sendAnimationPacket(false, animationAction);
    }

    @Override
    public void onHandleTimerRetransmit(TimerAnimationAction animationAction) {
        sendAnimationPacket(true, animationAction);
    }

    @Override
    public void onHandleTimerDataNotReady(TimerAnimationAction animationAction) {
        // Data-not-ready is handled like a successful transfer: the holder advances and its next
        // packet is sent.
        sendAnimationPacket(false, animationAction);
    }

    @Override
    public void onHandleTimerAnimationCommandOn(Intent intent, TimerAction timerAction) {
        // Always reports onSent; the receiver only calls this after it has seen a positive ack.
        mTimerResultListener.onSent();
    }

    /**
     * Streams the timer's animation; the holder is created on first use. Each call waits 50 ms,
     * locks BINARY_DATA_SENDING and sends a packet. It advances first unless this is a retransmit,
     * in which case the current packet is sent again. When no packets remain, the timer's code is
     * locked again, a stub positive ack is broadcast, and the holder is cleared.
     */
    private void sendAnimationPacket(boolean isRetransmit, TimerAnimationAction timerAnimationAction) {
        if (holder == null) {
            holder = AnimationHolder.getInstance(timerAnimationAction.getAnimation());
        }

        if (holder.hasNext()) {
            try {
                Thread.sleep(50);
                connection.lockAction(CommandConnection.ACTION_TIMER, CommandUtils.Action.BINARY_DATA_SENDING);
                if (!isRetransmit) {
                    holder.next();
                }
                sendRequest(holder.getPacket());
            } catch (InterruptedException | NegativeArraySizeException e) {
                e.printStackTrace();
            }
        } else {
            connection.lockAction(CommandConnection.ACTION_TIMER, timerAnimationAction.getAction());
            sendBroadcast(CommandUtils.onCreateStubPositiveAck());
            holder = null;
        }
    }
}
