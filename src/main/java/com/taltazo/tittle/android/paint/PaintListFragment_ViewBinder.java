/*
 * Butter Knife entry point that binds a PaintListFragment by creating its view binding for the
 * given source.
 */
package com.taltazo.tittle.android.paint;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class PaintListFragment_ViewBinder implements ViewBinder<PaintListFragment> {
  @Override
  public Unbinder bind(Finder finder, PaintListFragment target, Object source) {
    return new PaintListFragment_ViewBinding<>(target, finder, source);
  }
}
