/*
 * Model of one timer, built three ways: new from an action code (fresh uid, enabled), from a
 * server item (seconds, brightness and repeat byte decoded), or from a Parcel. The two newInstance
 * factories choose the subclass by action code or by server type, and each subclass adds its own
 * fields after the base ones. The repeat is kept twice, as repeatMode and as the weekDays mask,
 * and the server constructor and setRepeat each set both together. The fields are stored through
 * ORMLite, with id as the key.
 */
package com.taltazo.tittle.android.timer.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.taltazo.tittle.support.utils.DatabaseHelper;

import java.util.BitSet;
import java.util.Date;
import java.util.UUID;

/**
 * One timer: what it does (action code), when (start/end, whole day), how often (repeat mode and
 * weekday bits, Sunday = bit 0) and whether it is on. Action codes: 0 switch-off, 1 lamp, 2 mood,
 * 4 clock, 5 weather. They differ from the server's timer types (TimerResponseItem) and from the
 * repeat codes (0 never, 2 every day, 3 weekly, 4 monthly, 5 yearly).
 */
public abstract class TimerAction implements Parcelable {

    /**
     * Starting intensity of a new timer, on the 0 to 255 scale that the server brightness is
     * converted to.
     */
    private static final int DEFAULT_INTENSITY = 127;
    /**
     * Seven low bits, one per weekday from Sunday (bit 0) to Saturday (bit 6); higher bits are
     * masked away.
     */
    private static final int EVERY_DAY_BITS = 0x7F;

    /**
     * Key column; it stays 0 for a timer made with the action-code constructor unless keepTimerOf
     * copies one in.
     */
    @DatabaseField(canBeNull = false, id = true, index = true, columnName = "id")
    private int id;
    @DatabaseField
    private String uid;
    @DatabaseField
    private int action;
    @DatabaseField
    private Date startDate;
    @DatabaseField
    private Date endDate;
    @DatabaseField
    private boolean wholeDay;
    @DatabaseField
    private boolean enabled;
    @DatabaseField
    private int intensity = DEFAULT_INTENSITY;
    @DatabaseField
    private int repeatMode;
    @DatabaseField
    private int weekDays;

    protected TimerAction(int action) {
        this.action = action;
        // A new timer gets its own random uid at once.
        this.uid = UUID.randomUUID().toString();
        this.enabled = true;
    }

