/*
 * Gson target for one page of notifications; the list is null when the reply has no notifications
 * key.
 */
package com.taltazo.tittle.android.main.notification;

import java.util.List;

public class GetNotificationsResponse {
    private List<AnimationShareNotification> notifications;

    public GetNotificationsResponse() {

    }

    public List<AnimationShareNotification> getNotifications() {
        return notifications;
    }
}
