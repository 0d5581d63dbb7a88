/*
 * Shows a fixed "about" screen inside the shared title-bar layout. initView sets the title and
 * makes the back icon finish the activity, and initData fills in the body text. onResume and
 * onPause wrap each visit in page-start and page-end analytics events named after the class.
 */
package com.belbeza.yaya.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belbeza.yaya.R;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseAutoLayoutActivity {
    @Override
    protected void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("关于口腔健康计划");
        findViewById(R.id.iv_title_icon_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
        findViewById(R.id.iv_title_icon_right).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TextView textview = (TextView) findViewById(R.id.textview);
        textview.setText("        口腔健康计划专注于提升儿童及家庭口腔健康意识及水平，提供专业、权威的口腔健康资讯及服务。" +
                "是一款能让孩子在快乐中学会并坚持有效刷牙，通过家长与孩子的刷牙PK增进家庭联结的App。\n");
    }

    @Override
    protected int setRootView() {
        return R.layout.activity_aboutyyband;
    }

    /**
     * Answers false to the base class's network-change hook; nothing on this screen is loaded over
     * the network.
     */
    @Override
    protected boolean monitorNetChange() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start and end events have to carry the same page name, so both take it from
        // getSimpleName.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
