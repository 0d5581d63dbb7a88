/*
 * Shows the home screen for the selected family member. It loads the member list, from cache or by
 * a forced reload, picks a member, caches that member's id, name and birthday, and shows the
 * avatar and name. It then builds four icon tabs from the config bean and opens the tab that
 * matches the member's age. It also shows the health level, mirrors Bluetooth connection and
 * battery state through mHandler, and shows a join-campaign dialog once. The member list, selected
 * index, config and dialog flag are saved in onSaveInstanceState and restored in
 * onActivityCreated. initFamily needs a non-null member list, and initTabs does nothing until the
 * config has both icon lists.
 */
package com.belbeza.yaya.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.JsonElement;
import com.gxz.PagerSlidingTabStrip;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.DeviceScanActivity;
import com.belbeza.yaya.activity.MainActivity;
import com.belbeza.yaya.adapter.CommonFragmentStatePagerAdapter;
import com.belbeza.yaya.base.BackHandledFragment;
import com.belbeza.yaya.bean.IconInfosBean;
import com.belbeza.yaya.bean.JoinOfficalCampaigBean;
import com.belbeza.yaya.bluetooth.BleToothManager;
import com.belbeza.yaya.dataapi.DbCallback;
import com.belbeza.yaya.dataapi.DbMgr;
import com.belbeza.yaya.dataapi.beans.ConfigInfoBean;
import com.belbeza.yaya.dataapi.beans.FamilyMemberInfoBean;
import com.belbeza.yaya.dataapi.beans.HealthLevelInfoBean;
import com.belbeza.yaya.h5.H5Activity;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.DateUtils;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.belbeza.yaya.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the five views wired in initView; back presses are never
 * consumed here.
 */
public class EntranceFragment extends BackHandledFragment implements View.OnClickListener {

    private View view;
    /**
     * Bundle keys shared by onSaveInstanceState and onActivityCreated; the two must use the same
     * keys.
     */
    private static final String SELECTED_FAMILY_MEMBER_INDEX = "index";
    private static final String FAMILY_MEMBER_INFO = "family_member_info";
    private static final String CONFIG_INFO_BEAN = "config_info";
    private static final String HAS_SHOW_JOIN_PK = "join_pk";

