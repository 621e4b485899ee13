/*
 * Runs an authenticated GET for the friend list off the main thread and parses the JSON reply with
 * Gson. The start, stop and reset hooks make every start begin a fresh request and every stop
 * cancel the running one, so no result is cached between starts. The token comes from the login
 * user stored in Prefs.
 */
package com.taltazo.tittle.android.friend;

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

/**
 * Fetches the signed-in user's friends. It never returns null: with no token, on an I/O error, or
 * with a reply that is empty or not JSON, the response holds a null friend list.
 */
public class GetFriendsLoader extends AsyncTaskLoader<GetFriendsResponse> {
    public GetFriendsLoader(Context context) {
        super(context);
    }

    @Override
    public GetFriendsResponse loadInBackground() {
        return callApi();
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so each start forces a new network call.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels a load in flight, and reset does the same through this method.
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
    public void onCanceled(GetFriendsResponse data) {
        super.onCanceled(data);
    }

    private GetFriendsResponse callApi() {
        Prefs prefs = Prefs.getInstance();
        LoginUser loginUser = prefs.getLoginUser();

        GetFriendsResponse getFriendsResponse;

        // Without a stored user or token, no request is made.
        if (loginUser != null && !TextUtils.isEmpty(loginUser.getTokens())) {

            OkHttpClient client = new OkHttpClient
                    .Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // The path is api/v1/friends on the configured host, over HTTPS.
            HttpUrl url = new HttpUrl.Builder()
                    .scheme("https")
                    .host(Server.host())
                    .addPathSegment("api")
                    .addPathSegment("v1")
                    .addPathSegment("friends")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Token token=" + loginUser.getTokens())
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // The body is read whatever the HTTP status, so a JSON error reply without a
                // friends field parses to a response whose list is null.
                String json = response.body().string();
                getFriendsResponse = new Gson().fromJson(json, GetFriendsResponse.class);
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                getFriendsResponse = new GetFriendsResponse();
            }
        } else {
            getFriendsResponse = new GetFriendsResponse();
        }
        // Gson yields null for an empty body, and that null is replaced here.
        return getFriendsResponse != null ? getFriendsResponse : new GetFriendsResponse();
    }
}
