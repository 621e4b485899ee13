/*
 * Binds one TimerActionTypeFragment: the constructor writes straight into the fragment's fields,
 * and unbind is the only other entry point, usable once.
 */
package com.taltazo.tittle.android.timer;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

/**
 * Binds the required grid view and reads the column count resource. Only the view is cleared on
 * unbind.
 */
public class TimerActionTypeFragment_ViewBinding<T extends TimerActionTypeFragment> implements Unbinder {
  protected T target;

  public TimerActionTypeFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    Resources res = finder.getContext(source).getResources();
    // findRequiredViewAsType fails at bind time when the layout lacks timer_action_grid or it is
    // not a RecyclerView.
    target.vGridTimerAction = finder.findRequiredViewAsType(source, R.id.timer_action_grid, "field 'vGridTimerAction'", RecyclerView.class);
    // The column count is a plain int, so it stays usable after unbind.
    target.mTimerListColumn = res.getInteger(R.integer.default_grid_column);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The first unbind nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vGridTimerAction = null;

    this.target = null;
  }
}
