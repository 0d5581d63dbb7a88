/*
 * Drives the brushing-records screen: a row of seven recent days split into morning and evening
 * halves, per-member scores and tips for the chosen half, the family's latest smile photo, a share
 * action, and cards for PK campaigns and one challenge. Loading starts in onViewCreated. initData
 * fetches the seven-day summary, setBurshInfo7Day builds the day row and selects today,
 * requestRecords loads and reorders family members and fetches scores when the day's morn value
 * allows, and showRecords fills the single- or multi-member dashboard through showRecordDetail.
 * Selection state (mShowIndex, currentDayItem, currentMemberInfo, mSmileListBean) is shared by
 * these steps and the click handlers. A static userDataChanged flag and a file-persisted
 * brush-state flag make a re-shown fragment reload, and network callbacks that build views are
 * posted through mHandler.
 */
package com.belbeza.yaya.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.ChallengeDetailActivity;
import com.belbeza.yaya.activity.EditSmileActivity;
import com.belbeza.yaya.activity.FamilyMemberActivity;
import com.belbeza.yaya.activity.MainActivity;
import com.belbeza.yaya.activity.SmileImageDetailActivity;
import com.belbeza.yaya.activity.TakePhotoActivity;
import com.belbeza.yaya.base.BackHandledFragment;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.bean.ChallengeDetailTaskListItemBean;
import com.belbeza.yaya.bean.ChallengeDetailTitleDataBean;
import com.belbeza.yaya.bean.ChallengeSucessCertificateScoreBean;
import com.belbeza.yaya.dataapi.ApiCallback;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.ApiUtil;
import com.belbeza.yaya.dataapi.DbCallback;
import com.belbeza.yaya.dataapi.DbMgr;
import com.belbeza.yaya.dataapi.beans.FamilyMemberInfoBean;
import com.belbeza.yaya.dataapi.beans.Records;
import com.belbeza.yaya.dataapi.beans.Records.BrushInfoIn7Day;
import com.belbeza.yaya.dataapi.beans.Records.ScoreInfoByDate;
import com.belbeza.yaya.dataapi.beans.SmileListBean;
import com.belbeza.yaya.h5.H5Activity;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.FileUtils;
import com.belbeza.yaya.utils.ListUtil;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.belbeza.yaya.utils.Zhulin_Utils;
import com.belbeza.yaya.view.AnimTextView;
import com.belbeza.yaya.view.ToothModel;
import com.liulishuo.magicprogresswidget.MagicProgressCircle;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Handles clicks on the title icons, smile photo, camera, high-score and tips views itself through
 * onClick. Day and score cells use the separate onDayItemClick and onScoreItemClick listeners.
 */
public class RecordsFragment extends BackHandledFragment implements View.OnClickListener {

    /**
     * Bundle key under which mShowIndex is saved and restored across instance-state recreation.
     */
    private static final String SELECTED_INDEX_NUM = "mShowIndex";
    /**
     * Bundle key for the serialized SmileListBean in saved instance state.
     */
    public static final String SMILE_LIST_BEAN = "smile_list_bean";
    /**
     * Five colour rows of four icons each. Row i is used for the member at position i of the score
     * row. Columns are applied in the order of the time, Fugailv, posture and power detail images,
     * so an index passed to showRecordDetail must be 0 to 4.
     */
    private static int[][] score_imgs = {
            {
                    R.mipmap.icon_orange_time,
                    R.mipmap.icon_orange_fugailv,
                    R.mipmap.icon_orange_zhengzilv,
                    R.mipmap.icon_orange_power,
            },
            {
                    R.mipmap.icon_green_time,
                    R.mipmap.icon_green_fugailv,
                    R.mipmap.icon_green_zhengzilv,
                    R.mipmap.icon_green_power,
            },
            {
                    R.mipmap.icon_cyan_blue_time,
                    R.mipmap.icon_cyan_blue_fugailv,
                    R.mipmap.icon_cyan_blue_zhengzilv,
                    R.mipmap.icon_cyan_blue_power,
            },
            {
                    R.mipmap.icon_light_green_time,
                    R.mipmap.icon_light_green_fugailv,
                    R.mipmap.icon_light_green_zhengzilv,
                    R.mipmap.icon_light_green_power,
            },
            {
                    R.mipmap.icon_blue_time,
                    R.mipmap.icon_blue_fugailv,
                    R.mipmap.icon_blue_zhengzilv,
                    R.mipmap.icon_blue_power,
            }
    };
    /**
     * Static, so it is shared by every instance. While true, requestRecords resets the member
     * selection and asks DbMgr with a different mode argument, then clears it. onHiddenChanged
     * also reloads when it is set.
     */
    public static boolean userDataChanged;
    /**
     * Overwritten with the current wall-clock millis by every constructor call, so it holds the
     * creation time of the most recently constructed instance.
     */
    public static long lastCreatedTime;
    private TableRow record_day_row;
    private TableRow record_score_row;
    private RelativeLayout record_dashboard_single;
    private MagicProgressCircle record_single_score_circle;
    private AnimTextView record_single_score;
    private RelativeLayout record_dashboard_multi;
    private ImageView recordDetailImgTime;
    private ImageView recordDetailImgFugailv;
    private ImageView recordDetailImgPosture;
    private ImageView recordDetailImgPower;
    private TextView recordDetailTxtTime;
    private TextView recordDetailTxtFugailv;
    private TextView recordDetailTxtPosture;
    private TextView recordDetailTxtPower;
    private TextView recordDetailTxtAllPerfect;
    private LinearLayout layoutBrushTips;
    private LinearLayout ll_write_brush_tips;
    private TextView tv_noData;
    private TextView tv_write_camera;
    private ImageView iv_write_photo;
    private TextView tv_write_date;
    private TextView tv_write_content;
    private LinearLayout ll_pk_holder;
    private LinearLayout ll_pk_views;
    private LinearLayout layoutContainer;
    /**
     * Day cell whose half is currently shown. Its tag is read as the BrushInfoIn7Day that supplies
     * the date for the tips page link.
     */
    private DayItem currentDayItem;
    /**
     * Member whose detail is shown. It supplies the fdid for the tips page link, which falls back
     * to 0 while this is null.
     */
    private FamilyMemberInfoBean currentMemberInfo;
    private ToothModel tm_write_brush_photo;
    /**
     * Members in display order, rebuilt by requestRecords on each load. Position i matches child i
     * of record_score_row and row i of score_imgs.
     */
    private ArrayList<FamilyMemberInfoBean> mFamilyMemberInfoBeanArray;
    /**
     * Kept non-null: a null restored from saved state is replaced, and setMySmileData only assigns
     * non-null beans. A null URL means no smile photo is shown, and showDetialPthot then refuses
     * to open the detail screen.
     */
    private SmileListBean mSmileListBean = new SmileListBean();
    /**
     * Index of the selected member in the multi-member row, or -1 when none is chosen yet. It
     * persists across reloads and instance-state saving, so a user's pick survives until
     * userDataChanged resets it.
     */
    private int mShowIndex = -1;
    private LinearLayout ll_challenge_holder;
    /**
     * Certificate dialog currently on screen. It is kept so that message 4 on mHanlder can dismiss
     * it.
     */
    private ChallengeSucessCertificateDialog mCombinePicLoadingDialog;
    /**
     * Challenge card inflated by showPK21. showPKTasks looks up its progress views here, so it
     * must be assigned before the task list callback runs.
     */
    private View layout_record_challenge;

    private ImageView iv_title_left2, iv_title_right;

