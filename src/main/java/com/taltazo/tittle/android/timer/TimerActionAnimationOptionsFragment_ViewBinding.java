/*
 * Assigns the fragment's intensity SeekBar from the bound view and clears it again on unbind.
 */
package com.taltazo.tittle.android.timer;

import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

public class TimerActionAnimationOptionsFragment_ViewBinding<T extends TimerActionAnimationOptionsFragment> implements Unbinder {
  protected T target;

  public TimerActionAnimationOptionsFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.vSeekIntensity = finder.findRequiredViewAsType(source, R.id.timer_setup_action_lamp_intensity, "field 'vSeekIntensity'", SeekBar.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vSeekIntensity = null;

    this.target = null;
  }
}
