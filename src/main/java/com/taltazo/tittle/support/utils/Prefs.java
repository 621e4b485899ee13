/*
 * Keeps the app's settings in one private SharedPreferences store behind a shared singleton, with
 * a typed put and get for each value type. getInstance first hands out a bare instance with no
 * reader or writer. init must be called on it with a Context before any read or write, because
 * init swaps the singleton for one that has both. Each put applies its change straight away, and
 * objects such as Device and LoginUser are stored as Gson JSON strings. setFunctionOn and
 * getCurrentFunction store the active mode as six boolean flags.
 */
package com.taltazo.tittle.support.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.support.utils.constants.PrefKey;
import com.taltazo.tittle.support.utils.constants.PrefKey.Mode;
import com.google.gson.Gson;

public class Prefs {
    private static final String PREFS_SETTING = "tittle_prefs";
    private static final String TAG = Prefs.class.getSimpleName();
    private static Prefs prefs;
    /**
     * Holds the application context rather than the one passed in, so an Activity given to init is
     * not kept alive by this static field.
     */
    private static Context context;
    private SharedPreferences prefsReader;
    /**
     * One editor is created in the constructor and reused by every put, and each put applies it
     * immediately.
     */
    private SharedPreferences.Editor prefsWriter;

    private Prefs() {
        //do nothing
    }
    @SuppressLint("CommitPrefEdits")
    private Prefs(Context context) {
        Prefs.context = context.getApplicationContext();
        prefsReader = Prefs.context.getSharedPreferences(PREFS_SETTING, Context.MODE_PRIVATE);
        prefsWriter = prefsReader.edit();
    }
    /**
     * Creates a bare instance on the first call and returns the same instance afterwards until
     * init replaces it.
     */
    public static Prefs getInstance() {
        if (prefs == null) {
            synchronized (Prefs.class) {
                if (prefs == null) {
                    prefs = new Prefs();
                }
            }
        }

        return prefs;
    }

    /**
     * Builds a new singleton instead of filling this one, so a reference taken from getInstance
     * before init still points to the bare instance; call getInstance again after init.
     */
    public synchronized void init(@NonNull Context context) {
        prefs = new Prefs(context);
    }

    public void putValue(@NonNull String key, @NonNull String value) {
        prefsWriter.putString(key, value);
        prefsWriter.apply();
    }

    public void putValue(@NonNull String key, int value) {
        prefsWriter.putInt(key, value);
        prefsWriter.apply();
    }
    public void putValue(@NonNull String key, boolean value) {
        prefsWriter.putBoolean(key, value);
        prefsWriter.apply();
    }
    public void putValue(@NonNull String key, Device device) {
        prefsWriter.putString(key, new Gson().toJson(device));
        prefsWriter.apply();
    }
    public Device getValue(@NonNull String key, Device device){
        // The default is turned into JSON so that a stored value and a missing one go through the
        // same parse, and the result is a new object, not the one passed in.
        String str = prefsReader.getString(key, new Gson().toJson(device));
        return new Gson().fromJson(str,Device.class);
    }

    public int getValue(@NonNull String key, int value) {
        return prefsReader.getInt(key, value);
    }

    public String getValue(@NonNull String key, String value) {
        return prefsReader.getString(key, value);
    }
    public String getValue(@NonNull String key) {
        return prefsReader.getString(key, null);
    }
    public boolean getValue(@NonNull String key, boolean defValue){
        return prefsReader.getBoolean(key, defValue);
    }

    public int getLastIntensity(){
        return getValue(PrefKey.LAST_INTENSITY, 255);
    }

    public int getTemperatureUnit(){
        return getValue(PrefKey.TEMPERATURE_UNIT, 0);
    }

    public void putLoginUser(@NonNull LoginUser user) {
        putValue(PrefKey.USER, new Gson().toJson(user));
    }
    public LoginUser getLoginUser() {
        // Reads through the static singleton rather than this. With no stored user the string is
        // null, Gson returns null, and an empty LoginUser is returned instead.
        LoginUser user = new Gson().fromJson(prefs.getValue(PrefKey.USER), LoginUser.class);
        if (null == user) {
            user = new LoginUser();
        }
        return user;
    }
    public int getLastSensitivity(){
        return getValue(PrefKey.LAST_SENSITIVITY, 50);
    }

    public void putValue(@NonNull String key, long value) {
        prefsWriter.putLong(key, value);
        prefsWriter.apply();
    }

    public long getValue(@NonNull String key, long defaultValue) {
        return prefsReader.getLong(key, defaultValue);
    }
    public void setFunctionOn(String prefKey){
        // Writes all six flags: only the one equal to prefKey becomes true, and a key that matches
        // none clears them all. For example, setFunctionOn(PrefKey.CLOCK_ON) leaves only clock_on
        // true, so getCurrentFunction then returns Mode.CLOCK, which is 3.
        prefs.putValue(PrefKey.LAMP_ON, PrefKey.LAMP_ON.equals(prefKey));
        prefs.putValue(PrefKey.EMOJI_ON, PrefKey.EMOJI_ON.equals(prefKey));
        prefs.putValue(PrefKey.CLOCK_ON, PrefKey.CLOCK_ON.equals(prefKey));
        prefs.putValue(PrefKey.MUSIC_ON, PrefKey.MUSIC_ON.equals(prefKey));
        prefs.putValue(PrefKey.MOOD_ON, PrefKey.MOOD_ON.equals(prefKey));
        prefs.putValue(PrefKey.WEATHER_ON, PrefKey.WEATHER_ON.equals(prefKey));
    }
    public int getCurrentFunction() {
        // If several flags are true, this order decides which one wins: emoji, clock, music, mood,
        // weather, then lamp.
        if (prefs.getValue(PrefKey.EMOJI_ON, false)){
            return Mode.EMOJI;
        } else if (prefs.getValue(PrefKey.CLOCK_ON, false)){
            return Mode.CLOCK;
        } else if (prefs.getValue(PrefKey.MUSIC_ON, false)){
            return Mode.MUSIC;
        } else if (prefs.getValue(PrefKey.MOOD_ON, false)){
            return Mode.MOOD;
        } else if (prefs.getValue(PrefKey.WEATHER_ON, false)){
            return Mode.WEATHER;
        } else {
            // lamp, or -1 when no function is on
            return prefs.getValue(PrefKey.LAMP_ON, false)? Mode.LAMP: -1;
        }
    }

}
