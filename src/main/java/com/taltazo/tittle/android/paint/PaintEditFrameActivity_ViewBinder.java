/*
 * Creates the view binding that fills the edit-frame activity's view fields for the given source.
 */
package com.taltazo.tittle.android.paint;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings({ "unchecked", "deprecation" })
public final class PaintEditFrameActivity_ViewBinder implements ViewBinder<PaintEditFrameActivity> {
  @Override
  public Unbinder bind(final Finder finder, final PaintEditFrameActivity target, Object source) {
    return new PaintEditFrameActivity_ViewBinding<>(target, finder, source);
  }
}
