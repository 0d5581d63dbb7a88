/*
 * Shows a paged list of hospitals in one of two modes chosen by the fragment argument. The nearby
 * list first gets a one-shot location and then posts coordinates plus a sort order. The followed
 * list posts right away, without coordinates. Every load goes through locationData, which uses
 * mLastDataId as a paging cursor, while mRefreshing, mLoadingMore and mNoMoreData keep
 * pull-to-refresh and scroll-to-bottom from starting overlapping requests. Coordinates, the
 * location name and the shared dialogs live on the hosting HospitalListActivity, so the fragment
 * must be attached to that activity, and toFinish sets mIsFinish so late callbacks return early.
 */
package com.belbeza.yaya.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.HospitalListActivity;
import com.belbeza.yaya.adapter.HospitalListAdapter;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.bean.HospitalDataBean;
import com.belbeza.yaya.bean.HospitalItemDataBean;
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
 * Acts as its own pull-to-refresh, click and adapter listener, so all user triggers land in the
 * methods below.
 */
public class HospitalListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, HospitalListAdapter.OnGoToHospitalClickListener {
    /**
     * Used both as the request tag, so toFinish can cancel in-flight calls, and as the cache key,
     * so both modes share one cache entry.
     */
    private static final String REQUEST_TAG = "hospital_list";
    /**
     * A page shorter than this marks the end of the data; locationData passes the literal 10 as
     * the page size, so the two must change together.
     */
    private static final int PAGE_NUM = 10;
    /**
     * Request code for opening HospitalListActivity from the empty followed-list placeholder;
     * handled in onActivityResult.
     */
    private static final int ADD_FOLLOW_HOSPITAL = 4;
    /**
     * Only FROM_MY_FOLLOW is ever tested, so any other argument value behaves as the nearby-list
     * mode.
     */
    public static final int FROM_HOSPITAL_DOCATOR = 0;//医院列表
    public static final int FROM_MY_FOLLOW = 2;//我关注的

    /**
     * Bundle key written by getInstance and read in onCreate.
     */
    private static final String FORM_WHERE = "from_where";
    //从哪个界面来的，0从医院列表，2从我的关注
    private int mFromWhere;
    private TextView mTvCurrentLoaction;
    private ImageView mIvRefreshLocation;
    private SwipeRefreshLayout mSwRefresh;

    private RecyclerView mRcHospitalList;
    private HospitalListAdapter mHospitalListAdapter;
    /**
     * Paging cursor: 0 asks for the first page and makes the response replace the list; otherwise
     * it holds getNo() of the last shown item, e.g. 37, and the response is appended.
     */
    private int mLastDataId = 0;
    /**
     * True from onRefresh until a response, an error or a location failure ends it; blocks
     * load-more while set.
     */
    private boolean mRefreshing = false;
    /**
     * Set when a bottom scroll starts a request and cleared in both network callbacks, so repeated
     * idle events at the bottom do not send duplicates.
     */
    private boolean mLoadingMore;
    /**
     * Set when a page has fewer than PAGE_NUM items; reset whenever the cursor goes back to 0.
     */
    private boolean mNoMoreData;
    private FrameLayout mFlRefresh;

