/*
 * Shows one hospital's details in two stages. Name, phone, address and distance come from a
 * Parcelable in the launching intent, then a POST to the detail endpoint fills the description,
 * doctor list, counts, follow icon and image pager. The loaded bean is captured by the follow
 * button's listener, which toggles the follow state by POST and hands the outcome back as the
 * activity result. A failed load shows the base class's retry view, and firstRequestFail repeats
 * the same load. initData writes to views looked up in initView, so it relies on initView having
 * run first.
 */
package com.belbeza.yaya.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.adapter.HospitalDetailTtitlePagerAdapter;
import com.belbeza.yaya.adapter.HospitalDetailsDoctorsAdapter;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.bean.DoctorItemDataBean;
import com.belbeza.yaya.bean.HospitalDetailDataBean;
import com.belbeza.yaya.bean.HospitalDoctorDetailRequestBean;
import com.belbeza.yaya.bean.HospitalItemDataBean;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.belbeza.yaya.view.CircleIndicator;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shared state is the token, the passed-in hospital and the follow flag; every request and the
 * result extras read them.
 */
public class HospitalDetailActivity extends BaseAutoLayoutActivity implements View.OnClickListener {
    private TextView mTvHospitalName;
    private TextView mTvHospitalAddress;
    private TextView mTvHospitalDiatance;
    private TextView mTvHospitalPhone;
    private TextView mTvHospitalDescribe;
    private FrameLayout mFlHospitalDistanceHolder;
    private RecyclerView mRcDoctorsList;
    private TextView mTvDoctorNum;
    private ViewPager mVpHospitalTitle;
    private TextView mTvFollowNum;
    private TextView mTvHotNum;
    private ImageView mIvFollow;
    private ScrollView mScrollView;
    private LinearLayout mLlHolder;

    private HospitalDetailsDoctorsAdapter mHospitalDetailDoctorsAdapter;
    private HospitalDetailTtitlePagerAdapter mHospitalDetailTitlePagerAdapter;

    /**
     * Appended directly to every request URL; read from the "token" cache entry in initData.
     */
    private String mToken;
    /**
     * Its id keys the detail request, the all-doctors launch and the "hospitalID" result extra.
     */
    private HospitalItemDataBean mHospitalItemDataBean; //传参Bean 未做网络请求  从上一个界面注入数据

    /**
     * Holds the follow state reported back to the caller; it is taken from the server's detail
     * reply.
     */
    private boolean mHasFollow=false;


    @Override
    protected int setRootView() {
        return R.layout.activity_hospital_detail;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_title_icon_left).setOnClickListener(this);
        findViewById(R.id.tv_see_all_doctor).setOnClickListener(this);
        mTvHospitalName = (TextView) findViewById(R.id.tv_title);
        mTvHospitalAddress = (TextView) findViewById(R.id.tv_hospital_address);
        mTvHospitalDiatance = (TextView) findViewById(R.id.tv_hospital_distance);
        mTvHospitalPhone =  (TextView) findViewById(R.id.tv_hospital_phone);
        mTvHospitalDescribe = (TextView) findViewById(R.id.tv_hospital_describe);
        mFlHospitalDistanceHolder = (FrameLayout) findViewById(R.id.fl_distance_holder);
        mRcDoctorsList = (RecyclerView) findViewById(R.id.rc_doctors_list);
        mTvDoctorNum = (TextView) findViewById(R.id.tv_doctor_num);
        mVpHospitalTitle = (ViewPager) findViewById(R.id.vp_hospital_detail_title);
        mTvFollowNum = (TextView) findViewById(R.id.tv_follow_num);
        mTvHotNum = (TextView) findViewById(R.id.tv_hot_num);
        mIvFollow = (ImageView) findViewById(R.id.iv_title_icon_right);
        mScrollView = (ScrollView) findViewById(R.id.scroll_holder);
        mLlHolder = (LinearLayout) findViewById(R.id.ll_holder);

        // Shown as not followed until the detail reply sets the real state.
        mIvFollow.setImageBitmap(BitmapUtils.getBitmapFromRes(this,R.drawable.icon_unfollow_white));
        // Doctors scroll horizontally in a single row.
        mRcDoctorsList.setLayoutManager( new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        mTvHospitalPhone.setOnClickListener(this);
        mFlHospitalDistanceHolder.setOnClickListener(this);

        circleIndicator = (CircleIndicator) findViewById(R.id.cricle_indicator);
        circleIndicator.setIndicatorMode(CircleIndicator.Mode.OUTSIDE);
        circleIndicator.setIndicatorLayoutGravity(CircleIndicator.Gravity.CENTER);

        mHospitalDetailTitlePagerAdapter = new HospitalDetailTtitlePagerAdapter(this);

        // The adapter is attached before the indicator is bound, so the indicator binds to a pager
        // that already has an adapter.
        mVpHospitalTitle.setAdapter(mHospitalDetailTitlePagerAdapter);
        circleIndicator.setViewPager(mVpHospitalTitle);
    }

