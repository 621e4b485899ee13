/*
 * Lets ButterKnife bind the fragment: each bind call builds a
 * TimerActionAnimationOptionsFragment_ViewBinding that looks up its views in the given source.
 */
package com.taltazo.tittle.android.timer;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TimerActionAnimationOptionsFragment_ViewBinder implements ViewBinder<TimerActionAnimationOptionsFragment> {
  @Override
  public Unbinder bind(Finder finder, TimerActionAnimationOptionsFragment target, Object source) {
    return new TimerActionAnimationOptionsFragment_ViewBinding<>(target, finder, source);
  }
}
