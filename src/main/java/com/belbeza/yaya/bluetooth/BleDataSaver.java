/*
 * Turns offline sensor frames read from the device into logged read ranges and, for large batches,
 * an uploaded score. It also separately ships raw text logs to Qiniu storage. addOfflineData is
 * the entry point: it parses each frame through BlePackage, buffers valid packages in a static
 * list, and calls checkIfUseMI to flush the buffer on an end marker, a stale session, an
 * already-read time or a time gap. A flush logs the batch span in ReadLogMgr, which is persisted
 * to a file, and updates per-device cache times. All of this state is static and shared across
 * calls.
 */
package com.belbeza.yaya.bluetooth;

import android.text.TextUtils;

import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.bean.ScoreBean;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.ApiUtil;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.DateUtils;
import com.belbeza.yaya.utils.FileUtils;
import com.belbeza.yaya.utils.MI;
import com.belbeza.yaya.utils.ParseUtils;
import com.belbeza.yaya.utils.Zhulin_Utils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class BleDataSaver {
    public static final String BASE_TIME = "2016-01-01 00:00:00";
    /**
     * Holds 604,800,000, one week in milliseconds; save subtracts it from the current time before
     * dividing by 1000, so ranges starting more than a week back are pruned.
     */
    private static final int SECONDS_DAYS = 7 * 24 * 60 * 60 * 1000;
    /**
     * The gap test in addOfflineData and ReadLogMgr.check both assume arrivals run backwards in
     * time, so index 0 holds the newest package and the last index the oldest.
     */
    private static ArrayList<BlePackage> pkgsForMI = new ArrayList<>();
    /**
     * Produces 17 digits, year down to milliseconds; SimpleDateFormat is not thread-safe, which is
     * why formatName, called from a background thread, is synchronized.
     */
    private static SimpleDateFormat date_formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    private static SimpleDateFormat date_formatter_datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static ReadLogMgr readLogMgr;

    private static synchronized String formatName(Date date) {
        return date_formatter.format(date);
    }

    /**
     * Loads the range log lazily from its object file on first use, falling back to an empty
     * manager when nothing was saved; later calls reuse the cached instance.
     */
    public static ReadLogMgr getReadLogMgr() {
        if (readLogMgr == null) {
            readLogMgr = FileUtils.getObjectFile("ble_offline_read_log_mgr", ReadLogMgr.class);
            if (readLogMgr == null) {
                readLogMgr = new ReadLogMgr();
            }
        }
        return readLogMgr;
    }

    /**
     * 检测是否需要上传
     */
    private static void checkIfUseMI() {
        // 数据达到600条时进行上传
        if (pkgsForMI.size() >= 600) {
            //创建对象
            MI mi = new MI();
            // Only batches of 600 or more packages are scored. Packages are fed to MI starting
            // from the last index, so the oldest goes first and pkg ends on index 0, the newest.
            // Smaller batches skip scoring but still have their span logged and are then cleared.
            mi.beginstatistics();
            BlePackage pkg = null;
            // 从远到近遍历
            for (int i = pkgsForMI.size() - 1; i >= 0; i--) {
                pkg = pkgsForMI.get(i);
                // Each call gets the four quaternion parts, then acceleration, then angular rate,
                // as BlePackage decoded them.
                mi.FUN100_Section_Identify_u8(
                        0,
                        pkg.q0,
                        pkg.q1,
                        pkg.q2,
                        pkg.q3,
                        pkg.acc_x,
                        pkg.acc_y,
                        pkg.acc_z,
                        pkg.gyro_x,
                        pkg.gyro_y,
                        pkg.gyro_z);
            }
            // The score is sent only when the newest package's time lies after BASE_TIME and not
            // after the current time, which keeps packages with an unset or corrupt clock out of
            // the upload.
            if (pkg != null) {
                //最后一条 数据时间大于 2016-01-01 0:00:00
                if (DateUtils.compareTwoTime(DateUtils.dateToStr(pkg.time), BASE_TIME)) {
                    //当前时间大于 数据时间
                    if (DateUtils.compareTwoTime(DateUtils.dateToStr(new Date()), DateUtils.dateToStr(pkg.time))) {
                        //创建对象
                        ScoreBean bean = new ScoreBean();
                        bean.setDt(date_formatter_datetime.format(pkg.time));
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(pkg.time);
                        // Marks the record 1 when the newest package's hour is 15 or later, so a
                        // batch ending at 16:30 gets 1 and one ending at 09:00 gets 0.
                        bean.setMorn(calendar.get(Calendar.HOUR_OF_DAY) >= 15 ? 1 : 0);
                        // Score and per-position detail are read from MI only after every package
                        // in the batch has been fed in above.
                        bean.setScore(mi.getPerOffline());
                        bean.setScoreDetail(mi.getAllPositionSoure());
                        String message = MyApp.getGson().toJson(bean);
                        // Taken from the last index, the oldest package, and made final so the
                        // error callback can use it.
                        final String oldestTime = date_formatter_datetime.format(pkgsForMI.get(pkgsForMI.size() - 1).time);
                        // 上传 score
                        OkHttpUtils
                                .post(ApiUtil.getApiBase() + ApiRequest.SAVE_SCORE_OFF_LINE.getUrl()+ "?token=" + URLEncoder.encode(ApiUtil.getApiToken()))
                                .postJson(message)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {

                                    }

                                    // A failed upload sets the per-device last-read time back to
                                    // the batch's oldest package and sends writeFlashMode(0); a
                                    // successful response changes nothing.
                                    @Override
                                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                                        CacheUtils.putString("last_read_off_time" + CacheUtils.getString("last_connected_device"), oldestTime);
                                        BleToothManager.getInstance().writeFlashMode(0);
                                    }
                                });
                    }
                }
            }
        }

        // Records this batch's span in seconds since baseTime, with the newest package at index 0
        // as start and the oldest as end, which is the order ReadLogMgr.check tests; add also
        // saves the log to file.
        if (pkgsForMI.size() > 0) {
            //当前这一次uart传输的数据开始位置
            int start_time = pkgsForMI.get(0).getTimeIntTo2016();
            //当前这一次uart传输的数据结束位置
            int end_time = pkgsForMI.get(pkgsForMI.size() - 1).getTimeIntTo2016();
            getReadLogMgr().add(start_time, end_time);
        }


        if (pkgsForMI.size() > 0) {
            //当前这一次uart传输的数据开始位置
            int start_time = pkgsForMI.get(0).getTimeIntTo2016();
            //当前这一次uart传输的数据结束位置
            int end_time = pkgsForMI.get(pkgsForMI.size() - 1).getTimeIntTo2016();
            getReadLogMgr().add(start_time, end_time);

            // The per-device last-read time moves to the batch's oldest package only when that
            // time is set, falls after BASE_TIME and is not in the future.
            if (pkgsForMI.get(pkgsForMI.size() - 1).time != null) {
                if (DateUtils.compareTwoTime(DateUtils.dateToStr(pkgsForMI.get(pkgsForMI.size() - 1).time), BASE_TIME)) {
                    //当前时间大于 数据时间
                    if (DateUtils.compareTwoTime(DateUtils.dateToStr(new Date()), DateUtils.dateToStr(pkgsForMI.get(pkgsForMI.size() - 1).time))) {
                        CacheUtils.putString("last_read_off_time" + CacheUtils.getString("last_connected_device"), date_formatter_datetime.format(pkgsForMI.get(pkgsForMI.size() - 1).time));

                    }
                }
            }
        }
        // The buffer is emptied on every call, whether or not it was scored.
        pkgsForMI.clear();
    }

    /**
     * Returns false only when reading is treated as finished, after an end marker or a stale
     * session. Frames that fail the checksum, first halves, already-read packages and accepted
     * packages return true. Every cache key carries the last_connected_device value as a suffix,
     * so these times are kept per device.
     */
    public static boolean addOfflineData(byte[] bytes) {

        //内容是否符合规范
        BlePackage pkg = BlePackage.getPackage(bytes);
        //数据包通过检测
        if (pkg != null) {
            // An end marker flushes the buffer, copies the session start time into
            // shutup_read_off_time, then stamps both last_read_off_time and start_read_off_time
            // with the current time.
            if (pkg.endByFF) {
                checkIfUseMI();
                CacheUtils.putString("shutup_read_off_time" + CacheUtils.getString("last_connected_device"), CacheUtils.getString("start_read_off_time" + CacheUtils.getString("last_connected_device")));
                CacheUtils.putString("last_read_off_time" + CacheUtils.getString("last_connected_device"), DateUtils.dateToStr(new Date()));
                CacheUtils.putString("start_read_off_time" + CacheUtils.getString("last_connected_device"), DateUtils.dateToStr(new Date()));
                return false;
            }
            // When a shutup time is stored and compareTwoTime holds between it and the last-read
            // time, the session is closed exactly as on an end marker.
            if(!TextUtils.isEmpty(CacheUtils.getString("shutup_read_off_time" + CacheUtils.getString("last_connected_device")))){
                if(DateUtils.compareTwoTime(CacheUtils.getString("shutup_read_off_time" + CacheUtils.getString("last_connected_device")),CacheUtils.getString("last_read_off_time" + CacheUtils.getString("last_connected_device")))){
                    checkIfUseMI();
                    CacheUtils.putString("shutup_read_off_time" + CacheUtils.getString("last_connected_device"), CacheUtils.getString("start_read_off_time" + CacheUtils.getString("last_connected_device")));
                    CacheUtils.putString("last_read_off_time" + CacheUtils.getString("last_connected_device"), DateUtils.dateToStr(new Date()));
                    CacheUtils.putString("start_read_off_time" + CacheUtils.getString("last_connected_device"), DateUtils.dateToStr(new Date()));
                    return false;
                }
            }
            //检测该时间是否已读取过
            ReadLogMgr.ReadLog log = getReadLogMgr().check(pkg.getTimeIntTo2016());
            // A package whose time falls inside a logged range was read before. In that case
            // writeFlashMode gets one second before that range's oldest time, the buffer is
            // flushed and the package itself is not added.
            if (log != null) {
                BleToothManager.getInstance().writeFlashMode(log.end - 1);
                checkIfUseMI();
                return true;
            }
            //表示数据有中断，之前收集的数据直接使用MI
            if (pkgsForMI.size() > 0 && pkgsForMI.get(pkgsForMI.size() - 1).time.getTime() - pkg.time.getTime() > 10000) {
                // Reached when the previous package is more than 10,000 ms newer than this one;
                // for example, a previous package at 30 s and this one at 15 s gives 15,000, so
                // the earlier run is flushed before a new one starts.
                checkIfUseMI();
            }
            pkgsForMI.add(pkg);
        }
        return true;
    }

    /**
     * On a new thread, writes the text to a timestamped file under yayadata, zips it, fetches an
     * upload token using the cached user token, and uploads the zip to Qiniu; any failure along
     * the way is only printed and never reported to the caller.
     */
    public static void saveDataToQiniu(final StringBuilder mmputStr, final boolean isOnline) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                Date curDate = new Date(System.currentTimeMillis());
                // Local name such as offline- followed by the 17-digit timestamp from formatName.
                String fileName = (isOnline ? "online-" : "offline-") + formatName(curDate);

                try {

                    java.io.File ol_dir = FileUtils.creatSDDir("yayadata");
                    String txtPath = ol_dir.getAbsolutePath() + "/" + fileName + ".txt";
                    FileUtils.saveToSDCard(txtPath, mmputStr.toString());

                    final String zipPath = Zhulin_Utils.cust_ZipFile(txtPath);
                    // An empty zip path stops the work before any network request is made.
                    if (TextUtils.isEmpty(zipPath)) {
                        return;
                    }

                    String token = CacheUtils.getString("token");
                    String url = Constant.GET_UPLOAD_TOKEN_TXT + token;
                    PostRequest request = (PostRequest) OkHttpUtils.post(url)//
                            .cacheKey("BleDataSaver")//
                            .cacheMode(CacheMode.DEFAULT);//

                    request.execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                            try {
                                // An empty token parsed from the response skips the upload.
                                String upToken = ParseUtils.parseJson_qiniu_result(s);
                                if (!TextUtils.isEmpty(upToken)) {


                                    String DT = "v0";
                                    String GlassesID = CacheUtils.getString("fdid_game");


                                    // The remote key adds the fixed v0 tag and the cached
                                    // fdid_game value, giving a form like
                                    // online-v0-<timestamp>-<id>.zip; its timestamp is taken again
                                    // here, so it can differ from the local file name.
                                    String fileName2 = (isOnline ? "online-" : "offline-") + DT + "-" + formatName(new Date()) + "-" + GlassesID + ".zip";


                                    UploadManager uploadManager = new UploadManager();
                                    // The completion handler is empty and the options argument is
                                    // null, so the upload result is never checked.
                                    uploadManager.put(zipPath, fileName2, upToken,
                                            new UpCompletionHandler() {
                                                @Override
                                                public void complete(String key, ResponseInfo info, JSONObject
                                                        response) {
                                                }
                                            }, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                            super.onError(isFromCache, call, response, e);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Persisted list of already-read time ranges, each in seconds since BleToothManager.baseTime,
     * used to spot repeated offline reads; each add saves the whole object to the
     * ble_offline_read_log_mgr file.
     */
    private static class ReadLogMgr {
        private List<ReadLog> logs;

        public List<ReadLog> getLogs() {
            return logs;
        }

        public void setLogs(List<ReadLog> logs) {
            this.logs = logs;
        }

        public void save() {
            // 删除一周之前的读取记录
            if (logs != null) {
                // Cutoff in seconds since baseTime, computed as the current time minus baseTime
                // minus one week, divided by 1000; entries whose start is older are removed,
                // walking backwards so that removals do not skip entries.
                int begin = (int) ((System.currentTimeMillis() - BleToothManager.baseTime - SECONDS_DAYS) / 1000);
                for (int i = logs.size() - 1; i >= 0; i--) {
                    if (logs.get(i).getStart() < begin) {
                        logs.remove(i);
                    }
                }
            }

            FileUtils.saveObjectFile("ble_offline_read_log_mgr", this);
        }

        public void add(int start, int end) {
            ReadLog log = new ReadLog();
            log.setStart(start);
            log.setEnd(end);
            if (logs == null) {
                logs = new ArrayList<>();
            }
            logs.add(log);
            save();
        }

        /**
         * Returns the first range containing the time, or null when none does; start is the newest
         * and end the oldest time of each range, so a hit needs end <= time <= start.
         */
        public ReadLog check(int timeIntTo2016) {
            if (logs != null && logs.size() > 0) {
                for (ReadLog log : logs) {
                    if (timeIntTo2016 <= log.getStart() && timeIntTo2016 >= log.getEnd()) {
                        return log;
                    }
                }
            }
            return null;
        }

        /**
         * One read range, with start at or after end in time, both in seconds since baseTime.
         */
        static class ReadLog {
            private int start;
            private int end;

            public int getEnd() {
                return end;
            }

            public void setEnd(int end) {
                this.end = end;
            }

            public int getStart() {
                return start;
            }

            public void setStart(int start) {
                this.start = start;
            }
        }

    }
}
