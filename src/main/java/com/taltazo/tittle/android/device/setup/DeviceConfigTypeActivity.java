package com.taltazo.tittle.android.device.setup;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.device.setup.smart.DeviceSmartConfigActivity;
import com.taltazo.tittle.android.device.setup.standard.DeviceStandardConfigActivity;

/**
 * Lets the user pick how a new lamp joins the home Wi-Fi: smart config (the phone sends the
 * network to the lamp) or the standard guide through the lamp's own access point. A flow that
 * ends with RESULT_OK closes this screen too, back to the device list, which reloads the stored
 * devices and connects to the new one.
 */
public class DeviceConfigTypeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_config_type);
    }

    public void onSmartConfigClicked(View view) {
        startActivityForResult(new Intent(this, DeviceSmartConfigActivity.class),
                DeviceStandardConfigActivity.REQUEST_CONFIG_ID);
    }

    public void onStandardConfigClicked(View view) {
        startActivityForResult(new Intent(this, DeviceStandardConfigActivity.class),
                DeviceStandardConfigActivity.REQUEST_CONFIG_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DeviceStandardConfigActivity.REQUEST_CONFIG_ID && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
