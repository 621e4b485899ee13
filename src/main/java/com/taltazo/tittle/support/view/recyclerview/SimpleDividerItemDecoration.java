/*
 * Paints a line of fixed height and colour under each child the RecyclerView currently has laid
 * out. The line spans the list's width between its left and right padding. The constructor reads
 * the colour and height from resources once, and onDrawOver runs on every redraw, on top of the
 * items.
 */
package com.taltazo.tittle.support.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taltazo.tittle.android.R;

/**
 * Draws a thin line under each item of a vertical list, inset by the list's padding.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mHeight;

    public SimpleDividerItemDecoration(Context context) {
        mPaint.setColor(ContextCompat.getColor(context, R.color.list_divider));
        mHeight = context.getResources().getDimensionPixelSize(R.dimen.list_divider_height);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the child's bottom margin. getItemOffsets is not overridden,
            // so the line takes no space of its own and is painted over whatever lies there.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
