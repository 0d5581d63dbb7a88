package com.belbeza.yaya.view.apng;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.github.penfeizhou.animation.apng.APNGDrawable;

/**
 * Handle on the animated PNG an ImageView shows, which the screens set as the library's
 * APNGDrawable; drawing and playback go to that drawable.
 */
public class ApngDrawable extends Drawable implements Animatable {
    private final APNGDrawable mApng;

    private ApngDrawable(APNGDrawable apng) {
        mApng = apng;
    }

    /**
     * The animation shown by the view, or null when it shows none.
     */
    public static ApngDrawable getFromView(ImageView view) {
        if (view == null) {
            return null;
        }
        Drawable drawable = view.getDrawable();
        return drawable instanceof APNGDrawable ? new ApngDrawable((APNGDrawable) drawable) : null;
    }

    @Override
    public void start() {
        mApng.start();
    }

    @Override
    public void stop() {
        mApng.stop();
    }

    @Override
    public boolean isRunning() {
        return mApng.isRunning();
    }

    @Override
    public void draw(Canvas canvas) {
        mApng.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        mApng.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mApng.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return mApng.getOpacity();
    }
}
