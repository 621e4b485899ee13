/*
 * Gson target for a single-notification reply; notification is null if the key is missing or the
 * request failed.
 */
package com.taltazo.tittle.android.main.notification;

public class GetNotificationResponse {
    private AnimationShareNotification notification;

    public GetNotificationResponse() {

    }

    public AnimationShareNotification getNotification() {
        return notification;
    }
}
