/*
 * Hosts the mouth-guard screen in one of two modes, chosen by the FROM_WHERE intent extra. User
 * mode only shows a user fragment. Doctor mode sends two requests through postLoadData, a
 * pending-count request and an open-status request, and getLoadDataSucess handles each reply by
 * its request code. The status reply either shows an "open" panel, whose button sends a third
 * request, or loads the doctor fragment directly. The pending count drives a badge, and it is
 * reset and updated when the list screen returns a result.
 */
package com.belbeza.yaya.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.MouthGuardDoctorPagerRequestBean;
import com.belbeza.yaya.bean.MouthGuradDoctorItemDataBean;
import com.belbeza.yaya.bean.OpenGuardBean;
import com.belbeza.yaya.bean.SelectedWardCountDataBean;
import com.belbeza.yaya.bean.SelectedWardCountRequestBean;
import com.belbeza.yaya.fragment.MouthGuardDoctorFragment;
import com.belbeza.yaya.fragment.MouthGuardUserFragment;
import com.belbeza.yaya.fragment.OnlyPicDialog;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.ToastUtils;

public class MouthGuardActivity extends BaseAutoLayoutActivity {

    private static final String REQUEST_TAG = "red_point";
    /**
     * Request codes passed to postLoadData; getLoadDataSucess and getLoadDateError tell the
     * replies apart by these values.
     */
    private static final int OPEN_GUARD = 100;
    private static final int IS_OPEN_WARD = 101;
    private static final String LAST_UPDATA_TIME = "last_updata_time";
    private static final int SELECT_WARD_COUNT = 102;
    public static final String FROM_WHERE = "from_where";
    public static final int FROM_USER = 0;
    public static final int FROM_DOCTOR = 1;
    public int mFromWhere = FROM_USER;
    private String mToken;
    private MouthGuardUserFragment mMouthGuardUserFragment;
    private MouthGuardDoctorFragment mMouthGuardDoctorFragment;
    private FrameLayout mFlOpenGuardHolder;
    private TextView mTvNum;
    /**
     * Last count reply; it is sent to the list screen and adjusted when that screen returns.
     */
    private SelectedWardCountDataBean selectedWardCountBean;

    /**
     * Builds the launching intent; from should be FROM_USER or FROM_DOCTOR, and an intent without
     * the extra is read as FROM_USER.
     */
    public static Intent getIntentIntance(Activity activity, int from) {
        Intent intent = new Intent(activity, MouthGuardActivity.class);
        intent.putExtra(FROM_WHERE, from);
        return intent;
    }

    @Override
    protected int hasCustumTitle() {
        return R.layout.layout_mouth_gurad_title;
    }

