/*
 * Builds the binding for a TimerWeatherActionViewHolder by passing the holder, finder and source
 * view directly to the matching binding's constructor.
 */
package com.taltazo.tittle.android.timer;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TimerActionTypeAdapter$TimerWeatherActionViewHolder_ViewBinder implements ViewBinder<TimerActionTypeAdapter.TimerWeatherActionViewHolder> {
  @Override
  public Unbinder bind(Finder finder, TimerActionTypeAdapter.TimerWeatherActionViewHolder target,
      Object source) {
    return new TimerActionTypeAdapter$TimerWeatherActionViewHolder_ViewBinding<>(target, finder, source);
  }
}
