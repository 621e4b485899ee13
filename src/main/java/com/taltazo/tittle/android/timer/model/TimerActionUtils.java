package com.taltazo.tittle.android.timer.model;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Date and time texts of the timer screens, in the device's locale and 12/24-hour setting.
 */
public class TimerActionUtils {

    public static String getDisplayDate(Context context, Date date) {
        return DateFormat.getMediumDateFormat(context).format(date);
    }

    public static String getTimeInHHMM(Context context, Date date) {
        return DateFormat.getTimeFormat(context).format(date);
    }
}
