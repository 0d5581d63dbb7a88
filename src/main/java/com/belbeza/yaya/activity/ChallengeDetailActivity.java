/*
 * Shows the detail screen for one challenge: four task rows, deposit status and the certificate
 * and share actions. initData reads the token and activity id and requests title data. On success,
 * setTitleData caches the title bean, picks the in-progress, failed or succeeded layout from its
 * order status and fires a certificate request. Then a task-list request is posted, and
 * setTaskData binds the first four tasks. Clicks reach dealOtherClick through the tag stored on
 * tv_others. The certificate dialog receives MyHandler so it can post loading and share messages
 * back here.
 */
package com.belbeza.yaya.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.JsonElement;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.ChallengeDetailRequestBean;
import com.belbeza.yaya.bean.ChallengeDetailTaskListItemBean;
import com.belbeza.yaya.bean.ChallengeDetailTitleDataBean;
import com.belbeza.yaya.bean.ChallengeSucessCertificateRequestBean;
import com.belbeza.yaya.bean.ChallengeSucessCertificateScoreBean;
import com.belbeza.yaya.fragment.ChallengeSucessCertificateDialog;
import com.belbeza.yaya.fragment.LoadingDialogFragment;
import com.belbeza.yaya.h5.H5Activity;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.DateUtils;
import com.belbeza.yaya.utils.FileUtils;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.belbeza.yaya.view.CommonPopupWindow;
import com.belbeza.yaya.view.MoveStarView;
import com.belbeza.yaya.view.pullrefresh.PullToRefreshBase;
import com.belbeza.yaya.view.pullrefresh.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * @class describe 展示用户判断用户显示进度条，挑战成功，挑战失败界面的Activity
 */
public class ChallengeDetailActivity extends BaseAutoLayoutActivity implements View.OnClickListener, LoadingDialogFragment.OnLoadingDialogDismissListener {
    /**
     * Key used both for the launch intent extra and for the saved instance state bundle.
     */
    private static final String ACTIVITY_ID = "activity_id";
    /**
     * REFUND_MONEY to FAIL_SEE_REFOREGIFT and SUCCESS_SEE_FOREGIFT are tag values put on tv_others
     * and dispatched by dealOtherClick. REQUEST_CODE_QUIT_CHALLENGE is an activity request code
     * instead.
     */
    private static final int REFUND_MONEY = 0;
    private static final int SEE_CERTIFICATE = 1;
    private static final int QUIT_CHALLENGE_REFUND_MONEY = 2;
    private static final int FAIL_SEE_FOREGIFT = 5;
    private static final int FAIL_SEE_REFOREGIFT = 8;
    private static final int REQUEST_CODE_QUIT_CHALLENGE = 7;
    private static final int COUNT_DOWN = 0;
    /**
     * Request codes passed to postLoadData and switched on in getLoadDataSucess and
     * getLoadDateError. Each must stay distinct from the others, or a response would be routed to
     * the wrong branch.
     */
    private static final int GET_TITLE_DATA = 9;
    private static final int REQUEST_DETAIL_DATA = 10;
    /**
     * Bundle keys under which onSaveInstanceState stores the cached beans so that
     * onRestoreInstanceState can skip network requests.
     */
    private static final String CHALLENGE_DETAIL_REQUTST_TITLE = "request_title";
    private static final String CHALLENGE_DETAIL_USER_LIST = "user_list";
    private static final String CHALLENGE_SUCESS_CERTIFICATE_REQUEST = "request_sucess_data";
    /**
     * Request code for the EditSmileActivity launch; a RESULT_OK under it finishes this screen.
     */
    private static final int SHARE_SMILE = 6;
    /**
     * Message what values handled by handlerMessage. They are public so code outside this class
     * that holds the handler can use them.
     */
    public static final int SAHRE_PIC = 3;
    public static final int SHOW_COMBINE_PIC_LOADING_DIALOG = 4;
    private static final int FIRST_REQUEST_CERTIFICATE_DATA = 11;
    private static final int AGAIN_REQUEST_CERTIFICATE_DATA = 12;
    private static final int QUIT_MONEY = 13;
    private static final int SUCCESS_REFUND = 14;
    private static final String REQUST_QUIT_MONEY = "requst_quit_money";
    private static final int SUCCESS_SEE_FOREGIFT = 20;
    /**
     * Static, so it is shared by every instance of this activity. It is set from the intent in
     * initData (0 when the extra is missing) and from the bundle on restore.
     */
    public static int mActId;

    private LinearLayout mLlProgressOneHolder;
    private TextView mTvProgressOneState;
    private TextView mTvProgressOneDes;
    private LinearLayout mLlProgressTwoHodler;
    private TextView mTvProgressTwoState;
    private TextView mTvProgressTwoDes;
    private RelativeLayout mRlProgressThreeHolder;
    private LinearLayout mLlProgressThreeHolder;
    private TextView mTvProgressThreeState;
    private FrameLayout mFlProgressThreeTimeBackHolder;
    private TextView mTvProgressThreeDes;
    private TextView mTvProgressTimeBack;
    private RelativeLayout mRlProgressFourHodler;
    private LinearLayout mLlProgressFourHolder;
    private TextView mTvProgressFourState;
    private FrameLayout mFlProgressFourTImeBackHolder;
    private TextView mTvProgressFourDes;
    private TextView mTvProgressFourTimeBack;
    private TextView mTvChallengTime;
    private ImageView mIvProgressOne;
    private ImageView mIvProgressTwo;
    private ImageView mIvProgressThree;
    private ImageView mIvProgressFour;
    private RelativeLayout mRlTimeHolder;
    private TextView mTvChallengeDay;
    private ImageView mIvChallengResult;
    private TextView mTvChallengResultDes;
    private ProgressBar mPbProgress;
    private TextView mTvProgress;
    private TextView mTvChallengeShowCert;
    private TextView mTvDeposit;
    private TextView mTvRefundMoney;
    private FrameLayout mFlRootView;
    private View mDivide;
    private TextView mTvOthers;
    private TextView mTvSeeLagistics;
    private TextView mTvProgressTwoTakePic;
    private TextView mTvProgressThreeTakePic;
    private TextView mTvProgressFourTakePic;
    private MoveStarView mMoveStarView;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private Space mSpOne;
    private Space mSpTwo;
    private Space mSpThree;
    private Space mSpFour;
    private Space mSpFive;

    /**
     * Shown by requestTitleData only for non-pull-refresh loads and dismissed once the task data
     * or an error arrives.
     */
    private LoadingDialogFragment mLoadingDialog = LoadingDialogFragment.getInstance(R.string.activity_hospital_loading_data);
    /**
     * True while a pull-down refresh is in flight. Result handlers use it to choose between
     * completing the pull header with a toast and dismissing mLoadingDialog. setLastUpdateTime
     * resets it to false.
     */
    private boolean mIsRefreshing = false;


