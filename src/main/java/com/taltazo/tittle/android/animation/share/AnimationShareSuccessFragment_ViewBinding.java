/*
 * Fills the success fragment's message text and close button from the inflated view when
 * constructed and clears both on unbind. The lookups are required and typed, so a missing id or a
 * wrong widget class fails at bind time.
 */
package com.taltazo.tittle.android.animation.share;

import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

// Generated code from Butter Knife. Do not modify!
public class AnimationShareSuccessFragment_ViewBinding<T extends AnimationShareSuccessFragment> implements Unbinder {
  protected T target;

  public AnimationShareSuccessFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.vTextShareSuccessMessage = finder.findRequiredViewAsType(source, R.id.animation_share_success_message, "field 'vTextShareSuccessMessage'", TextView.class);
    target.vBtnShareSuccess = finder.findRequiredViewAsType(source, R.id.animation_share_success_button, "field 'vBtnShareSuccess'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // One-shot: target is nulled at the end, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vTextShareSuccessMessage = null;
    target.vBtnShareSuccess = null;

    this.target = null;
  }
}
