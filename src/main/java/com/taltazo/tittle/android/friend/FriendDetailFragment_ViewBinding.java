/*
 * Fills FriendDetailFragment's five view fields by looking up each id in the given source, and
 * clears them again later. The constructor runs when the fragment binds its inflated layout, and
 * unbind reverses it exactly once.
 */
package com.taltazo.tittle.android.friend;

import android.support.design.widget.CoordinatorLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class FriendDetailFragment_ViewBinding<T extends FriendDetailFragment> implements Unbinder {
  protected T target;

  public FriendDetailFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup requires a view with that id and type. The quoted field name is used in the
    // error when the view is missing or has another type.
    target.vCoordinatorLayout = finder.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'vCoordinatorLayout'", CoordinatorLayout.class);
    target.vImageProfileBackgroundBlur = finder.findRequiredViewAsType(source, R.id.friend_profile_image_background_blur, "field 'vImageProfileBackgroundBlur'", ImageView.class);
    target.vImageProfile = finder.findRequiredViewAsType(source, R.id.friend_profile_image, "field 'vImageProfile'", CircleImageView.class);
    target.vTextFriendName = finder.findRequiredViewAsType(source, R.id.friend_detail_name, "field 'vTextFriendName'", TextView.class);
    target.vBtnRemove = finder.findRequiredViewAsType(source, R.id.friend_detail_remove_button, "field 'vBtnRemove'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind is rejected, because the first call sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vCoordinatorLayout = null;
    target.vImageProfileBackgroundBlur = null;
    target.vImageProfile = null;
    target.vTextFriendName = null;
    target.vBtnRemove = null;

    this.target = null;
  }
}
