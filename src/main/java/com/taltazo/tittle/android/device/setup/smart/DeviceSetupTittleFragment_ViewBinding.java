/*
 * Binds the setup GIF view of a DeviceSetupTittleFragment, or of a subclass, from the given
 * source. The view is required, so the layout must contain device_setup_gif_image. unbind nulls
 * the field and the target, so a second unbind throws IllegalStateException.
 */
package com.taltazo.tittle.android.device.setup.smart;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.support.view.GifMovieView;

public class DeviceSetupTittleFragment_ViewBinding<T extends DeviceSetupTittleFragment> implements Unbinder {
  protected T target;

  public DeviceSetupTittleFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.vGifSetup = finder.findRequiredViewAsType(source, R.id.device_setup_gif_image, "field 'vGifSetup'", GifMovieView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vGifSetup = null;

    this.target = null;
  }
}
