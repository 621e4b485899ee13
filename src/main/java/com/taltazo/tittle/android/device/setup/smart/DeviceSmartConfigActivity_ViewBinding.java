/*
 * Binds the setup pager and its circle page indicator into the activity's fields on construction
 * and sets them back to null on unbind.
 */
package com.taltazo.tittle.android.device.setup.smart;

import android.support.v4.view.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;
import com.viewpagerindicator.CirclePageIndicator;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("ALL")
public class DeviceSmartConfigActivity_ViewBinding<T extends DeviceSmartConfigActivity> implements Unbinder {
  protected T target;

  public DeviceSmartConfigActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // These are required lookups, so a missing or wrongly typed view makes binding fail instead of
    // leaving a null field.
    target.vViewPager = finder.findRequiredViewAsType(source, R.id.device_setup_pager, "field 'vViewPager'", ViewPager.class);
    target.vPageIndicator = finder.findRequiredViewAsType(source, R.id.device_setup_pager_indicator, "field 'vPageIndicator'", CirclePageIndicator.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Only one unbind is allowed; the first call clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vViewPager = null;
    target.vPageIndicator = null;

    this.target = null;
  }
}
