/*
 * Starts RegistrationIntentService for a signed-in user and waits until the stub backend holds a
 * push token for that account. It then checks that this token equals the one InstanceID returns
 * for the app's default sender id and the GCM scope.
 */
package com.taltazo.tittle.support.service.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.login.AccountTestSupport;
import com.taltazo.tittle.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void sendsThePushTokenForTheSignedInUser() throws Exception {
        // Signs ann in so the service has an account to attach the token to.
        AccountTestSupport.signIn(backend, "ann@example.com");
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, RegistrationIntentService.class);

        ServiceController<RegistrationIntentService> service = Robolectric.buildService(RegistrationIntentService.class, intent);
        // Runs onCreate and delivers the intent with start id 1. The upload completes
        // asynchronously, hence the wait below.
        service.create().startCommand(0, 1);
        AccountTestSupport.waitUntil(() -> backend.pushToken("ann@example.com") != null);

        // Asks InstanceID for a token with the same sender id and scope, so it must match what
        // reached the backend.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertNotNull(token);
        assertEquals(token, backend.pushToken("ann@example.com"));
    }
}
