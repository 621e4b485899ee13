/*
 * Builds the binding for a TimerLampActionViewHolder by passing the holder, finder and source view
 * straight to its binding's constructor.
 */
package com.taltazo.tittle.android.timer;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TimerActionTypeAdapter$TimerLampActionViewHolder_ViewBinder implements ViewBinder<TimerActionTypeAdapter.TimerLampActionViewHolder> {
  @Override
  public Unbinder bind(Finder finder, TimerActionTypeAdapter.TimerLampActionViewHolder target,
      Object source) {
    return new TimerActionTypeAdapter$TimerLampActionViewHolder_ViewBinding<>(target, finder, source);
  }
}
