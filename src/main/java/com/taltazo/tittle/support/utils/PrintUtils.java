package com.taltazo.tittle.support.utils;

public class PrintUtils {

    /**
     * Lower-case hex, each byte followed by a space, the last one included: {0x00, 0x0d} gives
     * "00 0d ". ResponseBroadcastReceiver compares replies in this form.
     */
    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x ", b));
        }
        return sb.toString();
    }
}
