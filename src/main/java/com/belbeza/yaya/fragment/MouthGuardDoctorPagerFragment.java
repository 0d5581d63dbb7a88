/*
 * Shows one page of a brushing-status board with three horizontal lists (not brushed, below
 * standard, brushed well), each with a count title and a button that sends a reminder or a like.
 * On startup and on every refresh, a count request runs first; only when it returns code "200"
 * does it fill the titles and chain into the list request, whose result feeds setData. Reminder
 * clicks go through the base class's postLoadData: an info request opens a confirm dialog, and
 * confirming sends a second request whose type code is the first one plus 3 (or plus 1 for the
 * all-lists button). The three adapters' all-noticed flags, plus the loaded bean, decide whether
 * each button and the all-lists button stay clickable.
 */
package com.belbeza.yaya.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.adapter.MouthGuardDoctorItemAdapter;
import com.belbeza.yaya.bean.AddRemindRequestBean;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.bean.MouthGuardDoctorPagerRequestBean;
import com.belbeza.yaya.bean.MouthGuradDoctorItemDataBean;
import com.belbeza.yaya.bean.RemindInfoBean;
import com.belbeza.yaya.bean.SelectedWardFamilyCountBean;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Handles both pull-to-refresh and clicks on the reminder buttons and the retry frame.
 */
public class MouthGuardDoctorPagerFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    private TextView mTvNoBrush, mTvNoQualified, mTvQualified;

    private RecyclerView mRcListNoBrush, mRcListNoQualified, mRcListQualified;

    private ScrollView mScrollRoot;
    /**
     * Page index read from the arguments; it picks the number sent in each request body and is
     * handed to the adapters and dialogs.
     */
    private int mWitchPage = 0;

    private static final String WITCH_PAGE = "witch_page";

    private MouthGuradDoctorItemDataBean mMouthGuardDoctorDataBean;

    private TextView mTvNoBrushTitle, mBrushNoQualifiedTitle, mBrushQualifiedTitle;

    /**
     * Used as both the request tag and the cache key for the count and list requests.
     */
    private static final String REQUEST_TAG = "mouth_guard_doctor";

    /**
     * Built in onActivityCreated, so they are null before then; each carries an all-noticed flag
     * that the button logic reads and writes.
     */
    private MouthGuardDoctorItemAdapter mNoBrushAdapter, mNoQualifiedAdapter, mQualifiedAdapter;

    private SwipeRefreshLayout mSwRefresh;

    private FrameLayout mFlRefresh;
    /**
     * One-tap button that sends the default reminder to every list; its text, colour and
     * clickability are recomputed in setData and changeAllNoticeTextState.
     */
    private TextView mTvNoticeAll;

    //提醒未刷牙
    private static final int NOBRUSH_NOTICE = 100;
    //提醒刷牙质量不合格
    private static final int BRUSH_NOQUALITIFY = 101;
    //提醒刷牙质量合格
    private static final int BRUSH_QUALITIFY = 102;
    //提醒所有
    private static final int BRUSH_NOTICE_ALL = 106;

    private TextView mTvNoticeNoBrush;

    private TextView mTvNoticeBrushNoQualified;

    private TextView mTvNoticeBrushQualified;

    /**
     * Layout texts of the three buttons, captured before anything changes them, so setData can
     * restore them after a refresh that finds reminders still pending.
     */
    private CharSequence mNoticeNoBrushText, mNoticeNoQualifiedText, mNoticeQualifiedText;

    private String mToken;

    /**
     * Type code of the pending per-list send (103, 104 or 105); the confirm callbacks read this
     * field when they run, not a captured copy, so the last info response decides which case
     * handles the send.
     */
    private int mNotice;

    /**
     * Created lazily and reused for every send request; shown on confirm and hidden on a send
     * result or any load error.
     */
    private LoadingDialogFragment mNoticeDialog;

    /**
     * The only place the page index is put into the arguments, so create this fragment through
     * here; onCreate reads the arguments without a null check.
     */
    public static Fragment getInstance(int witchPage) {
        MouthGuardDoctorPagerFragment mouthGuardDoctorPagerFragment = new MouthGuardDoctorPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(WITCH_PAGE, witchPage);
        mouthGuardDoctorPagerFragment.setArguments(bundle);
        return mouthGuardDoctorPagerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWitchPage = getArguments().getInt(WITCH_PAGE);
        // Cached login token; the code appends it to every request URL it builds itself.
        mToken = CacheUtils.getString(getActivity(), "token");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mouth_guard_doctor_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRcListNoBrush = view.findViewById(R.id.rc_list_nobrush);
        mRcListNoQualified = view.findViewById(R.id.rc_list_noqualified);
        mRcListQualified = view.findViewById(R.id.rc_list_qualified);
        // Each list scrolls sideways inside the vertical ScrollView.
        mRcListNoBrush.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mRcListQualified.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mRcListNoQualified.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mTvNoBrush = view.findViewById(R.id.tv_no_brush);
        mTvNoQualified = view.findViewById(R.id.tv_no_qualified);
        mTvQualified = view.findViewById(R.id.tv_qualified);
        mScrollRoot = view.findViewById(R.id.scroll_holder);
        mTvNoBrushTitle = view.findViewById(R.id.tv_nobrush_title);
        mBrushNoQualifiedTitle = view.findViewById(R.id.tv_brush_noqualified_title);
        mBrushQualifiedTitle = view.findViewById(R.id.tv_brush_qualified_title);
        mTvNoticeNoBrush = view.findViewById(R.id.tv_notice_nobrush);
        mTvNoticeBrushNoQualified = view.findViewById(R.id.tv_notice_brush_noqualified);
        mTvNoticeBrushQualified = view.findViewById(R.id.tv_notice_brush_qualified);
        // Reads the texts before any click or data load can replace them with the noticed text.
        mNoticeNoBrushText = mTvNoticeNoBrush.getText();
        mNoticeNoQualifiedText = mTvNoticeBrushNoQualified.getText();
        mNoticeQualifiedText = mTvNoticeBrushQualified.getText();
        mTvNoticeNoBrush.setOnClickListener(this);
        mTvNoticeBrushNoQualified.setOnClickListener(this);
        mTvNoticeBrushQualified.setOnClickListener(this);
        mSwRefresh = view.findViewById(R.id.sw_refresh);
        mFlRefresh = view.findViewById(R.id.fl_refresh);
        mTvNoticeAll = view.findViewById(R.id.tv_notice_all);
        mTvNoticeAll.setOnClickListener(this);
        mFlRefresh.setOnClickListener(this);
        // Spinner tuning: a 100-pixel pull triggers a refresh, and the spinner stops 200 pixels
        // down; setSize is called twice and the later DEFAULT is the one in effect.
        mSwRefresh.setColorSchemeColors(getResources().getColor(R.color.color_bg_title));
        mSwRefresh.setSize(SwipeRefreshLayout.LARGE);
        mSwRefresh.setOnRefreshListener(this);
        mSwRefresh.setDistanceToTriggerSync(100);
        mSwRefresh.setProgressViewEndTarget(false, 200);
        mSwRefresh.setRefreshing(false);
        mSwRefresh.setSize(SwipeRefreshLayout.DEFAULT);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The third argument is the list index (0 not brushed, 1 below standard, 2 brushed well),
        // the same index onActivityResult's request codes 0–2 use.
        mNoBrushAdapter = new MouthGuardDoctorItemAdapter(this, mWitchPage, 0);
        mNoQualifiedAdapter = new MouthGuardDoctorItemAdapter(this, mWitchPage, 1);
        mQualifiedAdapter = new MouthGuardDoctorItemAdapter(this, mWitchPage, 2);
        mRcListNoBrush.setAdapter(mNoBrushAdapter);
        mRcListNoQualified.setAdapter(mNoQualifiedAdapter);
        mRcListQualified.setAdapter(mQualifiedAdapter);
        // Starts the chain only once the adapters exist, because setData and the state helpers
        // call into them without null checks; the loading dialog is dismissed in setData or
        // setErrorData.
        showLoadingDialog();
        initTitleData();
    }

    /**
     * Builds the request body with 7 for every page except page 1, which gets 1, plus the cached
     * user type; initData repeats the same choice.
     */
    private void initTitleData() {
        MouthGuardDoctorPagerRequestBean mouthGuardDoctorPagerRequestBean;
        if (mWitchPage != 1) {
            mouthGuardDoctorPagerRequestBean = new MouthGuardDoctorPagerRequestBean(7, CacheUtils.getInt("user_type"));
        } else {
            mouthGuardDoctorPagerRequestBean = new MouthGuardDoctorPagerRequestBean(1, CacheUtils.getInt("user_type"));
        }
        getSelectedWardFamilyCount(Constant.SELECT_WARD_FAMILY_COUNT + mToken,
                REQUEST_TAG, mouthGuardDoctorPagerRequestBean);
    }

    /**
     * Posts the body as JSON and, on code "200", writes the three counts into the titles, e.g. a
     * no_count of 4 gives 未刷牙(4); any other outcome goes to setErrorData without loading the
     * lists.
     */
    private void getSelectedWardFamilyCount(String requestUrl, String tag, MouthGuardDoctorPagerRequestBean mouthGuardDoctorPagerRequestBean) {
        String jsonParam = new Gson().toJson(mouthGuardDoctorPagerRequestBean);
        OkHttpUtils.post(requestUrl)
                .postJson(jsonParam)
                .tag(tag)
                .cacheKey(tag)
                .cacheMode(CacheMode.DEFAULT)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        // The callback can arrive after the screen is gone; returning early keeps
                        // it from touching views.
                        if (getActivity() == null || getActivity().isDestroyed()) {
                            return;
                        }
                        // An empty body, or a code other than "200", falls through to setErrorData
                        // below.
                        if (!TextUtils.isEmpty(s)) {
                            BaseBean baseBean = MyApp.getGson().fromJson(s, BaseBean.class);
                            if ("200".equals(baseBean.getCode())) {
                                SelectedWardFamilyCountBean selectedWardFamilyCountBean =
                                        MyApp.getGson().fromJson(s, SelectedWardFamilyCountBean.class);
                                mTvNoBrushTitle.setText("未刷牙(" + selectedWardFamilyCountBean.getData().getNo_count() + ")");
                                mBrushNoQualifiedTitle.setText("刷牙不达标(" + selectedWardFamilyCountBean.getData().getBad_count() + ")");
                                mBrushQualifiedTitle.setText("刷得漂亮！(" + selectedWardFamilyCountBean.getData().getGood_count() + ")");
                                // The list request is started only after the titles are set, so
                                // the counts and lists come from the same refresh cycle.
                                initData();
                                return;
                            }
                        }
                        setErrorData();
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // This path checks isDetached instead of isDestroyed before it reaches
                        // setErrorData.
                        if (getActivity() == null || isDetached()) {
                            return;
                        }
                        setErrorData();
                    }
                });
    }


    //请求列表数据
    private void initData() {
        // Fetches the three lists with the same page-dependent body as initTitleData and stores
        // the parsed result as the current data.
        MouthGuardDoctorPagerRequestBean mouthGuardDoctorPagerRequestBean;
        if (mWitchPage != 1) {
            mouthGuardDoctorPagerRequestBean = new MouthGuardDoctorPagerRequestBean(7, CacheUtils.getInt("user_type"));
        } else {
            mouthGuardDoctorPagerRequestBean = new MouthGuardDoctorPagerRequestBean(1, CacheUtils.getInt("user_type"));
        }
        String jsonParams = new Gson().toJson(mouthGuardDoctorPagerRequestBean);
        OkHttpUtils.post(Constant.MOUTH_GUARD_DOCTOR + mToken)
                .postJson(jsonParams)
                .tag(REQUEST_TAG)
                .cacheKey(REQUEST_TAG)
                .cacheMode(CacheMode.DEFAULT)
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        if (getActivity() == null || getActivity().isDestroyed()) {
                            return;
                        }
                        MouthGuradDoctorItemDataBean mouthDoctorDataBean =
                                Tools.dealWithData(s, MouthGuradDoctorItemDataBean.class);
                        if (!(mouthDoctorDataBean == null)) {
                            // A non-null previous bean means this is a refresh, not the first
                            // load, so only then is the success toast shown.
                            if (mMouthGuardDoctorDataBean != null) {
                                ToastUtils.showToast("刷新成功");
                            }
                            mMouthGuardDoctorDataBean = mouthDoctorDataBean;
                            setData();
                        } else {
                            setErrorData();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        if (getActivity() == null || isDetached()) {
                            return;
                        }
                        setErrorData();
                    }
                });
    }

    //设置数据
    private void setData() {
        // The loading dialog is dismissed first, so even with no data the spinner is not left
        // showing.
        dissMissLoadingDialog();
        // Returning here leaves the refresh spinner running; the callers set the bean to a
        // non-null value before calling, so this guard is not reached by them.
        if (mMouthGuardDoctorDataBean == null) {
            return;
        }
        mSwRefresh.setRefreshing(false);
        mFlRefresh.setVisibility(View.GONE);
        mScrollRoot.setVisibility(View.VISIBLE);
        mTvNoticeAll.setVisibility(View.VISIBLE);
        // An empty list shows its placeholder text and disables its button, and its adapter is
        // marked noticed so it does not hold the all-lists button enabled.
        if (mMouthGuardDoctorDataBean.getNolist().size() == 0) {
            mRcListNoBrush.setVisibility(View.GONE);
            mTvNoBrush.setVisibility(View.VISIBLE);
            mTvNoticeNoBrush.setClickable(false);
            mTvNoticeNoBrush.setTextColor(Color.parseColor("#97dbd4"));
            mNoBrushAdapter.setHasAllNoticed(true);
        } else {
            mRcListNoBrush.setVisibility(View.VISIBLE);
            mTvNoBrush.setVisibility(View.GONE);
            mNoBrushAdapter.notifyDataChange(mMouthGuardDoctorDataBean.getNolist());
            // getNoRemind of 0 is taken to mean nobody in this list is left to remind, so the
            // button is switched to its noticed state; any other value restores the saved text and
            // colour and re-enables it.
            if (mMouthGuardDoctorDataBean.getNoRemind() == 0) {
                changeNoticeNoBrushTextState();
                mNoBrushAdapter.setHasAllNoticed(true);
            } else {
                mTvNoticeNoBrush.setClickable(true);
                mTvNoticeNoBrush.setText(mNoticeNoBrushText);
                mTvNoticeNoBrush.setTextColor(getResources().getColor(R.color.color_bg_title));
                mNoBrushAdapter.setHasAllNoticed(false);
            }
        }
        // Same rules for the below-standard list, driven by getBadRemind.
        if (mMouthGuardDoctorDataBean.getBadlist().size() == 0) {
            mRcListNoQualified.setVisibility(View.GONE);
            mTvNoQualified.setVisibility(View.VISIBLE);
            mTvNoticeBrushNoQualified.setClickable(false);
            mTvNoticeBrushNoQualified.setTextColor(Color.parseColor("#97dbd4"));
            mNoQualifiedAdapter.setHasAllNoticed(true);
        } else {
            mRcListNoQualified.setVisibility(View.VISIBLE);
            mTvNoQualified.setVisibility(View.GONE);
            mNoQualifiedAdapter.notifyDataChange(mMouthGuardDoctorDataBean.getBadlist());
            if (mMouthGuardDoctorDataBean.getBadRemind() == 0) {
                changeNoticeNoQualifiedTextState();
                mNoQualifiedAdapter.setHasAllNoticed(true);
            } else {
                mTvNoticeBrushNoQualified.setClickable(true);
                mTvNoticeBrushNoQualified.setText(mNoticeNoQualifiedText);
                mTvNoticeBrushNoQualified.setTextColor(getResources().getColor(R.color.color_bg_title));
                mNoQualifiedAdapter.setHasAllNoticed(false);
            }
        }
        // Same rules for the brushed-well list, driven by getGoodRemind; its noticed text is 已点赞
        // rather than 已提醒.
        if (mMouthGuardDoctorDataBean.getGoodlist().size() == 0) {
            mRcListQualified.setVisibility(View.GONE);
            mTvQualified.setVisibility(View.VISIBLE);
            mTvNoticeBrushQualified.setClickable(false);
            mTvNoticeBrushQualified.setTextColor(Color.parseColor("#97dbd4"));

            mQualifiedAdapter.setHasAllNoticed(true);

        } else {
            mRcListQualified.setVisibility(View.VISIBLE);
            mTvQualified.setVisibility(View.GONE);
            mQualifiedAdapter.notifyDataChange(mMouthGuardDoctorDataBean.getGoodlist());
            if (mMouthGuardDoctorDataBean.getGoodRemind() == 0) {
                changeNoticeQualifiedTextState();
                mQualifiedAdapter.setHasAllNoticed(true);
            } else {
                mTvNoticeBrushQualified.setClickable(true);
                mTvNoticeBrushQualified.setText(mNoticeQualifiedText);
                mTvNoticeBrushQualified.setTextColor(getResources().getColor(R.color.color_bg_title));
                mQualifiedAdapter.setHasAllNoticed(false);
            }
        }
        //判断所有全部点赞，或者提醒的状态。
        if (mMouthGuardDoctorDataBean.getNolist().size() == 0 && mMouthGuardDoctorDataBean.getBadlist().size() == 0 && mMouthGuardDoctorDataBean.getGoodlist().size() == 0) {
            mTvNoticeAll.setBackgroundColor(Color.parseColor("#97dbd4"));
            mTvNoticeAll.setText("一键默认提醒");
            mTvNoticeAll.setClickable(false);
        } else {
            // The all-lists button is enabled only if at least one adapter still reports
            // not-all-noticed; this reads the flags the three branches above just set.
            if (mNoBrushAdapter.isHasAllNoticed() && mNoQualifiedAdapter.isHasAllNoticed() && mQualifiedAdapter.isHasAllNoticed()) {
                mTvNoticeAll.setBackgroundColor(Color.parseColor("#97dbd4"));
                mTvNoticeAll.setText("已提醒");
                mTvNoticeAll.setClickable(false);
            } else {
                mTvNoticeAll.setBackgroundColor(getResources().getColor(R.color.color_bg_title));
                mTvNoticeAll.setText("一键默认提醒");
                mTvNoticeAll.setClickable(true);

            }
        }
        // Posting lets the scroll run after the new list contents are laid out, so the page lands
        // at the top.
        mScrollRoot.post(new Runnable() {
            @Override
            public void run() {
                mScrollRoot.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Shared failure path for both requests and for a null parse result.
     */
    private void setErrorData() {
        dissMissLoadingDialog();
        // With no data yet, the retry frame is shown; with earlier data, the old lists stay
        // visible and only a failure toast appears.
        if (mMouthGuardDoctorDataBean == null) {
            mFlRefresh.setVisibility(View.VISIBLE);
        }
        if (mMouthGuardDoctorDataBean != null) {
            ToastUtils.showToast("刷新失败");
        }
        mSwRefresh.setRefreshing(false);
        mScrollRoot.post(new Runnable() {
            @Override
            public void run() {
                mScrollRoot.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Clears the noticed flags so that setData works them out again from the fresh response; no
     * loading dialog is shown here because the swipe spinner is already visible.
     */
    @Override
    public void onRefresh() {
        if(mNoBrushAdapter != null){
            mNoBrushAdapter.setHasAllNoticed(false);

        }
        if(mNoQualifiedAdapter != null){
            mNoQualifiedAdapter.setHasAllNoticed(false);

        }
        if(mQualifiedAdapter != null){
            mQualifiedAdapter.setHasAllNoticed(false);
        }
        initTitleData();
    }

    //显示提醒dialog
    private void showNoticeDialog() {
        // Lazy creation means the same instance is shown on every send.
        if (mNoticeDialog == null) {
            mNoticeDialog = LoadingDialogFragment.getInstance(R.string.notice_guard);
        }
        mNoticeDialog.show(getChildFragmentManager(), "");
    }

    //关闭提醒dialog
    private void hideNoticeDialog() {
        // The isAdded check avoids dismissing a dialog that was never shown or has already been
        // closed.
        if (mNoticeDialog != null && mNoticeDialog.isAdded()) {
            mNoticeDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Each reminder button first asks the server for reminder info; the answer comes back in
        // getLoadDataSucess under the same type code.
        switch (v.getId()) {
            case R.id.tv_notice_all:
                // Sends 7 on page 0 and 1 otherwise, unlike the list requests, which key on page
                // 1; -1 in the second slot stands for all lists, while 1, 2 and 3 below pick
                // single lists.
                postLoadData(BRUSH_NOTICE_ALL, Constant.REMIND_INFO, MyApp.getGson().toJson(new AddRemindRequestBean(mWitchPage == 0 ?
                        7 : 1, -1, "")));
                break;
            case R.id.tv_notice_nobrush:
                postLoadData(NOBRUSH_NOTICE, Constant.REMIND_INFO, MyApp.getGson().toJson(new AddRemindRequestBean(mWitchPage == 0 ?
                        7 : 1, 1, "")));
                break;
            case R.id.tv_notice_brush_noqualified:
                postLoadData(BRUSH_NOQUALITIFY, Constant.REMIND_INFO, MyApp.getGson().toJson(new AddRemindRequestBean(mWitchPage == 0 ?
                        7 : 1, 2, "")));
                break;
            case R.id.tv_notice_brush_qualified:
                postLoadData(BRUSH_QUALITIFY, Constant.REMIND_INFO, MyApp.getGson().toJson(new AddRemindRequestBean(mWitchPage == 0 ?
                        7 : 1, 3, "")));
                break;
            // Retry after a failed first load runs the same chain as startup, with the loading
            // dialog.
            case R.id.fl_refresh:
                showLoadingDialog();
                initTitleData();
                break;
        }
    }


    @Override
    protected void getLoadDataSucess(int type, JsonElement jsonElement) {
        switch (type) {
            case NOBRUSH_NOTICE:
                //未刷牙提醒。
                RemindInfoBean remindInfoBean = MyApp.getGson().fromJson(jsonElement, RemindInfoBean.class);
                // Stored before the dialog opens, so confirming sends with code 103 and the result
                // lands in the NOBRUSH_NOTICE + 3 case.
                mNotice = NOBRUSH_NOTICE + 3;
                DoctorNoticeDiaolgFragment doctorNoticeDiaolgFragment = DoctorNoticeDiaolgFragment.getInstance(mWitchPage, 0, 1, remindInfoBean);
                doctorNoticeDiaolgFragment.show(getChildFragmentManager());
                // The dialog was created with list index 0; the send adds one to the dialog's
                // noticeType to get the list code, and passes the dialog's page to choose between
                // 7 and 1.
                doctorNoticeDiaolgFragment.setOnCertainClickListener(new DoctorNoticeDiaolgFragment.OnCertainClickListener() {
                    @Override
                    public void onCertainClickListener(String remark, int witchPage, int noticeType) {
                        showNoticeDialog();
                        // Posts to the per-type endpoint with the remark entered in the dialog;
                        // the notice dialog stays up until the result or an error hides it.
                        postLoadData(mNotice, Constant.ADD_REMIND_FOR_TYPE, MyApp.getGson().toJson(new AddRemindRequestBean(witchPage == 0 ?
                                7 : 1, noticeType + 1, remark)));
                    }
                });
                break;
            case BRUSH_NOQUALITIFY:
                //刷牙未达标提醒。
                RemindInfoBean remindInfoBean1 = MyApp.getGson().fromJson(jsonElement, RemindInfoBean.class);
                mNotice = BRUSH_NOQUALITIFY + 3;
                DoctorNoticeDiaolgFragment doctorNoticeDiaolgFragment1 = DoctorNoticeDiaolgFragment.getInstance(mWitchPage, 1, 1, remindInfoBean1);
                doctorNoticeDiaolgFragment1.show(getChildFragmentManager());
                doctorNoticeDiaolgFragment1.setOnCertainClickListener(new DoctorNoticeDiaolgFragment.OnCertainClickListener() {
                    @Override
                    public void onCertainClickListener(String remark, int witchPage, int noticeType) {
                        showNoticeDialog();
                        postLoadData(mNotice, Constant.ADD_REMIND_FOR_TYPE, MyApp.getGson().toJson(new AddRemindRequestBean(witchPage == 0 ?
                                7 : 1, noticeType + 1, remark)));
                    }
                });
                break;
            case BRUSH_QUALITIFY:
                //刷牙合格提醒。
                RemindInfoBean remindInfoBean2 = MyApp.getGson().fromJson(jsonElement, RemindInfoBean.class);
                mNotice = BRUSH_QUALITIFY + 3;
                DoctorNoticeDiaolgFragment doctorNoticeDiaolgFragment2 = DoctorNoticeDiaolgFragment.getInstance(mWitchPage, 2, 1, remindInfoBean2);
                doctorNoticeDiaolgFragment2.show(getChildFragmentManager());
                doctorNoticeDiaolgFragment2.setOnCertainClickListener(new DoctorNoticeDiaolgFragment.OnCertainClickListener() {
                    @Override
                    public void onCertainClickListener(String remark, int witchPage, int noticeType) {
                        showNoticeDialog();
                        postLoadData(mNotice, Constant.ADD_REMIND_FOR_TYPE, MyApp.getGson().toJson(new AddRemindRequestBean(witchPage == 0 ?
                                7 : 1, noticeType + 1, remark)));
                    }
                });
                break;
            // A successful send disables this list's button, then marks its adapter noticed;
            // changeNoticeNoBrushTextState may then disable the all-lists button.
            case NOBRUSH_NOTICE + 3:
                hideNoticeDialog();
                changeNoticeNoBrushTextState();
                ToastUtils.showToast("提醒成功");
                mNoBrushAdapter.setHasAllNoticed(true);
                break;
            case BRUSH_NOQUALITIFY + 3:
                hideNoticeDialog();
                changeNoticeNoQualifiedTextState();
                ToastUtils.showToast("提醒成功");
                mNoQualifiedAdapter.setHasAllNoticed(true);
                break;
            case BRUSH_QUALITIFY + 3:
                hideNoticeDialog();
                changeNoticeQualifiedTextState();
                ToastUtils.showToast("点赞成功");
                mQualifiedAdapter.setHasAllNoticed(true);
                break;
            // The all-lists info response carries member and family totals, e.g. 12 and 5 give
            // 共12个成员,5个家庭 in the confirm dialog.
            case BRUSH_NOTICE_ALL:
                final NormalDialogFragment normalDialogFragment;
                hideNoticeDialog();
                RemindInfoBean remindInfoBeanAll = MyApp.getGson().fromJson(jsonElement, RemindInfoBean.class);
                normalDialogFragment = NormalDialogFragment.getInstance("确认一键发送默认提醒给所有人?",
                        "共" + remindInfoBeanAll.getFd_count() + "个成员," + remindInfoBeanAll.getF_count() + "个家庭",
                        "发送", "取消");
                normalDialogFragment.show(getChildFragmentManager(), "");
                // Confirming posts to the all-lists endpoint with type 107, which the next case
                // handles.
                normalDialogFragment.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClickListen() {
                        showNoticeDialog();
                        postLoadData(BRUSH_NOTICE_ALL + 1, Constant.ADD_REMIND_FOR_ALL, MyApp.getGson().toJson(new AddRemindRequestBean(mWitchPage == 0 ?
                                7 : 1, -1, "")));
                    }
                });
                break;
            // After a successful send to everyone, every button and adapter is set to noticed; the
            // helpers skip buttons of lists that loaded empty.
            case BRUSH_NOTICE_ALL + 1:
                hideNoticeDialog();
                mTvNoticeAll.setBackgroundColor(Color.parseColor("#97dbd4"));
                mTvNoticeAll.setClickable(false);
                mTvNoticeAll.setText("已提醒");
                ToastUtils.showToast("提醒成功");
                changeNoticeNoBrushTextState();
                changeNoticeNoQualifiedTextState();
                changeNoticeQualifiedTextState();
                mNoBrushAdapter.setHasAllNoticed(true);
                mNoQualifiedAdapter.setHasAllNoticed(true);
                mQualifiedAdapter.setHasAllNoticed(true);
                break;
        }
    }


    //将提醒第三个设置为不可点，灰色
    private void changeNoticeQualifiedTextState() {
        // Skips an empty list so its already disabled button keeps its text; with no data loaded
        // yet the guard does not apply and the button is updated.
        if (mMouthGuardDoctorDataBean != null && mMouthGuardDoctorDataBean.getGoodlist().size() == 0) {
            return;
        }
        mTvNoticeBrushQualified.setText("已点赞");
        mTvNoticeBrushQualified.setClickable(false);
        mTvNoticeBrushQualified.setTextColor(Color.parseColor("#97dbd4"));
        mQualifiedAdapter.setHasAllNoticed(true);
        changeAllNoticeTextState();

    }

    //将刷牙未达标第二个设置为不可点击，灰色
    private void changeNoticeNoQualifiedTextState() {
        // Same guard and steps as the brushed-well helper, for the below-standard list and its 已提醒
        // text.
        if (mMouthGuardDoctorDataBean != null && mMouthGuardDoctorDataBean.getBadlist().size() == 0) {
            return;
        }
        mTvNoticeBrushNoQualified.setClickable(false);
        mTvNoticeBrushNoQualified.setText("已提醒");
        mTvNoticeBrushNoQualified.setTextColor(Color.parseColor("#97dbd4"));
        mNoQualifiedAdapter.setHasAllNoticed(true);
        changeAllNoticeTextState();
    }

    //将未刷牙第一个设置为不可点击，灰色
    private void changeNoticeNoBrushTextState() {
        // Same guard and steps for the not-brushed list.
        if (mMouthGuardDoctorDataBean != null && mMouthGuardDoctorDataBean.getNolist().size() == 0) {
            return;
        }
        mTvNoticeNoBrush.setClickable(false);
        mTvNoticeNoBrush.setText("已提醒");
        mTvNoticeNoBrush.setTextColor(Color.parseColor("#97dbd4"));
        mNoBrushAdapter.setHasAllNoticed(true);
        changeAllNoticeTextState();
    }

    /**
     * Only ever disables the all-lists button; re-enabling happens only in setData.
     */
    private void changeAllNoticeTextState(){
        //判断所有全部点赞，或者提醒的状态。
        if(mNoBrushAdapter == null || mNoQualifiedAdapter == null || mQualifiedAdapter == null){
            return;
        }
        // Needs all three flags true, e.g. after sending to two lists while the third still has
        // people to remind, the button stays as it was.
        if (mNoBrushAdapter.isHasAllNoticed() && mNoQualifiedAdapter.isHasAllNoticed() && mQualifiedAdapter.isHasAllNoticed()) {
            mTvNoticeAll.setBackgroundColor(Color.parseColor("#97dbd4"));
            mTvNoticeAll.setText("已提醒");
            mTvNoticeAll.setClickable(false);
        }
    }

    /**
     * Every failed postLoadData type ends here: the notice dialog is hidden and a generic
     * no-network message is shown.
     */
    @Override
    protected void getLoadDateError(int i, Exception e) {
        hideNoticeDialog();
        ToastUtils.showToast(getResources().getString(R.string.no_net_work));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results can arrive before the adapters are built; returning early avoids calling into
        // null adapters, but the super call below is also skipped.
        if (mNoQualifiedAdapter == null || mQualifiedAdapter == null || mNoBrushAdapter == null) {
            return;
        }
        // Results other than RESULT_OK change nothing here and go straight to the super call.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request codes 0–2 and 10–12 both map to list index 0–2 (code minus 10 for the
                // second group) and mark that list as noticed.
                case 0:
                    changeNoticeNoBrushTextState();
                    mNoBrushAdapter.setHasAllNoticed(true);
                    break;
                case 1:
                    changeNoticeNoQualifiedTextState();
                    mNoQualifiedAdapter.setHasAllNoticed(true);
                    break;
                case 2:
                    changeNoticeQualifiedTextState();
                    mQualifiedAdapter.setHasAllNoticed(true);
                    break;
                case 10:
                    changeNoticeNoBrushTextState();
                    mNoBrushAdapter.setHasAllNoticed(true);
                    break;
                case 11:
                    changeNoticeNoQualifiedTextState();
                    mNoQualifiedAdapter.setHasAllNoticed(true);
                    break;
                case 12:
                    changeNoticeQualifiedTextState();
                    mQualifiedAdapter.setHasAllNoticed(true);
                    break;
            }
            // After one list changes, checks whether all three are now noticed and, if so,
            // disables the all-lists button.
            if (mNoBrushAdapter.isHasAllNoticed() && mNoQualifiedAdapter.isHasAllNoticed() && mQualifiedAdapter.isHasAllNoticed()) {
                mTvNoticeAll.setBackgroundColor(Color.parseColor("#97dbd4"));
                mTvNoticeAll.setClickable(false);
                mTvNoticeAll.setText("已提醒");
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards to each adapter that exists; before onActivityCreated none do, so the call then
     * does nothing.
     */
    public void toFinish(){
        if(mNoBrushAdapter != null){
            mNoBrushAdapter.toFinish();
        }
        if(mQualifiedAdapter != null){
            mQualifiedAdapter.toFinish();
        }
        if(mNoQualifiedAdapter != null){
            mNoQualifiedAdapter.toFinish();
        }
    }

}
