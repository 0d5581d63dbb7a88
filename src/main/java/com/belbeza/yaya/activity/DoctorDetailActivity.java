/*
 * Shows a doctor's profile page and lets the user follow or unfollow the doctor, expand the
 * doctor's extra hospital and department rows, share the page, and set up oral guard links for
 * family members. initData reads the token and the doctor passed in the intent, then
 * loadDoctorDetailData fetches the full profile, and setDoctorDetailData fills the views and
 * stores the result in doctorDetailBean. Follow and guard actions post to the server with the
 * token appended to each URL. Only after a success response do they update local state:
 * mHasFollow, or the ward members held in doctorDetailBean. The guard flow is two chained
 * requests: an add request, then a remove request only when some members must be unbound, with
 * removeList and selectedMembers carrying state between them.
 */
package com.belbeza.yaya.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.bean.DoctorDetailDataBean;
import com.belbeza.yaya.bean.DoctorHospDep;
import com.belbeza.yaya.bean.DoctorItemDataBean;
import com.belbeza.yaya.bean.HopitalDoctorBean;
import com.belbeza.yaya.bean.HospitalDoctorDetailRequestBean;
import com.belbeza.yaya.bean.MouthGuardMemberDataBean;
import com.belbeza.yaya.bean.RequetGuardBean;
import com.belbeza.yaya.fragment.RequestCancleGuardDialogFragment;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as its own click listener and as the guard dialog's confirm listener, so both the view
 * clicks and the dialog result come back into this activity.
 */
public class DoctorDetailActivity extends BaseAutoLayoutActivity implements View.OnClickListener, RequestCancleGuardDialogFragment.OnCertenSelectedGuardClickListener {

    private TextView mTvDoctorName;
    private ImageView mIvDoctorIcon;
    private TextView mTvDoctorHospital;
    private TextView mTvDoctorDepart;
    /**
     * Doctor passed in through the intent extras; its id is the key for every request this page
     * sends.
     */
    private HopitalDoctorBean mHopitalDoctorBean;
    private ImageView mIvMore;
    private TextView mTvMore;
    private LinearLayout mLlHeadHolder;
    /**
     * True while rows for the second and later hospital entries are added under mLlHeadHolder;
     * ll_more clicks flip it.
     */
    private boolean mMoreDepIsOpen = false;
    /**
     * Hospital and department pairs from the latest profile response; null until the first
     * response arrives, and also when the server sends none.
     */
    private ArrayList<DoctorHospDep> mHospDepList;
    private LinearLayout mLlMore;
    private ImageView mIvFollow;
    /**
     * Login token read from the cache; it is appended to the end of every request URL here.
     */
    private String mToken;
    //获取到的增加条目数字，收起来的时候要用
    private int mAddNum = 0;
    //判断是否已经关注当前医生
    private boolean mHasFollow = false;
    private TextView mTvFollow;
    private TextView mTvDoctorTitle;
    private TextView mTvDoctorMaster;
    private TextView mTvDoctorDes;
    /**
     * Latest profile from the server, or null before the first response; the guard and share
     * actions return early while it is null.
     */
    private DoctorDetailDataBean doctorDetailBean;
    private TextView mTvCareConut;
    private TextView mTvGuard;
    //需要删除的口腔守卫
    private ArrayList<Integer> removeList;
    //当前选择的口腔守卫，请求成功后再保存
    private ArrayList<MouthGuardMemberDataBean> selectedMembers;

