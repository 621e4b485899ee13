/*
 * Connects ButterKnife's binding entry point to the grid item holder: bind passes the finder,
 * holder and source view to a new binding object, which the caller keeps so it can unbind later.
 */
package com.taltazo.tittle.android.timer;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TimerGridAdapter$TimerActionViewHolder_ViewBinder implements ViewBinder<TimerGridAdapter.TimerActionViewHolder> {
  @Override public Unbinder bind(Finder finder, TimerGridAdapter.TimerActionViewHolder target, Object source) {
    return new TimerGridAdapter$TimerActionViewHolder_ViewBinding<>(target, finder, source);
  }
}
