/*
 * Hosts MouthGuardListFragment under a fixed title, giving it the Parcelable count data passed in
 * the "data" extra; the back icon closes the screen.
 */
package com.belbeza.yaya.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.SelectedWardCountDataBean;
import com.belbeza.yaya.fragment.MouthGuardListFragment;

public class MouthGuardListActivity extends BaseAutoLayoutActivity {
    @Override
    protected int setRootView() {
        return R.layout.activity_mouth_guard_list;
    }

    @Override
    protected void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("口腔守护名单");
        findViewById(R.id.iv_title_icon_left).setOnClickListener(this);
        findViewById(R.id.iv_title_icon_right).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData(Bundle saveInstanceState) {
        // If the extra is absent this is null, and it is still passed on to the fragment.
        SelectedWardCountDataBean counData =  getIntent().getParcelableExtra("data");
        MouthGuardListFragment fragment = MouthGuardListFragment.getInstance(counData);
        // Replaces the holder's contents, so a repeated initData leaves one fragment under the tag
        // "mouth_guard_list_fragment".
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_holder,fragment,"mouth_guard_list_fragment").commitAllowingStateLoss();
    }

    @Override
    protected boolean monitorNetChange() {
        return false;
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
