/*
 * Worker thread that sends either weather data or an all-off command over the shared
 * CommandConnection socket. Callers start the thread and call prepareHandler to attach a handler
 * to its looper. Work is then posted with queueTask (what 0, carrying a Weather, with an optional
 * delay) or queueOffTask (what 1); before prepareHandler both do nothing. On IOException a task is
 * posted again, up to MAX_RETRY times, using a single retry counter that any success resets.
 */
package com.taltazo.tittle.android.main.weather;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltazo.tittle.support.socket.BaseRequestThread;
import com.taltazo.tittle.support.socket.CommandConnection;
import com.taltazo.tittle.support.utils.CommandUtils;

import java.io.IOException;
import java.net.Socket;

public class WeatherCommandThread extends BaseRequestThread {
    /**
     * Uses WeatherThread's simple name, so log lines and the name passed to super carry that name.
     */
    private static final String TAG = WeatherThread.class.getSimpleName();
    private static final int MAX_RETRY = 5;
    private Handler mWorkerHandler;
    private Handler mResponseHandler;
    private WeatherThread.Callback mCallback;

    private int retry;

    public WeatherCommandThread(Handler responseHandler, WeatherThread.Callback callback) {
        super(TAG);
        mResponseHandler = responseHandler;
        mCallback = callback;
    }

    public void prepareHandler() {
        Log.d(TAG, "prepareHandler");
        // The handler runs on this thread's looper, so tasks are processed one at a time off the
        // caller's thread.
        mWorkerHandler = new Handler(getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // What 0 is a weather send; any other value is treated as the off command.
                if (msg.what == 0) {
                    handleRequest((Weather) msg.obj);
                } else {
                    handleOffRequest();
                }

                return true;
            }
        });
        // Clears the retry count each time the handler is prepared.
        retry = 0;
    }

    private void handleOffRequest() {
        try {
            Socket socket = CommandConnection.getInstance().getSocket();
            // Turn off all light bulb
            sendRequest(socket, CommandUtils.onCreateLightOnPacket("FFFFFF", 0));
            // The lamp answers the off packet as a lamp frame; its reply is read here, so the
            // next request reads its own.
            socket.getInputStream().read(new byte[1024]);
            // The read succeeded, so the shared retry count starts over.
            retry = 0;
        } catch (IOException e) {
            e.printStackTrace();
            // With retry starting at 0, a failing task is posted five more times, six attempts in
            // all, before the count is reset and the task dropped. Off retries are posted
            // immediately, without the one-second delay that weather retries use.
            if (retry < MAX_RETRY) {
                retry++;
                queueOffTask();
            } else {
                retry = 0;
            }
        }
    }

    public void queueTask(Weather weather, int delay) {
        if (mWorkerHandler != null) {
            Log.d(TAG, "queueTask");
            Message message = mWorkerHandler.obtainMessage(0, weather);
            // The delay is in milliseconds; 0 posts the message for immediate handling.
            mWorkerHandler.sendMessageDelayed(message, delay);
        }
    }

    private void handleRequest(Weather weather) {
        try {
            Socket socket = CommandConnection.getInstance().getSocket();
            sendRequest(socket, CommandUtils.onCreateWeatherPacket(weather));
            retry = 0;
        } catch (IOException e) {
            e.printStackTrace();
            if (retry < MAX_RETRY) {
                // Try again
                retry++;
                // Reposts the same Weather with a 1000 ms delay.
                queueTask(weather, 1000);
            } else {
                retry = 0;
            }

        }
    }

    public void queueOffTask() {
        if (mWorkerHandler != null) {
            mWorkerHandler.sendEmptyMessage(1);
        }
    }

    public interface Callback {

    }
}
