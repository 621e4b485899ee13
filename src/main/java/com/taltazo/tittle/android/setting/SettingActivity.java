/*
 * Hosts the settings screen and its navigation in a single fragment container. SettingFragment is
 * placed there on create. Its forgot-password callback swaps in ForgotPasswordFragment on the back
 * stack, and onReturnClicked pops it to get back to the settings. The manual update callback opens
 * a separate activity, and the up button finishes this one.
 */
package com.taltazo.tittle.android.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.device.firmware.manual.ManualFirmwareUpdateActivity;
import com.taltazo.tittle.android.login.ForgotPasswordFragment;
import com.taltazo.tittle.android.profile.SettingFragment;
import com.taltazo.tittle.support.utils.BaseSqlActivity;
import com.taltazo.tittle.support.utils.DatabaseHelper;

public class SettingActivity extends BaseSqlActivity<DatabaseHelper>
        implements SettingFragment.Callback, ForgotPasswordFragment.OnForgotPasswordListener {

    private static final String TAG = SettingActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, new SettingFragment(), SettingFragment.TAG)
                .commit();
    }

    @Override
    public void onForgotPasswordClicked() {
        // Adding to the back stack is what lets popBackStack in onReturnClicked bring
        // SettingFragment back.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container,
                        ForgotPasswordFragment.newInstance(getString(R.string.profile_title)), ForgotPasswordFragment.TAG)
                .addToBackStack(ForgotPasswordFragment.TAG)
                .commit();
    }

    @Override
    public void onManualUpdateClicked() {
        startActivity(new Intent(this, ManualFirmwareUpdateActivity.class));
    }

    /**
     * Closes the whole activity rather than popping the back stack, even while
     * ForgotPasswordFragment is shown.
     */
    public void onUpClicked(View view) {
        finish();
    }

    @Override
    public void onReturnClicked() {
        getSupportFragmentManager().popBackStack();
    }
}
