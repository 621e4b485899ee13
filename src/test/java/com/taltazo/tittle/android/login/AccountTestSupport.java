package com.taltazo.tittle.android.login;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpsServer;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.support.utils.Prefs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Waiting for loaders and background threads, and a signed-in user stored the way the app does. */
public final class AccountTestSupport {
    public static final String PASSWORD = "secret-password";

    private AccountTestSupport() {
    }

    /** Runs the main looper until the condition holds (loaders post their results there). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long until = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Signs the user up with the backend and stores it under "login_user", as a sign-in does. */
    public static LoginUser signIn(BackendServer backend, String email) {
        String json = backend.signUp(email, PASSWORD);
        Prefs.getInstance().putValue("login_user", json);
        return new Gson().fromJson(json, LoginUser.class);
    }

    /** An HTML error page, as a gateway in front of the server sends. */
    public static final String ERROR_PAGE = "<html><body><h1>502 Bad Gateway</h1></body></html>";

    /** Stops the backend and answers every request in its place with this status and body (an error page, or none). */
    public static HttpsServer serveInstead(BackendServer backend, int status, String body) throws IOException {
        backend.stop();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        return BackendServer.listen(BackendServer.PORT, exchange -> {
            exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        }, null);
    }
}
