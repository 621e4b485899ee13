/*
 * Fetches the emoji animations of one group from the server on a loader's background thread and
 * mirrors them into the local database. loadInBackground calls callApi, which builds an authorized
 * HTTPS GET, parses the JSON body with Gson, and returns an empty response on any I/O failure or
 * error status. Only a response that holds a list then replaces the group's stored rows. Each
 * start of the loader triggers a fresh network call, and stopping or resetting it cancels the load
 * in flight.
 */
package com.taltazo.tittle.android.animation;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.taltazo.tittle.android.login.LoginUser;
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

public class GetEmojiAnimationLoader extends AsyncTaskLoader<EmojiAnimationResponse> {
    private DatabaseHelper dbHelper;
    private int groupId;

    public GetEmojiAnimationLoader(Context context, DatabaseHelper dbHelper, int groupId) {
        super(context);
        this.dbHelper = dbHelper;
        this.groupId = groupId;
    }

    @Override
    public EmojiAnimationResponse loadInBackground() {
        EmojiAnimationResponse emojiAnimationResponse = callApi();

        // The group's old rows are replaced only when the response carries a list, so a failed
        // call keeps them.
        // Update db
        if (emojiAnimationResponse != null && emojiAnimationResponse.getAnimations() != null) {
            // Removal comes before saving so rows the server no longer lists for this group do not
            // linger beside the new ones.
            dbHelper.removeEmojiAnimationsByGroupId(groupId);
            dbHelper.saveEmojiAnimations(emojiAnimationResponse.getAnimations());
        }

        return emojiAnimationResponse;
    }

    @Override
    protected void onStartLoading() {
        // No earlier result is kept here, so every start issues a new request.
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
    public void onCanceled(EmojiAnimationResponse data) {
        super.onCanceled(data);
    }

    /**
     * Execute get animation api
     */
    private EmojiAnimationResponse callApi() {
        Prefs prefs = Prefs.getInstance();
        LoginUser loginUser = prefs.getLoginUser();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // For groupId 5 the URL is the server host with path api/v1/animations and query
        // group_id=5.
        HttpUrl httpBuild = new HttpUrl.Builder()
                .scheme("https")
                .host(Server.host())
                .addPathSegment("api")
                .addPathSegment("v1")
                .addPathSegment("animations")
                .addQueryParameter("group_id", String.valueOf(groupId))
                .build();
        Request request = new Request.Builder()
                .url(httpBuild)
                .header("Authorization", "Token token=" + loginUser.getTokens())
                .build();
        EmojiAnimationResponse emojiAnimationResponse;
        Response response = null;
        try {
            response = client.newCall(request).execute();
            // An error status is turned into an IOException so it shares the catch below and
            // yields an empty response rather than null.
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);

            String json = response.body().string();
            Gson gson = new Gson();
            emojiAnimationResponse = gson.fromJson(json, EmojiAnimationResponse.class);
        } catch (IOException e) {
            e.printStackTrace();
            emojiAnimationResponse = new EmojiAnimationResponse();
        }

        return emojiAnimationResponse;
    }
}
