/*
 * Plays a downloaded brushing video full screen and, when a toothbrush is connected through
 * BleToothManager, scores the brushing session while the video runs. Raw sensor packets arrive on
 * mHandler, are logged as hex into mputStr and fed into the scorer held by the inner
 * BleInteractive; a 600 ms timer starts scoring once the intro is past and shows the live score.
 * When playback ends, brushComplete fills a result overlay, and ending the session uploads the log
 * and, for H5 launches, posts a ScoreBean, keeping it locally if the upload fails. Without a brush
 * the video just plays, and a closing popup may award points. mBle, mFinishPlayVideo and
 * mIsCommitScore are shared state that the back button, the quit dialog and the lifecycle methods
 * all check.
 */
package com.belbeza.yaya.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.IconInfosBean;
import com.belbeza.yaya.bean.PreBrushInfoBean;
import com.belbeza.yaya.bean.SaveFailBean;
import com.belbeza.yaya.bean.ScoreBean;
import com.belbeza.yaya.bean.VideoConfig;
import com.belbeza.yaya.bluetooth.BleDataSaver;
import com.belbeza.yaya.bluetooth.BlePackage;
import com.belbeza.yaya.bluetooth.BleToothManager;
import com.belbeza.yaya.dataapi.ApiCallback;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.ApiUtil;
import com.belbeza.yaya.fragment.LoadingDialogFragment;
import com.belbeza.yaya.fragment.NormalDialogFragment;
import com.belbeza.yaya.fragment.RecordsFragment;
import com.belbeza.yaya.h5.H5Activity;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.DateUtils;
import com.belbeza.yaya.utils.DiffProcessSpUtils;
import com.belbeza.yaya.utils.MI;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.belbeza.yaya.utils.Zhulin_Utils;
import com.belbeza.yaya.view.CommonPopupWindow;
import com.belbeza.yaya.view.CustomToast;
import com.belbeza.yaya.view.ToothModel;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Activity state is held in fields because the touch handler, timer task, BLE handler, dialogs and
 * network callbacks all read and change it; most of them run on the UI thread, while the timer
 * thread only posts work back to it.
 */
public class VedioActivity extends FragmentActivity{

	private TextView tv_score,tv_fen;
	private VideoView videoView;
	/**
	 * Non-null only while a toothbrush is connected and a play round has been started by
	 * startPlay; null means plain video playback with no scoring, which changes the back-button
	 * and completion paths.
	 */
	private BleInteractive mBle;
	private IconInfosBean dataBean;
	private Integer mData;

	/**
	 * Hex text of every sensor packet received this session, one packet per line, handed to
	 * BleDataSaver in endScore; the initial capacity avoids repeated growth over a full-length
	 * session.
	 */
	private StringBuilder mputStr=new StringBuilder(500000);
	private VideoConfig currentVideoConf;
    /**
     * False until the timer task has passed the skip time and called startScore; startPlay and the
     * standby tap reset it so each round waits for the intro again.
     */
    private boolean _scoreStarted;
    private String vedioUrl;
    /**
     * Playback position captured in onPause and restored in onResume, since VideoView can lose its
     * position while the activity is in the background.
     */
    private int positionOnPause;
    private String token;
    
    /**
     * Tag attached to the score upload request so the request can be identified by this tag.
     */
    private static final Object SAVE_DATA_TO_SQL = "save_data";
    private String pictureId;
    /**
     * Set by playCompleted so onPause does not pop the quit dialog over the result overlay, and
     * read by onKeyDown to decide whether back should end the session.
     */
    private boolean mFinishPlayVideo = false;
    /**
     * True from the moment saveDataToSQL starts until its response or error arrives; while set,
     * back and the back button reopen the loading dialog instead of ending the session a second
     * time.
     */
    private boolean mIsCommitScore = false;
    
    private String isFromeH5;
    private String mShowPkRank;

	private TextView tv_tipcontent_0;
	private TextView tv_tipcontent_1;
	private TextView tv_tipcontent_2;
	private TextView tv_tipcontent_3;
	private ToothModel tm_write_brush_photo;
	private ImageView iv_image_view;
	private TextView tv_greed;
	private Button btn_back;
	private Button btn_go_on;
	private View view_backgroud,alert_layout;
	private NormalDialogFragment mQuitPlayAlertDialg;
	/**
	 * Character lengths of the four values formatted by getReturnDesc, indexed 0 to 3, later used
	 * as span bounds when colouring those values.
	 */
	private int[] lengths;
	private LoadingDialogFragment mSaveDataDialog;
	private String isOpenVedioH5;

	/**
	 * Runs when the upload loading dialog is dismissed before the upload finishes: it tells the
	 * user to wait and clears mFinishPlayVideo so onPause may pause again.
	 */
	private LoadingDialogFragment.OnLoadingDialogDismissListener mOnLoadingDialogDismissListener
			= new LoadingDialogFragment.OnLoadingDialogDismissListener() {
		@Override
		public boolean onLoadingDialogDismissListener() {
			ToastUtils.showToast("请稍等，上传完数据后将自动跳转记录页面");
			mFinishPlayVideo = false;
			return true;
		}
	};

