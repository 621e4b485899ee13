/*
 * Fetches the number of new notifications for the logged-in user on a background thread, as an
 * AsyncTaskLoader. Starting the loader always forces a new request, and stopping or resetting it
 * cancels the request. No login token, a network error, an error status or a body Gson cannot
 * parse each give an empty response, whose count reads as 0.
 */
package com.taltazo.tittle.android.main.notification;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.Server;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetNotificationCountLoader extends AsyncTaskLoader<GetNotificationCountResponse> {

    public GetNotificationCountLoader(Context context) {
        super(context);
    }

    @Override
    public GetNotificationCountResponse loadInBackground() {
        return callApi();
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so every start runs a fresh request.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Reset only cancels, because the loader holds no data to release.
        onStopLoading();
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    @Override
    public void onCanceled(GetNotificationCountResponse data) {
        super.onCanceled(data);
    }

    private GetNotificationCountResponse callApi() {
        Prefs prefs = Prefs.getInstance();
        LoginUser loginUser = prefs.getLoginUser();
        GetNotificationCountResponse responseBody;

        // Without a login or a token no request is sent, and the empty response reads as count 0.
        if (loginUser == null || TextUtils.isEmpty(loginUser.getTokens())) {
            responseBody = new GetNotificationCountResponse();
        } else {
            // A new client is built for each call, with 30-second connect, write and read
            // timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // The path api/v1/notifications/new_count is requested from Server.host() over https.
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme("https")
                    .host(Server.host())
                    .addPathSegment("api")
                    .addPathSegment("v1")
                    .addPathSegment("notifications")
                    .addPathSegment("new_count")
                    .build();

            Request request = new Request.Builder()
                    .url(httpUrl)
                    .header("Authorization", "Token token=" + loginUser.getTokens())
                    .build();

            try {
                // execute() blocks, which is acceptable here because loadInBackground runs off the
                // main thread.
                Response response = client.newCall(request).execute();
                // An error status, like an IOException or a body that is not JSON, falls back to
                // count 0.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                responseBody = new Gson().fromJson(response.body().string(), GetNotificationCountResponse.class);
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                responseBody = new GetNotificationCountResponse();
            }
        }
        return responseBody;
    }
}
