/*
 * Sends an animation to the server as JSON on a dedicated HandlerThread and hands the server's
 * reply to a Callback on the thread of a supplied Handler. The owner must call start() before
 * prepareHandler(), because the worker Handler is built on getLooper(), and must call
 * prepareHandler() before queueTask(). queueTask() discards requests still waiting, so only the
 * newest runs next. handleRequest() prepares the frames, serializes a CreateOrUpdateAnimationDto
 * and sends an authenticated POST. It then posts onUpdateAnimationSuccess with the parsed reply,
 * or onUpdateAnimationFailed.
 */
package com.taltazo.tittle.android.paint;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.taltazo.tittle.android.animation.AnimationFrame;
import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.Server;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CreateOrUpdateAnimationThread extends HandlerThread {
    /**
     * Content type of the request body; RequestBody.create uses its charset to encode the Gson
     * string as UTF-8.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String TAG = CreateOrUpdateAnimationThread.class.getSimpleName();

    private Handler mResponseHandler;
    private Callback mCallback;
    private Handler mWorkerHandler;

    public CreateOrUpdateAnimationThread(Handler responseHandler, Callback callback) {
        super(TAG);
        mResponseHandler = responseHandler;
        mCallback = callback;
    }

    public void prepareHandler() {
        mWorkerHandler = new Handler(getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                handleRequest((EmojiAnimation) msg.obj);
                return true;
            }
        });
    }

    private void handleRequest(EmojiAnimation animation) {
        Prefs prefs = Prefs.getInstance();
        LoginUser user = prefs.getLoginUser();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // Every request goes to api/v1/animation on Server.host(), whatever the animation passed
        // in.
        HttpUrl url = new HttpUrl.Builder()
                .scheme("https")
                .host(Server.host())
                .addPathSegment("api")
                .addPathSegment("v1")
                .addPathSegment("animation")
                .build();

        // Each frame is run through unparseDataList() before Gson serializes the animation, so
        // whatever that call writes into a frame ends up in the body; a null frame list skips this
        // step.
        if (animation.getFrames() != null) {
            for (AnimationFrame animationFrame : animation.getFrames()) {
                animationFrame.unparseDataList();
            }
        }

        CreateOrUpdateAnimationDto createOrUpdateAnimationDto = new CreateOrUpdateAnimationDto(animation);

        // Gson names the key after the DTO field, so the body is an object with a single animation
        // member.
        RequestBody formBody = RequestBody.create(JSON, new Gson().toJson(createOrUpdateAnimationDto));

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .header("Authorization", "Token token=" + user.getTokens())
                .build();

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // Parsed into the same DTO type as the request and captured by the Runnable, so
                // the callback receives the server's version of the animation.
                final CreateOrUpdateAnimationDto animationDto = new Gson().fromJson(response.body().string(),
                        CreateOrUpdateAnimationDto.class);
                mResponseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onUpdateAnimationSuccess(animationDto);
                    }
                });
            } else {
                throw new IOException("Unexpected code " + response);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Network and read errors and non-2xx statuses are posted as failures on the response
            // handler's thread.
            mResponseHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onUpdateAnimationFailed();
                }
            });
        }
    }

    public void queueTask(EmojiAnimation animation) {
        // Drops every pending message and callback first, so when several animations are queued
        // quickly only the last one waits; a request already executing is not interrupted.
        mWorkerHandler.removeCallbacksAndMessages(null);
        mWorkerHandler.obtainMessage(0, animation).sendToTarget();
    }

    public interface Callback {
        void onUpdateAnimationSuccess(CreateOrUpdateAnimationDto animationDto);

        void onUpdateAnimationFailed();
    }
}
