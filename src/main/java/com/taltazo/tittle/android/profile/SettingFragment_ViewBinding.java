/*
 * Fills the fragment's three TextView fields from the layout and clears them again on unbind,
 * holding the target until then.
 */
package com.taltazo.tittle.android.profile;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

public class SettingFragment_ViewBinding<T extends SettingFragment> implements Unbinder {
  protected T target;

  public SettingFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name if the id is absent or is not a
    // TextView.
    target.vBtnForgotPassword = finder.findRequiredViewAsType(source, R.id.tvBtnResetPassword, "field 'vBtnForgotPassword'", TextView.class);
    target.vBtnManualUpdate = finder.findRequiredViewAsType(source, R.id.tvBtnManualUpdateTittleFirmware, "field 'vBtnManualUpdate'", TextView.class);
    target.vBtnActivateTutorial = finder.findRequiredViewAsType(source, R.id.tvBtnActivateTutorial, "field 'vBtnActivateTutorial'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vBtnForgotPassword = null;
    target.vBtnManualUpdate = null;
    target.vBtnActivateTutorial = null;

    this.target = null;
  }
}
