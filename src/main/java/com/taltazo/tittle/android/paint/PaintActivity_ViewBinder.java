/*
 * Creates the PaintActivity_ViewBinding that binds a PaintActivity's views from the given source.
 */
package com.taltazo.tittle.android.paint;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PaintActivity_ViewBinder implements ViewBinder<PaintActivity> {
  @Override public Unbinder bind(Finder finder, PaintActivity target, Object source) {
    return new PaintActivity_ViewBinding<>(target, finder, source);
  }
}
