/*
 * Binds a TimerActionRepeatActivity by creating a TimerActionRepeatActivity_ViewBinding for the
 * given target and source, returned as its Unbinder.
 */
package com.taltazo.tittle.android.timer;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TimerActionRepeatActivity_ViewBinder implements ViewBinder<TimerActionRepeatActivity> {
  @Override public Unbinder bind(Finder finder, TimerActionRepeatActivity target, Object source) {
    return new TimerActionRepeatActivity_ViewBinding<>(target, finder, source);
  }
}
