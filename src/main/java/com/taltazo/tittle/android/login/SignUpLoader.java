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
 * Posts the sign-up form and parses the JSON reply into a LoginResponse. The result is kept, so a
 * later start neither signs up again nor delivers the result a second time.
 */
public class SignUpLoader extends AsyncTaskLoader<LoginResponse> {

    private LoginRequest loginRequest;
    private LoginResponse result;

    public SignUpLoader(Context context, LoginRequest request) {
        super(context);
        loginRequest = request;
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
        // Only the first start sends the sign-up request. The loader manager keeps the delivered
        // result, so a later start sends and delivers nothing again.
        if (result == null) {
            forceLoad();
        }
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
    public void onCanceled(LoginResponse object) {
        super.onCanceled(object);
    }

    private LoginResponse callApi() {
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
                .addPathSegment("signup")
                .build();


        // password_confirmation repeats the same password, because SignUpFragment has already
        // checked that the two fields match.
        RequestBody requestBody = new FormBody.Builder()
                .add("email", loginRequest.getEmail())
                .add("password", loginRequest.getPassword())
                .add("password_confirmation", loginRequest.getPassword())
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        LoginResponse response;
        try {
            Response okResponse = client.newCall(request).execute();
            // The body is parsed whatever the HTTP status, so error replies are read as
            // LoginResponse too.
            response = new Gson().fromJson(okResponse.body().string(), LoginResponse.class);
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            // A network failure, or a reply that is not JSON, yields a default LoginResponse
            // instead of null; so does an empty reply.
            response = new LoginResponse();
        }

        return response != null ? response : new LoginResponse();
    }
}
