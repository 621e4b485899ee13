/*
 * Lets ButterKnife bind a ColorPickerDialogFragment by creating the ViewBinding that looks up and
 * assigns its four view fields.
 */
package com.taltazo.tittle.android.main.colorpicker;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ColorPickerDialogFragment_ViewBinder implements ViewBinder<ColorPickerDialogFragment> {
  @Override
  public Unbinder bind(Finder finder, ColorPickerDialogFragment target, Object source) {
    return new ColorPickerDialogFragment_ViewBinding<>(target, finder, source);
  }
}
