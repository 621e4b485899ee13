/*
 * Assigns the fragment's four @BindView fields from a source view and clears them again on unbind.
 * The constructor does all the lookups. unbind nulls each field and drops the target, so it can
 * succeed only once per binding.
 */
package com.taltazo.tittle.android.main.colorpicker;

import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.support.view.ColorPicker;

import de.hdodenhof.circleimageview.CircleImageView;

public class ColorPickerDialogFragment_ViewBinding<T extends ColorPickerDialogFragment> implements Unbinder {
  protected T target;

  public ColorPickerDialogFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type; the quoted
    // string names the field in that error.
    target.vColorPicker = finder.findRequiredViewAsType(source, R.id.color_picker, "field 'vColorPicker'", ColorPicker.class);
    target.vImageCurrentColor = finder.findRequiredViewAsType(source, R.id.ivColorPickerCurrentColor, "field 'vImageCurrentColor'", CircleImageView.class);
    target.vGridLayoutColorMemory = finder.findRequiredViewAsType(source, R.id.holderColorPickerMemory, "field 'vGridLayoutColorMemory'", ViewGroup.class);
    target.vBtnAddRecentColor = finder.findRequiredViewAsType(source, R.id.btnAddRecentColor, "field 'vBtnAddRecentColor'", ImageButton.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vColorPicker = null;
    target.vImageCurrentColor = null;
    target.vGridLayoutColorMemory = null;
    target.vBtnAddRecentColor = null;

    this.target = null;
  }
}
