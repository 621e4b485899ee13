/*
 * Fetches AWS credentials for the logged-in user from the app server on a loader worker thread.
 * callApi reads the user's tokens from Prefs, calls the get_aws_token endpoint with them and
 * parses the JSON body with Gson. A missing user or token, a network error and an unparseable body
 * each yield an empty GetAwsTokenResponse. A caller therefore never receives null from
 * loadInBackground.
 */
package com.taltazo.tittle.android.profile;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.support.aws.GetAwsTokenResponse;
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

public class GetAwsTokenLoader extends AsyncTaskLoader<GetAwsTokenResponse> {

    public GetAwsTokenLoader(Context context) {
        super(context);
    }

    @Override
    public GetAwsTokenResponse loadInBackground() {
        return callApi();
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so every start runs a new request.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Reset only cancels, like stop; the loader holds no data to release.
        onStopLoading();
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    @Override
    public void onCanceled(GetAwsTokenResponse data) {
        super.onCanceled(data);
    }

    private GetAwsTokenResponse callApi() {
        Prefs prefs = Prefs.getInstance();
        LoginUser user = prefs.getLoginUser();

        // Without a stored user or token, no request is made.
        if (user == null || TextUtils.isEmpty(user.getTokens())) {
            return new GetAwsTokenResponse();
        }

        // http client
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        GetAwsTokenResponse getAwsTokenResponse;
        HttpUrl url = new HttpUrl.Builder()
                .scheme("https")
                .host(Server.host())
                .addPathSegment("api")
                .addPathSegment("v1")
                .addPathSegment("get_aws_token")
                .build();

        Request request = new Request.Builder()
                .header("Authorization", "Token token=" + user.getTokens())
                .url(url)
                .build();

        try {
            // Runs synchronously on the loader's worker thread, and the body is parsed whatever
            // the HTTP status is.
            Response response = client.newCall(request).execute();
            getAwsTokenResponse = new Gson().fromJson(response.body().string(), GetAwsTokenResponse.class);
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            getAwsTokenResponse = new GetAwsTokenResponse();
        }

        // Gson returns null for an empty body, hence the fallback.
        return getAwsTokenResponse != null ? getAwsTokenResponse : new GetAwsTokenResponse();
    }
}
