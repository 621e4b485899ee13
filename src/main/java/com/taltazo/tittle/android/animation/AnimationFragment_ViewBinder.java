/*
 * Butter Knife entry point: it builds an AnimationFragment_ViewBinding, which fills the fragment's
 * bound views, and returns it as the Unbinder.
 */
package com.taltazo.tittle.android.animation;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class AnimationFragment_ViewBinder implements ViewBinder<AnimationFragment> {
  @Override public Unbinder bind(Finder finder, AnimationFragment target, Object source) {
    return new AnimationFragment_ViewBinding<>(target, finder, source);
  }
}
