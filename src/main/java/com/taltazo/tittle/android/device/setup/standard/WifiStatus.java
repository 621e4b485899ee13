/*
 * A source-only IntDef that limits annotated ints to four Wi-Fi states. flag = false marks them as
 * exclusive values, not bit flags that can be combined.
 */
package com.taltazo.tittle.android.device.setup.standard;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef(flag = false, value = {
        WifiStatus.CONNECTED,
        WifiStatus.DISCONNECTED,
        WifiStatus.NEW_CREATED,
        WifiStatus.NOT_FOUND,
}) @Retention(RetentionPolicy.SOURCE)
public @interface WifiStatus {
    int CONNECTED = 2;
    int DISCONNECTED = 1;
    int NEW_CREATED = 3;
    int NOT_FOUND = 4;

}
