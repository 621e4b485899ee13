/*
 * Fetches the server's firmware version record for the logged-in user through a support-library
 * AsyncTaskLoader. onStartLoading forces a load, loadInBackground runs callApi on the loader's
 * worker thread, and onStopLoading or onReset cancel any load still running. callApi reads the
 * login user from the Prefs singleton and builds a new OkHttp client with 30-second timeouts. It
 * then sends an authorized GET to the firmware version endpoint and maps the JSON body with Gson.
 */
package com.taltazo.tittle.android.device.firmware.smart;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.taltazo.tittle.android.login.LoginUser;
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
 * Loads the latest firmware version from the server on the loader's background thread. With no
 * login token, an error status, an IOException or a body that is not the expected JSON, it returns
 * null: the server version is unknown.
 */
public class GetFirmwareVersionLoader extends AsyncTaskLoader<FirmwareVersionResponse> {

    public GetFirmwareVersionLoader(Context context) {
        super(context);
    }

    @Override
    public FirmwareVersionResponse loadInBackground() {
        return callApi();
    }

    @Override
    protected void onStartLoading() {
        // No result is cached here, so every start of the loader issues a fresh request instead of
        // redelivering an earlier answer.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // A cancelled load hands its result to onCanceled instead of delivering it to the loader's
        // callbacks.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Reset reuses the stop path, so a load that is still running when the loader is reset is
        // cancelled too.
        onStopLoading();
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    @Override
    public void onCanceled(FirmwareVersionResponse data) {
        super.onCanceled(data);
    }

    private FirmwareVersionResponse callApi() {
        FirmwareVersionResponse firmwareVersionResponse;
        Prefs prefs = Prefs.getInstance();
        LoginUser loginUser = prefs.getLoginUser();

        // A missing user and an empty token both skip the network and fall through to the null
        // result.
        if (loginUser != null && !TextUtils.isEmpty(loginUser.getTokens())) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            HttpUrl url = new HttpUrl.Builder()
                    .scheme("https")
                    .host(Server.host())
                    .addPathSegment("api")
                    .addPathSegment("v1")
                    .addPathSegment("firmware")
                    .addPathSegment("version")
                    .addQueryParameter("f_type", "0")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Token token=" + loginUser.getTokens())
                    .build();

            try {
                Response response = okHttpClient.newCall(request).execute();
                // A non-2xx status is turned into an IOException so it shares the catch path with
                // network failures.
                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                Gson gson = new Gson();
                firmwareVersionResponse = gson.fromJson(response.body().string(), FirmwareVersionResponse.class);
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                firmwareVersionResponse = null;
            }
        } else {
            firmwareVersionResponse = null;
        }
        return firmwareVersionResponse;
    }
}
