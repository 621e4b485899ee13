/*
 * Assigns the fragment's DotGridLayout from the source by id and clears it again on unbind().
 */
package com.taltazo.tittle.android.paint;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.paint.view.DotGridLayout;

public class EditPaintFrameFragment_ViewBinding<T extends EditPaintFrameFragment> implements Unbinder {
  protected T target;

  public EditPaintFrameFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Fails, naming the field, if the source lacks the id or the view is not a DotGridLayout.
    target.vGridFrameDot = finder.findRequiredViewAsType(source, R.id.paint_frame_grid_dot, "field 'vGridFrameDot'", DotGridLayout.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind() throws, since target is nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vGridFrameDot = null;

    this.target = null;
  }
}
