/*
 * Shows an 8×8 grid of dots for one 64-dot page of an animation frame and lets the user toggle
 * dots by touching or dragging across them. setDotViews rebuilds the 64 DotView children from the
 * frame's parsed data. dispatchTouchEvent hit-tests the touch point against those children and
 * toggles each dot it enters, using the color given to setCurrentColor. mLastSelectedDot carries
 * over between touch events, so one drag toggles a dot only once while the finger stays on it.
 */
package com.taltazo.tittle.android.paint.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.taltazo.tittle.android.animation.AnimationFrame;
import com.taltazo.tittle.android.animation.AnimationFrameData;

public class DotGridLayout extends GridLayout {
    /**
     * Hex color without "#", since DotView prepends one; it must be set before a touch reaches an
     * uncolored dot.
     */
    private String mColor;

    private int mLastSelectedDot = -1;

    public DotGridLayout(Context context) {
        super(context);
        init();
    }

    public DotGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DotGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setColumnCount(8);
        setRowCount(8);
        invalidate();
    }

    public void setDotViews(int page, AnimationFrame animationFrame) {
        removeAllViews();

        // The entry for dot i of page p is at p*64+i, so page 1 reads entries 64 to 127; a null
        // entry leaves that dot uncolored.
        for (int i = 0; i < 64; i++) {
            DotView dotView = new DotView(getContext());
            dotView.setTag(i);
            // Zero width and height with weight 1 in both specs make the 64 cells share the grid's
            // space evenly.
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f));
            layoutParams.width = 0;
            layoutParams.height = 0;
            dotView.setLayoutParams(layoutParams);

            AnimationFrameData frameData = animationFrame.getParsedDataList().get(page * 64 + i);
            if (null != frameData) {
                int color = Color.rgb(frameData.getRed(), frameData.getGreen(), frameData.getBlue());
                dotView.setColor(color);
            }

            addView(dotView);
        }
    }

    public void setCurrentColor(String color) {
        mColor = color;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super.dispatchTouchEvent is never called, so the DotView children get no touch events
        // themselves; all toggling happens here.
        if (ev.getAction() != MotionEvent.ACTION_UP) {
            float pointX = ev.getX();
            float pointY = ev.getY();

            for (int i = 0, childrenCount = getChildCount(); i < childrenCount; i++) {
                DotView dotView = (DotView) getChildAt(i);
                // The bounds test is strict, so a point exactly on a dot's border matches no dot.
                // Staying on the same dot during a drag is skipped, but after moving from dot 5 to
                // dot 6, going back to 5 toggles it again.
                if (pointX > dotView.getLeft() && pointX < dotView.getRight()
                        && pointY > dotView.getTop() && pointY < dotView.getBottom()
                        && mLastSelectedDot != i) {
                    mLastSelectedDot = i;
                    dotView.setColor(mColor);
                    return true;
                }
            }
        } else {
            // Lifting the finger clears the last dot, so the next touch can toggle that same dot
            // again.
            mLastSelectedDot = -1;
            return true;
        }

        return false;
    }
}
