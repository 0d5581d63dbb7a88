/*
 * Hosts HospitalDoctorFragment, created with argument 2, under a fixed title; the only click
 * handled is the back icon, which closes the screen.
 */
package com.belbeza.yaya.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belbeza.yaya.R;
import com.belbeza.yaya.fragment.HospitalDoctorFragment;

/**
 * 我的关注
 */

public class MyFollowActivity extends BaseAutoLayoutActivity {
    @Override
    protected int setRootView() {
        return R.layout.activity_my_follow;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_title_icon_left).setOnClickListener(this);
        findViewById(R.id.iv_title_icon_right).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText("我的关注");
    }

    @Override
    protected void initData(Bundle saveInstanceState) {
        HospitalDoctorFragment fragment = HospitalDoctorFragment.getInstance(2);
        // replace keeps one fragment in the holder; commitAllowingStateLoss lets the commit go
        // through even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_holder,fragment).commitAllowingStateLoss();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_title_icon_left:
                finish();
                break;
        }
    }
}
