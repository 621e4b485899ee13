/*
 * Fills the four @BindView fields of NotificationFragment from the inflated view and clears them
 * on unbind. The constructor looks up each view by id through the Finder and checks its type.
 * unbind nulls those fields and forgets the target, so a second unbind throws.
 */
package com.taltazo.tittle.android.main.notification;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

public class NotificationFragment_ViewBinding<T extends NotificationFragment> implements Unbinder {
  protected T target;

  public NotificationFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type; the quoted
    // field name appears in that error.
    target.vListNotification = finder.findRequiredViewAsType(source, R.id.notification_list, "field 'vListNotification'", RecyclerView.class);
    target.vBtnControl = finder.findRequiredViewAsType(source, R.id.notification_control_button, "field 'vBtnControl'", ViewGroup.class);
    target.vTextNotificationCount = finder.findRequiredViewAsType(source, R.id.notification_count, "field 'vTextNotificationCount'", TextView.class);
    target.vTextNotificationName = finder.findRequiredViewAsType(source, R.id.notification_control_button_title, "field 'vTextNotificationName'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vListNotification = null;
    target.vBtnControl = null;
    target.vTextNotificationCount = null;
    target.vTextNotificationName = null;

    // Dropping the target marks the bindings as cleared for the check above.
    this.target = null;
  }
}
