/*
 * Card-style switch that inflates its own content, reads its label, icon, gif, colour, guideline
 * and swipe settings from XML attributes, and reports taps and left swipes to listeners with its
 * view id. With swiping on, each move drags the inner content left by that move's delta, fires the
 * swipe listener when the drag crosses the indicator width, and release animates the content back.
 * setPressed animates elevation, swaps the icon for the gif, and animates a sibling Guideline's
 * percent between the inactive and active values; that guideline is found only in onMeasure.
 */
package com.taltazo.tittle.android.main;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.support.control.SwipeGestureListener;
import com.taltazo.tittle.support.utils.Version;
import com.taltazo.tittle.support.utils.ViewDisplayUtils;
import com.taltazo.tittle.support.view.GifMovieView;

/**
 * View that represents a switch on a toggle.
 */
public class TittleSwitch extends CardView implements View.OnTouchListener {

    /**
     * Elevation the shadow animates to while pressed; release animates back to 0.
     */
    private static final int MAX_ELEVATION = 20;

    /**
     * Own pressed flag read by isPressed(); setPressed stores it last and never passes it to the
     * superclass.
     */
    private boolean isPressed;

    private String name;
    private int drawableResId;
    private int gifResId;
    private int mGuidelineId;
    private GestureDetectorCompat mDetector;

    /**
     * Guideline percents for the pressed and released states; equal values, including both left at
     * the default 0, turn resizing off.
     */
    private float mActivePercent;
    private float mInactivePercent;
    /**
     * Colour resource id, not a colour value, resolved through getColor; 0 leaves the card's
     * default background.
     */
    private int mBackgroundColor;
    private boolean isSwipeEnabled;
    /**
     * Position of the previous touch event, overwritten on each move so deltas are per event.
     */
    private float eventX, eventY;
    /**
     * Target percent of the running resize animation, or null when none runs; boxed so null can
     * mark idle.
     */
    private Float mAnimatingTo;

    private LinearLayout vContentSwitch;
    private ImageView vImage;
    private ImageView vSwipeIndicator;
    private TextView vTextName;
    private GifMovieView vGifImage;
    private Guideline vGuideline;

    // listeners
    private OnSwitchClickListener mOnSwitchClickListener;
    private OnSwitchSwipeLeftListener mOnSwitchSwipeLeftListener;

