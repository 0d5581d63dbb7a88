/*
 * Loads one page of the guard list from the server, pages it by a cursor, and offers
 * pull-to-refresh and load-more when the list is scrolled to its end. The index from getInstance
 * picks one request field and the empty-list message. loadData posts a JSON request with
 * mLastDataId as the cursor and PAGE_NUM as the page size. The shared callback replaces the list
 * when the cursor is 0 and appends to it otherwise. The flags mRefreshing, mLoadingMore and
 * mNoMoreData are set by onRefresh and the scroll listener and cleared by the callback, which
 * keeps refresh and load-more from overlapping.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.adapter.MouthGuardDoctorPagerAdapter;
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
import com.lzy.okhttputils.request.PostRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 守护列表
 */
public class MouthGuardListPagerFragment extends BaseFragment implements SwipeRefreshLayout
        .OnRefreshListener, View.OnClickListener {

    /**
     * Argument key for the page index that getInstance stores and onCreate reads back.
     */
    private static final String WHITCH_PAGE = "witch_page";
    /**
     * Used as both the request tag and the cache key of every list request.
     */
    private static final String REQUEST_TAG = "guard_list";
    /**
     * Page size sent to the server; a reply with fewer items than this marks the end of the data.
     */
    private static final int PAGE_NUM = 10;
    private static final int ADD_GUARD = 1;
    private SwipeRefreshLayout mSwRefresh;
    private RecyclerView mRcHospitalList;
    private MouthGuardDoctorPagerAdapter mMouthGuardUserPagerAdapter;
    private String mToken;
    /**
     * Cursor sent with each request: 0 asks for the first page, and any other value is the ord of
     * the last item already loaded.
     */
    private int mLastDataId = 0;

    /**
     * True from a pull until the response or error arrives, and used to tell a refresh reply apart
     * from the initial load.
     */
    private boolean mRefreshing = false;
    /**
     * Set by the scroll listener before a further page is requested, and cleared in both
     * callbacks.
     */
    private boolean mLoadingMore;
    /**
     * Set from the size of the last reply and checked before loading more.
     */
    private boolean mNoMoreData;
    private boolean mIsFinish = false;
    private FrameLayout mFlRefresh;
    private TextView mTvReload;
    private int mWitchPage = 0;//第一页，第二页列表
    private TextView mTvNoAnyData;

    /**
     * witchPage is 0 or 1, the index of the page in the parent pager.
     */
    public static MouthGuardListPagerFragment getInstance(int witchPage) {
        MouthGuardListPagerFragment fragment = new MouthGuardListPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(WHITCH_PAGE, witchPage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWitchPage = getArguments().getInt(WHITCH_PAGE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mouth_guard_user_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwRefresh = (SwipeRefreshLayout) view.findViewById(R.id.sw_refresh);

        // setSize is called twice here; the later DEFAULT call is the one that takes effect.
        mSwRefresh.setColorSchemeColors(getResources().getColor(R.color.color_bg_title));
        mSwRefresh.setSize(SwipeRefreshLayout.LARGE);
        mSwRefresh.setOnRefreshListener(this);
        //设置触发刷新的下拉距离
        mSwRefresh.setDistanceToTriggerSync(100);
        //设置刷新圈的结束位置
        mSwRefresh.setProgressViewEndTarget(false, 200);
        mSwRefresh.setRefreshing(false);
        //刷新圈大小
        mSwRefresh.setSize(SwipeRefreshLayout.DEFAULT);


        mFlRefresh = (FrameLayout) view.findViewById(R.id.fl_refresh);
        mTvReload = (TextView) view.findViewById(R.id.tv_reload);
        mTvReload.setOnClickListener(this);
        mTvNoAnyData = view.findViewById(R.id.tv_no_any_guard);

        mRcHospitalList = (RecyclerView) view.findViewById(R.id.rc_hospital_list);
        mRcHospitalList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // This listener is the only trigger for loading further pages.
        mRcHospitalList.addOnScrollListener(mOnRecycleViewScrollListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter gets the page index too, so each page can show its items differently.
        mMouthGuardUserPagerAdapter = new MouthGuardDoctorPagerAdapter(getActivity(), mWitchPage);

        mRcHospitalList.setAdapter(mMouthGuardUserPagerAdapter);

        // The token is added to the request URL, so it must be read before the first loadData.
        mToken = CacheUtils.getString(getActivity(), "token");

        if (mWitchPage == 0) {
            mTvNoAnyData.setText("当前没有守护的家庭！");
        } else if (mWitchPage == 1) {
            mTvNoAnyData.setText("当前没有邀请中的家庭！");
        }

        // mRefreshing is false here, so the response closes this dialog.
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
        // A zero cursor makes the response replace the list rather than add to it.
        mLastDataId = 0;
        mNoMoreData = false;

        loadData();
    }

    private void loadData() {

        MouthGuardUserRequestBean requestBean;
        // The two pages differ only in the fourth constructor argument, 0 for page 1 and 1 for
        // page 0.
        if (mWitchPage == 1) {
            requestBean = new MouthGuardUserRequestBean(mLastDataId, PAGE_NUM, 1,
                    0, CacheUtils.getInt("user_type"));
        } else {
            requestBean = new MouthGuardUserRequestBean(mLastDataId, PAGE_NUM, 1,
                    1, CacheUtils.getInt("user_type"));
        }

        // The token is appended straight onto the endpoint constant to form the URL.
        PostRequest request = (PostRequest) OkHttpUtils.post(Constant.DOCTOR_WARD_INFO_LIST + mToken)
                .postJson(MyApp.getGson().toJson(requestBean))
                .tag(REQUEST_TAG)
                .cacheKey(REQUEST_TAG)
                .cacheMode(CacheMode.DEFAULT);

        request.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                // Replies that arrive after the fragment has left its activity are ignored, since
                // the views may no longer be usable.
                if (getActivity() == null || mIsFinish) {
                    return;
                }
                // A refresh reply stops the spinner and shows a toast; any other reply only closes
                // the loading dialog.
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

                // An empty body leaves the list as it is, although the loading flags above have
                // already been cleared.
                if (!TextUtils.isEmpty(s)) {
                    MouthGuardDataBean bean = MyApp.getGson().fromJson(s, MouthGuardDataBean.class);
                    // With PAGE_NUM 10, a reply of 10 items leaves more to load, while a reply of
                    // 7 ends paging.
                    if (bean.getData().size() < PAGE_NUM) {
                        mNoMoreData = true;
                    } else {
                        mNoMoreData = false;
                    }
                    // A zero cursor means this was a first page, so it either fills the list or
                    // shows the empty message when no items came back.
                    if (mLastDataId == 0) {
                        dissMissLoadingDialog();
                        if (bean.getData().size() == 0) {
                            mRcHospitalList.setVisibility(View.GONE);
                            mFlRefresh.setVisibility(View.VISIBLE);
                            mTvReload.setVisibility(View.GONE);
                            mTvNoAnyData.setVisibility(View.VISIBLE);
                        } else {
                            mMouthGuardUserPagerAdapter.notifyDataChanged(bean.getData(), mNoMoreData);
                        }
                    } else {
                        mMouthGuardUserPagerAdapter.notifyMoreDataAdd(bean.getData(), mNoMoreData);
                    }
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                if (getActivity() == null || mIsFinish) {
                    return;
                }
                mRefreshing = false;
                mLoadingMore = false;

                mSwRefresh.setRefreshing(false);

                // The reload view is shown only when nothing is listed; after a failed refresh or
                // load-more, the items already shown stay visible.
                if (mMouthGuardUserPagerAdapter.getDataList() == null ||
                        mMouthGuardUserPagerAdapter.getDataList().size() == 0) {
                    mRcHospitalList.setVisibility(View.GONE);
                    mFlRefresh.setVisibility(View.VISIBLE);
                    mTvReload.setVisibility(View.VISIBLE);
                }

                dissMissLoadingDialog();


                // The no-network toast appears only when the device is offline; other errors fail
                // silently.
                if (!Tools.isNetworkConnected(getActivity())) {
                    ToastUtils.showToast(getResources().getString(R.string.no_net_work));
                }
            }
        });
    }

    private RecyclerView.OnScrollListener mOnRecycleViewScrollListener = new RecyclerView.OnScrollListener() {
        private int mLastVisibileItemPosition;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Keeps the last visible position from each scroll step so the idle handler can test
            // whether the end was reached.
            mLastVisibileItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (mMouthGuardUserPagerAdapter == null) {
                return;
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                // With 10 items at positions 0 to 9, a last visible position of 9 gives 9+1 == 10,
                // which starts a load.
                if (mLastVisibileItemPosition + 1 == mMouthGuardUserPagerAdapter.getItemCount()) {

                    // Stops a second request from being sent while a further page, a refresh or
                    // the end of the data is already in progress.
                    if (mLoadingMore) {
                        return;
                    }

                    if (mNoMoreData) {
                        return;
                    }

                    if (mRefreshing) {
                        return;
                    }

                    mLoadingMore = true;

                    //加载更多，从最后一条数据的 ord 开始

                    MouthGuardItemDataBean lastItemData = mMouthGuardUserPagerAdapter.getLastItemData();

                    // If there is no last item, the cursor falls back to 0, and the reply is then
                    // treated as a first page and replaces the list.
                    mLastDataId = lastItemData == null ? 0 : lastItemData.getOrd();

                    loadData();

                }
                return;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retries with the current cursor; the reload view is only shown when the list is
            // empty.
            case R.id.tv_reload:
                showLoadingDialog();
                loadData();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
