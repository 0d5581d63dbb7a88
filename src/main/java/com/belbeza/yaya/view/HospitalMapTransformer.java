/*
 * ViewPager page transformer that shrinks pages as they move away from the centre, from full size
 * at position 0 to 0.85 at one page away or more. The pivot shifts toward the edge facing the
 * centred page, so shrunken neighbours stay close to it.
 */
package com.belbeza.yaya.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class HospitalMapTransformer implements ViewPager.PageTransformer {
    private static final float DEFAULT_MIN_SCALE = 0.85f;
    public static final float DEFAULT_CENTER = 0.5f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        pageTransform(page,position);
    }

    public void pageTransform(View view, float position) {
        int pageWidth = view.getWidth();

        view.setPivotY(view.getHeight() / 2);

        view.setPivotX(pageWidth / 2);

        // Pages fully off to the left keep the minimum scale, pivoted on their right edge; pages
        // off to the right, handled below, pivot on their left edge.
        if (position < -1) {
            view.setScaleX(DEFAULT_MIN_SCALE);
            view.setScaleY(DEFAULT_MIN_SCALE);
            view.setPivotX(pageWidth);
        } else if (position <= 1) {

            if (position < 0) {

                // Linear in position: -0.5 gives 0.5 × 0.15 + 0.85 = 0.925, and the pivot moves
                // from the middle toward the right edge, reaching 0.75 of the width at -0.5.
                float scaleFactor = (1 + position) * (1 - DEFAULT_MIN_SCALE) + DEFAULT_MIN_SCALE;
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setPivotX(pageWidth * (DEFAULT_CENTER + (DEFAULT_CENTER * -position)));

            } else {

                // Mirror of the left side: 0.4 gives 0.6 × 0.15 + 0.85 = 0.94, with the pivot at
                // 0.3 of the width.
                float scaleFactor = (1 - position) * (1 - DEFAULT_MIN_SCALE) + DEFAULT_MIN_SCALE;
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setPivotX(pageWidth * (DEFAULT_CENTER * (1 - position)));

            }

        } else {
            view.setPivotX(0);
            view.setScaleX(DEFAULT_MIN_SCALE);
            view.setScaleY(DEFAULT_MIN_SCALE);
        }
    }
}
