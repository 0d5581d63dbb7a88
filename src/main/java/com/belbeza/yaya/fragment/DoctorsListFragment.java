/*
 * Shows a paged, pull-to-refresh list of dentists in a RecyclerView, in one of three modes set by
 * the int passed to getInstance. onActivityCreated picks the adapter mode, reads the token and
 * calls initData, which posts a JSON page request whose URL and body depend on the mode. The
 * callback replaces the adapter data when mLastDataId is 0, or appends when it holds a cursor. The
 * flags mRefreshing, mLoadingMore and mNoMoreData are shared by onRefresh, the scroll listener and
 * the callbacks to keep refreshes and next-page loads apart. In hospital-list mode the loading
 * dialog belongs to the host HospitalListActivity; the other modes use this fragment's own dialog.
 */
package com.belbeza.yaya.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.HospitalListActivity;
import com.belbeza.yaya.adapter.DoctorListAdapter;
import com.belbeza.yaya.bean.DoctorDataBean;
import com.belbeza.yaya.bean.DoctorItemDataBean;
import com.belbeza.yaya.bean.HospitalListRequestBean;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 医院的牙医列表
 */
public class DoctorsListFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    //请求医院的牙医
    public static final int FROM_HOSPITAL_LIST = 0;
    //从全部牙医列表进入
    public static final int FROM_ALL_DOCTOR = 1;
    //从我的关注列表进入
    public static final int FROM_MY_FOLLOW = 2;
    //添加关注的牙医
    private static final int ADD_FOLLOW_DOCOTR = 11;

    /**
     * Page size sent with each request; a response with fewer items than this marks the end of the
     * list.
     */
    private static final int PAGE_NUM = 10;

    /**
     * Arguments key for the mode passed to getInstance.
     */
    private static final String FROM_WHERE = "from_where";
    /**
     * Used as both the request tag and the cache key, so every mode and page shares one cache
     * entry.
     */
    private static final String REQUEST_TAG = "doctor_list";

    private SwipeRefreshLayout mSwRefresh;
    private RecyclerView mRcDoctorsList;
    private LoadingDialogFragment mLoadingDialog;
    private TextView mTvRefresh, mTvLoaction;
    private FrameLayout mFlRefresh;
    /**
     * True from onRefresh until the response or error arrives; blocks a second refresh and any
     * next-page load.
     */
    private boolean mRefreshing = false;
    /**
     * Both callbacks return early when this is true.
     */
    private boolean mIsFinish = false;
    private int mFromWhere;
    private int mHospitalId;
    private String mToken;
    /**
     * True while a next-page request is pending; onRefresh and the scroll listener check it.
     */
    private boolean mLoadingMore = false;
    /**
     * Set when a page comes back shorter than PAGE_NUM; stops the scroll listener from requesting
     * more.
     */
    private boolean mNoMoreData = false;
    /**
     * Paging cursor: 0 asks for the first page, otherwise it holds getNo() of the adapter's last
     * item.
     */
    private int mLastDataId = 0;
    private DoctorListAdapter mDoctorListAdapter;

    /**
     * 获取实例
     */
    public static Fragment getInstance(int fromWhere) {
        // Only the mode goes into the Bundle; onCreate reads it back, so the fragment must be
        // built here or getArguments() is null.
        Bundle bundle = new Bundle();
        bundle.putInt(FROM_WHERE, fromWhere);
        Fragment fragment = new DoctorsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFromWhere = getArguments().getInt(FROM_WHERE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hospital_doctor_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvLoaction = (TextView) view.findViewById(R.id.tv_current_location);
        view.findViewById(R.id.iv_refresh_location).setOnClickListener(this);
        mRcDoctorsList = (RecyclerView) view.findViewById(R.id.rc_hospital_list);
        mFlRefresh = (FrameLayout) view.findViewById(R.id.fl_refresh);
        mFlRefresh.setOnClickListener(this);
        mSwRefresh = (SwipeRefreshLayout) view.findViewById(R.id.sw_refresh);
        // The later setSize(DEFAULT) replaces LARGE. The trigger distance and the spinner end
        // offset of 200 are in pixels.
        mSwRefresh.setColorSchemeColors(getResources().getColor(R.color.color_bg_title));
        mSwRefresh.setSize(SwipeRefreshLayout.LARGE);
        mSwRefresh.setOnRefreshListener(this);
        mSwRefresh.setDistanceToTriggerSync(100);
        mSwRefresh.setProgressViewEndTarget(false, 200);
        mSwRefresh.setRefreshing(false);
        mSwRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        mRcDoctorsList = (RecyclerView) view.findViewById(R.id.rc_hospital_list);
        mRcDoctorsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The listener starts a next-page load when the list stops at its last item.
        mRcDoctorsList.addOnScrollListener(mOnRecycleViewScrollListener);

        // mTvRefresh is bound only in FROM_MY_FOLLOW mode, so only code for that mode may use it.
        switch (mFromWhere) {
            case FROM_HOSPITAL_LIST:
                break;
            //全部牙医列表,不显示"当前位置"和"刷新"按钮
            case FROM_ALL_DOCTOR:
                view.findViewById(R.id.divide).setVisibility(View.GONE);
                view.findViewById(R.id.ll_loaction).setVisibility(View.GONE);
                // Bundle.getInt gives 0 when "hospitalId" is absent, and getInstance stores only
                // the mode.
                mHospitalId = getArguments().getInt("hospitalId");
                mSwRefresh.setBackgroundColor(getResources().getColor(R.color.color_bg_activity));
                break;
            //我的关注列表
            case FROM_MY_FOLLOW:
                view.findViewById(R.id.divide).setVisibility(View.GONE);
                view.findViewById(R.id.ll_loaction).setVisibility(View.GONE);
                mTvRefresh = (TextView) view.findViewById(R.id.tv_refresh);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired: started here and ended in onPause under the same class name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter's second constructor argument is 2 for the follow list and 0 for the other
        // modes.
        if (mFromWhere != FROM_MY_FOLLOW) {
            mDoctorListAdapter = new DoctorListAdapter(this, 0);
        } else {
            mDoctorListAdapter = new DoctorListAdapter(this, 2);
        }
        mRcDoctorsList.setAdapter(mDoctorListAdapter);
        // The token is read once and appended to every request URL in initData.
        mToken = CacheUtils.getString(getActivity(), "token");
        //医院的牙医列表的加载弹窗在activity中处理,只有另外两种情况才在这里显示加载弹窗
        switch (mFromWhere) {
            case FROM_ALL_DOCTOR:
            case FROM_MY_FOLLOW:
                showLoadingDialog();
                break;
        }
        // mLastDataId is still 0 here, so this loads the first page and the response replaces the
        // data.
        initData();
    }

    private void showLoadingDialog() {
        // The dialog instance is created once and reused on later shows.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialogFragment.getInstance(R.string.activity_hospital_loading_data);
        }
        mLoadingDialog.show(getFragmentManager(), "");
    }

    private void initData() {
        String url = "";
        HospitalListRequestBean requestBean = null;
        //根据入口选择请求地址和参数
        switch (mFromWhere) {
            case FROM_HOSPITAL_LIST:
            default:
                // Unknown modes fall through to this hospital-list request.
                url = Constant.DOCTOR_LIST + mToken;
                requestBean = new HospitalListRequestBean(mLastDataId, PAGE_NUM, "");
                break;
            case FROM_ALL_DOCTOR:
                url = Constant.DOCTOR_LIST_BY_HOSPITAL + mToken;
                requestBean = new HospitalListRequestBean(mLastDataId, PAGE_NUM, mHospitalId);
                break;
            case FROM_MY_FOLLOW:
                url = Constant.MY_FOLLOW_DOCTOR + mToken;
                requestBean = new HospitalListRequestBean(mLastDataId, PAGE_NUM);
                break;
        }

        // The request bean is serialized to a JSON body. The tag and cache key come from
        // REQUEST_TAG.
        PostRequest postRequest = OkHttpUtils.post(url).postJson(MyApp.getGson().toJson(requestBean)).tag(REQUEST_TAG).cacheKey(REQUEST_TAG).cacheMode(CacheMode.DEFAULT);
        postRequest.execute(new StringCallback() {
            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // mRefreshing is cleared before the detached check, so a later pull is not blocked
                // even if the view is gone.
                mRefreshing = false;
                if (getActivity() == null || mIsFinish) {
                    return;
                }
                mLoadingMore = false;
                mSwRefresh.setRefreshing(false);
                // The retry panel replaces the list only when nothing is shown yet; rows from
                // earlier pages stay on a failed refresh or load-more.
                if (mDoctorListAdapter.getDataList() == null || mDoctorListAdapter.getDataList().size() == 0) {
                    mRcDoctorsList.setVisibility(View.GONE);
                    mFlRefresh.setVisibility(View.VISIBLE);
                }
                dismissLoadingDialg();
                // A toast appears only when the network is down; other errors are silent apart
                // from the panel.
                if (!Tools.isNetworkConnected(getActivity())) {
                    ToastUtils.showToast(getResources().getString(R.string.no_net_work));
                }
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                if (getActivity() == null || mIsFinish) {
                    return;
                }
                // The success toast is shown only for a pull-to-refresh, not for the first load or
                // a next page.
                if (mRefreshing) {
                    mRefreshing = false;
                    mSwRefresh.setRefreshing(false);
                    ToastUtils.showToast("刷新成功");
                }
                mRcDoctorsList.setVisibility(View.VISIBLE);
                mFlRefresh.setVisibility(View.GONE);
                mLoadingMore = false;
                // An empty body or a null data list leaves the adapter and mNoMoreData untouched
                // and only closes the dialog.
                DoctorDataBean doctorDataBean = TextUtils.isEmpty(s) ? null : new Gson().fromJson(s, DoctorDataBean.class);
                if (doctorDataBean == null || doctorDataBean.getData() == null) {
                    dismissLoadingDialg();
                    return;
                }
                // For example, 10 items keep paging open and 7 close it. A last page of exactly 10
                // costs one more request, which then returns fewer.
                if (doctorDataBean.getData().size() < PAGE_NUM) {
                    mNoMoreData = true;
                } else {
                    mNoMoreData = false;
                }
                // A cursor of 0 means the first load or a refresh, so the adapter data is
                // replaced; any other cursor appends a page.
                if (mLastDataId == 0) {
                    dismissLoadingDialg();
                    if (mFromWhere != FROM_MY_FOLLOW) {
                        mDoctorListAdapter.notifyDataChanged(doctorDataBean.getData(), mNoMoreData);
                        return;
                    }
                    // An empty follow list shows the panel with a prompt and tag "toAdd"; onClick
                    // then opens the add-follow screen instead of reloading.
                    if (doctorDataBean.getData().size() == 0) {
                        mDoctorListAdapter.notifyDataChanged(doctorDataBean.getData(), mNoMoreData);
                        mRcDoctorsList.setVisibility(View.GONE);
                        mFlRefresh.setVisibility(View.VISIBLE);
                        mTvRefresh.setCompoundDrawables(null, null, null, null);
                        mTvRefresh.setText("还没有关注牙医，现在去关注>");
                        mTvRefresh.setTag("toAdd");
                    } else {
                        // Clearing the tag makes a later tap on the panel reload instead of
                        // navigating.
                        mTvRefresh.setTag(null);
                        mDoctorListAdapter.notifyDataChanged(doctorDataBean.getData(), mNoMoreData);
                        return;
                    }
                } else {
                    // Next page: the items are appended, and mNoMoreData tells the adapter whether
                    // more can follow.
                    mDoctorListAdapter.notifyMoreDataAdd(doctorDataBean.getData(), mNoMoreData);
                    return;
                }
            }
        });
    }

    /**
     * 关闭loading弹窗
     */
    private void dismissLoadingDialg() {
        // In FROM_HOSPITAL_LIST mode the host is cast to HospitalListActivity, so that mode needs
        // that activity as host.
        switch (mFromWhere) {
            case DoctorsListFragment.FROM_HOSPITAL_LIST:
                if (((HospitalListActivity) getActivity()).getLoadingDataDialog().isAdded()) {
                    ((HospitalListActivity) getActivity()).getLoadingDataDialog().dismiss();
                }
                break;
            case DoctorsListFragment.FROM_ALL_DOCTOR:
            case DoctorsListFragment.FROM_MY_FOLLOW:
                if (mLoadingDialog != null && mLoadingDialog.isAdded()) {
                    mLoadingDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //牙医详情返回,更新关注状态
            case Constant.REQUET_CONE_DOCTOR_DETAIL:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // -1 marks a missing extra; in that case the follow state is not updated.
                    int docotorId = data.getIntExtra("doctorID", -1);
                    if (-1 != docotorId && mDoctorListAdapter != null) {
                        mDoctorListAdapter.notifyFollowChanged(docotorId, data.getBooleanExtra("hasFollow", false));
                    }
                }
                break;
            case ADD_FOLLOW_DOCOTR:
                // Back from adding follows: restore the refresh icon removed for the empty prompt,
                // hide the panel, and reload from the first page.
                if (resultCode == Activity.RESULT_OK) {
                    Drawable drawable = getResources().getDrawable(R.drawable.refresh);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTvRefresh.setCompoundDrawables(null, drawable, null, null);
                    mFlRefresh.setVisibility(View.GONE);
                    showLoadingDialog();
                    onRefresh();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void toFinish() {

    }

    /**
     * Needs a HospitalListActivity host and a view already created, since it writes to
     * mTvLoaction.
     */
    public void setCurrentLoaction() {
        mTvLoaction.setText(((HospitalListActivity) getActivity()).getCurrentLocationName());
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Location refresh is handled by the host activity.
            case R.id.iv_refresh_location:
                ((HospitalListActivity) getActivity()).refreshLocation();
                break;
            case R.id.fl_refresh:
                switch (mFromWhere) {
                    case FROM_HOSPITAL_LIST:
                    default:
                        // Hospital mode shows no dialog of its own here; the host owns it.
                        onRefresh();
                        break;
                    //全部牙医列表
                    case FROM_ALL_DOCTOR:
                        showLoadingDialog();
                        onRefresh();
                        break;
                    //我的关注列表
                    case FROM_MY_FOLLOW:
                        // A non-null tag means the empty-follow prompt is shown. The chosen screen
                        // is opened, and its result is handled under ADD_FOLLOW_DOCOTR.
                        if (mTvRefresh.getTag() != null) {
                            startActivityForResult(HospitalListActivity.getIntentIntance(getActivity(), 1), ADD_FOLLOW_DOCOTR);
                            return;
                        }
                        showLoadingDialog();
                        onRefresh();
                        break;
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A repeat pull while a refresh is pending is ignored.
        if (mRefreshing) return;
        // A pull while a further page is still loading is dropped, so only one request is in flight.
        if (mLoadingMore) {
            mSwRefresh.setRefreshing(false);
            return;
        }
        mRefreshing = true;
        // Resetting the cursor to 0 makes the response replace the list, and clearing mNoMoreData
        // re-enables paging.
        mLastDataId = 0;
        mNoMoreData = false;
        initData();
    }

    private RecyclerView.OnScrollListener mOnRecycleViewScrollListener = new RecyclerView.OnScrollListener() {
        // Updated on every scroll so the idle check can compare it with the adapter size.
        private int mLastVisibileItemPosition;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            mLastVisibileItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Fires when scrolling stops with the last adapter item visible. For example, with
            // getItemCount() 11 and last visible position 10, 10 + 1 == 11 starts a load.
            if (mDoctorListAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE && mLastVisibileItemPosition + 1 == mDoctorListAdapter.getItemCount()) {
                if (mLoadingMore) {
                    return;
                }
                if (mNoMoreData) return;
                if (mRefreshing) return;
                mLoadingMore = true;
                DoctorItemDataBean lastItemData = mDoctorListAdapter.getLastItemData();
                // The last item's getNo() becomes the cursor; with no item it stays 0, so the
                // response would replace the list.
                mLastDataId = lastItemData == null ? 0 : lastItemData.getNo();
                initData();
            }
        }
    };
}
