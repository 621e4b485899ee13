/*
 * Clock kind of animated timer: it ties action code 4 to server type CLOCK and to its icon and
 * name, and leaves the timer and animation data to TimerAnimationAction.
 */
package com.taltazo.tittle.android.timer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltazo.tittle.android.R;

/**
 * Clock timer action (action code 4, server type CLOCK).
 */
public class TimerClockAction extends TimerAnimationAction {

    /**
     * Required for Parcelable; rebuilds via the Parcel constructor, which reads the base fields
     * and then animationId.
     */
    public static final Parcelable.Creator<TimerClockAction> CREATOR = new Parcelable.Creator<TimerClockAction>() {
        @Override
        public TimerClockAction createFromParcel(Parcel source) {
            return new TimerClockAction(source);
        }

        @Override
        public TimerClockAction[] newArray(int size) {
            return new TimerClockAction[size];
        }
    };

    public TimerClockAction() {
        // Must agree with newInstance(4) and with getActionCode mapping CLOCK to 4.
        super(4);
    }

    public TimerClockAction(TimerResponseItem timerResponseItem) {
        super(timerResponseItem);
    }

    protected TimerClockAction(Parcel in) {
        super(in);
    }

    @Override
    public int getTimerResponseType() {
        return TimerResponseItem.CLOCK;
    }

    @Override
    public int getDrawableResId() {
        return R.drawable.timer_clock;
    }

    @Override
    public int getNameResId() {
        return R.string.main_clock;
    }
}
