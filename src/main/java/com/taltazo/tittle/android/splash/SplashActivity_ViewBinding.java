package com.taltazo.tittle.android.splash;

import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

/**
 * Assigns the splash screen's video view from the inflated layout and clears it on unbind.
 */
public class SplashActivity_ViewBinding<T extends SplashActivity> implements Unbinder {
  protected T target;

  public SplashActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.vSplashVideo = finder.findRequiredViewAsType(source, R.id.splash_video, "field 'vSplashVideo'", VideoView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vSplashVideo = null;

    this.target = null;
  }
}
