/*
 * Sends a sign-out request for the stored login user on a background thread and reports whether
 * the server answered with a success status. The user and token come from the shared Prefs
 * instance. A missing user or empty token skips the network call and yields false. Every start of
 * the loader triggers a fresh request, and a stop or reset cancels the one in flight.
 */
package com.taltazo.tittle.android.login;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.Server;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SignOutLoader extends AsyncTaskLoader<Boolean> {

    public SignOutLoader(Context context) {
        super(context);
    }

    @Override
    public Boolean loadInBackground() {
        return callApi();
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so each start, such as coming back to the screen, sends the
        // sign-out request again.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // After cancelLoad, a result that arrives late goes to onCanceled rather than to the
        // loader callbacks.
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
    public void onCanceled(Boolean object) {
        super.onCanceled(object);
    }

    /**
     * Returns true only when a token exists and the server replies with a 2xx code; a network
     * error, a timeout or a non-2xx reply all give false.
     */
    private Boolean callApi() {
        Prefs prefs = Prefs.getInstance();
        LoginUser loginUser = prefs.getLoginUser();

        boolean isSuccessful = false;

        if (loginUser != null && !TextUtils.isEmpty(loginUser.getTokens())) {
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
                    .addPathSegment("signout")
                    .build();

            RequestBody requestBody = new FormBody.Builder().build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .header("Authorization", "Token token=" + loginUser.getTokens())
                    .build();

            // execute
            try (Response response = client.newCall(request).execute()) {
                // A code from 200 to 299 counts as success, so a 401 for an expired token gives
                // false; try-with-resources closes the response.
                isSuccessful = response.isSuccessful();
            } catch (IOException e) {
                // The error is only logged, and isSuccessful stays false.
                e.printStackTrace();
            }
        }

        return isSuccessful;
    }
}
