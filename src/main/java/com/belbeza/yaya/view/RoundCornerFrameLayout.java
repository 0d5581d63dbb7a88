/*
 * Clips the layout's own drawing to a rectangle with rounded top corners and square bottom
 * corners. The radius comes from the dp_8 dimension. Each constructor calls setWillNotDraw(false)
 * so that onDraw runs for this layout.
 */
package com.belbeza.yaya.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belbeza.yaya.R;

public class RoundCornerFrameLayout extends FrameLayout {
	private float CORNER_SIZE;

	public RoundCornerFrameLayout(Context context) {
		super(context);
		CORNER_SIZE = context.getResources().getDimension(R.dimen.dp_8);
		this.setWillNotDraw(false);
	}

	public RoundCornerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		CORNER_SIZE = context.getResources().getDimension(R.dimen.dp_8);
		this.setWillNotDraw(false);
	}
	
	public RoundCornerFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		CORNER_SIZE = context.getResources().getDimension(R.dimen.dp_8);
		this.setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path p = new Path();
		p.moveTo(CORNER_SIZE, 0);
		p.lineTo(getWidth() - CORNER_SIZE, 0);
		// A 90-degree arc from -90 to 0 degrees, in the top-right square of side 2*CORNER_SIZE,
		// rounds the top-right corner.
		p.arcTo(new RectF(getWidth() - 2 * CORNER_SIZE, 0, getWidth(), 2 * CORNER_SIZE), -90, 90, false);
		p.lineTo(getWidth(), getHeight());
		p.lineTo(0, getHeight());
		p.lineTo(0, getHeight() - CORNER_SIZE);
		// A straight line joins the arc's start at (0, CORNER_SIZE). The arc then rounds the
		// top-left corner and ends at (CORNER_SIZE, 0), where the path began.
		p.arcTo(new RectF(0,0,2 * CORNER_SIZE, 2 * CORNER_SIZE), -180, 90);
		canvas.clipPath(p);
		super.onDraw(canvas);
	}
}
