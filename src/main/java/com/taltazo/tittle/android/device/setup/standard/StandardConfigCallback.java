/*
 * Operations a setup fragment calls on its host activity: join the Tittle AP, and start
 * configuration with a connection.
 */
package com.taltazo.tittle.android.device.setup.standard;

public interface StandardConfigCallback {
    boolean autoConnectToTittleAP();

    void onTittleConnectionStart(StandardConfigConnection standardConfigConnection);
}