	/**
	 * Reads the launch extras before initViews and initData because both depend on them, then
	 * tells BleToothManager that a video or game is in progress; onDestroy clears that flag.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_vedio);
		isFromeH5 = getIntent().getStringExtra("isFromeH5");
		isOpenVedioH5 = getIntent().getStringExtra("isOpenVedioH5");
		mShowPkRank = getIntent().getStringExtra("gotopkrank");
		initViews();
		initData();

		BleToothManager.getInstance().setIsPlayVideoOrGame(true);
	}

	/**
	 * Saves the position even after playback finished, but only pauses with the quit dialog while
	 * the video is still in progress.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		this.positionOnPause=videoView.getCurrentPosition();
		if(!mFinishPlayVideo){
			pauseVideo(false);
		}
	}

	/**
	 * Reinstalls mHandler with BleToothManager on every resume so sensor packets keep reaching
	 * this activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		if(positionOnPause>0){
			videoView.seekTo(positionOnPause);
		}
			BleToothManager.getInstance().onResume(mHandler);
	}

	/**
	 * Binds the overlay views and wires the back, continue and background buttons; view_backgroud
	 * is looked up last, so the continue click handler relies on it being set before any click can
	 * happen.
	 */
	private void initViews() {
		tv_score= (TextView) findViewById(R.id.tv_score);
		tv_fen = (TextView) findViewById(R.id.tv_fen);
		videoView= (VideoView) findViewById(R.id.videoView);

		alert_layout = findViewById(R.id.alert_layout);
		iv_image_view = (ImageView) findViewById(R.id.iv_image_view);

		tv_greed = (TextView) findViewById(R.id.tv_greed);

		tm_write_brush_photo = (ToothModel) findViewById(R.id.tm_write_brush_photo);

		tv_tipcontent_0 = (TextView) findViewById(R.id.tv_tipcontent_0);
		tv_tipcontent_1 = (TextView) findViewById(R.id.tv_tipcontent_1);
		tv_tipcontent_2 = (TextView) findViewById(R.id.tv_tipcontent_2);
		tv_tipcontent_3 = (TextView) findViewById(R.id.tv_tipcontent_3);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {

			// With no brush the screen simply closes; with a brush, a pending upload only brings
			// back the loading dialog, otherwise endScore stops scoring and starts the upload or
			// closes.
			@Override
			public void onClick(View v) {
				if (mBle != null) {
					if(mIsCommitScore){
						showSaveDataDialog();
					}else{
						mBle.endScore();
					}
				}else{
					finish();
				}
			}
		});

