/*
 * Produces a rounded-corner copy of each bitmap Glide loads. The corner radius is fixed at 4dp
 * when the transform is constructed. transform paints the source through a shader into a bitmap of
 * the same size, and getId folds that radius into Glide's cache key.
 */
package com.belbeza.yaya.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds the image's corners by 4dp.
 */
public class GlideRoundTransform extends BitmapTransformation {
    private final float radius;

    public GlideRoundTransform(Context context) {
        super(context);
        radius = Tools.dip2px(context, 4);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output keeps the source's own size and ignores outWidth and outHeight, so the shader
        // maps the source pixel for pixel. A pooled bitmap is reused when one fits, and a new one
        // is made otherwise.
        Bitmap out = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (out == null) {
            out = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, out.getWidth(), out.getHeight()), radius, radius, paint);
        return out;
    }

    @Override
    public String getId() {
        // The radius is part of the id, so caches differ by density; at density 3 the id ends in
        // "12.0".
        return getClass().getName() + radius;
    }
}
