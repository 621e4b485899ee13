/*
 * Finds the five row views shared by every timer-action holder by resource id and stores them in
 * the holder's fields, then sets them back to null on unbind. The animation, lamp, switch-off and
 * weather bindings extend this class, run this constructor first and chain their own unbind onto
 * it.
 */
package com.taltazo.tittle.android.timer;

import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;
import com.lb.auto_fit_textview.AutoResizeTextView;

public class TimerActionTypeAdapter$TimerActionViewHolder_ViewBinding<T extends TimerActionTypeAdapter.TimerActionViewHolder> implements Unbinder {
  protected T target;

  public TimerActionTypeAdapter$TimerActionViewHolder_ViewBinding(T target, Finder finder,
      Object source) {
    this.target = target;

    // Each required lookup fails at once if the id is missing from the source view or is not of
    // the given class, and the quoted text names the field in that error.
    target.vTextAction = finder.findRequiredViewAsType(source, R.id.item_action_name, "field 'vTextAction'", AutoResizeTextView.class);
    target.vImageActionSwitch = finder.findRequiredViewAsType(source, R.id.item_action_switch, "field 'vImageActionSwitch'", ImageView.class);
    target.vBtnItemDelete = finder.findRequiredViewAsType(source, R.id.item_timer_action_delete, "field 'vBtnItemDelete'", ImageView.class);
    target.vHolderRepeatMode = finder.findRequiredViewAsType(source, R.id.item_timer_repeat_mode, "field 'vHolderRepeatMode'", LinearLayout.class);
    target.vBtnDetail = finder.findRequiredViewAsType(source, R.id.item_timer_detail_btn, "field 'vBtnDetail'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of this method, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vTextAction = null;
    target.vImageActionSwitch = null;
    target.vBtnItemDelete = null;
    target.vHolderRepeatMode = null;
    target.vBtnDetail = null;

    this.target = null;
  }
}
