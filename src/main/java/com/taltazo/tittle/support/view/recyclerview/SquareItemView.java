/*
 * Makes a FrameLayout take its height from its width by passing the width measure spec as both
 * specs, so a cell given width w measures w by w.
 */
package com.taltazo.tittle.support.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Grid item container as tall as it is wide.
 */
public class SquareItemView extends FrameLayout {

    public SquareItemView(Context context) {
        super(context);
    }

    public SquareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
