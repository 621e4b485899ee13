/*
 * Reports picked colors back to the host as six-digit hex strings without a leading '#'.
 */
package com.taltazo.tittle.android.main.colorpicker;

public interface ColorPickerCallback {
    void onColorSelected(String color);
    void onColorChanged(String color);
    void onRecentColorSelected(String color, int position);
}
