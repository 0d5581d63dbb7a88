/*
 * Shows the registration agreement by placing an H5Fragment for a fixed web address into the
 * fl_holder container under the shared title bar. The title bar's left icon finishes the activity.
 */
package com.belbeza.yaya.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belbeza.yaya.BackHandledInterface;
import com.belbeza.yaya.R;
import com.belbeza.yaya.base.BackHandledFragment;
import com.belbeza.yaya.h5.H5Fragment;

public class AgreementActivity extends BaseAutoLayoutActivity implements BackHandledInterface {

    @Override
    protected int setRootView() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_title_icon_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_title_icon_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title)).setText("芽芽帮用户注册协议");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        H5Fragment h5Fragment = H5Fragment.getInstance("http://www.service-host.example/service.html");
        // commitAllowingStateLoss lets the replace go ahead even after state has been saved; if it
        // does, the fragment change can be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_holder,h5Fragment).commitAllowingStateLoss();
    }

    /**
     * Required by BackHandledInterface; the body ignores the fragment it is given.
     */
    @Override
    public void setSelectedFragment(BackHandledFragment backHandledFragment) {

    }
}
