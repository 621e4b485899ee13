/*
 * Gives ButterKnife a way to bind a TimerSetupFragment: bind creates a
 * TimerSetupFragment_ViewBinding, which does the lookups and serves as the Unbinder.
 */
package com.taltazo.tittle.android.timer;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TimerSetupFragment_ViewBinder implements ViewBinder<TimerSetupFragment> {
  @Override
  public Unbinder bind(Finder finder, TimerSetupFragment target, Object source) {
    return new TimerSetupFragment_ViewBinding<>(target, finder, source);
  }
}
