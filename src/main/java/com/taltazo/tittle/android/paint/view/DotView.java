/*
 * An ImageView showing the frame dot drawable that toggles a color tint on and off, and reports
 * the last applied color as RGB channels.
 */
package com.taltazo.tittle.android.paint.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.taltazo.tittle.android.R;

public class DotView extends ImageView {
    private int mColor;

    private boolean isColored;

    public DotView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setImageResource(R.drawable.frame_dot);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    /**
     * This toggles: a colored dot is cleared whatever color is passed, and an uncolored one is
     * tinted. SRC_ATOP tints only the drawable's drawn pixels.
     */
    public void setColor(String color) {
        if (isColored) {
            clearColorFilter();
        } else {
            mColor = Color.parseColor("#" + color);
            setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
        }

        isColored = !isColored;
    }

    public void setColor(int color) {
        // Alpha is masked off and six uppercase hex digits are formed; for example, 0xFF00A0FF
        // becomes "00A0FF".
        setColor(String.format("%06X", (color & 0xFFFFFF)));
    }

    public boolean isColored() {
        return isColored;
    }

    /**
     * The channels come from the last color applied, which is kept after the tint is cleared.
     */
    public int getRed() {
        return Color.red(mColor);
    }

    public int getGreen() {
        return Color.green(mColor);
    }

    public int getBlue() {
        return Color.blue(mColor);
    }
}
