/*
 * Lamp kind of timer, the one kind here that adds a colour to the base timer. The colour is taken
 * from the server's channel list, kept in the database, and parcelled after the base fields; its
 * display text is the kind's name alone.
 */
package com.taltazo.tittle.android.timer.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.taltazo.tittle.android.R;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.taltazo.tittle.support.utils.FormatUtils;

/**
 * Lamp timer action: lights the lamp in one colour, kept as six hex digits with no '#'.
 */
public class TimerLampAction extends TimerAction {

    /**
     * Required for Parcelable; rebuilds via the Parcel constructor, which reads the base fields
     * and then the colour.
     */
    public static final Parcelable.Creator<TimerLampAction> CREATOR = new Parcelable.Creator<TimerLampAction>() {
        @Override
        public TimerLampAction createFromParcel(Parcel source) {
            return new TimerLampAction(source);
        }

        @Override
        public TimerLampAction[] newArray(int size) {
            return new TimerLampAction[size];
        }
    };

    @DatabaseField
    private String color;

    public TimerLampAction() {
        super(1);
    }

    /**
     * The server sends the colour as "r, g, b"; it is turned back into "RRGGBB".
     */
    public TimerLampAction(TimerResponseItem timerResponseItem) {
        super(timerResponseItem);
        String serverColor = timerResponseItem.getColor();
        // A timer without a server colour keeps color null.
        if (serverColor != null) {
            StringBuilder hex = new StringBuilder();
            for (String channel : serverColor.split(",")) {
                // Each channel is trimmed and parsed as a decimal int, then passed to
                // FormatUtils.getHexString, the results joined in order; a channel that is not a
                // number throws NumberFormatException.
                hex.append(FormatUtils.getHexString(Integer.parseInt(channel.trim())));
            }
            color = hex.toString();
        }
    }

    protected TimerLampAction(Parcel in) {
        super(in);
        // Read after the base fields, in the order writeToParcel writes it.
        color = in.readString();
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public int getTimerResponseType() {
        return TimerResponseItem.LAMP;
    }

    @Override
    public int getDrawableResId() {
        return R.drawable.timer_lamp;
    }

    @Override
    public int getNameResId() {
        return R.string.timer_action_lamp;
    }

    @Override
    public String getDisplayAction(Context context, DatabaseHelper databaseHelper) {
        // The colour is left out of the display text; only the kind's name is shown.
        return context.getString(getNameResId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(color);
    }
}
