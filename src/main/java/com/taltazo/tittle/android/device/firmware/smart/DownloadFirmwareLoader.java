/*
 * Loads the firmware image in the background in two HTTPS steps. First it asks the server's
 * firmware download endpoint for a link, using the stored login token, then it fetches the bytes
 * at that link. If either step yields nothing, loadInBackground delivers null, which the caller
 * treats as a failed download. While the image streams in, a network interceptor wraps the body in
 * ProgressResponseBody and each progress update goes out as a local broadcast with a percentage.
 * Every start runs a fresh load, and stopping or resetting cancels it.
 */
package com.taltazo.tittle.android.device.firmware.smart;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.Server;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadFirmwareLoader extends AsyncTaskLoader<byte[]> {

    private static final String TAG = DownloadFirmwareLoader.class.getSimpleName();

    public DownloadFirmwareLoader(Context context) {
        super(context);
    }

    @Override
    public byte[] loadInBackground() {
        // create request to smart server
        String firmwareLink = getFirmwareLink();
        // A null or empty link skips the download and yields null.
        return TextUtils.isEmpty(firmwareLink) ? null : downloadFirmware(firmwareLink);
    }

    @Override
    protected void onStartLoading() {
        // Forces a new load on every start; no earlier result is kept to deliver instead.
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
    public void onCanceled(byte[] data) {
        super.onCanceled(data);
    }

    /**
     * Returns null when no user is logged in, the user has no token, the request fails or gets a
     * non-success code, or the reply cannot be parsed.
     */
    private String getFirmwareLink() {
        Prefs prefs = Prefs.getInstance();
        String firmwareLink = null;
        LoginUser user = prefs.getLoginUser();
        if (user != null && !TextUtils.isEmpty(user.getTokens())) {
            OkHttpClient okClient = new OkHttpClient.Builder()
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
                    .addPathSegment("download")
                    .addQueryParameter("f_type", "0")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Token token=" + user.getTokens())
                    .build();

            Response response;
            try {
                response = okClient.newCall(request).execute();
                // A non-success code becomes an IOException, so it takes the same catch path and
                // leaves the link null.
                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                FirmwareDownloadResponse downloadResponse =
                        new Gson().fromJson(response.body().string(), FirmwareDownloadResponse.class);
                // An empty body parses to null: no link.
                if (downloadResponse != null) firmwareLink = downloadResponse.getFirmwareLink();
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
        }
        return firmwareLink;
    }

    private byte[] downloadFirmware(String firmwareLink) {
        byte[] binaryBytes = null;
        try {
            Request request = new Request.Builder()
                    .url(firmwareLink)
                    .build();
            // Called as bytes arrive. Multiplying by 100L before dividing keeps the percentage:
            // 256 of 1024 bytes gives 25600 / 1024 = 25, whereas dividing first would give 0.
            final ProgressListener progressListener = new ProgressListener() {
                @Override
                public void update(long bytesRead, long contentLength, boolean done) {
                    Intent intent = new Intent("firmware_update_progress");
                    intent.putExtra("firmware_update_progress", 100L * bytesRead / contentLength);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            };

            // The network interceptor sees the response from the link, so wrapping its body makes
            // the progress listener fire while the bytes are read below.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                                    .build();
                        }
                    })
                    .build();

            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                // On a failure code the body is only printed and the result stays null.
                System.out.println(response.body().string());
            } else {
                // Reads the whole image into memory, and this reading drives the progress
                // listener.
                binaryBytes = response.body().bytes();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return binaryBytes;
    }

}