    @Override
    protected int setRootView() {
        return R.layout.activity_mouth_guard;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_title_icon_left).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mFromWhere = getIntent().getIntExtra(FROM_WHERE, FROM_USER);
        if (mFromWhere == FROM_DOCTOR) {
            // mTvNum is looked up only in doctor mode; the badge starts hidden until the count
            // reply arrives.
            mToken = CacheUtils.getString(this, "token");
            mTvNum = (TextView) findViewById(R.id.tv_num);
            mTvNum.setVisibility(View.GONE);
            TextView tvTitle = (TextView) findViewById(R.id.tv_title);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_dout);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvTitle.setCompoundDrawables(null, null, drawable, null);
            tvTitle.setText("日常守护");
            tvTitle.setOnClickListener(this);
            String lastTime = CacheUtils.getString(this, LAST_UPDATA_TIME);
            SelectedWardCountRequestBean countRequestBean = new SelectedWardCountRequestBean(
                    lastTime, CacheUtils.getInt("user_type"));
            String dataCountToJson = MyApp.getGson().toJson(countRequestBean);
            postLoadData(SELECT_WARD_COUNT, Constant.SELECT_WARD_COUNT, dataCountToJson);
            // The open-status request asks for page 1 with the cached user type.
            MouthGuardDoctorPagerRequestBean requestBean = new MouthGuardDoctorPagerRequestBean(1,
                    CacheUtils.getInt("user_type"));
            String mouthGuradDoctorJson = MyApp.getGson().toJson(requestBean);
            postLoadData(IS_OPEN_WARD, Constant.MOUTH_GUARD_DOCTOR, mouthGuradDoctorJson);
        } else {
            findViewById(R.id.tv_num).setVisibility(View.GONE);
            findViewById(R.id.iv_title_icon_right).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_title)).setText("口腔守护");
            mMouthGuardUserFragment = MouthGuardUserFragment.getInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_mouth_guard, mMouthGuardUserFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void getLoadDataSucess(int RequestCode, JsonElement element) {
        switch (RequestCode) {
            case OPEN_GUARD:
                // mFlOpenGuardHolder is assigned only when the status reply reports isWard 0,
                // which is also when btn_open_guard gets its listener, so this case follows that
                // one.
                mFlOpenGuardHolder.setVisibility(View.GONE);
                findViewById(R.id.iv_title_icon_right).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_title_icon_right).setOnClickListener(MouthGuardActivity.this);
                mMouthGuardDoctorFragment = MouthGuardDoctorFragment.getInstance();
                getSupportFragmentManager().beginTransaction().replace(
                        R.id.activity_mouth_guard, mMouthGuardDoctorFragment).commitAllowingStateLoss();
                ToastUtils.showToast("开通成功");
                break;
            case IS_OPEN_WARD:
                MouthGuradDoctorItemDataBean mouthGuradDoctorItemDataBean = MyApp.getGson().fromJson(
                        element, MouthGuradDoctorItemDataBean.class);
                int isWard = mouthGuradDoctorItemDataBean.getIsward();
                // isWard 0 means not yet opened: the panel with the open button is shown and the
                // list icon hidden; any other value loads the doctor fragment directly.
                if (isWard == 0) {
                    mFlOpenGuardHolder = (FrameLayout) findViewById(R.id.fl_open_guard_holder);
                    View btnOpenGuard = findViewById(R.id.btn_open_guard);
                    btnOpenGuard.setOnClickListener(MouthGuardActivity.this);
                    mFlOpenGuardHolder.setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_title_icon_right).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.iv_title_icon_right).setOnClickListener(this);
                    mMouthGuardDoctorFragment = MouthGuardDoctorFragment.getInstance();
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_mouth_guard,
                            mMouthGuardDoctorFragment).commitAllowingStateLoss();
                }
                break;
            case SELECT_WARD_COUNT:
                selectedWardCountBean = MyApp.getGson().fromJson(
                        element, SelectedWardCountDataBean.class);
                int wardWaitCount = selectedWardCountBean.getWardWaitCount();
                if (wardWaitCount == 0) {
                    mTvNum.setVisibility(View.GONE);
                } else {
                    mTvNum.setVisibility(View.VISIBLE);
                    // The badge is capped at two digits: a count of 150 is shown as "99", and 0
                    // hides it.
                    if (wardWaitCount > 99) {
                        wardWaitCount = 99;
                    }
                    mTvNum.setText("" + wardWaitCount);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void getLoadDateError(int RequestCode, Exception e) {
        switch (RequestCode) {
            case OPEN_GUARD:
                ToastUtils.showToast("开通口腔守护功能失败，请重试");
                break;
            // There is no break here, so execution falls into SELECT_WARD_COUNT, which only
            // breaks; a failed count request shows nothing.
            case IS_OPEN_WARD:
                ToastUtils.showToast("获取数据失败");
            case SELECT_WARD_COUNT:
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_title_icon_left:
                toFinish();
                break;
            case R.id.btn_open_guard:
                // The open request sends the cached user type with the value 1.
                OpenGuardBean openGuardBean = new OpenGuardBean(CacheUtils.getInt("user_type"), 1);
                String updateWardJson = MyApp.getGson().toJson(openGuardBean);
                postLoadData(OPEN_GUARD, Constant.UPDATE_ETDOCTOR_WARD, updateWardJson);
                break;
            case R.id.iv_title_icon_right:
                // Hides the badge before opening the list, which receives the last count bean as
                // "data" and reports back to onActivityResult with request code 0.
                mTvNum.setVisibility(View.GONE);
                Intent intent = new Intent(this, MouthGuardListActivity.class);
                intent.putExtra("data", selectedWardCountBean);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_title:
                // This listener is attached to the title only in doctor mode.
                OnlyPicDialog.getInstance(1).show(getSupportFragmentManager(), "");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed here so the fragments get toFinish before the activity closes.
            case KeyEvent.KEYCODE_BACK:
                toFinish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 当点击返回键和左上角左键时回调
     */
    private void toFinish() {
        // Either fragment may be null depending on mode and on how far the replies have
        // progressed, hence the separate checks.
        if (mMouthGuardUserFragment != null) {
            mMouthGuardUserFragment.toFinish();
        }
        if (mMouthGuardDoctorFragment != null) {
            mMouthGuardDoctorFragment.toFinish();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the list, and only after a count reply has arrived, updates the
        // bean.
        if (resultCode == RESULT_OK && requestCode == 0 && selectedWardCountBean != null) {
            selectedWardCountBean.setWardWaitCount(0);
            if (data != null) {
                // Example: a warded count of 5 with add_num 3 becomes 8; a missing extra adds 0,
                // and the pending count is zeroed in either case.
                int addNum = data.getIntExtra("add_num", 0);
                selectedWardCountBean.setWardedCount(selectedWardCountBean.getWardedCount() + addNum);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
