/*
 * Reports whether the device runs Jelly Bean (API 16) or later.
 */
package com.taltazo.tittle.support.utils;

import android.os.Build;

public class Version {

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
