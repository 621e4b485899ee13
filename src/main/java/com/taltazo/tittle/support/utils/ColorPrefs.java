/*
 * Keeps up to six recently used hex colours, newest first, as a JSON array in Prefs, plus the last
 * selected colour under its own key. Every public read and write rebuilds the list from the stored
 * JSON first, so recentColorList is only a copy of what was last parsed.
 */
package com.taltazo.tittle.support.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltazo.tittle.support.utils.constants.PrefKey;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.LinkedList;

public class ColorPrefs {
    public static final String DEFAULT_COLOR = "FFFFFF";
    private static ColorPrefs ourInstance = new ColorPrefs();

    private Prefs prefs;
    private LinkedList<String> recentColorList;

    private ColorPrefs() {
        prefs = Prefs.getInstance();
        recentColorList = getRecentColors();
    }

    public static ColorPrefs getInstance() {
        if (ourInstance == null) {
            synchronized (ColorPrefs.class) {
                if (ourInstance == null) {
                    ourInstance = new ColorPrefs();
                }
            }
        }
        return ourInstance;
    }

    /**
     * Pushes at the head and drops the tail past six, without removing an earlier copy of the same
     * colour; for example, [A,B,C,D,E,F] plus G gives [G,A,B,C,D,E].
     */
    public void addRecentColor(String hexColor) {
        recentColorList = getRecentColors();
        recentColorList.push(hexColor);
        if (recentColorList.size() > 6) recentColorList.pollLast();

        prefs.putValue(PrefKey.RECENT_COLOR_SET, new Gson().toJson(recentColorList));
    }

    /**
     * Positions at or past the list size fall back to defaultColor; a negative position is not
     * caught and makes LinkedList.get throw.
     */
    public String getRecentColor(int position, String defaultColor) {
        recentColorList = getRecentColors();
        if (position < recentColorList.size()) {
            return recentColorList.get(position);
        } else {
            return defaultColor;
        }
    }

    public String getRecentColor(int position) {
        recentColorList = getRecentColors();
        if (position < recentColorList.size()) {
            return recentColorList.get(position);
        } else {
            return ColorPrefs.DEFAULT_COLOR;
        }
    }

    public boolean isExist(String hexColor) {
        recentColorList = getRecentColors();
        return recentColorList.contains(hexColor);
    }

    /**
     * An empty or missing value gives an empty list. The parsed array is copied into a LinkedList
     * because Arrays.asList is fixed-size, and push and pollLast need a list that can grow and
     * shrink.
     */
    private LinkedList<String> getRecentColors() {
        String colors = prefs.getValue(PrefKey.RECENT_COLOR_SET);

        if (TextUtils.isEmpty(colors)) {
            recentColorList = new LinkedList<>();
        } else {
            Type type = new TypeToken<String[]>() {
            }.getType();
            recentColorList = new LinkedList<String>(Arrays.asList(
                    (String[]) new Gson().fromJson(colors, type)
            ));
        }

        return recentColorList;
    }

    public String getLastSelectedColor() {
        recentColorList = getRecentColors();
        // The fallback handed to Prefs is the newest recent colour, or FFFFFF when the list is
        // empty.
        return prefs.getValue(PrefKey.RECENT_COLOR, getRecentColor(0));
    }

    public void setLastSelectedColor(String color) {
        prefs.putValue(PrefKey.RECENT_COLOR, color);
    }
}
