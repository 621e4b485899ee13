/*
 * Builds a SecondFunctionPageFragment_ViewBinding for the fragment and view source, and returns it
 * as the Unbinder that later clears those fields.
 */
package com.taltazo.tittle.android.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SecondFunctionPageFragment_ViewBinder implements ViewBinder<SecondFunctionPageFragment> {
  @Override public Unbinder bind(Finder finder, SecondFunctionPageFragment target, Object source) {
    return new SecondFunctionPageFragment_ViewBinding<>(target, finder, source);
  }
}
