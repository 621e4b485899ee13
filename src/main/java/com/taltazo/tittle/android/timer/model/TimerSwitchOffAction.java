/*
 * Timer action that switches the light off. It adds no fields of its own and supplies the
 * SWITCH_OFF type code, its icon and a fixed display string.
 */
package com.taltazo.tittle.android.timer.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.support.utils.DatabaseHelper;

public class TimerSwitchOffAction extends TimerAction {

    public static final Parcelable.Creator<TimerSwitchOffAction> CREATOR = new Parcelable.Creator<TimerSwitchOffAction>() {
        @Override
        public TimerSwitchOffAction createFromParcel(Parcel source) {
            return new TimerSwitchOffAction(source);
        }

        @Override
        public TimerSwitchOffAction[] newArray(int size) {
            return new TimerSwitchOffAction[size];
        }
    };

    public TimerSwitchOffAction() {
        super(0);
        // A newly created switch-off action starts out enabled.
        setEnabled(true);
    }

    /**
     * Rebuilds the action from a timer item; the base class handles every field.
     */
    public TimerSwitchOffAction(TimerResponseItem timerResponseItem) {
        super(timerResponseItem);
    }

    protected TimerSwitchOffAction(Parcel in) {
        super(in);
    }

    @Override
    public int getTimerResponseType() {
        return TimerResponseItem.SWITCH_OFF;
    }

    @Override
    public int getDrawableResId() {
        return R.drawable.timer_switch_off;
    }

    @Override
    public int getNameResId() {
        return R.string.timer_action_switch_off;
    }

    @Override
    public String getDisplayAction(Context context, DatabaseHelper databaseHelper) {
        return context.getString(R.string.timer_action_switch_off);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing beyond the base fields is written, which matches the Parcel constructor because it
     * reads only through super.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
