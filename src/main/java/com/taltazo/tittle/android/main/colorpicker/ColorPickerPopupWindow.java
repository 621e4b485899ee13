/*
 * Shows a full-screen, focusable popup of up to six saved recent colors; tapping one sends its
 * stored hex string to ColorPickerCallback.onColorChanged. The constructor inflates the layout,
 * then makes the close button, the background area and the back key each dismiss the popup, then
 * fills the grid. loadColors refills the grid from ColorPrefs whenever the saved colors may have
 * changed.
 */
package com.taltazo.tittle.android.main.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.support.utils.ColorPrefs;
import com.taltazo.tittle.support.view.SquareImageButton;

public class ColorPickerPopupWindow extends PopupWindow {
    private ImageButton vBtnClose;
    private FrameLayout vStubOutsidePopup;
    private ColorPickerCallback mCallback;
    private ColorPrefs colorPrefs = ColorPrefs.getInstance();

    public ColorPickerPopupWindow(Context context, ColorPickerCallback callback) {
        super(context);
        this.mCallback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_color_favourite, null, false);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.PopupAnimation);
        // A non-null background lets the popup handle outside touches, and a transparent one
        // leaves the look unchanged.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Focusable so the content view receives key events, which the back-key listener below
        // depends on.
        setFocusable(true);

        vBtnClose = (ImageButton) view.findViewById(R.id.btnColorFavouriteClose);
        vBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Taps on the full-screen background area close the popup the same way as an outside
        // touch.
        vStubOutsidePopup = (FrameLayout) view.findViewById(R.id.flPopupBackground);
        vStubOutsidePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        updateGridColorMemory((ViewGroup) view.findViewById(R.id.holderColorPickerMemory));
        getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only BACK is consumed; it calls dismiss for both the key-down and key-up events.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Call this after the recent colors in ColorPrefs change, to refresh the grid; it also
     * replaces each slot's click listener.
     */
    public void loadColors() {
        updateGridColorMemory((ViewGroup) getContentView().findViewById(R.id.holderColorPickerMemory));
    }

    private void updateGridColorMemory(final ViewGroup vGridLayoutColorMemory) {
        for (int i = 0; i < 6; i++) {
            SquareImageButton vChildSelected = (SquareImageButton) vGridLayoutColorMemory.getChildAt(i);
            vChildSelected.setTag(i);
            // The index tag is read at click time, so a slot reports whatever color is stored at
            // that index then, not when the grid was filled.
            vChildSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null callback, taps on a slot do nothing.
                    if (mCallback != null)
                        mCallback.onColorChanged(colorPrefs.getRecentColor((int) v.getTag()));
                }
            });
            String recentColor = colorPrefs.getRecentColor(i, "");
            if (!TextUtils.isEmpty(recentColor)) {
                vChildSelected.setColorFilter(Color.parseColor("#" + colorPrefs.getRecentColor(i)));
                vChildSelected.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the empty slots' space, so filled slots stay in place.
                vChildSelected.setVisibility(View.INVISIBLE);
            }
        }
    }
}
