/*
 * Gives every RecyclerView item the same gap on all four sides. The gap is a dimension resource
 * read once and rounded to whole pixels. Neighbouring items therefore sit two gaps apart, and
 * outer items keep one gap to the list's edge.
 */
package com.taltazo.tittle.support.view.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same space, a dimension resource, on all four sides of every item.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int mItemOffset;

    public ItemOffsetDecoration(Context context, @DimenRes int itemOffsetId) {
        // getDimensionPixelSize converts the resource to an int pixel size for the current
        // density. Because the field is final, a change needs a new decoration.
        mItemOffset = context.getResources().getDimensionPixelSize(itemOffsetId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
