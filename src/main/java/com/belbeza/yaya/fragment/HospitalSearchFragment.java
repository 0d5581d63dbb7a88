/*
 * Shows either the saved hospital search history or paged search results in one RecyclerView,
 * swapping adapters between the two. A typed search, a history pick, a pull to refresh or a change
 * of sort order resets the paging state and calls searchHospital. searchHospital posts the key,
 * the host activity's coordinates, the last item's number and the sort order. Scrolling to the end
 * of the results calls it again with the last item's number, and the next page is appended. Each
 * request takes a sequence number, so callbacks drop stale responses and any that arrive after
 * toFinish. The host must be a HospitalListActivity, which supplies the location, the token and
 * the search box text.
 */
package com.belbeza.yaya.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.HospitalListActivity;
import com.belbeza.yaya.adapter.HospitalListAdapter;
import com.belbeza.yaya.adapter.HospitalSearchHistoryAdapter;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.bean.HospitalDataBean;
import com.belbeza.yaya.bean.HospitalItemDataBean;
import com.belbeza.yaya.bean.HospitalListRequestBean;
import com.belbeza.yaya.bean.HospitalSearchHistoryDataBean;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class HospitalSearchFragment extends Fragment implements HospitalSearchHistoryAdapter
        .OnSearchHistoryItemClickListener, HospitalListAdapter.OnGoToHospitalClickListener,
        HospitalSearchHistoryAdapter.OnClearHistoryClickListener, View.OnClickListener,SwipeRefreshLayout
        .OnRefreshListener {

    /**
     * Used both to cancel in-flight requests in onDestroy and as the response cache key, so every
     * search uses the same cache key.
     */
    private static final String REQUEST_TAG = "hospital_search";
    /**
     * Page size sent with each request; onResponse treats a page of fewer than 10 items as the
     * last one, which matches this value.
     */
    private static final int PAGE_NUM = 10;
    /**
     * Sort orders sent as the request's range order; changeRange toggles between the two.
     */
    private static final String RANG_ORDER_DISTANCE = "distance";
    private static final String RANG_ORDER_HOT = "heat";

    private RecyclerView mRecyclerSearch;
    private TextView mTvNoSearchHistory;
    private HospitalSearchHistoryAdapter mHospitalSearchHistoryAdapter;
    private HospitalListAdapter mHospitalSearchListAdapter;
    private LoadingDialogFragment mLoadingDialogFragment;
    private TextView mTvCurrentLoaction;
    private ImageView mIvRefreshLoction;
    private SwipeRefreshLayout mSwRefresh;

    /**
     * Number of the last loaded item, sent as the paging cursor; 0 means the first page, and
     * onResponse also reads it to decide whether to replace the list or append to it.
     */
    private int mLastDataId = 0;
    public String mRangOrder = RANG_ORDER_DISTANCE;
    /**
     * Set only by onRefresh, so that the next response or error stops the pull spinner and shows a
     * toast.
     */
    private boolean mRefreshing = false;
    /**
     * Incremented per request, and each callback ignores its response if a newer request has
     * started since. E.g. a scroll load gets 3, then changeRange starts 4, so the late reply for 3
     * is dropped.
     */
    private int mRequestSeq = 0;

    public static HospitalSearchFragment getInstance() {
        return new HospitalSearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hospital_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerSearch = (RecyclerView) view.findViewById(R.id.recycler_search);
        mTvNoSearchHistory = (TextView) view.findViewById(R.id.tv_no_search_history);
        // One RecyclerView serves both history and results; the attached adapter decides which is
        // shown, and the scroll listener checks it.
        mRecyclerSearch.setLayoutManager(new LinearLayoutManager(getActivity()));
        mHospitalSearchHistoryAdapter = new HospitalSearchHistoryAdapter();
        mHospitalSearchHistoryAdapter.setOnSearchHistoryItemClickListener(this);
        mHospitalSearchHistoryAdapter.setOnClearHistoryClickListener(this);
        mHospitalSearchListAdapter = new HospitalListAdapter(this, 1);
        mHospitalSearchListAdapter.setOnGoToHospitalClickListener(this);
        mRecyclerSearch.addOnScrollListener(mOnRecycleViewScrollListener);
        // Created once and reused; each show is guarded by isAdded so it is not added twice.
        mLoadingDialogFragment = LoadingDialogFragment.getInstance(R.string
                .activity_hospital_search);
        mTvCurrentLoaction = (TextView) view.findViewById(R.id.tv_current_location);
        mIvRefreshLoction = (ImageView) view.findViewById(R.id.iv_refresh_location);
        mIvRefreshLoction.setOnClickListener(this);
        mSwRefresh = (SwipeRefreshLayout) view.findViewById(R.id.sw_refresh);
        mSwRefresh.setColorSchemeColors(getResources().getColor(R.color.color_bg_title));
        // Size is set to LARGE here and back to DEFAULT below, so DEFAULT is the one that takes
        // effect.
        mSwRefresh.setSize(SwipeRefreshLayout.LARGE);
        mSwRefresh.setOnRefreshListener(this);
        // The pull distance of 100 and the spinner end offset of 200 are raw pixel values, not dp.
        mSwRefresh.setDistanceToTriggerSync(100);
        mSwRefresh.setProgressViewEndTarget(false, 200);
        mSwRefresh.setRefreshing(false);
        mSwRefresh.setSize(SwipeRefreshLayout.DEFAULT);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the history saved as JSON; a missing or empty string gives an empty list, which
        // shows the no-history text.
        String searchHistory = CacheUtils.getString(getActivity(), "hospital_serach_history");
        HospitalSearchHistoryDataBean searchHistoryDataBean = !TextUtils.isEmpty(searchHistory) ? MyApp.getGson()
                .fromJson(searchHistory, HospitalSearchHistoryDataBean.class) : new
                HospitalSearchHistoryDataBean(new ArrayList<String>());
        setSearchHistoryAdapter(searchHistoryDataBean);
        // These casts need the host to be HospitalListActivity; any other host throws
        // ClassCastException.
        mTvCurrentLoaction.setText(((HospitalListActivity) getActivity()).getCurrentLocationName());
        ((HospitalListActivity) getActivity()).setTvShowMapVisibile();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName()); //统计页面
    }

    public void setCurrentLoaction() {
        mTvCurrentLoaction.setText(((HospitalListActivity) getActivity()).getCurrentLocationName());
    }

    /**
     * The bean's list must not be null; zero entries hide the list and show the no-history text,
     * otherwise the history adapter is attached and given the data.
     */
    public void setSearchHistoryAdapter(HospitalSearchHistoryDataBean searchHistoryDataBean) {
        if (searchHistoryDataBean.getSearchHistoryList().size() == 0) {
            mRecyclerSearch.setVisibility(View.GONE);
            mTvNoSearchHistory.setVisibility(View.VISIBLE);
            mTvNoSearchHistory.setText("暂无历史记录");
        } else {
            mRecyclerSearch.setVisibility(View.VISIBLE);
            mTvNoSearchHistory.setVisibility(View.GONE);
            mRecyclerSearch.setAdapter(mHospitalSearchHistoryAdapter);
            mHospitalSearchHistoryAdapter.notifyDataChanged(searchHistoryDataBean);
        }
    }

    @Override
    public void onSearchHistoryItemClickListener(String searchKey) {
        ((HospitalListActivity) getActivity()).getEtSearch().setText(searchKey);
        startSearchHospital(searchKey);
    }

    /**
     * Starts a fresh search: empties the result list, shows the loading dialog and resets paging
     * so the response replaces the list rather than appending to it.
     */
    public void startSearchHospital(String searchKey) {
        mHospitalSearchListAdapter.clearData();
        mRecyclerSearch.setAdapter(mHospitalSearchListAdapter);
        if (mLoadingDialogFragment != null && !mLoadingDialogFragment.isAdded()) {
            mLoadingDialogFragment.show(getFragmentManager(),"");
        }
        mNoMoreData = false;
        mLoadingMore = false;
        mLastDataId = 0;
        searchHospital(searchKey);
    }

    private void searchHospital(String searchKey) {
        HospitalListRequestBean hospitalListRequestBean = new HospitalListRequestBean(
                String.valueOf(((HospitalListActivity) getActivity()).getLongitude()),
                String.valueOf(((HospitalListActivity) getActivity()).getLatitude()),
                mLastDataId, PAGE_NUM, searchKey,mRangOrder);
        // The token is appended to the URL; the body is the request bean as JSON.
        PostRequest request = OkHttpUtils.post(Constant.HOSPITAL_LIST + ((HospitalListActivity)
                getActivity()).getToken())
                .postJson(MyApp.getGson().toJson(hospitalListRequestBean)).tag(REQUEST_TAG)
                .cacheKey(REQUEST_TAG)
                .cacheMode(CacheMode.DEFAULT);
        // Captured by both callbacks to tell whether this is still the newest request.
        final int requestSeq = ++mRequestSeq;
        request.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request
                    request, Response response) {
                // Stops once the fragment has lost its activity or toFinish has run.
                if (getActivity() == null || mIsFinish) return;
                if (requestSeq != mRequestSeq) return;
                if (mLoadingDialogFragment != null && mLoadingDialogFragment.isAdded()) {
                    mLoadingDialogFragment.dismiss();
                }
                // Clearing this lets the scroll listener request the next page again.
                mLoadingMore = false;
                // The success toast follows any response that reaches this point, including one
                // whose body carries an error code.
                if (mRefreshing){
                    mRefreshing = false;
                    mSwRefresh.setRefreshing(false);
                    ToastUtils.showToast("刷新成功");
                }
                // On page one, an empty body or any code other than "200" is shown as "no
                // results". On later pages the loaded list is kept.
                if (TextUtils.isEmpty(s) || !"200".equals(MyApp.getGson().fromJson(s, BaseBean.class).getCode())) {
                    if (mLastDataId == 0) {
                        searchNoAnyData();
                    }
                } else {
                    HospitalDataBean dataBean = MyApp.getGson().fromJson(s, HospitalDataBean
                            .class);
                    // An empty page shows the no-results message on page one; on later pages it
                    // marks the end so no further loads start.
                    if (dataBean.getData().size() == 0) {
                        if (mLastDataId == 0) {
                            searchNoAnyData();
                            mHospitalSearchListAdapter.notSearchAnyData();
                        } else {
                            mNoMoreData = true;
                            mHospitalSearchListAdapter.notifyMoreDataAdd(dataBean.getData(), mNoMoreData);
                        }
                    } else {
                        // E.g. 7 items set mNoMoreData and stop paging, while exactly 10 allow
                        // another load.
                        if (dataBean.getData().size() < 10) {
                            mNoMoreData = true;
                        } else {
                            mNoMoreData = false;
                        }
                        mRecyclerSearch.setVisibility(View.VISIBLE);
                        mTvNoSearchHistory.setVisibility(View.GONE);
                        // Reattached here because the history adapter may still be attached when a
                        // refresh or re-sort starts.
                        mRecyclerSearch.setAdapter(mHospitalSearchListAdapter);
                        // Page one replaces the adapter's data; later pages are appended.
                        if (mLastDataId == 0) {
                            mHospitalSearchListAdapter.notifyDataChanged(dataBean.getData(),mNoMoreData);
                        } else {
                            mHospitalSearchListAdapter.notifyMoreDataAdd(dataBean.getData(),mNoMoreData);
                        }
                    }
                }
                Tools.hideSoftKeyBoard(getActivity());
            }

            // Errors leave the list as it is; they only end a refresh, dismiss the dialog and
            // clear the loading flag.
            @Override
            public void onError(boolean isFromCache, Call call, Response
                    response, Exception e) {
                if (getActivity() == null || mIsFinish) return;
                if (requestSeq != mRequestSeq) return;
                if (mRefreshing){
                    mRefreshing = false;
                    mSwRefresh.setRefreshing(false);
                    ToastUtils.showToast("刷新失败");
                }
                Tools.hideSoftKeyBoard(getActivity());
                if (mLoadingDialogFragment != null && mLoadingDialogFragment.isAdded()) {
                    mLoadingDialogFragment.dismiss();
                }
                mLoadingMore = false;
            }
        });
    }

    /**
     * Reuses the history text view for the empty-result message.
     */
    public void searchNoAnyData() {
        mRecyclerSearch.setVisibility(View.GONE);
        mTvNoSearchHistory.setVisibility(View.VISIBLE);
        mTvNoSearchHistory.setText("没有找到相关诊所！");
    }

    public HospitalListAdapter getHospitalSearchListAdapter() {
        return mHospitalSearchListAdapter;
    }

    @Override
    public void onClearHistoryClickListener() {
        // Saves an empty list rather than removing the key, so onActivityCreated parses it back as
        // no history; paging state is reset as well.
        CacheUtils.putString(getActivity(), "hospital_serach_history", MyApp
                .getGson().toJson(new HospitalSearchHistoryDataBean(new ArrayList<String>())));
        mRecyclerSearch.setVisibility(View.GONE);
        mTvNoSearchHistory.setVisibility(View.VISIBLE);
        mTvNoSearchHistory.setText("暂无历史记录");
        mLoadingMore = false;
        mNoMoreData = false;
        mLastDataId = 0;
    }

    @Override
    public void onGoToHospitalClickListener(final int position) {
    }

    /**
     * Loads the next page when scrolling stops with the last adapter item in view.
     */
    private RecyclerView.OnScrollListener mOnRecycleViewScrollListener = new RecyclerView
            .OnScrollListener() {
        private int lastVisibileItemPosition;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            // Tracked on every scroll because onScrollStateChanged receives no position.
            lastVisibileItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // History has no paging, so nothing is loaded while it is attached.
            if (recyclerView.getAdapter() == mHospitalSearchHistoryAdapter) {
                return;
            } else if (mHospitalSearchListAdapter != null && newState == RecyclerView
                    .SCROLL_STATE_IDLE && lastVisibileItemPosition + 1 == mHospitalSearchListAdapter
                    .getItemCount()) {
                // Blocks a second load while one is in flight, and any load after the end has been
                // reached.
                if (mLoadingMore) {
                    return;
                }
                if (mNoMoreData) {
                    return;
                }
                mLoadingMore = true;
                HospitalItemDataBean lastHospitalItemDataBean = mHospitalSearchListAdapter
                        .getLastItemData();
                // With no last item the cursor falls back to 0, which onResponse treats as page
                // one and so replaces the list.
                mLastDataId = lastHospitalItemDataBean == null ? 0 :
                        lastHospitalItemDataBean.getNo();
                // The key comes from the search box, so the box must still hold the searched text.
                String searchKey = ((HospitalListActivity) getActivity()).getEtSearch().getText()
                        .toString().trim();
                searchHospital(searchKey);
            }
        }
    };

    @Override
    public void onDestroy() {
        OkHttpUtils.getInstance().cancelTag(REQUEST_TAG);
        super.onDestroy();
    }

    /**
     * mLoadingMore stays true from a scroll-triggered request until its response or error;
     * mNoMoreData is set by a short or empty page. Every fresh search resets both.
     */
    private boolean mLoadingMore;
    private boolean mNoMoreData;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_refresh_location:
                ((HospitalListActivity) getActivity()).refreshLocation();
                break;
        }
    }

    private boolean mIsFinish = false;
    /**
     * Pending callbacks return early once this flag is set; this also detaches the list and drops
     * the dialog reference, and needs onViewCreated to have run.
     */
    public void toFinish(){
        mIsFinish = true;
        mRecyclerSearch.setAdapter(null);
        mHospitalSearchListAdapter.toFinish();
        mLoadingDialogFragment = null;
    }

    /**
     * Toggles between distance and heat and reloads from page one; the new sequence number makes
     * older in-flight responses ignored. No loading dialog is shown here.
     */
    public void changeRange(){
        if (RANG_ORDER_DISTANCE.equals(mRangOrder)){
            mRangOrder = RANG_ORDER_HOT;
        }else{
            mRangOrder = RANG_ORDER_DISTANCE;
        }
        mLoadingMore = false;
        mLastDataId = 0;
        mNoMoreData = false;
        if (mHospitalSearchListAdapter != null) {
            mHospitalSearchListAdapter.clearData();
        }
        searchHospital(((HospitalListActivity) getActivity()).getEtSearch().getText().toString()
                .trim());
    }

    /**
     * True when results are ordered by distance.
     */
    public boolean getRangeDistance(){
        if (RANG_ORDER_DISTANCE.equals(mRangOrder)){
            return true;
        }
        return false;
    }

    /**
     * Only resets the order; no search is started.
     */
    public void  resetSearchRange(){
        mRangOrder = RANG_ORDER_DISTANCE;
    }

    @Override
    public void onRefresh() {
        // An empty search box leaves nothing to refresh, so the spinner is stopped at once.
        if (TextUtils.isEmpty(((HospitalListActivity) getActivity()).getEtSearch().getText()
                .toString().trim())){
            mSwRefresh.setRefreshing(false);
            return;
        }
        mLoadingMore = false;
        mLastDataId = 0;
        mNoMoreData = false;
        // Set before the request so that its callback ends the spinner.
        mRefreshing = true;
        searchHospital(((HospitalListActivity) getActivity()).getEtSearch().getText().toString()
                .trim());
    }
}
