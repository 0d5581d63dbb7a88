/*
 * Draws a faint full ring with a teal arc over it for the current progress.
 * setProgressWithAnimation animates mProgress from its present value to the clamped target and
 * redraws on each frame, and onDraw turns mProgress into the arc's sweep.
 */
package com.belbeza.yaya.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with a progress of 0 to 100.
 */
public class CircleProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mProgress;
    private ValueAnimator mAnimator;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3dp wide, for example 9px at density 3.
        mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Moves the ring from the progress shown now to progress over a short animation.
     */
    public void setProgressWithAnimation(float progress) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The target is clamped to 0 to 100, so 150 animates to 100 and -5 to 0. Starting from the
        // current mProgress lets an interrupted animation continue from where it stopped.
        mAnimator = ValueAnimator.ofFloat(mProgress, Math.max(0, Math.min(100, progress)));
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the outer edge of the ring inside the padding instead
        // of clipped at the view bounds.
        float inset = mPaint.getStrokeWidth() / 2;
        mOval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        mPaint.setColor(Color.parseColor("#80FFFFFF"));
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(Color.parseColor("#1CC2B4"));
        // -90 degrees is the top of the ring, and each percent is 3.6 degrees, so 25 sweeps 90
        // degrees to the right-hand side.
        canvas.drawArc(mOval, -90, mProgress * 3.6f, false, mPaint);
    }
}
