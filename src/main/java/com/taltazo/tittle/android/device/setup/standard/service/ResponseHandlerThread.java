/*
 * Base for HandlerThread workers that share a hex-dump logger for received bytes, tagged by each
 * subclass's getTag.
 */
package com.taltazo.tittle.android.device.setup.standard.service;

import android.os.HandlerThread;
import android.util.Log;

public abstract class ResponseHandlerThread extends HandlerThread {

    public ResponseHandlerThread(String name) {
        super(name);
    }

    /**
     * Builds two-digit lowercase hex values, each followed by a space, and logs them at debug
     * level under the subclass tag.
     */
    protected void log(byte[] result) {
        String resultInHex = "";
        for(byte data : result) {
            resultInHex += String.format("%02x ", data);
        }

        Log.d(getTag(), "Response: : " + resultInHex);
    }

    protected abstract String getTag();

}
