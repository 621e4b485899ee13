package com.taltazo.tittle.android.timer;

import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

/**
 * The toolbar is required: a missing id or a view of another type throws during binding.
 */
public class TimerActionTypeActivity_ViewBinding<T extends TimerActionTypeActivity> implements Unbinder {
  protected T target;

  public TimerActionTypeActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.vToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'vToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vToolbar = null;

    this.target = null;
  }
}
