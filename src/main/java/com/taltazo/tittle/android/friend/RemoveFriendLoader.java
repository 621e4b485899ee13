/*
 * Sends a DELETE for one friendship on a loader thread and hands back a parsed
 * RemoveFriendResponse. The constructor reads the friend from the args bundle, onStartLoading
 * forces a load, and loadInBackground runs callApi. callApi takes the token from the login user
 * stored in Prefs.
 */
package com.taltazo.tittle.android.friend;

import android.content.Context;
import android.os.Bundle;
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

class RemoveFriendLoader extends AsyncTaskLoader<RemoveFriendResponse> {
    /**
     * Friend whose uid becomes the last path segment of the DELETE URL; read once from the args
     * bundle under the key "friend".
     */
    private LoginUser mFriend;

    RemoveFriendLoader(Context context, Bundle args) {
        super(context);
        this.mFriend = args.getParcelable("friend");
    }

    @Override
    public RemoveFriendResponse loadInBackground() {
        return callApi();
    }

    @Override
    protected void onStartLoading() {
        // No result is kept, so every start runs callApi anew.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels any load in flight; onReset reuses this same path.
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
    public void onCanceled(RemoveFriendResponse object) {
        super.onCanceled(object);
    }

    /**
     * Always returns a response object. With no stored login or an empty token, no request is sent
     * and an empty response comes back, whose isSuccess is false; so it does on an I/O error or a
     * reply that is empty or not JSON.
     */
    private RemoveFriendResponse callApi() {
        RemoveFriendResponse removeFriendResponse = null;
        Prefs prefs = Prefs.getInstance();
        LoginUser loginUser = prefs.getLoginUser();
        // Both a missing login and an empty token skip the network call, since the Authorization
        // header below needs the token.
        if (loginUser == null || TextUtils.isEmpty(loginUser.getTokens())) {
            removeFriendResponse = new RemoveFriendResponse();
        } else {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            // Builds /api/v1/friendships/{uid} on Server.host() over https; addPathSegment encodes
            // the uid as a single segment.
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme("https")
                    .host(Server.host())
                    .addPathSegment("api")
                    .addPathSegment("v1")
                    .addPathSegment("friendships")
                    .addPathSegment(mFriend.getUid())
                    .build();
            Request request = new Request.Builder()
                    .url(httpUrl)
                    .header("Authorization", "Token token=" + loginUser.getTokens())
                    .delete()
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                Gson gson = new Gson();
                // Gson returns null for an empty body; the final return line turns that into an
                // empty response.
                removeFriendResponse = gson.fromJson(response.body().string(), RemoveFriendResponse.class);
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                removeFriendResponse = new RemoveFriendResponse();
            }
        }

        return removeFriendResponse != null ? removeFriendResponse : new RemoveFriendResponse();
    }
}
