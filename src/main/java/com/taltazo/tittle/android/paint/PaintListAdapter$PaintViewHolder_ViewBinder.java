/*
 * Creates the view binding that fills the paint list item holder's view fields for the given
 * source.
 */
package com.taltazo.tittle.android.paint;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings({ "unchecked", "deprecation" })
public final class PaintListAdapter$PaintViewHolder_ViewBinder implements ViewBinder<PaintListAdapter.PaintViewHolder> {
  @Override
  public Unbinder bind(final Finder finder, final PaintListAdapter.PaintViewHolder target, Object source) {
    return new PaintListAdapter$PaintViewHolder_ViewBinding<>(target, finder, source);
  }
}
