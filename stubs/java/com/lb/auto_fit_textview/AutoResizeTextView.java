/*
 * Stand-in for the AutoFitTextView library's AutoResizeTextView (com.lb.auto_fit_textview), which
 * no registry here serves. Written from this app's callers only: a TextView that shrinks its text
 * until it fits inside the view's bounds. The size set with setTextSize (or in the layout) is the
 * largest it uses.
 */
package com.lb.auto_fit_textview;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE_PX = 8f;

    private float mMaxTextSize;
    private boolean mFitting;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        mMaxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        super.setTextSize(unit, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
    }

    /**
     * Largest size, from the maximum down to the minimum, at which the text fits; the minimum
     * when even that does not fit.
     */
    private void fitText(int width, int height) {
        CharSequence text = getText();
        if (mFitting || width <= 0 || height <= 0 || text == null || text.length() == 0) {
            return;
        }
        float low = Math.min(MIN_TEXT_SIZE_PX, mMaxTextSize);
        float high = mMaxTextSize;
        TextPaint paint = new TextPaint(getPaint());
        if (!fits(text, paint, high, width, height)) {
            while (high - low > 0.5f) {
                float mid = (low + high) / 2f;
                if (fits(text, paint, mid, width, height)) {
                    low = mid;
                } else {
                    high = mid;
                }
            }
            high = low;
        }
        if (Math.abs(getTextSize() - high) > 0.1f) {
            mFitting = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, high);
            mFitting = false;
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        boolean singleLine = getMaxLines() == 1;
        if (singleLine && layout.getLineCount() > 1) {
            return false;
        }
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineWidth(i) > width) {
                return false;
            }
        }
        return layout.getHeight() <= height;
    }
}
