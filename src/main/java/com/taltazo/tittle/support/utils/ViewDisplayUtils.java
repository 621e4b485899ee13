package com.taltazo.tittle.support.utils;

import android.animation.ValueAnimator;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewDisplayUtils {

    /**
     * A 600 ms animator, returned unstarted, that raises or lowers the view's shadow. Elevation and
     * translationZ get the same value on each frame.
     */
    public static ValueAnimator onCreateShadowAnimator(final View view, int start, int endShadow) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, endShadow);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewCompat.setTranslationZ(view, val);
                ViewCompat.setElevation(view, val);
            }
        });
        valueAnimator.setDuration(600);
        return valueAnimator;
    }
}
