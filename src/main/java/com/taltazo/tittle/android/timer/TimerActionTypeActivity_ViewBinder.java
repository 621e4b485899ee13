/*
 * Binds a TimerActionTypeActivity by creating a TimerActionTypeActivity_ViewBinding for the given
 * target and source, returned as its Unbinder.
 */
package com.taltazo.tittle.android.timer;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TimerActionTypeActivity_ViewBinder implements ViewBinder<TimerActionTypeActivity> {
  @Override public Unbinder bind(Finder finder, TimerActionTypeActivity target, Object source) {
    return new TimerActionTypeActivity_ViewBinding<>(target, finder, source);
  }
}