    @Override
    protected void initView() {
        // Title-bar back, follow area, follow icon, more toggle, guard button and share icon all
        // go through onClick.
        findViewById(R.id.iv_title_icon_left).setOnClickListener(this);
        findViewById(R.id.ll_doctor_follow).setOnClickListener(this);
        findViewById(R.id.iv_title_icon_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("医生主页");

        mIvDoctorIcon = (ImageView) findViewById(R.id.iv_doctor_icon);
        mTvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
        mTvDoctorTitle = (TextView) findViewById(R.id.tv_doctor_title);
        mTvMore = (TextView) findViewById(R.id.tv_more);
        mTvDoctorHospital = (TextView) findViewById(R.id.tv_hospital);
        mTvDoctorDepart = (TextView) findViewById(R.id.tv_depart);
        mTvDoctorMaster = (TextView) findViewById(R.id.tv_doctor_master);
        mTvDoctorDes = (TextView) findViewById(R.id.tv_doctor_describe);
        mLlHeadHolder = (LinearLayout) findViewById(R.id.ll_head_holder);
        mTvCareConut = (TextView) findViewById(R.id.tv_care_num);
        mLlMore = (LinearLayout) findViewById(R.id.ll_more);
        mIvMore = (ImageView) findViewById(R.id.iv_more);
        mLlMore.setOnClickListener(this);
        mIvFollow = (ImageView) findViewById(R.id.iv_follow);
        mIvFollow.setOnClickListener(this);
        mTvFollow = (TextView) findViewById(R.id.tv_follow);
        mTvGuard = (TextView) findViewById(R.id.tv_guard);
        mTvGuard.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //获取到token
        mToken = CacheUtils.getString(this, "token");
        Intent intent = getIntent();
        // Without an intent there is no doctor to show, so the page closes before any extras are
        // read.
        if (intent == null) {
            toFinish();
            return;
        }
        Bundle extras = intent.getExtras();
        // The name is shown from the passed bean straight away, before the network data arrives.
        mHopitalDoctorBean = extras.getParcelable("doctor_detail");
        mTvDoctorName.setText(mHopitalDoctorBean.getName());

        //进来先去拿一次网络最新数据
        loadDoctorDetailData();
    }

    @Override
    protected int setRootView() {
        return R.layout.activity_doctor_detail;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计当前页面的名称
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    /**
     * 请求网络，拿到医生主页数据
     */
    private void loadDoctorDetailData() {
        // Posts the doctor id as JSON; with cache key "doctor_detail" and the library's DEFAULT
        // cache mode, a response may arrive with isFromCache set.
        String url = Constant.HOSPITAL_DOCTOR_URL + mToken;
        HospitalDoctorDetailRequestBean hospitalDoctorRequestBean = new HospitalDoctorDetailRequestBean(mHopitalDoctorBean.getId());
        Gson gson = MyApp.getGson();
        String json = gson.toJson(hospitalDoctorRequestBean);

        PostRequest stringPostRequest = (PostRequest) OkHttpUtils
                .post(url)
                .postJson(json)
                .cacheKey("doctor_detail")
                .cacheMode(CacheMode.DEFAULT);

        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                // The response can arrive after the user has left, so it skips view updates on a
                // finishing or destroyed activity.
                if (isFinishing() || isDestroyed()) return;
                // A null result from Tools.dealWithData leaves the page as it is; errors are also
                // ignored, so the page keeps any earlier data.
                DoctorDetailDataBean doctorDetailDataBean = Tools.dealWithData(s, DoctorDetailDataBean.class);
                if (doctorDetailDataBean != null) {
                    setDoctorDetailData(doctorDetailDataBean);
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
            }
        });
    }

