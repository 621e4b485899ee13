/*
 * Wraps the platform TimePickerDialog in a DialogFragment. The starting time is stored as epoch
 * milliseconds in the fragment arguments, so it survives the fragment being recreated, and it is
 * turned back into an hour and minute each time the dialog is built.
 */
package com.taltazo.tittle.android.timer.pickerdialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Time picker opened on a given time. The chosen time goes to the parent fragment, which must
 * implement TimePickerDialog.OnTimeSetListener.
 */
public class TimePickerFragment extends DialogFragment {
    public static final String TAG = TimePickerFragment.class.getSimpleName();
    private static final String ARG_TIME = "time";

    public static TimePickerFragment newInstance(Calendar calendar) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        // Only the instant is kept, not the Calendar's time zone, so the hour and minute are read
        // back in the device's default zone.
        args.putLong(ARG_TIME, calendar.getTimeInMillis());
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getArguments().getLong(ARG_TIME));
        // The cast throws when the parent fragment is of another type. The 12- or 24-hour display
        // follows the device setting.
        return new TimePickerDialog(getActivity(), (TimePickerDialog.OnTimeSetListener) getParentFragment(),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }
}
