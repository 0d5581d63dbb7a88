package com.belbeza.yaya.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot highlighted. Looping
 * adapters report a huge getCount; their public getRealCount(), when present, gives the number of
 * dots and pages are folded onto it.
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {
    /**
     * OUTSIDE: the highlight slides along with the page being dragged. SOLO: it jumps to the page
     * once it is selected.
     */
    public enum Mode {
        OUTSIDE, SOLO
    }

    public enum Gravity {
        CENTER
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpacing;
    private ViewPager mViewPager;
    private Mode mMode = Mode.SOLO;
    private int mCount;
    private int mPosition;
    private float mOffset;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mSpacing = 12 * density;
    }

    public void setIndicatorMode(Mode mode) {
        mMode = mode;
        invalidate();
    }

    /**
     * The dots are always centred; CENTER is the only placement the screens use.
     */
    public void setIndicatorLayoutGravity(Gravity gravity) {
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        notifyDataChanged();
    }

    /**
     * Re-reads the page count, after the adapter's data changed.
     */
    public void notifyDataChanged() {
        mCount = realCount(mViewPager.getAdapter());
        mPosition = mCount == 0 ? 0 : mViewPager.getCurrentItem() % mCount;
        mOffset = 0;
        requestLayout();
        invalidate();
    }

    private static int realCount(PagerAdapter adapter) {
        if (adapter == null) {
            return 0;
        }
        try {
            return (Integer) adapter.getClass().getMethod("getRealCount").invoke(adapter);
        } catch (ReflectiveOperationException e) {
            return adapter.getCount();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (mCount * mSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCount == 0) {
            return;
        }
        float startX = (getWidth() - (mCount - 1) * mSpacing) / 2f;
        float cy = getHeight() / 2f;
        mPaint.setColor(Color.parseColor("#CCCCCC"));
        for (int i = 0; i < mCount; i++) {
            canvas.drawCircle(startX + i * mSpacing, cy, mRadius, mPaint);
        }
        float current = mPosition + (mMode == Mode.OUTSIDE && mPosition < mCount - 1 ? mOffset : 0);
        mPaint.setColor(Color.parseColor("#1CC2B4"));
        canvas.drawCircle(startX + current * mSpacing, cy, mRadius, mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mMode == Mode.OUTSIDE && mCount > 0) {
            mPosition = position % mCount;
            mOffset = positionOffset;
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mMode == Mode.SOLO && mCount > 0) {
            mPosition = position % mCount;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
