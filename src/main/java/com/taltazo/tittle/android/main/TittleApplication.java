package com.taltazo.tittle.android.main;

import android.app.Application;

import com.taltazo.tittle.support.utils.Prefs;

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
        prefs.putValue("lamp_on", false);
        prefs.putValue("clock_on", false);
        prefs.putValue("emoji_on", false);
        prefs.putValue("mood_on", false);
        prefs.putValue("music_on", false);
        // Stored as an int; -1 is the reset value for the last mode.
        prefs.putValue("last_mode", -1);
    }
}
