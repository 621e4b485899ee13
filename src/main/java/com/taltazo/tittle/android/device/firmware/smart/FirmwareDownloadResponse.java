/*
 * Gson model of the firmware download reply; the download link is read from the data field of the
 * nested firmware object.
 */
package com.taltazo.tittle.android.device.firmware.smart;

public class FirmwareDownloadResponse {

    private Firmware firmware;

    private class Firmware {
        private int version_hight;
        private int version_low;
        private String data;
    }

    public String getFirmwareLink() {
        // Null when the reply has no firmware object.
        return firmware == null ? null : firmware.data;
    }

}
