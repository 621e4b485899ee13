/*
 * Checks the chooser screen where a new lamp's setup method is picked: each choice starts its own
 * flow for a result, a cancelled flow leaves the chooser open, and a successful one closes it with
 * RESULT_OK.
 */
package com.taltazo.tittle.android.device.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.device.setup.smart.DeviceSmartConfigActivity;
import com.taltazo.tittle.android.device.setup.standard.DeviceStandardConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Choosing how a new lamp is set up. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigTypeActivityTest {

    @Test
    public void startsTheChosenFlowAndClosesWhenItSucceeds() {
        // setup() makes the activity visible, so its two choice views can be clicked.
        Activity activity = Robolectric.buildActivity(DeviceConfigTypeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.device_config_type_standard).performClick();
        // getNextStartedActivityForResult both returns and removes the started request, so the
        // later smart click is read on its own.
        ShadowActivity.IntentForResult standard = shadow.getNextStartedActivityForResult();
        assertEquals(DeviceStandardConfigActivity.class.getName(), standard.intent.getComponent().getClassName());

        // A flow left without success keeps the chooser open.
        shadow.receiveResult(standard.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.device_config_type_smart).performClick();
        ShadowActivity.IntentForResult smart = shadow.getNextStartedActivityForResult();
        assertEquals(DeviceSmartConfigActivity.class.getName(), smart.intent.getComponent().getClassName());

        // Delivering RESULT_OK back to the chooser is what should make it finish.
        shadow.receiveResult(smart.intent, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        // The chooser passes the success on to whatever started it.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }
}