    public TittleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreateView(context, attrs);
    }

    public TittleSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onCreateView(context, attrs);
    }

    /**
     * Order matters: inflation comes first so findViewById finds the children, attributes are read
     * before they are applied, and the detector exists before this view becomes its own touch
     * listener, because onTouch uses it without a null check.
     */
    private void onCreateView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.layout_tittle_switch, this);

        getLayoutAttribute(attrs);
        onCreateGestureListener();

        setCardElevation(0f);
        setRadius(0f);

        vImage = (ImageView) findViewById(R.id.tittle_switch_image);
        if (!isInEditMode()) {
            vImage.setImageResource(drawableResId);
        }

        vTextName = (TextView) findViewById(R.id.tittle_switch_name);
        // The label is made visible only when the attribute holds text; otherwise the text view
        // keeps its visibility from the inflated layout.
        if (!TextUtils.isEmpty(name)) {
            vTextName.setText(name);
            vTextName.setVisibility(VISIBLE);
        }

        vGifImage = (GifMovieView) findViewById(R.id.tittle_switch_gif_image);
        if (gifResId != 0) {
            vGifImage.setMovieResource(gifResId);
        }

        vContentSwitch = (LinearLayout) findViewById(R.id.llSwitchContent);
        if (mBackgroundColor != 0) {
            setCardBackgroundColor(getResources().getColor(mBackgroundColor));
            vContentSwitch.setBackgroundColor(getResources().getColor(mBackgroundColor));
        }

        vSwipeIndicator = (ImageView) findViewById(R.id.ivSwipeIndicator);
        setOnTouchListener(this);

        // Runs once after the first layout pass: the listener removes itself, then resets the
        // content to translation 0.
        final ViewTreeObserver vto = vContentSwitch.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from Jelly Bean, so older versions use
                // the earlier name.
                if (!Version.hasJellyBean()) {
                    vContentSwitch.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    vContentSwitch.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                vContentSwitch.setTranslationX(0);
            }

        });


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Looked up in the parent on every measure, so the parent must be a View containing the
        // guideline; before the first measure vGuideline is null and resizeSwitch returns early.
        vGuideline = (Guideline) ((View) getParent()).findViewById(mGuidelineId);
    }

    private void getLayoutAttribute(AttributeSet attrs) {

        // Without attributes, every setting keeps its field default: no label or resources, 0
        // percents, swiping off.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TittleSwitch);
            name = a.getString(R.styleable.TittleSwitch_label);
            gifResId = a.getResourceId(R.styleable.TittleSwitch_gifSrc, 0);
            drawableResId = a.getResourceId(R.styleable.TittleSwitch_iconSrc, 0);
            mGuidelineId = a.getResourceId(R.styleable.TittleSwitch_layoutGuideline, 0);
            mActivePercent = a.getFloat(R.styleable.TittleSwitch_percentActive, 0);
            mInactivePercent = a.getFloat(R.styleable.TittleSwitch_percentInactive, 0);
            mBackgroundColor = a.getResourceId(R.styleable.TittleSwitch_switchBackground, 0);
            isSwipeEnabled = a.getBoolean(R.styleable.TittleSwitch_switchSwipeEnabled, false);
            a.recycle();
        }
    }

    private void onCreateGestureListener() {
        // Only taps the detector confirms as single trigger the click listener, passing this
        // view's id so one listener can tell switches apart.
        mDetector = new GestureDetectorCompat(getContext(), new SwipeGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                if (mOnSwitchClickListener != null)
                    mOnSwitchClickListener.onSwitchClicked(getId());

                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // With swiping on, onSwipeEvent moves the content and then still forwards the event to the
        // detector, so taps keep working.
        return isSwipeEnabled ?
                onSwipeEvent(motionEvent) : mDetector.onTouchEvent(motionEvent);
    }

    /**
     * Handles the swipe gestures.
     *
     * @param motionEvent {@link MotionEvent}
     * @return boolean
     */
    private boolean onSwipeEvent(MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:
                eventX = motionEvent.getX();
                eventY = motionEvent.getY();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release or cancel animates the content from wherever it was dragged back to 0.
                createTranslationXAnimator().start();
                break;
            case MotionEvent.ACTION_MOVE:

                // Deltas since the previous event: a drag from x=200 to x=180 gives left=-20, a
                // leftward move.
                float left = motionEvent.getX() - eventX;
                float down = motionEvent.getY() - eventY;

                detectSwipeDirection(left, down);
                eventX = motionEvent.getX();
                eventY = motionEvent.getY();

                break;
        }

        return mDetector.onTouchEvent(motionEvent);
    }

    /**
     * Takes in to consideration only the swiping left, if
     * the content was moved further than the width of the swipe
     * indicator it fires the listener.
     *
     * @param left left
     * @param down down
     * @return boolean
     */
    private boolean detectSwipeDirection(float left, float down) {

        // Only moves that are more horizontal than vertical and go left count, so the content is
        // never dragged right.
        if (Math.abs(left) > Math.abs(down) && left < 0) {

            // The listener fires once per drag: on the move that takes the offset past the
            // indicator width.
            if (Math.abs(vContentSwitch.getTranslationX()) <= vSwipeIndicator.getWidth()
                    && Math.abs(vContentSwitch.getTranslationX() + left) > vSwipeIndicator.getWidth()) {
                // Example with a 100 px indicator: translation -90 and left -20 give 90 <= 100 and
                // 110 > 100, so the listener fires; the next move starts at -110 and fails the
                // first test.
                if (mOnSwitchSwipeLeftListener != null)
                    mOnSwitchSwipeLeftListener.onSwitchSwipedLeft(getId());
            }

            // The translation accumulates each delta, for example -90 plus -20 gives -110, with no
            // lower bound.
            vContentSwitch.setTranslationX(vContentSwitch.getTranslationX() + left);
        }
        // The caller ignores this result and returns the detector's answer instead.
        return true;
    }

    private ValueAnimator createTranslationXAnimator() {
        // A new animator is built on each release, starting from the current offset, whatever the
        // drag distance.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(vContentSwitch.getTranslationX(), 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                final float val = (float) valueAnimator.getAnimatedValue();
                vContentSwitch.setTranslationX(val);
            }
        });
        valueAnimator.setDuration(600);

        return valueAnimator;
    }

    @Override
    public boolean isPressed() {
        return isPressed;
    }

    @Override
    public void setPressed(boolean isPressed) {

        if (isPressed) {

            onCreateShadowAnimator((int) ViewCompat.getElevation(this), MAX_ELEVATION).start();
            // Resizing is skipped when both percents are equal, as when neither attribute is set.
            if (mInactivePercent != mActivePercent) {
                resizeSwitch(mActivePercent);
            }

            vImage.setVisibility(INVISIBLE);
            vGifImage.setVisibility(VISIBLE);

        } else {
            onCreateShadowAnimator((int) ViewCompat.getElevation(this), 0).start();
            if (mInactivePercent != mActivePercent) {
                resizeSwitch(mInactivePercent);
            }
            vImage.setVisibility(VISIBLE);
            vGifImage.setVisibility(INVISIBLE);
        }

        // The gif plays only while pressed; without a gif resource it is left untouched.
        if (gifResId != 0) {
            vGifImage.setPaused(!isPressed);
        }

        vTextName.setSelected(isPressed);

        this.isPressed = isPressed;

    }

    private void resizeSwitch(float endPercentage) {

        // No guideline yet: either onMeasure has not run, or no view in the parent has
        // mGuidelineId.
        if (vGuideline == null) {
            return;
        }

        if (getGuidelinePercentage() == endPercentage) {
            return;
        }

        // A resize already heading to the same target is left alone; the null check comes first
        // because comparing the Float with a float unboxes it. A different target starts another
        // animator from the current percent.
        if (mAnimatingTo != null && mAnimatingTo == endPercentage) {
            return;
        }

        onCreateResizeAnimator(getGuidelinePercentage(), endPercentage).start();
    }

    @NonNull
    private ValueAnimator onCreateResizeAnimator(final float startPercentage,
                                                 final float endPercentage) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startPercentage, endPercentage);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                final float val = (float) valueAnimator.getAnimatedValue();
                // Each frame writes the percent into the ConstraintLayout params and sets them
                // again so a new layout is requested; the guideline must sit in a ConstraintLayout
                // for this cast.
                final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) vGuideline.getLayoutParams();
                layoutParams.guidePercent = val;
                vGuideline.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                TittleSwitch.super.onAnimationStart();
                // Recorded at start; resizeSwitch reads it to skip a duplicate request.
                mAnimatingTo = endPercentage;
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                TittleSwitch.super.onAnimationEnd();
                // Only this animation's own target is cleared; a newer animation keeps its own.
                if (mAnimatingTo != null && mAnimatingTo == endPercentage) mAnimatingTo = null;
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                // Cancelling clears any target, so a later request for the same percent starts a
                // new animation.
                mAnimatingTo = null;
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });
        valueAnimator.setDuration(600);

        return valueAnimator;
    }

    /**
     * Returns the animator unstarted; setPressed starts it.
     */
    public ValueAnimator onCreateShadowAnimator(int start, final int endShadow) {
        return ViewDisplayUtils.onCreateShadowAnimator(this, start, endShadow);
    }

    private float getGuidelinePercentage() {
        ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) vGuideline.getLayoutParams();
        return param.guidePercent;
    }

    /**
     * Sets the listener for the switch tap event.
     *
     * @param mOnSwitchClickListener {@link OnSwitchClickListener}
     */
    public void setOnSwitchClickListener(OnSwitchClickListener mOnSwitchClickListener) {
        this.mOnSwitchClickListener = mOnSwitchClickListener;
    }

    /**
     * Sets the listener for the switch swipe left event.
     *
     * @param mOnSwitchSwipeLeftListener {@link OnSwitchSwipeLeftListener}
     */
    public void setOnSwitchSwipeLeftListener(OnSwitchSwipeLeftListener mOnSwitchSwipeLeftListener) {
        this.mOnSwitchSwipeLeftListener = mOnSwitchSwipeLeftListener;
    }

    public void setText(String text) {
        vTextName.setText(text);
    }

    public void setText(int resId) {
        vTextName.setText(resId);
    }

    /**
     * Used as a listener for the switch clicked.
     */
    public interface OnSwitchClickListener {
        void onSwitchClicked(int id);
    }

    /**
     * Used as a listener for the swipe left.
     */
    public interface OnSwitchSwipeLeftListener {
        void onSwitchSwipedLeft(int id);
    }

}
