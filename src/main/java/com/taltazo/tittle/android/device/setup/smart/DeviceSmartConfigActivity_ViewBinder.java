/*
 * Butter Knife entry point that binds a DeviceSmartConfigActivity by handing every view lookup to
 * a new DeviceSmartConfigActivity_ViewBinding.
 */
package com.taltazo.tittle.android.device.setup.smart;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("ALL")
public final class DeviceSmartConfigActivity_ViewBinder implements ViewBinder<DeviceSmartConfigActivity> {
  @Override
  public Unbinder bind(Finder finder, final DeviceSmartConfigActivity target, Object source) {
    return new DeviceSmartConfigActivity_ViewBinding<>(target, finder, source);
  }
}
