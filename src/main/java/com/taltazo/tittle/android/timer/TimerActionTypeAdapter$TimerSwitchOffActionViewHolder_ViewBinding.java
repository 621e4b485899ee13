/*
 * Binds the switch-off holder's one date, one time and one arrow view on top of the shared row
 * views, and clears them on unbind.
 */
package com.taltazo.tittle.android.timer;

import android.widget.ImageView;

import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;
import com.lb.auto_fit_textview.AutoResizeTextView;

public class TimerActionTypeAdapter$TimerSwitchOffActionViewHolder_ViewBinding<T extends TimerActionTypeAdapter.TimerSwitchOffActionViewHolder> extends TimerActionTypeAdapter$TimerActionViewHolder_ViewBinding<T> {
  public TimerActionTypeAdapter$TimerSwitchOffActionViewHolder_ViewBinding(T target,
      Finder finder, Object source) {
    super(target, finder, source);

    // vTextDate and vTextTime take the start-date and start-time ids and the arrow takes the
    // divider id, so this row uses the start slot of the shared layout.
    target.vTextDate = finder.findRequiredViewAsType(source, R.id.timer_setup_date_start, "field 'vTextDate'", AutoResizeTextView.class);
    target.vTextTime = finder.findRequiredViewAsType(source, R.id.timer_setup_time_start, "field 'vTextTime'", AutoResizeTextView.class);
    target.vImageStartEndArrow = finder.findRequiredViewAsType(source, R.id.timer_setup_start_to_end_image, "field 'vImageStartEndArrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    super.unbind();

    target.vTextDate = null;
    target.vTextTime = null;
    target.vImageStartEndArrow = null;
  }
}
