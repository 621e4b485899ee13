/*
 * Fetches the detail of one shared animation from the server on a background thread and returns it
 * as a GetShareAnimationDetailResponse. Starting the loader forces a fresh load, and stopping or
 * resetting it cancels the load. loadInBackground delegates to callApi. callApi reads the login
 * token from Prefs, sends an authenticated GET with the notification UUID as the share_token query
 * parameter, and parses the JSON body with Gson. A missing token, a network failure or an
 * unparsable body produces an empty response object instead of an exception.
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

public class GetShareAnimationDetailLoader extends AsyncTaskLoader<GetShareAnimationDetailResponse> {

    /**
     * UUID of the notification, set once in the constructor and sent as the share_token query
     * parameter.
     */
    private String notificationUuid;

    public GetShareAnimationDetailLoader(Context context, String notificationUuid) {
        super(context);
        this.notificationUuid = notificationUuid;
    }

    @Override
    public GetShareAnimationDetailResponse loadInBackground() {
        return callApi();
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so every start, including a return to the foreground, fetches
        // again.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Reset only cancels, because the loader holds no delivered result to release.
        onStopLoading();
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    @Override
    public void onCanceled(GetShareAnimationDetailResponse data) {
        super.onCanceled(data);
    }

    /**
     * Runs on the loader's worker thread, which is why the blocking execute() call is allowed
     * here.
     */
    private GetShareAnimationDetailResponse callApi() {

        Prefs prefs = Prefs.getInstance();
        LoginUser loginUser = prefs.getLoginUser();
        GetShareAnimationDetailResponse result = null;
        // Without a logged-in user holding a non-empty token, no request is sent at all.
        if (loginUser != null && !TextUtils.isEmpty(loginUser.getTokens())) {

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // The path is api/v1/get_share_emoji on Server.host() over HTTPS, and HttpUrl
            // percent-encodes the UUID in the query.
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme("https")
                    .host(Server.host())
                    .addPathSegment("api")
                    .addPathSegment("v1")
                    .addPathSegment("get_share_emoji")
                    .addQueryParameter("share_token", notificationUuid)
                    .build();

            // The token goes in the Authorization header in the form Token token=<tokens>.
            Request request = new Request.Builder().url(httpUrl).header("Authorization", "Token token=" + loginUser.getTokens()).build();
            Response response;
            try {
                response = client.newCall(request).execute();
                String body = response.body().string();
                // Gson fills the private animation field by reflection, so a JSON body without an
                // animation key leaves getAnimation() null.
                result = new Gson().fromJson(body, GetShareAnimationDetailResponse.class);
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                // A network failure or a body that is not JSON becomes an empty response, so
                // onLoadFinished still gets an object and can test getAnimation().
                result = new GetShareAnimationDetailResponse();
            }
        } else {
            // An empty response lets the caller handle a logged-out user the same way as a missing
            // animation.
            result = new GetShareAnimationDetailResponse();
        }

        return result;
    }
}
