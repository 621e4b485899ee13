/*
 * Butter Knife entry point for AnimationShareActivity: bind creates an
 * AnimationShareActivity_ViewBinding, which does the view lookups and is returned as the Unbinder.
 */
package com.taltazo.tittle.android.animation.share;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class AnimationShareActivity_ViewBinder implements ViewBinder<AnimationShareActivity> {
  @Override
  public Unbinder bind(Finder finder, AnimationShareActivity target, Object source) {
    return new AnimationShareActivity_ViewBinding<>(target, finder, source);
  }
}
