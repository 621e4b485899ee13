/*
 * Connects FriendDetailFragment to view binding by creating the binding object that fills its
 * annotated view fields from a source.
 */
package com.taltazo.tittle.android.friend;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FriendDetailFragment_ViewBinder implements ViewBinder<FriendDetailFragment> {
  @Override public Unbinder bind(Finder finder, FriendDetailFragment target, Object source) {
    return new FriendDetailFragment_ViewBinding<>(target, finder, source);
  }
}
