package com.taltazo.tittle.android.device.firmware.smart;

/**
 * A no-op FirmwareUpdateListener, so subclasses override only the callbacks they need.
 */
public class SimpleFirmwareUpdateListener implements FirmwareUpdateListener {
    @Override
    public void onSuccess() {
        // to be implemented by subclasses
    }

    @Override
    public void onHandleUpdatePacketTransmitted() {
        // to be implemented by subclasses
    }

    @Override
    public void onHandleUpdateRetransmit() {
        // to be implemented by subclasses
    }

    @Override
    public void onHandleUpdateDataNotReady() {
        // to be implemented by subclasses
    }
}
