/*
 * Runs one HTTPS form POST on the loader's background thread each time the loader starts, and
 * always delivers a LoginResponse, never null. The client is built for each call with 30-second
 * connect, write and read timeouts, and the email is the only form field sent.
 */
package com.taltazo.tittle.android.login;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.taltazo.tittle.android.R;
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
 * Asks the server to send a password-reset email. The reply's msg is the confirmation and its
 * error the failure; the fragment takes an empty error as success, so a network failure sets one.
 */
public class ForgotPasswordLoader extends AsyncTaskLoader<LoginResponse> {
    private final String email;

    public ForgotPasswordLoader(Context context, String email) {
        super(context);
        this.email = email;
    }

    @Override
    public LoginResponse loadInBackground() {
        return callApi();
    }

    @Override
    protected void onStartLoading() {
        // Forcing a load on every start sends a new request each time, even if an earlier result
        // exists.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels the pending load, so its result is not delivered.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Reset only cancels; the loader keeps no cached result that would need clearing.
        onStopLoading();
    }

    private LoginResponse callApi() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // The path is api/v1/auth/password on the host from Server.host(), always over HTTPS.
        HttpUrl url = new HttpUrl.Builder()
                .scheme("https")
                .host(Server.host())
                .addPathSegment("api")
                .addPathSegment("v1")
                .addPathSegment("auth")
                .addPathSegment("password")
                .build();

        RequestBody formBody = new FormBody.Builder()
                .add("email", email)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        LoginResponse loginResponse;
        try {
            Response response = client.newCall(request).execute();
            // The body is parsed whatever the HTTP status is, so an error reply still becomes a
            // LoginResponse as long as it is JSON.
            loginResponse = new Gson().fromJson(response.body().string(), LoginResponse.class);
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            loginResponse = new LoginResponse(getContext().getString(R.string.server_unreachable));
        }

        // Gson returns null for an empty body, so that case also falls back to the
        // server-unreachable error.
        return loginResponse != null ? loginResponse : new LoginResponse(getContext().getString(R.string.server_unreachable));
    }
}
