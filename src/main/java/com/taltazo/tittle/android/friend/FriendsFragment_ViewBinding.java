/*
 * Fills FriendsFragment's four view fields from the given source when the fragment binds its
 * layout, and clears them on unbind.
 */
package com.taltazo.tittle.android.friend;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

public class FriendsFragment_ViewBinding<T extends FriendsFragment> implements Unbinder {
  protected T target;

  public FriendsFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup requires a view with that id and type. The quoted field name appears in the
    // error when the view is missing or mismatched.
    target.coordinatorLayout = finder.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.vRecyclerFriendList = finder.findRequiredViewAsType(source, R.id.friends_list, "field 'vRecyclerFriendList'", RecyclerView.class);
    target.vSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.friends_list_swipe_refresh_layout, "field 'vSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.vBtnAddFriend = finder.findRequiredViewAsType(source, R.id.friends_add_button, "field 'vBtnAddFriend'", Button.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Unbinding twice is rejected, because target is set to null at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.coordinatorLayout = null;
    target.vRecyclerFriendList = null;
    target.vSwipeRefreshLayout = null;
    target.vBtnAddFriend = null;

    this.target = null;
  }
}
