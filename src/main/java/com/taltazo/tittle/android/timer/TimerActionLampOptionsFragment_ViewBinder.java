/*
 * Binds a TimerActionLampOptionsFragment to its views by creating a
 * TimerActionLampOptionsFragment_ViewBinding for the given target and source, returned as its
 * Unbinder.
 */
package com.taltazo.tittle.android.timer;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TimerActionLampOptionsFragment_ViewBinder implements ViewBinder<TimerActionLampOptionsFragment> {
  @Override public Unbinder bind(Finder finder, TimerActionLampOptionsFragment target, Object source) {
    return new TimerActionLampOptionsFragment_ViewBinding<>(target, finder, source);
  }
}