    /**
     * Set by showCert before the statistics request. showSucessCertificateDialog reads the title
     * from it.
     */
    private ChallengeDetailTitleDataBean challengeDetailTitleDataBean;
    /**
     * Filled by the statistics callback in showCert, before the dialog is built from it.
     */
    private ChallengeSucessCertificateScoreBean challengeSucessCertificateScoreBean;
    /**
     * Read once in onCreate. The value "YES" marks a guest, who only gets the join popup for most
     * actions.
     */
    private String isTourists;

    /**
     * Persists the flag through FileUtils under a fixed name, so it outlives this instance.
     * showRecords and a failed score request clear it.
     */
    public static void setBrushStateChanged(boolean changed) {
        FileUtils.saveObjectFile("__BrushStateChanged", changed);
    }

    /**
     * Returns false when nothing has been stored yet.
     */
    public static boolean isBrushStateChanged() {
        Boolean b = FileUtils.getObjectFile("__BrushStateChanged", Boolean.class);
        if (b != null) {
            return b.booleanValue();
        }

        return false;
    }

    /**
     * Records the construction time in the static field, so each new instance overwrites it.
     */
    public RecordsFragment() {
        lastCreatedTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so the value exists before onViewCreated attaches the click handlers
        // that compare it.
        isTourists = CacheUtils.getString("isTourists");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.fragment_records, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views must be bound first, since every following call writes to the bound fields.
        initView(view);
        initData();
        // Loads the smile photo independently of the records request. Either response may arrive
        // first.
        showRequestPhoto();
        // PK and challenge cards are only requested here, once per created view, and are not
        // refreshed by onHiddenChanged.
        showPKView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloads the week only when another screen flagged a change and the view still
            // exists. Otherwise the earlier load is kept.
            if ((RecordsFragment.userDataChanged || RecordsFragment.isBrushStateChanged()) && getView() != null) {
                initData();
            }
            // The smile photo is refetched on every show, changed or not.
            showRequestPhoto();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only runs on recreation. onViewCreated has already bound the views, so the photo and
        // text fields used below are non-null.
        if (savedInstanceState != null) {
            mSmileListBean = (SmileListBean) savedInstanceState.getSerializable(SMILE_LIST_BEAN);
            mShowIndex = savedInstanceState.getInt(SELECTED_INDEX_NUM);
            // A bean with a URL is re-rendered. Any other bean gets the same reset as
            // setMySmileData's null branch.
            if (mSmileListBean != null && !TextUtils.isEmpty(mSmileListBean.getUrl())) {
                setMySmileData(mSmileListBean);
            } else {
                if (mSmileListBean == null) {
                    mSmileListBean = new SmileListBean();
                }
                // Same visual reset as the null branch of setMySmileData. Clearing the URL keeps
                // showDetialPthot from opening an empty detail.
                iv_write_photo.setImageBitmap(decodeDefaultPhoto());
                tv_write_content.setText("");
                mSmileListBean.setUrl(null);
                tv_write_content.setVisibility(View.GONE);
                tv_write_date.setVisibility(View.GONE);
            }
            // Reloads the records so the restored mShowIndex is applied to freshly fetched scores.
            initData();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the bean and selection under the two Bundle keys that onActivityCreated reads
        // back.
        outState.putSerializable(SMILE_LIST_BEAN, mSmileListBean);
        outState.putInt(SELECTED_INDEX_NUM, mShowIndex);
    }

    private void initView(View rootView) {
        // Binds every view field and attaches this fragment as listener for the fixed views. Day
        // and score cells get their listeners when they are created later.
        layoutContainer = (LinearLayout) rootView
                .findViewById(R.id.layoutContainer);
        iv_title_left2 = (ImageView) rootView.findViewById(R.id.iv_title_left2);
        iv_title_right = (ImageView) rootView.findViewById(R.id.iv_title_right);
        iv_title_left2.setOnClickListener(this);
        iv_title_right.setOnClickListener(this);
        record_day_row = (TableRow) rootView.findViewById(R.id.record_day_row);
        record_score_row = (TableRow) rootView.findViewById(R.id.record_score_row);
        tv_noData = (TextView) rootView.findViewById(R.id.tv_noData);

        record_dashboard_single = (RelativeLayout) rootView.findViewById(R.id.record_dashboard_single);
        record_single_score_circle = (MagicProgressCircle) rootView.findViewById(R.id.record_single_score_circle);
        record_single_score = (AnimTextView) rootView.findViewById(R.id.record_single_score);

        record_dashboard_multi = (RelativeLayout) rootView.findViewById(R.id.record_dashboard_multi);
        recordDetailImgTime = (ImageView) rootView.findViewById(R.id.record_detail_img_time);
        recordDetailTxtTime = (TextView) rootView.findViewById(R.id.record_detail_txt_time);
        recordDetailImgFugailv = (ImageView) rootView.findViewById(R.id.record_detail_img_fugailv);
        recordDetailTxtFugailv = (TextView) rootView.findViewById(R.id.record_detail_txt_fugailv);
        recordDetailImgPosture = (ImageView) rootView.findViewById(R.id.record_detail_img_posture);
        recordDetailTxtPosture = (TextView) rootView.findViewById(R.id.record_detail_txt_posture);
        recordDetailImgPower = (ImageView) rootView.findViewById(R.id.record_detail_img_power);
        recordDetailTxtPower = (TextView) rootView.findViewById(R.id.record_detail_txt_power);
        layoutBrushTips = (LinearLayout) rootView.findViewById(R.id.layoutBrushTips);
        layoutBrushTips.setOnClickListener(this);
        ll_write_brush_tips = (LinearLayout) rootView.findViewById(R.id.ll_write_brush_tips);
        recordDetailTxtAllPerfect = (TextView) rootView.findViewById(R.id.record_detail_txt_allperfect);

        tm_write_brush_photo = (ToothModel) rootView.findViewById(R.id.tm_write_brush_photo);

        ll_pk_holder = (LinearLayout) rootView.findViewById(R.id.ll_pk_holder);
        ll_pk_views = (LinearLayout) rootView.findViewById(R.id.ll_pk_views);
        ll_challenge_holder = (LinearLayout) rootView.findViewById(R.id.ll_challenge_holder);

        tv_write_camera = (TextView) rootView
                .findViewById(R.id.tv_write_camera);
        iv_write_photo = (ImageView) rootView
                .findViewById(R.id.iv_write_photo);
        tv_write_date = (TextView) rootView.findViewById(R.id.tv_write_date);
        tv_write_content = (TextView) rootView
                .findViewById(R.id.tv_write_content);
        iv_write_photo.setOnClickListener(this);
        tv_write_camera.setOnClickListener(this);
        rootView.findViewById(R.id.iv_high_score).setOnClickListener(this);
        // Shows the bundled default photo until showRequestPhoto replaces it.
        iv_write_photo.setImageBitmap(decodeDefaultPhoto());

    }

    /**
     * Decodes a new bitmap from the raw resource on each call. The finally block closes the stream
     * even if decoding throws.
     */
    private Bitmap decodeDefaultPhoto() {
        InputStream is = getResources().openRawResource(R.raw.picure_1);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            Tools.closeCloseable(is);
        }
    }

