/*
 * Counts a TextView's text up from 0 to a whole number over one second. Non-numeric text is shown
 * directly. Each call cancels the previous count, so only the newest value animates.
 */
package com.belbeza.yaya.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that counts up from 0 when given a whole number; any other text is shown as is.
 */
public class AnimTextView extends TextView {
    private ValueAnimator mAnimator;

    public AnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is an overload, not an override of setText(CharSequence), so only calls with a String
     * argument get the animation.
     */
    public void setText(String text) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        int target;
        try {
            // "1.5", "" and null all throw NumberFormatException and are shown as plain text. A
            // negative number counts down from 0.
            target = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            super.setText(text);
            return;
        }
        mAnimator = ValueAnimator.ofInt(0, target);
        mAnimator.setDuration(1000);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Calls TextView's own setText, because this class's setText(String) would cancel
                // and restart the animation on every frame.
                AnimTextView.super.setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        mAnimator.start();
    }
}
