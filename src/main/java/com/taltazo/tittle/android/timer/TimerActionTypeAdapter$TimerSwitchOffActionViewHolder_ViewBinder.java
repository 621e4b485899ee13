/*
 * Builds the binding for a TimerSwitchOffActionViewHolder by passing the holder, finder and source
 * view directly to the matching binding's constructor.
 */
package com.taltazo.tittle.android.timer;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TimerActionTypeAdapter$TimerSwitchOffActionViewHolder_ViewBinder implements ViewBinder<TimerActionTypeAdapter.TimerSwitchOffActionViewHolder> {
  @Override
  public Unbinder bind(Finder finder, TimerActionTypeAdapter.TimerSwitchOffActionViewHolder target,
      Object source) {
    return new TimerActionTypeAdapter$TimerSwitchOffActionViewHolder_ViewBinding<>(target, finder, source);
  }
}
