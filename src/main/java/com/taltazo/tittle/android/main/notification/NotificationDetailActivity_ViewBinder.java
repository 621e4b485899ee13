/*
 * Gives ButterKnife the factory for NotificationDetailActivity's bindings; bind creates a
 * NotificationDetailActivity_ViewBinding that fills the activity's @BindView fields from the
 * source.
 */
package com.taltazo.tittle.android.main.notification;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NotificationDetailActivity_ViewBinder implements ViewBinder<NotificationDetailActivity> {
  @Override
  public Unbinder bind(Finder finder, NotificationDetailActivity target, Object source) {
    return new NotificationDetailActivity_ViewBinding<>(target, finder, source);
  }
}
