/*
 * Builds one image by stacking drawable layers, each scaled to the target size. imgs[0] is drawn
 * first as the base, then one layer for each valid entry in positions, then the last drawable on
 * top. The result is shown with setImageBitmap. The one-argument overload uses the view's current
 * size, so it needs the view laid out; Bitmap.createBitmap throws for a width or height of zero.
 */
package com.belbeza.yaya.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belbeza.yaya.R;

public class ToothModel extends ImageView {

	static int[] imgs = {
			R.drawable.toothmodel000,
			R.drawable.toothmodel001, 
			R.drawable.toothmodel002, 
			R.drawable.toothmodel003, 
			R.drawable.toothmodel004,
			R.drawable.toothmodel005,
			R.drawable.toothmodel006, 
			R.drawable.toothmodel007, 
			R.drawable.toothmodel008, 
			R.drawable.toothmodel009,
			R.drawable.toothmodel010,
			R.drawable.toothmodel011, 
			R.drawable.toothmodel012, 
			R.drawable.toothmodel013, 
			R.drawable.toothmodel014,
			R.drawable.toothmodel015,
			R.drawable.toothmodel016, 
			R.drawable.toothmodel017
	};
	/**
	 * Holds the most recent array passed to setBadPositions.
	 */
	int[] positions;

	public ToothModel(Context context) {
		super(context);
	
	}

	public ToothModel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public void setBadPositions(int[] positions) {
		setBadPositions(positions, getWidth(), getHeight());
	}
	
	/**
	 * 底图、坏牙位置图层和顶层依次叠加绘制
	 */
	public void setBadPositions(int[] positions, int width, int height) {
		this.positions = positions;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Bitmap b = BitmapFactory.decodeResource(this.getResources(), imgs[0]);
		canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), new Rect(0, 0, width, height), null);
		// Each decoded layer is recycled right after drawing, so only one source bitmap is held at
		// a time.
		b.recycle();
		if (positions != null && positions.length > 0) {
			for (int i : positions) {
				// Only indices 1 to 16 are accepted, so the base and top layers cannot be drawn
				// twice. Out-of-range values are skipped, and a duplicate index draws the same
				// layer again.
				if (i>= 1 && i < imgs.length - 1) {
					b = BitmapFactory.decodeResource(this.getResources(), imgs[i]);
					canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), new Rect(0, 0, width, height), null);
					b.recycle();
				}
			} 
		}
		b = BitmapFactory.decodeResource(this.getResources(), imgs[imgs.length - 1]);
		canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), new Rect(0, 0, width, height), null);
		b.recycle();
		setImageBitmap(bitmap);
	}
}
