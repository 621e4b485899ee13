/*
 * Builds the binding for a TimerAnimationViewHolder by passing the holder, finder and source view
 * to its binding, which also fills the shared row views.
 */
package com.taltazo.tittle.android.timer;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TimerActionTypeAdapter$TimerAnimationViewHolder_ViewBinder implements ViewBinder<TimerActionTypeAdapter.TimerAnimationViewHolder> {
  @Override
  public Unbinder bind(Finder finder, TimerActionTypeAdapter.TimerAnimationViewHolder target,
      Object source) {
    return new TimerActionTypeAdapter$TimerAnimationViewHolder_ViewBinding<>(target, finder, source);
  }
}
