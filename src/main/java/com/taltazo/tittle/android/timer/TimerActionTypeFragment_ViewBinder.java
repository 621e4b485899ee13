package com.taltazo.tittle.android.timer;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Returns the binding that fills this fragment's grid and column count from source.
 */
public final class TimerActionTypeFragment_ViewBinder implements ViewBinder<TimerActionTypeFragment> {
  @Override public Unbinder bind(Finder finder, TimerActionTypeFragment target, Object source) {
    return new TimerActionTypeFragment_ViewBinding<>(target, finder, source);
  }
}
