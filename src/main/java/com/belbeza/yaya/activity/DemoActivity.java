/*
 * Records raw data from a Bluetooth device into a text buffer and saves it to a file. A handler
 * passed to the Bluetooth manager on resume appends each message of type 10000 as a hex line to
 * the static buffer, which exists only between a start call and endRecord. The start methods set
 * the device flash mode (0 online, 1 offline) and create a fresh buffer; endRecord appends an end
 * marker, writes the buffer to a timestamped file, then clears it and returns to mode 0. getTime
 * turns a user-entered time into an offset from a fixed base timestamp.
 */
package com.belbeza.yaya.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbeza.yaya.R;
import com.belbeza.yaya.bluetooth.BleToothManager;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DemoActivity extends BaseAutoLayoutActivity {

    private TextView mTvText;
    /**
     * Null while not recording; the handler drops incoming data until a start method creates it.
     */
    public static StringBuilder mputStr;
    private static EditText mEditTime;
    /**
     * Parsed once in the static block; stays 0 if parsing fails.
     */
    protected static long baseTime;// 2016年1月1日
    private Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only type 10000 is handled, and its payload is taken as a byte array; other message
            // types are ignored.
            if (msg.what == 10000) {
                byte[] temp = (byte[]) msg.obj;
                if (mputStr != null) {
                    mputStr.append(BleToothManager.byte2hex(temp, false)).append('\n');
                }
            }
        }
    };

    static {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            baseTime = format.parse("2016-01-01 00:00:00").getTime();
        } catch (ParseException e) {
            Log.e("BLE_MGR", "wrong date");
        }
    }

    /**
     * Returns baseTime plus the time elapsed since the entered moment: an entry 90 minutes before
     * now gives baseTime + 5,400,000 ms. Empty input gives baseTime, unparseable input gives 0.
     * Needs initView to have run, as mEditTime is set there.
     */
    public static long getTime() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long time = 0;
            if (TextUtils.isEmpty(mEditTime.getText().toString())) {
                time = baseTime;
            } else {
                Date d = format.parse(mEditTime.getText().toString());
                long now = new Date().getTime();
                time = -d.getTime() + now + baseTime;
            }
            return time;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }

    }

    @Override
    protected int setRootView() {
        return R.layout.activity_demo;
    }

    @Override
    protected void initView() {
        mTvText = (TextView) findViewById(R.id.tv_text);
        mEditTime = (EditText) findViewById(R.id.edit_time);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is handed over on every resume so incoming data reaches this screen's
        // buffer.
        BleToothManager.getInstance().onResume(mHanlder);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Starts the device in online mode, matching the mode endRecord later returns to.
        BleToothManager.getInstance().writeFlashMode(0);
    }

    /**
     * -1 until a start method runs; endRecord resets it to 0.
     */
    private int mMode = -1; // 0 在线 或者 1离线方式：


    public void startRecord(View view) {
        mMode = 0;
        BleToothManager.getInstance().writeFlashMode(0);
        // The large initial capacity leaves room for long hex logs without repeated regrowth of
        // the buffer.
        mputStr = new StringBuilder(5000000);
        mputStr.append("开始读取在线数据").append('\n');
    }

    public void startRecordLiXian(View view) {
        // Offline start is refused while an online recording holds a buffer, so that recording's
        // data is not replaced.
        if (0 == mMode && mputStr != null) {
            ToastUtils.showToast("正在读取在线数据，请先结束保存后再继续");
        } else {
            mMode = 1;
            BleToothManager.getInstance().writeFlashMode(1);
            mputStr = new StringBuilder(5000000);
        }
    }

    public void endRecord(View view) {
        if (mputStr == null) {
            ToastUtils.showToast("没有记录任何数据");
            return;
        }
        if (mMode == 0) {
            mputStr.append("结束读取在线数据").append('\n');
        } else {
            mputStr.append("结束读取离线数据").append('\n');
        }
        // A null path means writing failed; either way the buffer is cleared and the mode returns
        // to online so the next start begins clean.
        String path = saveFile(mputStr.toString());
        if (path == null) {
            ToastUtils.showToast("文件保存失败");
        } else {
            mTvText.setText("文件保存在:" + path);
        }
        mputStr = null;
        mMode = 0;
        BleToothManager.getInstance().writeFlashMode(0);
    }

    public String saveFile(String data) {
        String filename = "";
        // External storage is used when mounted, otherwise the app's internal files directory.
        boolean sdExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (mMode == 1) {
            filename = "离线数据文本" + Tools.getStringFromCalendar()
                    + ".txt";
        } else {
            filename = "在线数据文本" + Tools.getStringFromCalendar()
                    + ".txt";
        }
        String path = "";
        if (sdExist) {
            path = Environment.getExternalStorageDirectory().toString()
                    + File.separator + filename;
        } else {
            path = getFilesDir().toString()
                    + File.separator + filename;
        }
        File f = new File(path);

        FileOutputStream streamcsv = null;
        try {
            // Missing parent directories and the file are created; an existing file is
            // overwritten, since the stream is opened without append.
            if (!f.exists()) {
                File dir = new File(f.getParent());
                dir.mkdirs();
                f.createNewFile();
            }
            streamcsv = new FileOutputStream(f);
            streamcsv.write(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed in finally whether the write succeeded or not; any exception
            // makes the method return null.
            Tools.closeCloseable(streamcsv);
        }

        return path;
    }
}
