/*
 * Looks up the four views of a timer grid item and stores them in the holder's fields, then sets
 * those fields back to null on unbind. One binding object serves a single bind followed by a
 * single unbind.
 */
package com.taltazo.tittle.android.timer;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.support.view.recyclerview.SquareItemView;

public class TimerGridAdapter$TimerActionViewHolder_ViewBinding<T extends TimerGridAdapter.TimerActionViewHolder> implements Unbinder {
  protected T target;

  public TimerGridAdapter$TimerActionViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required: if the source lacks the id, or the view has another type, the
    // finder fails and quotes the field name given here.
    target.vImageThumb = finder.findRequiredViewAsType(source, R.id.item_timer_thumb, "field 'vImageThumb'", ImageView.class);
    target.vImageSelectStatus = finder.findRequiredViewAsType(source, R.id.item_timer_select_status, "field 'vImageSelectStatus'", ImageView.class);
    target.vTextName = finder.findRequiredViewAsType(source, R.id.item_timer_name, "field 'vTextName'", TextView.class);
    target.vImageContainer = finder.findRequiredViewAsType(source, R.id.item_timer_container, "field 'vImageContainer'", SquareItemView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws instead of doing nothing, because the target is cleared at the end of
    // the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vImageThumb = null;
    target.vImageSelectStatus = null;
    target.vTextName = null;
    target.vImageContainer = null;

    this.target = null;
  }
}
