/*
 * Posts one share to the server on a background thread and turns the reply into an
 * AnimationShareResponse. No result is cached: onStartLoading always forces a load, so every start
 * of the loader sends the request again. callApi builds a form POST with the message, the
 * animation id and one uids[] field per friend, and authorises it with the stored login user's
 * tokens. A network error, a non-2xx status or an unparseable body becomes an empty response
 * rather than an exception, so callers only check isSuccess.
 */
package com.taltazo.tittle.android.animation.share;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.Server;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AnimationShareLoader  extends AsyncTaskLoader<AnimationShareResponse> {
    private AnimationShareRequest animationShareRequest;

    public AnimationShareLoader(Context context, AnimationShareRequest animationShareRequest) {
        super(context);
        this.animationShareRequest = animationShareRequest;
    }

    @Override
    public AnimationShareResponse loadInBackground() {
        return callApi();

    }
    @Override
    protected void onStartLoading() {
        // Always forces a fresh load instead of delivering an earlier result.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Resetting only cancels any running load; there is no stored result to release.
        onStopLoading();
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    @Override
    public void onCanceled(AnimationShareResponse data) {
        super.onCanceled(data);
    }

    private AnimationShareResponse callApi() {
        Prefs prefs = Prefs.getInstance();
        LoginUser loginUser = prefs.getLoginUser();

        // A new client is built for each call, with 30-second connect, write and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();
        HttpUrl url = new HttpUrl.Builder()
                            .scheme("https")
                            .host(Server.host())
                            .addPathSegment("api")
                            .addPathSegment("v1")
                            .addPathSegment("sharing")
                            .build();
        // The message and the animation id are always sent, even when the message is "".
        FormBody.Builder builder = new FormBody.Builder()
                .add("message", animationShareRequest.getMessage())
                .add("animation_id", String.valueOf(animationShareRequest.getAnimationId()));
        // The uids[] key repeats once per friend; for example, two selected friends give two
        // uids[] entries, and an empty list gives none.
        for (String uid : animationShareRequest.getFriendUids()) {
            builder.add("uids[]", uid);
        }
        RequestBody requestBody = builder.build();
        // The Authorization header is "Token token=" followed by the login user's tokens.
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .header("Authorization", "Token token=" + loginUser.getTokens())
                .build();

        AnimationShareResponse animationShareResponse;
        try {
            Response response = client.newCall(request).execute();
            // A non-2xx status takes the same fallback as a network error.
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);
            Gson gson = new Gson();
            // Gson fills the response's error and msg fields from the JSON body by field name.
            animationShareResponse = gson.fromJson(response.body().string(), AnimationShareResponse.class);
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            // A network error or a reply that is not JSON yields an empty response, which
            // isSuccess reports as failure.
            animationShareResponse = new AnimationShareResponse();
        }
        return animationShareResponse;
    }
}
