/*
 * Fills the fragment's list and refresh-layout fields from the inflated view by id, failing if
 * either view is absent or of the wrong type; unbind sets them back to null.
 */
package com.taltazo.tittle.android.paint;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

// Generated code from Butter Knife. Do not modify!
public class PaintListFragment_ViewBinding<T extends PaintListFragment> implements Unbinder {
  protected T target;

  public PaintListFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.vListUserPaint = finder.findRequiredViewAsType(source, R.id.simple_recycler_list, "field 'vListUserPaint'", RecyclerView.class);
    target.vSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.simple_recycler_refresh, "field 'vSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vListUserPaint = null;
    target.vSwipeRefreshLayout = null;

    this.target = null;
  }
}
