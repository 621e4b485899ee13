/*
 * Hands ButterKnife a MainActivity_ViewBinding for the given target, finder and source, which
 * performs MainActivity's view lookups.
 */
package com.taltazo.tittle.android.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MainActivity_ViewBinder implements ViewBinder<MainActivity> {
  @Override
  public Unbinder bind(Finder finder, MainActivity target, Object source) {
    return new MainActivity_ViewBinding<>(target, finder, source);
  }
}