    /**
     * Set by setTitleData; null means the title must be fetched again. setTaskData and most click
     * paths read it.
     */
    private ChallengeDetailTitleDataBean mChallengeDetailTitleBean;
    private ChallengeDetailTaskListItemBean[] mChallengeDetailTaskListBean;
    /**
     * Created lazily and set to null by onLoadingDialogDismissListener, so each later use builds a
     * fresh dialog.
     */
    private LoadingDialogFragment mCombinePicLoadingDialog;
    /**
     * Null until a certificate request succeeds. A tap on the head holder while it is null
     * triggers the AGAIN request instead of opening the dialog.
     */
    private ChallengeSucessCertificateScoreBean mSucessScoreData;
    /**
     * Created in getSucessCertificateIcon, handed to the certificate dialog, and cleared with its
     * pending messages in toFinish.
     */
    private MyHandler mHanlder;
    /**
     * Glide target for the family avatar. On success it opens the certificate dialog with the
     * bitmap. On failure it toasts and clears the showing flag so a later tap can retry.
     */
    private SimpleTarget<Bitmap> mGetHeadBitmapTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            showSucessCertificateDialog(resource);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            ToastUtils.showToast("获取头像失败");
            mIsSucessCerticateDilaogShowing = false;
        }
    };
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Re-entry guard for opening the certificate dialog. It is set before the head image loads and
     * cleared once the dialog is shown or the load fails. Because it is static, initData resets it
     * for each new instance.
     */
    private static boolean mIsSucessCerticateDilaogShowing;
    private String mToken;

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Persists the activity id and the three cached beans so that a recreated activity can rebind
     * without refetching.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ACTIVITY_ID, mActId);
        outState.putParcelable(CHALLENGE_DETAIL_REQUTST_TITLE, mChallengeDetailTitleBean);
        outState.putParcelableArray(CHALLENGE_DETAIL_USER_LIST, mChallengeDetailTaskListBean);
        outState.putParcelable(CHALLENGE_SUCESS_CERTIFICATE_REQUEST, mSucessScoreData);
    }

    /**
     * Reloads the token and the cached beans. getParcelableArray returns Parcelable[], so
     * Arrays.copyOf with the typed array class builds the ChallengeDetailTaskListItemBean[] that a
     * direct cast could not. Then it refetches only what is missing: the title (followed by
     * tasks), the tasks alone, or nothing.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (TextUtils.isEmpty(mToken)) {
            mToken = CacheUtils.getString(this, "token");
        }
        if (savedInstanceState != null) {
            mActId = savedInstanceState.getInt(ACTIVITY_ID);
            mChallengeDetailTitleBean = savedInstanceState.getParcelable(CHALLENGE_DETAIL_REQUTST_TITLE);
            Parcelable[] taskList = savedInstanceState.getParcelableArray(CHALLENGE_DETAIL_USER_LIST);
            // A null array stays null, so the task list counts as missing and is requested again.
            mChallengeDetailTaskListBean = taskList == null ? null : Arrays.copyOf(taskList, taskList.length, ChallengeDetailTaskListItemBean[].class);
            mSucessScoreData = savedInstanceState.getParcelable(CHALLENGE_SUCESS_CERTIFICATE_REQUEST);
            if (mChallengeDetailTitleBean == null) {
                requestTitleData();
            } else {
                setTitleData(mChallengeDetailTitleBean);
                if (mChallengeDetailTaskListBean == null) {
                    postLoadData(REQUEST_DETAIL_DATA, Constant.CHALLENGE_DETAIL_TASK_LIST, MyApp.getGson().toJson(new ChallengeDetailRequestBean(String.valueOf(mActId), mChallengeDetailTitleBean.getId())));
                } else {
                    setTaskData(mChallengeDetailTaskListBean);
                }

            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Drops the reference when the combine-picture dialog closes, so the null checks elsewhere
     * create a new one next time.
     */
    @Override
    public boolean onLoadingDialogDismissListener() {
        mCombinePicLoadingDialog = null;
        return true;
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive. A
     * message that arrives after collection is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ChallengeDetailActivity> mActivity;

        public MyHandler(ChallengeDetailActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null) {
                return;
            }
            mActivity.get().handlerMessage(msg);
        }
    }

    /**
     * SHOW_COMBINE_PIC_LOADING_DIALOG creates the dialog if needed and shows it unless it is
     * already added. SAHRE_PIC acts only while that dialog reference exists: it dismisses the
     * dialog, then sends msg.obj, which must be a File, to an explicit external share component
     * chosen by msg.arg1.
     */
    private void handlerMessage(Message msg) {
        switch (msg.what) {
            case SHOW_COMBINE_PIC_LOADING_DIALOG:
                if (mCombinePicLoadingDialog == null) {
                    mCombinePicLoadingDialog = LoadingDialogFragment.getInstance(R.string.activity_challenge_detail_combine_pic);
                    mCombinePicLoadingDialog.setOnLoadingDialogDismissListener(this);
                }
                if (!mCombinePicLoadingDialog.isAdded()) {
                    mCombinePicLoadingDialog.show(getSupportFragmentManager(), "");
                }
                break;
            case SAHRE_PIC:
                if (mCombinePicLoadingDialog != null) {
                    if (mCombinePicLoadingDialog.isAdded()) {
                        mCombinePicLoadingDialog.dismiss();
                        mCombinePicLoadingDialog = null;
                    }
                    try {
                        Intent shareIntent = new Intent();
                        int shareType = msg.arg1;
                        File file = (File) msg.obj;
                        ComponentName comp;
                        // An arg1 equal to the iv_share_wechat view id selects the first share
                        // screen; any other value selects the second one.
                        if (shareType == R.id.iv_share_wechat) {
                            //分享到微信好友
                            comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");

                        } else {
                            //分享到微信朋友圈
                            comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                        }
                        shareIntent.setComponent(comp);
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // Runs the share target in its own task.
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.setType("image/*");
                        // The image is passed as a content URI built by FileUtils rather than as a
                        // raw file path.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getImageContentUri(ChallengeDetailActivity.this, file));
                        startActivity(shareIntent);
                    } catch (ActivityNotFoundException e) {
                        // Reached when the target component is not installed.
                        ToastUtils.showToast(getResources().getString(R.string.rank_share_no_weichat));
                    }
                }
                break;
        }
    }

    @Override
    protected int setRootView() {
        return R.layout.activity_challenge_detail;
    }

    /**
     * Builds the launch intent; initData reads the id back under the same key.
     */
    public static Intent getIntentInstance(Activity activity, int actId) {
        Intent intent = new Intent(activity, ChallengeDetailActivity.class);
        intent.putExtra(ACTIVITY_ID, actId);
        return intent;
    }

    @Override
    protected void initView() {
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#25ecdb"));
        }
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_toRefresh);
        // Only pull-down refresh is used; the pull-up callback is empty.
        pullToRefreshScrollView.setPullLoadEnabled(false);
        ScrollView scrollView = pullToRefreshScrollView.getRefreshableView();

        scrollView.setVerticalScrollBarEnabled(false);
        // Inflated against the pull view for layout params but not attached, then added to the
        // inner ScrollView, which holds the real content.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_challenge_detail, pullToRefreshScrollView, false);
        scrollView.addView(view);
        // Also sets mIsRefreshing to false, so the first load is treated as a normal load with a
        // loading dialog.
        setLastUpdateTime();
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Ignores a second pull while a refresh is running, so overlapping title requests
                // are not posted.
                if (mIsRefreshing) {
                    return;
                }
                mIsRefreshing = true;
                requestTitleData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        findViewById(R.id.ll_title_holder).setBackgroundColor(Color.parseColor("#25ecdb"));
        findViewById(R.id.iv_title_icon_left).setOnClickListener(this);
        findViewById(R.id.iv_title_icon_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("21天挑战进行中...");


        mLlProgressOneHolder = (LinearLayout) findViewById(R.id.ll_progress_one_holder);
        mTvProgressOneState = (TextView) findViewById(R.id.tv_progress_one_state);
        mTvProgressOneDes = (TextView) findViewById(R.id.tv_progress_one_des);
        mPbProgress = (ProgressBar) findViewById(R.id.pb_progress);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);

        mSpOne = (Space) findViewById(R.id.space_one);

        mLlProgressTwoHodler = (LinearLayout) findViewById(R.id.ll_progress_two_holder);
        mTvProgressTwoState = (TextView) findViewById(R.id.tv_progress_two_state);
        mTvProgressTwoDes = (TextView) findViewById(R.id.tv_progress_two_des);
        mTvProgressTwoTakePic = (TextView) findViewById(R.id.tv_progress_two_take_pic);

        mSpTwo = (Space) findViewById(R.id.space_two);

        mRlProgressThreeHolder = (RelativeLayout) findViewById(R.id.rl_progress_three_holder);
        mLlProgressThreeHolder = (LinearLayout) findViewById(R.id.ll_progress_three_holder);
        mTvProgressThreeState = (TextView) findViewById(R.id.tv_progress_three_state);
        mTvProgressThreeDes = (TextView) findViewById(R.id.tv_progress_three_des);
        mTvProgressThreeTakePic = (TextView) findViewById(R.id.tv_progress_three_take_pic);

        mSpThree = (Space) findViewById(R.id.space_three);
        mFlProgressThreeTimeBackHolder = (FrameLayout) findViewById(R.id.fl_progress_three_time_back_holder);
        mTvProgressTimeBack = (TextView) findViewById(R.id.tv_progress_three_back_time);

        mSpFour = (Space) findViewById(R.id.space_four);

        mRlProgressFourHodler = (RelativeLayout) findViewById(R.id.rl_progress_four_holder);
        mLlProgressFourHolder = (LinearLayout) findViewById(R.id.ll_progress_four_holder);
        mTvProgressFourState = (TextView) findViewById(R.id.tv_progress_four_state);
        mTvProgressFourDes = (TextView) findViewById(R.id.tv_progress_four_des);
        mTvProgressFourTakePic = (TextView) findViewById(R.id.tv_progress_four_take_pic);

        mSpFive = (Space) findViewById(R.id.space_five);

        mFlProgressFourTImeBackHolder = (FrameLayout) findViewById(R.id.fl_progress_four_time_back_holder);
        mTvProgressFourTimeBack = (TextView) findViewById(R.id.tv_progress_four_back_time);

        mTvChallengTime = (TextView) findViewById(R.id.tv_challenge_time);

        mRlTimeHolder = (RelativeLayout) findViewById(R.id.rl_time_holder);
        mTvChallengeDay = (TextView) findViewById(R.id.tv_challenge_day);
        mIvChallengResult = (ImageView) findViewById(R.id.iv_challenge_result);
        mTvChallengResultDes = (TextView) findViewById(R.id.tv_challenge_state_des);
        mTvChallengeShowCert = (TextView) findViewById(R.id.tv_challenge_show_cert);
        // The certificate entry stays hidden unless the success layout re-shows it.
        mTvChallengeShowCert.setVisibility(View.GONE);
        mTvDeposit = (TextView) findViewById(R.id.tv_deposit);
        mTvRefundMoney = (TextView) findViewById(R.id.tv_refund_money);

        mFlRootView = (FrameLayout) findViewById(R.id.activity_challenge_detail_root);
        mDivide = findViewById(R.id.divide);
        mTvOthers = (TextView) findViewById(R.id.tv_others);
        mTvSeeLagistics = (TextView) findViewById(R.id.tv_see_logistics);
        mTvOthers.setOnClickListener(this);
        mTvSeeLagistics.setOnClickListener(this);
        mIvProgressOne = (ImageView) findViewById(R.id.iv_progress_one);
        mIvProgressTwo = (ImageView) findViewById(R.id.iv_progress_two);
        mIvProgressThree = (ImageView) findViewById(R.id.iv_progress_three);
        mIvProgressFour = (ImageView) findViewById(R.id.iv_progress_four);

        mMoveStarView = (MoveStarView) findViewById(R.id.move_star_view);

        mTvProgressTwoTakePic.setOnClickListener(this);
        mTvProgressThreeTakePic.setOnClickListener(this);
        mTvProgressFourTakePic.setOnClickListener(this);

        Typeface challengeDay = Typeface.createFromAsset(getAssets(), "fonts/lm.ttf");
        mTvChallengeDay.setTypeface(challengeDay);
    }

    private void setLastUpdateTime() {
        mIsRefreshing = false;
        String text = formatDateTime(System.currentTimeMillis());
        pullToRefreshScrollView.setLastUpdatedLabel(text);
    }

    /**
     * The activity id defaults to 0 if the intent lacks the extra. The static dialog flag is reset
     * here because it could still be true from an earlier instance.
     */
    @Override
    protected void initData(Bundle bundle) {
        mToken = CacheUtils.getString(this, "token");
        mActId = getIntent().getIntExtra(ACTIVITY_ID, 0);
        mIsSucessCerticateDilaogShowing = false;
        requestTitleData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts analytics page tracking under the class name; onPause ends it with the same name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());

    }

    /**
     * A title success calls setTitleData before posting the task request, because that request
     * reads mChallengeDetailTitleBean's id, which setTitleData assigns. FIRST certificate data is
     * only cached. AGAIN data is cached, the combine dialog is closed and the certificate is
     * opened.
     */
    @Override
    protected void getLoadDataSucess(int requesstCode, JsonElement data) {
        switch (requesstCode) {
            case REQUEST_DETAIL_DATA:
                mChallengeDetailTaskListBean = MyApp.getGson().fromJson(data, ChallengeDetailTaskListItemBean[].class);
                setTaskData(mChallengeDetailTaskListBean);
                break;
            case GET_TITLE_DATA:
                ChallengeDetailTitleDataBean titleData = MyApp.getGson().fromJson(data, ChallengeDetailTitleDataBean.class);
                setTitleData(titleData);
                postLoadData(REQUEST_DETAIL_DATA, Constant.CHALLENGE_DETAIL_TASK_LIST, MyApp.getGson().toJson(new ChallengeDetailRequestBean(String.valueOf(mActId), mChallengeDetailTitleBean.getId())));
                break;
            case FIRST_REQUEST_CERTIFICATE_DATA:
                mSucessScoreData = MyApp.getGson().fromJson(data, ChallengeSucessCertificateScoreBean.class);
                break;
            case AGAIN_REQUEST_CERTIFICATE_DATA:
                mSucessScoreData = MyApp.getGson().fromJson(data, ChallengeSucessCertificateScoreBean.class);
                if (mCombinePicLoadingDialog != null && mCombinePicLoadingDialog.isAdded()) {
                    mCombinePicLoadingDialog.dismiss();
                }
                getSucessCertificateIcon();
                break;
            case QUIT_MONEY:
                setQuitMoneyData();
                break;
        }
    }


    /**
     * FIRST_REQUEST_CERTIFICATE_DATA has no case, so its failure is silent. A QUIT_MONEY failure
     * re-shows the refund button that onClick hid before posting.
     */
    @Override
    protected void getLoadDateError(int requsetCode, Exception error) {
        switch (requsetCode) {
            case REQUEST_DETAIL_DATA:
                setTaskDataError();
                break;
            case GET_TITLE_DATA:
                setTitleDataError();
                break;
            case QUIT_MONEY:
                mTvRefundMoney.setVisibility(View.VISIBLE);
                break;
            case AGAIN_REQUEST_CERTIFICATE_DATA:
                if (mCombinePicLoadingDialog != null && mCombinePicLoadingDialog.isAdded()) {
                    mCombinePicLoadingDialog.dismiss();
                }
                ToastUtils.showToast("获取证书信息失败");
                break;
        }
    }

    /**
     * During a pull refresh the pull header is the only indicator; otherwise the shared loading
     * dialog is shown once.
     */
    private void requestTitleData() {
        if (!mIsRefreshing && !mLoadingDialog.isAdded()) {
            mLoadingDialog.show(getSupportFragmentManager(), "");
        }
        postLoadData(GET_TITLE_DATA, Constant.CHALLENGE_DETAIL_TITLE, MyApp.getGson().toJson(new ChallengeDetailRequestBean(String.valueOf(mActId))));
    }

    /**
     * A failed refresh completes the pull header and toasts. On a normal load, the retry view
     * replaces the content only when no task list is cached, so data already shown stays visible.
     */
    private void setTaskDataError() {
        if (mIsRefreshing) {
            pullToRefreshScrollView.onPullDownRefreshComplete();
            setLastUpdateTime();
            ToastUtils.showToast("刷新失败~");
        } else {
            dissmissLoadingDialog();
            if (mChallengeDetailTaskListBean == null) {
                mFlRootView.setVisibility(View.GONE);
                getFlRequestDataView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same rule as setTaskDataError, keyed on whether a title bean is cached.
     */
    private void setTitleDataError() {
        if (mIsRefreshing) {
            pullToRefreshScrollView.onPullDownRefreshComplete();
            setLastUpdateTime();
            ToastUtils.showToast("刷新失败~");
        } else {
            dissmissLoadingDialog();
            if (mChallengeDetailTitleBean == null) {
                mFlRootView.setVisibility(View.GONE);
                getFlRequestDataView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A retry resumes from the first missing piece: the title request (which chains the task
     * request), or the task request alone.
     */
    @Override
    protected void firstRequestFail() {
        if (mChallengeDetailTitleBean == null) {
            requestTitleData();
        } else {
            if (mChallengeDetailTaskListBean == null) {
                postLoadData(REQUEST_DETAIL_DATA, Constant.CHALLENGE_DETAIL_TASK_LIST, MyApp.getGson().toJson(new ChallengeDetailRequestBean(String.valueOf(mActId), mChallengeDetailTitleBean.getId())));
            }
        }
    }

    /**
     * Rows are bound only when at least four items arrive; extra items are ignored and shorter
     * arrays leave the rows unchanged. mChallengeDetailTitleBean must already be set because its
     * order status is read. The progress bar uses the first task: actual 5 and target 21 give
     * "5/21".
     */
    private void setTaskData(ChallengeDetailTaskListItemBean[] challengeData) {
        mFlRootView.setVisibility(View.VISIBLE);
        getFlRequestDataView().setVisibility(View.GONE);
        if (mIsRefreshing) {
            pullToRefreshScrollView.onPullDownRefreshComplete();
            setLastUpdateTime();
            ToastUtils.showToast("刷新成功");
        } else {
            dissmissLoadingDialog();
        }
        Bitmap bitmapUncomplete = BitmapUtils.getBitmapFromRes(this, R.drawable.progress_uncomplete);
        Bitmap bitmapComplete = BitmapUtils.getBitmapFromRes(this, R.drawable.progress_complete);

        if (challengeData.length > 3) {
            ChallengeDetailTaskListItemBean one = challengeData[0];
            ChallengeDetailTaskListItemBean two = challengeData[1];
            ChallengeDetailTaskListItemBean three = challengeData[2];
            ChallengeDetailTaskListItemBean four = challengeData[3];
            mTvProgressOneDes.setText(one.getTask_desc());
            mTvProgressTwoDes.setText(two.getTask_desc());
            mTvProgressThreeDes.setText(three.getTask_desc());
            mTvProgressFourDes.setText(four.getTask_desc());
            //根据数据绑定Ui
            mPbProgress.setMax(one.getTarget());
            mPbProgress.setProgress(one.getActual());
            mTvProgress.setText(one.getActual() + "/" + one.getTarget());
            switch (mChallengeDetailTitleBean.getOrder_status()) {
                // Statuses 4 and 6 share the failure display. All icons are reset to incomplete,
                // the photo buttons and countdowns are hidden, and then only rows with a non-empty
                // finish_dt are marked complete.
                case 4:
                case 6:
                    //挑战失败
                    mIvProgressOne.setImageBitmap(bitmapUncomplete);
                    mIvProgressTwo.setImageBitmap(bitmapUncomplete);
                    mIvProgressThree.setImageBitmap(bitmapUncomplete);
                    mIvProgressFour.setImageBitmap(bitmapUncomplete);
                    //隐藏拍照上传的按钮
                    mTvProgressTwoTakePic.setVisibility(View.GONE);
                    mTvProgressThreeTakePic.setVisibility(View.GONE);
                    mTvProgressFourTakePic.setVisibility(View.GONE);
                    //隐藏倒计时
                    mFlProgressThreeTimeBackHolder.setVisibility(View.GONE);
                    mFlProgressFourTImeBackHolder.setVisibility(View.GONE);
                    findViewById(R.id.iv_holk_time_one).setVisibility(View.GONE);
                    findViewById(R.id.iv_holk_time_two).setVisibility(View.GONE);
                    findViewById(R.id.iv_holk_time_three).setVisibility(View.GONE);
                    findViewById(R.id.iv_holk_time_four).setVisibility(View.GONE);
                    //如果完成了哪个任务，显示完成了哪个
                    if (!TextUtils.isEmpty(one.getFinish_dt())) {
                        mIvProgressOne.setImageBitmap(bitmapComplete);
                        mTvProgressOneState.setBackgroundResource(R.drawable.bg_chanllenge_complete);
                        mTvProgressOneState.setText("已完成");
                    }
                    if (!TextUtils.isEmpty(two.getFinish_dt())) {
                        mTvProgressTwoState.setBackgroundResource(R.drawable.bg_chanllenge_complete);
                        mTvProgressTwoState.setText("已完成");
                        mIvProgressTwo.setImageBitmap(bitmapComplete);
                    }
                    if (!TextUtils.isEmpty(three.getFinish_dt())) {
                        mTvProgressThreeState.setBackgroundResource(R.drawable.bg_chanllenge_complete);
                        mTvProgressThreeState.setText("已完成");
                        mIvProgressThree.setImageBitmap(bitmapComplete);
                    }
                    if (!TextUtils.isEmpty(four.getFinish_dt())) {
                        mTvProgressFourState.setBackgroundResource(R.drawable.bg_chanllenge_complete);
                        mTvProgressFourState.setText("已完成");
                        mIvProgressFour.setImageBitmap(bitmapComplete);
                    }
                    break;
                // Status 5 marks every row complete regardless of finish_dt.
                case 5:
                    //挑战成功
                    mIvProgressOne.setImageBitmap(bitmapComplete);
                    mIvProgressTwo.setImageBitmap(bitmapComplete);
                    mIvProgressThree.setImageBitmap(bitmapComplete);
                    mIvProgressFour.setImageBitmap(bitmapComplete);
                    mTvProgressOneState.setBackgroundResource(R.drawable.bg_chanllenge_complete);
                    mTvProgressTwoState.setBackgroundResource(R.drawable.bg_chanllenge_complete);
                    mTvProgressThreeState.setBackgroundResource(R.drawable.bg_chanllenge_complete);
                    mTvProgressFourState.setBackgroundResource(R.drawable.bg_chanllenge_complete);
                    mTvProgressOneState.setText("已完成");
                    mTvProgressTwoState.setText("已完成");
                    mTvProgressThreeState.setText("已完成");
                    mTvProgressFourState.setText("已完成");
                    break;
                // Any other status is treated as in progress, and each row is judged by its own
                // finish_dt. Row one has no photo button.
                default:
                    //进行中
                    //1.先判断每个步骤的完成时间，如果是否完成，已经完成则显示已完成
                    if (TextUtils.isEmpty(one.getFinish_dt())) {
                        mIvProgressOne.setImageBitmap(bitmapUncomplete);
                    } else {
                        mIvProgressOne.setImageBitmap(bitmapComplete);
                        mTvProgressOneState.setText("已完成");
                        mTvProgressOneState.setBackgroundResource(R.drawable.bg_chanllenge_complete);
                    }
                    //2.判断第二个是否完成
                    if (TextUtils.isEmpty(two.getFinish_dt())) {
                        mTvProgressTwoTakePic.setVisibility(View.VISIBLE);
                        mIvProgressTwo.setImageBitmap(bitmapUncomplete);
                    } else {
                        mTvProgressTwoTakePic.setVisibility(View.GONE);
                        mIvProgressTwo.setImageBitmap(bitmapComplete);
                        mTvProgressTwoState.setText("已完成");
                        mTvProgressTwoState.setBackgroundResource(R.drawable.bg_chanllenge_complete);
                    }
                    //3.判断第三个是否完成
                    if (TextUtils.isEmpty(three.getFinish_dt())) {
                        mIvProgressThree.setImageBitmap(bitmapUncomplete);
                        //没有完成的时候，判断是否显示倒计时
                        if (three.getHour() == 0) {
                            mTvProgressThreeTakePic.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(two.getFinish_dt())) {
                                //没有完成上一个任务
                                mTvProgressThreeTakePic.setText("请完成上一个任务");
                                mTvProgressThreeTakePic.setClickable(false);
                                mTvProgressThreeTakePic.setBackgroundResource(R.drawable.bg_challenge_untake_pic);
                            }
                        } else {
                            //显示倒计时
                            mFlProgressThreeTimeBackHolder.setVisibility(View.VISIBLE);
                            mSpThree.setVisibility(View.VISIBLE);
                            // Hours are split into days and remaining hours: 50 hours gives 50/24
                            // = 2 days and 50%24 = 2 hours.
                            mTvProgressTimeBack.setText("距可完成倒计时" + three.getHour() / 24 + "天" + three.getHour() % 24 + "小时");
                            findViewById(R.id.iv_holk_time_one).setVisibility(View.VISIBLE);
                            findViewById(R.id.iv_holk_time_two).setVisibility(View.VISIBLE);
                        }
                    } else {
                        mTvProgressThreeTakePic.setVisibility(View.GONE);
                        mIvProgressThree.setImageBitmap(bitmapComplete);
                        mTvProgressThreeState.setText("已完成");
                        mTvProgressThreeState.setBackgroundResource(R.drawable.bg_chanllenge_complete);
                    }

                    //4.判断第四个是否完成
                    if (TextUtils.isEmpty(four.getFinish_dt())) {
                        mIvProgressFour.setImageBitmap(bitmapUncomplete);
                        // Same rule as row three: the button appears at hour 0 and is locked while
                        // task three is unfinished; otherwise the countdown is shown.
                        if (four.getHour() == 0) {
                            mTvProgressFourTakePic.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(three.getFinish_dt())) {
                                mTvProgressFourTakePic.setText("请完成上一个任务");
                                mTvProgressFourTakePic.setClickable(false);
                                mTvProgressFourTakePic.setBackgroundResource(R.drawable.bg_challenge_untake_pic);
                            }
                        } else {
                            //显示倒计时
                            mFlProgressFourTImeBackHolder.setVisibility(View.VISIBLE);
                            mSpFive.setVisibility(View.VISIBLE);
                            mTvProgressFourTimeBack.setText("距可完成倒计时" + four.getHour() / 24 + "天" + four.getHour() % 24 + "小时");
                            findViewById(R.id.iv_holk_time_four).setVisibility(View.VISIBLE);
                            findViewById(R.id.iv_holk_time_three).setVisibility(View.VISIBLE);
                        }
                    } else {
                        mTvProgressFourTakePic.setVisibility(View.GONE);
                        mIvProgressFour.setImageBitmap(bitmapComplete);
                        mTvProgressFourState.setBackgroundResource(R.drawable.bg_chanllenge_complete);
                        mTvProgressFourState.setText("已完成");
                    }
                    break;
            }
        }
    }

    /**
     * The isAdded check avoids dismissing a dialog that is not currently attached.
     */
    private void dissmissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isAdded()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 设置title数据
     *
     * @param titleData
     */
    private void setTitleData(ChallengeDetailTitleDataBean titleData) {
        Log.i("ChallengeDetailTitle", MyApp.getGson().toJson(titleData));
        mChallengeDetailTitleBean = titleData;
        mTvChallengTime.setText("挑战时间:" + DateUtils.dealDateFormat(titleData.getCamp_begin()) + "-" + DateUtils.dealDateFormat(titleData.getCamp_end()));
        requestCertificateData(true);
        int orderStaus = titleData.getOrder_status();
        switch (orderStaus) {
            //进行中
            case 3:
                initChallengeGoingTitleViewData(titleData);
                break;
            case 4:
            case 6:
                //挑战失败
                initChallengeFailTitleViewData(titleData);
                break;
            case 5:
                //挑战成功
                initChallengeCompleteTitleViewData(titleData);
                break;
        }
    }

    /**
     * pay_type selects the deposit text and the tv_others tag. Type 2 (text "押金退回中") and the
     * default both stay clickable and lead to QuitChallengeActivity. Type 3 sets a tag but
     * disables clicking.
     */
    private void initChallengeFailTitleViewData(ChallengeDetailTitleDataBean titleData) {
        ((TextView) findViewById(R.id.tv_title)).setText("21天挑战失败");
        mRlTimeHolder.setVisibility(View.GONE);
        mIvChallengResult.setVisibility(View.VISIBLE);
        mIvChallengResult.setImageBitmap(BitmapUtils.getBitmapFromRes(this, R.drawable.challenge_uncomplete));
        mTvChallengResultDes.setText("挑战失败");
        mTvSeeLagistics.setText("查看物流");

        switch (titleData.getPay_type()) {
            case 2:
                //押金退回中
                mTvDeposit.setText("押金:¥" + titleData.getForegift() + "  退回押金:¥" + titleData.getF_reforegift() + "(押金退回中)");
                mTvRefundMoney.setVisibility(View.GONE);
                mTvOthers.setTag(FAIL_SEE_FOREGIFT);
                mTvOthers.setClickable(true);
                mTvOthers.setText("押金退回中");
                break;
            case 3:
                //已退款
                mTvRefundMoney.setVisibility(View.GONE);
                mTvOthers.setText("押金已退回");
                mTvOthers.setClickable(false);
                mTvOthers.setTag(FAIL_SEE_REFOREGIFT);
                mTvDeposit.setText("押金:¥" + titleData.getForegift() + "  退回押金:¥" + titleData.getF_reforegift() + "（押金已原路退回）");
                break;
            default:
                mTvDeposit.setText("押金:¥" + titleData.getForegift() + "  退回押金:¥" + titleData.getF_reforegift());
                mTvOthers.setText("退回押金");
                mTvOthers.setTag(REFUND_MONEY);
                break;
        }
    }

    /**
     * 挑战成功
     *
     * @param titleData
     */
    private void initChallengeCompleteTitleViewData(ChallengeDetailTitleDataBean titleData) {
        findViewById(R.id.fl_head_holder).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("21天挑战成功");
        mRlTimeHolder.setVisibility(View.GONE);
        mIvChallengResult.setVisibility(View.VISIBLE);
        mIvChallengResult.setImageBitmap(BitmapUtils.getBitmapFromRes(this, R.drawable.challenge_complete));
        mTvChallengResultDes.setText("挑战成功");
        mTvChallengeShowCert.setVisibility(View.VISIBLE);
        mTvSeeLagistics.setText("查看物流");
        requestCertificateData(true);
        mTvRefundMoney.setVisibility(View.GONE);
        switch (titleData.getPay_type()) {
            case 2:
                //押金退回中
                if (titleData.getKeep_type() == 2) {
                    mTvDeposit.setText("押金:¥" + titleData.getForegift() + "  退回押金:¥" + titleData.getS_reforegift_ly() + "(押金退回中)");
                    mTvOthers.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastUtils.showToast("正在为您退回押金，请稍候");
                                }
                            }
                    );
                    mTvOthers.setText("押金退回中\n(留用指导仪)");

                } else {
                    mTvDeposit.setText("押金:¥" + titleData.getForegift() + "  退回押金:¥" + titleData.getS_reforegift() + "(押金退回中)");
                    mTvOthers.setText("押金退回中\n(寄回指导仪)");
                    mTvOthers.setTag(SUCCESS_SEE_FOREGIFT);
                    mTvOthers.setClickable(true);
                }
                break;
            case 3:
                //押金已退回
                if (titleData.getKeep_type() == 2) {
                    mTvDeposit.setText("押金:¥" + titleData.getForegift() + "  退回押金:¥" + titleData.getS_reforegift_ly() + "(押金已原路退回)");
                } else {
                    mTvDeposit.setText("押金:¥" + titleData.getForegift() + "  退回押金:¥" + titleData.getS_reforegift() + "(押金已原路退回)");
                }
                mTvOthers.setText("押金已退回");
                mTvOthers.setClickable(false);

                break;
            default:
                mTvDeposit.setText("押金:¥" + titleData.getForegift());
                mTvOthers.setText("退回押金");
                mTvOthers.setClickable(true);
                // SUCCESS_REFUND makes dealOtherClick open the popup that lets the user choose
                // between the two refund amounts.
                mTvOthers.setTag(SUCCESS_REFUND);
                break;
        }
    }

    /**
     * The two branches send the same body. Only the request code differs, and it decides whether
     * the response merely caches the data or also opens the certificate.
     */
    private void requestCertificateData(boolean isFirstRequest) {
        if (mChallengeDetailTitleBean == null) {
            return;
        }
        if (isFirstRequest) {
            postLoadData(FIRST_REQUEST_CERTIFICATE_DATA, Constant.CHALLENGE_SUCESS_CERTIFICATE, MyApp.getGson().toJson(new ChallengeSucessCertificateRequestBean(mChallengeDetailTitleBean.getId(), mChallengeDetailTitleBean.getCamp_begin(), mChallengeDetailTitleBean.getCamp_end())));
        } else {
            postLoadData(AGAIN_REQUEST_CERTIFICATE_DATA, Constant.CHALLENGE_SUCESS_CERTIFICATE, MyApp.getGson().toJson(new ChallengeSucessCertificateRequestBean(mChallengeDetailTitleBean.getId(), mChallengeDetailTitleBean.getCamp_begin(), mChallengeDetailTitleBean.getCamp_end())));
        }
    }

    /**
     * 挑战进行中
     *
     * @param titleData
     */
    private void initChallengeGoingTitleViewData(ChallengeDetailTitleDataBean titleData) {
        //显示剩余天数
        mTvChallengeDay.setText(String.valueOf(titleData.getRemaining()));
        mTvDeposit.setText("押金:¥" + titleData.getForegift() + "   (挑战成功后退回¥" + titleData.getS_reforegift() + "押金)");
        //显示退出挑战,默认退款
        mTvOthers.setText("退出挑战\n（退回押金）");
        mTvOthers.setTag(QUIT_CHALLENGE_REFUND_MONEY);

    }

    /**
     * tv_others taps are dispatched by their Integer tag; views without a tag do nothing. A
     * head-holder tap opens the certificate from cache, or shows the combine dialog and requests
     * it again. All three photo buttons start TakePhotoActivity with request code 1003, and
     * onActivityResult continues from there.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_title_icon_left:
                toFinish();
                break;
            case R.id.iv_title_icon_right:
                sharePage();
                break;
            case R.id.tv_others:
                if (v.getTag() != null) {
                    dealOtherClick((int) v.getTag());
                }
                break;
            case R.id.tv_see_logistics:
                toSeeLogistics();
                break;
            case R.id.tv_refund_money:
                mTvRefundMoney.setVisibility(View.GONE);
                postLoadData(QUIT_MONEY, Constant.QUIT_MONEY, MyApp.getGson().toJson(new ChallengeDetailRequestBean(mChallengeDetailTitleBean.getId())));
                break;
            case R.id.fl_head_holder:
                if (mSucessScoreData != null) {
                    getSucessCertificateIcon();
                } else {
                    if (mCombinePicLoadingDialog == null) {
                        mCombinePicLoadingDialog = LoadingDialogFragment.getInstance(R.string.activity_challenge_detail_combine_pic);
                        mCombinePicLoadingDialog.setOnLoadingDialogDismissListener(this);
                    }
                    mCombinePicLoadingDialog.show(getSupportFragmentManager(), "");
                    requestCertificateData(false);
                }
                break;
            case R.id.tv_progress_two_take_pic:
                startActivityForResult(TakePhotoActivity.getIntentInstance(this, false, 4), 1003);
                break;
            case R.id.tv_progress_three_take_pic:
                startActivityForResult(TakePhotoActivity.getIntentInstance(this, false, 4), 1003);
                break;
            case R.id.tv_progress_four_take_pic:
                startActivityForResult(TakePhotoActivity.getIntentInstance(this, false, 4), 1003);
                break;
        }

    }

    /**
     * Refund and quit tags wait for a result so that the screen can refresh. The view-only tags
     * start QuitChallengeActivity without waiting. SUCCESS_SEE_FOREGIFT passes s_reforegift
     * instead of f_reforegift.
     */
    private void dealOtherClick(int key) {
        switch (key) {
            case REFUND_MONEY:
            case QUIT_CHALLENGE_REFUND_MONEY:
                if (mChallengeDetailTitleBean != null) {
                    startActivityForResult(QuitChallengeActivity.getIntentInstance(this, mChallengeDetailTitleBean.getPay_type(), mChallengeDetailTitleBean.getId(), mChallengeDetailTitleBean.getOrder_no(), mChallengeDetailTitleBean.getOrder_status(), mChallengeDetailTitleBean.getForegift(), mChallengeDetailTitleBean.getF_reforegift(), mChallengeDetailTitleBean.getCamp_end()), REQUEST_CODE_QUIT_CHALLENGE);
                }
                break;
            case SEE_CERTIFICATE:
                if (mSucessScoreData != null) {
                    getSucessCertificateIcon();
                } else {
                    if (mCombinePicLoadingDialog == null) {
                        mCombinePicLoadingDialog = LoadingDialogFragment.getInstance(R.string.activity_challenge_detail_combine_pic);
                        mCombinePicLoadingDialog.setOnLoadingDialogDismissListener(this);
                    }
                    mCombinePicLoadingDialog.show(getSupportFragmentManager(), "");
                    requestCertificateData(false);
                }
                break;
            case FAIL_SEE_FOREGIFT:
            case FAIL_SEE_REFOREGIFT:
                //挑战失败的时候查看退回押金
                startActivity(QuitChallengeActivity.getIntentInstance(this, mChallengeDetailTitleBean.getPay_type(), mChallengeDetailTitleBean.getId(), mChallengeDetailTitleBean.getOrder_no(), mChallengeDetailTitleBean.getOrder_status(), mChallengeDetailTitleBean.getForegift(), mChallengeDetailTitleBean.getF_reforegift(), mChallengeDetailTitleBean.getCamp_end()));
                break;
            case SUCCESS_REFUND:
                showSuccessRefundPop(mChallengeDetailTitleBean.getS_reforegift(), mChallengeDetailTitleBean.getS_reforegift_ly());
                break;
            case SUCCESS_SEE_FOREGIFT:
                startActivity(QuitChallengeActivity.getIntentInstance(this, mChallengeDetailTitleBean.getPay_type(), mChallengeDetailTitleBean.getId(), mChallengeDetailTitleBean.getOrder_no(), mChallengeDetailTitleBean.getOrder_status(), mChallengeDetailTitleBean.getForegift(), mChallengeDetailTitleBean.getS_reforegift(), mChallengeDetailTitleBean.getCamp_end()));
                break;
        }
    }

    /**
     * Appends each refundable amount in red HTML to the option's existing label. The keep option
     * asks for confirmation first. The return option starts QuitChallengeActivity with mActId as
     * an extra and expects REQUEST_CODE_QUIT_CHALLENGE back.
     */
    private void showSuccessRefundPop(final float tuihui, final float liuyong) {
        Tools.openPopupWindow(this, R.layout.pop_challenge_refund, false, new Tools.InitCallback<PopupWindow, View>() {
            @Override
            public void init(final PopupWindow popupWindow, View contentView) {
                TextView liuyongView = (TextView) contentView.findViewById(R.id.tv_liuyong);
                TextView refundView = (TextView) contentView.findViewById(R.id.tv_tuihui);
                liuyongView.setText(Html.fromHtml(liuyongView.getText() + "<font color='#FF0000'>(可退:¥" + liuyong + ")</font>"));
                refundView.setText(Html.fromHtml(refundView.getText() + "<font color='#FF0000'>(可退:¥" + tuihui + ")</font>"));
                liuyongView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        showLiuyongRefundConfirm();
                    }
                });
                refundView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        if (mChallengeDetailTitleBean != null) {
                            Intent intent = QuitChallengeActivity.getIntentInstance(ChallengeDetailActivity.this, mChallengeDetailTitleBean.getPay_type(), mChallengeDetailTitleBean.getId(), mChallengeDetailTitleBean.getOrder_no(), mChallengeDetailTitleBean.getOrder_status(), mChallengeDetailTitleBean.getForegift(), mChallengeDetailTitleBean.getS_reforegift(), mChallengeDetailTitleBean.getCamp_end());
                            intent.putExtra("mActId", mActId);
                            startActivityForResult(intent, REQUEST_CODE_QUIT_CHALLENGE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Confirming posts QUIT_MONEY; on success setQuitMoneyData appends the in-refund suffix.
     * Cancel only closes the popup.
     */
    private void showLiuyongRefundConfirm() {
        final CommonPopupWindow window = new CommonPopupWindow.Builder(this).setView(R.layout.pop_confirm_dialog).setOutsideTouchable(false).setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
            @Override
            public void getChildView(final PopupWindow pop, View view, int layoutResId) {
                ((TextView) view.findViewById(R.id.tv_title)).setText("确认留用指导仪？");
                view.findViewById(R.id.tv_positive).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        postLoadData(QUIT_MONEY, Constant.QUIT_MONEY, MyApp.getGson().toJson(new ChallengeDetailRequestBean(mChallengeDetailTitleBean.getId())));
                    }
                });
                view.findViewById(R.id.tv_negativate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                    }
                });
            }
        }).create();
        window.showAtLocation(window.getContentView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 显示成功证书
     */

    private void showSucessCertificateDialog(Bitmap headBitmap) {
        ChallengeSucessCertificateDialog fragment = ChallengeSucessCertificateDialog.getInstance(mSucessScoreData, mChallengeDetailTitleBean.getTitle());
        fragment.setHeadBitmap(headBitmap);
        fragment.setHandler(mHanlder);
        fragment.show(getSupportFragmentManager(), "");
        mIsSucessCerticateDilaogShowing = false;
    }

    /**
     * The flag blocks a second open while the avatar is loading. An empty family_img uses a
     * bundled image decoded synchronously; otherwise Glide loads it asynchronously into
     * mGetHeadBitmapTarget. mSucessScoreData must be non-null here.
     */
    private void getSucessCertificateIcon() {
        if (mIsSucessCerticateDilaogShowing) {
            return;
        }

        mIsSucessCerticateDilaogShowing = true;
        if (mHanlder == null) {
            mHanlder = new MyHandler(this);
        }
        if (TextUtils.isEmpty(mSucessScoreData.getFamily_img())) {
            //使用默认头像
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_normal_imag);
            showSucessCertificateDialog(bitmap);
        } else {
            Glide.with(this).load(mSucessScoreData.getFamily_img()).asBitmap().into(mGetHeadBitmapTarget);
        }
    }

    /**
     * 查看物流
     */

    private void toSeeLogistics() {
        String url = MyApp.appConfig.getH5BaseUrl() + "logistics.html?token=" + mToken + "&apply_id=" + mChallengeDetailTitleBean.getId() + "&direction=1&sendtype=" + mChallengeDetailTitleBean.getSend_type();
        Intent intent = new Intent(this, H5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("webappid", Tools.getStringFromCalendar());
        startActivity(intent);
    }

    /**
     * 处于押金退回中的处理
     */

    private void setQuitMoneyData() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTvDeposit.getLayoutParams();
        params.setMargins(0, 0, 0, params.bottomMargin);
        mTvDeposit.setLayoutParams(params);
        mTvDeposit.setText(mTvDeposit.getText() + "(押金退回中)");
    }


    /**
     * 分享页面的点击事件
     */
    private void sharePage() {
        if (mChallengeDetailTitleBean == null) {
            return;
        }
        Tools.share("http://img.example/web/app/img/21challege.png", "/wechat/check/1?s=http://share.example/web/21plan_description.html?actID=" + mChallengeDetailTitleBean.getAdv_campaign_id() + "&shareLink=1", "我正在挑战有效刷牙21天，有机会免费拿指导仪哦~", mChallengeDetailTitleBean.getTitle(), this);
    }

    /**
     * Removes queued handler messages before finishing, so none reaches a closing activity.
     */
    private void toFinish() {
        if (mHanlder != null) {
            mHanlder.removeCallbacksAndMessages(null);
            mHanlder = null;
        }
        finish();
    }

    /**
     * Only RESULT_OK results are acted on. After a quit or refund, both caches are cleared and a
     * full reload runs with the loading dialog. A photo result yields a path from the data URI or,
     * failing that, from a string extra, and is handed to EditSmileActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SHARE_SMILE:
                    finish();
                    break;
                case REQUEST_CODE_QUIT_CHALLENGE:
                    // Forces a normal load so the loading dialog and error view are used rather
                    // than the pull header.
                    mIsRefreshing = false;
                    mFlRootView.setVisibility(View.GONE);
                    getFlRequestDataView().setVisibility(View.VISIBLE);
                    mChallengeDetailTitleBean = null;
                    mChallengeDetailTaskListBean = null;
                    requestTitleData();
                    break;
                case 1003:
                    if (data == null) {
                        return;
                    }
                    String mFilePath;
                    if (data.getData() != null) {
                        Uri uri = data.getData();
                        mFilePath = BitmapUtils.getRealFilePath(this, uri);
                    } else {
                        mFilePath = data.getStringExtra("take_camera_photo_crop_paht");
                    }
                    Intent intent = new Intent(this, EditSmileActivity.class);
                    intent.putExtra("uriPath", mFilePath);
                    startActivityForResult(intent, SHARE_SMILE);
                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns an empty string for 0. Otherwise it formats the current time as month-day
     * hour:minute for the pull header label.
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date());
    }

    @Override
    protected void onDestroy() {
        // Lets the star animation view release its resources before the activity is destroyed.
        if (mMoveStarView != null) {
            mMoveStarView.onDestory();

        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through toFinish, so pending handler messages are removed as
        // they are for the title back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
