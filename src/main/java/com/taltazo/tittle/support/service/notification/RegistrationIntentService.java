/*
 * Runs on the IntentService worker thread, so the blocking token fetch and the HTTP post stay off
 * the main thread. It reads the signed-in user from Prefs and fetches an instance ID token for the
 * sender id resource. It then posts the token as a form field to api/v1/gcm_token on the
 * configured host, authorised with the user's stored token.
 */
package com.taltazo.tittle.support.service.notification;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.Server;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Gets this install's push token and sends it to the server for the signed-in user, so that
 * shares from friends reach this phone through GcmMessageHandler.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LoginUser user = Prefs.getInstance().getLoginUser();

        // Without a signed-in user there is nobody to register the token for.
        if (user == null || TextUtils.isEmpty(user.getTokens())) {
            return;
        }

        try {
            // getToken blocks and can throw IOException. Here a failure is only printed and
            // nothing retries it.
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            sendRegistrationToServer(user, token);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendRegistrationToServer(LoginUser user, String token) throws IOException {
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
                .addPathSegment("gcm_token")
                .build();

        RequestBody formBody = new FormBody.Builder()
                .add("token", token)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Token token=" + user.getTokens())
                .post(formBody)
                .build();

        // The status code is not checked, and an HTTP error reply does not throw; only a network
        // failure does, and it reaches the catch in onHandleIntent. Closing the response releases
        // its connection.
        Response response = client.newCall(request).execute();
        response.close();
    }
}
