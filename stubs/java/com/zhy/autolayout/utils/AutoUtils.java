// Stands in for the autolayout utilities: px sizes written for the manifest's design size, scaled to this screen.
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

public class AutoUtils {
    /** In resource id order, as obtainStyledAttributes needs; a px value sets the bit of its index. */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.padding, android.R.attr.paddingLeft,
            android.R.attr.paddingTop, android.R.attr.paddingRight, android.R.attr.paddingBottom,
            android.R.attr.layout_width, android.R.attr.layout_height, android.R.attr.layout_margin,
            android.R.attr.layout_marginLeft, android.R.attr.layout_marginTop, android.R.attr.layout_marginRight,
            android.R.attr.layout_marginBottom, android.R.attr.paddingStart, android.R.attr.paddingEnd,
            android.R.attr.layout_marginStart, android.R.attr.layout_marginEnd};
    private static final int TEXT = 1;
    private static final int PADDING = 0x603e;
    private static final int WIDTH = 1 << 6;
    private static final int HEIGHT = 1 << 7;
    private static final int MARGIN = 0x19f00;
    /** Views whose px layout sizes wait for their layout params. */
    private static final Map<View, Integer> pending = new WeakHashMap<>();

    private static float width1px = 1;
    private static float height1px = 1;

    /** Reads design_width and design_height from the application's meta-data. */
    public static void init(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            width1px = metrics.widthPixels / (float) meta.getInt("design_width");
            height1px = metrics.heightPixels / (float) meta.getInt("design_height");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static float getPercentWidth1px() {
        return width1px;
    }

    public static float getPercentHeight1px() {
        return height1px;
    }

    public static int getPercentWidthSize(int designPx) {
        return scaled(designPx, width1px);
    }

    public static int getPercentHeightSize(int designPx) {
        return scaled(designPx, height1px);
    }

    /** Text size and paddings are scaled when the view is inflated; this scales its px layout sizes. */
    public static void auto(View view) {
        autoSize(view);
    }

    /** Scales the px width, height and margins the view's XML gave, once it has layout params; only once. */
    public static void autoSize(View view) {
        Integer px = pending.get(view);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (px == null || lp == null) {
            return;
        }
        pending.remove(view);
        if ((px & WIDTH) != 0) {
            lp.width = getPercentWidthSize(lp.width);
        }
        if ((px & HEIGHT) != 0) {
            lp.height = getPercentWidthSize(lp.height);
        }
        if ((px & MARGIN) != 0 && lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
            int start = m.getMarginStart();
            int end = m.getMarginEnd();
            m.setMargins(getPercentWidthSize(m.leftMargin), getPercentWidthSize(m.topMargin),
                    getPercentWidthSize(m.rightMargin), getPercentWidthSize(m.bottomMargin));
            if (m.isMarginRelative()) {
                m.setMarginStart(getPercentWidthSize(start));
                m.setMarginEnd(getPercentWidthSize(end));
            }
        }
        view.setLayoutParams(lp);
    }

    /**
     * For the activity's inflater: scales the px text size and paddings of a view just created from
     * these attributes, and returns whether px layout sizes wait for autoSize.
     */
    public static boolean scale(View view, AttributeSet attrs) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, ATTRS);
        TypedValue value = new TypedValue();
        int px = 0;
        for (int i = 0; i < ATTRS.length; i++) {
            if (a.getValue(i, value) && value.type == TypedValue.TYPE_DIMENSION
                    && value.getComplexUnit() == TypedValue.COMPLEX_UNIT_PX) {
                px |= 1 << i;
            }
        }
        a.recycle();
        if ((px & TEXT) != 0 && view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * width1px);
        }
        if ((px & PADDING) != 0) {
            view.setPaddingRelative(getPercentWidthSize(view.getPaddingStart()),
                    getPercentWidthSize(view.getPaddingTop()), getPercentWidthSize(view.getPaddingEnd()),
                    getPercentWidthSize(view.getPaddingBottom()));
        }
        if ((px & (WIDTH | HEIGHT | MARGIN)) == 0) {
            return false;
        }
        pending.put(view, px);
        return true;
    }

    /** Keeps a non-zero size visible: 1 design px never scales down to 0. */
    private static int scaled(int designPx, float factor) {
        int size = Math.round(designPx * factor);
        return size == 0 && designPx > 0 ? 1 : size;
    }
}
