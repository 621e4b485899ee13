/*
 * Butter Knife entry point for AnimationShareSuccessFragment: bind creates an
 * AnimationShareSuccessFragment_ViewBinding, which looks up the views and is returned as the
 * Unbinder.
 */
package com.taltazo.tittle.android.animation.share;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class AnimationShareSuccessFragment_ViewBinder implements ViewBinder<AnimationShareSuccessFragment> {
  @Override
  public Unbinder bind(Finder finder, AnimationShareSuccessFragment target, Object source) {
    return new AnimationShareSuccessFragment_ViewBinding<>(target, finder, source);
  }
}
