/*
 * Fills the animation holder's start and end date and time texts, their two container layouts, the
 * intensity text and the start-to-end divider, on top of the shared views the superclass binds,
 * and clears both sets on unbind. The ids match the lamp and weather bindings because every row
 * type inflates the same item layout.
 */
package com.taltazo.tittle.android.timer;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;
import com.lb.auto_fit_textview.AutoResizeTextView;

public class TimerActionTypeAdapter$TimerAnimationViewHolder_ViewBinding<T extends TimerActionTypeAdapter.TimerAnimationViewHolder> extends TimerActionTypeAdapter$TimerActionViewHolder_ViewBinding<T> {
  public TimerActionTypeAdapter$TimerAnimationViewHolder_ViewBinding(T target, Finder finder,
      Object source) {
    // The superclass constructor stores target and binds the shared views before these eight
    // lookups run.
    super(target, finder, source);

    target.vTextDateStart = finder.findRequiredViewAsType(source, R.id.timer_setup_date_start, "field 'vTextDateStart'", AutoResizeTextView.class);
    target.vTextTimeStart = finder.findRequiredViewAsType(source, R.id.timer_setup_time_start, "field 'vTextTimeStart'", AutoResizeTextView.class);
    target.vTextDateEnd = finder.findRequiredViewAsType(source, R.id.timer_setup_date_end, "field 'vTextDateEnd'", AutoResizeTextView.class);
    target.vTextTimeEnd = finder.findRequiredViewAsType(source, R.id.timer_setup_time_end, "field 'vTextTimeEnd'", AutoResizeTextView.class);
    target.vLayoutDatetimeStart = finder.findRequiredViewAsType(source, R.id.timer_setup_datetime_start, "field 'vLayoutDatetimeStart'", LinearLayout.class);
    target.vLayoutDatetimeEnd = finder.findRequiredViewAsType(source, R.id.timer_setup_datetime_end, "field 'vLayoutDatetimeEnd'", LinearLayout.class);
    target.vTextIntensity = finder.findRequiredViewAsType(source, R.id.item_timer_lamp_intensity, "field 'vTextIntensity'", TextView.class);
    target.vImageStartEndDivider = finder.findRequiredViewAsType(source, R.id.timer_setup_start_to_end_image, "field 'vImageStartEndDivider'", ImageView.class);
  }

  @Override
  public void unbind() {
    // target is copied before super.unbind() because that call nulls this.target; if the bindings
    // were already cleared, super.unbind() throws before any field below is touched.
    T target = this.target;
    super.unbind();

    target.vTextDateStart = null;
    target.vTextTimeStart = null;
    target.vTextDateEnd = null;
    target.vTextTimeEnd = null;
    target.vLayoutDatetimeStart = null;
    target.vLayoutDatetimeEnd = null;
    target.vTextIntensity = null;
    target.vImageStartEndDivider = null;
  }
}