    /**
     * Created only in the nearby-list mode in onActivityCreated; stays null for the followed list.
     */
    public AMapLocationClient mLocationClient = null;
    private static final String RANG_ORDER_DISTANCE = "distance";
    private static final String RANG_ORDER_HOT = "heat";
    /**
     * Sent as the order field of the nearby request; flipped by changeRange.
     */
    public String mRangOrder = RANG_ORDER_DISTANCE;
    /**
     * On success the result is stored on the activity and the locating dialog is closed; a nonzero
     * error code goes to locationError, and a null result is ignored.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    ((HospitalListActivity) getActivity()).setLongitude(amapLocation.getLongitude());
                    ((HospitalListActivity) getActivity()).setLatitude(amapLocation.getLatitude());
                    ((HospitalListActivity) getActivity()).setCurrentLocationName(amapLocation.getPoiName());
                    if (((HospitalListActivity) getActivity()).getLocationingDialog().isAdded()) {
                        ((HospitalListActivity) getActivity()).getLocationingDialog().dismiss();
                    }

                    // The flag is consumed here, so a search-triggered location is handed to the
                    // activity once and does not reload this list.
                    if (mSearchRefreshLocation) {
                        mSearchRefreshLocation = false;
                        ((HospitalListActivity) getActivity()).refreshSearchLocation();
                    } else {
                        showLoadingDialog();
                        // Re-enables the relocate button that refreshLocation(true) disabled.
                        mIvRefreshLocation.setClickable(true);
                        //定位成功获取医院列表
                        locationData();
                    }
                } else {
                    //定位失败
                    locationError();
                }
            }
        }
    };
    private String mToken;
    /**
     * Load-more trigger: records the last visible position while scrolling and requests the next
     * page once scrolling stops at the end.
     */
    private RecyclerView.OnScrollListener mOnRecycleViewScrollListener = new RecyclerView.OnScrollListener() {
        private int mLastVisibileItemPosition;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Updated on every scroll event, so the idle check below sees the final position.
            mLastVisibileItemPosition = layoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            //如果最后时候显示的position加一等于itemcount的时候，说明滑动到底部了
            if (mHospitalListAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE
                    && mLastVisibileItemPosition + 1 == mHospitalListAdapter.getItemCount()) {
                //防止多次点击，判断加载更多标志位
                if (mLoadingMore) {
                    return;
                }
                //没有更多数据时不需要加载数据
                if (mNoMoreData) {
                    return;
                }
                //如果正在刷新就不应该加载更多，或者不让刷新正在加载更多
                if (mRefreshing) {
                    return;
                }
                // Set before the request so later idle events return early until a callback clears
                // it.
                mLoadingMore = true;
                HospitalItemDataBean itemDataBean = mHospitalListAdapter.getLastItemData();
                // An empty adapter falls back to cursor 0, so the response is handled as a first
                // page.
                if (itemDataBean == null) {
                    mLastDataId = 0;
                } else {
                    mLastDataId = itemDataBean.getNo();
                }
                locationData();
            }
        }
    };
    public AMapLocationClientOption mLocationOption = null;
    //定位回来是否是搜索页面刷新定位
    private boolean mSearchRefreshLocation = false;
    private TextView mTvRefresh;
    private LoadingDialogFragment mLoadingDialog;
    private boolean mIsFinish = false;

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same simple class name, so analytics can time
        // the page.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    //定位成功获取医院列表
    private void locationData() {
        PostRequest postRequest;
        if (mFromWhere == FROM_MY_FOLLOW) {
            postRequest = OkHttpUtils.post(Constant.MY_FOLLOW_HOSPITAL + mToken);
            //我的关注医院不传经纬度
            HospitalListRequestBean bean = new HospitalListRequestBean(mLastDataId, 10);
            postRequest.postJson(MyApp.getGson().toJson(bean));
        } else {
            postRequest = OkHttpUtils.post(Constant.HOSPITAL_LIST + mToken);
            // Coordinates come from the activity, where the location listener stored them.
            String targetLongitude = String.valueOf(((HospitalListActivity) getActivity()).getLongitude());
            String currentLatitude = String.valueOf(((HospitalListActivity) getActivity()).getLatitude());

            HospitalListRequestBean bean = new HospitalListRequestBean(targetLongitude, currentLatitude, mLastDataId, 10,
                    "", mRangOrder);
            postRequest.postJson(MyApp.getGson().toJson(bean));
            // The location label is refreshed on each nearby request, including load-more.
            mTvCurrentLoaction.setText(((HospitalListActivity) getActivity()).getCurrentLocationName());
        }

        // The shared tag lets toFinish cancel this call.
        postRequest.tag(REQUEST_TAG).cacheKey(REQUEST_TAG).cacheMode(CacheMode.DEFAULT)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String response, Request request, @Nullable Response response2) {
                        // After the activity is gone or toFinish has run, the result is dropped
                        // without touching views or flags.
                        if (getActivity() == null||mIsFinish) {
                            return;
                        }
                        //刷新成功
                        if (mRefreshing) {
                            mSwRefresh.setRefreshing(false);
                            mRefreshing = false;
                            ToastUtils.showToast("刷新成功");
                        }
                        mRcHospitalList.setVisibility(View.VISIBLE);
                        mFlRefresh.setVisibility(View.GONE);
                        // Cleared before parsing, so a non-200 code still lets a later scroll try
                        // again.
                        mLoadingMore = false;
                        dismissLoadingDialg();
                        // An empty body or a code other than "200" leaves the list unchanged, but
                        // the spinner and dialog have already been closed above.
                        if (!TextUtils.isEmpty(response)) {
                            // Parsed twice: first as BaseBean to read the code, then as
                            // HospitalDataBean for the items.
                            BaseBean baseBean = MyApp.getGson().fromJson(response, BaseBean.class);
                            if ("200".equals(baseBean.getCode())) {
                                    HospitalDataBean hospitalDataBean = MyApp.getGson().fromJson(response, HospitalDataBean.class);
                                    // Example: 7 items is less than 10, so loading stops; exactly
                                    // 10 keeps it open, and a later page of 0 then sets the flag.
                                    if (hospitalDataBean.getData().size() < PAGE_NUM) {
                                        mNoMoreData = true;
                                    } else {
                                        mNoMoreData = false;
                                    }
                                    //如果是第一次加载数据，应该清除原有数据，然后刷新界面
                                    if (mLastDataId == 0) {
                                        dismissLoadingDialg();
                                        if (mFromWhere != FROM_MY_FOLLOW) {
                                            mHospitalListAdapter.notifyDataChanged(hospitalDataBean.getData(),
                                                    mNoMoreData);
                                        } else {
                                            mHospitalListAdapter.notifyDataChanged(hospitalDataBean.getData(),
                                                    mNoMoreData);
                                            // An empty followed list turns the placeholder into a
                                            // link; the non-null tag is what onClick checks to
                                            // open the hospital list instead of reloading.
                                            if (hospitalDataBean.getData().size() == 0) {
                                                mRcHospitalList.setVisibility(View.GONE);
                                                //没有关注医院显示点击去关注页面，去掉刷新图标
                                                mFlRefresh.setVisibility(View.VISIBLE);
                                                mTvRefresh.setCompoundDrawables(null, null, null, null);
                                                mTvRefresh.setText("还没有关注诊所，现在去关注>");
                                                mTvRefresh.setTag("toAdd");
                                            } else {
                                                // Clearing the tag sets the placeholder click back
                                                // to a plain reload.
                                                mTvRefresh.setTag(null);
                                            }
                                        }
                                    } else {//添加到原来数据后面
                                        mHospitalListAdapter.notifyMoreDataAdd(hospitalDataBean.getData(), mNoMoreData);
                                    }
                            }
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Cleared even when the result is dropped, so a later pull is not blocked.
                        mRefreshing = false;
                        if (getActivity() == null||mIsFinish) {
                            return;
                        }
                        mLoadingMore = false;
                        mSwRefresh.setRefreshing(false);
                        //没有数据时显示刷新占位界面
                        if (mHospitalListAdapter.getDataList() == null || mHospitalListAdapter.getDataList().size() == 0) {
                            mRcHospitalList.setVisibility(View.GONE);
                            mFlRefresh.setVisibility(View.VISIBLE);
                        }
                        dismissLoadingDialg();
                        // The no-network toast appears only when the device reports no connection;
                        // other failures are silent.
                        if (!Tools.isNetworkConnected(getActivity())) {
                            ToastUtils.showToast(getResources().getString(R.string.no_net_work));
                        }
                    }
                });
    }

    /**
     * The nearby mode uses the activity's loading dialog and the followed mode uses its own; the
     * isAdded checks skip dismissing a dialog that is not showing.
     */
    private void dismissLoadingDialg() {
        if (mFromWhere != FROM_MY_FOLLOW) {
            if (((HospitalListActivity) getActivity()).getLoadingDataDialog().isAdded()) {
                ((HospitalListActivity) getActivity()).getLoadingDataDialog().dismiss();
            }
        } else {
            if (mLoadingDialog != null && mLoadingDialog.isAdded()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mFromWhere != FROM_MY_FOLLOW && !hidden) {
            mTvCurrentLoaction.setText(((HospitalListActivity) getActivity()).getCurrentLocationName());
        }
    }

    //定位失败
    private void locationError() {
        if (((HospitalListActivity) getActivity()).getLocationingDialog().isAdded()) {
            ((HospitalListActivity) getActivity()).getLocationingDialog().dismiss();
        }
        mSwRefresh.setRefreshing(false);
        mRefreshing = false;
        mIvRefreshLocation.setClickable(true);
        // Failure only prompts when the list is empty. With GPS off, cancelling finishes the
        // activity and confirming opens location settings, with the result going to the activity.
        // With GPS on, the refresh placeholder is shown so locating can be started again by hand.
        if (mHospitalListAdapter.getDataList() == null || mHospitalListAdapter.getDataList().size() == 0) {
            if (!Tools.isGpsOPen(getActivity())) {
                NormalDialogFragment fragment = NormalDialogFragment.getInstance("需要开启定位服务", "去开启", "取消");
                fragment.show(getFragmentManager(), "");
                fragment.setOnNegativeClickListener(new NormalDialogFragment.OnNegativeClickListener() {
                    @Override
                    public void onNegativeClickListen() {
                        getActivity().finish();
                    }
                });
                fragment.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClickListen() {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getActivity().startActivityForResult(intent, 101);
                    }
                });
            } else {
                mRcHospitalList.setVisibility(View.GONE);
                mFlRefresh.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The mode travels in the arguments bundle, so it is still there when the system re-creates
     * the fragment; onCreate reads it back.
     */
    public static HospitalListFragment getInstance(int from) {
        HospitalListFragment fragment = new HospitalListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FORM_WHERE, from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is assumed non-null, so the fragment must be created through getInstance.
        mFromWhere = getArguments().getInt(FORM_WHERE);
        // Read once; every request URL in locationData appends this value.
        mToken = CacheUtils.getString(getActivity(), "token");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hospital_doctor_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwRefresh = (SwipeRefreshLayout) view.findViewById(R.id.sw_refresh);
        // The later setSize(DEFAULT) call overrides LARGE; the trigger distance and end target are
        // in pixels.
        mSwRefresh.setColorSchemeColors(getResources().getColor(R.color.color_bg_title));
        mSwRefresh.setSize(SwipeRefreshLayout.LARGE);
        mSwRefresh.setOnRefreshListener(this);
        mSwRefresh.setDistanceToTriggerSync(100);
        mSwRefresh.setProgressViewEndTarget(false, 200);
        mSwRefresh.setRefreshing(false);
        mSwRefresh.setSize(SwipeRefreshLayout.DEFAULT);

        //无数据占位
        mFlRefresh = (FrameLayout) view.findViewById(R.id.fl_refresh);
        // The empty or failure placeholder is clickable; onClick decides whether to relocate,
        // reload or open the hospital list.
        mFlRefresh.setOnClickListener(this);

        mRcHospitalList = (RecyclerView) view.findViewById(R.id.rc_hospital_list);
        mRcHospitalList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRcHospitalList.addOnScrollListener(mOnRecycleViewScrollListener);

        //我的关注不显示当前位置栏
        if (mFromWhere != FROM_MY_FOLLOW) {
            mTvCurrentLoaction = (TextView) view.findViewById(R.id.tv_current_location);
            mIvRefreshLocation = (ImageView) view.findViewById(R.id.iv_refresh_location);
            mIvRefreshLocation.setOnClickListener(this);
        } else {
            view.findViewById(R.id.ll_loaction).setVisibility(View.GONE);
            mTvRefresh = (TextView) view.findViewById(R.id.tv_refresh);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mFromWhere != FROM_MY_FOLLOW) {
            //设置适配器和点击监听
            mHospitalListAdapter = new HospitalListAdapter(this, FROM_HOSPITAL_DOCATOR);
            mRcHospitalList.setAdapter(mHospitalListAdapter);
            mHospitalListAdapter.setOnGoToHospitalClickListener(this);

            //初始化定位
            mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
            //设置定位回调监听
            mLocationClient.setLocationListener(mLocationListener);
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //返回地址信息
            mLocationOption.setNeedAddress(true);
            //获取一次定位结果
            mLocationOption.setOnceLocation(true);
            //设置程序定位超时时间，单位毫秒
            mLocationOption.setHttpTimeOut(20000);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //开始定位
            mLocationClient.startLocation();
            ((HospitalListActivity) getActivity()).getLocationingDialog().show(getFragmentManager(), "");
        } else {//我的关注
            // The followed list needs no location, so the first page is requested here with cursor
            // 0.
            mHospitalListAdapter = new HospitalListAdapter(this, FROM_MY_FOLLOW);
            mRcHospitalList.setAdapter(mHospitalListAdapter);
            mHospitalListAdapter.setOnGoToHospitalClickListener(this);
            locationData();
            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialogFragment.getInstance(R.string.activity_hospital_loading_data);
            }
            mLoadingDialog.show(getFragmentManager(), "");
        }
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
        //若经度为0，说明还未定位成功，重新定位
        if (mFromWhere != FROM_MY_FOLLOW && 0 == ((HospitalListActivity) getActivity()).getLongitude()) {
            mLocationClient.startLocation();
            ((HospitalListActivity) getActivity()).getLocationingDialog().show(getChildFragmentManager(), "");
        } else {
            // Resetting the cursor makes the response replace the list rather than append to it.
            mLastDataId = 0;
            mNoMoreData = false;
            locationData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_refresh:
                if (mFromWhere != FROM_MY_FOLLOW) {
                    //若经度为0，说明还未定位成功，重新定位
                    if (0 == ((HospitalListActivity) getActivity()).getLongitude()) {
                        refreshLocation(true);
                        break;
                    }
                    showLoadingDialog();
                    //加载网络
                    locationData();
                } else {
                    // The tag is set only when the followed list came back empty.
                    if (mTvRefresh != null && mTvRefresh.getTag() != null) {
                        startActivityForResult(HospitalListActivity.getIntentIntance(getActivity(),0), ADD_FOLLOW_HOSPITAL);
                    } else {
                        showLoadingDialog();
                        //加载网络
                        locationData();
                    }
                }
                break;
            case R.id.iv_refresh_location:
                //重新定位
                refreshLocation(true);
                break;
        }
    }

    /**
     * The nearby mode shows the activity's dialog only if it is not already added; the followed
     * mode creates its own dialog on first use.
     */
    private void showLoadingDialog() {
        if (mFromWhere != FROM_MY_FOLLOW) {
            if (!((HospitalListActivity) getActivity()).getLoadingDataDialog().isAdded()) {
                ((HospitalListActivity) getActivity()).getLoadingDataDialog().show(getChildFragmentManager(), "");
            }
        } else {
            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialogFragment.getInstance(R.string.activity_hospital_loading_data);
            }
            mLoadingDialog.show(getFragmentManager(), "");
        }
    }

    /**
     * true means a relocation from this list: it shows the locating dialog, locks the button until
     * success or failure, and resets paging so the next load starts at page one. false marks the
     * result for the activity's search, so the listener calls refreshSearchLocation instead of
     * reloading.
     */
    public void refreshLocation(boolean isFromHospitalList) {
        if (isFromHospitalList) {
            ((HospitalListActivity) getActivity()).getLocationingDialog().show(getChildFragmentManager(), "");
            mIvRefreshLocation.setClickable(false);
            //重新定位后从第一页加载
            mLastDataId = 0;
            mNoMoreData = false;
        } else {
            mSearchRefreshLocation = true;
        }

        mLocationClient.startLocation();
    }

    @Override
    public void onGoToHospitalClickListener(int position) {

    }

    /**
     * Returns null after toFinish.
     */
    public HospitalListAdapter getHospitalListAdapter() {
        return mHospitalListAdapter;
    }

    @Override
    public void onDestroy() {
        // Releases the location client only when the nearby mode created one.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * The flag is set first so any callback still queued returns early; then tagged requests are
     * cancelled and the adapter is detached and released.
     */
    public void toFinish() {
        mIsFinish=true;
        OkHttpUtils.getInstance().cancelTag(REQUEST_TAG);
        mRcHospitalList.setAdapter(null);
        if (mHospitalListAdapter != null) {
            mHospitalListAdapter.toFinish();
            mHospitalListAdapter = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; other result codes just reach the superclass.
        if(resultCode==Activity.RESULT_OK) {
            switch (requestCode) {
                case ADD_FOLLOW_HOSPITAL:
                    // Restores the refresh icon removed when the followed list was empty and hides
                    // the placeholder before reloading; the response then clears the toAdd tag if
                    // hospitals were found.
                    Drawable drawable = getResources().getDrawable(R.drawable.refresh);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTvRefresh.setCompoundDrawables(null, drawable, null, null);
                    mFlRefresh.setVisibility(View.GONE);

                    showLoadingDialog();
                    //加载网络
                    locationData();
                    break;
                case 103:
                    if (data != null) {
                        // A missing extra gives -1 and is ignored; otherwise the adapter updates
                        // the follow state of that hospital id.
                        int hospitalID = data.getIntExtra("hospitalID", -1);
                        if (-1 != hospitalID) {
                            if (mHospitalListAdapter != null) {
                                mHospitalListAdapter.notifyFollowChanged(hospitalID, data.getBooleanExtra("hasFollow", false));
                            }
                        }
                    }
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Flips the sort between "distance" and "heat" and resets every flag and the cursor, so a
     * fresh first page is loaded even if a request is still running; the adapter is cleared so old
     * order items do not stay on screen.
     */
    public void changeRange() {
        if (RANG_ORDER_DISTANCE.equals(mRangOrder)) {
            mRangOrder = RANG_ORDER_HOT;
        } else {
            mRangOrder = RANG_ORDER_DISTANCE;
        }
        mRefreshing = false;
        mLoadingMore = false;
        mLastDataId = 0;
        mNoMoreData = false;
        if (mHospitalListAdapter != null) {
            mHospitalListAdapter.clearData();
        }
        showLoadingDialog();
        //加载网络
        locationData();
    }

    /**
     * True when the list is sorted by distance, false when it is sorted by heat.
     */
    public boolean getRangeDistance() {
        if (RANG_ORDER_DISTANCE.equals(mRangOrder)) {
            return true;
        } else {
            return false;
        }
    }
}
