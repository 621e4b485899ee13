/*
 * Mood lighting kind of animated timer: it ties action code 2 to server type MOOD_LIGHTING and to
 * its icon and name, and leaves the timer and animation data to TimerAnimationAction.
 */
package com.taltazo.tittle.android.timer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltazo.tittle.android.R;

/**
 * Mood lighting timer action (action code 2, server type MOOD_LIGHTING).
 */
public class TimerMoodAction extends TimerAnimationAction {

    /**
     * Required for Parcelable; rebuilds via the Parcel constructor, which reads the base fields
     * and then animationId.
     */
    public static final Parcelable.Creator<TimerMoodAction> CREATOR = new Parcelable.Creator<TimerMoodAction>() {
        @Override
        public TimerMoodAction createFromParcel(Parcel source) {
            return new TimerMoodAction(source);
        }

        @Override
        public TimerMoodAction[] newArray(int size) {
            return new TimerMoodAction[size];
        }
    };

    public TimerMoodAction() {
        // Must agree with newInstance(2) and with getActionCode mapping MOOD_LIGHTING to 2.
        super(2);
    }

    public TimerMoodAction(TimerResponseItem timerResponseItem) {
        super(timerResponseItem);
    }

    protected TimerMoodAction(Parcel in) {
        super(in);
    }

    @Override
    public int getTimerResponseType() {
        return TimerResponseItem.MOOD_LIGHTING;
    }

    @Override
    public int getDrawableResId() {
        return R.drawable.timer_mood;
    }

    @Override
    public int getNameResId() {
        return R.string.main_mood_lighting;
    }
}
