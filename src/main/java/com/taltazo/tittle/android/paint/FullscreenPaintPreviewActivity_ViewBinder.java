/*
 * Links FullscreenPaintPreviewActivity to its binding: bind() returns a
 * FullscreenPaintPreviewActivity_ViewBinding wired to the activity and the given source.
 */
package com.taltazo.tittle.android.paint;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FullscreenPaintPreviewActivity_ViewBinder implements ViewBinder<FullscreenPaintPreviewActivity> {
  @Override public Unbinder bind(Finder finder, FullscreenPaintPreviewActivity target, Object source) {
    return new FullscreenPaintPreviewActivity_ViewBinding<>(target, finder, source);
  }
}
