/*
 * Connects TimerSetupFragment's view fields to the views of a layout and later releases them. The
 * constructor looks each id up in the source through the given Finder and assigns the matching
 * field, casting for the typed ones. unbind sets those same fields back to null and drops its own
 * reference to the fragment, so it can run only once.
 */
package com.taltazo.tittle.android.timer;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;
import com.lb.auto_fit_textview.AutoResizeTextView;

public class TimerSetupFragment_ViewBinding<T extends TimerSetupFragment> implements Unbinder {
  /**
   * Holds the fragment until unbind; null afterward marks the bindings as cleared.
   */
  protected T target;

  public TimerSetupFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredView fails when an id is absent from the source and uses the quoted field
    // description in its message, so a layout missing any of these views stops binding here.
    target.vRowTimerSetupActionType = finder.findRequiredView(source, R.id.timer_setup_action_type_row, "field 'vRowTimerSetupActionType'");
    target.vRowTimerSetupActionRepeat = finder.findRequiredView(source, R.id.timer_setup_action_repeat_row, "field 'vRowTimerSetupActionRepeat'");
    // The typed lookups also cast the found view to the given class so it fits the field's
    // declared type.
    target.vTextTimerSetupAction = finder.findRequiredViewAsType(source, R.id.timer_setup_action, "field 'vTextTimerSetupAction'", TextView.class);
    target.vSwitchSetupWholeDay = finder.findRequiredViewAsType(source, R.id.timer_setup_whole_day_switch, "field 'vSwitchSetupWholeDay'", Switch.class);
    target.vImageStartToEnd = finder.findRequiredViewAsType(source, R.id.timer_setup_start_to_end_image, "field 'vImageStartToEnd'", ImageView.class);
    target.vLayoutSetupDateTimeStart = finder.findRequiredViewAsType(source, R.id.timer_setup_datetime_start, "field 'vLayoutSetupDateTimeStart'", LinearLayout.class);
    target.vLayoutSetupDateTimeEnd = finder.findRequiredViewAsType(source, R.id.timer_setup_datetime_end, "field 'vLayoutSetupDateTimeEnd'", LinearLayout.class);
    target.vTextTimerSetupTimeStart = finder.findRequiredViewAsType(source, R.id.timer_setup_time_start, "field 'vTextTimerSetupTimeStart'", AutoResizeTextView.class);
    target.vTextTimerSetupDateStart = finder.findRequiredViewAsType(source, R.id.timer_setup_date_start, "field 'vTextTimerSetupDateStart'", AutoResizeTextView.class);
    target.vTextTimerSetupTimeEnd = finder.findRequiredViewAsType(source, R.id.timer_setup_time_end, "field 'vTextTimerSetupTimeEnd'", AutoResizeTextView.class);
    target.vTextTimerSetupDateEnd = finder.findRequiredViewAsType(source, R.id.timer_setup_date_end, "field 'vTextTimerSetupDateEnd'", AutoResizeTextView.class);
    target.vTextRepeatMode = finder.findRequiredViewAsType(source, R.id.timer_repeat_mode, "field 'vTextRepeatMode'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of quietly doing nothing, since target was nulled on the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // From here on the fragment's view fields are null, so code that touches them, such as the row
    // listeners or showTimerInfo, must not run until the views are bound again.
    target.vRowTimerSetupActionType = null;
    target.vRowTimerSetupActionRepeat = null;
    target.vTextTimerSetupAction = null;
    target.vSwitchSetupWholeDay = null;
    target.vImageStartToEnd = null;
    target.vLayoutSetupDateTimeStart = null;
    target.vLayoutSetupDateTimeEnd = null;
    target.vTextTimerSetupTimeStart = null;
    target.vTextTimerSetupDateStart = null;
    target.vTextTimerSetupTimeEnd = null;
    target.vTextTimerSetupDateEnd = null;
    target.vTextRepeatMode = null;

    this.target = null;
  }
}
