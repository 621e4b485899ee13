/*
 * Assigns FirmwareActivity's three bound view fields by id when constructed and sets them back to
 * null in unbind(). Each lookup is required, so a missing view or a wrong type fails at binding,
 * and the failure names the field. The target reference is dropped after unbind, so a second
 * unbind throws.
 */
package com.taltazo.tittle.android.device.firmware.smart;

import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

public class FirmwareActivity_ViewBinding<T extends FirmwareActivity> implements Unbinder {
  protected T target;

  public FirmwareActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.vProgressFirmwareUpdate = finder.findRequiredViewAsType(source, R.id.firmware_update_progress, "field 'vProgressFirmwareUpdate'", ProgressBar.class);
    target.vTextVersionAvailable = finder.findRequiredViewAsType(source, R.id.firmware_update_version_available, "field 'vTextVersionAvailable'", TextView.class);
    target.vTextUpdateStatus = finder.findRequiredViewAsType(source, R.id.firmware_update_status, "field 'vTextUpdateStatus'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vProgressFirmwareUpdate = null;
    target.vTextVersionAvailable = null;
    target.vTextUpdateStatus = null;

    this.target = null;
  }
}
