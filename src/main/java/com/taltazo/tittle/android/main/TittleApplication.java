package com.taltazo.tittle.android.main;

import android.app.Application;

import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.PrefKey;

/**
 * The main application for Tittles.
 */

public class TittleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // initialize shared preferences
        Prefs.getInstance().init(getApplicationContext());
    }

    /**
     * Resets all the Tittles values in the shared preferences.
     */
    public static void resetPrefs() {
        // Relies on init having been called from onCreate before any reset.
        Prefs prefs = Prefs.getInstance();
        prefs.putValue(PrefKey.LAMP_ON, false);
        prefs.putValue(PrefKey.CLOCK_ON, false);
        prefs.putValue(PrefKey.EMOJI_ON, false);
        prefs.putValue(PrefKey.MOOD_ON, false);
        prefs.putValue(PrefKey.MUSIC_ON, false);
        // Stored as an int; -1 is the reset value for the last mode.
        prefs.putValue(PrefKey.LAST_MODE, -1);
    }
}
