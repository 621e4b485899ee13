/*
 * Fills the four views of a paint list item holder by id when built, and clears them in unbind. A
 * missing id or a view of the wrong type makes the finder throw.
 */
package com.taltazo.tittle.android.paint;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings({ "unchecked", "deprecation" })
public class PaintListAdapter$PaintViewHolder_ViewBinding<T extends PaintListAdapter.PaintViewHolder> implements Unbinder {
  protected T target;

  public PaintListAdapter$PaintViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.vTextPaintName = finder.findRequiredViewAsType(source, R.id.item_paint_name, "field 'vTextPaintName'", TextView.class);
    target.vTextPaintModifiedDate = finder.findRequiredViewAsType(source, R.id.item_paint_modified_date, "field 'vTextPaintModifiedDate'", TextView.class);
    target.vImageSelectedIndicator = finder.findRequiredViewAsType(source, R.id.item_paint_selected_indicator, "field 'vImageSelectedIndicator'", ImageView.class);
    target.vImagePaintDetail = finder.findRequiredViewAsType(source, R.id.item_paint_detail, "field 'vImagePaintDetail'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vTextPaintName = null;
    target.vTextPaintModifiedDate = null;
    target.vImageSelectedIndicator = null;
    target.vImagePaintDetail = null;

    this.target = null;
  }
}
