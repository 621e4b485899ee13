/*
 * Builds the view binding for a TimerActionViewHolder by handing the holder, the finder and the
 * source view to the matching binding's constructor.
 */
package com.taltazo.tittle.android.timer;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TimerActionTypeAdapter$TimerActionViewHolder_ViewBinder implements ViewBinder<TimerActionTypeAdapter.TimerActionViewHolder> {
  @Override
  public Unbinder bind(Finder finder, TimerActionTypeAdapter.TimerActionViewHolder target, Object source) {
    return new TimerActionTypeAdapter$TimerActionViewHolder_ViewBinding<>(target, finder, source);
  }
}
