/*
 * Butter Knife entry point for NotificationFragment: bind creates a
 * NotificationFragment_ViewBinding that fills the fragment's view fields from the given source.
 */
package com.taltazo.tittle.android.main.notification;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NotificationFragment_ViewBinder implements ViewBinder<NotificationFragment> {
  @Override public Unbinder bind(Finder finder, NotificationFragment target, Object source) {
    return new NotificationFragment_ViewBinding<>(target, finder, source);
  }
}
