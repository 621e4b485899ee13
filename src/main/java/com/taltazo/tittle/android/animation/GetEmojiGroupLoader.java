/*
 * Requests the emoji groups of one type from the server on a loader's background thread and hands
 * back the parsed result without storing it. loadInBackground delegates to callGetEmojiGroupApi,
 * which sends an authorized HTTPS GET using the saved login token and parses the JSON with Gson.
 * It falls back to an empty response when the call fails or returns an error status. Starting the
 * loader always forces a new request, and stopping or resetting it cancels that request.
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

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetEmojiGroupLoader extends AsyncTaskLoader<EmojiGroupResponse> {
    private DatabaseHelper dbHelper;
    private int groupId;

    public GetEmojiGroupLoader(Context context, DatabaseHelper dbHelper, int groupId) {
        super(context);
        this.dbHelper = dbHelper;
        this.groupId = groupId;
    }

    @Override
    public EmojiGroupResponse loadInBackground() {
        return callGetEmojiGroupApi();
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
    public void onCanceled(EmojiGroupResponse data) {
        super.onCanceled(data);
    }

    /**
     * Execute get emoji group api
     */
    private EmojiGroupResponse callGetEmojiGroupApi() {
        Prefs prefs = Prefs.getInstance();
        LoginUser loginUser = prefs.getLoginUser();

        // A default client is used here, so the library's default timeouts apply.
        OkHttpClient client = new OkHttpClient();
        HttpUrl httpBuild = new HttpUrl.Builder()
                .scheme("https")
                .host(Server.host())
                .addPathSegment("api")
                .addPathSegment("v1")
                .addPathSegment("groups")
                .addQueryParameter("type", String.valueOf(groupId))
                .build();
        Request request = new Request.Builder()
                .url(httpBuild)
                .header("Authorization", "Token token=" + loginUser.getTokens())
                .build();
        EmojiGroupResponse emojiGroupResponse;
        Response response = null;
        try {
            response = client.newCall(request).execute();
            // An unsuccessful status is thrown as an IOException so it ends in the same
            // empty-response fallback as a network error.
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);

            String json = response.body().string();
            Gson gson = new Gson();
            emojiGroupResponse = gson.fromJson(json, EmojiGroupResponse.class);
        } catch (IOException e) {
            e.printStackTrace();
            emojiGroupResponse = new EmojiGroupResponse();
        }

        return emojiGroupResponse;
    }
}
