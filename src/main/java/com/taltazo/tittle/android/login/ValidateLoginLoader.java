package com.taltazo.tittle.android.login;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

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
 * Checks the saved login's token with the server. The reply carries the user with its token, so
 * the splash can store it again; an expired or unknown token gives an error and no user.
 */
public class ValidateLoginLoader extends AsyncTaskLoader<LoginResponse> {

    public ValidateLoginLoader(Context context) {
        super(context);
    }

    @Override
    public LoginResponse loadInBackground() {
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

    private LoginResponse callApi() {
        LoginUser user = Prefs.getInstance().getLoginUser();

        // With no saved user or token, no request is made and the login counts as invalid.
        if (user == null || TextUtils.isEmpty(user.getTokens())) {
            return new LoginResponse();
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        HttpUrl url = new HttpUrl.Builder()
                .scheme("https")
                .host(Server.host())
                .addPathSegment("api")
                .addPathSegment("v1")
                .addPathSegment("auth")
                .addPathSegment("validate_token")
                .build();

        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Token token=" + user.getTokens())
                .build();

        LoginResponse loginResponse;
        try {
            Response response = client.newCall(request).execute();
            loginResponse = new Gson().fromJson(response.body().string(), LoginResponse.class);
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            loginResponse = new LoginResponse();
        }

        return loginResponse != null ? loginResponse : new LoginResponse();
    }
}
