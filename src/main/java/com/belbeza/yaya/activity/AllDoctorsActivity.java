/*
 * Shows a clinic's doctors by hosting DoctorsListFragment in its FROM_ALL_DOCTOR mode under a
 * title bar, and passes on the hospitalId extra the screen was started with.
 */
package com.belbeza.yaya.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belbeza.yaya.R;
import com.belbeza.yaya.fragment.DoctorsListFragment;

/**
 * 诊所的全部牙医
 */
public class AllDoctorsActivity extends BaseAutoLayoutActivity {
    @Override
    protected int setRootView() {
        // Reuses the follow-list layout, which supplies the title bar and the fl_holder container
        // filled in initData.
        return R.layout.activity_my_follow;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_title_icon_left).setOnClickListener(this);
        findViewById(R.id.iv_title_icon_right).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText("全部牙医");
    }

    @Override
    protected void initData(Bundle saveInstanceState) {
        // getInstance must return a fragment whose arguments bundle already exists, because the
        // next line writes into it; a missing hospitalId extra becomes 0.
        Fragment fragment = DoctorsListFragment.getInstance(DoctorsListFragment.FROM_ALL_DOCTOR);
        // DoctorsListFragment reads the hospital from its arguments
        fragment.getArguments().putInt("hospitalId", getIntent().getIntExtra("hospitalId", 0));
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_holder, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click goes to the base class first; only the left title icon is handled here.
        switch (v.getId()) {
            case R.id.iv_title_icon_left:
                finish();
                break;
        }
    }
}
