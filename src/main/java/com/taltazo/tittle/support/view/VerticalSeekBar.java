/*
 * Swaps width and height throughout: the superclass measures, lays out and draws a horizontal bar
 * of the swapped size. onDraw then rotates it so that its start sits at the bottom. Touches bypass
 * the superclass and are turned into progress in trackTouch.
 */
package com.taltazo.tittle.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn bottom to top. Touches are tracked here, so the listener gets
 * onStartTrackingTouch on press and onStopTrackingTouch on release, as a plain SeekBar gives.
 * The range is 0..255 unless the layout sets android:max.
 */
public class VerticalSeekBar extends SeekBar {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only an explicit android:max in the layout overrides the 255 default; a max coming from
        // a style is overwritten, since only the layout attribute is read.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "max") == null) {
            setMax(255);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass sizes its track and thumb for a horizontal bar of length h.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The superclass measured with the specs swapped, so its result is swapped back to this
        // view's size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90 degree rotation the bar would lie above the view; shifting by the height
        // brings it back, with progress 0 at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    /**
     * Also moves the thumb, which the rotated layout does not do by itself.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-runs the size pass, which goes through the swap above, so the thumb is placed again
        // for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    private void trackTouch(MotionEvent event) {
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        if (available <= 0) {
            return;
        }
        // Distance above the bottom padding edge as a share of the track. For example, height 200,
        // no padding and a touch at y 50 give 150/200 of max 255, which rounds to 191.
        float fromBottom = getHeight() - getPaddingBottom() - event.getY();
        int progress = Math.round(getMax() * fromBottom / available);
        // Touches above or below the track clamp to max or 0.
        setProgress(Math.max(0, Math.min(getMax(), progress)));
    }
}
