/*
 * Finds the five views of the timer list layout in the source and stores them in the fragment's
 * fields, and unbind sets those fields back to null. One instance covers a single bind followed by
 * a single unbind.
 */
package com.taltazo.tittle.android.timer;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

public class TimerListFragment_ViewBinding<T extends TimerListFragment> implements Unbinder {
  protected T target;

  public TimerListFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required and typed: a missing id, or a view of another class, makes the
    // finder fail with the field name quoted in the message.
    target.vListTimer = finder.findRequiredViewAsType(source, R.id.simple_recycler_list, "field 'vListTimer'", RecyclerView.class);
    target.vSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.simple_recycler_swipe_refresh, "field 'vSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.vHolderEmptyView = finder.findRequiredViewAsType(source, R.id.simple_recycler_empty_view, "field 'vHolderEmptyView'", LinearLayout.class);
    target.vImageEmpty = finder.findRequiredViewAsType(source, R.id.simple_recycler_empty_image, "field 'vImageEmpty'", ImageView.class);
    target.vTextEmpty = finder.findRequiredViewAsType(source, R.id.simple_recycler_empty_text, "field 'vTextEmpty'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Unbinding twice throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vListTimer = null;
    target.vSwipeRefreshLayout = null;
    target.vHolderEmptyView = null;
    target.vImageEmpty = null;
    target.vTextEmpty = null;

    // Clearing the target releases the fragment and marks this binding as used, which makes the
    // check above fail on any later call.
    this.target = null;
  }
}