    /**
     * 设置医生界面数据
     */
    private void setDoctorDetailData(DoctorDetailDataBean doctorDetailDataBean) {
        // Stored first so the guard and share actions can work once any profile has been loaded.
        doctorDetailBean = doctorDetailDataBean;
        //先设置职称
        String doctor_title = "";
        // Title codes "1" to "5" map to fixed title texts; an empty value or any other code hides
        // the title view. For example, "3" shows 副主任医师.
        if (TextUtils.isEmpty(doctorDetailDataBean.getTitle())) {
            //为空则隐藏职称
            mTvDoctorTitle.setVisibility(View.GONE);
        } else {
            switch (doctorDetailDataBean.getTitle()) {
                case "1":
                    doctor_title = "医师";
                    mTvDoctorTitle.setText(doctor_title);
                    break;
                case "2":
                    doctor_title = "主治医师";
                    mTvDoctorTitle.setText(doctor_title);
                    break;
                case "3":
                    doctor_title = "副主任医师";
                    mTvDoctorTitle.setText(doctor_title);
                    break;
                case "4":
                    doctor_title = "主任医师";
                    mTvDoctorTitle.setText(doctor_title);
                    break;
                case "5":
                    doctor_title = "助理医师";
                    mTvDoctorTitle.setText(doctor_title);
                    break;
                default:
                    //未知职称则隐藏
                    mTvDoctorTitle.setVisibility(View.GONE);
            }
        }


        //先设置头像
        Glide.with(this).load(doctorDetailDataBean.getHeadImg())
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .placeholder(R.drawable.hospital_default_icon)
                .error(R.drawable.hospital_default_icon)
                .into(mIvDoctorIcon);

        // The expertise and description sections hide their heading holders together with the
        // text, so an empty field leaves no empty heading.
        if (TextUtils.isEmpty(doctorDetailDataBean.getExpertise())) {
            //为空则隐藏
            findViewById(R.id.ll_master_title_holder).setVisibility(View.GONE);
            mTvDoctorMaster.setVisibility(View.GONE);
        } else {
            mTvDoctorMaster.setText(doctorDetailDataBean.getExpertise());
        }

        if (TextUtils.isEmpty(doctorDetailDataBean.getDescribe())) {
            //为空则隐藏
            findViewById(R.id.ll_dec_title_holder).setVisibility(View.GONE);
            mTvDoctorDes.setVisibility(View.GONE);
        } else {
            mTvDoctorDes.setText(doctorDetailDataBean.getDescribe());
        }


        // Only the first hospital entry goes into the fixed header views; the more toggle is shown
        // only when there are two or more entries, since entries from index 1 on are added by the
        // ll_more click.
        mHospDepList = doctorDetailDataBean.getHospDepList();
        if (null == mHospDepList) {
            mLlHeadHolder.setVisibility(View.GONE);
            mLlMore.setVisibility(View.GONE);
        } else {
            if (mHospDepList.size() < 1) {
                mLlHeadHolder.setVisibility(View.GONE);
                mLlMore.setVisibility(View.GONE);
            } else {
                //每次请求过来都设置第一个
                DoctorHospDep doctorHospDep = mHospDepList.get(0);
                String hospital = doctorHospDep.getHospital();

                mTvDoctorHospital.setText(hospital);
                mTvDoctorDepart.setText(doctorHospDep.getDepartment());
                if (mHospDepList.size() == 1) {
                    mLlMore.setVisibility(View.GONE);
                } else {
                    mLlMore.setVisibility(View.VISIBLE);
                }
            }
        }

        //再添加关注情况显示
        if (doctorDetailDataBean.getIsfollow() == 0) {
            mHasFollow = false;
            mTvFollow.setText("关注");
            mIvFollow.setImageBitmap(BitmapUtils.getBitmapFromRes(this, R.drawable.icon_unfollow));
        } else {
            mHasFollow = true;
            mTvFollow.setText("已关注");
            mIvFollow.setImageBitmap(BitmapUtils.getBitmapFromRes(this, R.drawable.icon_follow));
        }
        //设置守护数量
        mTvCareConut.setText(doctorDetailDataBean.getWard_count() + "");
        //设置关注人数
        TextView tv_follow_num = (TextView) findViewById(R.id.tv_follow_num);
        tv_follow_num.setText(doctorDetailDataBean.getFollow() + "");
        //设置热度
        TextView tv_hot_num = (TextView) findViewById(R.id.tv_hot_num);
        tv_hot_num.setText(doctorDetailDataBean.getHeat() + "");

        //如果这个医生有开启口腔守护而且当前用户类型为0，则显示口腔守护按钮
        int uid = CacheUtils.getInt("user_type");
        if (uid == 0 && 1 == doctorDetailDataBean.getIsopenward()) {
            mTvGuard.setVisibility(View.VISIBLE);
            int status = doctorDetailDataBean.getIsward();
            // The default branch is written before case -1, but Java matches case labels first, so
            // -1 shows 口腔守护, 0 shows the invitation text, and every other value shows the guarding
            // text.
            switch (status) {
                case 0://邀请中
                    mTvGuard.setText("口腔守护邀请中");//状态文字改变
                    break;
                default://当前医生已与该用户添加守护
                    mTvGuard.setText("口腔守护中");//状态文字改变
                    break;
                case -1://当前医生未与该用户添加守护
                    mTvGuard.setText("口腔守护");//状态文字改变
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_icon_left://返回
                toFinish();
                break;
            case R.id.ll_more:
                //没有数据，直接返回
                if (mHospDepList == null) {
                    return;
                }
                //折叠或展开其余的医院科室
                if (mMoreDepIsOpen) {
                    mMoreDepIsOpen = false;
                    //折叠
                    for (int i = 0; i < mAddNum; i++) {
                        //移除最后一个，保留第一个
                        mLlHeadHolder.removeViewAt(mLlHeadHolder.getChildCount() - 1);
                    }
                    //数字清零
                    mAddNum = 0;
                    mTvMore.setText("展开");
                    mIvMore.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.doctor_more_open));
                } else {
                    mMoreDepIsOpen = true;
                    mTvMore.setText("收起");
                    mIvMore.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.doctor_more_close));
                    // Starts at index 1 because entry 0 is already in the header. With 3 entries,
                    // rows for indexes 1 and 2 are added and mAddNum becomes 2, which a later
                    // collapse uses to remove those two rows.
                    int minSize = mHospDepList.size();
                    //循环添加
                    for (int i = 1; i < minSize; i++) {
                        //加载一个附布局
                        View view = LayoutInflater.from(this).inflate(R.layout.item_doctor_title, null);
                        TextView mTvDoctorHospital = (TextView) view.findViewById(R.id.tv_hospital);
                        TextView mTvDoctorDepart = (TextView) view.findViewById(R.id.tv_depart);
                        //加到尾部
                        mLlHeadHolder.addView(view, mLlHeadHolder.getChildCount());
                        //设置内容
                        mTvDoctorHospital.setText(mHospDepList.get(i).getHospital());
                        mTvDoctorDepart.setText(mHospDepList.get(i).getDepartment());

                        //数量增加
                        mAddNum++;
                    }
                }
                break;
            // Both the follow area and its icon call changeFollow, which picks the follow or
            // unfollow endpoint from mHasFollow.
            case R.id.ll_doctor_follow:
                changeFollow();
                //去请求服务器，改变关注状态
                break;
            case R.id.iv_follow:
                changeFollow();
                break;
            case R.id.tv_guard:
                //未加载出数据，直接返回
                if (doctorDetailBean == null) return;
                showRequestGuardDialg();
                break;
            case R.id.iv_title_icon_right:
                shareDoctorDetail();
                break;
        }
    }

    /**
     * Builds new member beans from the loaded ward members, so edits made in the dialog do not
     * touch doctorDetailBean until the server confirms them.
     */
    private void showRequestGuardDialg() {
        ArrayList<MouthGuardMemberDataBean> member = new ArrayList<>();
        ArrayList<MouthGuardMemberDataBean> wardMembers = doctorDetailBean.getWardMembers();
        // Assumes the profile has a ward member list; the tv_guard click checks only that
        // doctorDetailBean is not null.
        for (int i = 0; i < wardMembers.size(); i++) {
            member.add(new MouthGuardMemberDataBean(wardMembers.get(i).getId(), wardMembers.get(i).getImg(), wardMembers.get(i).getName(), wardMembers.get(i).getWard_status()));
        }
        //显示请求口腔守护的弹窗
        RequestCancleGuardDialogFragment mExfragment = RequestCancleGuardDialogFragment.getInstance(member, 0);
        mExfragment.show(getSupportFragmentManager(), "");
        //设置点击回调接口
        mExfragment.setOnCertenSelectedGuardClickListener(this);
    }

    /**
     * Does nothing until a profile has loaded, because the shared title, image and link come from
     * doctorDetailBean.
     */
    private void shareDoctorDetail() {
        if (doctorDetailBean == null) return;
        String imgurl = doctorDetailBean.getHeadImg();
        String title = "芽芽帮" + "-" + doctorDetailBean.getName();
        String url = "/wechat/check/1?s=http://wechat.app.example/web/dentistMain.html?doctorId=" + doctorDetailBean.getId();
        String content = "我在芽芽帮上发现了一个好牙医，快来围观吧~";
        Tools.share(imgurl, url, content, title, this);
    }

    /**
     * 去后台改变关注状态
     */
    private void changeFollow() {
        String url;
        //判断是否已经关注
        if (mHasFollow) {
            //去取消关注
            url = Constant.DOCTOR_UNFOLLOW + mToken;
        } else {
            //去关注
            url = Constant.DOCTOR_FOLLOW + mToken;
        }
        //构建请求的json字符串实体bean
        DoctorItemDataBean doctorItemDataBean = new DoctorItemDataBean(mHopitalDoctorBean.getId());
        String gsonString = MyApp.getGson().toJson(doctorItemDataBean);
        // Captures the state at send time. If mHasFollow has changed by the time a success
        // arrives, that response skips the toast, the toggle, the reload and the result update, so
        // an overlapping request cannot flip the state twice.
        final boolean wasFollow = mHasFollow;
        OkHttpUtils.post(url).postJson(gsonString).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                if (isFinishing() || isDestroyed()) return;
                //判断是否成功
                Gson gson = MyApp.getGson();
                BaseBean mLoginBean = gson.fromJson(s, BaseBean.class);
                if ("200".equals(mLoginBean.getCode())) {
                    if (wasFollow != mHasFollow) {
                        return;
                    }
                    // mHasFollow still holds the old state here, so true means an unfollow just
                    // succeeded. After the flip, the profile reload refreshes the counts and icon
                    // from the server.
                    if (mHasFollow) {
                        ToastUtils.showToast("取消关注成功");
                    } else {
                        ToastUtils.showToast("关注成功");
                    }
                    mHasFollow = !mHasFollow;
                    //刷新数据
                    loadDoctorDetailData();
                } else {
                    ToastUtils.showToast("操作失败");
                }
                // The result goes back on the activity's own intent with the doctor id and the
                // current follow flag; it is also set after a non-200 reply, with the unchanged
                // flag.
                Intent intent = getIntent();
                intent.putExtra("doctorID", mHopitalDoctorBean.getId());
                intent.putExtra("hasFollow", mHasFollow);
                setResult(RESULT_OK, intent);
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // Network errors only show a toast; mHasFollow and the activity result are left
                // unchanged.
                ToastUtils.showToast("操作失败");
            }
        });
    }

    /**
     * 关闭页面
     */
    private void toFinish() {
        finish();
    }

    @Override
    public void onCertenSelectedGuardClick(final ArrayList<MouthGuardMemberDataBean> list, String remakeString) {
        //请求过来的数据
        ArrayList<MouthGuardMemberDataBean> reqList = doctorDetailBean.getWardMembers();
        ArrayList<Integer> addList = new ArrayList<>();
        removeList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // A member whose old status was 0, 2 or 3 goes to removeList if its new status is 1,
            // and to addList otherwise. A member with any other old status is added only if its
            // new status is 0. For example, old 2 and new 1 means unbind; old 1 and new 0 means
            // add.
            if (reqList.get(i).getWard_status() == 0 || reqList.get(i).getWard_status() == 2 || reqList.get(i).getWard_status() == 3) {//若以前是没有邀请或者已建立信任或者已申请解绑，则 如果当前选中，就继续添加，如果当前是未选中就删除
                if (list.get(i).getWard_status() == 1) {//若为选中状态，添加到解绑列表
                    removeList.add(list.get(i).getId());
                } else {
                    addList.add(list.get(i).getId());
                }
            } else {
                if (list.get(i).getWard_status() == 0) {//如果当前状态是选中，则直接添加
                    addList.add(list.get(i).getId());
                }
            }
        }
        //保存当前选择的数据
        selectedMembers = list;
        //构建请求的json字符串实体bean
        String url = Constant.ADD_GUARD + mToken;
        // The add request always goes out, even with an empty addList, and the remove request
        // waits for its success.
        RequetGuardBean requetGuardBean = new RequetGuardBean(addList, mHopitalDoctorBean.getId(), remakeString);
        String gsonString = MyApp.getGson().toJson(requetGuardBean);
        OkHttpUtils.post(url).postJson(gsonString).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                if (isFinishing() || isDestroyed()) return;
                //判断是否成功
                Gson gson = MyApp.getGson();
                BaseBean bean = gson.fromJson(s, BaseBean.class);
                if ("200".equals(bean.getCode())) {
                    // When members must be unbound, the second request finishes the chain and
                    // applies selectedMembers; otherwise the chain ends here and the confirmed
                    // list is stored.
                    if (removeList.size() > 0) {
                        removeGuardList(remakeString);
                    } else {
                        doctorDetailBean.setWardMembers(list);
                        setTvGuardState();//设置守护状态
                        ToastUtils.showToast("操作成功");
                    }
                } else {
                    ToastUtils.showToast("操作失败");
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                ToastUtils.showToast("操作失败");
            }
        });
    }

    /**
     * Picks the button text from the highest status among the members: above 1 shows guarding;
     * exactly 1 shows the invitation text if any member is 0, else the plain text; 0 shows the
     * invitation text; an empty list keeps max at -1 and shows the plain text. For example,
     * statuses [1, 0] give max 1 and a 0 member, so the invitation text is shown.
     */
    private void setTvGuardState() {
        ArrayList<MouthGuardMemberDataBean> wardMembers = doctorDetailBean.getWardMembers();
        int max = -1;
        boolean hasApplying = false;//是否有申请中的
        for (int j = 0; j < wardMembers.size(); j++) {
            if (wardMembers.get(j).getWard_status() > max) max = wardMembers.get(j).getWard_status();
        }
        if (max > 1) {
            mTvGuard.setText("口腔守护中");
        } else if (max == 1) {
            for (int j = 0; j < wardMembers.size(); j++) {
                if (wardMembers.get(j).getWard_status() == 0) {
                    hasApplying = true;
                    break;
                }
            }
            if (hasApplying) {
                mTvGuard.setText("口腔守护邀请中");
            } else {
                mTvGuard.setText("口腔守护");
            }
        } else if (max == 0) {
            mTvGuard.setText("口腔守护邀请中");
        } else {
            mTvGuard.setText("口腔守护");
        }
    }

    /**
     * Runs only after the add request succeeds and reads the removeList built in
     * onCertenSelectedGuardClick. If it fails, the additions stay on the server but the local
     * member list and button text are not updated.
     */
    private void removeGuardList(String remakeString) {
        String url = Constant.REMOVE_GUARD + mToken;
        //构建请求的json字符串实体bean
        RequetGuardBean requetGuardBean = new RequetGuardBean(removeList, mHopitalDoctorBean.getId(), remakeString);
        String gsonString1 = MyApp.getGson().toJson(requetGuardBean);
        OkHttpUtils.post(url).postJson(gsonString1).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                if (isFinishing() || isDestroyed()) return;
                //判断是否成功
                Gson gson = MyApp.getGson();
                BaseBean bean1 = gson.fromJson(s, BaseBean.class);
                if ("200".equals(bean1.getCode())) {
                    // Only now does the dialog's selection become the stored member list, so the
                    // button text and the next dialog both reflect the confirmed state.
                    doctorDetailBean.setWardMembers(selectedMembers);
                    setTvGuardState();//设置守护状态
                    ToastUtils.showToast("操作成功");
                } else {
                    ToastUtils.showToast("操作失败");
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                ToastUtils.showToast("操作失败");
            }
        });
    }
}
