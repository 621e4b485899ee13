/*
 * Fetches the user's timer list on its own background looper and streams each timer back to a
 * caller-supplied handler. After start(), prepareHandler must run before queueTask, because
 * queueTask sends to the worker handler that prepareHandler creates on this thread's looper. Each
 * queued message makes one pass: fetch the list, download and cache any missing animation for
 * mood-lighting and clock timers, post each timer to the callback, then post the end signal. All
 * callback calls run on the response handler's thread, in the order they were posted.
 */
package com.taltazo.tittle.android.timer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.android.animation.EmojiAnimationDetailResponse;
import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.android.timer.model.GetTimerListResponse;
import com.taltazo.tittle.android.timer.model.TimerResponseItem;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.Server;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetTimerListThread extends HandlerThread {
    private static final String TAG = GetTimerListThread.class.getSimpleName();
    /**
     * Created by prepareHandler; it handles messages on this thread, so the blocking network calls
     * stay off the caller's thread.
     */
    private Handler mWorkerHandler;
    /**
     * Thread on which every GetTimerListCallback method runs.
     */
    private Handler mResponseHandler;
    private DatabaseHelper mDatabaseHelper;
    private GetTimerListCallback mCallback;

    public GetTimerListThread(Handler responseHandler, DatabaseHelper databaseHelper, GetTimerListCallback callback) {
        super(TAG);
        mResponseHandler = responseHandler;
        mDatabaseHelper = databaseHelper;
        mCallback = callback;
    }

    public void prepareHandler() {
        mWorkerHandler = new Handler(getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Every message, whatever its what value, triggers one full request pass.
                handleRequest();
                return true;
            }
        });
    }

    private void handleRequest() {
        GetTimerListResponse getTimerListResponse = getTimerList();
        // A failed fetch yields an empty response whose timer list may be null; the end signal is
        // still posted below, so the caller learns the pass is over.
        if (getTimerListResponse != null && getTimerListResponse.getTimers() != null) {
            for (final TimerResponseItem item : getTimerListResponse.getTimers()) {
                // Timer types 2 and 3 use an animation that must be cached locally
                if ((item.getTimer_type() == TimerResponseItem.MOOD_LIGHTING
                        || item.getTimer_type() == TimerResponseItem.CLOCK)
                        && mDatabaseHelper.getEmojiAnimation(item.getAnimation_id()) == null) {
                    // When the download fails, nothing is cached and the timer is still delivered,
                    // so the animation lookup runs again on the next pass.
                    EmojiAnimation emoji = getAnimationDetail(item.getAnimation_id());
                    if (emoji != null) {
                        mDatabaseHelper.saveEmojiAnimation(emoji);
                    }
                }
                // Posted only after the animation is saved, so the callback can find it in the
                // database.
                onTimerLoaded(item);
            }
        }

        // Posts to the same handler as the items, so onTimerLoadEnded runs after every
        // onTimerItemLoaded of this pass.
        mResponseHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onTimerLoadEnded();
            }
        });
    }

    private void onTimerLoaded(final TimerResponseItem item) {
        mResponseHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onTimerItemLoaded(item);
            }
        });
    }

    public void queueTask() {
        mWorkerHandler.sendEmptyMessage(0);
    }

    private EmojiAnimation getAnimationDetail(int id) {
        Prefs prefs = Prefs.getInstance();
        LoginUser loginUser = prefs.getLoginUser();

        // Each call builds its own client with 30-second connect, write and read timeouts.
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
                .addPathSegment("animation")
                .addQueryParameter("id", String.valueOf(id))
                .build();

        Request request = new Request.Builder()
                .url(httpUrl)
                .header("Authorization", "Token token=" + loginUser.getTokens())
                .build();

        EmojiAnimationDetailResponse emojiAnimationDetailResponse = null;

        try {
            okhttp3.Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                emojiAnimationDetailResponse = new Gson().fromJson(response.body().string(), EmojiAnimationDetailResponse.class);
                if (emojiAnimationDetailResponse != null) {
                    return emojiAnimationDetailResponse.getAnimation();
                }
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * GETs /api/v1/timers. A non-2xx status is turned into an IOException so it joins the
     * I/O-error path, which returns a new empty GetTimerListResponse instead of null.
     */
    private GetTimerListResponse getTimerList() {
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
                .addPathSegment("timers")
                .build();

        Request request = new Request.Builder()
                .url(httpUrl)
                .header("Authorization", "Token token=" + loginUser.getTokens())
                .build();

        GetTimerListResponse response;

        try {
            okhttp3.Response httpResponse = client.newCall(request).execute();
            if (!httpResponse.isSuccessful()) {
                throw new IOException("Unexpected code " + httpResponse);
            }
            response = new Gson().fromJson(httpResponse.body().string(), GetTimerListResponse.class);
        } catch (IOException e) {
            e.printStackTrace();
            response = new GetTimerListResponse();
        }

        return response;
    }

    /**
     * Implemented by the caller; both methods run on the response handler's thread.
     */
    public interface GetTimerListCallback {
        void onTimerLoadEnded();

        void onTimerItemLoaded(TimerResponseItem item);
    }
}
