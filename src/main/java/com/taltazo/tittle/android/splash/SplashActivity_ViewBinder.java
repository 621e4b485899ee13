/*
 * Lets ButterKnife bind SplashActivity: each bind call builds a SplashActivity_ViewBinding from
 * the given finder and source.
 */
package com.taltazo.tittle.android.splash;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SplashActivity_ViewBinder implements ViewBinder<SplashActivity> {
  @Override public Unbinder bind(Finder finder, SplashActivity target, Object source) {
    return new SplashActivity_ViewBinding<>(target, finder, source);
  }
}
