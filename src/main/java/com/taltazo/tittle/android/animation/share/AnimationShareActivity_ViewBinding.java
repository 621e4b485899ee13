/*
 * Fills AnimationShareActivity's five bound view fields by id when constructed and clears them on
 * unbind. Each lookup is required and typed, so a missing id or a wrong widget class fails at bind
 * time, and the quoted field name appears in the error.
 */
package com.taltazo.tittle.android.animation.share;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

// Generated code from Butter Knife. Do not modify!
public class AnimationShareActivity_ViewBinding<T extends AnimationShareActivity> implements Unbinder {
  /**
   * Holds the activity until unbind sets it to null.
   */
  protected T target;

  public AnimationShareActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.vBtnAnimationShareBack = finder.findRequiredViewAsType(source, R.id.animation_share_back_button, "field 'vBtnAnimationShareBack'", ImageButton.class);
    target.vImageAnimation = finder.findRequiredViewAsType(source, R.id.animation_share_image, "field 'vImageAnimation'", ImageView.class);
    target.vTextAnimationName = finder.findRequiredViewAsType(source, R.id.animation_share_name, "field 'vTextAnimationName'", TextView.class);
    target.vTextAnimationShareTitle = finder.findRequiredViewAsType(source, R.id.animation_share_title, "field 'vTextAnimationShareTitle'", TextView.class);
    target.vBtnAnimationSend = finder.findRequiredViewAsType(source, R.id.animation_share_send_button, "field 'vBtnAnimationSend'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding is one-shot: target is cleared at the end, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vBtnAnimationShareBack = null;
    target.vImageAnimation = null;
    target.vTextAnimationName = null;
    target.vTextAnimationShareTitle = null;
    target.vBtnAnimationSend = null;

    this.target = null;
  }
}
