/*
 * Keeps the chosen colour both as an ARGB int and as HSV in mHsv. The touch handler and setColor
 * update both, and onDraw places the marker from the HSV values alone. The centre, radius and both
 * gradients are computed in onSizeChanged.
 */
package com.taltazo.tittle.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the angle picks the hue (red at 3 o'clock, clockwise) and the distance from the
 * centre the saturation, at full brightness. Dragging reports every change to the listener;
 * setColor moves the marker without reporting.
 */
public class ColorPicker extends View {
    /**
     * Red appears at both ends, so the sweep has no seam where 360 degrees meets 0.
     */
    private static final int[] HUES = new int[]{
            Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSaturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hue in degrees 0..360, saturation 0..1, value; it starts as white.
     */
    private final float[] mHsv = new float[]{0f, 0f, 1f};
    private int mColor = Color.WHITE;
    private float mCenterX;
    private float mCenterY;
    private float mRadius;
    private OnColorChangedListener mListener;

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkerPaint.setStyle(Paint.Style.STROKE);
        mMarkerPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mMarkerPaint.setColor(Color.BLACK);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public void setColor(int color) {
        mColor = color;
        Color.colorToHSV(color, mHsv);
        invalidate();
    }

    public int getColor() {
        return mColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCenterX = w / 2f;
        mCenterY = h / 2f;
        // Keeps three marker stroke widths clear so the marker, whose radius is two stroke widths,
        // stays inside the view at the rim. The floor of 1 keeps the gradient radius positive.
        // Example: a 300 px side with no padding at density 2 gives stroke 8 and radius 150 - 24 =
        // 126.
        mRadius = Math.max(1f, Math.min(w - getPaddingLeft() - getPaddingRight(),
                h - getPaddingTop() - getPaddingBottom()) / 2f - mMarkerPaint.getStrokeWidth() * 3);
        mWheelPaint.setShader(new SweepGradient(mCenterX, mCenterY, HUES, null));
        // White at the centre fades to transparent at the rim over the hue sweep, so colours grow
        // more saturated outward.
        mSaturationPaint.setShader(new RadialGradient(mCenterX, mCenterY, mRadius,
                Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mWheelPaint);
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mSaturationPaint);
        double angle = Math.toRadians(mHsv[0]);
        float distance = mHsv[1] * mRadius;
        canvas.drawCircle(mCenterX + (float) (Math.cos(angle) * distance),
                mCenterY + (float) (Math.sin(angle) * distance),
                mMarkerPaint.getStrokeWidth() * 2, mMarkerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a parent such as a pager or scroll view from taking the drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mCenterX;
                float dy = event.getY() - mCenterY;
                // atan2 with y growing downward gives -180..180 degrees, clockwise from 3 o'clock.
                // A touch straight above the centre (dx 0, dy -50) gives -90, which is stored as
                // 270.
                float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
                mHsv[0] = hue < 0 ? hue + 360f : hue;
                // A touch outside the wheel clamps to full saturation at its angle.
                mHsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / mRadius);
                mHsv[2] = 1f;
                mColor = Color.HSVToColor(mHsv);
                invalidate();
                if (mListener != null) {
                    mListener.onColorChanged(mColor);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
