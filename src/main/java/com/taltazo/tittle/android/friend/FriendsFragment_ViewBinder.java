/*
 * Connects FriendsFragment to view binding by creating the binding object that fills its annotated
 * view fields.
 */
package com.taltazo.tittle.android.friend;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FriendsFragment_ViewBinder implements ViewBinder<FriendsFragment> {
  @Override public Unbinder bind(Finder finder, FriendsFragment target, Object source) {
    return new FriendsFragment_ViewBinding<>(target, finder, source);
  }
}
