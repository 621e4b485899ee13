/*
 * Finds the activity's WebView and pause button by id, stores them in the activity's fields and
 * routes pause clicks to onPausePreviewClick(); unbind() reverses each of these steps.
 */
package com.taltazo.tittle.android.paint;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

public class FullscreenPaintPreviewActivity_ViewBinding<T extends FullscreenPaintPreviewActivity> implements Unbinder {
  protected T target;

  /**
   * Kept here so unbind() can still remove the click listener after the activity's field has been
   * cleared.
   */
  private View vBtnPreviewPauseView;

  public FullscreenPaintPreviewActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.vWebPreview = finder.findRequiredViewAsType(source, R.id.webViewFullscreenPreview, "field 'vWebPreview'", WebView.class);
    view = finder.findRequiredView(source, R.id.btnInAppPreviewPause, "field 'vBtnPreviewPause' and method 'onPausePreviewClick'");
    target.vBtnPreviewPause = finder.castView(view, R.id.btnInAppPreviewPause, "field 'vBtnPreviewPause'", ImageView.class);
    vBtnPreviewPauseView = view;
    // DebouncingOnClickListener drops clicks that follow each other too quickly, so a double tap
    // does not send the pause scripts twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPausePreviewClick();
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because target is nulled at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vWebPreview = null;
    target.vBtnPreviewPause = null;

    vBtnPreviewPauseView.setOnClickListener(null);
    vBtnPreviewPauseView = null;

    this.target = null;
  }
}
