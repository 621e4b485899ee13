/*
 * Runs paged notification-list requests on its own background looper and delivers each parsed list
 * to a callback on the response handler's thread. Callers must start the thread, then call
 * prepareHandler, then queueTask. prepareHandler needs the looper that start creates, and
 * queueTask needs the handler that prepareHandler makes. Requests run one at a time in queue
 * order, and a failed request logs its exception and delivers nothing.
 */
package com.taltazo.tittle.android.main.notification;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.Server;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetNotificationsThread extends HandlerThread {
    private static final String TAG = GetNotificationsThread.class.getSimpleName();
    private Handler mWorkerHandler;
    /**
     * The callback is posted to this handler, so it runs on the handler's thread rather than the
     * worker thread.
     */
    private Handler mResponseHandler;
    private GetNotificationsCallback mCallback;

    public interface GetNotificationsCallback {
        void onNotificationsLoaded(List<AnimationShareNotification> notifications);
    }

    public GetNotificationsThread(Handler responseHandler, GetNotificationsCallback callback) {
        super(TAG);
        mResponseHandler = responseHandler;
        this.mCallback = callback;
    }

    public void prepareHandler() {
        mWorkerHandler = new Handler(getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // msg.what carries the page number that queueTask set.
                handleRequest(msg.what);
                return true;
            }
        });
    }

    /**
     * Requires a logged-in user, because loginUser's token is read below with no null check.
     */
    private void handleRequest(final int page) {
        Prefs prefs = Prefs.getInstance();
        LoginUser loginUser = prefs.getLoginUser();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host(Server.host())
                .addPathSegment("api")
                .addPathSegment("v1")
                .addPathSegment("notifications")
                .addQueryParameter("page", String.valueOf(page))
                .build();

        Request request = new Request.Builder()
                .url(httpUrl)
                .header("Authorization", "Token token=" + loginUser.getTokens())
                .build();

        try {
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
            // Parsing and delivery happen only on success; after an IOException the callback is
            // never called, so the caller gets no signal for that page.
            handleNotificationResults(response.body().string());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handleNotificationResults(final String response) {
        // Parsing runs on the worker thread, so only the callback itself runs on the response
        // handler's thread.
        final GetNotificationsResponse responseBody = new Gson().fromJson(response, GetNotificationsResponse.class);
        mResponseHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list may be null if the reply had no notifications key.
                mCallback.onNotificationsLoaded(responseBody.getNotifications());
            }
        });
    }

    // The page number is passed as the message's "what" value.
    public void queueTask(int page) {
        Log.d(TAG, "queueTask page: " + page);
        // Messages with the same what are not merged, so queuing page 1 twice runs two requests.
        mWorkerHandler.sendEmptyMessage(page);
    }
}
