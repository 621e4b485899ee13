package com.taltazo.tittle.android.timer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;

/**
 * The repeat chosen on the repeat screen: a repeat code (0 never, 2 every day, 3 weekly on the
 * chosen days, 4 monthly, 5 yearly) and the weekday bits (bit i = weekday i, Sunday = 0).
 */
public class TimerRepeatSelection implements Parcelable {

    private static final int DAYS_IN_WEEK = 7;

    public static final Parcelable.Creator<TimerRepeatSelection> CREATOR = new Parcelable.Creator<TimerRepeatSelection>() {
        @Override
        public TimerRepeatSelection createFromParcel(Parcel source) {
            return new TimerRepeatSelection(source);
        }

        @Override
        public TimerRepeatSelection[] newArray(int size) {
            return new TimerRepeatSelection[size];
        }
    };

    private int repeat;
    private BitSet weekdayBitSet = new BitSet(DAYS_IN_WEEK);

    public TimerRepeatSelection() {
    }

    protected TimerRepeatSelection(Parcel in) {
        repeat = in.readInt();
        weekdayBitSet = BitSet.valueOf(new long[]{in.readLong()});
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setRepeatEveryday() {
        repeat = 2;
        weekdayBitSet.set(0, DAYS_IN_WEEK);
    }

    public BitSet getWeekdayBitSet() {
        return weekdayBitSet;
    }

    /**
     * Toggles the tapped day and makes the repeat weekly.
     */
    public void setRepeatWeekday(int position) {
        repeat = 3;
        weekdayBitSet.flip(position);
    }

    public void setRepeatWeekday(int position, boolean selected) {
        weekdayBitSet.set(position, selected);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(repeat);
        long[] words = weekdayBitSet.toLongArray();
        dest.writeLong(words.length == 0 ? 0 : words[0]);
    }
}
