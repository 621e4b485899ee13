/*
 * Finds the retry button in the inflated view when constructed and assigns it to the fragment.
 * unbind clears that field and drops its own reference.
 */
package com.taltazo.tittle.android.device.setup.smart;

import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

/**
 * Binding for DeviceSetupNoWifiFragment, in the shape Butter Knife generates.
 */
public class DeviceSetupNoWifiFragment_ViewBinding<T extends DeviceSetupNoWifiFragment> implements Unbinder {
  protected T target;

  public DeviceSetupNoWifiFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.vBtnRetry = finder.findRequiredViewAsType(source, R.id.device_setup_no_wifi_retry, "field 'vBtnRetry'", Button.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws instead of doing nothing, because target is already null after the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vBtnRetry = null;

    this.target = null;
  }
}
