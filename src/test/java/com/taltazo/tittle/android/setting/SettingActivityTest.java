/*
 * Drives the settings screen under Robolectric against a backend stub that each test starts fresh.
 * The activity is built through its whole lifecycle in setUp, after the backend is up. Each test
 * clicks one of the screen's buttons, then checks the result in one of four places: the shared
 * Prefs store, the latest dialog, the fragment in the content container, or the next activity the
 * screen started.
 */
package com.taltazo.tittle.android.setting;

import static com.taltazo.tittle.android.login.AccountTestSupport.PASSWORD;
import static com.taltazo.tittle.android.login.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.device.firmware.manual.ManualFirmwareUpdateActivity;
import com.taltazo.tittle.android.login.ForgotPasswordFragment;
import com.taltazo.tittle.android.profile.SettingFragment;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.support.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private BackendServer backend;
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        // Started before the activity is built, so any request the screen makes while it is
        // created reaches a live server; tearDown stops it after every test.
        backend = BackendServer.start();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Fragment shown() {
        // Returns null while no fragment sits in the container, so the waitUntil conditions below
        // stay false until the fragment is swapped in, rather than failing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    private static AlertDialog dialogShown() {
        // ShadowDialog keeps only the most recently shown dialog. The cast fails if that dialog is
        // not a support AlertDialog, and the method returns null before any dialog has been shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void temperatureUnitIsChosenAndStored() {
        TextView label = activity.findViewById(R.id.tvLabelTemperatureUnit);
        // A fresh preference store is expected to start on Celsius.
        assertEquals(activity.getString(R.string.unit_celcius), label.getText().toString());

        activity.findViewById(R.id.tvBtnToggleTemperatureUnit).performClick();
        AlertDialog dialog = dialogShown();
        // List position 1 is picked, and the assertions below expect the stored unit to be 1 and
        // the label to read Fahrenheit.
        shadowOf(dialog.getListView()).performItemClick(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive click queued on the main looper, so the stored value and the
        // label are both updated before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(1, Prefs.getInstance().getTemperatureUnit());
        assertEquals(activity.getString(R.string.unit_fahrenheit), label.getText().toString());
    }

    @Test
    public void tutorialsAreTurnedOnAgain() {
        Prefs prefs = Prefs.getInstance();
        // Both flags are cleared first, so a true value after the click can only come from the
        // button. The false default in getValue makes a missing key fail the assertion too.
        prefs.putValue("first.to.device.page.tutorial", false);
        prefs.putValue("first.to.function.page.tutorial", false);

        activity.findViewById(R.id.tvBtnActivateTutorial).performClick();

        assertTrue(prefs.getValue("first.to.device.page.tutorial", false));
        assertTrue(prefs.getValue("first.to.function.page.tutorial", false));
        assertTrue(dialogShown().isShowing());
    }

    @Test
    public void resetPasswordSendsTheResetAndReturnsToSettings() throws Exception {
        // Registers the address with the backend, so the reset request is for an account that
        // exists.
        backend.signUp("ann@example.com", PASSWORD);
        activity.findViewById(R.id.tvBtnResetPassword).performClick();
        // The fragment swap does not happen at once, so the test polls until the reset form is
        // shown before it fills it in.
        waitUntil(() -> shown() instanceof ForgotPasswordFragment);
        ((EditText) activity.findViewById(R.id.forgot_password_email_edit)).setText("ann@example.com");
        activity.findViewById(R.id.forgot_password_button).performClick();

        // The confirmation arrives only after the backend replies. Its positive button is expected
        // to bring the settings fragment back.
        waitUntil(() -> dialogShown() != null);
        dialogShown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shown() instanceof SettingFragment);
    }

    @Test
    public void manualFirmwareUpdateIsOpened() {
        activity.findViewById(R.id.tvBtnManualUpdateTittleFirmware).performClick();

        assertEquals(ManualFirmwareUpdateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
