/*
 * Loads one notification by uid in the background as an AsyncTaskLoader and returns it wrapped in
 * GetNotificationResponse. Each start forces a new request, and stop or reset cancels it. A
 * network error or an error status gives an empty response whose notification is null.
 */
package com.taltazo.tittle.android.main.notification;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.Server;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetNotificationLoader extends AsyncTaskLoader<GetNotificationResponse> {
    private String mUid;
    /**
     * The uid becomes the last URL path segment, and addPathSegment percent-encodes it.
     */
    public GetNotificationLoader(Context context, String uid) {
        super(context);
        mUid = uid;
    }

    @Override
    public GetNotificationResponse loadInBackground() {
        return callApi();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    @Override
    public void onCanceled(GetNotificationResponse data) {
        super.onCanceled(data);
    }

    private GetNotificationResponse callApi() {
        Prefs prefs = Prefs.getInstance();
        // Requires a logged-in user, because loginUser's token is read below with no null check.
        LoginUser loginUser = prefs.getLoginUser();

        // A new client is built for each call, with 30-second timeouts.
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
                .addPathSegment(mUid)
                .build();

        Request request = new Request.Builder()
                .url(httpUrl)
                .header("Authorization", "Token token=" + loginUser.getTokens())
                .build();

        GetNotificationResponse responseBody;
        try {
            Response response = client.newCall(request).execute();
            // An error status is turned into an IOException so that it takes the same fallback
            // path as a network failure.
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
            responseBody = new Gson().fromJson(response.body().string(), GetNotificationResponse.class);
        } catch (IOException e) {
            e.printStackTrace();
            responseBody = new GetNotificationResponse();
        }
        return responseBody;
    }
}
