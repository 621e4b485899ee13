/*
 * Gson target for the new-count reply; count stays 0 when the reply has no count field.
 */
package com.taltazo.tittle.android.main.notification;

public class GetNotificationCountResponse {
    private int count;

    public GetNotificationCountResponse() {

    }

    public int getCount() {
        return count;
    }
}
