/*
 * Butter Knife entry point for AnimationShareFragment: bind creates an
 * AnimationShareFragment_ViewBinding, which does the view lookups and serves as the Unbinder.
 */
package com.taltazo.tittle.android.animation.share;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class AnimationShareFragment_ViewBinder implements ViewBinder<AnimationShareFragment> {
  @Override
  public Unbinder bind(Finder finder, AnimationShareFragment target, Object source) {
    return new AnimationShareFragment_ViewBinding<>(target, finder, source);
  }
}
