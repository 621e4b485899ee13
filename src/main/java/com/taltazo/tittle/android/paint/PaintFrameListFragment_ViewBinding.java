package com.taltazo.tittle.android.paint;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

// Generated code from Butter Knife. Do not modify!
public class PaintFrameListFragment_ViewBinding<T extends PaintFrameListFragment> implements Unbinder {
  protected T target;

  public PaintFrameListFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.vListFrame = finder.findRequiredViewAsType(source, R.id.simple_recycler_list, "field 'vListFrame'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vListFrame = null;

    this.target = null;
  }
}
