/*
 * Holds integer IDs for background loading tasks, so that callers can tell one task from another.
 * Each value from 1 to 25 is used exactly once.
 */
package com.taltazo.tittle.support.utils.constants;

public class LoaderIds {
    public static final int SCAN_DEVICES = 1;
    public static final int GET_EMOJI_GROUP = 2;
    public static final int GET_EMOJI_ANIMATION = 3;
    public static final int GET_EMOJI_BINARY_DATA = 4;
    public static final int LOGIN = 5;
    public static final int SIGNUP = 6;
    public static final int LOGIN_VALIDATE = 7;
    public static final int FORGOT_PASSWORD = 8;
    public static final int SAVE_PROFILE = 9;
    public static final int GET_FRIENDS = 10;
    public static final int REMOVE_FRIEND = 11;
    public static final int GET_AWS_TOKEN = 12;
    public static final int GET_FIRMWARE_VERSION = 13;
    public static final int DOWNLOAD_FIRMWARE = 14;
    public static final int ANIMATION_SHARE = 15;
    public static final int GET_NOTIFICATION = 16;
    public static final int GET_NOTIFICATION_COUNT = 17;
    public static final int GET_SHARE_ANIMATION = 18;
    public static final int CREATE_OR_UPDATE_ANIMATION = 19;
    public static final int REMOVE_PAINT = 20;
    public static final int UPDATE_GCM_TOKEN = 21;
    public static final int LOGOUT = 22;
    public static final int GET_TIMER_LIST = 23;
    public static final int SAVE_TIMER = 24;
    /**
     * Any new ID added here has to differ from every value above.
     */
    public static final int REMOVE_TIMER = 25;
}
