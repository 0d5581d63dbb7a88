/*
 * Lists the messages of one type, picked by an int extra (1 to 5, each titled in initData), with
 * pull-to-refresh and paging on scroll. Every request goes through postLoadData with an id: 0 for
 * the first load, 1 for the next page, 3 for refresh and 4 for mark-as-read. getLoadDataSucess and
 * getLoadDateError branch on that id. The flags mLoadingMore, mRefreshing and mNoMoreData are
 * shared by the swipe listener, the scroll listener and those callbacks, so paging waits while a
 * refresh or another page is pending and stops after a short page. Each non-empty first or
 * refreshed page stores the server time under a per-type cache key and then posts the mark-read
 * request.
 */
package com.belbeza.yaya.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.adapter.MessagerListAdapter;
import com.belbeza.yaya.bean.MessageListDataBean;
import com.belbeza.yaya.bean.MessageListItemDataBean;
import com.belbeza.yaya.bean.MessageListRequestBean;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.DateUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class MessageListActivity extends BaseAutoLayoutActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set when a next-page request (id 1) is sent and cleared by its success or error. While it is
     * set, further paging is blocked.
     */
    private boolean mLoadingMore = false;
    /**
     * True once a reply holds fewer than 10 messages. It stops scroll paging until a refresh
     * resets it.
     */
    private boolean mNoMoreData = false;
    private boolean mRefreshing = false;
    /**
     * Ord of the last shown item, sent as the paging cursor; 0 asks for the first page.
     */
    private int mLastDataId = 0;
    private RecyclerView mRecyclerMessage;
    private SwipeRefreshLayout mSwRefresh;
    private static final String MESSAGE_TYPE = "message_type";
    private int mMsgType;
    /**
     * Time string sent with every list and mark-read request. It is taken from the cache, or else
     * the current date, and is then replaced by the dt of each first-load or refresh reply.
     */
    private String mLastTime;
    private MessagerListAdapter mMessageListAdapter;

    /**
     * Builds the launch intent. The type goes into the extra that initData reads, which falls back
     * to 1 when absent.
     */
    public static Intent getIntentInstance(Activity activity, int messageType) {
        Intent intent = new Intent(activity, MessageListActivity.class);
        intent.putExtra(MESSAGE_TYPE, messageType);
        return intent;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_title_icon_left).setOnClickListener(this);
        findViewById(R.id.iv_title_icon_right).setVisibility(View.INVISIBLE);
        mSwRefresh = (SwipeRefreshLayout) findViewById(R.id.sw_refresh);
        mSwRefresh.setColorSchemeColors(getResources().getColor(R.color.color_bg_title));
        mSwRefresh.setSize(SwipeRefreshLayout.LARGE);
        mSwRefresh.setOnRefreshListener(this);
        // Both the trigger distance and the spinner's end offset are pixel values in
        // SwipeRefreshLayout's API.
        mSwRefresh.setDistanceToTriggerSync(100);
        mSwRefresh.setProgressViewEndTarget(false, 200);
        mSwRefresh.setRefreshing(false);
        mSwRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        mRecyclerMessage = (RecyclerView) findViewById(R.id.recycler_message_list);
        mRecyclerMessage.setLayoutManager(new LinearLayoutManager(this));
        // The scroll listener defined at the end of the class drives paging.
        mRecyclerMessage.addOnScrollListener(mOnRecycleViewScrollListener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A type outside 1 to 5 leaves the title unset but is still sent in every request.
        mMsgType = getIntent().getIntExtra(MESSAGE_TYPE, 1);
        switch (mMsgType) {
            case 1:
                ((TextView) findViewById(R.id.tv_title)).setText("订单相关");
                break;
            case 2:
                ((TextView) findViewById(R.id.tv_title)).setText("评论回复");
                break;
            case 3:
                ((TextView) findViewById(R.id.tv_title)).setText("系统消息");
                break;
            case 4:
                ((TextView) findViewById(R.id.tv_title)).setText("账户相关");
                break;
            case 5:
                ((TextView) findViewById(R.id.tv_title)).setText("牙医服务");
                break;
        }

        // The adapter is attached before any data arrives, so the scroll listener's null check
        // only matters before this point.
        mMessageListAdapter = new MessagerListAdapter(this, mMsgType);
        mRecyclerMessage.setAdapter(mMessageListAdapter);

        // The key is per type; for example, type 2 reads last_read_msg_time2.
        mLastTime = CacheUtils.getString(this, "last_read_msg_time" + mMsgType);
        if (TextUtils.isEmpty(mLastTime)) {
            mLastTime = DateUtils.dateToStr(new Date());
        }

        // mLastDataId is still 0 here, so this asks for the first page.
        postLoadData(0, Constant.MESSAGE_BY_TYPE, MyApp.getGson().toJson(new MessageListRequestBean(mLastDataId, mMsgType, mLastTime)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_title_icon_left) {
            finish();
        }
    }

    @Override
    protected int setRootView() {
        return R.layout.activity_message_list;
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Ignored while a refresh is in flight; a pending next-page request does not block it.
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        // Resetting the cursor and the end flag lets paging start over after the refreshed page.
        mLastDataId = 0;
        mNoMoreData = false;
        postLoadData(3, Constant.MESSAGE_BY_TYPE, MyApp.getGson().toJson(new MessageListRequestBean(mLastDataId, mMsgType, mLastTime)));

    }

    @Override
    protected void getLoadDataSucess(int requestId, JsonElement jsonElement) {
        super.getLoadDataSucess(requestId, jsonElement);
        // The mark-read reply (id 4) carries nothing used here, so it stops before parsing.
        if (4==requestId){
            return;
        }
        MessageListDataBean messageListDataBean = MyApp.getGson().fromJson(jsonElement, MessageListDataBean.class);
        // A page of 10 counts as full. For example, 7 messages set mNoMoreData, while 10 clear it.
        if (messageListDataBean.getMessageList().size() < 10) {
            mNoMoreData = true;
        } else {
            mNoMoreData = false;
        }
        switch (requestId) {
            case 0:
                // The reply's dt becomes both the cached and the in-memory time, so later pages,
                // refreshes, mark-read and the next launch of this type all send it.
                CacheUtils.putString("last_read_msg_time" + mMsgType, messageListDataBean.getDt());
                mLastTime = messageListDataBean.getDt();
                if (messageListDataBean.getMessageList().size() == 0) {
                    setNoAnyMsg();
                } else {
                    // Mark-read is posted only when messages came back, and it uses the
                    // just-updated mLastTime.
                    setTextMessageIsRead();
                    mMessageListAdapter.notifyDataChanged(messageListDataBean.getMessageList(), mNoMoreData);
                }
                break;
            case 1:
                mLoadingMore = false;
                // Appends the page and passes the end flag along with it.
                mMessageListAdapter.notifyMoreDataAdd(messageListDataBean.getMessageList(), mNoMoreData);
                break;
            case 3:
                // Stops the spinner and releases the refresh guard before the list is replaced.
                mSwRefresh.setRefreshing(false);
                mRefreshing = false;
                mLastTime = messageListDataBean.getDt();
                CacheUtils.putString("last_read_msg_time" + mMsgType, messageListDataBean.getDt());
                if (messageListDataBean.getMessageList().size() == 0) {
                    setNoAnyMsg();
                } else {
                    setTextMessageIsRead();
                    mMessageListAdapter.notifyDataChanged(messageListDataBean.getMessageList(), mNoMoreData);
                }
                break;
        }
    }

    private void setTextMessageIsRead() {
        // Uses the two-argument request bean, which carries no paging cursor.
        postLoadData(4, Constant.MESSAGE_IS_READ_BY_TYPE, MyApp.getGson().toJson(new MessageListRequestBean(mMsgType, mLastTime)));
    }

    @Override
    protected void getLoadDateError(int requestId, Exception e) {
        super.getLoadDateError(requestId, e);
        switch (requestId) {
            case 0:
                // A failed first load hides the list and shows the retry panel.
                getFlRequestDataView().setVisibility(View.VISIBLE);
                mSwRefresh.setVisibility(View.GONE);
                break;
            case 1:
                // Clearing the flag lets the next idle scroll at the bottom retry the page. A
                // failed id 4 matches no case and is left to the base class.
                mLoadingMore = false;
                break;
            case 3:
                mSwRefresh.setRefreshing(false);
                mRefreshing = false;
                break;
        }
    }

    @Override
    protected void firstRequestFail() {
        // Restores the list and hides the retry panel before resending request 0 with the current
        // cursor and time.
        mSwRefresh.setVisibility(View.VISIBLE);
        getFlRequestDataView().setVisibility(View.GONE);
        postLoadData(0, Constant.MESSAGE_BY_TYPE, MyApp.getGson().toJson(new MessageListRequestBean(mLastDataId, mMsgType, mLastTime)));
    }

    /**
     * 设置没有任何内容
     */
    public void setNoAnyMsg() {
        mSwRefresh.setVisibility(View.GONE);
        getFlRequestDataView().setVisibility(View.VISIBLE);
        // As on the message-center screen, this turns the retry panel into a plain notice that
        // cannot be clicked.
        getFlRequestDataView().setClickable(false);
        TextView tvFlRefresh = (TextView) getFlRequestDataView().findViewById(R.id.tv_refresh);
        tvFlRefresh.setCompoundDrawables(null, null, null, null);
        tvFlRefresh.setText("暂无消息");

    }


    /**
     * Paging fires when scrolling stops with the last adapter position visible. For example, with
     * getItemCount() of 11, findLastVisibleItemPosition must return 10.
     */
    private RecyclerView.OnScrollListener mOnRecycleViewScrollListener = new RecyclerView.OnScrollListener() {
        // Updated on every scroll, so the idle check sees the final position.
        private int mLastVisibileItemPosition;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            mLastVisibileItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (mMessageListAdapter == null)
                return;
            if (newState == RecyclerView.SCROLL_STATE_IDLE && mLastVisibileItemPosition + 1 == mMessageListAdapter.getItemCount()) {
                // Skipped while a page is pending, after a short page, or during a refresh.
                if (mLoadingMore) {
                    return;
                }
                if (mNoMoreData) {
                    return;
                }
                if (mRefreshing){
                    return;
                }
                mLoadingMore = true;
                MessageListItemDataBean lastItemData = mMessageListAdapter.getLastItemData();
                // The last item's ord becomes the cursor, and with no items it falls back to 0,
                // the first page.
                mLastDataId = lastItemData == null ? 0 : lastItemData.getOrd();
                postLoadData(1, Constant.MESSAGE_BY_TYPE, MyApp.getGson().toJson(new MessageListRequestBean(mLastDataId, mMsgType, mLastTime)));
            }
        }
    };


}
