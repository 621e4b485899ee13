package com.espressif.iot.esptouch;

import java.net.InetAddress;

/**
 * Replacement for the EspTouch library's result type (the library is served by no registry),
 * written from the app's callers: one lamp that answered the provisioning of EsptouchTask.
 */
public interface IEsptouchResult {
    /**
     * The lamp's address as the lamp reported it; its host name is the dotted address.
     */
    InetAddress getInetAddress();
}
