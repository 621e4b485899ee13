/*
 * Deletes one timer on the server from a loader's background thread and delivers the parsed reply.
 * The loader manager's start triggers onStartLoading, which forces a load unless a result is
 * cached; loadInBackground sends the DELETE and deliverResult caches what comes back.
 */
package com.taltazo.tittle.android.timer;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.android.timer.model.TimerAction;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.Server;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RemoveTimerLoader extends AsyncTaskLoader<CreateOrUpdateTimerDto> {
    private TimerAction mTimerAction;
    /**
     * Last delivered result; when the call returned null this stays null, so the next start sends
     * the DELETE again.
     */
    private CreateOrUpdateTimerDto mResult;

    public RemoveTimerLoader(Context context, TimerAction timerAction) {
        super(context);
        mTimerAction = timerAction;
    }

    @Override
    public CreateOrUpdateTimerDto loadInBackground() {
        return callApi();
    }

    @Override
    protected void onStartLoading() {
        // Only the first start sends the DELETE. The loader manager keeps the delivered result, so
        // a later start sends and delivers nothing again.
        if (mResult == null) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(CreateOrUpdateTimerDto data) {
        mResult = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels any request in flight; onReset does the same and keeps mResult.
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
    public void onCanceled(CreateOrUpdateTimerDto createOrUpdateTimerDto) {
        super.onCanceled(createOrUpdateTimerDto);
    }

    private CreateOrUpdateTimerDto callApi() {
        Prefs prefs = Prefs.getInstance();
        LoginUser loginUser = prefs.getLoginUser();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // addPathSegment encodes the uid as a single segment, so uid abc gives the path
        // /api/v1/timers/abc.
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host(Server.host())
                .addPathSegment("api")
                .addPathSegment("v1")
                .addPathSegment("timers")
                .addPathSegment(mTimerAction.getUid())
                .build();

        Request request = new Request.Builder()
                .url(httpUrl)
                .delete()
                .header("Authorization", "Token token=" + loginUser.getTokens())
                .build();

        try {
            okhttp3.Response response = client.newCall(request).execute();
            // Gson returns null for an empty body, which reaches the loader as a null result.
            return new Gson().fromJson(response.body().string(), CreateOrUpdateTimerDto.class);
        } catch(IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
