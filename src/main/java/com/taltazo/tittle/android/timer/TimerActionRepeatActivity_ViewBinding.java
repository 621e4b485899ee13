/*
 * Looks up each of the activity's required views by id, casts it to the field's type and stores it
 * in the field. unbind sets all eight fields back to null and drops the target.
 */
package com.taltazo.tittle.android.timer;

import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.timer.view.TimerRepeatRowButton;

public class TimerActionRepeatActivity_ViewBinding<T extends TimerActionRepeatActivity> implements Unbinder {
  protected T target;

  public TimerActionRepeatActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source or the view has another type, and
    // the message names the quoted field. So once binding succeeds, vToolbar and the other fields
    // are non-null.
    target.vToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'vToolbar'", Toolbar.class);
    target.vBtnRepeatEveryYear = finder.findRequiredViewAsType(source, R.id.timer_setup_action_repeat_every_year_btn, "field 'vBtnRepeatEveryYear'", TimerRepeatRowButton.class);
    target.vBtnRepeatEveryMonth = finder.findRequiredViewAsType(source, R.id.timer_setup_action_repeat_every_month_btn, "field 'vBtnRepeatEveryMonth'", TimerRepeatRowButton.class);
    target.vHolderWeekday = finder.findRequiredViewAsType(source, R.id.timer_setup_action_repeat_weekday_holder, "field 'vHolderWeekday'", LinearLayout.class);
    // The weekly row is bound as a plain LinearLayout, not as a TimerRepeatRowButton like the
    // other rows.
    target.vBtnRepeatEveryWeek = finder.findRequiredViewAsType(source, R.id.timer_setup_action_repeat_every_week, "field 'vBtnRepeatEveryWeek'", LinearLayout.class);
    target.vBtnRepeatEveryDay = finder.findRequiredViewAsType(source, R.id.timer_setup_action_repeat_every_day_btn, "field 'vBtnRepeatEveryDay'", TimerRepeatRowButton.class);
    target.vBtnRepeatNever = finder.findRequiredViewAsType(source, R.id.timer_setup_action_repeat_never_btn, "field 'vBtnRepeatNever'", TimerRepeatRowButton.class);
    target.vImageWeekDaySelected = finder.findRequiredViewAsType(source, R.id.timer_repeat_weekday_selected, "field 'vImageWeekDaySelected'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vToolbar = null;
    target.vBtnRepeatEveryYear = null;
    target.vBtnRepeatEveryMonth = null;
    target.vHolderWeekday = null;
    target.vBtnRepeatEveryWeek = null;
    target.vBtnRepeatEveryDay = null;
    target.vBtnRepeatNever = null;
    target.vImageWeekDaySelected = null;

    this.target = null;
  }
}
