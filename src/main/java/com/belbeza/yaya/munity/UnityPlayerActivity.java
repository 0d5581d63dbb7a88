/*
 * Hosts a Unity game view over a full-screen splash and turns toothbrush sensor broadcasts into
 * scores and tips for the game. While the activity is resumed, "gamedata" broadcasts are each
 * logged as a hex line and passed to the MI analyser, whose totals become unityScore. A 100 ms
 * timer posts message 3, and the handler then tells Unity's GameManager whenever that score has
 * changed. On quit with a positive score, the recording is saved and the score is uploaded, with a
 * retry-or-store-locally dialog if the upload fails. Handler message codes drive every UI change:
 * 10 hides the splash, 11 shows it and finishes, 12 and 13 show and hide the loading dialog, and
 * 14 asks what to do after a failed upload. mi must be created by start or startTeachBrush before
 * startScore, UnToAnResume or the refresh timer use it.
 */
package com.belbeza.yaya.munity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.PreBrushInfoBean;
import com.belbeza.yaya.bean.SaveFailBean;
import com.belbeza.yaya.bean.ScoreBean;
import com.belbeza.yaya.bluetooth.BleDataSaver;
import com.belbeza.yaya.bluetooth.BlePackage;
import com.belbeza.yaya.fragment.LoadingDialogFragment;
import com.belbeza.yaya.fragment.NormalDialogFragment;
import com.belbeza.yaya.fragment.RecordsFragment;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.DateUtils;
import com.belbeza.yaya.utils.DiffProcessSpUtils;
import com.belbeza.yaya.utils.MI;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Zhulin_Utils;
import com.belbeza.yaya.view.CustomToast;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class UnityPlayerActivity extends FragmentActivity {
    /**
     * The Unity view is the content view, and lifecycle, focus, configuration, key and motion
     * events are all forwarded to it.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * Collects one hex line per received packet for the whole session; it is handed to
     * BleDataSaver only when onQuitGame gets a positive score.
     */
    private StringBuilder mputStr = new StringBuilder(500000);
    /**
     * While either this or isEnd is true, RefreshSeriesTask calls mi.endstatistics on each tick
     * instead of posting a score refresh. UnToAnResume clears both.
     */
    private boolean isPause = false;
    private boolean isEnd = false;
    /**
     * Holds the last score Unity was notified about, so message 3 only calls into Unity when the
     * score has moved.
     */
    double unityScoreBefore = 0;
    /**
     * Copied from totalSoure[0] after each analysed packet. scoreUp and endscore round it.
     */
    private double unityScore = 0;
    /**
     * Filled by the MI section-change callback. saveDataToSQL and getReturnDesc index it by row of
     * allPositionSoure, so that array can have at most 16 rows.
     */
    public int[] myConfigFlag = new int[16];//刷牙检测数据（对应刷牙有无问题点详细数据，全局）
    private int game_type;//游戏类型
    /**
     * Set once in onCreate as "yyyy-MM-dd HH:mm:ss". Its first 10 characters, the date, form the
     * cache keys in saveDataToSQL.
     */
    private String dt;//保存数据使用的时间
    /**
     * 0 before 15:00 and 1 from 15:00 on. For example, 14:59 gives 0 and 15:00 gives 1.
     */
    private int morn;//早晚
    private String token;
    /**
     * Null until the first packet is analysed. getTips and saveDataToSQL dereference both arrays
     * without a check.
     */
    private double[] totalSoure;//得分，刷牙时间，覆盖率，频率，正确率，中牙覆盖率，正确率时间
    private double[][] allPositionSoure;//刷牙分区域详细数据
    private RelativeLayout rl;
    /**
     * Created once, on the first message 12, and then reused for retries.
     */
    private LoadingDialogFragment mSaveDataDialog;
    private GameDataReciver gameDataReciver;
    private String isFrist;
    Timer mTimer;//计时器
    private View mRootView;
    /**
     * Only one teaching poll runs at a time, because startTeachBrush and endTeachBrush cancel any
     * previous timer.
     */
    private Timer teachTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();


        // Splash overlay added above the Unity view. closeWaitView hides it through message 10,
        // and message 11 shows it again just before finish.
        rl = new RelativeLayout(this);
        // try-with-resources closes the raw stream. Only an IOException is caught, and it is
        // logged without stopping onCreate.
        try (InputStream splashStream = getResources().openRawResource(R.raw.game_splash)) {
            rl.setBackground(new BitmapDrawable(BitmapFactory.decodeStream(splashStream)));
        } catch (IOException e) {
            Log.e("TAG", "splash stream close failed", e);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        this.addContentView(rl, params);

        // The token is appended to the URLs of both log requests and the score upload.
        token = CacheUtils.getString(this, "token");

        // Defaults to 1 when the intent has no extra. closeWaitView returns it.
        game_type = getIntent().getIntExtra("game_type", 1);

        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        dt = sim.format(date);
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 15) {
            morn = 0;
        } else {
            morn = 1;
        }

        mRootView = LayoutInflater.from(this).inflate(R.layout.pop_loading_dialog, null);
    }

    /**
     * The argument is ignored. Every call opens the same share sheet.
     */
    public void onShare(int isshareToothBrushing) {
        // 显示分享
        showShare();
    }

    /**
     * The splash is hidden through the handler, so the view is changed on the UI thread, and the
     * game type is returned at once.
     */
    public int closeWaitView() {
        Message message = new Message();
        message.what = 10;
        handler.sendMessage(message);
        return game_type;
    }

    /////////////////////////////////////////////////////////////////
    //提供分数获取
    public int endscore() {
        // Clearing isOk stops feeding packets to mi and suppresses the section toasts until
        // startScore sets it again. Math.round gives 88 for 87.5 and 87 for 87.4.
        isOk = false;
        return (int) Math.round(unityScore);
    }

    /**
     * 游戏同步数据
     */
    private void saveDataToSQL() {
        // Message 12 shows the loading dialog before the request is sent. Both callbacks dismiss
        // it with message 13.
        handler.sendEmptyMessage(12);
        // The cache key joins the date part of the timestamp taken in onCreate with a suffix for
        // morning or evening. isFrist is therefore read from a key shared by every run in that slot.
        if (morn == 0) {
            isFrist = CacheUtils.getString(this, dt.substring(0, 10) + "早");
        }
        if (morn == 1) {
            isFrist = CacheUtils.getString(this, dt.substring(0, 10) + "晚");
        }
        //记录用户刷牙检测有无情况
        for (int i = 0; i < allPositionSoure.length; i++) {

            // Rows 4, 10, 12, 13, 14 and 15 keep whatever column 5 already holds. Every other row
            // gets its flag from myConfigFlag. getReturnDesc skips the same six rows.
            if (i != 4 && i != 10 && i != 12 && i != 13 && i != 14 && i != 15) {
                allPositionSoure[i][5] = myConfigFlag[i];
            }
        }

        ScoreBean dataBean = new ScoreBean();
        // parseInt throws NumberFormatException if the cached fdid is not numeric. onQuitGame only
        // calls this when that value is non-empty.
        dataBean.setFdid(Integer.parseInt(CacheUtils.getString("fdid_game")));
        dataBean.setDt(dt);
        dataBean.setMorn(morn);
        dataBean.setScore(totalSoure);
        dataBean.setIsFrist(isFrist);
        dataBean.setScoreDetail(allPositionSoure);

        String json = MyApp.getGson().toJson(dataBean);

        // The request is tagged with this activity, and the bean is sent as the JSON body.
        OkHttpUtils.post(Constant.POST_DATA_TO_SQL + token)
                .tag(this)
                .postJson(json)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        // After a successful upload, the current slot is marked "1" and the
                        // following slot "0", keyed by date.
                        if (morn == 0) {
                            CacheUtils.putString(UnityPlayerActivity.this, dt.substring(0, 10) + "早", "1");
                            CacheUtils.putString(UnityPlayerActivity.this, dt.substring(0, 10) + "晚", "0");
                        }
                        if (morn == 1) {
                            CacheUtils.putString(UnityPlayerActivity.this, dt.substring(0, 10) + "晚", "1");
                            CacheUtils.putString(UnityPlayerActivity.this, DateUtils.getSpecifiedDayAfter(dt, "yyyy-MM-dd") + "早", "0");
                        }
                        // The dialog is dismissed first, and then message 11 shows the splash and
                        // finishes.
                        handler.sendEmptyMessage(13);
                        handler.sendEmptyMessage(11);
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        handler.sendEmptyMessage(13);
                        // The same bean goes with message 14, so retry resends identical data and
                        // "cancel" stores exactly what failed.
                        Message msg = Message.obtain();
                        msg.what = 14;
                        msg.obj = dataBean;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * 移除等待View
     */
    private void dismissSaveDataDialog() {
        // isAdded guards against dismissing a dialog that was never shown or is already gone.
        if (mSaveDataDialog != null && mSaveDataDialog.isAdded()) {
            mSaveDataDialog.dismiss();
        }
    }

    /////////////////////////////////////////////////////////////////
    //提供结束游戏消息机制
    public void onQuitGame(String goldNumber, int score) {
        // A score of 0 or less skips both uploads and finishes at once. With a positive score and
        // an empty fdid, the score upload is skipped and the activity finishes.
        if (score > 0) {
            // isEnd makes the refresh timer stop posting score updates and call endstatistics
            // instead.
            RecordsFragment.setBrushStateChanged(true);
            BleDataSaver.saveDataToQiniu(mputStr, true);
            isEnd = true;
            String fdid = CacheUtils.getString("fdid_game");
            if (!TextUtils.isEmpty(fdid)) {
                saveDataToSQL();
            } else {
                handler.sendEmptyMessage(11);
            }

            // The "结束" log request runs alongside the upload. Its result is ignored, and it does
            // not delay finishing.
            OkHttpUtils.post(Constant.LOG_CREATE + token)//
                    .cacheKey("Vedio")//
                    .cacheMode(CacheMode.DEFAULT)//
                    .params("info", "结束")//
                    .params("fdid", CacheUtils.getString("fdid_game"))//
                    .params("type", "0")//
                    .execute(new StringCallback() {
                        @Override
                        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        }

                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        }

                    });
        } else {
            Message message = new Message();
            message.what = 11;
            handler.sendMessage(message);
        }
    }

    /**
     * Created during construction on the main thread, so every case, including the Unity calls,
     * runs on the UI thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by RefreshSeriesTask every 100 ms. If the score stays at 42.0 across many
                // ticks, Unity gets only one call.
                case 3:
                    if (unityScoreBefore != unityScore) {
                        unityScoreBefore = unityScore;
                        UnityPlayer.UnitySendMessage("GameManager", "onPlayerTriggers", "CallBack");
                    }
                    break;
                case 10:
                    rl.setVisibility(View.GONE);
                    break;
                case 11:
                    rl.setVisibility(View.VISIBLE);
                    finish();
                    break;
                // Retries also send message 12, and the isAdded check keeps the reused dialog from
                // being shown twice.
                case 12:
                    if (mSaveDataDialog == null) {
                        mSaveDataDialog = LoadingDialogFragment.getInstance(R.string.up_brush_data);
                        mSaveDataDialog.setOnLoadingDialogDismissListener(mOnLoadingDialogDismissListener);
                    }
                    if (!mSaveDataDialog.isAdded()) {
                        mSaveDataDialog.show(getSupportFragmentManager(), "");
                    }
                    break;
                case 13:
                    dismissSaveDataDialog();
                    break;
                // Retry calls saveDataToSQL again, which can end up back here if the upload fails
                // again. Cancel stores the bean locally and then finishes.
                case 14:
                    final ScoreBean obj = (ScoreBean) msg.obj;
                    NormalDialogFragment normalDialogFragment = NormalDialogFragment.getInstance("网络连接不可用，得分上传失败", "请检查您的网络设置后，点击重试。点击取消，则此次刷牙数据保存在本地。", "重试", "取消");
                    normalDialogFragment.show(getSupportFragmentManager(), "");
                    normalDialogFragment.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
                        @Override
                        public void onPositiveClickListen() {
                            saveDataToSQL();
                        }
                    });
                    normalDialogFragment.setOnNegativeClickListener(new NormalDialogFragment.OnNegativeClickListener() {
                        @Override
                        public void onNegativeClickListen() {
                            String phoneNumber = CacheUtils.getString("phone_number");
                            // Failed uploads are kept as one JSON list per phone number, under
                            // "save_fail_data" followed by that number.
                            String s = CacheUtils.getString("save_fail_data" + phoneNumber);
                            SaveFailBean o;
                            if (TextUtils.isEmpty(s)) {
                                o = new SaveFailBean(new ArrayList<ScoreBean>());
                            } else {
                                GsonBuilder builder = new GsonBuilder();
                                // Special float values let NaN or infinite scores be written. The
                                // same settings are used for reading and writing.
                                builder.serializeSpecialFloatingPointValues();
                                Gson gson = builder.create();
                                o = gson.fromJson(s, SaveFailBean.class);
                            }
                            // If an equal bean is already stored, the list is left unchanged and
                            // the activity finishes without a toast.
                            for (int i = 0; i < o.getData().size(); i++) {
                                if (o.getData().get(i).equals(obj)) {
                                    handler.sendEmptyMessage(11);
                                    return;
                                }
                            }
                            o.getData().add(o.getData().size(), obj);
                            GsonBuilder builder = new GsonBuilder();
                            builder.serializeSpecialFloatingPointValues();
                            Gson gson = builder.create();
                            CacheUtils.putString("save_fail_data" + CacheUtils.getString("phone_number"), gson.toJson(o));
                            ToastUtils.showToast("无网络，存储在本地");
                            handler.sendEmptyMessage(11);
                        }
                    });
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Gates packet analysis and section toasts. endscore clears it and startScore sets it.
     */
    private boolean isOk = true;
    private LoadingDialogFragment.OnLoadingDialogDismissListener mOnLoadingDialogDismissListener = new LoadingDialogFragment.OnLoadingDialogDismissListener() {
        @Override
        public boolean onLoadingDialogDismissListener() {
            // Shown when the loading dialog reports a dismissal while the upload is still running.
            ToastUtils.showToast("请稍等，上传完数据后将自动跳转记录页面");
            return true;
        }
    };


    /////////////////////////////////////////////////////////////////
    //提供开始游戏数据机制
    private MI mi;

    //开始游戏计算分数
    public void startScore() {
        //重置
        isOk = true;
        // Throws NullPointerException unless start or startTeachBrush has already created mi.
        mi.beginstatistics();
        // Only children aged 6 or younger get the per-child session counter, stored under fdid
        // followed by "pre_brush_info".
        int age = DateUtils.getAgeByBirthday(CacheUtils.getString("fdid_birthday"));
        if (age <= 6) {
            //取出缓存
            String preBrushInfoStr = DiffProcessSpUtils.getString(CacheUtils.getString("fdid_game") + "pre_brush_info");
            // With no stored record, a fresh one is written with today's date and the current
            // half-day.
            if (TextUtils.isEmpty(preBrushInfoStr)) {
                //初始化PreBurshInfo
                String date = DateUtils.dateToStr(new Date());
                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                int i = gregorianCalendar.get(Calendar.HOUR_OF_DAY);
                int currentIsMorn;
                if (i < 15) {
                    currentIsMorn = 0;
                } else {
                    currentIsMorn = 1;
                }
                PreBrushInfoBean preBrushInfoBean = new PreBrushInfoBean(date, currentIsMorn, 0, 0, 0, 1);
                DiffProcessSpUtils.putString(CacheUtils.getString("fdid_game") + "pre_brush_info", MyApp.getGson().toJson(preBrushInfoBean));
            } else {
                PreBrushInfoBean preBrushInfoBean = MyApp.getGson().fromJson(preBrushInfoStr, PreBrushInfoBean.class);
                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                int i = gregorianCalendar.get(Calendar.HOUR_OF_DAY);
                int nowIsMorn;
                if (i < 15) {
                    nowIsMorn = 0;
                } else {
                    nowIsMorn = 1;
                }
                // Same day and same half-day adds one to the game count, for example 2 to 3. A
                // different half-day resets the game count to 1 and the other counters to 0. A
                // different day writes a fresh record.
                if (DateUtils.IsToday(preBrushInfoBean.getDate())) {//是当天，判断早晚
                    if (preBrushInfoBean.getMorn() == nowIsMorn) {
                        //变更游戏次数
                        preBrushInfoBean.setFrequencyTypeGame(preBrushInfoBean.getFrequencyTypeGame() + 1);
                        DiffProcessSpUtils.putString(CacheUtils.getString("fdid_game") + "pre_brush_info", MyApp.getGson().toJson(preBrushInfoBean));
                    } else {
                        //重置次数
                        preBrushInfoBean.setFrequencyTypeGame(1);
                        preBrushInfoBean.setFrequencyTypeSpirit(0);
                        preBrushInfoBean.setFrequencyTypeBaby(0);
                        preBrushInfoBean.setFrequencyTypeMusic(0);
                        preBrushInfoBean.setMorn(nowIsMorn);
                        DiffProcessSpUtils.putString(CacheUtils.getString("fdid_game") + "pre_brush_info", MyApp.getGson().toJson(preBrushInfoBean));
                    }

                } else {//不是当天，重置
                    PreBrushInfoBean newInfoBean = new PreBrushInfoBean(DateUtils.dateToStr(new Date()), nowIsMorn, 0, 0, 0, 1);
                    DiffProcessSpUtils.putString(CacheUtils.getString("fdid_game") + "pre_brush_info", MyApp.getGson().toJson(newInfoBean));
                }
            }
        }
    }

    //提供刷牙有无问题点数据
    public void start(String staffId) {
        // staffId must be a decimal integer, or valueOf throws NumberFormatException.
        int age = Integer.valueOf(staffId);
        mi = new MI(age, true, null);
        mi.setSectionChangeNotify(new MI.SectionChangeNotify() {
            @Override
            public void notify(int[] flag, int sectionid, int totalCount) {
                if (flag != null) {
                    for (int i = 0; i < flag.length; i++) {
                        myConfigFlag[i] = flag[i];
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isOk) {
                            CustomToast.showGames(UnityPlayerActivity.this);
                        }
                    }
                });
            }
        });
        // Starts the 100 ms score-refresh timer that drives message 3.
        refreshChart();
        // The "开始" log request ignores both success and failure.
        OkHttpUtils.post(Constant.LOG_CREATE + token)//
                .cacheKey("Vedio")//
                .cacheMode(CacheMode.DEFAULT)//
                .params("info", "开始")//
                .params("fdid", CacheUtils.getString("fdid_game"))//
                .params("type", "0")//
                .execute(new StringCallback() {
                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {

                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {

                    }
                });
    }

    //接收游戏数据广播
    public class GameDataReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before start or startTeachBrush are dropped entirely, not
            // even recorded.
            if (mi == null) {
                return;
            }
            // The extra is read under the key "tpye" with default 0. Only type 1 carries sensor
            // bytes.
            int type = intent.getIntExtra("tpye", 0);
            if (type == 1) {
                byte[] data = intent.getByteArrayExtra("data");
                // The packet is recorded before parsing, so packets that BlePackage rejects are
                // still kept in the log.
                mputStr.append(byte2hex(data)).append('\n');
                BlePackage mPack = BlePackage.getPackage(data);
                if (mPack != null) {
                    // After endscore, packets are still logged but no longer analysed, so the
                    // score stays frozen.
                    if (isOk) {
                        mi.FUN100_Section_Identify_u8(0, mPack.q0, mPack.q1, mPack.q2, mPack.q3, mPack.acc_x, mPack.acc_y, mPack.acc_z, mPack.gyro_x, mPack.gyro_y, mPack.gyro_z);
                        totalSoure = mi.getTotalSoure();
                        allPositionSoure = mi.getAllPositionSoure();
                        unityScore = totalSoure[0];
                    }
                }
            }
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, so {0x0A, (byte) 0xFF} gives "0aff". Masking
     * with 0xFF stops a negative byte from sign-extending into "ffffffff". A null buffer throws
     * NullPointerException.
     */
    public static String byte2hex(byte[] buffer) {
        StringBuilder htmlStr = new StringBuilder();
        String temp = "";
        for (int i = 0; i < buffer.length; i++) {
            temp = (java.lang.Integer.toHexString(buffer[i] & 0XFF));
            if (temp.length() == 1) {
                htmlStr.append("0");
            }
            htmlStr.append(temp);
        }
        return htmlStr.toString();
    }

    private String getUUid() {
        final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // Concatenating with "" turns a null result into the text "null" before hashing.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The high 64 bits come from the Android ID hash. The low 64 bits combine the device-ID
        // hash, shifted left 32 bits, with the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        return deviceId;
    }

    public void UnToAnPaush() {
        isPause = true;
    }

    //UnToAnResume
    public void UnToAnResume() {
        //刷牙检测
        isPause = false;
        isEnd = false;
        mi.beginstatistics();
    }

    /**
     * Same rounding as endscore, but isOk is not touched, so analysis keeps running.
     */
    public int scoreUp() {
        return (int) Math.round(unityScore);
    }

    /**
     * Needs at least one analysed packet, because totalSoure and allPositionSoure are null until
     * then.
     */
    public String getTips() {
        return getReturnDesc(totalSoure, allPositionSoure);
    }

    public void startTeachBrush() {
        // Teaching mode replaces any scoring analyser with MI(2, true, null), so the score state
        // from start is lost.
        mi = new MI(2, true, null);
        mi.beginstatistics();
        if (teachTimer != null) {
            teachTimer.cancel();
            teachTimer = null;
        }
        teachTimer = new Timer(true);
        // Daemon timer that first fires after 100 ms and then every 100 ms. Each time output index
        // 3 equals 1, Unity's "Main Camera" plays animation "2".
        teachTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mi != null) {
                    int[] ret = mi.getActivityLearnOutput();
                    if (ret[3] == 1) {
                        UnityPlayer.UnitySendMessage("Main Camera", "playAnim", "2");
                    }
                }
            }
        }, 100, 100);
    }

    public String endTeachBrush() {
        if (teachTimer != null) {
            teachTimer.cancel();
            teachTimer = null;
        }
        // Throws NullPointerException if startTeachBrush never ran. Output index 2 picks the
        // message: 9 or more gives the top one, 7 or 8 the middle one, and 6 or less the last one.
        int[] ret = mi.getActivityLearnOutput();
        int rightPercent = ret[2];
        String retStr;
        if (rightPercent > 8) {
            retStr = "太棒了，您真是拂刷小能手";
        } else if (rightPercent > 6) {
            retStr = "没错，就是这样拂刷的";
        } else {
            retStr = "哎哟，您还需要继续学习拂刷法哦";
        }
        return retStr;
    }

    /**
     * Runs on the Timer thread and only posts message 3, so Unity is always called from the UI
     * thread.
     */
    class RefreshSeriesTask extends TimerTask {
        @Override
        public void run() {
            if (isPause || isEnd) {
                mi.endstatistics();
            } else {
                final Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The refresh timer is cancelled before Unity quits, so no further message 3 is posted
        // after destruction.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mUnityPlayer.quit();
    }

    /**
     * Only logs its arguments.
     */
    public void StartPos(String msg, int pos) {
        Log.i("TAG", "StartPos=" + msg + "," + pos);
    }

    private void refreshChart() {
        mTimer = new Timer();
        // The first tick runs immediately, then every 100 ms, on a non-daemon timer thread.
        mTimer.schedule(new RefreshSeriesTask(), 0, 100);

    }


    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
        // Matches the registration in onResume, which always comes first, so the receiver is set
        // here.
        unregisterReceiver(gameDataReciver);
    }
    @Override protected void onResume()
    {
        super.onResume();
        gameDataReciver = new GameDataReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("gamedata");
        // NOT_EXPORTED means only broadcasts from this app reach the receiver. A new receiver is
        // created on every resume.
        ContextCompat.registerReceiver(this, gameDataReciver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        mUnityPlayer.resume();
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go straight to Unity. Other keys go through normal dispatch,
        // which reaches onKeyDown and onKeyUp and from there Unity.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)     {
        return mUnityPlayer.injectEvent(event);
    }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)          { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }

    private void showShare() {
        // ShareSDK is initialised again on every share before the one-key share sheet is built and
        // shown.
        ShareSDK.initSDK(this, "SHARESDK_APP_KEY");
        OnekeyShare oks = new OnekeyShare();
//关闭sso授权
        oks.disableSSOWhenAuthorize();

// title标题
        oks.setTitle("芽芽帮");
// titleUrl是标题的网络链接
        oks.setTitleUrl("http://wiki.sample.example/");
// text是分享文本
        oks.setText("芽芽帮分享");
// url是分享链接
        oks.setUrl("http://wiki.sample.example/");
// comment是我对这条分享的评论
        oks.setComment("我是测试评论文本--呵呵");
// site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
// siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://wiki.sample.example/");
// 启动分享GUI
        oks.show(this);
    }

    /**
     * 得到本次刷牙事情的流程，最差的点，需要进一步的学习
     *
     */
    public String getReturnDesc(double[] totalSoure, double[][] allPositionSoure) {
        int[] myConfigFlag = this.myConfigFlag;
        StringBuffer sbu = new StringBuffer();

        for (int i = 0; i < allPositionSoure.length; i++) {
            if (i != 4 && i != 10 && i != 12 && i != 13 && i != 14 && i != 15) {
                allPositionSoure[i][5] = myConfigFlag[i];
            }
            if (myConfigFlag[i] == 1 && i != 4 && i != 10 && i != 12 && i != 13 && i != 14 && i != 15) {
                sbu.append((i + 1) + ",");
            }
        }
        if (sbu.length() > 0) {
            sbu.deleteCharAt(sbu.length() - 1);
            sbu.append("!!!");
        }
        //获取刷牙时间
        //计算用时
        sbu.append("时间" + Zhulin_Utils.cust_SecToTime((int) totalSoure[1]) + ",");
        // Under 120 s gets the first line, from 120 s up to but not including 160 s the second,
        // and 160 s or more the third. For example, 150 s gets "还不错".
        if (totalSoure[1] < 120.0) {
            sbu.append("刷牙2-3分钟，才能有效去除菌斑哦！\n");
        } else if ((totalSoure[1] >= 120.0) && (totalSoure[1] < 160.0)) {
            sbu.append("嗯，还不错，下次刷三分钟试试！\n");
        } else {
            sbu.append("每次刷牙三分钟，口腔疾病远离我。\n");
        }

        //获取覆盖率
        sbu.append("覆盖率" + new BigDecimal(totalSoure[2]).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() + "%,");
        if (totalSoure[2] >= 90.0) {
            sbu.append("干的漂亮，刷牙就是要较真。\n");
        } else {
            sbu.append("刷牙要面面俱到，再去看看教程吧。\n");
        }

        //获取正确率
        sbu.append("正姿率" + new BigDecimal(totalSoure[4]).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() + "%,");
        if (totalSoure[4] >= 70.0) {
            sbu.append("真棒，刷牙小标兵，坚持哦！\n");
        } else {
            sbu.append("教程里怎么刷来着？要不再去看看？\n");
        }

        //获取频率
        sbu.append("频率" + new BigDecimal(totalSoure[3]).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "/s,");
        if (totalSoure[3] < 1.5) {
            sbu.append("啊哈，太慢了，下次多刷几下哦！\n");
        } else if (totalSoure[3] >= 1.5 && totalSoure[3] <= 3.2) {
            sbu.append("没错，就是这个节奏，倍儿爽！\n");
        } else {
            sbu.append("哇偶，上了发条嘛，下次温柔点哦！\n");
        }
        return sbu.toString();
    }

}