    protected TimerAction(TimerResponseItem item) {
        this.action = getActionCode(item.getTimer_type());
        this.id = item.getId();
        this.uid = item.getUid();
        // Server dates are in seconds and Date wants milliseconds: 60 becomes 60000.
        this.startDate = new Date(item.getStart_date() * 1000);
        this.endDate = new Date(item.getEnd_date() * 1000);
        // Whole day is saved as start == end, the wire has no flag of its own.
        this.wholeDay = item.getStart_date() == item.getEnd_date();
        // Status 1 means enabled; any other value leaves the timer off.
        this.enabled = item.getStatus() == 1;
        // Brightness is a fraction scaled to 0 to 255: 0.5 gives Math.round(127.5) = 128.
        this.intensity = Math.round(item.getBrightness() * 255);
        // Only the seven weekday bits of the server's repeat value are kept.
        this.weekDays = item.getRepeat() & EVERY_DAY_BITS;
        // The mode is inferred from the mask: 0 gives never (0), 0x7F every day (2), anything else
        // weekly (3); 0x41 (Sunday and Saturday) gives 3. Monthly and yearly never come out of
        // this path.
        if (weekDays == 0) {
            repeatMode = 0;
        } else if (weekDays == EVERY_DAY_BITS) {
            repeatMode = 2;
        } else {
            repeatMode = 3;
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes; subclasses read their own fields after this
     * returns.
     */
    protected TimerAction(Parcel in) {
        id = in.readInt();
        uid = in.readString();
        action = in.readInt();
        long start = in.readLong();
        // -1 is the marker for a null date, written by writeToParcel.
        startDate = start == -1 ? null : new Date(start);
        long end = in.readLong();
        endDate = end == -1 ? null : new Date(end);
        wholeDay = in.readByte() != 0;
        enabled = in.readByte() != 0;
        intensity = in.readInt();
        repeatMode = in.readInt();
        weekDays = in.readInt();
    }

    /**
     * The order here must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uid);
        dest.writeInt(action);
        dest.writeLong(startDate == null ? -1 : startDate.getTime());
        dest.writeLong(endDate == null ? -1 : endDate.getTime());
        dest.writeByte((byte) (wholeDay ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(intensity);
        dest.writeInt(repeatMode);
        dest.writeInt(weekDays);
    }

    /**
     * Server timer type to action code: LAMP 0 -> 1, SWITCH_OFF 1 -> 0, MOOD 2 -> 2, CLOCK 3 -> 4,
     * WEATHER 4 -> 5.
     */
    private static int getActionCode(int timerType) {
        // Server timer type to action code; the two numberings differ, so CLOCK 3 becomes 4.
        switch (timerType) {
            case TimerResponseItem.LAMP:
                return 1;
            case TimerResponseItem.SWITCH_OFF:
                return 0;
            case TimerResponseItem.MOOD_LIGHTING:
                return 2;
            case TimerResponseItem.CLOCK:
                return 4;
            case TimerResponseItem.WEATHER:
                return 5;
            default:
                // An unknown type fails construction, so a server timer of an unlisted type cannot
                // be built.
                throw new IllegalArgumentException("Unknown timer type " + timerType);
        }
    }

    /**
     * Code 3 has no kind and falls to the default, as does any other unlisted code.
     */
    public static TimerAction newInstance(int action) {
        switch (action) {
            case 0:
                return new TimerSwitchOffAction();
            case 1:
                return new TimerLampAction();
            case 2:
                return new TimerMoodAction();
            case 4:
                return new TimerClockAction();
            case 5:
                return new TimerWeatherAction();
            default:
                throw new IllegalArgumentException("Unknown action " + action);
        }
    }

    /**
     * Chooses the subclass by server type; its constructor reaches the TimerAction constructor,
     * which maps the type again through getActionCode.
     */
    public static TimerAction newInstance(TimerResponseItem item) {
        switch (item.getTimer_type()) {
            case TimerResponseItem.LAMP:
                return new TimerLampAction(item);
            case TimerResponseItem.SWITCH_OFF:
                return new TimerSwitchOffAction(item);
            case TimerResponseItem.MOOD_LIGHTING:
                return new TimerMoodAction(item);
            case TimerResponseItem.CLOCK:
                return new TimerClockAction(item);
            case TimerResponseItem.WEATHER:
                return new TimerWeatherAction(item);
            default:
                throw new IllegalArgumentException("Unknown timer type " + item.getTimer_type());
        }
    }

    public abstract int getTimerResponseType();

    public abstract int getDrawableResId();

    public abstract int getNameResId();

    public abstract String getDisplayAction(Context context, DatabaseHelper databaseHelper);

    /**
     * Makes this action of a newly chosen kind the timer it replaces: it takes that timer's id, uid,
     * dates, whole-day flag, enabled state and repeat. A null one (no timer yet) changes nothing.
     */
    public TimerAction keepTimerOf(TimerAction replaced) {
        // The id and uid carry over, so the new kind stands for the same stored timer. Intensity
        // and subclass fields such as the colour or animation id stay those of this object.
        if (replaced != null) {
            id = replaced.id;
            uid = replaced.uid;
            startDate = replaced.startDate;
            endDate = replaced.endDate;
            wholeDay = replaced.wholeDay;
            enabled = replaced.enabled;
            repeatMode = replaced.repeatMode;
            weekDays = replaced.weekDays;
        }
        return this;
    }

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public int getAction() {
        return action;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isWholeDay() {
        return wholeDay;
    }

    public void setWholeDay(boolean wholeDay) {
        this.wholeDay = wholeDay;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * Bit i of the returned set is weekday i, Sunday being bit 0.
     */
    public BitSet getBitSet() {
        return BitSet.valueOf(new long[]{weekDays});
    }

    /**
     * One byte, bit i = weekday i (Sunday = 0). It is the repeat value sent to the server and the
     * lamp.
     */
    public byte[] getWeekDayByte() {
        // The cast keeps the low eight bits; both writers of weekDays in this class mask it to
        // seven.
        return new byte[]{(byte) weekDays};
    }

    public void setRepeat(TimerRepeatSelection repeatSelection) {
        repeatMode = repeatSelection.getRepeat();
        // Mode 0 clears every day; any other mode takes the selected bits, masked to seven, as
        // given, so Monday and Wednesday (bits 1 and 3) give 0x0A.
        weekDays = repeatMode == 0 ? 0 : (int) (toLong(repeatSelection.getWeekdayBitSet()) & EVERY_DAY_BITS);
    }

    public TimerRepeatSelection getRepeatSelection() {
        TimerRepeatSelection selection = new TimerRepeatSelection();
        selection.setRepeat(repeatMode);
        // Rebuilds the seven weekday flags from the mask, Sunday first.
        for (int i = 0; i < 7; i++) {
            selection.setRepeatWeekday(i, getBitSet().get(i));
        }
        return selection;
    }

    private static long toLong(BitSet bitSet) {
        // An empty BitSet yields an empty array, read as 0; only the first word counts, since
        // higher bits are masked off anyway.
        long[] words = bitSet.toLongArray();
        return words.length == 0 ? 0 : words[0];
    }
}
