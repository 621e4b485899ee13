/*
 * Connects EditPaintFrameFragment to its binding: bind() creates an
 * EditPaintFrameFragment_ViewBinding that fills the fragment's grid field from the given source.
 */
package com.taltazo.tittle.android.paint;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class EditPaintFrameFragment_ViewBinder implements ViewBinder<EditPaintFrameFragment> {
  @Override public Unbinder bind(Finder finder, EditPaintFrameFragment target, Object source) {
    return new EditPaintFrameFragment_ViewBinding<>(target, finder, source);
  }
}
