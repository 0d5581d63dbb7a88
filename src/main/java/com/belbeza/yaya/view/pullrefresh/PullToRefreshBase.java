/*
 * Keeps a scrollable child between a header parked above the top edge and a footer parked below
 * the bottom edge, and moves the whole layout with scrollTo: a negative scroll shows the header
 * and a positive one shows the footer. Touch events pass from onInterceptTouchEvent and
 * onTouchEvent into startPull, pull and release. These move mState from IDLE to PULLING_DOWN or
 * PULLING_UP, and then to REFRESHING, LOADING or back to IDLE. A listener is told when a refresh
 * or load starts. The caller ends it with onPullDownRefreshComplete or onPullUpRefreshComplete,
 * which animate back to zero through smoothScrollTo.
 */
package com.belbeza.yaya.view.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrollable view T between a header and a footer that sit just outside the visible area.
 * Dragging down at the top (or up at the bottom) pulls the header (footer) in; letting go once it
 * is fully shown starts a refresh (load) that stays until the matching on...RefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * onPullDownToRefresh fires when a header pull is released fully shown. onPullUpToRefresh
     * fires on a released footer pull or, with scroll loading on, when the content reaches its
     * end.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * mState holds one of these. Only PULLING_DOWN and PULLING_UP make the layout intercept moves
     * and follow them; during REFRESHING and LOADING touches go to the child until the matching
     * complete call.
     */
    private static final int IDLE = 0;
    private static final int PULLING_DOWN = 1;
    private static final int PULLING_UP = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;
    /**
     * The content moves by a half of the finger's travel.
     */
    private static final float FRICTION = 2f;

    private final T mRefreshableView;
    private final TextView mHeaderHint;
    private final TextView mHeaderLabel;
    private final TextView mFooterHint;
    /**
     * Pixel sizes of 60dp and 50dp, so on a density of 2 they are 120 and 100 pixels. A pull must
     * reveal the whole size before a release starts a refresh or load.
     */
    private final int mHeaderHeight;
    private final int mFooterHeight;
    private final int mTouchSlop;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled;
    private boolean mScrollLoadEnabled;
    private OnRefreshListener<T> mListener;
    private int mState = IDLE;
    /**
     * Y of the last down event. It is moved to the point where a pull starts, so pull distances
     * count from there.
     */
    private float mDownY;
    /**
     * Kept so that a new smooth scroll can cancel one still running.
     */
    private ValueAnimator mScrollAnimator;
    /**
     * This layout's scroll Y as seen by the last scroll-changed call, used to tell this layout's
     * own movement apart from the child's.
     */
    private int mLastScrollY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (60 * density);
        mFooterHeight = (int) (50 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(VERTICAL);
        header.setGravity(Gravity.CENTER);
        mHeaderHint = hintView(context);
        mHeaderLabel = hintView(context);
        mHeaderLabel.setTextSize(12);
        mHeaderLabel.setVisibility(GONE);
        header.addView(mHeaderHint);
        header.addView(mHeaderLabel);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        // The negative margin hides the header just above the top edge, so it comes into view only
        // when scrollY goes below zero.
        headerParams.topMargin = -mHeaderHeight;
        addView(header, headerParams);

        // Runs inside the base constructor, before the subclass's own field initialisers, so an
        // override must not depend on them.
        mRefreshableView = createRefreshableView(context);
        // Zero height with weight 1 lets the content fill the layout, because header and footer
        // cancel their own height with negative margins.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        mFooterHint = hintView(context);
        LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight);
        // In the same way, the footer waits just below the bottom edge until scrollY becomes
        // positive.
        footerParams.bottomMargin = -mFooterHeight;
        addView(mFooterHint, footerParams);
        resetHints();

        // The tree observer reports scrolls anywhere in the window, including this layout's own
        // scrollTo. A call in which this layout's scroll Y did not change is taken as the child
        // scrolling. If the child then cannot move further down while idle and unscrolled, a load
        // starts without any pull.
        mRefreshableView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = getScrollY();
                boolean ownScroll = scrollY != mLastScrollY;
                mLastScrollY = scrollY;
                if (mScrollLoadEnabled && mState == IDLE && !ownScroll && scrollY == 0
                        && !mRefreshableView.canScrollVertically(1)) {
                    startLoading();
                }
            }
        });
    }

    protected abstract T createRefreshableView(Context context);

    private static TextView hintView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setTextSize(14);
        return view;
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    /**
     * When on, reaching the end of the content starts a load without pulling.
     */
    public void setScrollLoadEnabled(boolean enabled) {
        mScrollLoadEnabled = enabled;
    }

    /**
     * Shown under the header hint as the time of the last refresh; empty hides it.
     */
    public void setLastUpdatedLabel(CharSequence label) {
        // The prefix is added to any label, but an empty or null label hides the whole line.
        mHeaderLabel.setText("最后更新：" + label);
        mHeaderLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    public void onPullDownRefreshComplete() {
        // Ignored unless a pull-down refresh is running, so a late or repeated call cannot end a
        // load or snap back during a pull.
        if (mState == REFRESHING) {
            reset();
        }
    }

    public void onPullUpRefreshComplete() {
        if (mState == LOADING) {
            reset();
        }
    }

    /**
     * State returns to IDLE before the animation ends, so a new pull can begin while the header or
     * footer is still sliding away.
     */
    private void reset() {
        mState = IDLE;
        resetHints();
        smoothScrollTo(0);
    }

    private void resetHints() {
        mHeaderHint.setText("下拉刷新");
        mFooterHint.setText("上拉加载更多");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A down event is only noted and never intercepted, so the child still gets the touch and
        // can scroll or be clicked.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            return false;
        }
        // While idle, a move is taken over only once startPull accepts it. Later moves are
        // intercepted only while a pull is under way.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mState == IDLE) {
            return startPull(ev.getY());
        }
        return mState == PULLING_DOWN || mState == PULLING_UP;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mState == IDLE) {
                    startPull(ev.getY());
                } else if (mState == PULLING_DOWN || mState == PULLING_UP) {
                    pull(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel end the gesture the same way, so a cancelled drag still starts a
                // refresh if the header was fully out.
                release();
                break;
        }
        return true;
    }

    /**
     * Starts a pull once the finger has moved past the touch slop towards an end the content
     * cannot scroll to.
     */
    private boolean startPull(float y) {
        // Example: with a touch slop of 16 and the child at its top, a finger 20 pixels below the
        // down point starts a pull down. Down is tested first, so a child that cannot scroll
        // either way pulls down when the finger moves down.
        float dy = y - mDownY;
        if (dy > mTouchSlop && mPullRefreshEnabled && !mRefreshableView.canScrollVertically(-1)) {
            mState = PULLING_DOWN;
        } else if (-dy > mTouchSlop && mPullLoadEnabled && !mRefreshableView.canScrollVertically(1)) {
            mState = PULLING_UP;
        } else {
            return false;
        }
        // Rebasing mDownY here makes the header start from zero instead of jumping by the slop
        // already travelled.
        mDownY = y;
        return true;
    }

    private void pull(float y) {
        // Example: 240 pixels of finger travel gives a distance of 120. At density 2 that equals
        // the header height, so the hint switches to the release text.
        int distance = (int) ((y - mDownY) / FRICTION);
        if (mState == PULLING_DOWN) {
            // Clamping at zero stops a finger that moves back past the start from scrolling into
            // the footer.
            scrollTo(0, -Math.max(0, distance));
            mHeaderHint.setText(-getScrollY() >= mHeaderHeight ? "松开立即刷新" : "下拉刷新");
        } else {
            scrollTo(0, Math.max(0, -distance));
            mFooterHint.setText(getScrollY() >= mFooterHeight ? "松开加载更多" : "上拉加载更多");
        }
    }

    private void release() {
        // A pull released short of the full size, in either direction, falls to the last branch
        // and slides back. A release during refresh or load changes nothing.
        if (mState == PULLING_DOWN && -getScrollY() >= mHeaderHeight) {
            mState = REFRESHING;
            mHeaderHint.setText("正在刷新...");
            // The header stays fully in view until onPullDownRefreshComplete.
            smoothScrollTo(-mHeaderHeight);
            if (mListener != null) {
                mListener.onPullDownToRefresh(this);
            }
        } else if (mState == PULLING_UP && getScrollY() >= mFooterHeight) {
            startLoading();
        } else if (mState == PULLING_DOWN || mState == PULLING_UP) {
            reset();
        }
    }

    /**
     * Shared by a released footer pull and by the scroll-change path. The footer stays in view
     * until onPullUpRefreshComplete.
     */
    private void startLoading() {
        mState = LOADING;
        mFooterHint.setText("正在加载...");
        smoothScrollTo(mFooterHeight);
        if (mListener != null) {
            mListener.onPullUpToRefresh(this);
        }
    }

    private void smoothScrollTo(int y) {
        // Cancelling the earlier animation stops two animators from writing scroll positions at
        // once.
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        // Starting from the current scroll lets an interrupted animation carry on smoothly from
        // where it stopped, over 200 milliseconds.
        mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mScrollAnimator.setDuration(200);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }
}