    /**
     * -1 means no member has been chosen yet, and initFamily then replaces it with the youngest
     * member.
     */
    private int selectedFamilyMemberIndex = -1;
    /**
     * Stays null until a non-empty family result arrives or state is restored; the avatar click
     * and popup check it first.
     */
    private ArrayList<FamilyMemberInfoBean> mFamilyMemberInfoBeenArray;
    private TextView tv_fbt_grade;
    private TextView tv_fbt_name;
    private ImageView iv_fbt_image;
    private ImageView iv_fbt_bluetooth;
    private ImageView iv_fbt_electricity;
    private LinearLayout ll_blu_tooth;
    private ViewPager my_viewpager;
    private PagerSlidingTabStrip tabs_fragment_entrance;
    private PopupWindow pw;
    private ConfigInfoBean mConfigInfoBean;
    /**
     * Set once the low-battery dialog has been shown; any reading of 20 or more clears it, so the
     * dialog appears once per low-battery spell.
     */
    private boolean notifiedBattery = false;
    private JoinPkDialogFragment mJoinPkDialogFragment;
    /**
     * Read from the cache; onClick compares it with "YES" to send guests to the join popup.
     */
    private String isTourists;
    /**
     * Campaigns the user has not joined; it stays null if the response is empty, never requested,
     * or any campaign has isjoin 1.
     */
    private ArrayList<JoinOfficalCampaigBean> mJoinOfficalCampaigList;
    /**
     * True while the join dialog may still be shown; cleared after it is shown, or when there is
     * nothing to show.
     */
    private boolean mHasShowJoinOfficalCampaigDialog = true;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_entrance, container, false);
        isTourists = CacheUtils.getString("isTourists");
        initView();
        //获取用户等级信息
        postLoadData(GET_HEALTH_LEVAL, Constant.HEALTH_LEVEL_INFO_BEAN_API_REQUEST, null);

        // The cached boolean stored under the token's value decides this; when it is true the flag
        // is cleared, so the handler never tries to show the dialog.
        if (!CacheUtils.getBoolean(CacheUtils.getString("token"))) {
            //获取加入活动信息
            postLoadData(GET_JOIN_PK_DIALOG_DATA, Constant.OFFICAL_CAMPAIGN_LIST, null);
        } else {
            mHasShowJoinOfficalCampaigDialog = false;
        }

        return view;
    }

    /**
     * Request codes passed to postLoadData and matched again in getLoadDataSucess and
     * getLoadDateError.
     */
    private static final int GET_HEALTH_LEVAL = 4;
    private static final int GET_JOIN_PK_DIALOG_DATA = 5;

    @Override
    protected void getLoadDataSucess(int requestCode, JsonElement jsonObject) {
        switch (requestCode) {
            case GET_HEALTH_LEVAL:
                HealthLevelInfoBean jsonObject1 = MyApp.getGson().fromJson(jsonObject, HealthLevelInfoBean.class);
                //给等级赋值
                tv_fbt_grade.setText(String.valueOf(jsonObject1.getLev()));
                break;
            case GET_JOIN_PK_DIALOG_DATA:
                JoinOfficalCampaigBean[] joinOfficalCampaigBeens = MyApp.getGson().fromJson(jsonObject, JoinOfficalCampaigBean[].class);
                // An empty array leaves mJoinOfficalCampaigList null, so the battery branch of
                // mHandler neither shows the dialog nor clears its flag.
                if (joinOfficalCampaigBeens.length == 0) {
                    return;
                }
                mJoinOfficalCampaigList = new ArrayList<>();
                // Any joined campaign cancels the dialog. For isjoin values 0, 1, 0, the list is
                // reset to null at index 1; with all zeros every campaign is kept.
                for (int i = 0; i < joinOfficalCampaigBeens.length; i++) {
                    if (1 == joinOfficalCampaigBeens[i].getIsjoin()) {
                        mJoinOfficalCampaigList = null;
                        return;
                    }
                    mJoinOfficalCampaigList.add(joinOfficalCampaigBeens[i]);
                }
                break;
        }
    }

    @Override
    protected void getLoadDateError(int requestCode, Exception e) {
        switch (requestCode) {
            case GET_HEALTH_LEVAL:
                ToastUtils.showToast("网络连接不可用, 等级信息获取失败! ");
                break;
        }
    }

    /**
     * Static flag shared across instances; when true, onResume and onHiddenChanged force a family
     * reload, and requestFamilyData's callback clears it.
     */
    public static boolean userDataChanged = false;
    public static boolean iconDataChanged = false;


    @Override
    public boolean onBackPressed() {
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();

        //家庭成员数据有修改的时候，重新请求数据，更新UI。
        if (userDataChanged && view != null) {
            requestFamilyData(true);
        }

        // Hands mHandler to BleToothManager; its 10001, 10002 and 10006 messages are handled
        // below.
        BleToothManager.getInstance().onResume(mHandler);

        // Sets the icons from the current connection state now, instead of waiting for the next
        // message.
        if (BleToothManager.getInstance().isConnected()) {
            iv_fbt_bluetooth.setImageResource(R.drawable.connected_normal);//已经连接返回的蓝牙状态
            iv_fbt_electricity.setVisibility(View.VISIBLE);
        } else {
            iv_fbt_bluetooth.setImageResource(R.drawable.not_connected_selected);
            iv_fbt_electricity.setVisibility(View.INVISIBLE);
        }

        // On return from a video or game, both flags are cleared and flash mode 1 is written to
        // the device.
        if (BleToothManager.getInstance().isPlayVideoOrGame()) {
            BleToothManager.getInstance().setPlayGame(false);//退出游戏状态
            BleToothManager.getInstance().setIsPlayVideoOrGame(false);

            BleToothManager.getInstance().writeFlashMode(1);

        }

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (userDataChanged && view != null) {
            requestFamilyData(true);
        }

        // Only when the fragment becomes visible, the config is fetched again using the same
        // completeness test as initTabs.
        if (!hidden) {
            //配置信息不完整时重新请求
            if (this.mConfigInfoBean == null || this.mConfigInfoBean.getIconEnterType() == null
                    || this.mConfigInfoBean.getIconInfos() == null) {
                requestAllImage();
            }
        }

    }

    /**
     * Binds the views and wires clicks before starting a cached family load, because that load's
     * callback uses the bound views.
     */
    public void initView() {
        tv_fbt_grade = (TextView) view.findViewById(R.id.tv_fbt_grade);
        iv_fbt_image = (ImageView) view.findViewById(R.id.iv_fbt_image);
        tv_fbt_name = (TextView) view.findViewById(R.id.tv_fbt_name);
        ll_blu_tooth = (LinearLayout) view.findViewById(R.id.ll_blu_tooth);
        iv_fbt_bluetooth = (ImageView) view.findViewById(R.id.iv_fbt_bluetooth);
        iv_fbt_electricity = (ImageView) view.findViewById(R.id.iv_fbt_electricity);
        view.findViewById(R.id.iv_title_right).setOnClickListener(this);
        view.findViewById(R.id.ll_lever_holder).setOnClickListener(this);
        view.findViewById(R.id.iv_title_left).setOnClickListener(this);
        iv_fbt_image.setOnClickListener(this);
        ll_blu_tooth.setOnClickListener(this);

        tabs_fragment_entrance = (PagerSlidingTabStrip)
                view.findViewById(R.id.tabs_fragment_entrance);

        my_viewpager = (ViewPager) view.findViewById(R.id.my_viewpager);

        // Mode 0 allows cached data; onData calls initFamily, which needs the fields bound above.
        requestFamilyData(false);

        //只删除一次旧的本地配置文件
        if (!CacheUtils.getBoolean("delete_confinge")) {
            CacheUtils.putBoolean("delete_confinge", true);
            try {
                getContext().deleteFile("app_config_info_bean.json");
            } catch (Exception e) {
                CacheUtils.putBoolean("delete_confinge", false);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so initView has already requested family data; a restored list
        // is drawn at once through initFamily.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mConfigInfoBean = savedInstanceState.getParcelable(CONFIG_INFO_BEAN);
            selectedFamilyMemberIndex = savedInstanceState.getInt(SELECTED_FAMILY_MEMBER_INDEX);
            mFamilyMemberInfoBeenArray = savedInstanceState.getParcelableArrayList(FAMILY_MEMBER_INFO);
            mHasShowJoinOfficalCampaigDialog = savedInstanceState.getBoolean(HAS_SHOW_JOIN_PK);
            if (mFamilyMemberInfoBeenArray == null) {
                requestFamilyData(false);
            } else {
                initFamily();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(FAMILY_MEMBER_INFO, mFamilyMemberInfoBeenArray);
        outState.putInt(SELECTED_FAMILY_MEMBER_INDEX, selectedFamilyMemberIndex);
        outState.putParcelable(CONFIG_INFO_BEAN, mConfigInfoBean);
        outState.putBoolean(HAS_SHOW_JOIN_PK, mHasShowJoinOfficalCampaigDialog);
    }

    /**
     * Chooses the member, caches its fields, loads its avatar and name, then builds the tabs or
     * requests the config first.
     */
    private void initFamily() {
        if (selectedFamilyMemberIndex < 0) {
            // 默认选择年纪最小的
            int minPos = 0;
            for (int i = 1; i < mFamilyMemberInfoBeenArray.size(); i++) {
                if (mFamilyMemberInfoBeenArray.get(i).getBirthday().compareTo(mFamilyMemberInfoBeenArray.get(minPos).getBirthday()) > 0) {
                    minPos = i;
                }
            }

            selectedFamilyMemberIndex = minPos;
        }
        // Clamps a stale index, e.g. index 3 restored after the list shrank to two members becomes
        // 0.
        if (selectedFamilyMemberIndex >= mFamilyMemberInfoBeenArray.size()) {
            selectedFamilyMemberIndex = 0;
        }

        FamilyMemberInfoBean bean = mFamilyMemberInfoBeenArray.get(selectedFamilyMemberIndex);

        // Stores the chosen member's fdid, name and birthday in the cache as strings.
        CacheUtils.putString("fdid_game", String.valueOf(bean.getFdid()));
        CacheUtils.putString("fdid_name", bean.getName());
        CacheUtils.putString("fdid_birthday", String.valueOf(bean.getBirthday()));

        String headimg = bean.getHeadimg();

        //Glide获取bitmap对象
        Glide.with(getContext()).load(headimg).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                //裁剪为圆形头像
                iv_fbt_image.setImageBitmap(BitmapUtils.getEntranceHeadCirclePic(resource,
                        Tools.dip2px(getContext(), 70), Tools.dip2px(getContext(), 70)));
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                iv_fbt_image.setImageResource(R.mipmap.icon_kid);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                iv_fbt_image.setImageResource(R.mipmap.icon_kid);
            }
        });
        tv_fbt_name.setText(bean.getName());

        //根据配置信息加载tab
        if (mConfigInfoBean == null) {
            requestAllImage();
        } else {
            initTabs();
        }
    }

    /**
     * 给ViewPager添加数据
     */
    private void initTabs() {
        //配置信息不完整时不处理
        if (this.mConfigInfoBean == null || this.mConfigInfoBean.getIconEnterType() == null
                || this.mConfigInfoBean.getIconInfos() == null) {
            return;
        }

        // Title order must match the typeIconInfosList indexes: 0 is all, 1 is ages 2–5, 2 is ages
        // 6–12 and 3 is parents.
        ArrayList<String> titles = new ArrayList<>();
        titles.add("全部");
        titles.add("2~5岁");
        titles.add("6~12岁");
        titles.add("家长");

        List<List<IconInfosBean>> typeIconInfosList = new ArrayList<>();
        // Tab 0 reuses the config's full icon list; tabs 1 to 3 start empty and are filled below.
        typeIconInfosList.add(mConfigInfoBean.getIconInfos());
        for (int i = 1; i < 4; i++) {
            typeIconInfosList.add(new ArrayList<IconInfosBean>());
        }

        for (int i = 0; i < mConfigInfoBean.getIconInfos().size(); i++) {
            IconInfosBean iconInfosBean = mConfigInfoBean.getIconInfos().get(i);

            //age_type按位表示适用的年龄段
            int age_type = iconInfosBean.getAge_type();
            if ((age_type & 1) == 1) {
                typeIconInfosList.get(1).add(iconInfosBean);
            }
            if ((age_type & 2) == 2) {
                typeIconInfosList.get(2).add(iconInfosBean);
            }
            if ((age_type & 4) == 4) {
                typeIconInfosList.get(3).add(iconInfosBean);
            }

        }

        // New TabFragments and a new adapter are created on each call, replacing whatever the
        // pager showed.
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            TabFragment tabFragment = new TabFragment();
            tabFragment.setData(typeIconInfosList.get(i), mConfigInfoBean.getIconEnterType());
            fragments.add(tabFragment);
        }

        my_viewpager.setAdapter(new CommonFragmentStatePagerAdapter(getChildFragmentManager(), fragments, titles));
        tabs_fragment_entrance.setViewPager(my_viewpager);
        // A limit of 4 keeps all three other pages alive.
        my_viewpager.setOffscreenPageLimit(4);

        // Ages 0–1 open "all", 2–5 tab 1, 6–12 tab 2 and 13 or more tab 3. For example, age 7
        // selects tab 2; selectHeadListener uses the same mapping.
        if (mFamilyMemberInfoBeenArray != null) {
            int age = DateUtils.getAgeByBirthday(mFamilyMemberInfoBeenArray.get(selectedFamilyMemberIndex).getBirthday());
            if (age >= 2 && age <= 5) {
                my_viewpager.setCurrentItem(1);
            } else if (age >= 6 && age <= 12) {
                my_viewpager.setCurrentItem(2);
            } else if (age >= 13) {
                my_viewpager.setCurrentItem(3);
            } else {
                my_viewpager.setCurrentItem(0);
            }
        }


    }

    /**
     * 从本地或者网络请求家庭成员数据
     */
    private void requestFamilyData(boolean forceRequest) {
        // Mode 2 when forced, 0 otherwise. Every delivery clears userDataChanged; a non-empty
        // result caches the first member's fdid as "fid", rebuilds the list and redraws, while
        // null or empty keeps the old list.
        DbMgr.DbFamilyMemberInfoBean.getFamilyMemberInfoBeanArray(forceRequest ? 2 : 0, new DbCallback<FamilyMemberInfoBean[]>() {
            @Override
            public void onData(FamilyMemberInfoBean[] obj, boolean fromCache) {
                userDataChanged = false;
                if (obj != null && obj.length > 0) {
                    CacheUtils.putInteger("fid", obj[0].getFdid());
                    mFamilyMemberInfoBeenArray = new ArrayList<>();
                    for (int i = 0; i < obj.length; i++) {
                        mFamilyMemberInfoBeenArray.add(obj[i]);
                    }
                    initFamily();
                }
            }

            @Override
            public void onError(String e) {
                ToastUtils.showToast("网络连接不可用, 家庭成员加载失败! ");
            }
        });
    }


    /**
     * 从本地或者网络请求配置信息
     */
    private void requestAllImage() {
        // Incomplete configs are ignored. user_type is cached, and tabs are rebuilt only on first
        // arrival or when ts differs, so a repeated delivery with the same ts leaves the pager
        // alone.
        DbMgr.DbConfigInfoBean.getConfigInfoBean(0, new DbCallback<ConfigInfoBean>() {
            @Override
            public void onData(ConfigInfoBean obj, boolean fromCache) {
                if (obj == null || obj.getIconInfos() == null || obj.getIconEnterType() == null) {
                    return;
                }
                // 第一次或者基础信息有新的，更新数据
                CacheUtils.putInteger("user_type", obj.getUserType());
                if (mConfigInfoBean == null || !mConfigInfoBean.getTs().equals(obj.getTs())) {
                    mConfigInfoBean = obj;
                    initTabs();
                }
            }

            @Override
            public void onError(String e) {
                ToastUtils.showToast("网络连接不可用, 视频加载失败! ");
            }
        });
    }

    /**
     * Handler-only message code, separate from the Bluetooth codes 10001, 10002 and 10006.
     */
    private static final int SHOW_JOIN_PK_DIALOG = 6;
    /**
     * 10001 and 10002 switch the connection icon and battery visibility; 10006 means a battery
     * reading may be ready.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                    iv_fbt_bluetooth.setImageResource(R.drawable.connected_normal);
                    iv_fbt_electricity.setVisibility(View.VISIBLE);
                    break;
                case 10002:
                    iv_fbt_bluetooth.setImageResource(R.drawable.not_connected_selected);
                    iv_fbt_electricity.setVisibility(View.INVISIBLE);
                    break;
                case 10006:

                    // -1 means no reading yet, so neither the icon nor the dialog is touched.
                    if (-1 == BleToothManager.getInstance().getBatteryCurrent()) {
                        break;
                    }
                    initPower(BleToothManager.getInstance().getBatteryCurrent());

                    // A loaded non-empty list starts the dialog attempt and an empty one clears
                    // the flag; a null list keeps the flag, so a later battery message can try
                    // again.
                    if (mHasShowJoinOfficalCampaigDialog) {
                        if (mJoinOfficalCampaigList != null) {
                            if (mJoinOfficalCampaigList.size() > 0) {
                                sendEmptyMessage(SHOW_JOIN_PK_DIALOG);
                            } else {
                                mHasShowJoinOfficalCampaigDialog = false;
                            }
                        }
                    }
                    break;
                case SHOW_JOIN_PK_DIALOG:

                    // Once the flag is cleared, any pending retry stops here and the dialog
                    // reference is dropped.
                    if (!mHasShowJoinOfficalCampaigDialog) {
                        if (mJoinPkDialogFragment != null) {
                            mJoinPkDialogFragment = null;
                        }
                        return;
                    }

                    //如果连接蓝牙和是在主页面的时候，就显示弹窗。
                    //如果断开连接，Activity退到后台，就延后再试。
                    if (getActivity() == null || !((MainActivity) getActivity()).ismllDialogDismissed() || !BleToothManager.getInstance().isConnected() || !isVisible() || !isResumed()) {
                        sendEmptyMessageDelayed(SHOW_JOIN_PK_DIALOG, 2000);
                        return;
                    }
                    // The instance is reused across retries; clearing the flag after show stops
                    // later battery messages from showing it again.
                    if (mJoinPkDialogFragment == null) {
                        mJoinPkDialogFragment = JoinPkDialogFragment.getInstance(mJoinOfficalCampaigList);
                    }
                    if (!mJoinPkDialogFragment.isAdded()) {
                        mJoinPkDialogFragment.show(getChildFragmentManager(), "");
                        mHasShowJoinOfficalCampaigDialog = false;
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fbt_image:
                changeCurrentMember();
                break;
            case R.id.iv_title_left:
                // Logs an analytics event, then opens the help page in H5Activity; this action is
                // open to guests too.
                MobclickAgent.onEvent(getActivity(), "app_instructions");
                Intent intent_h5 = new Intent(getActivity(), H5Activity.class);
                String url = "http://api.vendor.example/web/app/commonquestion.html";
                intent_h5.putExtra("url", url);
                startActivity(intent_h5);
                break;
            case R.id.iv_title_right:
                // Guests (isTourists "YES") get the join popup here and for the other two actions;
                // members open pages built from the H5 base URL.
                if (isTourists.equals("YES")) {
                    showJoinHealthPlanPopWindow();
                } else {
                    // 查看我的pk列表
                    Intent intent_pk = new Intent(getActivity(), H5Activity.class);
                    String url_ = MyApp.appConfig.getH5BaseUrl() + "my_pk.html";
                    intent_pk.putExtra("url", url_);
                    startActivity(intent_pk);
                }
                break;
            case R.id.ll_blu_tooth:
                if (isTourists.equals("YES")) {
                    showJoinHealthPlanPopWindow();
                } else {
                    Intent intent_bluetooth = new Intent(getContext(), DeviceScanActivity.class);
                    startActivity(intent_bluetooth);
                }
                break;
            case R.id.ll_lever_holder:
                if (isTourists.equals("YES")) {
                    showJoinHealthPlanPopWindow();
                } else {
                    String level_url = MyApp.appConfig.getH5BaseUrl() + "level.html";
                    Intent level_h5 = new Intent(getActivity(), H5Activity.class);
                    level_h5.putExtra("url", level_url);
                    startActivity(level_h5);
                }
                break;
        }
    }

    /*
   * 切换当前用户
   * */
    public void changeCurrentMember() {
        // Avatar clicks are disabled while the popup is open; tapping the background or choosing a
        // member turns them back on.
        if (mFamilyMemberInfoBeenArray != null) {
            iv_fbt_image.setClickable(false);
            showPopWindow();
        }
    }

    /**
     * 显示popupwindow
     */
    private void showPopWindow() {
        // 获取自定义布局文件head_popwindow.xml的视图
        View view = View.inflate(getActivity(), R.layout.head_popwindow, null);
        // 创建PopupWindow实例,宽高都充满屏幕
        pw = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        pw.setContentView(view);
        //设置背景变暗
        final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);
        GridLayout mGridLayout = (GridLayout) view.findViewById(R.id.gl_pw_member);
        LinearLayout ll_pw = (LinearLayout) view.findViewById(R.id.ll_pw_bg);
        // A third of the display width, so three heads fit in each grid row.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 3;

        for (int i = 0; i < mFamilyMemberInfoBeenArray.size(); i++) {
            FamilyMemberInfoBean bean = mFamilyMemberInfoBeenArray.get(i);
            View popView = View.inflate(getActivity(), R.layout.pw_member_head, null);
            RoundImageView iv_member_head = (RoundImageView) popView.findViewById(R.id.iv_head_member);
            TextView tv_member_name = (TextView) popView.findViewById(R.id.tv_name_member);
            //给头像和名字赋值
            Glide.with(getContext())
                    .load(bean.getHeadimg())
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.mipmap.icon_kid)
                    .error(R.mipmap.icon_kid)
                    .into(iv_member_head);
            tv_member_name.setText(bean.getName());
            //每个头像占屏幕宽度的1/3
            popView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            // selectHeadListener reads this tag as the member index.
            popView.setTag(i);
            //把popView添加到网格布局中
            mGridLayout.addView(popView);
            popView.setOnClickListener(selectHeadListener);
        }
        ll_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                iv_fbt_image.setClickable(true);
            }
        });

        pw.showAsDropDown(view);//view:PopupWindow的锚点，即依附的View

        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置背景不透明
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 头像点击接口
     */
    View.OnClickListener selectHeadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mFamilyMemberInfoBeenArray == null) {
                return;
            }
            int index = (int) v.getTag();
            selectedFamilyMemberIndex = index;
            initFamily();
            // Same age-to-tab mapping as initTabs. For example, age 13 or more opens the parents
            // tab.
            int age = DateUtils.getAgeByBirthday(mFamilyMemberInfoBeenArray.get(selectedFamilyMemberIndex).getBirthday());
            if (age >= 2 && age <= 5) {
                my_viewpager.setCurrentItem(1);
            } else if (age >= 6 && age <= 12) {
                my_viewpager.setCurrentItem(2);
            } else if (age >= 13) {
                my_viewpager.setCurrentItem(3);
            } else {
                my_viewpager.setCurrentItem(0);
            }

            pw.dismiss();
            iv_fbt_image.setClickable(true);
        }
    };


    /**
     * 80 or more shows four bars, 60–79 three, 40–59 two, 20–39 one, and 1–19 the low icon plus a
     * one-time dialog; 0 or less changes nothing. For example, 15 shows the dialog once, and a
     * later 45 clears the flag.
     */
    private void initPower(int batteryCurrent) {
        if (batteryCurrent >= 80) {
            notifiedBattery = false;
            iv_fbt_electricity.setImageResource(R.mipmap.electricity_four);
        } else if (batteryCurrent >= 60 && batteryCurrent < 80) {
            notifiedBattery = false;
            iv_fbt_electricity.setImageResource(R.mipmap.electricity_three);
        } else if (batteryCurrent >= 40 && batteryCurrent < 60) {
            notifiedBattery = false;
            iv_fbt_electricity.setImageResource(R.mipmap.electricity_two);
        } else if (batteryCurrent >= 20 && batteryCurrent < 40) {
            notifiedBattery = false;
            iv_fbt_electricity.setImageResource(R.mipmap.electricity_one);
        } else if (batteryCurrent > 0 && batteryCurrent < 20) {
            iv_fbt_electricity.setImageResource(R.drawable.fbt_battery);
            if (!notifiedBattery) {
                FragmentManager fm = getChildFragmentManager();
                LowPowerDialog.getInstance().show(fm, "");
                notifiedBattery = true;
            }
        }
    }

    private void showJoinHealthPlanPopWindow() {
        Tools.showJoinHealthPlanPopWindow(getActivity());
    }

    @Override
    public void onDestroy() {
        // Drops pending retries and Bluetooth messages before the handler is released.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        super.onDestroy();
    }
}
