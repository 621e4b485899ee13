/*
 * Fetches a firmware image over HTTPS on a background looper thread and reports each stage to a
 * listener. It first requests a firmware link, authorized with the stored login token. If a link
 * comes back, the whole binary is downloaded into memory, and the byte progress is relayed as a
 * percentage. Callers must call start, then prepareHandler, then queueTask; each queued message
 * runs handleRequest once. Every listener callback is posted through the response handler, so
 * listener code runs on that handler's thread and not on the worker.
 */
package com.taltazo.tittle.android.device.firmware;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.taltazo.tittle.android.device.firmware.smart.FirmwareDownloadResponse;
import com.taltazo.tittle.android.device.firmware.smart.ProgressListener;
import com.taltazo.tittle.android.device.firmware.smart.ProgressResponseBody;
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

public class DownloadFirmwareThread extends HandlerThread {
    private static final String TAG = DownloadFirmwareThread.class.getSimpleName();

    /**
     * Handler of the caller's thread; each listener call is posted through it.
     */
    private Handler mResponseHandler;
    /**
     * Bound to this thread's looper and null until prepareHandler runs, so a queueTask before that
     * throws NullPointerException.
     */
    private Handler mWorkerHandler;
    private ManualFirmwareListener mListener;

    public DownloadFirmwareThread(Handler responseHandler, ManualFirmwareListener listener) {
        super(TAG);
        mResponseHandler = responseHandler;
        mListener = listener;
    }

    public void prepareHandler() {
        // getLooper waits for the looper only once the thread is running, so start must come
        // first. The message content is ignored.
        mWorkerHandler = new Handler(getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                handleRequest();
                return true;
            }
        });
    }

    /**
     * Runs on the worker thread. onDownloadStart is posted before any network work, and the
     * response handler runs posts in order, so start comes before progress and before the single
     * outcome callback chosen below.
     */
    private void handleRequest() {
        mResponseHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onDownloadStart();
            }
        });

        // Blocks this worker thread. The link is null when there is no token, when the server
        // returns a non-success code, or when the reply cannot be parsed.
        String link = getFirmwareLink();
        if (TextUtils.isEmpty(link)) {
            mResponseHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onGetFirmwareLinkFailed();
                }
            });
        } else {
            final byte[] result = downloadFirmware(link);
            // An empty body is reported the same way as a null result from downloadFirmware.
            if (result == null || result.length <= 0) {
                mResponseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onDownloadFirmwareFailed();
                    }
                });
            } else {
                mResponseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onDownloadFirmwareCompleted(result);
                    }
                });
            }
        }
    }


    private String getFirmwareLink() {
        String link = null;
        Prefs prefs = Prefs.getInstance();
        LoginUser loginUser = prefs.getLoginUser();
        if (loginUser != null && !TextUtils.isEmpty(loginUser.getTokens())) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme("https")
                    .host(Server.host())
                    .addPathSegment("api")
                    .addPathSegment("v1")
                    .addPathSegment("firmware")
                    .addPathSegment("download")
                    .build();
            Request request = new Request.Builder()
                    .url(httpUrl)
                    .header("Authorization", "Token token=" + loginUser.getTokens())
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // A non-success status becomes an IOException, so it shares the catch below and
                // leaves link null.
                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                Gson gson = new Gson();
                FirmwareDownloadResponse firmwareDownloadResponse =
                        gson.fromJson(response.body().string(), FirmwareDownloadResponse.class);
                // Gson returns null for an empty body, so link stays null in that case too.
                if (firmwareDownloadResponse != null) link = firmwareDownloadResponse.getFirmwareLink();
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
        }

        return link;
    }

    /**
     * Downloads the link with a client that sets no timeouts, so OkHttp's defaults apply. Returns
     * the full body as bytes, or null on a non-success status or an IOException.
     */
    private byte[] downloadFirmware(String link) {
        try {
            Request request = new Request.Builder()
                    .url(link)
                    .build();
            // Called by ProgressResponseBody as bytes are read. Reading 512 of 2048 bytes gives
            // 100 * 512 / 2048 = 25. Multiplying before dividing keeps the long integer result
            // from collapsing to 0.
            final ProgressListener progressListener = new ProgressListener() {
                @Override
                public void update(final long bytesRead, final long contentLength, boolean done) {
                    mResponseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onProgressChanged(100 * bytesRead / contentLength);
                        }
                    });
                }
            };

            OkHttpClient client = new OkHttpClient.Builder()
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                                    .build();
                        }
                    }).build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // bytes() reads the whole body into memory, and the progress callbacks fire during
                // that read.
                return response.body().bytes();
            } else {
                Log.d(TAG, "download firmware: " + response.body().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Drops any request still waiting, so repeated taps leave at most one pending download. A
     * download already running is not interrupted.
     */
    public void queueTask() {
        mWorkerHandler.removeCallbacksAndMessages(null);
        mWorkerHandler.sendEmptyMessage(0);
    }

    /**
     * Called on the response handler's thread: onDownloadStart, then any onProgressChanged calls,
     * then one of the three outcome methods.
     */
    public interface ManualFirmwareListener {

        void onDownloadStart();


        /**
         * Percentage computed as 100 * bytesRead / contentLength.
         */
        void onProgressChanged(long progress);

        void onGetFirmwareLinkFailed();

        void onDownloadFirmwareFailed();

        void onDownloadFirmwareCompleted(byte[] result);


    }
}
