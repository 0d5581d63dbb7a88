/*
 * Builds a focusable, wrap-content popup over an activity from a view or layout. The Builder
 * collects the options, and create() runs the constructor, which also runs the optional
 * ViewInterface so callers can bind child views before showing. showAtLocation always anchors to
 * the activity's decor view and dims the window to the chosen level, and dismiss restores full
 * opacity, so every show must end in a dismiss to undo the dimming.
 */
package com.belbeza.yaya.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup over the whole activity: built from a view or layout, optionally dimming the screen
 * behind it while shown.
 */
public class CommonPopupWindow extends PopupWindow {
    private final Activity mActivity;
    private final float mBackGroundLevel;

    public interface ViewInterface {
        void getChildView(PopupWindow popup, View view, int layoutResId);
    }

    private CommonPopupWindow(Builder builder) {
        // The popup is focusable, so it takes key input and the back key. A view must have been
        // given through setView before create().
        super(builder.view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The Builder accepts any Context, but it must be an Activity here, because the window is
        // both the anchor and the one that is dimmed.
        mActivity = (Activity) builder.context;
        mBackGroundLevel = builder.backGroundLevel;
        // A background drawable is set so that PopupWindow handles outside touches. Transparent
        // keeps the content's own background visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(builder.outsideTouchable);
        if (!builder.outsideTouchable) {
            // Swallows touches outside the content, which a focusable popup would take as dismiss.
            setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consumes ACTION_OUTSIDE and any touch whose coordinates fall outside the
                    // content. For example, y = -3 or x equal to the view's width is consumed, and
                    // nothing reaches dismissal.
                    return event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getX() < 0 || event.getY() < 0
                            || event.getX() >= v.getWidth() || event.getY() >= v.getHeight();
                }
            });
        }
        if (builder.viewInterface != null) {
            // Runs while the popup is being constructed, before create() returns. layoutResId
            // stays 0 when the view was given directly.
            builder.viewInterface.getChildView(this, builder.view, builder.layoutResId);
        }
    }

    /**
     * Callers pass the popup's own, still detached, view as parent, so the popup is always placed
     * on the activity's window.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Dims before showing so the popup never appears over an undimmed activity.
        setWindowAlpha(mBackGroundLevel);
        super.showAtLocation(mActivity.getWindow().getDecorView(), gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // PopupWindow dismisses itself on outside taps and the back key through this method, so
        // the window's alpha is restored in those cases too.
        setWindowAlpha(1f);
    }

    private void setWindowAlpha(float alpha) {
        // The alpha applies to the whole activity window; level 0.5 shows it at half opacity.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * By default the Builder does not dim (level 1) and lets an outside tap close the popup.
     */
    public static class Builder {
        private final Context context;
        private View view;
        private int layoutResId;
        private float backGroundLevel = 1f;
        private boolean outsideTouchable = true;
        private ViewInterface viewInterface;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
            // Inflates with a null parent, so the layout root's own layout_ width and height
            // attributes are ignored and the popup's WRAP_CONTENT size applies.
            this.view = LayoutInflater.from(context).inflate(layoutResId, null);
            return this;
        }

        /**
         * Alpha of the activity behind the popup while it shows, from 0 to 1 (1 leaves it as is).
         */
        public Builder setBackGroundLevel(float level) {
            this.backGroundLevel = level;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface viewInterface) {
            this.viewInterface = viewInterface;
            return this;
        }

        public CommonPopupWindow create() {
            return new CommonPopupWindow(this);
        }
    }
}