    private void initData() {
        // Fetches the seven-day brushing summary. Success builds the day row and triggers the
        // records load. Failure only shows a toast and leaves the previous row in place.
        ApiUtil.requestApi(ApiRequest.GET_BrushInfoIn7Day, null, new ApiCallback<Records.BrushInfoIn7Day[]>() {
            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast("网络连接不可用, 7天数据获取失败! ");
            }

            @Override
            public void onSuccess(Records.BrushInfoIn7Day[] data) {
                // A null payload becomes an empty array, so seven placeholder days are still
                // built.
                setBurshInfo7Day(data == null ? new Records.BrushInfoIn7Day[0] : data);
            }
        });
    }

    /**
     * Rebuilds the day row as one header cell plus seven day cells, selects today's current half
     * and loads its records.
     */
    private void setBurshInfo7Day(Records.BrushInfoIn7Day[] brushInfoIn7Days) {
        // Clears old cells so repeated loads do not stack rows.
        record_day_row.removeAllViews();
        // Header cell with index 0 and no day or data. It occupies child 0, which shifts the day
        // cells to children 1 to 7.
        DayItem dayItem = new DayItem(getContext(), 0, null, null);
        dayItem.setClickable(true);
        dayItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String webUrl;
                // Guests get the join popup instead of the brushing-record web page.
                if (isTourists.equals("YES")) {
                    Tools.showJoinHealthPlanPopWindow(getActivity());
                } else {
                    webUrl = MyApp.appConfig.getH5BaseUrl() + "brushrecord.html";
                    Intent intent = new Intent(getContext(), H5Activity.class);
                    intent.putExtra("url", webUrl);
                    startActivity(intent);
                }
            }
        });
        record_day_row.addView(dayItem);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();

        // 0: 早上, 1: 晚上（15 点起）
        int morning;
        // Half of today to preselect. For example, 14:59 gives 0 (morning) and 15:00 gives 1
        // (evening).
        if (calendar.get(Calendar.HOUR_OF_DAY) < 15) {
            morning = 0;
        } else {
            morning = 1;
        }

        // One timestamp is used for all seven offsets, so the days stay consistent even if the
        // loop runs across midnight.
        final long timeInMillis = System.currentTimeMillis();
        BrushInfoIn7Day lastInfoIn7Days = null;
        // i runs from 1 to 7: i=1 is six days ago and i=7 is today, giving a day-of-month string
        // such as "05" for each.
        for (int i = 1; i < 8; i++) {
            // Offset in whole 24-hour days. For i=1 it is 6 × 86,400,000 = 518,400,000 ms. The L
            // suffix keeps the product in long arithmetic.
            calendar.setTimeInMillis(timeInMillis - (7 - i) * 24 * 3600 * 1000L);
            final String day = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
            BrushInfoIn7Day info = foundBrushInfoByDay(day, brushInfoIn7Days);
            // Days missing from the response get a placeholder dated from the calendar with morn
            // "0". requestRecords then skips the score request for either half.
            if (info == null) {
                info = new BrushInfoIn7Day();
                info.setDt(sdf.format(calendar.getTime()));
                info.setMorn("0");
            }
            dayItem = new DayItem(getContext(), i, day, info);
            dayItem.setClickable(true);
            dayItem.setOnClickListener(onDayItemClick);
            record_day_row.addView(dayItem);
            if (i == 7) {
                lastInfoIn7Days = info;
            }
        }

        // Child 7 is today, because child 0 is the header cell.
        currentDayItem = (DayItem) record_day_row.getChildAt(7);
        currentDayItem.check(morning);

        // Loads records for today's preselected half.
        requestRecords(lastInfoIn7Days, morning);
    }

    /**
     * Matches on the day-of-month suffix only: "05" finds the first entry whose dt ends with
     * "-05". Returns null when none matches or the array is empty.
     */
    private BrushInfoIn7Day foundBrushInfoByDay(String day, BrushInfoIn7Day[] brushInfoIn7Days) {
        final String target = "-" + day;
        for (BrushInfoIn7Day brushInfoIn7Day : brushInfoIn7Days) {
            if (brushInfoIn7Day.getDt().endsWith(target)) {
                return brushInfoIn7Day;
            }
        }
        return null;
    }

    /**
     * Toggles the tapped day between its halves and reloads that half's records when the half
     * actually changes.
     */
    private OnClickListener onDayItemClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            DayItem item = (DayItem) v;
            int morning = 0;
            currentDayItem = item;
            // The cell's tag is read as the BrushInfoIn7Day it was built from.
            BrushInfoIn7Day brushInfoIn7Day = (BrushInfoIn7Day) v.getTag();
            // A cell whose mMorn is 0 flips to evening (1). Any other value flips to morning (0).
            if (item.mMorn == 0) {
                morning = 1;
            }

            // 今天 15 点前不能切到晚上
            if (morning == 1) {
                // For today before 15:00 the evening half is forced back to morning. A morning
                // cell then keeps its half, and the tap only changes currentDayItem.
                Calendar calendar = Calendar.getInstance();
                final String selectedDay = String.format("-%02d", calendar.get(Calendar.DAY_OF_MONTH));
                if (brushInfoIn7Day.getDt().endsWith(selectedDay)) {
                    if (calendar.get(Calendar.HOUR_OF_DAY) < 15) {
                        morning = 0;
                    }
                }
            }

            // Nothing is requested when the half stays the same.
            if (morning != item.mMorn) {
                item.check(morning);
                requestRecords(brushInfoIn7Day, morning);
            }
        }
    };

    /**
     * Selects a member in the multi-member row. Storing mShowIndex keeps that member selected when
     * records are reloaded.
     */
    private OnClickListener onScoreItemClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ScoreItem item = (ScoreItem) v;
            currentMemberInfo = item.mInfo;
            mShowIndex = item.mIndex;
            showRecordDetail(item.mScore, item.mIndex);
            item.check();

            // A member without a score shows the no-data text and hides the tips panel, matching
            // what showRecords does for the preselected member.
            if (item.mScore == null) {
                tv_noData.setVisibility(View.VISIBLE);
                layoutBrushTips.setVisibility(View.GONE);
            } else {
                tv_noData.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The high-score and tips views work for every user. Every other id passes through the guest
     * check first.
     */
    @Override
    public void onClick(View v) {
        String webUrl;
        // Stays 0 when no member is selected.
        int fdid = 0;
        switch (v.getId()) {
            // Logs an analytics event, then opens a picture-only dialog.
            case R.id.iv_high_score:
                MobclickAgent.onEvent(getActivity(), "high_score_mj");
                OnlyPicDialog onlyPicDialog = OnlyPicDialog.getInstance(2);
                onlyPicDialog.show(getChildFragmentManager(), "");
                break;
            case R.id.layoutBrushTips:
                // Ignores the tap until a day row has been built.
                if (currentDayItem == null) {
                    return;
                }
                String token = CacheUtils.getString(getActivity(), "token");
                if (currentMemberInfo != null) {
                    fdid = currentMemberInfo.getFdid();
                }
                // The link carries the token, member fdid, date and half of the shown records, so
                // the page opens the same selection.
                String dt = ((BrushInfoIn7Day) currentDayItem.getTag()).getDt();
                int morn = currentDayItem.mMorn;
                webUrl = MyApp.appConfig.getH5BaseUrl() + "good.html?token=" + token + "&fdId="
                        + String.valueOf(fdid) + "&dt=" + dt + "&morn=" + String.valueOf(morn);
                Intent intenthtml = new Intent(getActivity(), H5Activity.class);
                intenthtml.putExtra("url", webUrl);
                intenthtml.putExtra("webgood", "goodhtml");
                startActivity(intenthtml);
                break;
            default:
                // 游客不能使用其余功能
                if (isTourists.equals("YES")) {
                    Tools.showJoinHealthPlanPopWindow(getActivity());
                    return;
                }
                switch (v.getId()) {
                    case R.id.iv_title_left2:
                        Intent intent = new Intent(getActivity(), FamilyMemberActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.iv_title_right:
                        showShare();
                        break;
                    case R.id.iv_write_photo:
                        showDetialPthot();
                        break;
                    case R.id.tv_write_camera:
                        // Request code 1003 is handled in onActivityResult, which passes the photo
                        // path on to startPhotoZoom.
                        startActivityForResult(TakePhotoActivity.getIntentInstance(
                                getActivity(), false, 3), 1003);
                        getActivity().overridePendingTransition(R.anim.push_bottom_in, 0);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Opens the detail screen with a one-element list holding the current smile. Without a URL it
     * only shows a prompt toast.
     */
    private void showDetialPthot() {
        if (mSmileListBean.getUrl() == null) {
            ToastUtils.showToast("请上传您家庭的第一张微笑吧~");
            return;
        }
        ArrayList<SmileListBean> list = new ArrayList<>();
        list.add(mSmileListBean);
        SmileImageDetailActivity.startSmileImageDetailActivity(getActivity(),
                list, 0);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Posts to the smile-info endpoint with the cached token appended, then renders the result
     * through setMySmileData.
     */
    private void showRequestPhoto() {
        String url = Constant.INDEX_SMILE_INFO + CacheUtils.getString(getActivity(), "token");
        OkHttpUtils.post(url).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                // Drops the response once the host activity is gone, so no views of a dead screen
                // are touched.
                if (getActivity() == null || getActivity().isDestroyed()) {
                    return;
                }

                BaseBean bean;
                bean = MyApp.getGson().fromJson(s, BaseBean.class);
                // Any code other than "200" leaves the current photo and text as they are.
                if (!"200".equals(bean.getCode())) {
                    return;
                }

                SmileListBean smileListBean = MyApp.getGson().fromJson(bean.getData(), SmileListBean.class);
                // A null parse result falls into the reset branch of setMySmileData.
                setMySmileData(smileListBean);
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                if (getActivity() == null || getActivity().isDestroyed()) {
                    return;
                }

                // On failure the default photo replaces whatever was shown, and a network toast
                // appears.
                iv_write_photo.setImageBitmap(decodeDefaultPhoto());
                ToastUtils.showToast("网络连接不可用, 我的微笑显示失败! ");
            }
        });

    }

    /**
     * Shows a smile bean's photo, date and text, or resets to the default photo when given null.
     */
    private void setMySmileData(SmileListBean smileListBean) {
        String imgUrl;
        String dt;
        String content;
        if (smileListBean != null) {
            mSmileListBean = smileListBean;
            imgUrl = smileListBean.getUrl();
            dt = smileListBean.getCreateDtDisplay();
            content = smileListBean.getContent();
            tv_write_date.setVisibility(View.VISIBLE);
            // With an empty URL the image view is left untouched, so the previously shown bitmap
            // stays.
            if (!TextUtils.isEmpty(imgUrl)) {
                Glide.with(getActivity()).load(imgUrl)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .transform(new BitmapTransformation(getActivity()) {

                            @Override
                            public String getId() {
                                return "";
                            }

                            @Override
                            protected Bitmap transform(BitmapPool pool,
                                                       Bitmap bitmap, int outWidth, int outHeight) {
                                // Builds the displayed bitmap at the image view's width and height
                                // as measured when the transformation runs.
                                return BitmapUtils.createSmileBitmap(bitmap, iv_write_photo.getWidth(), iv_write_photo.getHeight());
                            }

                        }).placeholder(R.mipmap.icon_smile_default)
                        .error(R.mipmap.icon_smile_default).dontAnimate()
                        .into(iv_write_photo);
            }
            // The date text is set and shown even when it is empty.
            tv_write_date.setText(dt);
            if (!TextUtils.isEmpty(content)) {
                tv_write_content.setVisibility(View.VISIBLE);
                tv_write_content.setText(content);
            } else {
                tv_write_content.setText("");
                tv_write_content.setVisibility(View.GONE);
            }
        } else {
            iv_write_photo.setImageBitmap(decodeDefaultPhoto());
            tv_write_content.setText("");
            // Clears the URL on the existing bean, so showDetialPthot shows its prompt instead of
            // opening the detail.
            mSmileListBean.setUrl(null);
            tv_write_content.setVisibility(View.GONE);
            tv_write_date.setVisibility(View.GONE);
        }
    }

    /**
     * Created with the constructing thread's looper. API callbacks post view work through it.
     */
    private Handler mHandler = new Handler();
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. Cancelled picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Photo taken for a challenge task from showPKTasks. It is passed on to the edit
            // screen with the follow-up request code.
            if (requestCode == PK_TASK_SHARE) {
                if (data == null) {
                    return;
                }
                String uriPath;
                // A gallery pick returns a content Uri that is resolved to a file path. A camera
                // capture instead returns its cropped file path as an extra.
                if (data.getData() != null) {
                    uriPath = BitmapUtils.getRealFilePath(getContext(), data.getData());
                } else {
                    uriPath = data.getStringExtra("take_camera_photo_crop_paht");
                }
                Intent intent = new Intent(getActivity(),
                        EditSmileActivity.class);
                intent.putExtra("uriPath", uriPath);
                startActivityForResult(intent, PK_TASK_SHARE_END);
            } else if (requestCode == 1003) {
                if (data == null) {
                    return;
                }
                String uriPath;
                if (data.getData() != null) {
                    uriPath = BitmapUtils.getRealFilePath(
                            getActivity(), data.getData());
                } else {
                    uriPath = data
                            .getStringExtra("take_camera_photo_crop_paht");
                }
                startPhotoZoom(uriPath);
            }

        }
    }

    /**
     * Starts the edit screen through the host activity's startActivityForResult. The result
     * therefore goes to the activity, not to this fragment, and the host must be a MainActivity.
     */
    public void startPhotoZoom(String uriPath) {
        Intent intent = new Intent(getActivity(), EditSmileActivity.class);
        intent.putExtra("uriPath", uriPath);
        ((MainActivity) getActivity()).startActivityForResult(
                intent, PHOTO_UPLOAD_REQUEST_CODE);
    }

    private final static int PHOTO_UPLOAD_REQUEST_CODE = 3;
    private static final int PK_TASK_SHARE = 29283;
    private static final int PK_TASK_SHARE_END = 29285;

    /**
     * Loads family members from DbMgr, orders them for display, and then either shows empty
     * records or fetches the scores for the date and half.
     */
    private void requestRecords(final BrushInfoIn7Day brushInfo, final int morning) {
        DbCallback<FamilyMemberInfoBean[]> callback = new DbCallback<FamilyMemberInfoBean[]>() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onData(FamilyMemberInfoBean[] data, boolean fromCache) {
                // A changed member list makes the old index meaningless, so the selection is reset
                // before the row is rebuilt.
                if (userDataChanged) {
                    mShowIndex = -1;
                }
                // Cleared before rendering, so the next onHiddenChanged does not reload again for
                // the same change.
                userDataChanged = false;

                final ArrayList<FamilyMemberInfoBean> memberInfo = new ArrayList<>();
                for(FamilyMemberInfoBean d: data) {
                    memberInfo.add(d);
                }
                // Birthdays are compared as strings in descending order, so later dates sort
                // first.
                Collections.sort(memberInfo, new Comparator<FamilyMemberInfoBean>() {
                    @Override
                    public int compare(FamilyMemberInfoBean lhs, FamilyMemberInfoBean rhs) {
                        return rhs.getBirthday().compareTo(lhs.getBirthday());
                    }
                });
                mFamilyMemberInfoBeanArray = new ArrayList<>();
                // Alternates front and back insertion. For sorted A,B,C,D the list grows [A],
                // [A,B], [C,A,B], [C,A,B,D], which puts the first-sorted member near the middle.
                for (FamilyMemberInfoBean f : memberInfo) {
                    if (mFamilyMemberInfoBeanArray.size() % 2 == 0) {
                        mFamilyMemberInfoBeanArray.add(0, f);
                    } else {
                        mFamilyMemberInfoBeanArray.add(f);
                    }
                }

                // The score request is skipped when morn is below 1 for the morning half, or below
                // 2 for the evening half. For example, morn "1" fetches morning scores but shows
                // empty records for evening.
                final int brushMorning = Integer.parseInt(brushInfo.getMorn());
                if ((morning == 0 && brushMorning < 1)
                        || (morning == 1 && brushMorning < 2)) {
                    showRecords(brushInfo.getDt(), morning, null);
                } else {
                    HttpParams params = new HttpParams("dt", brushInfo.getDt());
                    params.put("morn", String.valueOf(morning));
                    ApiUtil.requestApi(ApiRequest.GET_ScoreInfoByDate, params, new ApiCallback<ScoreInfoByDate[]>() {
                        @Override
                        public void onError(String code, String message) {
                            // Clears the persisted flag on failure, so a later show does not retry
                            // because of it.
                            setBrushStateChanged(false);
                            ToastUtils.showToast("网络连接不可用, 得分获取失败! ");
                        }

                        @Override
                        public void onSuccess(ScoreInfoByDate[] data) {
                            showRecords(brushInfo.getDt(), morning, data);
                        }
                    });
                }
            }
        };
        // The first argument depends on userDataChanged, which is read before onData clears it.
        DbMgr.DbFamilyMemberInfoBean.getFamilyMemberInfoBeanArray(userDataChanged ? 2 : 3, callback);
    }

    /**
     * Renders scores for one date and half, either as a single-member dashboard or as a row of
     * member cells with one selected. The brush-state flag is cleared at the end.
     */
    private void showRecords(String dt, int morning, ScoreInfoByDate[] scores) {
        tv_noData.setVisibility(View.GONE);
        // Treating null as empty lets every member fall through to the no-score display.
        if (scores == null) {
            scores = new ScoreInfoByDate[0];
        }
        Calendar calendar = Calendar.getInstance();
        final String selectedDay = String.format("-%02d", calendar.get(Calendar.DAY_OF_MONTH));
        // True for the current half of today, for example today's morning before 15:00. That case
        // gets the prompt to go and brush, while past halves get the missed-brushing text.
        boolean todayNoBrush = dt.endsWith(selectedDay)
                && ((morning == 0 && calendar.get(Calendar.HOUR_OF_DAY) < 15)
                || (morning == 1 && calendar.get(Calendar.HOUR_OF_DAY) >= 15));
        tv_noData.setVisibility(View.GONE);
        if (todayNoBrush) {
            tv_noData.setText("还没刷牙，赶快去刷牙吧~~");
        } else {
            tv_noData.setText("糟糕，忘了刷牙~~");
        }
        // With exactly one member the single dashboard is used and the score row is not built.
        if (mFamilyMemberInfoBeanArray.size() == 1) {
            currentMemberInfo = mFamilyMemberInfoBeanArray.get(0);
            record_dashboard_single.setVisibility(View.VISIBLE);
            record_dashboard_multi.setVisibility(View.GONE);

            // Finds this member's score by fdid. It is null when the member has no entry.
            ScoreInfoByDate score = ListUtil.find(scores, new ListUtil.Predicate<ScoreInfoByDate>() {
                @Override
                public boolean predicate(ScoreInfoByDate item) {
                    return item.getFdid() == mFamilyMemberInfoBeanArray.get(0).getFdid();
                }
            });
            if (score == null) {
                record_single_score.setText("--");
                record_single_score_circle.setVisibility(View.INVISIBLE);
                tv_noData.setVisibility(View.VISIBLE);
                layoutBrushTips.setVisibility(View.GONE);
            } else {
                record_single_score.setText(String.valueOf(score.getScore()));
                record_single_score_circle.setVisibility(View.VISIBLE);
                // The circle takes a fraction, so a score of 85 becomes 0.85.
                record_single_score_circle.setPercent(score.getScore() / 100f);
                tv_noData.setVisibility(View.GONE);
            }

            // Row 0 of score_imgs is always used for the single member.
            showRecordDetail(score, 0);
        } else {
            record_dashboard_single.setVisibility(View.GONE);
            record_dashboard_multi.setVisibility(View.VISIBLE);
            record_score_row.removeAllViews();

            // Sentinel that any real birthday string compares greater than, used to find the
            // latest birthday.
            String dateOfBirth = "0000-00-00";
            int showIndex = 0;
            int mostScoreIndex = -1;
            int mostScore = 0;

            for (int i = 0; i < mFamilyMemberInfoBeanArray.size(); i++) {
                final FamilyMemberInfoBean info = mFamilyMemberInfoBeanArray.get(i);
                final ScoreInfoByDate score = ListUtil.find(scores, new ListUtil.Predicate<ScoreInfoByDate>() {
                    @Override
                    public boolean predicate(ScoreInfoByDate item) {
                        return item.getFdid() == info.getFdid();
                    }
                });
                // Tracks the strictly highest score above 0. On a tie the earlier position keeps
                // the champion mark, and with no scores above 0 nobody gets it.
                if (score != null && score.getScore() > mostScore) {
                    mostScore = score.getScore();
                    mostScoreIndex = i;
                }

                // After a brushing session the member whose fdid matches the cached "fdid_game"
                // value is selected. A missing or non-numeric value is ignored.
                if (isBrushStateChanged()) {
                    try {
                        if (info.getFdid() == Integer.parseInt(CacheUtils.getString("fdid_game"))) {
                            mShowIndex = i;
                        }
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                }
                // Only while nothing is selected, it tracks the position of the latest birthday as
                // the default. A selection made earlier in the loop stops this tracking.
                if (-1 == mShowIndex && info.getBirthday().compareTo(dateOfBirth) > 0) {
                    dateOfBirth = info.getBirthday();
                    showIndex = i;
                }

                // Cell i is added at child position i, which the champion lookup and
                // getChildAt(mShowIndex) rely on.
                ScoreItem scoreItem = new ScoreItem(getContext(), i, info, score);
                View view = scoreItem;
                record_score_row.addView(view);
                view.setClickable(true);
                view.setOnClickListener(onScoreItemClick);
            }

            if (mostScoreIndex >= 0) {
                ScoreItem mostScoreItem = (ScoreItem) record_score_row.getChildAt(mostScoreIndex);
                mostScoreItem.isChampion = true;
            }

            // Falls back to the latest-birthday member when neither a user pick nor the brushing
            // member set an index.
            if (-1 == mShowIndex) {
                mShowIndex = showIndex;
            }
            // The selected cell drives the detail panel and becomes currentMemberInfo for the tips
            // link.
            ScoreItem scoreItem = (ScoreItem) record_score_row.getChildAt(mShowIndex);
            showRecordDetail(scoreItem.mScore, scoreItem.mIndex);
            scoreItem.check();

            currentMemberInfo = scoreItem.mInfo;
            if (scoreItem.mScore == null) {
                tv_noData.setVisibility(View.VISIBLE);
                layoutBrushTips.setVisibility(View.GONE);
            } else {
                tv_noData.setVisibility(View.GONE);
            }
        }

        // The brushing member selection above applies to one render only.
        setBrushStateChanged(false);
    }

    /**
     * Builds one tip line. A non-empty gb adds a coloured dot: green for "0" and red for any other
     * value. An empty gb gives plain text.
     */
    private TextView createTipTextView(String gb, String text) {
        TextView tvTip = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.
                LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = Tools.dip2px(getContext(), 10);
        // Uses 10 dp on the left and right and half of that, 5 dp, above and below.
        params.setMargins(margin, margin / 2, margin, margin / 2);
        tvTip.setLayoutParams(params);
        tvTip.setTextColor(Color.parseColor("#252525"));
        tvTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (!TextUtils.isEmpty(gb)) {
            tvTip.setCompoundDrawablePadding(Tools.dip2px(getContext(), 5));
            Drawable dwTip = getResources().getDrawable(
                    "0".equals(gb) ? R.mipmap.green_pot : R.mipmap.red_pot);
            // Bounds must be set explicitly, because setCompoundDrawables does not size the
            // drawable itself.
            dwTip.setBounds(0, 0, dwTip.getMinimumWidth(), dwTip.getMinimumHeight());
            tvTip.setCompoundDrawables(dwTip, null, null, null);
        }
        tvTip.setText(text);

        return tvTip;
    }

    /**
     * Fills the four metric views and the tips list for one score, using icon row index from
     * score_imgs. A null score shows "--" placeholders and clears the tips.
     */
    private void showRecordDetail(ScoreInfoByDate score, int index) {

        recordDetailImgTime.setImageResource(score_imgs[index][0]);
        recordDetailImgFugailv.setImageResource(score_imgs[index][1]);
        recordDetailImgPosture.setImageResource(score_imgs[index][2]);
        recordDetailImgPower.setImageResource(score_imgs[index][3]);

        if (score == null) {
            recordDetailTxtTime.setText("--");
            recordDetailTxtFugailv.setText("--");
            recordDetailTxtPosture.setText("--");
            recordDetailTxtPower.setText("--");

            recordDetailTxtAllPerfect.setText("");
            ll_write_brush_tips.removeAllViews();
        } else {
            // Spend is formatted by Zhulin_Utils.cust_SecToTime. The other three metrics are shown
            // as plain numbers.
            recordDetailTxtTime.setText(Zhulin_Utils.cust_SecToTime(score.getSpend()));
            recordDetailTxtFugailv.setText(String.valueOf(score.getCoverage()));
            recordDetailTxtPosture.setText(String.valueOf(score.getPerfect()));
            recordDetailTxtPower.setText(String.valueOf(score.getFrequency()));

            // Picks the cheering wording for values above 60 and the encouraging wording
            // otherwise. For example, 61 gets the first and 60 the second. %% prints a literal
            // percent sign.
            if (score.getAllperfect() > 60) {
                recordDetailTxtAllPerfect.setText(String.format("好棒哦~今天打败了全国%d%%的芽芽们！", score.getAllperfect()));
            } else {
                recordDetailTxtAllPerfect.setText(String.format("再接再厉~今天打败了全国%d%%的芽芽们！", score.getAllperfect()));
            }

            // Old tips are removed before adding, so switching members does not accumulate lines.
            ll_write_brush_tips.removeAllViews();
            // Tips are only built when both arrays exist, are non-empty and have equal length, so
            // index i pairs a colour code with its message.
            if (score.getG_or_b() != null
                    && score.getG_or_b().length > 0
                    && score.getMessage() != null
                    && score.getMessage().length
                    == score.getG_or_b().length) {
                for (int i = 0; i < score.getG_or_b().length; i++) {
                    if (!TextUtils.isEmpty(score.getG_or_b()[i])
                            || !TextUtils.isEmpty(score.getMessage()[i])) {

                        ll_write_brush_tips.addView(createTipTextView(score.getG_or_b()[i],
                                score.getMessage()[i]));
                    }
                }
            }
            // The tips panel is shown for any non-null score, even if no tip lines were added.
            layoutBrushTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Snapshots the records container to an image file and opens the one-key share sheet with it.
     * A completed share reports to the experience endpoint.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        // The snapshot is drawn over a light grey background colour, and the returned path becomes
        // the shared image.
        String imagePath = FileUtils.createSnapshot(layoutContainer, Color.parseColor("#f5f5f5"));
        oks.disableSSOWhenAuthorize();
        oks.setTitle("爱刷牙 刷好牙"); // 标题的话
        oks.setTitleUrl("http://www.brushapp.example");
        oks.setText("我正在芽芽帮刷牙，赶快行动起来，全国百万小伙伴都等着你加入呢~");
        oks.setImagePath(imagePath);
        oks.setUrl("http://wiki.brushapp.example/");
        oks.setComment("好刷牙 刷好牙");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://www.brushapp.example");
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams shareParams) {
                // Every platform's share parameters get the same fixed share type.
                shareParams.setShareType(2);
            }
        });
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Only a completed share reports. Errors and cancels do nothing.
                shareSuccess();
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

    /**
     * 增加经验 - 分享
     * 分享成功
     */
    private void shareSuccess(){
        // Only a failure is surfaced, as a toast. The success result is ignored.
        ApiUtil.requestApi(ApiRequest.EXP_SHARE_APP, null, new ApiCallback<String>() {
            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast("网络连接不可用, 分享失败! ");
            }

            @Override
            public void onSuccess(String result) {
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Fetches the user's campaigns. Most become PK cards, and an entry with createtype "3" is
     * instead shown as the challenge card through showPK21.
     */
    private void showPKView() {
        ApiUtil.requestApi(ApiRequest.CAMPAIGN_MODEL_LIST_BY_USER, null, new ApiCallback<JsonArray>() {
            @Override
            public void onSuccess(final JsonArray data) {
                Log.i("showPKView", MyApp.getGson().toJson(data));
                // An empty or null list leaves both holders hidden.
                if (data == null || data.size() <= 0) {
                    return;
                }

                // Card building is posted to mHandler, so views are created on that handler's
                // thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean hasPK = false;
                        Integer offical = null;
                        // Every entry either becomes a PK card or, for createtype "3", sets the
                        // challenge campaign id.
                        for (JsonElement e : data) {
                            // createtype 为 3 的单独显示为挑战
                            if (!e.getAsJsonObject().get("createtype").getAsString().equals("3")) {

                                hasPK = true;
                                PKView view = new PKView(getContext(), e.getAsJsonObject());
                                ll_pk_views.addView(view);
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                                // The 30 px top margin is in raw pixels, not dp.
                                params.setMargins(0, 30, 0, 0);
                                view.setLayoutParams(params);
                            } else {
                                // With several createtype "3" entries, the last one wins.
                                offical = e.getAsJsonObject().get("campaign_id").getAsInt();
                            }
                        }
                        if (hasPK) {
                            // The PK holder is only shown when at least one card was added.
                            ll_pk_holder.setVisibility(View.VISIBLE);
                        }

                        if (offical != null) {
                            showPK21(offical);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the apply info for the challenge campaign and renders it on mHandler. Failures are
     * not handled here.
     */
    private void showPK21(int offical) {
        ApiUtil.requestApi(ApiRequest.ADV_CAMPAIGN_APPLY_INFO, new HttpParams("camp_id", String.valueOf(offical)), new ApiCallback<ChallengeDetailTitleDataBean>() {
            @Override
            public void onSuccess(final ChallengeDetailTitleDataBean data) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        showPK21(data);

                    }
                });
            }
        });
    }

    /**
     * Shows the challenge card only for order status 3 (in progress with remaining days) or 5
     * (success with a certificate). Any other status keeps the holder hidden.
     */
    private void showPK21(final ChallengeDetailTitleDataBean data) {

        Log.i("showPK21", MyApp.getGson().toJson(data));

        if (data.getOrder_status() != 3 && data.getOrder_status() != 5) {
            return;
        }

        ll_challenge_holder.setVisibility(View.VISIBLE);

        // The close icon asks for confirmation, tells the server to stop displaying the campaign,
        // and hides the holder once the server succeeds.
        ll_challenge_holder.findViewById(R.id.iv_close_21).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                NormalDialogFragment dialogFragment = NormalDialogFragment.getInstance("不再显示" + data.getTitle() + "？", "是", "点错了");
                dialogFragment.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClickListen() {
                        // The campaign display request carries isAdv "1" here, unlike the PK card
                        // delete in PKView.
                        HttpParams params = new HttpParams("campaign_id", String.valueOf(data.getAdv_campaign_id()));
                        params.put("isAdv", "1");
                        ApiUtil.requestApi(ApiRequest.SET_CAMPAIGN_DISPLAY, params, new ApiCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean data) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ll_challenge_holder.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });
                    }
                });
                dialogFragment.show(getChildFragmentManager(), "");
            }
        });
        ll_challenge_holder.setClickable(true);

        // Tapping the card anywhere else opens the challenge detail for this campaign.
        ll_challenge_holder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ChallengeDetailActivity.getIntentInstance(getActivity(), data.getAdv_campaign_id()));
            }
        });
        // The card is appended to the holder and kept in layout_record_challenge for showPKTasks.
        View view = View.inflate(getContext(), R.layout.layout_record_challenge, null);
        ll_challenge_holder.addView(view);
        layout_record_challenge = view;
        ((TextView) view.findViewById(R.id.tv_title)).setText(data.getTitle());
        // Status 3 shows the remaining days and requests the task list. The else branch can only
        // be status 5, given the check above.
        if (data.getOrder_status() == 3) {
            // 显示剩余天数
            view.findViewById(R.id.tv_refund_time).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_refund_time_holder).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_challenge_days)).setText(String.valueOf(data.getRemaining()));

            HttpParams params = new HttpParams("camp_id", String.valueOf(data.getAdv_campaign_id()));
            params.put("apply_id", String.valueOf(data.getId()));
            // Only a non-empty task list triggers showPKTasks, posted to mHandler.
            ApiUtil.requestApi(ApiRequest.ADV_CAMPAIGN_TASK_USER_LIST, params, new ApiCallback<ChallengeDetailTaskListItemBean[]>() {
                @Override
                public void onSuccess(final ChallengeDetailTaskListItemBean[] data) {
                    Log.i("showTask", MyApp.getGson().toJson(data));
                    if (data == null || data.length <= 0) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showPKTasks(data);
                        }
                    });
                }
            });
        } else {
            // 成功
            view.findViewById(R.id.tv_challenge_success).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_challenge_show_cert).setVisibility(View.VISIBLE);
            // Tapping the success image starts the certificate flow through showCert.
            view.findViewById(R.id.iv_challenge_sucess).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCert(data);
                }
            });
        }
    }

    /**
     * One PK campaign card: a title row, one row per ranked member, and a bottom divider line.
     */
    class PKView extends LinearLayout {
        public PKView(Context context, final JsonObject data) {
            super(context);

            setOrientation(VERTICAL);

            // Inflating with this as the root attaches the layout and returns this card, so later
            // findViewById calls search the whole card.
            View title = View.inflate(context, R.layout.layout_record_pk_challenge_title, this);

            TextView tvTitle = (TextView) title.findViewById(R.id.tv_title);
            tvTitle.setText(data.get("title").getAsString());
            // createtype "1" shows the official badge.
            if ("1".equals(data.get("createtype").getAsString())) {
                title.findViewById(R.id.iv_offical).setVisibility(View.VISIBLE);
            }
            tvTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), H5Activity.class);
                    // The id is appended as the JsonElement's JSON text, so a numeric campaign id
                    // appears as plain digits.
                    intent.putExtra("url", MyApp.appConfig.getH5BaseUrl() + "pkdetail.html?id=" + data.get("campaign_id"));
                    startActivity(intent);
                }
            });
            title.findViewById(R.id.iv_delete).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete asks for confirmation and then asks the server to stop displaying
                    // this campaign.
                    NormalDialogFragment dialogFragment = NormalDialogFragment.getInstance("不再显示" + data.get("title").getAsString() + "？", "是", "点错了");
                    dialogFragment.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
                        @Override
                        public void onPositiveClickListen() {
                            HttpParams params = new HttpParams("campaign_id", data.get("campaign_id").getAsString());
                            ApiUtil.requestApi(ApiRequest.SET_CAMPAIGN_DISPLAY, params, new ApiCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean data) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Removes this card, and hides the PK holder once the
                                            // last card is gone.
                                            ll_pk_views.removeView(PKView.this);
                                            if (ll_pk_views.getChildCount() == 0) {
                                                ll_pk_holder.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                    dialogFragment.show(getChildFragmentManager(), "");
                }
            });
            // Part of each member's cached rank key, so rank history is tracked per campaign and
            // member.
            final int camId = data.get("campaign_id").getAsInt();
            JsonArray array = data.get("CampaignRecordMembers").getAsJsonArray();
            if (array != null && array.size() > 0) {
                // Every member row opens the same ranking page variant of this campaign.
                for (JsonElement e : array) {
                    View pk = getPKItem(context, e.getAsJsonObject(), camId);
                    addView(pk);
                    pk.setClickable(true);
                    pk.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), H5Activity.class);
                            intent.putExtra("url", MyApp.appConfig.getH5BaseUrl() + "pkdetail.html?rankflag=1&id=" + data.get("campaign_id"));
                            startActivity(intent);
                        }
                    });
                }
            }

            View lineView = new View(context);
            // Divider 2 px high with 30 px side margins, in raw pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
            params.setMargins(30, 0, 30, 0);
            lineView.setLayoutParams(params);
            lineView.setBackgroundColor(Color.parseColor("#dedede"));
            addView(lineView);
        }

        /**
         * Builds one member row with name, rank, a trend arrow and an avatar.
         */
        private View getPKItem(Context context, JsonObject data, int camId) {
            View view = View.inflate(context, R.layout.layout_record_pk_item, null);
            ((TextView) view.findViewById(R.id.tv_item_name)).setText(data.get("user_name").getAsString());
            TextView tvScore = (TextView) view.findViewById(R.id.tv_item_score);
            int no = data.get("no").getAsInt();
            // The value 99999 is shown as a "--" rank instead of a number.
            if (no == 99999) {
                tvScore.setText("第 -- 名");
            } else {
                tvScore.setText("第" + no + "名");
            }

            // 缓存上次名次，格式 "趋势:名次"，用于显示升降箭头
            final String key = "pk_score_history_" + camId + "_" + data.get("fdid").getAsInt();
            // The cached value is a one-character trend, a colon and a rank, such as "0:5".
            // Nothing cached means trend "0", which shows no arrow.
            String score = CacheUtils.getString(key);
            String f = "0";
            if (!TextUtils.isEmpty(score)) {
                // Starts from the previous trend, so an unchanged rank keeps its last arrow. For
                // example, "1:4" with rank 4 again still shows the up arrow.
                f = score.substring(0, 1);
                // substring(2) skips the trend character and the colon. With "0:5" and a new rank
                // 3 the trend becomes "1" (up). A new rank 6 makes it "2" (down).
                int s = Integer.parseInt(score.substring(2));
                if (no < s) {
                    f = "1";
                } else if (no > s) {
                    f = "2";
                }
            }
            // Stores the new trend and rank, such as "1:3", for the next comparison.
            CacheUtils.putString(key, f + ":" + no);
            if (!"0".equals(f)) {
                Drawable drawable = context.getResources().getDrawable(
                        "1".equals(f) ? R.drawable.icon_record_up : R.drawable.icon_record_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvScore.setCompoundDrawables(null, null, drawable, null);
            }
            // The avatar is loaded as a bitmap straight into the row's head image view.
            Glide.with(context).load(data.get("img").getAsString()).asBitmap().into((ImageView) view.findViewById(R.id.iv_item_head));
            return view;
        }
    }

    /**
     * Shows progress for the first unfinished task of type 1 and the action or countdown for the
     * first unfinished task of type 2. A task counts as unfinished when its finish date is empty.
     */
    private void showPKTasks(final ChallengeDetailTaskListItemBean[] data) {
        layout_record_challenge.findViewById(R.id.ll_progress_holder).setVisibility(View.VISIBLE);
        ChallengeDetailTaskListItemBean taskType1 = null;
        ChallengeDetailTaskListItemBean taskType2 = null;
        // Takes the first unfinished type 1 task in list order. Later ones are ignored.
        for (ChallengeDetailTaskListItemBean task : data) {
            if (task.getTask_type() == 1 && TextUtils.isEmpty(task.getFinish_dt())) {
                taskType1 = task;
                break;
            }
        }
        for (ChallengeDetailTaskListItemBean task : data) {
            if (task.getTask_type() == 2 && TextUtils.isEmpty(task.getFinish_dt())) {
                taskType2 = task;
                break;
            }
        }
        if (taskType1 != null) {
            layout_record_challenge.findViewById(R.id.ll_pk_task_type_1).setVisibility(View.VISIBLE);
            ((TextView) layout_record_challenge.findViewById(R.id.tv_progress_des)).setText(taskType1.getTask_desc());
            ProgressBar progressBar = (ProgressBar) layout_record_challenge.findViewById(R.id.pb_progress);
            // The bar uses target as its maximum. The text shows the same numbers as
            // "actual/target", for example 3/21.
            progressBar.setMax(taskType1.getTarget());
            progressBar.setProgress(taskType1.getActual());
            ((TextView) layout_record_challenge.findViewById(R.id.tv_progress)).setText(taskType1.getActual() + "/" + taskType1.getTarget());
        }

        if (taskType2 != null) {
            layout_record_challenge.findViewById(R.id.ll_pk_task_type_2).setVisibility(View.VISIBLE);
            ((TextView) layout_record_challenge.findViewById(R.id.tv_should_do_des)).setText(taskType2.getTask_desc());
            // Remaining hours are split into days and hours. For example, 50 hours reads as 2 days
            // 2 hours.
            if (taskType2.getHour() > 0) {
                layout_record_challenge.findViewById(R.id.fl_progress_four_time_back_holder).setVisibility(View.VISIBLE);
                ((TextView) layout_record_challenge.findViewById(R.id.tv_progress_four_back_time)).setText("距可完成倒计时" + taskType2.getHour() / 24 + "天" + taskType2.getHour() % 24 + "小时");
            } else {
                final TextView tvTakePic = (TextView) layout_record_challenge.findViewById(R.id.tv_take_pic);
                tvTakePic.setVisibility(View.VISIBLE);
                // With no wait left, the take-photo action starts the camera with the challenge
                // request code handled in onActivityResult.
                tvTakePic.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(TakePhotoActivity.getIntentInstance(getActivity(),
                                false, 4), PK_TASK_SHARE);
                    }
                });
            }
        }
    }

    /**
     * Stores the challenge data, fetches the success statistics for its apply id and date range,
     * and then opens the certificate dialog with a head image.
     */
    private void showCert(final ChallengeDetailTitleDataBean data) {

        challengeDetailTitleDataBean = data;

        HttpParams params = new HttpParams("apply_id", String.valueOf(data.getId()));
        params.put("camp_begin", data.getCamp_begin());
        params.put("camp_end", data.getCamp_end());
        // The statistics bean is stored before posting, because showSucessCertificateDialog reads
        // both fields.
        ApiUtil.requestApi(ApiRequest.ADV_CAMPAIGN_STATISTICS, params, new ApiCallback<ChallengeSucessCertificateScoreBean>() {
            @Override
            public void onSuccess(final ChallengeSucessCertificateScoreBean data) {
                challengeSucessCertificateScoreBean = data;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the dialog when the activity is already gone.
                        if (getActivity() == null || getActivity().isDestroyed()) {
                            return;
                        }
                        // Without a family image the bundled default bitmap is used. Otherwise
                        // Glide delivers the bitmap to mGetHeadBitmapTarget, which opens the
                        // dialog.
                        if (TextUtils.isEmpty(data.getFamily_img())) {
                            showSucessCertificateDialog(BitmapFactory.
                                    decodeResource(getResources(), R.mipmap.icon_normal_imag));
                        } else {
                            Glide.with(getContext()).load(data.getFamily_img()).asBitmap().into(mGetHeadBitmapTarget);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the certificate dialog from the stored statistics and title and wires it to mHanlder.
     * Keeping the reference lets message 4 dismiss it.
     */
    private void showSucessCertificateDialog(Bitmap headBitmap) {
        final ChallengeSucessCertificateDialog dailog = ChallengeSucessCertificateDialog.getInstance(challengeSucessCertificateScoreBean,
                challengeDetailTitleDataBean.getTitle());
        dailog.setHeadBitmap(headBitmap);
        dailog.setHandler(mHanlder);
        dailog.show(getFragmentManager(), "");
        mCombinePicLoadingDialog = dailog;
    }

    /**
     * Receives messages from the certificate dialog. Message 3 shares an image file, message 4
     * closes the dialog, and other codes are ignored.
     */
    private Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    try {
                        Intent shareIntent = new Intent();
                        // arg1 carries the tapped share view's id. The chat-share id selects one
                        // fixed component of the external app, and any other id selects its second
                        // share screen.
                        if (msg.arg1 == R.id.iv_share_wechat) {
                            ComponentName comp = new ComponentName("com.tencent.mm",
                                    "com.tencent.mm.ui.tools.ShareImgUI");// 微信好友
                            shareIntent.setComponent(comp);
                        } else {
                            ComponentName comp = new ComponentName("com.tencent.mm",
                                    "com.tencent.mm.ui.tools.ShareToTimeLineUI");// 微信朋友圈
                            shareIntent.setComponent(comp);
                        }
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.setType("image/*");
                        // obj must be the image File, which is turned into a content Uri for the
                        // send intent.
                        File imageFile = (File) msg.obj;
                        Uri uri = FileUtils.getImageContentUri(getContext(), imageFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(shareIntent);
                    } catch (ActivityNotFoundException ex) {
                        ToastUtils
                                .showToast(getResources().getString(R.string.rank_share_no_weichat));
                    }
                    break;
                case 4:
                    // The null check makes repeated close messages harmless, and clearing the
                    // field drops the old dialog.
                    if (mCombinePicLoadingDialog != null) {
                        mCombinePicLoadingDialog.dismiss();
                        mCombinePicLoadingDialog = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Glide delivers the loaded family image here, and the certificate dialog opens with it.
     */
    private SimpleTarget<Bitmap> mGetHeadBitmapTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
            showSucessCertificateDialog(bitmap);
        }
    };
}
