/*
 * Sets the four @BindView fields of an AnimationFragment from its inflated layout, and sets them
 * back to null on unbind.
 */
package com.taltazo.tittle.android.animation;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

// Generated code from Butter Knife. Do not modify!
public class AnimationFragment_ViewBinding<T extends AnimationFragment> implements Unbinder {
  protected T target;

  public AnimationFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Fails at bind time if an id is missing or has another view type; the message names the
    // field.
    target.vRecyclerAnimationGroup = finder.findRequiredViewAsType(source, R.id.animation_group_grid, "field 'vRecyclerAnimationGroup'", RecyclerView.class);
    target.vTextModeTitle = finder.findRequiredViewAsType(source, R.id.detail_mode_title, "field 'vTextModeTitle'", TextView.class);
    target.vRecyclerAnimation = finder.findRequiredViewAsType(source, R.id.animation_grid, "field 'vRecyclerAnimation'", RecyclerView.class);
    target.vBtnAnimationShare = finder.findRequiredViewAsType(source, R.id.animation_share_button, "field 'vBtnAnimationShare'", Button.class);
  }

  /**
   * Works once only, because target is set to null at the end and a second call throws.
   */
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vRecyclerAnimationGroup = null;
    target.vTextModeTitle = null;
    target.vRecyclerAnimation = null;
    target.vBtnAnimationShare = null;

    this.target = null;
  }
}
