/*
 * Fetches the current weather for a location on a background looper thread and reports the result
 * on the thread of a Handler the caller supplies. The caller builds it with that Handler and a
 * Callback, starts the thread, then calls prepareHandler() to attach a worker Handler to its
 * looper. After that, queueTask() posts each Location as a message. The worker runs
 * handleRequest(), which sends a blocking authenticated HTTPS GET, parses the JSON with Gson and
 * posts either onWeatherInfoLoaded or onWeatherInfoLoadFailed back through the response Handler,
 * so Callback methods never run on the worker thread.
 */
package com.taltazo.tittle.android.main.weather;

import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltazo.tittle.android.device.setup.standard.service.ResponseHandlerThread;
import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.Server;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WeatherThread extends ResponseHandlerThread {
    private static final String TAG = WeatherThread.class.getSimpleName();

    /**
     * Handler on the caller's thread; every Callback invocation is posted through it.
     */
    private Handler mResponseHandler;
    /**
     * Stays null until prepareHandler() runs, and queueTask() drops locations until then.
     */
    private Handler mWorkerHandler;
    private Callback mCallback;

    public WeatherThread(Handler responseHandler, Callback callback) {
        super(TAG);

        mResponseHandler = responseHandler;
        mCallback = callback;
    }

    public void prepareHandler() {
        Log.d(TAG, "prepareHandler");
        // Bound to this thread's looper, so messages sent here run handleRequest() on this thread
        // rather than on the caller's.
        mWorkerHandler = new Handler(getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                handleRequest((Location) msg.obj);
                return true;
            }
        });
    }

    public void queueTask(Location location) {
        if (mWorkerHandler != null) {
            Log.d(TAG, "queueTask");
            // The what code 0 is ignored by the handler callback; msg.obj carries the Location.
            mWorkerHandler.obtainMessage(0, location).sendToTarget();
        }
    }

    private void handleRequest(Location location) {
        Prefs prefs = Prefs.getInstance();
        LoginUser user = prefs.getLoginUser();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // Path api/v1/current_weather on Server.host(), with lon and lat query parameters
        // formatted by String.valueOf(double).
        HttpUrl url = new HttpUrl.Builder()
                .scheme("https")
                .host(Server.host())
                .addPathSegment("api")
                .addPathSegment("v1")
                .addPathSegment("current_weather")
                .addQueryParameter("lon", String.valueOf(location.getLongitude()))
                .addQueryParameter("lat", String.valueOf(location.getLatitude()))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Token token=" + user.getTokens())
                .build();

        try {
            // execute() blocks this worker thread until a response arrives or a 30-second timeout
            // expires; timeouts surface as IOException and reach the catch below.
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                // Non-2xx statuses take the same failure path as network errors.
                throw new IOException("Unexpected code " + response);
            }

            WeatherInfo weatherInfo = new Gson().fromJson(response.body().string(),
                    WeatherInfo.class);
            // Gson returns null for an empty body, and that case is reported as a failure instead
            // of being passed on.
            if (weatherInfo == null) {
                postLoadFailed();
            } else {
                mResponseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onWeatherInfoLoaded(weatherInfo.getWeather());
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
            postLoadFailed();
        }
    }

    /**
     * A failure is delivered on the response handler's thread too: the callback shows a dialog.
     */
    private void postLoadFailed() {
        mResponseHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onWeatherInfoLoadFailed();
            }
        });
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    public interface Callback {
        void onWeatherInfoLoaded(Weather weather);

        void onWeatherInfoLoadFailed();
    }
}
