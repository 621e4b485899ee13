/*
 * Butter Knife entry point for FirmwareActivity: bind() creates a FirmwareActivity_ViewBinding,
 * which looks up the views and can clear them later.
 */
package com.taltazo.tittle.android.device.firmware.smart;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FirmwareActivity_ViewBinder implements ViewBinder<FirmwareActivity> {
  @Override public Unbinder bind(Finder finder, FirmwareActivity target, Object source) {
    return new FirmwareActivity_ViewBinding<>(target, finder, source);
  }
}
