/*
 * Draws a progress bar with a rounded grey track and a green fill that ends in a ring knob. Above
 * the bar, a bubble bitmap follows the knob and shows the percentage. onSizeChanged splits the
 * height into four bands: the top three hold the bubble and the bottom band holds the bar.
 * mProgress is treated as a fraction from 0 to 1, because the label multiplies it by 100.
 * setProgress stores the value and requests a redraw.
 */
package com.belbeza.yaya.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belbeza.yaya.R;

/**
 * 升级进度条
 */

public class UpdataDeviceProgressBar extends TextView {
    private Paint mPaint;
    private static final String COLOR_BG="#CCCCCC";//进度条背景色
    private static final String COLOR_PROGRESS="#64af3a";//进度条进度色
    private float mProgress;//进度
    private int mWidth,mHeight,mPogressHeight;//进度条宽高，进度条高度
    private Bitmap mBgProgressBitmap;
    private Rect mSrcRect;//截取边
    private int mBitmapWidth,mBitmapHeight;
    private float mScale;//矩形和bitmap缩放值（矩形边/图片边）

    public UpdataDeviceProgressBar(Context context) {
        this(context,null);
    }

    public UpdataDeviceProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public UpdataDeviceProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init(){
        mPaint=new Paint();
        mBgProgressBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.icon_bg_progress);
        mBitmapWidth=mBgProgressBitmap.getWidth();
        mBitmapHeight=mBgProgressBitmap.getHeight();
        mSrcRect=new Rect(0,0,mBitmapWidth,mBitmapHeight);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth=w;
        // For example, a height of 80 gives a band (mHeight) of 20 and a stroke (mPogressHeight)
        // of 14.
        mHeight=h/4;
        mPogressHeight=h*7/40;

        // Sets the bubble's drawn width to 0.9 times three bands. With mHeight 20 and a bitmap
        // width of 100, mScale is 0.54 and the bubble is drawn 54 pixels wide.
        mScale=mHeight*3.0f/mBitmapWidth*0.9f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //画底部进度条
        canvas.save();
        // Moves the origin down three bands, so the bar is drawn in the bottom quarter.
        canvas.translate(0,mHeight*3);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor(COLOR_BG));
        mPaint.setStrokeWidth(mPogressHeight);
        mPaint.setStrokeCap(Paint.Cap.ROUND);//绘制为圆头笔
        // The track is inset by half the stroke plus half the bitmap width, which keeps the round
        // caps and the bubble inside the view.
        canvas.drawLine(mPogressHeight/2+mBitmapWidth/2,mHeight/2,mWidth-mPogressHeight/2-mBitmapWidth/2,mHeight/2,mPaint);
        //画进度条
        mPaint.setColor(Color.parseColor(COLOR_PROGRESS));
        float mProgressEndX;
        // With width 400, stroke 14 and bitmap width 100, the usable length is 286 and the
        // threshold is 286*p + 3 < 10. Below about 2.4% progress, the end is pinned so the knob
        // stays at the start.
        if ((mWidth-mPogressHeight-mBitmapWidth)*mProgress+mPogressHeight/4<mHeight/2){//起点太小,不断画点
            mProgressEndX=mHeight/2+mBitmapWidth/2;
        }else {
            // At progress 0.5 the end is 286*0.5 + 3 + 50 = 196.
            mProgressEndX = (mWidth - mPogressHeight-mBitmapWidth) * mProgress + mPogressHeight / 4+mBitmapWidth/2;
        }
        canvas.drawLine(mPogressHeight/2+mBitmapWidth/2,mHeight/2,mProgressEndX,mHeight/2,mPaint);
        //绘制圆点
        mPaint.setStrokeWidth(mHeight/5);
        // A ring of radius 0.4*mHeight is stroked at mHeight/5. The white fill of radius
        // 0.3*mHeight then leaves a green ring around a white centre; with mHeight 20 these radii
        // are 8 and 6.
        canvas.drawCircle(mProgressEndX,mHeight/2,mHeight/2-mHeight/10,mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mProgressEndX,mHeight/2,mHeight/2-mHeight/5,mPaint);
        // Restoring the canvas before drawing the bubble places it in the unshifted top bands.
        canvas.restore();
        //画矩形bitmap
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        // The bubble's left edge sits 1.3 bands left of the knob, so the bubble moves with the
        // progress end.
        Rect mDstRect=new Rect((int)(mProgressEndX-mHeight*1.3),0,(int)(mProgressEndX+mBitmapWidth*mScale-mHeight*1.3),(int)(mBitmapHeight*mScale));
        canvas.drawBitmap(mBgProgressBitmap,mSrcRect,mDstRect,mPaint);
        //画文字
        mPaint.setTextSize(getTextSize());
        mPaint.setColor(Color.WHITE);
        // The cast truncates, so 0.999 shows as 99%.
        int per = (int) (mProgress * 100);
        String tip = per + "%";
        // A one-digit label starts further right than longer labels.
        if (per<10){//从中间开始画，当小于10时显示在起点
            canvas.drawText(tip, (int) (mProgressEndX+mPogressHeight) - mBitmapWidth * mScale / 2, mBitmapHeight * mScale / 2, mPaint);
        }else {
            canvas.drawText(tip, (int) (mProgressEndX+mPogressHeight*0.7) - mBitmapWidth * mScale / 2, mBitmapHeight * mScale / 2, mPaint);
        }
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
