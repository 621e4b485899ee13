package com.taltazo.tittle.android.paint;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

// Generated code from Butter Knife. Do not modify!
public class PaintActivity_ViewBinding<T extends PaintActivity> implements Unbinder {
  protected T target;

  public PaintActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.vToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'vToolbar'", Toolbar.class);
    target.vTextToolbarTitle = finder.findRequiredViewAsType(source, R.id.toolbar_title, "field 'vTextToolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vToolbar = null;
    target.vTextToolbarTitle = null;

    this.target = null;
  }
}
