package com.belbeza.yaya.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round head picture of the phone registration screen; the same view as RoundImageView.
 */
public class CircleImg extends RoundImageView {
    public CircleImg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
