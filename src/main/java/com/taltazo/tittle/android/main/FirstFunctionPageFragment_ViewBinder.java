/*
 * bind builds a FirstFunctionPageFragment_ViewBinding, which fills the fragment's view fields from
 * source at once and clears them later as the returned Unbinder.
 */
package com.taltazo.tittle.android.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FirstFunctionPageFragment_ViewBinder implements ViewBinder<FirstFunctionPageFragment> {
  @Override
  public Unbinder bind(Finder finder, FirstFunctionPageFragment target, Object source) {
    return new FirstFunctionPageFragment_ViewBinding<>(target, finder, source);
  }
}
