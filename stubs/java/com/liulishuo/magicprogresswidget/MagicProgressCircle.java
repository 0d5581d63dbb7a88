// Stands in for the liulishuo progress circle: a ring whose arc, clockwise from the top, shows the percent.
package com.liulishuo.magicprogresswidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Colours are fixed and the stroke is a twelfth of the smaller side: a 144 px view gets a 12 px
 * ring. No layout attribute is read, where the library takes its colours and stroke width from
 * them.
 */
public class MagicProgressCircle extends View {
    private static final int TRACK_COLOR = Color.parseColor("#e6e6e6");
    private static final int PROGRESS_COLOR = Color.parseColor("#1cc2b4");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percent;

    public MagicProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** From 0 to 1. */
    public void setPercent(float percent) {
        this.percent = Math.max(0, Math.min(1, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float size = Math.min(getWidth(), getHeight()) - stroke;
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        paint.setStrokeWidth(stroke);
        paint.setColor(TRACK_COLOR);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(PROGRESS_COLOR);
        canvas.drawArc(oval, -90, 360 * percent, false, paint);
    }
}
