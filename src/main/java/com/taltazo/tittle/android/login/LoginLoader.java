package com.taltazo.tittle.android.login;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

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

/**
 * Posts the credentials and parses the reply. The result is kept, so a later start neither posts
 * the credentials again nor delivers the result a second time.
 */
public class LoginLoader extends AsyncTaskLoader<LoginResponse> {
    private LoginRequest loginRequest;
    private LoginResponse result;

    public LoginLoader(Context context, LoginRequest loginRequest) {
        super(context);
        this.loginRequest = loginRequest;
    }

    @Override
    public LoginResponse loadInBackground() {
        return callApi();
    }

    @Override
    public void deliverResult(LoginResponse data) {
        result = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        // Only the first start posts the credentials. The loader manager keeps the delivered
        // result, so a later start sends and delivers nothing again.
        if (result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * Reset cancels any request still in flight, the same as stopping.
     */
    @Override
    protected void onReset() {
        onStopLoading();
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    @Override
    public void onCanceled(LoginResponse object) {
        super.onCanceled(object);
    }

    /**
     * Always returns a LoginResponse. A network failure, or a reply that is empty or not JSON, gives
     * an empty one, whose isSuccess is false.
     */
    private LoginResponse callApi() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host(Server.host())
                .addPathSegment("api")
                .addPathSegment("v1")
                .addPathSegment("auth")
                .addPathSegment("signin")
                .build();
        // The credentials are sent form-encoded under the field names "email" and "password".
        RequestBody formBody = new FormBody.Builder()
                .add("email", loginRequest.getEmail())
                .add("password", loginRequest.getPassword())
                .build();
        Request request = new Request.Builder()
                .url(httpUrl)
                .post(formBody)
                .build();

        LoginResponse loginResponse = null;

        try {
            Response response = okHttpClient.newCall(request).execute();
            Gson gson = new Gson();
            loginResponse = gson.fromJson(response.body().string(), LoginResponse.class);
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            loginResponse = new LoginResponse();
        }

        return loginResponse != null ? loginResponse : new LoginResponse();
    }
}
