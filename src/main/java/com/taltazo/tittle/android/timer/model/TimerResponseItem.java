/*
 * Turns a TimerAction into the plain field set of a timer item: dates in seconds, a repeat byte, a
 * type code, a 0/1 status, a 0–1 brightness, a comma-separated decimal RGB string and an animation
 * id. The constructor does all the work through two private helpers, and the getters only read the
 * results. Each action subclass supplies its type code through getTimerResponseType.
 */
package com.taltazo.tittle.android.timer.model;

import java.util.Arrays;

public class TimerResponseItem {
    /**
     * Type codes that the action subclasses return from getTimerResponseType and that are stored
     * in timer_type; the switch-off action reports SWITCH_OFF and the weather action reports
     * WEATHER.
     */
    public static final int LAMP            = 0;
    public static final int SWITCH_OFF      = 1;
    public static final int MOOD_LIGHTING   = 2;
    public static final int CLOCK           = 3;
    public static final int WEATHER         = 4;

    private int id;
    private String uid;
    private long start_date;
    private long end_date;
    private int repeat;
    private int timer_type;
    private int status;
    private float brightness;
    private String color;
    private int animation_id;

    public TimerResponseItem(TimerAction action){
        // Date.getTime is in milliseconds, so integer division by 1000 keeps whole seconds and
        // drops the rest: 1500 ms becomes 1.
        start_date  = action.getStartDate().getTime()/1000;
        end_date    = action.getEndDate().getTime()/1000;
        // Only the first byte of the week-day array is kept.
        repeat = action.getWeekDayByte()[0];
        timer_type = action.getTimerResponseType();
        status = action.isEnabled()? 1 : 0;
        // Scales a 0–255 intensity to a fraction: 255 gives 1.0 and 128 gives about 0.502.
        brightness = action.getIntensity()/255.0F;
        color = convertHexColor(action);
        animation_id = getAnimationId(action);
        uid = action.getUid();
    }

    private int getAnimationId(TimerAction action) {
        return action instanceof TimerAnimationAction ? ((TimerAnimationAction) action).getAnimationId() : 0;
    }

    private String convertHexColor(TimerAction action) {
        String tmpColor = "FFFFFF";

        // Only lamp actions carry their own colour
        if(action.getAction() == 1)
            tmpColor = ((TimerLampAction)action).getColor();

        String rgbColor = "";
        String rgbArr[] = new String[3];

        // Each pair of hex digits becomes one decimal channel, so "FF8000" yields "255", "128" and
        // "0".
        for(int i = 0,j = 0; i < tmpColor.length(); i = i+2,j++){
            rgbArr[j] = String.valueOf(Integer.parseInt(tmpColor.substring(i, i + 2), 16));
        }
        // Arrays.toString gives "[255, 128, 0]", and the substring strips the brackets to leave
        // "255, 128, 0"; the white default gives "255, 255, 255".
        rgbColor = Arrays.toString(rgbArr);
        rgbColor = rgbColor.substring(1,rgbColor.length()-1);

        return rgbColor;
    }

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public long getStart_date() {
        return start_date;
    }

    public long getEnd_date() {
        return end_date;
    }

    public int getRepeat() {
        return repeat;
    }

    public int getTimer_type() {
        return timer_type;
    }

    public int getStatus() {
        return status;
    }

    public float getBrightness() {
        return brightness;
    }

    public String getColor() {
        return color;
    }

    public int getAnimation_id() {
        return animation_id;
    }
}
