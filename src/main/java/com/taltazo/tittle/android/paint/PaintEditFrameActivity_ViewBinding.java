/*
 * Fills the edit-frame activity's view fields by id when built, and clears them again in unbind.
 * Each field must be found with the stated type, or the finder throws.
 */
package com.taltazo.tittle.android.paint;

import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings({ "unchecked", "deprecation" })
public class PaintEditFrameActivity_ViewBinding<T extends PaintEditFrameActivity> implements Unbinder {
  protected T target;

  // Each lookup fails with an exception if the id is absent or the view is not of the named type;
  // the string names the field in that message.
  public PaintEditFrameActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.vListFrameNumber = finder.findRequiredViewAsType(source, R.id.edit_frame_number_grid, "field 'vListFrameNumber'", LinearLayout.class);
    target.vBtnPreviousFrame = finder.findRequiredViewAsType(source, R.id.edit_frame_previous_button, "field 'vBtnPreviousFrame'", Button.class);
    target.vBtnNextFrame = finder.findRequiredViewAsType(source, R.id.edit_frame_next_button, "field 'vBtnNextFrame'", Button.class);
    target.vToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'vToolbar'", Toolbar.class);
    target.vTextToolbarTitle = finder.findRequiredViewAsType(source, R.id.edit_frame_name, "field 'vTextToolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vListFrameNumber = null;
    target.vBtnPreviousFrame = null;
    target.vBtnNextFrame = null;
    target.vToolbar = null;
    target.vTextToolbarTitle = null;

    this.target = null;
  }
}
