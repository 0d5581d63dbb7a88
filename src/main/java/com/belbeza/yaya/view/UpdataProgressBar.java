/*
 * Draws a horizontal progress bar that fills the view's height. It has a rounded grey track and a
 * green fill up to mProgress, a fraction from 0 to 1, and the fill ends in a ring knob with a
 * white centre. setProgress stores the value and requests a redraw. Sizes come from onSizeChanged.
 */
package com.belbeza.yaya.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 设备升级进度条
 */

public class UpdataProgressBar extends TextView {
    private Paint mPaint;
    private static final String COLOR_BG="#CCCCCC";//进度条背景色
    private static final String COLOR_PROGRESS="#64af3a";//进度条进度色
    private float mProgress;//进度
    private int mWidth,mHeight,mPogressHeight;//进度条宽高，进度条高度

    public UpdataProgressBar(Context context) {
        this(context,null);
    }

    public UpdataProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public UpdataProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init(){
        mPaint=new Paint();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth=w;
        mHeight=h;
        // The stroke is 70% of the height; for a height of 40 it is 28.
        mPogressHeight=h*7/10;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);//空心绘制
        mPaint.setColor(Color.parseColor(COLOR_BG));
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mPogressHeight);
        mPaint.setStrokeCap(Paint.Cap.ROUND);//绘制为圆头笔
        // Insetting the ends by half the stroke keeps the round caps inside the view.
        canvas.drawLine(mPogressHeight/2,mHeight/2,mWidth-mPogressHeight/2,mHeight/2,mPaint);

        mPaint.setColor(Color.parseColor(COLOR_PROGRESS));
        float mProgressEndX;
        // With width 300 and height 40, the test is 272*p + 7 < 20. Below about 4.8% progress, the
        // end is pinned at x = 20 so the knob does not slide past the start.
        if ((mWidth-mPogressHeight)*mProgress+mPogressHeight/4<mHeight/2){//起点太小,不断画点
            mProgressEndX=mHeight/2;
        }else {
            // At full progress the end is 272 + 7 = 279.
            mProgressEndX = (mWidth - mPogressHeight) * mProgress + mPogressHeight / 4;
        }
        canvas.drawLine(mPogressHeight/2,mHeight/2,mProgressEndX,mHeight/2,mPaint);
        mPaint.setStrokeWidth(mHeight/5);
        // A ring of radius 0.4*mHeight is stroked at mHeight/5. The white fill of radius
        // 0.3*mHeight then leaves a green ring around a white centre.
        canvas.drawCircle(mProgressEndX,mHeight/2,mHeight/2-mHeight/10,mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mProgressEndX,mHeight/2,mHeight/2-mHeight/5,mPaint);
    }

    public float getProgress() {
        return mProgress;
    }
    public void setProgress(float progress) {
        this.mProgress = progress;
        // postInvalidate can be called from a non-UI thread.
        postInvalidate();
    }
}
