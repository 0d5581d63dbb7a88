/*
 * Scrolls a star bitmap sideways inside an oval clip. A Handler loop, started in the constructor,
 * advances mPosition every 20 ms and posts a redraw. onDraw turns the position into a pixel offset
 * and draws the bitmap twice, side by side, so the image wraps without a gap. Drawing uses the
 * width and destination rectangle set in onSizeChanged. onDestory ends the loop and recycles the
 * bitmap.
 */
package com.belbeza.yaya.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.belbeza.yaya.R;

/**
 * 挑战中心6后面慢慢滚动的星星
 */
public class MoveStarView extends View {
    /***
     * 每次移动的距离(和handler时间一起，相当于数值越大移动越快)
     */
    private static final int mMoveDistance=3;
    /***
     * 当前的位置
     */
    private int mPosition=0;
    /***
     * 绘制的矩形的宽度和高度
     */
    private int mWidth,mHeight;
    /***
     * 绘制的矩形和截取矩形
     */
    private Rect dstRect,srcRect;
    private Bitmap mStarBitmap;
    private Paint mPaint;
    /***
     * 当前底图位置
     */
    private int tileIndex=0;
    /**
     * Each message 0 advances one step, requests a redraw and re-posts itself 20 ms later, so the
     * loop runs until its messages are removed. At 3 pixels per step this is about 150 pixels per
     * second.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==0){
                mPosition+=1;
                postInvalidate();
                sendEmptyMessageDelayed(0,20);
            }
        }
    };

    public MoveStarView(Context context) {
        this(context,null);
    }

    public MoveStarView(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public MoveStarView(Context context, AttributeSet attrs,  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStarBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.bg_challenge_star);
        // The source rectangle covers the whole bitmap, so each draw scales the full image into
        // dstRect.
        srcRect=new Rect(0,0,mStarBitmap.getWidth(),mStarBitmap.getHeight());
        mPaint=new Paint();
        mPaint.setDither(true);
        // Starts the scroll loop as soon as the view is built.
        mHandler.sendEmptyMessageDelayed(0,20);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        dstRect=new Rect(0,0,w,h);
        mWidth=w;
        mHeight=h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path=new Path();
        // The oval runs from -mWidth/2 to about 1.48*mWidth across, and from -6.45*mHeight down to
        // the bottom edge. The view therefore shows only the oval's lower curve, which trims the
        // bottom corners.
        path.addOval(new RectF(mWidth / 2- mWidth, mHeight- (int)(mHeight*7.45f), mWidth / 2 + mWidth * 0.98f, mHeight), Path.Direction.CCW);
        canvas.clipPath(path);


        // Counts the full widths the offset has passed. For example, with width 300 and mPosition
        // 250 the offset is 750 and tileIndex is 2. The first copy is then shifted to -150 and the
        // second to +150, which together cover 0 to 300.
        tileIndex = (mPosition * mMoveDistance) / mWidth;

        canvas.save();
        canvas.translate(-mPosition * mMoveDistance + (tileIndex * mWidth), 0);
        canvas.drawBitmap(mStarBitmap, srcRect, dstRect, mPaint);
        canvas.restore();

        canvas.save();
        // The second copy sits one width to the right of the first and fills the gap the first
        // leaves.
        canvas.translate(-mPosition * mMoveDistance + ((tileIndex + 1) * mWidth), 0);
        canvas.drawBitmap(mStarBitmap, srcRect, dstRect, mPaint);
        canvas.restore();
    }

    /**
     * 当应用程序的所有的状态回复时调用此方法
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Reloads the bitmap if it is missing or recycled, for example after onDestory, so onDraw
        // has a live bitmap again.
        if (mStarBitmap == null || mStarBitmap.isRecycled()) {
            mStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_challenge_star);
            srcRect=new Rect(0,0,mStarBitmap.getWidth(),mStarBitmap.getHeight());
        }
    }
    /***
     * 程序销毁时回收占用的资源
     */
    public void onDestory(){
        if (mHandler!=null){
            // Removing every pending message stops the self-reposting loop.
            mHandler.removeCallbacksAndMessages(null);
            mHandler=null;
        }
        if (mStarBitmap != null && !mStarBitmap.isRecycled()) {
            mStarBitmap.recycle();
            mStarBitmap = null;
        }
    }
}
