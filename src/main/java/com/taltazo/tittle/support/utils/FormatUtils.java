/*
 * Formats an int as at least two uppercase hex digits, for example 10 gives "0A".
 */
package com.taltazo.tittle.support.utils;

public class FormatUtils {
    public static String getHexString(int value){
        return String.format("%02X", value);
    }
}
