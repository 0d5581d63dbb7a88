/*
 * Runs the quit-challenge and deposit-refund flow by swapping fragments in one container. initData
 * picks the refund-result fragment for pay types 2 and 3, and the quit form otherwise. Fragments
 * move the screen on through the public toQuitResultFragment and toResetFragment.
 * mIsResetLosgistics records that the return-shipping edit form is showing, so back returns to the
 * refunding result instead of closing. The order id, deposit amounts and end time are saved and
 * restored across instance-state loss, and the getters expose them.
 */
package com.belbeza.yaya.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belbeza.yaya.R;
import com.belbeza.yaya.fragment.QuitChallengeFragment;
import com.belbeza.yaya.fragment.QuitResultFragment;
import com.belbeza.yaya.utils.CacheUtils;

/**
 * 退出挑战
 */

public class QuitChallengeActivity extends BaseAutoLayoutActivity implements View.OnClickListener{

    /**
     * Extra keys: PAY_TYPE is also the cache key used when the intent has no pay type, and
     * RESET_LOGISTICS tags the edit-form fragment.
     */
    private static final String PAY_TYPE = "quit_state";
    private static final String ORDER_ID = "lagistics_id";
    private static final String ORDER_NUM = "lagistics_num";
    private static final String ORDER_STATUS = "lagistics_stutus";
    private static final String REFOREGIFT = "reforegift";
    private static final String END_TIME = "end_time";
    private static final String FOREGIFT = "foregift";
    private static final String RESET_LOGISTICS = "reset_logisticss";

    private int mOrderId;
    private TextView mTvTitle;
    private boolean mIsResetLosgistics = false;
    private static final int REFUNDING_MONEY = 2;
    private static final int REFUNDED_MONEY = 3;
    private float mReforegift;
    private String mEndTime;
    private float mForegift;


    /**
     * The future argument is stored under FOREGIFT; order number and status go into a separate
     * Bundle merged by putExtras, so intent.getExtras() later hands every value to
     * QuitChallengeFragment.
     */
    public static Intent getIntentInstance(Activity activity, int payType, int orderId, String orderNum, int logisticsStutus, float future, float reforegift, String endTime){
        Intent intent=new Intent(activity,QuitChallengeActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra(PAY_TYPE,payType);
        intent.putExtra(ORDER_ID,orderId);
        intent.putExtra(REFOREGIFT,reforegift);
        intent.putExtra(END_TIME,endTime);
        intent.putExtra(FOREGIFT,future);
        bundle.putString(ORDER_NUM,orderNum);
        bundle.putInt(ORDER_STATUS,logisticsStutus);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ORDER_ID,mOrderId);
        outState.putFloat(REFOREGIFT,mReforegift);
        outState.putFloat(FOREGIFT,mForegift);
        outState.putString(END_TIME, mEndTime);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putInt(ORDER_ID,mOrderId);
        outState.putFloat(REFOREGIFT,mReforegift);
        outState.putFloat(FOREGIFT,mForegift);
        outState.putString(END_TIME, mEndTime);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The fields are filled from the bundle before super.onRestoreInstanceState runs; a null
        // bundle leaves them unchanged.
        if (savedInstanceState != null){
            mOrderId = savedInstanceState.getInt(ORDER_ID);
            mReforegift = savedInstanceState.getFloat(REFOREGIFT);
            mForegift = savedInstanceState.getFloat(FOREGIFT);
            mEndTime = savedInstanceState.getString(END_TIME);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected int setRootView() {
        return R.layout.activity_quit_challenge;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_title_icon_left).setOnClickListener(this);
        findViewById(R.id.iv_title_icon_right).setVisibility(View.INVISIBLE);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    protected void initData(Bundle saveInstanceState) {
        Intent intent =getIntent();
        mOrderId = getIntent().getIntExtra(ORDER_ID,0);
        mReforegift = getIntent().getFloatExtra(REFOREGIFT,0);
        mEndTime = getIntent().getStringExtra(END_TIME);
        mForegift = getIntent().getFloatExtra(FOREGIFT,0);
        int state = getIntent().getIntExtra(ORDER_STATUS,0);
        // When the intent carries no pay type, the value cached under the same key is used
        // instead.
        int payType = intent.getIntExtra(PAY_TYPE,CacheUtils.getInt(PAY_TYPE));
        // Pay types 2 (refunding) and 3 (refunded) go straight to the result page; any other value
        // opens the quit form, and the title depends on whether the order status is 5.
        switch (payType){
            case REFUNDED_MONEY:
            case REFUNDING_MONEY:
                toQuitResultFragment(mOrderId,payType);
                break;
            default:
                QuitChallengeFragment fragment = QuitChallengeFragment.getInstance( false,mOrderId,-1,null,null,intent.getExtras());
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_holder,fragment).commit();
                mTvTitle.setText(state==5? "寄回指导仪退押金":"确认退出挑战");
              break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_title_icon_left:
                toFinish();
                break;
        }
    }

    /**
     * While the edit form is showing, back returns to the refund result with the refunding type
     * instead of closing the screen.
     */
    private void  toFinish(){
        if (mIsResetLosgistics){
            toQuitResultFragment(mOrderId,REFUNDING_MONEY);
        }else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same path as the title back icon and is always
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            toFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 去退款状态页面
     * @param logisticsId
     * @param quitPatyType
     */
    public void toQuitResultFragment(int logisticsId, int quitPatyType){
        // Clears the edit flag so the next back press finishes the screen.
        mTvTitle.setText("退押金");
        mIsResetLosgistics = false;
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_holder, QuitResultFragment.getInstance(logisticsId,quitPatyType)).commit();
    }

    public void toResetFragment(int logisticsStutus,String logisticsNum,String logisticsMsg){
        mTvTitle.setText("修改回寄信息");
        // The edit form is the quit fragment in edit mode, seeded with the order's current
        // shipping data and the original extras.
        mIsResetLosgistics = true;
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_holder,QuitChallengeFragment.getInstance( true,mOrderId,logisticsStutus,logisticsNum,logisticsMsg,getIntent().getExtras()),
                RESET_LOGISTICS).commit();
    }

    public float getReforegift() {
        return mReforegift;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public float getForegift() {
        return mForegift;
    }
}
