/*
 * Gives empty bodies for every AnimationResultReceiver callback, so a subclass can override only
 * the packet, retransmit, data-not-ready or animation-on events it needs.
 */
package com.taltazo.tittle.support.service;

/**
 * Simple Implementation for AnimationResultReceiver which is doing nothing on their methods.
 */
public class SimpleAnimationResultReceiver implements ResponseBroadcastReceiver.AnimationResultReceiver {
    @Override
    public void onHandlePacketTransmitted() {

    }

    @Override
    public void onHandlePacketTransmitted(int lastSuccessPacketIndex, byte status) {

    }

    @Override
    public void onHandleRetransmit() {

    }

    @Override
    public void onHandleDataNotReady() {

    }

    @Override
    public void onHandleAnimationOn() {

    }
}
