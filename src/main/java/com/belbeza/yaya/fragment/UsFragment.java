/*
 * Builds the personal-center screen: a header with avatar, family name and medal, a family
 * brushing summary, point, coupon, order and privilege entries, and a notice badge, each wired to
 * this fragment as click listener. onCreateView inflates the layout, reads the cached tourist flag
 * and binds views once; every onResume then refetches user info, brushing statistics and the
 * unread-notice count, while becoming visible again refetches only the count. Each response is
 * written straight into the bound views. Clicks open either native activities or H5Activity pages;
 * tourist accounts are held to a join-plan popup for everything except the help, feedback, invite
 * and settings items.
 */
package com.belbeza.yaya.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.FamilyInfoActivity;
import com.belbeza.yaya.activity.FamilyMemberActivity;
import com.belbeza.yaya.activity.MessageCenterActivity;
import com.belbeza.yaya.activity.MyFollowActivity;
import com.belbeza.yaya.activity.SettingActivity;
import com.belbeza.yaya.base.BackHandledFragment;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.dataapi.ApiCallback;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.ApiUtil;
import com.belbeza.yaya.dataapi.beans.ScoreBrushInfoBean;
import com.belbeza.yaya.dataapi.beans.UserInfoBean;
import com.belbeza.yaya.h5.H5Activity;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.FileUtils;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class UsFragment extends BackHandledFragment implements View.OnClickListener{

    private View view;
    private TextView tv_us_title_name, tv_us_table_score, tv_us_table_time, tv_us_table_day, tv_us_health_points;
    private ImageView iv_title_left, iv_us_title_medal;
    private ImageView mIvHead;
    private RelativeLayout rl_us_title_image;
    private ViewGroup rl_us_health_points;
    private View rl_us_coupons, rl_us_orders, rl_us_privilege;
    private LinearLayout ll_us_container, ll_us_table;
    private View tv_us_invite_friends, tv_us_common_problem, tv_us_feedback, tv_us_settings;
    private FrameLayout mFlNoticeHolder;
    private TextView mTvNoticeNum;
    /**
     * Cached "isTourists" value read once per view creation; only the exact string "YES" switches
     * onClick to tourist mode, so a change in the cache takes effect after the view is recreated.
     */
    private String isTourists;
    //初始化View
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_us_new, container, false);
        // Read before initView so the flag is set before any click can reach onClick.
        isTourists = CacheUtils.getString("isTourists");
        initView();
        return view;
    }

    private void initView() {
        ll_us_container = (LinearLayout) view.findViewById(R.id.ll_us_container);
        View llTitle = view.findViewById(R.id.ll_us_title_holder);
        // The header background is decoded from a raw resource stream; the finally block closes
        // the stream even if decoding or setBackground throws.
        InputStream titleBgStream = getResources().openRawResource(R.raw.us_title_bg);
        try {
            llTitle.setBackground(new BitmapDrawable(BitmapFactory.decodeStream(titleBgStream)));
        } finally {
            Tools.closeCloseable(titleBgStream);
        }
        iv_title_left = (ImageView) view.findViewById(R.id.iv_title_left);
        rl_us_title_image = (RelativeLayout) view.findViewById(R.id.rl_us_title_image);
        iv_title_left.setOnClickListener(this);
        mIvHead = (ImageView) view.findViewById(R.id.iv_head);
        tv_us_title_name = (TextView) view.findViewById(R.id.tv_us_title_name);
        iv_us_title_medal = (ImageView) view.findViewById(R.id.iv_us_title_medal);
        rl_us_title_image.setOnClickListener(this);

        ll_us_table = (LinearLayout) view.findViewById(R.id.ll_us_table);
        tv_us_table_score = (TextView) view.findViewById(R.id.tv_us_table_score);
        tv_us_table_time = (TextView) view.findViewById(R.id.tv_us_table_time);
        tv_us_table_day = (TextView) view.findViewById(R.id.tv_us_table_day);
        ll_us_table.setOnClickListener(this);

        rl_us_health_points = (ViewGroup) view.findViewById(R.id.rl_us_health_points);
        rl_us_coupons = view.findViewById(R.id.rl_us_coupons);
        rl_us_orders = view.findViewById(R.id.rl_us_orders);
        rl_us_privilege = view.findViewById(R.id.rl_us_privilege);
        tv_us_health_points = (TextView) view.findViewById(R.id.tv_us_health_points);
        rl_us_health_points.setOnClickListener(this);
        rl_us_coupons.setOnClickListener(this);
        rl_us_orders.setOnClickListener(this);
        rl_us_privilege.setOnClickListener(this);

        tv_us_invite_friends = view.findViewById(R.id.tv_us_invite_friends);
        tv_us_common_problem = view.findViewById(R.id.tv_us_common_problem);
        tv_us_feedback = view.findViewById(R.id.tv_us_feedback);
        tv_us_settings = view.findViewById(R.id.tv_us_settings);
        tv_us_invite_friends.setOnClickListener(this);
        tv_us_common_problem.setOnClickListener(this);
        tv_us_feedback.setOnClickListener(this);
        tv_us_settings.setOnClickListener(this);

        // These two items are found and wired directly without being stored in fields, since
        // onClick only needs their ids.
        view.findViewById(R.id.tv_us_my_medal).setOnClickListener(this);
        view.findViewById(R.id.tv_us_my_attention).setOnClickListener(this);

        mFlNoticeHolder = (FrameLayout) view.findViewById(R.id.fl_notice);
        mTvNoticeNum = (TextView) view.findViewById(R.id.tv_notice_num);
        mFlNoticeHolder.setOnClickListener(this);

    }

    /**
     * Posts to the unread-count endpoint with the cached token appended to the URL and shows the
     * result on the notice badge; errors are ignored silently.
     */
    private void requestNoticeMessageNum() {
        OkHttpUtils.post(Constant.NOREAD_MESSAGE_COUNT + CacheUtils.getString(getActivity(), "token")).execute(new StringCallback() {
            @Override
            public void onResponse(boolean b, String s, Request request, Response response) {
                // The callback can arrive after the user has left the screen; with no live
                // activity the views are not touched.
                if (getActivity()==null||getActivity().isDestroyed()) {
                    return;
                }

                try {
                    BaseBean baseBean = MyApp.getGson().fromJson(s, BaseBean.class);
                    // Only a code of "200" updates the badge; a count of zero or less leaves its
                    // visibility unchanged, so it is hidden only when the notice holder is
                    // clicked.
                    if ("200".equals(baseBean.getCode())) {
                        int numFromJson = baseBean.getData().getAsInt();
                        if (numFromJson > 0) {
                            // Counts are capped for display, e.g. 150 unread shows as "99".
                            if (numFromJson > 99) {
                                numFromJson = 99;
                            }
                            mTvNoticeNum.setVisibility(View.VISIBLE);
                            mTvNoticeNum.setText(String.valueOf(numFromJson));
                        }

                    }
                } catch (IllegalStateException e) {
                    CrashReport.postCatchedException(new RuntimeException("接口请求消息列表未读消息数目错误数据为:" + s));
                }
            }

            @Override
            public void onError(boolean b, Call call, Response response, Exception e) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three requests run on every resume so the header, table and badge reflect changes
        // made in pages opened from this screen.
        requestUserInfo();
        requestScoreBrushInfo();
        requestNoticeMessageNum();
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        // Returning from hidden refreshes only the badge; the user info and brushing statistics
        // keep their last values until the next onResume.
        if (!hide) {
            requestNoticeMessageNum();
        }
    }

    /**
     * 网络请求用户信息
     */
    private void requestUserInfo() {
        // Fetches the user profile with no extra parameters and fills the header and health
        // points; on error a toast is shown and the current views are kept.
        ApiUtil.requestApi(ApiRequest.USER_INFO_ONE, null, new ApiCallback<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean userInfoBean) {
                if (getActivity()==null||getActivity().isDestroyed()) {
                    return;
                }
                // A null bean leaves every header view as it was.
                if (userInfoBean != null) {
                    String headImgUrl = userInfoBean.getHeadImgUrl();
                    String familyName = userInfoBean.getFamilyName();
                    String title_img = userInfoBean.getTitle_img();
                    final int point = userInfoBean.getPoint();
                    // The avatar URL is cached under "us_head_url" so other screens can read it
                    // without another request.
                    CacheUtils.putString("us_head_url", headImgUrl);
                    // Glide loads the avatar, and the transformation crops it into a 60dp by 60dp
                    // circle converted to pixels for the current density; the placeholder image
                    // covers both loading and failure, and dontAnimate avoids a crossfade into the
                    // circular bitmap.
                    Glide.with(getActivity()).load(headImgUrl)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .transform(new BitmapTransformation(getActivity()) {
                                @Override
                                protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                    return BitmapUtils.getEntranceHeadCirclePic(toTransform, Tools.dip2px(getContext(), 60), Tools.dip2px(getContext(), 60));
                                }

                                @Override
                                public String getId() {
                                    return "";
                                }
                            })
                            .placeholder(R.mipmap.icon_normal_imag)
                            .error(R.mipmap.icon_normal_imag)
                            .dontAnimate()
                            .into(mIvHead);
                    tv_us_title_name.setText(familyName);
                    // The medal image is loaded without a placeholder, so a failed load leaves the
                    // view empty.
                    Glide.with(getActivity()).load(title_img)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(iv_us_title_medal);
                    tv_us_health_points.setText(String.valueOf(point));
                }

            }

            @Override
            public void onError(String responseCode, String message) {
                ToastUtils.showToast("网络连接不可用, 用户信息获取失败! ");
            }
        });
    }

    /**
     * 网络请求家庭刷牙统计信息
     */
    private void requestScoreBrushInfo() {
        HttpParams params = new HttpParams();
        // Sent as the string "1"; the server decides what family scope it applies.
        Integer isFamily = 1;
        params.put("isFamily", String.valueOf(isFamily));
        // The response is an array, and only its first element feeds the summary table; any
        // further elements are ignored.
        ApiUtil.requestApi(ApiRequest.SCORE_BRUSH_INFO, params, new ApiCallback<ScoreBrushInfoBean.DataBean[]>() {
            @Override
            public void onSuccess(ScoreBrushInfoBean.DataBean[] objects) {
                if (objects.length != 0) {
                    int score = objects[0].getScore();
                    int spend = objects[0].getSpend();
                    int runday = objects[0].getRunday();
                    // spend is in seconds and split into hours and remaining minutes, e.g. 3725
                    // gives 3725/3600 = 1 hour and 125/60 = 2 minutes, shown as "1时2分"; leftover
                    // seconds are dropped.
                    int hour = spend / 3600;
                    int minuite = spend % 3600 / 60;
                    tv_us_table_score.setText(String.valueOf(score));
                    tv_us_table_time.setText(hour + "时" + minuite + "分");
                    tv_us_table_day.setText(String.valueOf(runday));
                } else {
                    // An empty array resets all three cells to "0"; the time cell then shows a
                    // bare "0" instead of the hour-minute form.
                    tv_us_table_score.setText("0");
                    tv_us_table_time.setText("0");
                    tv_us_table_day.setText("0");
                }
            }

            @Override
            public void onError(String responseCode, String message) {
                ToastUtils.showToast("网络连接不可用, 家庭刷牙统计获取失败! ");
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // The first four cases are open to every user; all other ids fall through to default,
        // where the tourist check runs before the inner switch.
        switch (view.getId()) {
            case R.id.tv_us_common_problem:
                intent = new Intent(getActivity(), H5Activity.class);
                intent.putExtra("url", "http://api.brushapp.example/web/app/commonquestion.html");
                intent.putExtra("webappid", "anue");
                startActivity(intent);
                break;
            case R.id.tv_us_feedback:
                String feedbackUrl = MyApp.appConfig.getH5BaseUrl() + "suggestion.html";
                intent = new Intent(getActivity(), H5Activity.class);
                intent.putExtra("url", feedbackUrl);
                intent.putExtra("webappid", "suggestion");
                startActivity(intent);
                break;
            case R.id.tv_us_invite_friends:
                showShareInviteFriend();
                break;
            case R.id.tv_us_settings:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            default:
                // 游客只能看到加入健康计划的提示
                if ("YES".equals(isTourists)) {
                    Tools.showJoinHealthPlanPopWindow(getActivity());
                } else {
                    switch (view.getId()) {
                        case R.id.fl_notice:
                            // The badge is hidden as soon as the message center opens; it
                            // reappears only if a later count request returns a positive number.
                            mTvNoticeNum.setVisibility(View.GONE);
                            startActivity(new Intent(getActivity(), MessageCenterActivity.class));
                            break;
                        case R.id.tv_us_my_attention:
                            startActivity(new Intent(getActivity(), MyFollowActivity.class));
                            break;
                        case R.id.tv_us_my_medal:
                            String medalUrl = MyApp.appConfig.getH5BaseUrl() + "medal.html";
                            intent = new Intent(getActivity(), H5Activity.class);
                            intent.putExtra("url", medalUrl);
                            startActivity(intent);
                            break;
                        case R.id.rl_us_coupons:
                            // Coupons, orders and privileges are built on the zone-share prefix
                            // from appConfig, while medal, points, brushing record and feedback
                            // use the H5 base URL.
                            String medalCouponsUrl = MyApp.appConfig.getZoneshareUrlPrefix() + "me/Customer/Customer/MyGift?type=0";
                            intent = new Intent(getActivity(), H5Activity.class);
                            intent.putExtra("url", medalCouponsUrl);
                            startActivity(intent);
                            break;
                        case R.id.rl_us_health_points:
                            String medalHealthUrl = MyApp.appConfig.getH5BaseUrl() + "integration.html";
                            intent = new Intent(getActivity(), H5Activity.class);
                            intent.putExtra("url", medalHealthUrl);
                            startActivity(intent);
                            break;
                        case R.id.rl_us_orders:
                            String medalOrdersUrl = MyApp.appConfig.getZoneshareUrlPrefix() + "me/Customer/Order/OrderList?status=1&ordertype=false";
                            intent = new Intent(getActivity(), H5Activity.class);
                            intent.putExtra("url", medalOrdersUrl);
                            startActivity(intent);
                            break;
                        case R.id.rl_us_privilege:
                            String medalPrivilegeUrl = MyApp.appConfig.getZoneshareUrlPrefix() + "me/Customer/Privilege/Index?overdue=false";
                            intent = new Intent(getActivity(), H5Activity.class);
                            intent.putExtra("url", medalPrivilegeUrl);
                            startActivity(intent);
                            break;
                        case R.id.rl_us_title_image:
                            //点击个人中心直接进入家庭信息页面
                            startActivity(new Intent(getActivity(), FamilyInfoActivity.class));
                            break;
                        case R.id.ll_us_table:
                            String tableUrl = MyApp.appConfig.getH5BaseUrl() + "brushrecord.html";
                            intent = new Intent(getActivity(), H5Activity.class);
                            intent.putExtra("url", tableUrl);
                            startActivity(intent);
                            break;
                        case R.id.iv_title_left:
                            startActivity(new Intent(getActivity(), FamilyMemberActivity.class));
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Configures a one-key share whose image is a bundled file copied into the app data directory,
     * then shows the share panel.
     */
    private void showShareInviteFriend() {
        OnekeyShare oks = new OnekeyShare();
        String filename = "show_share_invite_friend.png";
        // FileUtils.copy returns the path of the copied file, which setImagePath then uses as the
        // picture to share.
        String imagePath = FileUtils.copy(getContext(), filename, FileUtils.getAppDataDir(), filename);
        oks.disableSSOWhenAuthorize();
        oks.setTitle("爱刷牙 刷好牙");
        oks.setTitleUrl("http://www.brushapp.example");
        oks.setText("我正在芽芽帮刷牙，赶快行动起来，全国百万小伙伴都等着你加入呢~");
        oks.setImagePath(imagePath);
        oks.setUrl("http://wiki.brushapp.example/");
        oks.setComment("好刷牙 刷好牙");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://www.brushapp.example");
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Every platform is forced to share as an image, so the title, text and link set
                // above serve as metadata next to the picture.
                paramsToShare.setShareType(Platform.SHARE_IMAGE);
            }
        });
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Only a completed share calls Tools.shareSuccess; errors and cancellations do
                // nothing.
                Tools.shareSuccess();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
        oks.show(getContext());
    }


    @Override
    public boolean onBackPressed() {
        // Returns false for every back press; this fragment adds no back-key behavior of its own.
        return false;
    }

}
