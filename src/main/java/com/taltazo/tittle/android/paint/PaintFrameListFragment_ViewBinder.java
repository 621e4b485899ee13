/*
 * Creates the view binding that fills the frame list fragment's view fields for the given source.
 */
package com.taltazo.tittle.android.paint;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings({ "unchecked", "deprecation" })
public final class PaintFrameListFragment_ViewBinder implements ViewBinder<PaintFrameListFragment> {
  @Override
  public Unbinder bind(final Finder finder, final PaintFrameListFragment target, Object source) {
    return new PaintFrameListFragment_ViewBinding<>(target, finder, source);
  }
}
