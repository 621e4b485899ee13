/*
 * Posts the user's name and avatar to the users endpoint on a background thread and returns the
 * parsed reply as a LoginResponse. The constructor copies both values out of the argument Bundle,
 * onStartLoading forces a fresh load each time the loader starts, and loadInBackground delegates
 * to callApi. callApi reads the saved login from Prefs and makes the request only when a token is
 * present. With no token, or on a network or parse failure, it returns an empty LoginResponse, so
 * callers always get a non-null result.
 */
package com.taltazo.tittle.android.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.taltazo.tittle.android.login.LoginResponse;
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

public class SaveProfileLoader extends AsyncTaskLoader<LoginResponse> {

    /**
     * Bundle keys the caller must use when building the args passed to the constructor.
     */
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_AVATAR = "avatar";


    private String name;
    private String avatar;

    /**
     * Both values are read once here, so saving different values needs a new loader instance.
     */
    public SaveProfileLoader(Context context, Bundle args) {
        super(context);
        name = args.getString(EXTRA_NAME);
        avatar = args.getString(EXTRA_AVATAR);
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

    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    @Override
    public void onCanceled(LoginResponse data) {
        // called when the loader has been cancelled before completing its execution
        super.onCanceled(data);
    }

    private LoginResponse callApi() {
        LoginResponse responseData;
        Prefs prefs = Prefs.getInstance();


        LoginUser user = prefs.getLoginUser();
        // Without a stored token no request is made, and an empty response is returned.
        if (user != null && !TextUtils.isEmpty(user.getTokens())) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // Targets the path api/v1/users over HTTPS on the host given by Server.host().
            HttpUrl url = new HttpUrl.Builder()
                    .scheme("https")
                    .host(Server.host())
                    .addPathSegment("api")
                    .addPathSegment("v1")
                    .addPathSegment("users")
                    .build();


            RequestBody formBody = new FormBody.Builder()
                    .add("name", name)
                    .add("avatar", avatar != null ? avatar : "")
                    .build();
            // The stored token goes into the Authorization header in the form Token token=<value>.
            Request request = new Request.Builder().url(url).header("Authorization", "Token token=" + user.getTokens()).post(formBody).build();

            try {
                Response response = okHttpClient.newCall(request).execute();

                // The body is parsed whatever the HTTP status; Gson yields null for an empty body,
                // which the final return replaces with an empty response.
                responseData = new Gson().fromJson(response.body().string(), LoginResponse.class);
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                responseData = new LoginResponse();
            }
        } else {
            responseData = new LoginResponse();
        }

        return responseData != null ? responseData : new LoginResponse();
    }
}
