/*
 * Assigns four TittleSwitch views, each found by id in the given source, to fields of the target
 * fragment, and clears them on unbind. The constructor does all the binding, so the fields are set
 * as soon as this object exists, and unbind may then be called only once.
 */
package com.taltazo.tittle.android.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

public class SecondFunctionPageFragment_ViewBinding<T extends SecondFunctionPageFragment> implements Unbinder {
  protected T target;

  public SecondFunctionPageFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.vTittleSwitchFirstFunction = finder.findRequiredViewAsType(source, R.id.main_first_function_button, "field 'vTittleSwitchFirstFunction'", TittleSwitch.class);
    target.vTittleSwitchTimer = finder.findRequiredViewAsType(source, R.id.main_timer_button, "field 'vTittleSwitchTimer'", TittleSwitch.class);
    target.vTittleSwitchPaint = finder.findRequiredViewAsType(source, R.id.main_paint_button, "field 'vTittleSwitchPaint'", TittleSwitch.class);
    target.vTittleSwitchWeather = finder.findRequiredViewAsType(source, R.id.main_weather_button, "field 'vTittleSwitchWeather'", TittleSwitch.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind finds target already nulled by the first call and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vTittleSwitchFirstFunction = null;
    target.vTittleSwitchTimer = null;
    target.vTittleSwitchPaint = null;
    target.vTittleSwitchWeather = null;

    this.target = null;
  }
}
