/*
 * Fills the fragment's friend list and message field from the inflated view when constructed and
 * clears them on unbind. The lookups are required and typed, so a missing id or a wrong widget
 * class fails at bind time.
 */
package com.taltazo.tittle.android.animation.share;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

// Generated code from Butter Knife. Do not modify!
public class AnimationShareFragment_ViewBinding<T extends AnimationShareFragment> implements Unbinder {
  protected T target;

  public AnimationShareFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.vRecyclerFriendList = finder.findRequiredViewAsType(source, R.id.friends_list, "field 'vRecyclerFriendList'", RecyclerView.class);
    target.vEditShareMessage = finder.findRequiredViewAsType(source, R.id.animation_share_message, "field 'vEditShareMessage'", EditText.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // One-shot: target is nulled below, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vRecyclerFriendList = null;
    target.vEditShareMessage = null;

    this.target = null;
  }
}
