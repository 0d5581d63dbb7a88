/*
 * Shows one page of a paged guard list inside a pager, loading rows from the server ten at a time
 * into a RecyclerView. Every load goes through loadData, which sends the last row's ord value as a
 * cursor: a pull-to-refresh resets the cursor to zero, and reaching the bottom while scrolling
 * sets it from the adapter's last item. The refresh, scroll and response paths share the flags
 * mRefreshing, mLoadingMore and mNoMoreData, so only one kind of request starts at a time. An
 * empty or failed first load swaps the list for a frame holding either a retry button or an
 * add-guard button. After toFinish, any late response is ignored.
 */
package com.belbeza.yaya.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.HospitalListActivity;
import com.belbeza.yaya.adapter.MouthGuardUserPagerAdapter;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.bean.MouthGuardDataBean;
import com.belbeza.yaya.bean.MouthGuardItemDataBean;
import com.belbeza.yaya.bean.MouthGuardUserRequestBean;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 护卫列表界面ViewPager中的fragment
 */
public class MouthGuardUserPagerFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Bundle key under which getInstance stores the page index that onCreate reads back.
     */
    private static final String WHITCH_PAGE = "witch_page";
    private SwipeRefreshLayout mSwRefresh;
    private FrameLayout mFlRefresh;
    /* 重试button*/
    private TextView mTvReload;
    /* 添加护卫button*/
    private TextView mTvNoAnyData;
    private RecyclerView mRcHospitalList;

    /**
     * Stays null until onActivityCreated, which is why the scroll listener checks it before use.
     */
    private MouthGuardUserPagerAdapter mMouthGuardUserPagerAdapter;
    /* 最后一条数据的id*/
    private int mLastDataId = 0;
    /**
     * Used both as the request tag and as the response cache key, whatever the page or cursor.
     */
    private static final String REQUEST_TAG = "guard_list";
    /**
     * Page size sent to the server; a response with fewer rows than this marks the list as
     * exhausted.
     */
    private static final int PAGE_NUM = 10;
    /**
     * 是否是下拉加载状态
     */
    private boolean mRefreshing = false;
    /**
     * 是否正在加载更多状态
     */
    private boolean mLoadingMore;
    /**
     * 是否已经到底，没有更多数据
     */
    private boolean mNoMoreData;
    /**
     * Read from CacheUtils in onActivityCreated and appended to the request URL.
     */
    private String mToken;
    /**
     * 添加护卫
     */
    private static final int ADD_GUARD = 1;
    /**
     * 这个fragment退出
     */
    private boolean mIsFinish = false;
    /**
     * 标记显示的时第几个viewpager的fragment
     */
    private int mWitchPage = 0;

    /**
     * Stores the page index in the fragment arguments rather than a field, so the value is still
     * there when the system recreates the fragment and onCreate reads it again.
     */
    public static MouthGuardUserPagerFragment getInstance(int witchPage) {
        MouthGuardUserPagerFragment mouthGuardUserPagerFragment = new MouthGuardUserPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(WHITCH_PAGE, witchPage);
        mouthGuardUserPagerFragment.setArguments(bundle);
        return mouthGuardUserPagerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadData branches on this value: page 1 sends a different fourth request value from
        // every other page.
        mWitchPage = getArguments().getInt(WHITCH_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mouth_guard_user_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwRefresh = (SwipeRefreshLayout) view.findViewById(R.id.sw_refresh);
        mSwRefresh.setColorSchemeColors(getResources().getColor(R.color.color_bg_title));
        mSwRefresh.setSize(SwipeRefreshLayout.LARGE);
        mSwRefresh.setOnRefreshListener(this);//设置下拉刷新监听
        mSwRefresh.setDistanceToTriggerSync(100);//设置手指在屏幕下拉多少距离会触发下拉刷新
        // The spinner comes to rest 200 px from the top; false means it does not scale while
        // appearing.
        mSwRefresh.setProgressViewEndTarget(false, 200);
        mSwRefresh.setRefreshing(false);
        // Overrides the LARGE size set above, so the spinner ends up at the default size.
        mSwRefresh.setSize(SwipeRefreshLayout.DEFAULT);

        mFlRefresh = (FrameLayout) view.findViewById(R.id.fl_refresh);
        /* 重试button*/
        mTvReload = (TextView) view.findViewById(R.id.tv_reload);
        mTvReload.setOnClickListener(this);
        /* 添加护卫button*/
        mTvNoAnyData = (TextView) view.findViewById(R.id.tv_no_any_guard);
        mTvNoAnyData.setOnClickListener(this);
        mRcHospitalList = (RecyclerView) view.findViewById(R.id.rc_hospital_list);
        mRcHospitalList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This listener drives load-more paging; see mOnRecycleViewScrollListener.
        mRcHospitalList.addOnScrollListener(mOnRecycleViewScrollListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMouthGuardUserPagerAdapter = new MouthGuardUserPagerAdapter(getActivity(), mWitchPage);
        mRcHospitalList.setAdapter(mMouthGuardUserPagerAdapter);

        // Must be read before loadData, which appends it to the URL.
        mToken = CacheUtils.getString(getActivity(), "token");

        // The first load shows a blocking dialog; onResponse closes it because mRefreshing is
        // still false here.
        showLoadingDialog();
        loadData();
    }

    @Override
    public void onRefresh() {
        if (mRefreshing) {
            return;
        }
        // A pull while a further page is still loading is dropped, so only one request is in flight.
        if (mLoadingMore) {
            mSwRefresh.setRefreshing(false);
            return;
        }
        mRefreshing = true;
        // Resetting the cursor to 0 makes onResponse treat the result as a first page and replace
        // the adapter's data instead of appending.
        mLastDataId = 0;
        mNoMoreData = false;
        loadData();
    }

    /*
    * 加载数据
    * */
    private void loadData() {
        MouthGuardUserRequestBean userRequestBean;
        // Any page other than 1 sends 1 as the fourth constructor value and page 1 sends 0; the
        // other values are the cursor, the page size, 0 and the cached user type.
        if (mWitchPage != 1) {
            userRequestBean = new MouthGuardUserRequestBean(mLastDataId, PAGE_NUM, 0, 1, CacheUtils.getInt("user_type"));
        } else {
            userRequestBean = new MouthGuardUserRequestBean(mLastDataId, PAGE_NUM, 0, 0, CacheUtils.getInt("user_type"));
        }
        // The token is part of the URL path, and the body is the request bean as JSON.
        OkHttpUtils.post(Constant.DOCTOR_WARD_INFO_LIST + mToken)
                .postJson(MyApp.getGson().toJson(userRequestBean))
                .tag(REQUEST_TAG)
                .cacheKey(REQUEST_TAG)
                .cacheMode(CacheMode.DEFAULT)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        // Returns early so that no view is touched once the fragment has no
                        // activity or toFinish has run.
                        if (getActivity() == null || mIsFinish) {
                            return;
                        }
                        // A refresh stops its spinner and shows a toast; any other load closes the
                        // loading dialog instead.
                        if (mRefreshing) {
                            mSwRefresh.setRefreshing(false);
                            mRefreshing = false;
                            ToastUtils.showToast("刷新成功");
                        } else {
                            dissMissLoadingDialog();
                        }
                        mRcHospitalList.setVisibility(View.VISIBLE);
                        mFlRefresh.setVisibility(View.GONE);
                        mLoadingMore = false;
                        if (!TextUtils.isEmpty(s)) {
                            // The body is parsed twice: first as BaseBean to read only the code,
                            // then as MouthGuardDataBean for the rows. Only code "200" updates the
                            // list.
                            if ("200".equals(MyApp.getGson().fromJson(s, BaseBean.class).getCode())) {
                                MouthGuardDataBean mouthGuardDataBean = MyApp.getGson().fromJson(s, MouthGuardDataBean.class);
                                // Example: with PAGE_NUM 10, a reply of 7 rows sets mNoMoreData so
                                // the scroll listener stops asking; exactly 10 rows leaves paging
                                // open, even if the next page then comes back empty.
                                if (mouthGuardDataBean.getData().size() < PAGE_NUM) {
                                    mNoMoreData = true;
                                } else {
                                    mNoMoreData = false;
                                }
                                // A zero cursor means a first load or refresh, so the rows replace
                                // the list; a nonzero cursor appends a further page.
                                if (mLastDataId == 0) {
                                    dissMissLoadingDialog();
                                    // An empty first page hides the list and shows the add-guard
                                    // button instead of the retry button.
                                    if (mouthGuardDataBean.getData().size() == 0) {
                                        mRcHospitalList.setVisibility(View.GONE);
                                        mFlRefresh.setVisibility(View.VISIBLE);
                                        mTvReload.setVisibility(View.GONE);
                                        mTvNoAnyData.setVisibility(View.VISIBLE);
                                    } else {
                                        mMouthGuardUserPagerAdapter.notifyDataChanged(mouthGuardDataBean.getData(), mNoMoreData);
                                    }
                                } else {
                                    mMouthGuardUserPagerAdapter.notifyMoreDataAdd(mouthGuardDataBean.getData(), mNoMoreData);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        if (getActivity() == null || mIsFinish) {
                            return;
                        }
                        // Clearing both flags lets the user pull or scroll again after a failure.
                        mRefreshing = false;
                        mLoadingMore = false;
                        mSwRefresh.setRefreshing(false);
                        // The retry frame replaces the list only when nothing has been loaded yet;
                        // a failed further page keeps the rows already shown.
                        if (mMouthGuardUserPagerAdapter.getDataList() == null
                                || mMouthGuardUserPagerAdapter.getDataList().size() == 0) {
                            mRcHospitalList.setVisibility(View.GONE);
                            mFlRefresh.setVisibility(View.VISIBLE);
                            mTvReload.setVisibility(View.VISIBLE);
                        }
                        dissMissLoadingDialog();
                        // The toast appears only when the device reports no connection; other
                        // failures end without a message.
                        if (!Tools.isNetworkConnected(getActivity())) {
                            ToastUtils.showToast(getResources().getString(R.string.no_net_work));
                        }
                    }
                });
    }

    /**
     * Requests the next page when scrolling stops with the adapter's last row visible.
     */
    private RecyclerView.OnScrollListener mOnRecycleViewScrollListener = new RecyclerView.OnScrollListener() {
        private int mLastVisibileItemPosition;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Recorded on every scroll because the idle-state callback does not report positions
            // itself.
            mLastVisibileItemPosition = mLayoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            //判断是否到了最底部
            if (mMouthGuardUserPagerAdapter == null) {
                return;
            }
            // Example: with 10 items the last index is 9, so 9 + 1 == 10 and a load can start once
            // scrolling stops.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && mLastVisibileItemPosition + 1 == mMouthGuardUserPagerAdapter.getItemCount()) {
                //如果正在加载更多状态中
                if (mLoadingMore) {
                    return;
                }
                //如果没有更多数据了
                if (mNoMoreData) {
                    return;
                }
                //如果是下拉刷新的状态中
                if (mRefreshing) {
                    return;
                }
                // Set before the request, so a second idle event at the bottom returns early until
                // the response or the error clears it.
                mLoadingMore = true;
                MouthGuardItemDataBean mouthGuardItemDataBean = mMouthGuardUserPagerAdapter.getLastItemData();
                // The last item's ord becomes the cursor for the next request; a null last item
                // falls back to 0, which the response treats as a first page.
                mLastDataId = mouthGuardItemDataBean == null ? 0 : mouthGuardItemDataBean.getOrd();
                loadData();
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reload: {
                // Retry keeps the current cursor and flags; onResponse or onError closes the
                // dialog.
                showLoadingDialog();
                loadData();
                break;
            }
            case R.id.tv_no_any_guard: {
                // Opens the hospital list with argument 1 under request code ADD_GUARD, so the
                // result comes back through onActivityResult.
                startActivityForResult(HospitalListActivity.getIntentIntance(getActivity(), 1), ADD_GUARD);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; no result is acted on here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 该fragment退出了
     */
    public void toFinish() {
        // Set first so that any pending response or error returns at its guard; the adapter is
        // then told as well.
        mIsFinish = true;
        if (mMouthGuardUserPagerAdapter != null) {
            mMouthGuardUserPagerAdapter.toFinish();
        }
    }
}
