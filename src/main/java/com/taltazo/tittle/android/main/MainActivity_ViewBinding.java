package com.taltazo.tittle.android.main;

import android.support.design.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  public MainActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.vCoordinatorLayout = finder.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'vCoordinatorLayout'", CoordinatorLayout.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vCoordinatorLayout = null;

    this.target = null;
  }
}
