/*
 * Binds DeviceSetupWifiFragment's password layout, password field, SSID text and connect button to
 * views in its layout. Each lookup is a required view of the stated type, so a missing id or a
 * wrong view type makes binding fail. unbind nulls the four fields and drops the target, so the
 * fragment must not use them after unbinding.
 */
package com.taltazo.tittle.android.device.setup.smart;

import android.support.design.widget.TextInputLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

public class DeviceSetupWifiFragment_ViewBinding<T extends DeviceSetupWifiFragment> implements Unbinder {
  protected T target;

  public DeviceSetupWifiFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The quoted field name is used only in the error message when the view is missing or of the
    // wrong type.
    target.vInputPassword = finder.findRequiredViewAsType(source, R.id.login_password_input_layout, "field 'vInputPassword'", TextInputLayout.class);
    target.vEditWifiPassword = finder.findRequiredViewAsType(source, R.id.device_setup_wifi_password, "field 'vEditWifiPassword'", EditText.class);
    target.vTextWifiSsid = finder.findRequiredViewAsType(source, R.id.device_setup_wifi_ssid, "field 'vTextWifiSsid'", TextView.class);
    target.vBtnConnect = finder.findRequiredViewAsType(source, R.id.device_setup_wifi_connect_button, "field 'vBtnConnect'", Button.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vInputPassword = null;
    target.vEditWifiPassword = null;
    target.vTextWifiSsid = null;
    target.vBtnConnect = null;

    this.target = null;
  }
}
