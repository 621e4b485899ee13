/*
 * Binds DeviceSetupScanningFragment's completion container, status text and button after the
 * parent binding has bound vGifSetup. All three lookups are required views of the given types.
 */
package com.taltazo.tittle.android.device.setup.smart;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

public class DeviceSetupScanningFragment_ViewBinding<T extends DeviceSetupScanningFragment> extends DeviceSetupTittleFragment_ViewBinding<T> {
  public DeviceSetupScanningFragment_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);

    target.vContainerSetupComplete = finder.findRequiredViewAsType(source, R.id.device_setup_wifi_completed_container, "field 'vContainerSetupComplete'", LinearLayout.class);
    target.vTextScanStatus = finder.findRequiredViewAsType(source, R.id.wifi_setup_detail_text, "field 'vTextScanStatus'", TextView.class);
    target.vBtnComplete = finder.findRequiredViewAsType(source, R.id.device_setup_wifi_completed, "field 'vBtnComplete'", Button.class);
  }

  @Override public void unbind() {
    // Target is read before super.unbind, because the parent's unbind sets this.target to null and
    // throws if the bindings were already cleared.
    T target = this.target;
    super.unbind();

    target.vContainerSetupComplete = null;
    target.vTextScanStatus = null;
    target.vBtnComplete = null;
  }
}
