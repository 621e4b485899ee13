/*
 * Checks which screen the splash opens after its videos, depending on the saved login and the
 * backend's answer. Each test starts a backend stub. Some sign in and grant storage permission
 * first, and one replaces the backend with an error page through serveInstead and keeps that page
 * in a field, so tearDown stops whichever server is running. nextScreen reports video completions
 * until the splash records a next activity, then returns that activity's class name.
 */
package com.taltazo.tittle.android.splash;

import static com.taltazo.tittle.android.login.AccountTestSupport.ERROR_PAGE;
import static com.taltazo.tittle.android.login.AccountTestSupport.serveInstead;
import static com.taltazo.tittle.android.login.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpsServer;
import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.login.AccountTestSupport;
import com.taltazo.tittle.android.login.LoginActivity;
import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.android.main.MainActivity;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.support.utils.PhotoUtil;
import com.taltazo.tittle.support.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private BackendServer backend;
    /**
     * Stays null except in the error-page case.
     */
    private HttpsServer page;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
    }

    @After
    public void tearDown() {
        // a case that stood an error page in for the backend has stopped the backend
        if (page != null) page.stop(0); else backend.stop();
    }

    /** Lets the videos play to their end until the splash opens the next screen. */
    private static String nextScreen(SplashActivity activity) throws InterruptedException {
        VideoView video = activity.findViewById(R.id.splash_video);
        // Each poll fires the completion listener once more, so the splash receives as many
        // completions as it needs. peek leaves the recorded intent in place, so
        // getNextStartedActivity below can still read it.
        waitUntil(() -> {
            shadowOf(video).getOnCompletionListener().onCompletion(null);
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        // The splash must close itself when it moves on; otherwise the Back button would return to
        // it.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void validSavedLoginOpensMain() throws Exception {
        // The user returned here is compared below, by uid and tokens, with the login the splash
        // leaves in Prefs.
        LoginUser user = AccountTestSupport.signIn(backend, "ann@example.com");
        // Granted up front so the splash does not stop to ask for it. The expired-token case shows
        // the request it makes when the permission is missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), nextScreen(activity));
        LoginUser saved = Prefs.getInstance().getLoginUser();
        assertEquals(user.getUid(), saved.getUid());
        assertEquals(user.getTokens(), saved.getTokens());
    }

    @Test
    public void anErrorPageForTheSavedLoginCheckOpensLogin() throws Exception {
        AccountTestSupport.signIn(backend, "ann@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // From here on, requests get a 502 status and ERROR_PAGE in place of the backend's reply.
        page = serveInstead(backend, 502, ERROR_PAGE);

        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void expiredTokenOpensLoginAfterThePermissionAnswer() throws Exception {
        // Writes the saved login as raw JSON with the token "expired", with no sign-up on the
        // backend.
        Prefs.getInstance().putValue("login_user", "{\"id\":1,\"email\":\"ann@example.com\",\"tokens\":\"expired\"}");

        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Storage permission was not granted in this case, so the splash asks for it first, with
        // the PhotoUtil request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PhotoUtil.PERMISSIONS_REQUEST_WRITE_STORAGE, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Removes the intent recorded for the permission request, so that nextScreen reads only
        // the navigation that comes after it.
        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt
        // No system prompt runs under Robolectric, so the test delivers the answer itself. A
        // denial still has to lead on to the login screen.
        activity.onRequestPermissionsResult(PhotoUtil.PERMISSIONS_REQUEST_WRITE_STORAGE, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(LoginActivity.class.getName(), nextScreen(activity));
    }
}
