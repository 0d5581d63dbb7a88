/*
 * Shows either the saved search history or paged doctor search results in one RecyclerView,
 * swapping its adapter between the two. The host, always cast to HospitalListActivity, supplies
 * the search text, token and location name. A search posts JSON with the last loaded item's number
 * and a page size to the doctor list endpoint. The reply either replaces the list or appends to
 * it. Scrolling to the last row fetches the next page, and pull-to-refresh restarts from the
 * first. The fields mLoadingMore, mNoMoreData, mLastDataId and mSearchSeq are the paging state
 * shared by the scroll listener, the entry points and the reply callbacks.
 */
package com.belbeza.yaya.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.belbeza.yaya.adapter.DoctorListAdapter;
import com.belbeza.yaya.adapter.HospitalSearchHistoryAdapter;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.bean.DoctorDataBean;
import com.belbeza.yaya.bean.DoctorItemDataBean;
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

public class DoctorSearchFragment extends Fragment implements HospitalSearchHistoryAdapter.OnSearchHistoryItemClickListener,
		HospitalSearchHistoryAdapter.OnClearHistoryClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

  	private RecyclerView					  mRecyclerSearch;	 //历史记录  and the search list
    
    private TextView 	   					  mTvNoSearchHistory; //展示暂无历史记录

    private HospitalSearchHistoryAdapter 	  mHospitalSearchHistoryAdapter; //历史记录适配器
    
    private DoctorListAdapter   			  mDoctorSearchListAdapter;    //搜索列表适配器
    
    private LoadingDialogFragment			  mLoadingDialogFragment;
    
    /**
     * Serves as both the request tag and the cache key, so onDestroy can cancel in-flight searches
     * by this tag.
     */
    private static final String				  REQUEST_TAG = "doctor_search";
    
    /**
     * True while a next-page request is pending; the reply handler also reads it to tell an
     * appended page from a first page.
     */
    private boolean							  mLoadingMore;
    
    /**
     * Set when a page returns fewer than PAGE_NUM rows, which stops the scroll listener from
     * requesting more.
     */
    private boolean							  mNoMoreData = false;
    
    /**
     * Paging cursor sent to the server: the number of the last loaded item, or 0 for the first
     * page. When it is 0 the reply replaces the list; otherwise the reply is appended.
     */
    private int								  mLastDataId = 0;
    
    private static final int				  PAGE_NUM 	   = 10;
    
    private SwipeRefreshLayout				  mSwRefresh;
    
    /**
     * True only between onRefresh and its reply, so the spinner is stopped and the refresh toast
     * shown once.
     */
    private boolean				              mRefreshing = false;
    
    /**
     * Incremented for each request, and each callback compares it with its own captured value. For
     * example, if request 3 is pending and a refresh sends request 4, the reply to 3 is dropped.
     */
    private int				                  mSearchSeq = 0;
    
	private RecyclerView.OnScrollListener	  mOnRecycleViewScrollListener = new RecyclerView.OnScrollListener() {

		// Updated on every scroll so the idle-state check can tell whether the last row is on
		// screen.
		private int  mLastVisibileItemPosition;


		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			mLastVisibileItemPosition = layoutManager.findLastVisibleItemPosition();

		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
            // The history list never pages.
            if (recyclerView.getAdapter() == mHospitalSearchHistoryAdapter) {
                return;
            }
            
            if (mDoctorSearchListAdapter != null) {
                // Loads more only when scrolling stops with the last row visible. For example,
                // with 10 items and last visible position 9, 9 + 1 == 10 triggers a fetch.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mLastVisibileItemPosition + 1 == mDoctorSearchListAdapter.getItemCount()) {
                    if (mLoadingMore) { // 加载更多
                        return;
                    }

                    if (mNoMoreData) { // 没有更多数据
                        return;
                    }
                    // Set before sending, so further idle events during the wait return early.
                    mLoadingMore = true;

                    DoctorItemDataBean itemData = mDoctorSearchListAdapter.getLastItemData();
					// A null last item falls back to 0, which makes the reply replace the list
					// instead of appending.
					mLastDataId = itemData == null ? 0 : itemData.getNo();
					// Uses whatever the host's search box holds at this moment.
					searchHospital(((HospitalListActivity)getActivity()).getEtSearch().getText().toString().trim());
                }
            }
		}
	};
	
	private ImageView							mIvRefreshLoction; //刷新当前定位
	
	private TextView							mTvCurrentLoaction;  //当前定位名称

	public static DoctorSearchFragment getInstance() {
		return new DoctorSearchFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hospital_search, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRecyclerSearch = view.findViewById(R.id.recycler_search);
		mTvNoSearchHistory = view.findViewById(R.id.tv_no_search_history);
		mRecyclerSearch.setLayoutManager(new LinearLayoutManager(getActivity()));
		mHospitalSearchHistoryAdapter = new HospitalSearchHistoryAdapter();
		mHospitalSearchHistoryAdapter.setOnSearchHistoryItemClickListener(this);
		mHospitalSearchHistoryAdapter.setOnClearHistoryClickListener(this);
        // Built once here and swapped into mRecyclerSearch when a search starts, so the public
        // search methods need onViewCreated to have run.
        mDoctorSearchListAdapter = new DoctorListAdapter(this, 1);
		mRecyclerSearch.addOnScrollListener(mOnRecycleViewScrollListener);
		mLoadingDialogFragment = LoadingDialogFragment.getInstance(R.string.activity_hospital_search);
		
		mTvCurrentLoaction = view.findViewById(R.id.tv_current_location);
		mIvRefreshLoction = view.findViewById(R.id.iv_refresh_location);
		mIvRefreshLoction.setOnClickListener(this);

		mSwRefresh = view.findViewById(R.id.sw_refresh);
		mSwRefresh.setColorSchemeColors(getResources().getColor(R.color.color_bg_title));
		mSwRefresh.setSize(SwipeRefreshLayout.LARGE);
		mSwRefresh.setOnRefreshListener(this);
		// Both values are in pixels: a 100 px pull triggers a refresh, and the spinner settles 200
		// px down. The size ends as DEFAULT because the later call overrides LARGE.
		mSwRefresh.setDistanceToTriggerSync(100);
		mSwRefresh.setProgressViewEndTarget(false, 200);
		mSwRefresh.setRefreshing(false);
		mSwRefresh.setSize(SwipeRefreshLayout.DEFAULT);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Needs the view to exist, since mTvCurrentLoaction is only bound in onViewCreated.
	 */
	public void setCurrentLoaction(){
		mTvCurrentLoaction.setText(((HospitalListActivity)getActivity()).getCurrentLocationName());
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking, paired with onPageEnd under the same class name.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	/**
	 * An empty history shows the placeholder text; a non-empty one reinstalls the history adapter,
	 * replacing any search results on screen.
	 */
	public void setSearchHistoryAdapter(HospitalSearchHistoryDataBean bean) {
		if (bean.getSearchHistoryList().size() == 0) {
			mRecyclerSearch.setVisibility(View.GONE);
			mTvNoSearchHistory.setVisibility(View.VISIBLE);
            mTvNoSearchHistory.setText("暂无历史记录");
		} else {
			mRecyclerSearch.setVisibility(View.VISIBLE);
			mTvNoSearchHistory.setVisibility(View.GONE);
			mRecyclerSearch.setAdapter(mHospitalSearchHistoryAdapter);
			mHospitalSearchHistoryAdapter.notifyDataChanged(bean);
		}
	}

	@Override
	public void onSearchHistoryItemClickListener(String searchText) {
		((HospitalListActivity)getActivity()).getEtSearch().setText(searchText);
		startSearchHospital(searchText);
	}

    /**
     * Starts a fresh search: clears old results, shows the loading dialog unless it is already
     * added, and resets paging so the first page is requested.
     */
    public void startSearchHospital(String searchText) {
    	mDoctorSearchListAdapter.clearData();
    	mRecyclerSearch.setAdapter(mDoctorSearchListAdapter);
    	 
	    if (mLoadingDialogFragment != null && !mLoadingDialogFragment.isAdded()) {
	    	mLoadingDialogFragment.show(getFragmentManager(), "");
	    }
        mNoMoreData = false;
        mLoadingMore = false;
        mLastDataId = 0;
		searchHospital(searchText);
	}
	
	/**
	 * Hides the list and leaves the placeholder view blank.
	 */
	public void setSearchListAdapterNoData() {
		mRecyclerSearch.setVisibility(View.GONE);
		mTvNoSearchHistory.setVisibility(View.VISIBLE);
		mTvNoSearchHistory.setText("");
	}
	
	private void searchHospital(String searchText) {
		// Captured per request so the callbacks can tell whether a newer search has superseded
		// this one.
		final int seq = ++mSearchSeq;
		HospitalListRequestBean requestBean = new HospitalListRequestBean(mLastDataId, PAGE_NUM, searchText);
		String json = MyApp.getGson().toJson(requestBean);
		PostRequest postRequest = OkHttpUtils.post(Constant.DOCTOR_LIST + ((HospitalListActivity)getActivity()).getToken());
		postRequest.postJson(json).tag(REQUEST_TAG).cacheKey(REQUEST_TAG).cacheMode(CacheMode.DEFAULT).execute(new StringCallback() {//确认搜索事件
				@Override
				public void onResponse(boolean isFromCache, String s, Request request, Response response) {
					// toFinish sets mIsFinish, so replies arriving after the list is torn down are
					// dropped, as are replies to requests superseded by a newer one.
					if (getActivity() == null || mIsFinish || seq != mSearchSeq) {
						return;
					}
					// The dialog is dismissed whatever the reply contains.
					if (mLoadingDialogFragment != null && mLoadingDialogFragment.isAdded()) {
						mLoadingDialogFragment.dismiss();
					}
					
					if (mRefreshing) {
						mRefreshing = false;
						mSwRefresh.setRefreshing(false);
						ToastUtils.showToast("刷新成功");
					}
					
					// An empty body is treated like a search that found nothing; on a later page the
					// loaded list is kept.
					if (TextUtils.isEmpty(s)) {
						if (!mLoadingMore) {
							searchNoAnyData();
						}
					} else {
						BaseBean baseBean = MyApp.getGson().fromJson(s, BaseBean.class);
						// The code is compared as a string. A non-200 reply shows "not found" on a
						// first page but leaves an already loaded list alone.
						if ("200".equals(baseBean.getCode())) {
							DoctorDataBean dataBean = MyApp.getGson().fromJson(s, DoctorDataBean.class);
							// Only an empty first page shows "not found". An empty later page
							// falls to the else branch, where 0 < PAGE_NUM marks the end and
							// nothing is appended.
							if (!mLoadingMore && dataBean.getData().size() == 0) {//搜索没有找到相信结果
									searchNoAnyData();
									mDoctorSearchListAdapter.notSearchAnyData();
							} else {
									// For example, 7 rows is fewer than 10, so this page is the
									// last one.
									if (dataBean.getData().size() < PAGE_NUM) {
										mNoMoreData = true;
									} else {
										mNoMoreData = false;
									}
								// A first page, including a refresh, reinstalls the results
								// adapter and makes the list visible.
								if (!mLoadingMore) {
									mRecyclerSearch.setVisibility(View.VISIBLE);
									mTvNoSearchHistory.setVisibility(View.GONE);
									mRecyclerSearch.setAdapter(mDoctorSearchListAdapter);
								}

								if (mLastDataId == 0) {
									mDoctorSearchListAdapter.notifyDataChanged(dataBean.getData(), mNoMoreData);
								} else {
									mDoctorSearchListAdapter.notifyMoreDataAdd(dataBean.getData(), mNoMoreData);
								}
							}
					} else if (!mLoadingMore) {
						searchNoAnyData();
					}
					}
					// Cleared after every reply that is not dropped, so the next scroll to the
					// bottom can load again.
					mLoadingMore = false;
					Tools.hideSoftKeyBoard(getActivity());
				}

				@Override
				public void onError(boolean isFromCache, Call call, Response response, Exception e) {
					// Stale or late failures are ignored like stale replies. Otherwise the list is
					// left as it was and mLoadingMore is cleared, so scrolling to the bottom again
					// retries.
					if (getActivity() == null || mIsFinish || seq != mSearchSeq) {
						return;
					}
					
					if (mRefreshing) {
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
	 * Used for an empty result, an empty body and a non-200 code on a first page.
	 */
	public void searchNoAnyData() {
		mRecyclerSearch.setVisibility(View.GONE);
		mTvNoSearchHistory.setVisibility(View.VISIBLE);
		mTvNoSearchHistory.setText("没有找到相关牙医！");
	}

    public DoctorListAdapter getDoctorSearchListAdapter() {
        return mDoctorSearchListAdapter;
    }
    
    @Override
	public void onClearHistoryClickListener() {
		// Clears the history by storing an empty list under the history cache key, then resets
		// paging.
		CacheUtils.putString(getActivity(), "hospital_serach_history", 
													MyApp.getGson().toJson(new HospitalSearchHistoryDataBean(new ArrayList<String>())));
		mRecyclerSearch.setVisibility(View.GONE);
		mTvNoSearchHistory.setVisibility(View.VISIBLE);
		mTvNoSearchHistory.setText("暂无历史记录");
		mLoadingMore = false;
		mNoMoreData = false;
		mLastDataId = 0;
	}
	
	@Override
	public void onDestroy() {
        // Cancels any pending search before the fragment is destroyed.
        OkHttpUtils.getInstance().cancelTag(REQUEST_TAG);
		super.onDestroy();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on request code 102 with RESULT_OK. A missing doctorID reads as -1 and is
		// skipped; otherwise the follow state is updated in the adapter and passed on to the host.
		if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				int doctorId = data.getIntExtra("doctorID", -1);
				if (-1 != doctorId) {//成功拿到doctorID
					//adapter中更新数据
					if (mDoctorSearchListAdapter != null) {
						mDoctorSearchListAdapter.notifyFollowChanged(doctorId, data.getBooleanExtra("hasFollow", false));
						//HospitalListActivity中更新数据
						((HospitalListActivity)getActivity()).onFollowChange(true, requestCode, resultCode, data);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		// Refreshing the location is left to the host activity.
		if (v.getId() == R.id.iv_refresh_location) {
			((HospitalListActivity)getActivity()).refreshLocation();
		}
	}
	
	/**
	 * Set only by toFinish and never cleared; both callbacks check it.
	 */
	private boolean												mIsFinish = false;
	
	/**
	 * Detaches the list and releases the dialog. Later searches then skip showing a dialog, and
	 * their replies are dropped.
	 */
	public void toFinish() {
		mIsFinish = true;
		mRecyclerSearch.setAdapter(null);
		mDoctorSearchListAdapter.toFinish();
		mLoadingDialogFragment = null;
	}

	@Override
	public void onRefresh() {
		// With no search text there is nothing to reload, so the spinner is stopped at once.
		if (TextUtils.isEmpty(((HospitalListActivity)getActivity()).getEtSearch().getText().toString().trim())) {
			mSwRefresh.setRefreshing(false);
			return;
		}
		
		// Restarts from the first page; mRefreshing lets the reply stop the spinner and show the
		// refresh toast.
		mLoadingMore = false;
		mLastDataId = 0;
		mNoMoreData = false;
		mRefreshing = true;
		searchHospital(((HospitalListActivity)getActivity()).getEtSearch().getText().toString().trim());
	}
}
