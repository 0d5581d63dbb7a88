/*
 * Shows the message-center screen. initView sets up the title bar, and initData posts request 0
 * with an empty body. The JSON reply is parsed into an array of MessageCenterBean, which either
 * fills the RecyclerView through MessageCenterAdapter or, when empty, turns the retry panel into a
 * static no-messages notice. On a load error the holder frame is hidden and the retry panel is
 * shown. firstRequestFail reverses that swap and calls initData again. Page-view timing goes to
 * the analytics agent between onResume and onPause.
 */
package com.belbeza.yaya.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.adapter.MessageCenterAdapter;
import com.belbeza.yaya.bean.MessageCenterBean;
import com.belbeza.yaya.utils.Constant;
import com.umeng.analytics.MobclickAgent;

public class MessageCenterActivity extends BaseAutoLayoutActivity {

    private RecyclerView mRecyclerMessage;

    @Override
    protected void initView() {
        findViewById(R.id.iv_title_icon_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("消息中心");
        // INVISIBLE rather than GONE keeps the right icon's slot in the title layout.
        findViewById(R.id.iv_title_icon_right).setVisibility(View.INVISIBLE);
        mRecyclerMessage = (RecyclerView) findViewById(R.id.recycler_message);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        postLoadData(0,Constant.MESSAGE_INDEX_INFO,"");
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
        return R.layout.activity_message_center;
    }

    @Override
    protected void getLoadDataSucess(int requestId, JsonElement jsonElement) {
        super.getLoadDataSucess(requestId, jsonElement);
        // Gson maps the reply straight to an array, and an empty JSON array gives length 0, which
        // takes the no-message branch.
        MessageCenterBean[] messageCenterBeen = MyApp.getGson().fromJson(jsonElement, MessageCenterBean[].class);
        if (messageCenterBeen.length == 0) {
            setNoAnyMsg();
        } else {
            mRecyclerMessage = (RecyclerView) findViewById(R.id.recycler_message);
            // The layout manager and adapter are attached only once a non-empty result arrives, so
            // each successful load builds and sets a fresh adapter.
            mRecyclerMessage.setLayoutManager(new LinearLayoutManager(MessageCenterActivity.this));
            MessageCenterAdapter adapter = new MessageCenterAdapter(MessageCenterActivity.this, messageCenterBeen);
            mRecyclerMessage.setAdapter(adapter);
        }
    }

    @Override
    protected void getLoadDateError(int requestId, Exception e) {
        super.getLoadDateError(requestId, e);
        findViewById(R.id.fl_holder).setVisibility(View.GONE);
        getFlRequestDataView().setVisibility(View.VISIBLE);
    }

    @Override
    protected void firstRequestFail() {
        findViewById(R.id.fl_holder).setVisibility(View.VISIBLE);
        getFlRequestDataView().setVisibility(View.GONE);
        // initData ignores its Bundle, so passing null just resends request 0.
        initData(null);
    }

    /**
     * 设置没有任何内容
     */
    public void setNoAnyMsg() {
        findViewById(R.id.fl_holder).setVisibility(View.GONE);
        getFlRequestDataView().setVisibility(View.VISIBLE);
        // Turning off clickability and clearing the compound drawables makes the retry panel a
        // plain notice whose text reads 'no messages'.
        getFlRequestDataView().setClickable(false);
        TextView tvFlRefresh = (TextView) getFlRequestDataView().findViewById(R.id.tv_refresh);
        tvFlRefresh.setCompoundDrawables(null, null, null, null);
        tvFlRefresh.setText("暂无消息");

    }


}
