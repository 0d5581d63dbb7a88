/*
 * Draggable floating button drawn from a square bitmap and positioned by changing the margins of
 * its FrameLayout.LayoutParams. setParam must be called after the view has a width: it scales the
 * bitmap, stores the drag bounds and schedules the first half-hide. A drag starts only after the
 * finger passes the touch slop. On release the view animates to the nearer side edge, and a
 * handler message sent four seconds after that animation tucks it half off the edge.
 * onSaveInstance and onRestoreInstance carry the bounds, the side and the hidden flag through a
 * Bundle.
 */
package com.belbeza.yaya.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * @description 悬浮窗口
 */
public class FloatView extends View implements View.OnClickListener {
    /**
     * Bundle keys shared by onSaveInstance and onRestoreInstance.
     */
    private static final String MAX_LEFT_MARGIN = "max_left_margin";
    private static final String POSITION_LEFT_RIGHT = "position_left_right";
    private static final String HIDE_HALF = "hide_half";
    /**
     * True when docked on the left edge and false for the right; startHideHalf uses it to pick the
     * side to tuck into.
     */
    private boolean positionLeftOrRight = false;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Set once a move passes the slop, which marks the current gesture as a drag.
     */
    private boolean mGetTouch = false;
    /**
     * Set on a release after a drag. onClick then ignores the click that View's own touch handling
     * still delivers, and resets the flag.
     */
    private boolean mTouchOrCick = false;
    private boolean mHideHalf = false;
    private int mMinMoveSpace;
    /**
     * The largest allowed leftMargin: the width passed to setParam minus this view's width.
     */
    private int mMaxLeftMargin;
    private int mTouchX;
    private int mTouchY;
    private int mWidth;
    private Bitmap mBitmap;
    private Paint mPaint;
    private static final long HIDE_HALF_TIME = 4 * 1000;
    /**
     * The largest allowed topMargin.
     */
    private int mScrollHeight = 0;
    private int mMinMarginTop = 0;
    private OnFloatViewClickListener onFloatViewClickListener;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                startHideHalf();
            }
        }
    };

    public FloatView(Context context) {
        this(context, null);
    }

    public FloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        // Touch slop in pixels; moves shorter than this count as a tap.
        mMinMoveSpace = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null)
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layoutParams == null)
            return super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeCallbacksAndMessages(null);
                mTouchX = (int) event.getRawX();
                mTouchY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                int deltaX = x - mTouchX;
                int deltaY = y - mTouchY;
                if (mGetTouch) {
                    // Margins move by the raw screen delta since the last reference point, then
                    // are clamped to mMinMarginTop..mScrollHeight vertically and 0..mMaxLeftMargin
                    // horizontally. For example, leftMargin 100 with a delta of -150 becomes 0.
                    layoutParams.topMargin += deltaY;
                    layoutParams.leftMargin += deltaX;
                    if (layoutParams.topMargin <= mMinMarginTop) {
                        layoutParams.topMargin = mMinMarginTop;
                    }
                    if (layoutParams.leftMargin >= mMaxLeftMargin) {
                        layoutParams.leftMargin = mMaxLeftMargin;
                    }
                    if (layoutParams.leftMargin <= 0) {
                        layoutParams.leftMargin = 0;
                    }
                    if (layoutParams.topMargin > mScrollHeight) {
                        layoutParams.topMargin = mScrollHeight;
                    }
                    setLayoutParams(layoutParams);
                    // The reference point moves only while dragging, so before the slop is
                    // crossed, deltas are measured from the down point.
                    mTouchX = x;
                    mTouchY = y;
                } else {
                    // For example, with a slop of 24 px, a 10 px jitter in both directions stays a
                    // tap.
                    if (Math.abs(deltaX) >= mMinMoveSpace || Math.abs(deltaY) >= mMinMoveSpace) {
                        mGetTouch = true;
                        mHideHalf = false;
                    }
                }
                break;
            // Every release, a plain tap included, snaps to the nearer side. With mMaxLeftMargin
            // 600, leftMargin 350 moves by +250 to the right edge, and 250 moves by -250 to the
            // left edge.
            case MotionEvent.ACTION_UP:
                if (mGetTouch) {
                    mTouchOrCick = true;
                    mGetTouch = false;
                }
                // 悬浮窗靠屏幕哪边
                if (layoutParams.leftMargin > mMaxLeftMargin / 2) {
                    startMoveAnimation(mMaxLeftMargin - layoutParams.leftMargin);
                    positionLeftOrRight = false;
                } else {
                    positionLeftOrRight = true;
                    startMoveAnimation(-layoutParams.leftMargin);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void startMoveAnimation(int deltaX) {
        // Animates an int from 0 to deltaX over 250 ms. The actual movement is applied by the
        // update listener below rather than through the named property.
        ObjectAnimator tran = ObjectAnimator.ofInt(this, "zhq", 0, deltaX).setDuration(250);
        tran.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int X = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                // Adds only the change since the previous frame, so leftMargin ends at its start
                // plus deltaX even when frames skip values. For example, values 0, 90, 250 move it
                // by 90 and then by 160.
                layoutParams.leftMargin += (currentValue - X);
                X = currentValue;
                setLayoutParams(layoutParams);
            }
        });
        tran.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Re-arms the half-hide timer after every snap.
                mHandler.sendEmptyMessageDelayed(0, HIDE_HALF_TIME);
            }
        });
        tran.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!mHideHalf)
            mHideHalf = false;
    }

    @Override
    public void onClick(View v) {
        // Only a true tap reaches the listener. A tap while half hidden clears the flag without
        // changing any margin.
        if (!mTouchOrCick) {
            if (mHideHalf) {
                mHideHalf = false;
            } else if (onFloatViewClickListener != null) {
                onFloatViewClickListener.onFloatViewClick();
            }
        }
        mTouchOrCick = false;
    }

    /**
     * Needs mWidth from onSizeChanged; with zero width the view is hidden and the handler is
     * dropped. mMaxLeftMargin becomes the given width minus the view width, e.g. 1080 - 150 = 930.
     */
    public void setParam(FrameLayout.LayoutParams params, int maxLeftMargin, int scrollHeight, int minMarginTop, Bitmap bitmap) {
        layoutParams = params;
        mMaxLeftMargin = maxLeftMargin - mWidth;
        if (mWidth <= 0) {
            mHandler = null;
            setVisibility(View.GONE);
            return;
        }
        // The source bitmap is scaled into an mWidth square. mScrollHeight subtracts the source
        // bitmap's height, not mWidth.
        mBitmap = Bitmap.createBitmap(mWidth, mWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, mWidth, mWidth),
                paint);
        mScrollHeight = scrollHeight - bitmap.getHeight();
        mMinMarginTop = minMarginTop;
        mHandler.sendEmptyMessageDelayed(0, HIDE_HALF_TIME);
        setLayoutParams(params);
        layout(0, 0, 0, 0);
    }

    // 贴边隐藏
    private void startHideHalf() {
        mHideHalf = true;
        if (positionLeftOrRight) {
            // Half the view lies past the left edge, e.g. width 150 gives leftMargin -75.
            layoutParams.leftMargin = -mWidth / 2;
            setLayoutParams(layoutParams);
        } else {
            layoutParams.rightMargin = -mWidth / 2;
            // Pushes the view half past the right limit, e.g. 930 + 75 = 1005.
            layoutParams.leftMargin = mMaxLeftMargin + mWidth / 2;
            setLayoutParams(layoutParams);
        }
    }

    public void onSaveInstance(Bundle bundle) {
        bundle.putInt(MAX_LEFT_MARGIN, mMaxLeftMargin);
        bundle.putBoolean(POSITION_LEFT_RIGHT, positionLeftOrRight);
        bundle.putBoolean(HIDE_HALF, mHideHalf);
    }

    public void onRestoreInstance(Bundle bundle) {
        // Recomputes the slop that onSizeChanged would otherwise set, then reads back the three
        // saved values.
        mMinMoveSpace = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mMaxLeftMargin = bundle.getInt(MAX_LEFT_MARGIN);
        positionLeftOrRight = bundle.getBoolean(POSITION_LEFT_RIGHT);
        mHideHalf = bundle.getBoolean(HIDE_HALF);
    }

    public void setOnFloatViewClickListener(OnFloatViewClickListener onFloatViewClickListener) {
        this.onFloatViewClickListener = onFloatViewClickListener;
    }

    public interface OnFloatViewClickListener {
        void onFloatViewClick();
    }
}
