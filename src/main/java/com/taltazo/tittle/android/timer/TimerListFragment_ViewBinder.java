/*
 * Gives ButterKnife its entry point for TimerListFragment: bind creates a
 * TimerListFragment_ViewBinding, and the caller uses its unbind to release the views.
 */
package com.taltazo.tittle.android.timer;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TimerListFragment_ViewBinder implements ViewBinder<TimerListFragment> {
  @Override public Unbinder bind(Finder finder, TimerListFragment target, Object source) {
    return new TimerListFragment_ViewBinding<>(target, finder, source);
  }
}
