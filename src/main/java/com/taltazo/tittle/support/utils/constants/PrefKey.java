/*
 * Holds the string keys under which Prefs stores values in its SharedPreferences file, plus the
 * integer mode codes used for the active function.
 */
package com.taltazo.tittle.support.utils.constants;

public class PrefKey {
    public static final String LAST_SENSITIVITY = "last_sensitivity";
    public static final String LAST_INTENSITY = "last_intensity";
    public static final String USER = "login_user";
    public static final String RECENT_COLOR = "recent.color";
    public static final String RECENT_COLOR_SET = "recent.color.set";
    public static final String LAST_MOOD_ID = "last_mood_id";
    public static final String LAST_EMOJI_ID = "last_emoji_id";
    public static final String LAST_MUSIC_ID = "last_music_id";
    public static final String LAST_CLOCK_ID = "last_clock_id";
    public static final String LAST_CONNECTED_MAC ="last_connected_mac_addr";
    public static final String CONNECTED_IP ="connected_ip";
    public static final String LAST_CONNECTED_TIME = "lastConnectedTime";
    public static final String LAST_MODE= "last_mode";
    /**
     * These six flags are always written together by Prefs.setFunctionOn, so at most one of them
     * is true.
     */
    public static final String LAMP_ON= "lamp_on";
    public static final String EMOJI_ON= "emoji_on";
    public static final String CLOCK_ON= "clock_on";
    public static final String MUSIC_ON= "music_on";
    public static final String MOOD_ON= "mood_on";
    public static final String WEATHER_ON = "weather_on";
    public static final String FIRST_TO_PAINT_EDIT_PAGE = "first.to.paint.edit.page.tutorial";
    public static final String FIRST_TO_FUNCTION_PAGE = "first.to.function.page.tutorial";
    public static final String FIRST_TO_DEVICE_PAGE = "first.to.device.page.tutorial";
    public static final String TEMPERATURE_UNIT = "temperature_unit";
    /**
     * The codes are not in declaration order: MOOD is 4 and MUSIC is 5. Prefs.getCurrentFunction
     * never returns FRIENDS, since it has no flag key.
     */
    public class Mode{
        public static final int LAMP = 1;
        public static final int EMOJI = 2;
        public static final int CLOCK = 3;
        public static final int MUSIC = 5;
        public static final int MOOD = 4;
        public static final int WEATHER = 7;
        public static final int FRIENDS = 6;
    }
}
