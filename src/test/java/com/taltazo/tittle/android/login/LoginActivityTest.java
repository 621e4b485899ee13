/*
 * Drives the sign-in screen against a local backend: signing in and signing up, password reset,
 * empty-field checks, recreation, and replies that are error pages or empty. setUp starts the
 * backend and builds a fresh activity for each test. Some tests replace the backend with a server
 * that answers every request with a fixed status and body; that server is kept in page so tearDown
 * stops it too. The helpers fill a form and press its button. waitUntil runs the main looper until
 * a loader's result shows as a finishing activity, a dialog or a swapped fragment. Several tests
 * leave the screen and come back, to check that a finished request is neither sent again nor shown
 * again.
 */
package com.taltazo.tittle.android.login;

import static com.taltazo.tittle.android.login.AccountTestSupport.ERROR_PAGE;
import static com.taltazo.tittle.android.login.AccountTestSupport.PASSWORD;
import static com.taltazo.tittle.android.login.AccountTestSupport.serveInstead;
import static com.taltazo.tittle.android.login.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpsServer;
import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.main.MainActivity;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.LoaderIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private BackendServer backend;
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;
    /**
     * Set only by tests that replace the backend; it stays null otherwise, which tearDown checks
     * before stopping it.
     */
    private HttpsServer page;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        backend.stop();
        if (page != null) page.stop(0);
    }

    /**
     * The cast is unchecked and takes whatever type the caller assigns to. A wrong type fails only
     * where the view is used, with a ClassCastException.
     */
    private <T> T view(int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * The fragment now in the content container, used to tell which form is showing.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    /**
     * Fills the sign-in form and presses the button without waiting; each caller waits for the
     * dialog or the finish itself.
     */
    private void signIn(String email, String password) {
        ((EditText) view(R.id.login_email_edit)).setText(email);
        ((EditText) view(R.id.login_password_edit)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    /**
     * Waits for the sign-up fragment before filling it, because its fields exist only once its
     * view does. Both password fields get the same value.
     */
    private void signUp(String email) throws Exception {
        activity.findViewById(R.id.login_sign_up).performClick();
        waitUntil(() -> shown() instanceof SignUpFragment);
        ((EditText) view(R.id.sign_up_email_edit)).setText(email);
        ((EditText) view(R.id.sign_up_password_edit)).setText(PASSWORD);
        ((EditText) view(R.id.sign_up_password_confirm_edit)).setText(PASSWORD);
        activity.findViewById(R.id.sign_up_button).performClick();
    }

    /**
     * The latest dialog shown during the test, or null if there has been none. Tests compare it by
     * identity to tell a new dialog from one already dismissed.
     */
    private static AlertDialog dialogShown() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // Reads the platform message view that AlertDialog puts its text in.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void signInWithImeDoneSavesUserAndOpensMain() throws Exception {
        // The account exists on the backend before the form is sent, so this sign-in succeeds.
        backend.signUp("ann@example.com", PASSWORD);
        ((EditText) view(R.id.login_email_edit)).setText("ann@example.com");
        EditText password = view(R.id.login_password_edit);
        password.setText(PASSWORD);
        // The Done action on the password field sends the form just as the button does.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // The activity finishes after it starts the main screen; the started intent is checked
        // next.
        waitUntil(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Reads back the JSON stored under "login_user", the same key AccountTestSupport.signIn
        // writes.
        LoginUser saved = new Gson().fromJson(Prefs.getInstance().getValue("login_user"), LoginUser.class);
        assertEquals("ann@example.com", saved.getEmail());
        assertNotNull(saved.getTokens());
    }

    @Test
    public void wrongPasswordShowsTheServerError() throws Exception {
        backend.signUp("ann@example.com", PASSWORD);
        ((EditText) view(R.id.login_email_edit)).setText("ann@example.com");
        ((EditText) view(R.id.login_password_edit)).setText("not-the-password");
        activity.findViewById(R.id.login_button).performClick();

        waitUntil(() -> dialogShown() != null);
        // The message is the text of the backend's reply, not an app string.
        assertEquals("Invalid email or password", message(dialogShown()));
        assertTrue(!activity.isFinishing());
        // A failed sign-in stores no user.
        assertNull(Prefs.getInstance().getValue("login_user"));
    }

    @Test
    public void emptyFieldsAreShownOnTheirInputs() throws Exception {
        // With both fields empty, only the email error is checked here.
        activity.findViewById(R.id.login_button).performClick();
        assertEquals(activity.getString(R.string.must_input_email), ((TextInputLayout) view(R.id.login_email_input_layout)).getError());

        ((EditText) view(R.id.login_email_edit)).setText("ann@example.com");
        activity.findViewById(R.id.login_button).performClick();
        // Once the email is filled, its error clears and the password error shows. No login loader
        // exists, so no request went out.
        assertNull(((TextInputLayout) view(R.id.login_email_input_layout)).getError());
        assertEquals(activity.getString(R.string.must_input_password), ((TextInputLayout) view(R.id.login_password_input_layout)).getError());
        assertNull(activity.getSupportLoaderManager().getLoader(LoaderIds.LOGIN));
    }

    @Test
    public void signUpAndBackToSignInThenSignUpOpensMain() throws Exception {
        // Going to sign-up and back first proves the way back works before the later sign-up.
        activity.findViewById(R.id.login_sign_up).performClick();
        waitUntil(() -> shown() instanceof SignUpFragment);
        activity.findViewById(R.id.sign_up_return_button).performClick();
        waitUntil(() -> shown() instanceof LoginFragment);

        activity.findViewById(R.id.login_sign_up).performClick();
        waitUntil(() -> shown() instanceof SignUpFragment);
        ((EditText) view(R.id.sign_up_email_edit)).setText("bob@example.com");
        ((EditText) view(R.id.sign_up_password_edit)).setText(PASSWORD);
        ((EditText) view(R.id.sign_up_password_confirm_edit)).setText(PASSWORD);
        activity.findViewById(R.id.sign_up_button).performClick();

        // A successful sign-up also signs in: the main screen opens, and the user can be read back
        // with Prefs.getLoginUser.
        waitUntil(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        LoginUser saved = Prefs.getInstance().getLoginUser();
        assertEquals("bob@example.com", saved.getEmail());
        assertNotNull(saved.getTokens());
    }

    @Test
    public void forgotPasswordSendsTheResetAndReturnsToSignIn() throws Exception {
        backend.signUp("ann@example.com", PASSWORD);
        activity.findViewById(R.id.login_forgot_password).performClick();
        waitUntil(() -> shown() instanceof ForgotPasswordFragment);
        // The return button's label is built from the sign-in button's label.
        assertEquals(activity.getString(R.string.forgot_password_return, activity.getString(R.string.login_button)),
                ((TextView) view(R.id.forgot_password_return_button)).getText().toString());
        EditText email = view(R.id.forgot_password_email_edit);
        email.setText("ann@example.com");
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);

        waitUntil(() -> dialogShown() != null);
        assertEquals("Instructions to reset the password were sent to ann@example.com", message(dialogShown()));
        // Confirming the success dialog returns to the sign-in form.
        dialogShown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shown() instanceof LoginFragment);
    }

    @Test
    public void forgotPasswordForAnUnknownEmailShowsTheErrorAndStays() throws Exception {
        activity.findViewById(R.id.login_forgot_password).performClick();
        waitUntil(() -> shown() instanceof ForgotPasswordFragment);
        ((EditText) view(R.id.forgot_password_email_edit)).setText("nobody@example.com");
        activity.findViewById(R.id.forgot_password_button).performClick();

        waitUntil(() -> dialogShown() != null);
        assertEquals("No account with this email", message(dialogShown()));
        dialogShown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any pending fragment transaction, so a switch away from the form would already have
        // happened before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof ForgotPasswordFragment);
    }

    @Test
    public void forgotPasswordAnsweredWithAnErrorPageShowsTheFailureAndStays() throws Exception {
        // Stops the backend and answers every request with a 502 error page.
        page = serveInstead(backend, 502, ERROR_PAGE);
        activity.findViewById(R.id.login_forgot_password).performClick();
        waitUntil(() -> shown() instanceof ForgotPasswordFragment);
        ((EditText) view(R.id.forgot_password_email_edit)).setText("ann@example.com");
        activity.findViewById(R.id.forgot_password_button).performClick();

        waitUntil(() -> dialogShown() != null);
        // An error page in place of the reply is reported as the server being unreachable, and the
        // form stays.
        assertEquals(activity.getString(R.string.server_unreachable), message(dialogShown()));
        assertTrue(shown() instanceof ForgotPasswordFragment);
    }

    @Test
    public void aRecreatedScreenKeepsTheSignUpFormAndItsWayBack() throws Exception {
        activity.findViewById(R.id.login_sign_up).performClick();
        waitUntil(() -> shown() instanceof SignUpFragment);
        // recreate gives a new activity instance, so the field is reassigned. The idle lets the
        // restored fragments attach.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof SignUpFragment);
        activity.findViewById(R.id.sign_up_return_button).performClick();
        waitUntil(() -> shown() instanceof LoginFragment);
    }

    @Test
    public void returningToTheScreenNeitherSendsTheSignInAgainNorShowsItsResultAgain() throws Exception {
        // No account exists yet, so this sign-in fails.
        signIn("ann@example.com", PASSWORD);
        waitUntil(() -> dialogShown() != null);
        AlertDialog failure = dialogShown();
        assertEquals("Invalid email or password", message(failure));
        failure.dismiss();
        // The user leaves and comes back; meanwhile the account is made, so a sign-in sent again would pass.
        controller.pause().stop();
        backend.signUp("ann@example.com", PASSWORD);
        // After start and resume, a re-delivered result or a resent request would show a new
        // dialog or finish the activity.
        controller.start().resume();

        // A fixed wait rather than a condition, because the test checks that nothing happens.
        idleFor(2000);
        // Still the same dismissed dialog, so no new dialog was shown.
        assertTrue(dialogShown() == failure && !failure.isShowing());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void comingBackFromTheSignUpFormDoesNotShowTheSignInResultAgain() throws Exception {
        signIn("ann@example.com", PASSWORD);
        waitUntil(() -> dialogShown() != null);
        AlertDialog failure = dialogShown();
        failure.dismiss();
        activity.findViewById(R.id.login_sign_up).performClick();
        waitUntil(() -> shown() instanceof SignUpFragment);
        activity.findViewById(R.id.sign_up_return_button).performClick();
        waitUntil(() -> shown() instanceof LoginFragment);

        // The login fragment is back, and its earlier failed result must not pop up again.
        idleFor(500);
        assertTrue(dialogShown() == failure && !failure.isShowing());
        // A new attempt still signs in.
        backend.signUp("ann@example.com", PASSWORD);
        // A fresh press must still start a new request after an earlier one has finished.
        signIn("ann@example.com", PASSWORD);
        waitUntil(() -> activity.isFinishing());
    }

    @Test
    public void returningToTheSignUpFormDoesNotSendTheSignUpAgain() throws Exception {
        // With no backend listening, the sign-up fails and shows its failure dialog.
        backend.stop();
        signUp("bob@example.com");
        waitUntil(() -> dialogShown() != null);
        AlertDialog failure = dialogShown();
        failure.dismiss();
        // The user leaves and comes back; meanwhile the server is back, so a sign-up sent again would pass.
        controller.pause().stop();
        // A running backend is back, so a sign-up resent by the restarted screen would succeed and
        // finish the activity.
        backend = BackendServer.start();
        controller.start().resume();

        idleFor(2000);
        assertTrue(dialogShown() == failure && !failure.isShowing());
        assertTrue(!activity.isFinishing());
    }

    /** Runs the main looper for this long: time enough for a request to loopback and its reply. */
    private static void idleFor(long millis) throws InterruptedException {
        // Spends this much wall-clock time idling in rounds with 20 ms sleeps between them. The
        // reply is produced on other threads, and idling the looper alone cannot make it arrive.
        // For example, 2000 ms gives at most about 100 rounds.
        for (long until = System.currentTimeMillis() + millis; System.currentTimeMillis() < until; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void anErrorPageInsteadOfTheSignInReplyShowsAFailure() throws Exception {
        // The sign-in reply is an error page; a failure dialog must appear and the screen must
        // stay.
        page = serveInstead(backend, 502, ERROR_PAGE);
        signIn("ann@example.com", PASSWORD);

        waitUntil(() -> dialogShown() != null);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void anErrorPageInsteadOfTheSignUpReplyShowsAFailure() throws Exception {
        page = serveInstead(backend, 502, ERROR_PAGE);
        signUp("bob@example.com");

        waitUntil(() -> dialogShown() != null);
        // The sign-up form stays, so the user can try again.
        assertTrue(shown() instanceof SignUpFragment);
    }

    @Test
    public void anEmptySignUpReplyShowsAFailure() throws Exception {
        // A 200 status with no body: serveInstead sends length -1 for an empty body, so the reply
        // has no content.
        page = serveInstead(backend, 200, "");
        signUp("bob@example.com");

        waitUntil(() -> dialogShown() != null);
        assertTrue(shown() instanceof SignUpFragment);
    }
}
