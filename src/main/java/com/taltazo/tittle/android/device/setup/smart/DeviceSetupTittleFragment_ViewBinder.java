/*
 * Butter Knife binder that builds a DeviceSetupTittleFragment's view binding from the given finder
 * and source; the returned Unbinder clears those bindings.
 */
package com.taltazo.tittle.android.device.setup.smart;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class DeviceSetupTittleFragment_ViewBinder implements ViewBinder<DeviceSetupTittleFragment> {
  @Override public Unbinder bind(Finder finder, DeviceSetupTittleFragment target, Object source) {
    return new DeviceSetupTittleFragment_ViewBinding<>(target, finder, source);
  }
}