    private CircleIndicator circleIndicator;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Read on every launch so requests use the currently stored token.
        mToken = CacheUtils.getString(this, "token");
        Intent intent = getIntent();
        if (intent!=null){
            // Reads the Parcelable stored under "hospital_detail"; the rest of this method and
            // every later request read its fields.
            mHospitalItemDataBean =intent.getExtras().getParcelable("hospital_detail");
            mTvHospitalName.setText(mHospitalItemDataBean.getName());
            mTvHospitalPhone.setText(mHospitalItemDataBean.getPhone());
            mTvHospitalAddress.setText(mHospitalItemDataBean.getLocaddress());
            if (mHospitalItemDataBean.getDis()<1){ //小于1km 则以m为单位
                // The int cast truncates: a distance of 0.5 becomes 500 and shows "距你500m"; 2.5
                // skips this branch and shows "距你2.5Km".
                mTvHospitalDiatance.setText("距你"+(int)(mHospitalItemDataBean.getDis()*1000)+"m");
            }else { //否则以km为单位
                mTvHospitalDiatance.setText("距你"+mHospitalItemDataBean.getDis()+"Km");
            }
        }
        // The dialog stays up until the callback's success or error branch dismisses it.
        showLoadingDialog();
        loadHospitalDetailData();
    }

    @Override
    protected void firstRequestFail() {
        showLoadingDialog();
        loadHospitalDetailData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面，以类名作为页面名称
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onPageStart so the page is timed from resume to pause.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    /**
     * Posts the hospital id as a JSON body to the detail URL with the token appended; replies are
     * cached under the fixed key "hospital_detail" with the DEFAULT cache mode.
     */
    private void loadHospitalDetailData() {
        OkHttpUtils.post(Constant.HOSPITAL_DETAIL_URL+mToken).postJson(MyApp.getGson().toJson(new HospitalDoctorDetailRequestBean(mHospitalItemDataBean.getId()))).cacheKey("hospital_detail")
                .cacheMode(CacheMode.DEFAULT).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                // The reply can arrive after the screen is closed, so no views are touched then.
                if (isDestroyed()) return;
                if (isFinishing()) return;
                // Content is shown before parsing; if dealWithData returns null, only the fields
                // from the intent appear.
                getFlRequestDataView().setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
                HospitalDetailDataBean hospitalDetailBean = Tools.dealWithData(s, HospitalDetailDataBean.class);
                if (hospitalDetailBean != null) {
                    setHospitalDetailData(hospitalDetailBean);
                }
                dissMissLoadingDialog();
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // The retry view replaces the content so the user can trigger another load.
                getFlRequestDataView().setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
                dissMissLoadingDialog();
            }
        });

    }


    /**
     * Fills the sections that depend on the server reply and binds the follow button to this bean.
     */
    private void setHospitalDetailData(final HospitalDetailDataBean hospitalDetailBean) {
        // The description section stays at its layout state unless the text is non-empty.
        if (!TextUtils.isEmpty(hospitalDetailBean.getDescribe())) {
            findViewById(R.id.ll_hospital_des).setVisibility(View.VISIBLE);
            mTvHospitalDescribe.setVisibility(View.VISIBLE);
            mTvHospitalDescribe.setText(hospitalDetailBean.getDescribe());
        }

        // An empty doctor list hides both the list and its holder; otherwise a new adapter is
        // created for each call.
        if (hospitalDetailBean.getDoctorList().size() == 0) {
            mLlHolder.setVisibility(View.GONE);
            mRcDoctorsList.setVisibility(View.GONE);
        } else {
            mHospitalDetailDoctorsAdapter = new HospitalDetailsDoctorsAdapter(this);
            mRcDoctorsList.setAdapter(mHospitalDetailDoctorsAdapter);
            mHospitalDetailDoctorsAdapter.notifyDataChanged(hospitalDetailBean.getDoctorList());
        }


        // Concatenating "" turns each count into text before it is set.
        mTvDoctorNum.setText(hospitalDetailBean.getDoc_count() + "");
        mTvHotNum.setText(hospitalDetailBean.getHeat() + "");
        mTvFollowNum.setText(hospitalDetailBean.getFollow_count() + "");
        // Any non-zero isfollow counts as followed.
        mHasFollow = hospitalDetailBean.getIsfollow() != 0;
        if (hospitalDetailBean.getIsfollow() == 0) {
            mIvFollow.setImageBitmap(BitmapUtils.getBitmapFromRes(this,R.drawable.icon_unfollow_white));
        } else {
            mIvFollow.setImageBitmap(BitmapUtils.getBitmapFromRes(this,R.drawable.icon_follow_white));
        }

        mIvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the state at tap time; the bean's isfollow stays the source of truth
                // and changes only on success.
                final boolean toFollow = hospitalDetailBean.getIsfollow() == 0;
                // The endpoint is chosen from the current state, and the body carries the hospital
                // id wrapped in DoctorItemDataBean.
                OkHttpUtils.post(hospitalDetailBean.getIsfollow() == 0 ? Constant.HOSPITAL_FOLLOW + mToken : Constant.HOSPITAL_UNFOLLOW + mToken).postJson(MyApp.getGson().toJson(new DoctorItemDataBean(hospitalDetailBean.getId()))).execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        if (isFinishing()) return;
                        if (isDestroyed()) return;
                        // Success means the reply's code equals the string "200"; any other code
                        // shows the failure toast.
                        if ("200".equals(MyApp.getGson().fromJson(s, BaseBean.class).getCode())) {
                            // Drops a reply that no longer matches the state. If two taps are sent
                            // before either reply arrives, both capture toFollow=true; the first
                            // success sets isfollow to 1, so the second sees true != false and
                            // returns without touching the icon or the result.
                            if (toFollow != (hospitalDetailBean.getIsfollow() == 0)) {
                                return;
                            }
                            if (hospitalDetailBean.getIsfollow() == 0) {
                                ToastUtils.showToast("关注成功");
                                mHasFollow=true;
                                hospitalDetailBean.setIsfollow(1);
                                mIvFollow.setImageBitmap(BitmapUtils.getBitmapFromRes(HospitalDetailActivity.this,R.drawable.icon_follow_white));
                            } else {
                                mHasFollow=false;
                                ToastUtils.showToast("取消关注成功");
                                hospitalDetailBean.setIsfollow(0);
                                mIvFollow.setImageBitmap(BitmapUtils.getBitmapFromRes(HospitalDetailActivity.this,R.drawable.icon_unfollow_white));
                            }
                        } else {
                            ToastUtils.showToast("操作失败");
                        }

                        // The result is set after every reply, reusing the launching intent.
                        // mHasFollow changes only on a successful toggle, so until then it reports
                        // the state from the detail reply.
                        final Intent intent = getIntent();
                        // The id comes from the intent bean, not the detail reply.
                        intent.putExtra("hospitalID",mHospitalItemDataBean.getId());
                        intent.putExtra("hasFollow",mHasFollow);
                        setResult(RESULT_OK,intent);
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // A network error leaves the state, the icon and the result unchanged.
                        ToastUtils.showToast("操作失败");
                    }
                });
            }
        });

        // With no images, a default picture shows and the indicator is hidden.
        if (hospitalDetailBean.getDesc_imgs().size() == 0) {
            findViewById(R.id.iv_hospital_detail_titile_default).setVisibility(View.VISIBLE);
            circleIndicator.setVisibility(View.GONE);
        } else {
            mHospitalDetailTitlePagerAdapter.notifyDataChanged(hospitalDetailBean.getDesc_imgs());
            // The indicator is refreshed after the adapter's data, so it can pick up the new page
            // count.
            circleIndicator.notifyDataChanged();
            try {
                // Sets ViewPager's private first-layout flag by reflection so the jump below is
                // applied as before first layout rather than scrolled across pages.
                Field mFirstLayout = ViewPager.class.getDeclaredField("mFirstLayout");
                mFirstLayout.setAccessible(true);
                mFirstLayout.set(mVpHospitalTitle, true);
                // The start index is always a multiple of the image count: 3 images gives item 21.
                mVpHospitalTitle.setCurrentItem(hospitalDetailBean.getDesc_imgs().size() * 7);
            } catch (Exception e) {
                // If reflection fails, the trace is printed and setCurrentItem is skipped, so the
                // pager keeps its current item.
                e.printStackTrace();
            }
        }
    }



    @Override
    public void onClick(View v) {
        // The base class sees each click first; unmatched ids fall through this switch without
        // effect.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_title_icon_left:
                toFinish();
                break;
            case R.id.tv_see_all_doctor:
                Intent intent  = new Intent(HospitalDetailActivity.this, AllDoctorsActivity.class);
                intent.putExtra("hospitalId",mHospitalItemDataBean.getId());
                startActivity(intent);
                break;

            case R.id.tv_hospital_phone:
                // The number is the text shown on screen, which came from the intent's phone
                // field.
                String mobileNumber = mTvHospitalPhone.getText().toString().trim();
                /**
                 * Intent的第一参数执行动作为拨号ACTION_DIAL,第二参数设置Uri的协议为"tel:"
                 */
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileNumber));
                // The dialer starts in a new task; ACTION_DIAL only prefills the number and does
                // not place the call.
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);
                break;
        }
    }


    private void toFinish(){
        // Closes the screen; any result set by a follow reply goes back to the caller.
        finish();
    }

}
