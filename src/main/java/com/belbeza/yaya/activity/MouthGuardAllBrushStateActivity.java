/*
 * Shows a three-column grid of one brush-state group (not brushed, below standard, or brushed
 * well) for either yesterday or the last seven days, and lets the user remind or like the whole
 * group at once. The list is paged: loadData posts a cursor (mLastDataId), and the reply either
 * replaces the list (cursor 0) or is appended to it. Pull-to-refresh resets the cursor. Scrolling
 * idle onto the last item moves the cursor to the last item's ord. The flags mRefreshing,
 * mLoadingMore and mNoMoreData are shared by the refresh handler, the scroll listener and the
 * network callbacks to keep to one page load at a time. Notifying everyone takes two requests: the
 * first fetches remind content for a dialog, and confirming the dialog sends the reminder.
 */
package com.belbeza.yaya.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.adapter.MouthGuardAllBrushStateAdapter;
import com.belbeza.yaya.bean.AddRemindRequestBean;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.bean.MouthGuardAllBrushStateDataBean;
import com.belbeza.yaya.bean.MouthGuardAllBrushStateRequestBean;
import com.belbeza.yaya.bean.MouthGuradAllBrushStateItemBean;
import com.belbeza.yaya.bean.RemindInfoBean;
import com.belbeza.yaya.fragment.DoctorNoticeDiaolgFragment;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.ToastUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class MouthGuardAllBrushStateActivity extends BaseAutoLayoutActivity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Intent extra keys written by getIntentInstance; initView reads the first two and initData
     * reads the third.
     */
    private static final String FORM_WITCHPAGE = "from_witchpage";
    private static final String BRUSH_STATE ="brush_state";
    private static final String HAS_ALL_NOTICED = "has_all_notice";
    private RecyclerView mRcrAllBrushState;
    private int mFormWitch;
    private int mBrushState;
    private String mToken;
    /**
     * Paging cursor sent with each list request; 0 asks for the first page and makes the reply
     * replace the adapter's data instead of appending.
     */
    private int mLastDataId = 0;
    private MouthGuardAllBrushStateAdapter mAdapter;
    /**
     * Used both as the request tag and as the cache key of the list request.
     */
    private static final String REQUEST_TAG = "all_data";
    private TextView mTvNoticeAll;
    private boolean mHasAllNoticed = false;


    /**
     * formWitch 0 gives the seven-day titles and any other value the yesterday titles; state 0, 1
     * or other picks the not-brushed, below-standard or brushed-well group; hasAllNoticed starts
     * the screen with the notify button already spent.
     */
    public static Intent getIntentInstance(Activity froWitchActivity ,int formWitch,int state,boolean hasAllNoticed) {
        Intent intent =  new Intent(froWitchActivity,MouthGuardAllBrushStateActivity.class);
        intent.putExtra(FORM_WITCHPAGE,formWitch);
        intent.putExtra(BRUSH_STATE,state);
        intent.putExtra(HAS_ALL_NOTICED,hasAllNoticed);
        return intent;
    }

    @Override
    protected int setRootView() {
        return R.layout.activity_mouth_guard_all_brush_state;
    }

    @Override
    protected void initView() {
        mToken = CacheUtils.getString(this, "token");
        mFormWitch = getIntent().getIntExtra(FORM_WITCHPAGE,0);
        mBrushState = getIntent().getIntExtra(BRUSH_STATE,0);
        findViewById(R.id.iv_title_icon_left).setOnClickListener(this);
        findViewById(R.id.iv_title_icon_right).setVisibility(View.INVISIBLE);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvNoticeAll = (TextView) findViewById(R.id.tv_notice_all);
        mRcrAllBrushState = (RecyclerView) findViewById(R.id.rc_all_brush_state);
        // The adapter gets the same origin and state values so its items can match the screen's
        // group.
        mAdapter = new MouthGuardAllBrushStateAdapter(this,mFormWitch,mBrushState);
        // Three columns; the span lookup below lets a footer fill a full row so it sits under the
        // grid.
        GridLayoutManager manager = new GridLayoutManager(this,3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // item type 0 takes one column, type 1 (footer) the whole row
                switch (mAdapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    case 1:
                        return 3;
                    default:
                        return -1;
                }

            }
        });
        mRcrAllBrushState.setLayoutManager( manager);
        mRcrAllBrushState.setAdapter(mAdapter);
        mRcrAllBrushState.addOnScrollListener( mOnRecycleViewScrollListener);

        // The second setSize call replaces LARGE, so the spinner ends at the default size; pulling
        // 100 px starts a refresh and the spinner rests 200 px down.
        mSwRefresh = (SwipeRefreshLayout) findViewById(R.id.sw_refresh);
        mSwRefresh.setColorSchemeColors(getResources().getColor(R.color.color_bg_title));
        mSwRefresh.setSize(SwipeRefreshLayout.LARGE);
        mSwRefresh.setOnRefreshListener(this);
        mSwRefresh.setDistanceToTriggerSync(100);
        mSwRefresh.setProgressViewEndTarget(false,200);
        mSwRefresh.setRefreshing(false);
        mSwRefresh.setSize(SwipeRefreshLayout.DEFAULT);

    }

    @Override
    protected void initData(Bundle bundle) {
        mHasAllNoticed = getIntent().getBooleanExtra(HAS_ALL_NOTICED, false);
        // A nonzero origin selects the yesterday titles and 0 the seven-day titles; only the
        // brushed-well group (any state other than 0 or 1) relabels the button as a one-tap like.
        if (mFormWitch !=0){
            switch (mBrushState){
                case 0:
                    mTvTitle.setText("昨天未刷牙");
                    break;
                case 1:
                    mTvTitle.setText("昨天刷牙不达标");
                    break;
                default:
                    mTvTitle.setText("昨天刷得漂亮!");
                    mTvNoticeAll.setText("一键点赞");
                    break;
            }
        }else {
            switch (mBrushState){
                case 0:
                    mTvTitle.setText("近7天未刷牙");
                    break;
                case 1:
                    mTvTitle.setText("近7天刷牙不达标");
                    break;
                default:
                    mTvTitle.setText("近7天刷得漂亮");
                    mTvNoticeAll.setText("一键点赞");
                    break;
            }
        }

        // When the group was already notified, the button shows the done colour and text and gets
        // an empty listener so it cannot send again, and the adapter is told so its items match.
        if (mHasAllNoticed){
            mTvNoticeAll.setBackgroundColor(Color.parseColor("#97dbd4"));
            if (2 == mBrushState){
                mTvNoticeAll.setText("已点赞");
            }else {
                mTvNoticeAll.setText("已提醒");
            }
            mTvNoticeAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            mAdapter.setHasAllNotice(true);
        }else {
            mTvNoticeAll.setOnClickListener(this);
        }

        loadData();
        showLoadingDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    private void loadData(){
        MouthGuardAllBrushStateRequestBean bean = null;
        // Only origin 1 asks for a one-day period, any other value asks for seven; the server
        // state is one-based, so state 0 is sent as 1 and state 2 as 3.
        if (mFormWitch !=1){
            bean = new MouthGuardAllBrushStateRequestBean(mLastDataId,7,mBrushState+1, CacheUtils.getInt("user_type"));
        }else {
            bean = new MouthGuardAllBrushStateRequestBean(mLastDataId,1,mBrushState+1, CacheUtils.getInt("user_type"));
        }
        String json = MyApp.getGson().toJson(bean);
        // The token is appended to the URL, and the bean travels as the JSON body.
        PostRequest request = (PostRequest) OkHttpUtils.post(Constant.MOUTH_GUARD_DOCTOR_ALL_BRUSH_STATE+mToken)
                .postJson(json)
                .tag(REQUEST_TAG)
                .cacheKey(REQUEST_TAG)
                .cacheMode(CacheMode.DEFAULT);
        // Each call takes a new sequence number; the callbacks compare it with mRequestSeq so that
        // only the reply to the latest request updates the screen.
        final int seq = ++mRequestSeq;
        request.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                // The callback can arrive after the screen has closed, so no views are touched
                // then. A reply overtaken by a newer request is dropped.
                if (isFinishing() || isDestroyed() || seq != mRequestSeq) {
                    return;
                }
                // End a pull-to-refresh spinner only if this load came from onRefresh.
                if (mRefreshing){
                    mRefreshing = false;
                    mSwRefresh.setRefreshing(false);
                }
                dissMissLoadingDialog();
                mSwRefresh.setVisibility(View.VISIBLE);
                getFlRequestDataView().setVisibility(View.GONE);
                // Clearing the load-more flag here lets the scroll listener request the next page
                // again.
                mLoadingMore = false;
                // An empty body or a code other than "200" leaves the list as it is, though the
                // loading state above is already cleared.
                if (!TextUtils.isEmpty( s)){
                    BaseBean base = MyApp.getGson().fromJson(s,BaseBean.class);
                    String code = base.getCode();
                    if ("200".equals(code)){
                        MouthGuardAllBrushStateDataBean  baseBean = MyApp.getGson().fromJson(s,MouthGuardAllBrushStateDataBean.class);
                        // A short page marks the end: with PAGE_NUM 12, a reply of 12 items keeps
                        // paging on, while 5 items sets mNoMoreData and stops further load-more
                        // requests.
                        if (baseBean.getData().size()<PAGE_NUM){
                            mNoMoreData =true;
                        }else {
                            mNoMoreData =false;
                        }
                        if (mLastDataId == 0){
                            mAdapter.notifyDataChanged(baseBean.getData(),mNoMoreData);
                        }else {
                            mAdapter.notifyMoreDataAdd(baseBean.getData(),mNoMoreData);
                        }
                    }
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                if (isFinishing() || isDestroyed() || seq != mRequestSeq) {
                    return;
                }
                dissMissLoadingDialog();
                mRefreshing = false;
                mLoadingMore = false;
                mSwRefresh.setRefreshing(false);
                // The error view replaces the list only when no data has loaded yet; after a
                // failed refresh or page load, the items already shown stay.
                if (mAdapter.getDataList() == null){
                    mSwRefresh.setVisibility(View.GONE);
                    getFlRequestDataView().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void firstRequestFail() {
        showLoadingDialog();
        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_title_icon_left:
                toFinish();
                break;
            case R.id.tv_notice_all:
                // The period is 7 days for origin 0 and 1 day otherwise, with the one-based state
                // and an empty remark; this request only fetches the content shown in the
                // confirmation dialog.
                AddRemindRequestBean bean =new AddRemindRequestBean((mFormWitch==0?7:1), mBrushState+1,"");
                String msg = MyApp.getGson().toJson(bean);
                postLoadData(REQUEST_NOTICE_ALL_CONTENT,Constant.REMIND_INFO,msg);
                break;
        }
    }

    @Override
    protected void getLoadDataSucess(int method, JsonElement data) {
        super.getLoadDataSucess(method, data);
        switch (method){
            case REQUEST_NOTICE_ALL_CONTENT:
               final RemindInfoBean infoBean=MyApp.getGson().fromJson(data,RemindInfoBean.class);
                DoctorNoticeDiaolgFragment fragment = DoctorNoticeDiaolgFragment.getInstance(mFormWitch, mBrushState, 1, infoBean);
                fragment.show(getSupportFragmentManager());
                fragment.setOnCertainClickListener(new DoctorNoticeDiaolgFragment.OnCertainClickListener() {
                    @Override
                    public void onCertainClickListener(String remark, int type, int position) {
                        // The period and state come from the dialog's type and position, not from
                        // this screen's fields: type 0 maps to 7 days, and position 1 is sent as
                        // state 2.
                        AddRemindRequestBean remindRequestBean = new AddRemindRequestBean((type==0?7:1), position+1,remark);
                        postLoadData(NOTICE_ALL,Constant.ADD_REMIND_FOR_TYPE,MyApp.getGson().toJson(remindRequestBean));
                    }
                });
                break;
            case NOTICE_ALL:
                // Sets the same done state that initData shows when the screen opens already
                // notified; RESULT_OK lets the caller know that a group notification was sent.
                mTvNoticeAll.setBackgroundColor(Color.parseColor("#97dbd4"));
                if (2 == mBrushState){
                    mTvNoticeAll.setText("已点赞");
                    ToastUtils.showToast("点赞成功");
                }else {
                    mTvNoticeAll.setText("已提醒");
                    ToastUtils.showToast("提醒成功");
                }
                mTvNoticeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                mAdapter.setHasAllNotice(true);
                setResult(Activity.RESULT_OK);
                break;

        }
    }

    @Override
    protected void getLoadDateError(int method, Exception e) {
        super.getLoadDateError(method, e);
        switch (method){
            // Either notify step failing shows the no-network toast; list load errors are handled
            // in loadData's onError instead.
            case REQUEST_NOTICE_ALL_CONTENT:
            case NOTICE_ALL:
                ToastUtils.showToast(getResources().getString(R.string.no_net_work));
                break;
        }
    }

    private void toFinish(){
        finish();
    }

    /**
     * Request codes passed to postLoadData and routed back to getLoadDataSucess and
     * getLoadDateError.
     */
    private static final int REQUEST_NOTICE_ALL_CONTENT = 100;
    private static final int NOTICE_ALL = 101;
    private TextView mTvTitle;


    /**
     * Page size threshold: a reply with fewer items than this ends paging.
     */
    private static final int PAGE_NUM = 12;
    private SwipeRefreshLayout mSwRefresh;
    private boolean mLoadingMore = false;
    private boolean mRefreshing = false;
    private boolean mNoMoreData = false;
    private int mRequestSeq = 0;

    @Override
    public void onRefresh() {
        mRefreshing = true;
        mNoMoreData = false;
        mLastDataId = 0;
        loadData();
    }

    private RecyclerView.OnScrollListener mOnRecycleViewScrollListener = new RecyclerView.OnScrollListener() {

        // Updated on every scroll so the idle check knows whether the last item is visible.
        private int lastVisibileItemPosition;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            GridLayoutManager manager = (GridLayoutManager) layoutManager;
            lastVisibileItemPosition = manager.findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (mAdapter == null) {
                return;
            }
            // Fires only when scrolling stops with the last adapter position visible, e.g. with an
            // item count of 13, position 12 must be visible.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibileItemPosition + 1 == mAdapter.getItemCount()) {

                if (mLoadingMore ) {
                    return;
                }
                if (mNoMoreData) {
                    return;
                }
                //刷新时不加载更多
                if( mRefreshing){
                    return;
                }
                // Set before the request so repeated idle events cannot start a second page load
                // before the reply clears it.
                mLoadingMore = true;

                MouthGuradAllBrushStateItemBean lastItemData = mAdapter.getLastItemData();
                // The next page starts after the last item's ord; with no last item the cursor
                // falls back to 0, which makes the reply replace the list.
                mLastDataId = lastItemData == null ? 0 : lastItemData.getOrd();
                loadData();
            }
        }
    };

}
