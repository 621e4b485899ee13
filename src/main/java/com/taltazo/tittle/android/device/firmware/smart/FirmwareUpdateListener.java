package com.taltazo.tittle.android.device.firmware.smart;

public interface FirmwareUpdateListener {

    /**
     * Data not ready
     */
    void onHandleUpdateDataNotReady();

    /**
     * If the packet be transmitted, then send next until the packet not has next.
     */
    void onHandleUpdatePacketTransmitted();

    /**
     * if packet NOT be transmitted, request retransmit
     */
    void onHandleUpdateRetransmit();

    /**
     * Callback on Success
     */
    void onSuccess();
}