		btn_go_on = (Button) findViewById(R.id.btn_go_on);
		btn_go_on.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_fen.setVisibility(View.GONE);
				btn_go_on.setVisibility(View.GONE);
				alert_layout.setVisibility(View.GONE);
				view_backgroud.setVisibility(View.GONE);
				mFinishPlayVideo = false;
				startPlay();
			}
		});

		// swallows clicks so the result overlay blocks the video underneath
		view_backgroud = findViewById(R.id.view_backgroud);
		view_backgroud.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Handles both video touches (isFullWindow true) and onPause (false), and returns false on
	 * every path. A touch inside a skippable intro jumps to the skip time instead of pausing, for
	 * example a touch at 3000 ms with skip time 8000 seeks to 8000. Otherwise scoring and video
	 * are paused, reaching endMS counts as completion, and in any other case the quit dialog is
	 * shown unless it is already added.
	 */
	private boolean pauseVideo(boolean isFullWindow){
		int currentMS = videoView.getCurrentPosition();
		if(isFullWindow){
			if(currentVideoConf!=null&& currentVideoConf.getIsSkip()==1 &&
                    currentMS < currentVideoConf.getSkipTime()){
				videoView.seekTo(currentVideoConf.getSkipTime());
				return false;
			}
		}
		if(mBle!=null){
			mBle.setStatus(false);
		}
		videoView.pause();

		if(currentVideoConf!=null && currentVideoConf.getEndMS()>0 && currentVideoConf.getEndMS()<=currentMS ){
			playCompleted();
			return false;
		}

		if(mQuitPlayAlertDialg == null){
			initQuitPlayAlertDialg();
			mQuitPlayAlertDialg.show(getSupportFragmentManager(),"");
		}else if(!mQuitPlayAlertDialg.isAdded()){
			mQuitPlayAlertDialg.show(getSupportFragmentManager(),"");
		}
		return false;
	}

	/**
	 * Builds the quit dialog once; the prompt warns that quitting loses the score only when a
	 * brush session exists at creation time. Quitting may first open the H5 rank page, and any
	 * dismissal resumes play through mOnDialogDismissListener.
	 */
	private void initQuitPlayAlertDialg(){
		mQuitPlayAlertDialg = NormalDialogFragment.getInstance(
				(mBle == null) ? "是否退出？" : "中途退出不能得分哦，是否退出？"
				,
				"继续刷牙"
				,
				"退出"
		);
		mQuitPlayAlertDialg.setOnNegativeClickListener(new NormalDialogFragment.OnNegativeClickListener() {
			@Override
			public void onNegativeClickListen() {
				if("1".equals(isFromeH5)){
					goToH5Rank();
				}
				finish();
			}
		});

		mQuitPlayAlertDialg.setOnDismissListener(mOnDialogDismissListener);

	}

	/**
	 * Order matters here: dataBean and currentVideoConf must be parsed before startPlay, because
	 * BleInteractive and the timer task read them. The error listener treats vedioUrl as a local
	 * file path and deletes that file so a corrupt download is not reused, then returns false so
	 * VideoView continues with its own error handling.
	 */
	private void initData() {
		pictureId=getIntent().getStringExtra("pictureId");
		token= CacheUtils.getString(this, "token");

		String data_bean_str=getIntent().getStringExtra("data_bean");
		dataBean = MyApp.getGson().fromJson(data_bean_str,IconInfosBean.class);
		if(dataBean!=null){
			currentVideoConf=dataBean.getConfig();
		}

		logPlayVideo(true);
		vedioUrl = getIntent().getStringExtra("vedioUrl");

		Uri uri = Uri.parse(vedioUrl);
		videoView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return pauseVideo(true);
			}
		});
		videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
		videoView.setVideoURI(uri);
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {

				ToastUtils.showToast("视频出错，请重新下载");
				File file = new File(vedioUrl);
				if(file.exists()){
					file.delete();
				}
				return false;
			}
		});
		startPlay();

		saveAlertBrushInfo();
	
	}

	/**
	 * Keeps per-member counters of which content type (2, 4 or 5) was played in the current
	 * half-day, only for members aged 6 or under, stored as JSON under the member id plus
	 * "pre_brush_info". Hours before 15 count as morn 0, later hours as 1. With no record, a new
	 * one starts with the current type at 1.
	 */
	private void saveAlertBrushInfo() {
		if (DateUtils.getAgeByBirthday(CacheUtils.getString("fdid_birthday")) <= 6) {
			if (dataBean.getContent_type() == 2 ||dataBean.getContent_type() == 4 ||  dataBean.getContent_type() == 5) {
				String preBrushInfo = DiffProcessSpUtils.getString( CacheUtils.getString("fdid_game") + "pre_brush_info");
				if(TextUtils.isEmpty(preBrushInfo)){
					String date = DateUtils.dateToStr(new Date());
					int morn;
					if(new GregorianCalendar().get(GregorianCalendar.HOUR_OF_DAY)<15){
						morn=0;
					}else{
						morn=1;
					}
					switch (dataBean.getContent_type()) {
					case 2:
						DiffProcessSpUtils.putString( CacheUtils.getString("fdid_game") + "pre_brush_info",
								MyApp.getGson().toJson(new PreBrushInfoBean(date,morn,1,0,0,0)));
						break;
					case 4:
						DiffProcessSpUtils.putString( CacheUtils.getString("fdid_game") + "pre_brush_info",
								MyApp.getGson().toJson(new PreBrushInfoBean(date,morn,0,1,0,0)));
						break;
				      case 5:
				      	DiffProcessSpUtils.putString( CacheUtils.getString("fdid_game") + "pre_brush_info",
								MyApp.getGson().toJson(new PreBrushInfoBean(date,morn,0,0,1,0)));
				      	break;
				      }
				}else{
				// Same day and same half-day: increment the counter for this type. Same day, other
				// half: keep the date, switch morn and reset all four counters to just this type
				// at 1. Other day: also set today's date and reset the same way. Example: two
				// type-2 plays at 9:00 and 10:00 give a music count of 2, and a type-4 play at
				// 16:00 then leaves only the spirit count at 1.
				PreBrushInfoBean preBrushInfoBean = MyApp.getGson().fromJson(preBrushInfo, PreBrushInfoBean.class);
				int morn;
				if(new GregorianCalendar().get(GregorianCalendar.HOUR_OF_DAY)<15){
					morn=0;
				}else{
					morn=1;
				}
				if(DateUtils.IsToday(preBrushInfoBean.getDate())){
					if(preBrushInfoBean.getMorn()==morn){
						    switch (dataBean.getContent_type()) {
						    case 2:
						    	preBrushInfoBean.setFrequencyTypeMusic(preBrushInfoBean.getFrequencyTypeMusic()+1);
						    	break;
						    case 4:
						    	preBrushInfoBean.setFrequencyTypeSpirit(preBrushInfoBean.getFrequencyTypeSpirit()+1);
						    	break;
						    case 5:
						    	preBrushInfoBean.setFrequencyTypeBaby(preBrushInfoBean.getFrequencyTypeBaby()+1);
						    	break;
							}
					    DiffProcessSpUtils.putString( CacheUtils.getString("fdid_game") + "pre_brush_info",
					    		MyApp.getGson().toJson(preBrushInfoBean));			
					}else{
						preBrushInfoBean.setMorn(morn);
						switch (dataBean.getContent_type()) {
						case 2:
							preBrushInfoBean.setFrequencyTypeMusic(1);
							preBrushInfoBean.setFrequencyTypeGame(0);
							preBrushInfoBean.setFrequencyTypeBaby(0);
							preBrushInfoBean.setFrequencyTypeSpirit(0);
							break;
						case 4:
							preBrushInfoBean.setFrequencyTypeMusic(0);
							preBrushInfoBean.setFrequencyTypeGame(0);
							preBrushInfoBean.setFrequencyTypeBaby(0);
							preBrushInfoBean.setFrequencyTypeSpirit(1);
							break;
						case 5:
							preBrushInfoBean.setFrequencyTypeMusic(0);
							preBrushInfoBean.setFrequencyTypeGame(0);
							preBrushInfoBean.setFrequencyTypeBaby(1);
							preBrushInfoBean.setFrequencyTypeSpirit(0);
							break;
						}
					DiffProcessSpUtils.putString( CacheUtils.getString("fdid_game") + "pre_brush_info",
							MyApp.getGson().toJson(preBrushInfoBean));
					}
				}else{
					preBrushInfoBean.setMorn(morn);
					preBrushInfoBean.setDate(DateUtils.dateToStr(new Date()));
					switch (dataBean.getContent_type()) {
					case 2:
						preBrushInfoBean.setFrequencyTypeMusic(1);
						preBrushInfoBean.setFrequencyTypeGame(0);
						preBrushInfoBean.setFrequencyTypeBaby(0);
						preBrushInfoBean.setFrequencyTypeSpirit(0);
						break;
					case 4:
						preBrushInfoBean.setFrequencyTypeMusic(0);
						preBrushInfoBean.setFrequencyTypeGame(0);
						preBrushInfoBean.setFrequencyTypeBaby(0);
						preBrushInfoBean.setFrequencyTypeSpirit(1);
						break;
					case 5:
						preBrushInfoBean.setFrequencyTypeMusic(0);
						preBrushInfoBean.setFrequencyTypeGame(0);
						preBrushInfoBean.setFrequencyTypeBaby(1);
						preBrushInfoBean.setFrequencyTypeSpirit(0);
						break;
					}
					DiffProcessSpUtils.putString( CacheUtils.getString("fdid_game") + "pre_brush_info",
							MyApp.getGson().toJson(preBrushInfoBean));
				}		
			}
			 }
		}
		
	}
    /**
     * Natural end of the video is handled the same way as reaching the configured endMS in
     * pauseVideo.
     */
    class MyPlayerOnCompletionListener implements OnCompletionListener{

		@Override
		public void onCompletion(MediaPlayer mp) {
			playCompleted();
		}
    	
    }

	/**
	 * Starts or restarts a round. Any previous BleInteractive is discarded and the video is
	 * rewound. With a connected brush, flash mode is set to 0 and a standby screen with a frame of
	 * the video as its background is shown; only the tap on it starts the video and the refresh
	 * timer. Without a brush, the score views are hidden and the video starts at once.
	 */
	private void startPlay(){
		if(mBle!=null){
			mBle=null;
		}
		_scoreStarted=false;
		videoView.seekTo(1);

		final RelativeLayout layoutStandby=(RelativeLayout)findViewById(R.id.layoutStandby);
		if(BleToothManager.getInstance().isConnected()){
			if(BleToothManager.getInstance().getCurrentFlashMode() != 0){
				BleToothManager.getInstance().writeFlashMode(0);
			}
			layoutStandby.setVisibility(View.VISIBLE);
			mBle=new BleInteractive(dataBean);

			Bitmap b = ThumbnailUtils.createVideoThumbnail(vedioUrl, 2);
					layoutStandby.setBackground(new BitmapDrawable(getResources(), b));
			final ImageView view = (ImageView) findViewById(R.id.iv_standby);
			// Adults, as judged by BleInteractive.initSuanfa from the stored birthday, get a
			// different standby image; other users keep the layout's default image.
			if( mBle.isAdult)
				view.setImageResource(R.drawable.vedio_adult);
			layoutStandby.setClickable(true);
			layoutStandby.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					layoutStandby.setVisibility(View.GONE);
 					videoView.start();
					_scoreStarted=false;
					tv_score.setText("准备");
					tv_score.setTextSize(22);
					refreshChart();
				}
			});

			
		}else{
			layoutStandby.setVisibility(View.GONE);
			tv_score.setVisibility(View.GONE);
			findViewById(R.id.ll_scoreContainer).setVisibility(View.GONE);
			
			videoView.start();
		}
	}

	/**
	 * Stops the score timer first so no further tick overwrites the final score, then shows the
	 * scored result overlay and logs the end when a brush was used, or the simple end popup when
	 * it was not.
	 */
	private void playCompleted(){
		mFinishPlayVideo = true;

		if(timer!=null){
			timer.cancel();
			this.timer=null;
		}

		if(mBle != null) {
			brushComplete();
			logPlayVideo(false);
		} else
			showVedioEndPopWindow();

	}
	/**
	 * Asks the server for points for today's brushing slot, using the same morn split at 15:00 as
	 * the scoring code. A null or 0 reply closes the activity, any other value is shown in the
	 * points popup; on error only a toast appears and the screen stays open.
	 */
	private void brushAddPoint(){
		HttpParams params = new HttpParams();
		int morn;
		if(new GregorianCalendar().get(GregorianCalendar.HOUR_OF_DAY)<15){
			morn=0;
		}else{
			morn=1;
		}
		params.put("dt", DateUtils.getTodayTime(BleInteractive.DATE_FORMAT_DEFAULT));
		params.put("morn", String.valueOf(morn));
		ApiUtil.requestApi(ApiRequest.BRUSH_ADD_POINT, params, new ApiCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer data) {
				mData = data;
				if(mData ==null || mData==0){
					finish();
				}else{
					showHealthIntegralPopWindow();
				}
			}
			
			@Override
			public void onError(String errorCode, String errorMessage) {
				ToastUtils.showToast("网络连接不可用" + ", " + "积分赠送失败! ");
			}
		});
	}

	/**
	 * Shown when playback ends without a brush. Closing it requests points when launched with
	 * isFromeH5 "0" and otherwise closes the activity; the popup is only shown while the window
	 * has focus.
	 */
	private void showVedioEndPopWindow(){
		View postView = View.inflate(this, R.layout.vedio_end_popwindow, null);
		CommonPopupWindow couponPop = new CommonPopupWindow.Builder(this)
        .setView(postView)
        .setOutsideTouchable(true)
		.setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
            @Override
            public void getChildView(final PopupWindow pop, View pView, int position) {
           	 View tv_del_close= pView.findViewById(R.id.tv_del_close);
           	 tv_del_close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pop.dismiss();
					if("0".equals(isFromeH5)){
						brushAddPoint();
					}else {
						finish();
					}
				}
			});
            }
        })
        .create();
		if(hasWindowFocus()){
			couponPop.showAtLocation(postView, Gravity.CENTER, 0,0);
		}
	}

	/**
	 * Displays the points stored in mData by brushAddPoint and closes the activity when dismissed;
	 * like the end popup it is skipped if the window lacks focus.
	 */
	private void showHealthIntegralPopWindow() {
		View view = View.inflate(this, R.layout.health_integral_popwindow, null);
        CommonPopupWindow pop = new CommonPopupWindow.Builder(this)
		.setView(view)
		.setOutsideTouchable(true)
		.setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
            @Override
            public void getChildView(final PopupWindow pop, View pView, int position) {
            	TextView tv_health_integral= (TextView) pView.findViewById(R.id.tv_health_integral);
           	 	tv_health_integral.setText(String.valueOf(mData));
         
            	View tv_del_close= pView.findViewById(R.id.tv_del_close);
           	 	tv_del_close.setOnClickListener(new OnClickListener() {
				
					@Override
					public void onClick(View v) {
						pop.dismiss();
						finish();
					}
				});
            }
		})
		.create();
		if(hasWindowFocus()){
			pop.showAtLocation(view, Gravity.CENTER, 0,0);
		}
	}

	/**
	 * Fills the result overlay from mBle. The tooth model is hidden for content types 2, 4 and 5,
	 * for id 22, or when no data is present; otherwise the section flags are copied into column 5
	 * of the position scores and flagged rows become 1-based bad positions. For example,
	 * myConfigFlag[2] equal to 1 marks position 3. The final score chooses the image and the
	 * continue button, then the overlay is shown.
	 */
	private void brushComplete() {
		if(mBle.getData()==null||mBle.getData().getContent_type()==2 || mBle.getData().getContent_type()==4
				||  mBle.getData().getContent_type()==5||mBle.getData().getId()==22){
			tm_write_brush_photo.setVisibility(View.GONE);
		}else{
			List<Integer> badPositions = new ArrayList<Integer>();
			int[] myConfigFlag = mBle.myConfigFlag;
			double[][] allPositionSoure = mBle.mAllPositionSoure;
			if (allPositionSoure != null) {

				// positions 4, 10 and 12-15 are not marked on the tooth model
				for (int i = 0; i < allPositionSoure.length; i++) {
					if ((i == 4) || (i == 10) || (i == 12) || (i == 13) || (i == 14) || (i == 15)) {
						continue;
					} else {
						allPositionSoure[i][5] = myConfigFlag[i];
						if (allPositionSoure[i][5] == 1) {
							badPositions.add(i + 1);
						}
					}
				}
				// Copies the list into a primitive array because setBadPositions takes int[]; the
				// two sizes are the drawing size converted from dp.
				int[] bases = new int[badPositions.size()];
				for (int i = 0; i < badPositions.size(); i++) {
					bases[i] = badPositions.get(i);
				}
				tm_write_brush_photo.setBadPositions(bases, Tools.dip2px(this, 228), Tools.dip2px(this, 120));
			}
		}
		Typeface mFace = Typeface.createFromAsset(getAssets(),"fonts/lm.ttf");
		tv_greed.setText(tv_score.getText().toString());
		tv_greed.setTypeface(mFace);


		// Example: a score of 65 shows the congratulation image and the continue button; 70 or
		// more, or 0, hides the button, so only scores from 1 to 69 can retry; 0 to 59 show the
		// strive image.
		int scorey = (int)mBle.getScore();
		if(scorey >=0 && scorey <60){
			iv_image_view.setImageResource(R.mipmap.strive);
		}else if(scorey >=60){
			iv_image_view.setImageResource(R.mipmap.congratulations);
		}
		// All four descriptions are built first because each call fills its slot in lengths. Each
		// span starts right after the label, which is 4 characters for time and frequency and 5
		// for coverage and posture; for example, coverage "85%" gives a span from 5 to 11.
		if(mBle.mTotalScore != null){
			SpannableString mEr0 = new SpannableString(getReturnDesc(0));
			SpannableString mEr1 = new SpannableString(getReturnDesc(1));
			SpannableString mEr2 = new SpannableString(getReturnDesc(2));
			SpannableString mEr3 = new SpannableString(getReturnDesc(3));
			ForegroundColorSpan mFEr = new ForegroundColorSpan(Color.parseColor("#ffa650"));
			mEr0.setSpan(mFEr, 4,lengths[0] + 9,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			mEr1.setSpan(mFEr, 5,lengths[1] + 8,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			mEr2.setSpan(mFEr, 5,lengths[2] + 8,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			mEr3.setSpan(mFEr, 4,lengths[3] + 5,Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			tv_tipcontent_0.setText(mEr0);
			tv_tipcontent_1.setText(mEr1);
			tv_tipcontent_2.setText(mEr2);
			tv_tipcontent_3.setText(mEr3);
		}

		if(scorey >= 70 || scorey <=0){
			btn_go_on.setVisibility(View.GONE);
		}else{
			btn_go_on.setVisibility(View.VISIBLE);
		}
		view_backgroud.setVisibility(View.VISIBLE);
		alert_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts a start or end log entry for this video, identified by pictureId and the stored member
	 * id; a successful response is ignored and a failure only shows a toast.
	 */
	private void logPlayVideo(final boolean isStart){
		OkHttpUtils.post(Constant.LOG_CREATE + token)
				.cacheKey("Video")
				.cacheMode(CacheMode.DEFAULT)
				.params("info",isStart ? "开始" : "结束")
				.params("fdid", CacheUtils.getString("fdid_game"))
				.params("type", pictureId)
				.execute(new StringCallback() {
			@Override
			public void onResponse(boolean isFromCache, String s, Request request, Response response) {

			}
			@Override
			public void onError(boolean isFromCache, Call call, Response response, Exception e) {
				ToastUtils.showToast("网络连接不可用" + ", " + "请稍后重试! ");
			}
		});
	}

    /**
     * Repeating refresh timer; created as a daemon so it cannot keep the process alive, and
     * cancelled by refreshChart, playCompleted and onDestroy.
     */
    private Timer timer;
    /**
     * Cancels any earlier timer before scheduling a new one, so repeated standby taps never leave
     * two tasks updating the score; the first tick runs immediately, then one every 600 ms.
     */
    private void refreshChart(){
    	if(timer!=null){
			timer.cancel();;
			this.timer=null;
		}
		this.timer = new Timer(true);
		timer.schedule(new RefreshSeriesTask(),0,600);
    }

	/**
	 * Runs on the timer thread but does all of its work in runOnUiThread because it reads
	 * VideoView and sets TextViews.
	 */
	class RefreshSeriesTask extends TimerTask{
		@Override
		public void run() {
			VedioActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!_scoreStarted){
						// scoring begins only once the skippable intro has passed
						int positionMS=videoView.getCurrentPosition();
						int durationMS=videoView.getDuration();
						if(currentVideoConf == null ||(durationMS>0&& positionMS>currentVideoConf.getSkipTime())){
							mBle.startScore();
							_scoreStarted=true;
						}

					}else{
						// mBle can be cleared by startPlay or onDestroy while ticks are still
						// queued, so later ticks stop here.
						if(mBle==null)
							return;
						int score = (int)mBle.getScore();
						String scorestr = String.valueOf(score);
						tv_score.setText(scorestr);
						tv_fen.setVisibility(View.VISIBLE);
						// Once the position reaches a positive endMS, statistics stop while the
						// video may still run, so the score shown stays fixed.
						if(currentVideoConf!=null && currentVideoConf.getEndMS() > 0 && videoView.getCurrentPosition() >= currentVideoConf.getEndMS()){
							mBle.setStatus(false);
						}
					}
				}
			});
		}
	}

	/**
	 * Restores flash mode 1, which is the reverse of startPlay's switch to 0, clears the playing
	 * flag set in onCreate and clears the selected PK member id used by saveDataToSQL.
	 */
	@Override
	protected void onDestroy() {
		if(mBle!=null){
			mBle=null;
		}

		if(timer!=null){
			timer.cancel();;
			this.timer=null;
		}
		if(mSaveDataDialog !=null){
			mSaveDataDialog = null;
		}
		BleToothManager.getInstance().setIsPlayVideoOrGame(false);
		BleToothManager.getInstance().writeFlashMode(1);
		CacheUtils.putString("pk_selected_member_id","");
		super.onDestroy();
	}
	
	// receives raw sensor packets from the toothbrush and feeds them to the scoring algorithm
	private final Handler mHandler = new Handler(){
			public void handleMessage(final Message msg) {
				switch(msg.what){
					case 10000:
						if (msg.arg1 == 1) {
							byte b[] = (byte[]) msg.obj;
							mputStr.append(BleToothManager.byte2hex(b, false)).append('\n');
							BlePackage bp = BlePackage.getPackage(b);
							if(bp != null) {
								if (mBle != null) {
									mBle.mi.FUN100_Section_Identify_u8(0, bp.q0, bp.q1, bp.q2, bp.q3,
											bp.acc_x, bp.acc_y, bp.acc_z,
											bp.gyro_x, bp.gyro_y, bp.gyro_z);
									if (mBle.data != null && (mBle.data.getId() == 22)) {
										mBle.mTotalScore = mBle.mi.getTotalSoureCircle();
									} else {
										mBle.mTotalScore = mBle.mi.getTotalSoure();
									}
									mBle.mAllPositionSoure = mBle.mi.getAllPositionSoure();
								}
							}
						}
						break;
				}
			}
	};
	
		/**
		 * Holds one scoring round: the mi instance built for the content, the latest totals and
		 * per-position scores copied in by mHandler, the flags from section changes, and the adult
		 * flag. It is also where the session is ended and uploaded.
		 */
		class BleInteractive  {
		public static final String DATE_FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss";
		private MI mi;
		public double[]      mTotalScore;
		public double[][] mAllPositionSoure ;
		public boolean isAdult;
		/**
		 * Sixteen entries, one per position row; filled by the section-change callback and copied
		 * into column 5 of the position scores.
		 */
		public  int[] myConfigFlag = new int[16];
		   public IconInfosBean data;

		public IconInfosBean getData() {
			return data;
		}

		public void setData(IconInfosBean data) {
			this.data = data;
		}

		/**
		 * Content types 2, 4 and 5, and id 7, use the one-argument mi constructor; all other
		 * content uses the three-argument form. data must not be null here because its type is
		 * read at once. The section-change callback only records flags and shows the hint toast
		 * for content other than types 2, 4 and 5, and it switches to the UI thread because it is
		 * not guaranteed to be called there.
		 */
		public BleInteractive(IconInfosBean data){

			this.data = data;
			if(data.getContent_type()==2||data.getContent_type()==4 || data.getContent_type()==5 ){
				mi = new MI(data);
			}else if(data.getId() == 7){
				mi = new MI(data);
			}else{
				mi = new MI(0, false, data);
			}

			mi.setSectionChangeNotify(new MI.SectionChangeNotify() {
				@Override
				public void notify(int[] configFlag, int index, int section) {
					if(!(data.getContent_type()==2 || data.getContent_type()==4 || data.getContent_type() ==5)){
						if(configFlag!=null) {
							for (int i = 0; i < configFlag.length; i++) {
								myConfigFlag[i] = configFlag[i];
							}
						}
						VedioActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CustomToast.showVedios(VedioActivity.this);
							}
						});
					}
				}
			});
			initSuanfa();
			}

		public void startScore(){
			setStatus(true);
		}
		/**
		 * true begins and false ends statistics in mi; pauses, the quit dialog, endMS and endScore
		 * all go through here.
		 */
		public void setStatus(boolean on){
			if(on){
				mi.beginstatistics();
			}else{
				mi.endstatistics();
			}
		}
		/**
		 * Stops statistics and hands the raw packet log to BleDataSaver, then uploads the score
		 * when launched with isOpenVedioH5 "1" or else closes. If no member id is stored, neither
		 * happens and the screen stays open.
		 */
		public void endScore(){
			setStatus(false);
			BleDataSaver.saveDataToQiniu(mputStr,true);
			if(!TextUtils.isEmpty(CacheUtils.getString("fdid_game"))){
					if("1".equals(isOpenVedioH5)){
					  saveDataToSQL();
					}else{
						finish();
					}
			}
		}

		/**
		 * Rounds the first total to the nearest whole number, for example 59.5 becomes 60; before
		 * any packet arrives, or with an empty array, the score is 0.
		 */
		public double getScore(){
			if(mTotalScore!=null && mTotalScore.length > 0){
				return Math.round(mTotalScore[0]);
			}
			return 0;
		}
		/**
		 * A birthday that fails to parse as yyyy-MM-dd counts as age 0, so isAdult is false; ages
		 * 18 and over count as adults.
		 */
		private void initSuanfa(){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			int year = 0;
			try {
				year = DateUtils.getAgeByBirthday(sdf.parse(CacheUtils.getString("fdid_birthday")));
			} catch (ParseException e) {
				e.printStackTrace();
				year = 0;
			}
			isAdult = year >=18?true:false;
		}

		/**
		 * Builds and posts the final ScoreBean. Scores are read fresh from mi rather than from
		 * mTotalScore, and id 22 uses the circle totals. Hours before 15 are morn 0, otherwise 1.
		 * isFirst is read from a cache key made of today's date and the slot suffix, which the
		 * success handler updates. Column 5 of each position row is overwritten with the section
		 * flags, skipping rows 4, 10 and 12 to 15 as brushComplete does.
		 */
		private void saveDataToSQL() {
			mIsCommitScore = true;
			showSaveDataDialog();

			int morn;
				if(new GregorianCalendar().get(GregorianCalendar.HOUR_OF_DAY)<15){
					morn=0;
				}else{
					morn=1;
				}
				String dt = DateUtils.getTodayTime(DATE_FORMAT_DEFAULT);
				final String dayKey = DateUtils.getTodayTime("yyyy-MM-dd");
			String isFirst = morn == 0 ? CacheUtils.getString(dayKey + "早" ) : CacheUtils.getString(dayKey + "晚" );
      double[] mTotalScorez;
			if(data!=null&&data.getId()==22 ){
				mTotalScorez = mi.getTotalSoureCircle();
			}else{
				mTotalScorez = mi.getTotalSoure();
			}

				final double[] mTotalScore = mTotalScorez;
				final double[][] mAllPositionSoure = mi.getAllPositionSoure();

				for( int i = 0;i<mAllPositionSoure.length;i++){
				   if((i!=4)&&(i!=10)&&(i!=12)&&(i!=13)&&(i!=14)&&i!=15) {
					mAllPositionSoure[i][5] = myConfigFlag[i];
					}
				}


				final ScoreBean dataBean = new ScoreBean();
				int fdid = 0;
			   // H5 launches credit the selected PK member when one is stored and fall back to the
			   // logged-in member; any id that is not a number becomes 0 instead of failing the
			   // upload.
			   if( "1".equals(isFromeH5)) {
				   String fdid_str = CacheUtils.getString("pk_selected_member_id");
				   try {
					   fdid = Integer.valueOf(TextUtils.isEmpty(fdid_str) ? CacheUtils.getString("fdid_game") : fdid_str);
				   } catch (NumberFormatException e) {
					   fdid = 0;
				   }
			   }else{
				   String fdid_str = CacheUtils.getString("fdid_game");
				   try {
					   fdid = Integer.parseInt(fdid_str);
				   } catch (NumberFormatException e) {
					   fdid = 0;
				   }
			   }
				dataBean.setFdid(fdid);
				dataBean.setDt(dt);
				dataBean.setMorn(morn);

				if(data!=null){
					dataBean.setIcon_type(data.getContent_type());
					dataBean.setIcon_enter(data.getId());
				}


				// NaN values need a Gson that serializes special floating point values
				int flag = 0;
				// Totals are only checked when exactly six values are present; the position matrix
				// is always checked, and one NaN anywhere is enough to mark the record.
				if (mTotalScore != null && mTotalScore.length == 6) {
				  for (int i = 0; i < mTotalScore.length; i++) {
					if (Double.isNaN(mTotalScore[i])) {
					  flag = 1;
					  break;
					}
				  }
				}
				if (flag == 0) {
				  for (int i = 0; i < mAllPositionSoure.length; i++) {
					for (int j = 0; j < mAllPositionSoure[i].length; j++) {
					  if (Double.isNaN(mAllPositionSoure[i][j])) {
						flag = 1;
						break;
					  }
					}
				  }
				}

				dataBean.setScore(mTotalScore);
				dataBean.setIsFrist(isFirst);

				dataBean.setScoreDetail(mAllPositionSoure);
				final int morns = morn;
				String post;
				if (flag == 1) {
				  dataBean.setHasNaN(true);
				  GsonBuilder gsonb = new GsonBuilder();
				  gsonb.serializeSpecialFloatingPointValues();
				  Gson gson = gsonb.create();
				  post = gson.toJson(dataBean);
				} else {
				  post = MyApp.getGson().toJson(dataBean);
				}
				OkHttpUtils.post(Constant.POST_DATA_TO_SQL + token)
						.tag(SAVE_DATA_TO_SQL)
						.cacheMode(CacheMode.NO_CACHE)
						.postJson(post)
						.execute(new StringCallback() {
					// Callbacks that arrive after the activity is finishing are ignored. On
					// success this slot is marked done; a morning upload resets the evening flag
					// for today, and an evening upload resets tomorrow's morning flag, computed
					// from dt. The records list is told to refresh before leaving.
					@Override
					public void onResponse(boolean isFromCache, String s, Request request, Response response) {
						if (isFinishing() || isDestroyed()) return;
						mIsCommitScore = false;
						if (morns == 0) {
							CacheUtils.putString(dayKey + "早", "1");
							CacheUtils.putString( dayKey + "晚", "0");
						}
						if (morns == 1) {
							CacheUtils.putString( dayKey + "晚", "1");
							Log.e("dt_next","dt_next==" + DateUtils.getSpecifiedDayAfter(dt,"yyyy-MM-dd"));
							CacheUtils.putString( DateUtils.getSpecifiedDayAfter(dt,"yyyy-MM-dd") + "早", "0");
						}
						dismissSaveDataDialog();
						RecordsFragment.setBrushStateChanged(true);

						if("1".equals(isFromeH5)){
							goToH5Rank();
						}
						finish();
					}

					@Override
					public void onError(boolean isFromCache, Call call, Response response, Exception e) {
						if (isFinishing() || isDestroyed()) return;
						mIsCommitScore = false;
						dismissSaveDataDialog();
						NormalDialogFragment dialg = NormalDialogFragment.getInstance(
								"网络连接不可用，得分上传失败",
								"请检查您的网络设置后，点击重试。点击取消，则此次刷牙数据保存在本地。",
								"重试",
								"取消"
						);
						dialg.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
							@Override
							public void onPositiveClickListen() {
								saveDataToSQL();
							}
						});

						// keep the score locally so it can be uploaded later
						dialg.setOnNegativeClickListener(new NormalDialogFragment.OnNegativeClickListener() {
							@Override
							public void onNegativeClickListen() {
								// A new list is written with the NaN-capable Gson if any entry has
								// NaN. An existing list is always parsed with that Gson so stored
								// NaN entries read back; if an equal record is already stored,
								// nothing is added and the activity just leaves.
								String json = CacheUtils.getString("save_fail_data" + CacheUtils.getString("phone_number"));
								if (TextUtils.isEmpty(json)) {
									SaveFailBean failData = new SaveFailBean(new ArrayList<ScoreBean>());
									failData.getData().add(failData.getData().size(), dataBean);
									boolean flag = false;
									for (int i = 0; i < failData.getData().size(); i++) {
										if (failData.getData().get(i).isHasNaN()) {
											flag = true;
											break;
										}
									}
									if (flag || dataBean.isHasNaN()) {
										GsonBuilder gsonb2 = new GsonBuilder();
										gsonb2.serializeSpecialFloatingPointValues();
										Gson gson2 = gsonb2.create();
										CacheUtils.putString("save_fail_data" + CacheUtils.getString("phone_number"), gson2.toJson(failData));
									} else {
										CacheUtils.putString("save_fail_data" + CacheUtils.getString("phone_number"), MyApp.getGson().toJson(failData));
									}
								} else {

									GsonBuilder gsonb2 = new GsonBuilder();
									gsonb2.serializeSpecialFloatingPointValues();
									Gson gson2 = gsonb2.create();

									SaveFailBean failData = gson2.fromJson(json, SaveFailBean.class);
									for (int i = 0; i < failData.getData().size(); i++) {
										if (failData.getData().get(i).equals(dataBean)) {
											if ("1".equals(isFromeH5)) {
												goToH5Rank();
											}
											finish();
											return;
										}
									}
									failData.getData().add(failData.getData().size(), dataBean);
									boolean flag = false;
									for (int i = 0; i < failData.getData().size(); i++) {
										if (failData.getData().get(i).isHasNaN()) {
											flag = true;
											break;
										}
									}
									if (flag || dataBean.isHasNaN()) {
										CacheUtils.putString("save_fail_data" + CacheUtils.getString("phone_number"), gson2.toJson(failData));
									} else {
										CacheUtils.putString("save_fail_data" + CacheUtils.getString("phone_number"), MyApp.getGson().toJson(failData));
									}
								}

								ToastUtils.showToast("无网络，存储在本地");
								if ("1".equals(isFromeH5)) {
									goToH5Rank();
								}
								finish();
							}
						});
						dialg.show(getSupportFragmentManager(), "");
					}
				});
				}
			}
	
	/**
	 * Creates the loading dialog once and shows it only if it is not already added, so repeated
	 * back presses during an upload do not stack dialogs.
	 */
	private void showSaveDataDialog(){
		if(mSaveDataDialog == null){
			mSaveDataDialog = LoadingDialogFragment.getInstance(R.string.up_brush_data);
			mSaveDataDialog.setOnLoadingDialogDismissListener(mOnLoadingDialogDismissListener);
		}
		if(!mSaveDataDialog.isAdded()){
			mSaveDataDialog.show(getSupportFragmentManager(),"");
		}
	}

	private void dismissSaveDataDialog(){
		if(mSaveDataDialog != null){
			if(mSaveDataDialog.isAdded()){
				mSaveDataDialog.dismiss();
			}
		}
	}

	/**
	 * Dismissing the quit dialog without quitting resumes statistics and playback, but only if the
	 * video is not already playing.
	 */
	private NormalDialogFragment.OnDismissListener mOnDialogDismissListener = new NormalDialogFragment.OnDismissListener() {
		@Override
		public void onDismissListener() {
			if (videoView != null) {
				if (!videoView.isPlaying()) {
					if(mBle != null){
						mBle.setStatus(true);
					}
					videoView.start();
				}
			}
		}
	};


	/**
	 * Any value of gotopkrank other than "0", including a missing one, opens the PK detail page in
	 * H5Activity.
	 */
	public void goToH5Rank(){
		if ("0".equals(mShowPkRank)) {
			return;
		}
		Intent intenth= new Intent(this,H5Activity.class);
		intenth.putExtra("isFromeH5",isFromeH5);
		intenth.putExtra("gotopkrank", "1");
		intenth.putExtra("url",MyApp.appConfig.getH5BaseUrl() + "pkdetail.html");
		startActivity(intenth);

	}
	/**
	 * Builds one line of the result text for index 0 time, 1 coverage, 2 posture or 3 frequency,
	 * from mTotalScore entries 1, 2, 4 and 3. Coverage and posture are rounded half-up to whole
	 * percents, frequency to two decimals. If the value cannot be converted, which happens for NaN
	 * or infinity, the exception is reported and a fixed text is used. Example: time 150 s falls
	 * in 120 to 160 and gets the middle message.
	 */
	public String getReturnDesc(int index){
		StringBuffer html=new StringBuffer();
		// lengths is shared by all four descriptions, so it must not be reset per call
		if (lengths == null) {
			lengths = new int[4];
		}
		switch (index){
			case 0 :
				final String timeTag = Zhulin_Utils.cust_SecToTime((int) mBle.mTotalScore[1]);
				lengths[0] = timeTag.length();
				html.append(" 时间：" + timeTag + " ，");
				if (mBle.mTotalScore[1] < 120.0) {
					html.append("有效刷牙2-3分钟，才能有效去除菌斑哦！\n");
				}else if(mBle.mTotalScore[1] >= 120.0 &&mBle.mTotalScore[1] < 160){
					html.append("嗯，还不错，下次努力刷到三分钟吧！\n");
				}else{
					html.append("有效刷牙三分钟，口腔疾病远离我！\n");
				}
				break;
			case 1 :
				String ward=null;
				try{
					ward = new BigDecimal(Double.toString(mBle.mTotalScore[2])).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()+ "%";
				}catch (NumberFormatException e){
					CrashReport.postCatchedException(new NumberFormatException("覆盖率崩溃了..."+ Double.toString(mBle.mTotalScore[2])));
					ward ="65%";
				}
				lengths[1] = ward.length();
				html.append(" 覆盖率："+ward+" ，");
				if(mBle.mTotalScore[2]>=90){
					html.append("干的漂亮，刷牙就是要较真。\n");
				}else{
					html.append("刷牙要面面俱到，再去看看教程吧。\n");
				}
				break;
			case 2 :
				String KcBushIndex=null;
				try {
					KcBushIndex = new BigDecimal(Double.toString(mBle.mTotalScore[4])).setScale(0,BigDecimal.ROUND_HALF_UP).intValue()+ "%";
				}catch (NumberFormatException e){
					CrashReport.postCatchedException(new NumberFormatException("正姿率崩溃了..."+ Double.toString(mBle.mTotalScore[4])));
					KcBushIndex ="60%";
				}
				lengths[2] = KcBushIndex.length();
				html.append(" 正姿率："+KcBushIndex+" ，");
				if (mBle.mTotalScore[4] >= 70) {
					html.append("真棒，刷牙小标兵，坚持哦！\n");
				} else {
					html.append("教程里怎么刷来着？要不再去看看？\n");
				}
				break;
			case 3:
				String kcOscillationFrequency=null;
				try {
					kcOscillationFrequency = new BigDecimal(Double.toString(mBle.mTotalScore[3])).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "/s";
				}catch (NumberFormatException e){
					CrashReport.postCatchedException(new NumberFormatException("频率崩溃了..."+ Double.toString(mBle.mTotalScore[3])));
					kcOscillationFrequency ="3.0/s";
				}
				lengths[3] = kcOscillationFrequency.length();
				html.append(" 频率："+kcOscillationFrequency+" ，");
				if (mBle.mTotalScore[3] < 1.5) {
					html.append("啊哈，太慢了，下次多刷几下哦！\n");
				} else if (mBle.mTotalScore[3] >= 1.5 && mBle.mTotalScore[3] <= 3.2) {
					html.append("没错，就是这个节奏，倍儿爽！\n");
				} else {
					html.append("哇偶，上了发条嘛，下次温柔点哦！\n");
				}
				break;
		}
		return html.toString();

	}

	

	/**
	 * The first back press during playback shows the quit dialog, pauses and is consumed. Once
	 * playback has finished, back ends a brush session through endScore unless an upload is
	 * already running; otherwise it closes. Presses in any other state fall through to the default
	 * back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				if(videoView!=null){
					if(mQuitPlayAlertDialg == null){
						initQuitPlayAlertDialg();
					}
					if(!mQuitPlayAlertDialg.isAdded()){
						if(videoView.isPlaying()){
							mQuitPlayAlertDialg.show(getSupportFragmentManager(),"");
							if(mBle != null){
								mBle.setStatus(false);
							}
							videoView.pause();
							return true;
						}
					}
				}else{
					finish();
				}
				
				if(mFinishPlayVideo){
					if(mBle != null && !mIsCommitScore){
						mBle.endScore();
						return true;
					}
					finish();
				}
				
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
