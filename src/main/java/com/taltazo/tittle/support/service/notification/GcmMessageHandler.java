package com.taltazo.tittle.support.service.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.login.LoginActivity;
import com.taltazo.tittle.android.main.notification.AnimationShareNotification;
import com.taltazo.tittle.android.main.notification.GetNotificationLoader;
import com.taltazo.tittle.android.main.notification.GetNotificationResponse;
import com.taltazo.tittle.android.main.notification.NotificationDetailActivity;
import com.taltazo.tittle.android.service.ServicePreferences;
import com.taltazo.tittle.support.utils.constants.LoaderIds;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * Handles push messages and posts one status-bar notification. It uses the full record loaded by
 * uid when that load succeeds, and the payload body otherwise.
 */
public class GcmMessageHandler extends GcmListenerService implements Loader.OnLoadCompleteListener<GetNotificationResponse> {
    public static final int MESSAGE_NOTIFICATION_ID = 435345;
    private AnimationShareNotification mNotification;
    private String mMessage;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Payload data
        Bundle notification = data.getBundle("notification");
        // Only a payload with a body updates the fallback text and sends the local refresh
        // broadcast. mMessage keeps the last body received.
        if (notification != null && notification.containsKey("body")) {
            mMessage = notification.getString("body");

            // Refresh Data
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ServicePreferences.NOTIFICATION_RECEIVE));
        }


        // Load the full notification when an id is supplied
        if (data.containsKey("uid")) {
            // Nothing is shown here. The notification is posted from onLoadComplete once the
            // loader reports back under id 16.
            GetNotificationLoader loader = new GetNotificationLoader(this, data.getString("uid"));
            loader.registerListener(LoaderIds.GET_NOTIFICATION, this);
            loader.startLoading();
        }
    }


    /**
     * The artificial back stack makes Back from the detail screen land on LoginActivity and its
     * declared parents instead of leaving the app.
     */
    private void createNotification(final String title, final String body) {
        // The stack builder object will contain an artificial back stack for the
        // started Activity.

        Intent intent = new Intent(this, NotificationDetailActivity.class);
        intent.putExtra(NotificationDetailActivity.EXTRA_NOTIFICATION, mNotification);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        Intent loginIntent = new Intent(this, LoginActivity.class);
        stackBuilder.addParentStack(LoginActivity.class);
        stackBuilder.addNextIntent(loginIntent);

        // Puts the detail intent on top of the back stack, when there is a notification to show
        if (mNotification != null) stackBuilder.addNextIntent(intent);
        // With a fixed request code 0 and FLAG_UPDATE_CURRENT, each new notification overwrites
        // the extras of the previous pending intent.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_stat_status_bar_icon)
                .setContentText(body)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true);

        // BigTextStyle lets a long body expand instead of being cut to one line.
        NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
        s.bigText(body);
        mBuilder.setStyle(s);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is fixed, so a new notification replaces the one already shown rather than
        // stacking.
        mNotificationManager.notify(MESSAGE_NOTIFICATION_ID, mBuilder.build());
    }

    @Override
    public void onLoadComplete(Loader<GetNotificationResponse> loader, GetNotificationResponse data) {
        if (data != null && data.getNotification() != null) {
            mNotification = data.getNotification();
            createNotification(getString(R.string.app_name),
                    getString(
                            R.string.animation_notification_received_message,
                            mNotification.getEmojiName(),
                            mNotification.getFriendName())
            );
        } else {
            // This runs when the load returned nothing usable. It falls back to the body from the
            // most recent message that carried one, and opens no (earlier) detail.
            mNotification = null;
            createNotification(getString(R.string.app_name), mMessage);
        }
    }
}
