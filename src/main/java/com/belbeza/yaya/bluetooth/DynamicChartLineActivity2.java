/*
 * Records a sensor session from a Bluetooth device and shows live results. Start clears three text
 * buffers, creates a new MI and registers a Handler with BleToothManager. That Handler parses each
 * incoming packet, passes its fields to mi and stores the latest results in fields. A Timer
 * started in onCreate redraws those fields every 100 ms and, while a session runs, appends them to
 * the buffers. End writes the buffers to three files and hands BleToothManager a null handler. The
 * Handler and the timer's runnable both run on the main thread, and any pause ends the session and
 * finishes the activity.
 */
package com.belbeza.yaya.bluetooth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import com.belbeza.yaya.R;
import com.belbeza.yaya.utils.FileUtils;
import com.belbeza.yaya.utils.MI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DynamicChartLineActivity2 extends Activity implements
        View.OnClickListener {
    private Button start, end;
    Chronometer timer;
    /**
     * Holds the raw hex of every received message, plus the sampled hex lines added by
     * RefreshSeriesTask; it is saved as the plain .txt file.
     */
    private StringBuilder mputStr = new StringBuilder();
    /**
     * Holds sampled BlePackage.debugString() lines, saved to the file with the qxyz suffix.
     */
    private StringBuilder mputStrmm = new StringBuilder();
    /**
     * Holds sampled "x=..,y=.." lines, saved to the third file.
     */
    private StringBuilder mputStrxy = new StringBuilder();

    /**
     * True from Start until End or a pause; it gates buffer sampling in the refresh task and the
     * teardown in onPause.
     */
    private boolean started = false;
    private String fileName_time1;
    private String fileName_time2;
    private Button btn_1, btn_2, btn_3, btn_4, btn_5;
    private int game_value;
    private boolean beginCom;

    private TextView tv_post;
    private TextView tv_act;
    /**
     * High byte of the last FUN100_Section_Identify_u8 result, shown in tv_post.
     */
    private int mpost;
    /**
     * Low byte of the same result, shown in tv_act.
     */
    private int mact;
    /**
     * Last perforPositionRecognition result, looked up in positionMap for display.
     */
    private int mpost_cy;
    private TextView tv_postion_cy;

    /**
     * Latest per-packet strings. Start nulls putstring, and the refresh task samples only while it
     * is non-null, so nothing is sampled before the first parsed packet.
     */
    private String putstring,putstringmm,putstringxy;
    private Timer refreshTimer;
    private MI mi;

    private TextView tv_result, tv_rotation,tv_text;
    /**
     * Element 0 of getTotalSoure() from the last parsed packet.
     */
    private double score;

    private double mq0;
    private double mq1;
    private double mq2;
    private double mq3;
    private double mwx;
    private double mwy;
    private double mwz;
    private double may;
    private double max;
    private double maz;


    /**
     * Keys 0 to 16 give label text for tv_postion; any other key returns null, and the refresh
     * task then shows a fallback label.
     */
    static Map<Integer, String> positionMap = new HashMap<>();

    static {
        positionMap.put(0, "前正中");
        positionMap.put(1, "左下外侧");
        positionMap.put(2, "前下正中");
        positionMap.put(3, "右下外侧");
        positionMap.put(4, "右下内侧");
        positionMap.put(5, "正下内侧");
        positionMap.put(6, "左下内侧");
        positionMap.put(7, "左上外侧");
        positionMap.put(8, "前上正中");
        positionMap.put(9, "右上外侧");
        positionMap.put(10,"右上内侧");
        positionMap.put(11,"正上内侧");
        positionMap.put(12,"左上内侧");
        positionMap.put(13,"左上咬合");
        positionMap.put(14,"左下咬合");
        positionMap.put(15,"右下咬合");
        positionMap.put(16,"右上咬合");

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_chart_line_activity2);
        BleToothManager.getInstance().writeFlashMode(0);

        tv_post = findViewById(R.id.tv_post);
        tv_postion_cy = findViewById(R.id.tv_postion);
        tv_result = findViewById(R.id.tv_result);
        tv_rotation = findViewById(R.id.tv_rotation);
        tv_act = findViewById(R.id.tv_act);
        tv_text = findViewById(R.id.tv_text);
        start = (Button) findViewById(R.id.start);
        end = (Button) findViewById(R.id.end);
        btn_1 = findViewById(R.id.btn_1);
        btn_2 = findViewById(R.id.btn_2);
        btn_3 = findViewById(R.id.btn_3);
        btn_4 = findViewById(R.id.btn_4);
        btn_5 = findViewById(R.id.btn_5);
        timer = (Chronometer) findViewById(R.id.chronometer);
        // Starts the 100 ms refresh before any session exists; the runnable skips the angle
        // display while mi is still null.
        refreshChart();




        start.setOnClickListener(this);
        end.setOnClickListener(this);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a running session is torn down here, with the same null-handler call that End
        // makes.
        if (started) {
            BleToothManager.getInstance().onResume(null);
            started = false;
        }
        // The activity finishes on every pause, so a session never continues in the background.
        finish();

    }

    @Override
    protected void onDestroy() {
        // Cancels the periodic task so that it stops posting UI updates after the activity is
        // destroyed.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start:
                started = true;
                // Clearing the buffers and nulling putstring keeps the previous session's last
                // values out of the new files.
                mputStr.setLength(0);
                mputStrmm.setLength(0);
                mputStrxy.setLength(0);
                putstring = null;
                // A fresh mi for each session; the refresh task reads its angles from the next
                // tick on.
                mi = new MI();
                mi.beginstatistics();
                initSuanfa();
                timer.setBase(SystemClock.elapsedRealtime());//计时器清零
                timer.start();
                tv_result.setVisibility(View.INVISIBLE);
                //设置不能点击手势
                btn_1.setEnabled(false);
                btn_2.setEnabled(false);
                btn_3.setEnabled(false);
                btn_4.setEnabled(false);
                btn_5.setEnabled(false);
                // The no-argument Handler binds to the main looper because onClick runs there, so
                // handleMessage never runs at the same time as the refresh runnable.
                BleToothManager.getInstance().onResume(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 10000 && msg.arg1 == 1) {
                            byte[] arg1 = (byte[]) msg.obj;

                            // Every accepted message is recorded as hex, even when parsing below
                            // fails.
                            mputStr.append(BleToothManager.byte2hex(arg1, false)).append('\n');
                            BlePackage blePackage = BlePackage.getPackage(arg1);
                            // getPackage can return null; then only the raw hex line is kept and
                            // the displayed values stay unchanged.
                            if (blePackage != null) {
                                Log.i("ble_pkg",blePackage.debugString());


                                short re100 = mi.FUN100_Section_Identify_u8(0, blePackage.q0, blePackage.q1, blePackage.q2, blePackage.q3,
                                        blePackage.acc_x, blePackage.acc_y, blePackage.acc_z,
                                        blePackage.gyro_x, blePackage.gyro_y, blePackage.gyro_z);

                                mpost_cy=mi.perforPositionRecognition(blePackage.acc_x, blePackage.acc_y, blePackage.acc_z);

                                // Splits the short into bytes. For re100 = 773 (0x0305), step = 3
                                // and act = 773 - 768 = 5. The subtraction always leaves the low 8
                                // bits, so a negative result such as -1 gives step -1 and act 255.
                                int step = re100 >> 8;
                                int act = re100 - (step << 8);
                                mpost = step;
                                mact = act;
                                putstringxy = "x="+step+",y="+act;
                                putstring = blePackage.getBytesHex();
                                putstringmm = blePackage.debugString();
                                double[] totalSoure = mi.getTotalSoure();
                                score = totalSoure[0];


                            }

                        }
                    }
                });
                break;
            case R.id.end:
                timer.stop();
                tv_result.setVisibility(View.VISIBLE);
                // The files are written before the buttons are re-enabled and the device handler
                // is dropped.
                saveData();
                started = false;
                btn_1.setEnabled(true);
                btn_2.setEnabled(true);
                btn_3.setEnabled(true);
                btn_4.setEnabled(true);
                btn_5.setEnabled(true);
                // This is the same null-handler call that onPause makes to close a session.
                BleToothManager.getInstance().onResume(null);


                break;
            case R.id.btn_1:
                game_value=8;
                Toast.makeText(DynamicChartLineActivity2.this,"下牙拂刷",Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_2:
                game_value=7;
                Toast.makeText(DynamicChartLineActivity2.this,"上牙拂刷",Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_3:
                Toast.makeText(DynamicChartLineActivity2.this,"上牙立刷",Toast.LENGTH_SHORT).show();
                game_value=3;
                break;
            case R.id.btn_4:
                Toast.makeText(DynamicChartLineActivity2.this,"下咬合面刷",Toast.LENGTH_SHORT).show();
                game_value=6;
                break;
            case R.id.btn_5:
                Toast.makeText(DynamicChartLineActivity2.this,"水平震颤拂刷",Toast.LENGTH_SHORT).show();
                game_value=10;
                break;
            default:
                break;
        }

    }


    private void refreshChart() {
        // java.util.Timer runs tasks on its own background thread, so each tick only posts work to
        // the UI thread.
        refreshTimer = new Timer();
        // The first run has no delay, and later runs follow every 100 ms.
        refreshTimer.schedule(new RefreshSeriesTask(), 0, 100);
    }


    /**
     * Computes nothing itself: it displays and samples the values last stored by the packet
     * Handler.
     */
    class RefreshSeriesTask extends TimerTask {

        @Override
        public void run() {
            DynamicChartLineActivity2.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The cast truncates toward zero, so a score of 87.9 shows as 87.
                    tv_text.setText(""+(int)score);
                    tv_post.setText("" + mpost);
                    tv_act.setText("" + mact);
                    String s = positionMap.get(mpost_cy);
                   // TextUtils.isEmpty also covers the null returned for keys outside 0 to 16.
                   if(TextUtils.isEmpty(s)) s="其他";
                   tv_postion_cy.setText(s);
                    // The latest values are appended on every tick of a session whether or not a
                    // new packet arrived. The files are therefore sampled at 100 ms and can repeat
                    // a packet or miss ones that arrive between ticks.
                    if (started && putstring != null) {
                        mputStr.append(putstring + "\n");
                        mputStrmm.append(putstringmm + "\n");
                        mputStrxy.append(putstringxy + "\n");
                    }
                    if(mi!=null){
                        double[] realtimeAngles = mi.getRealtimeAngles();
                        // Puts element 2 first, then walks from index length-2 down to 0; with
                        // three angles a0, a1, a2 the text reads a2,a1,a0.
                        String result = String.valueOf(Math.round(realtimeAngles[2]));
                        for (int i = realtimeAngles.length - 2; i >= 0; i--) {
                            result += "," + Math.round(realtimeAngles[i]);
                        }
                        tv_rotation.setText(result);
                    }

                }
            });

        }

    }


    private void initSuanfa() {

    }


    private void saveData() {

        // All three files share this timestamp prefix and differ only in their suffix.
        fileName_time2 = new SimpleDateFormat("MM月dd日HH时mm分ss秒").format(new Date(System
                .currentTimeMillis()));
        String path = FileUtils.creatSDDir("yayadata").getAbsolutePath()
                + "/" +fileName_time2+".txt";
        String pathmm = FileUtils.creatSDDir("yayadata").getAbsolutePath()
                + "/" +fileName_time2+"qxyz.txt";
        String pathxy = FileUtils.creatSDDir("yayadata").getAbsolutePath()
                + "/" +fileName_time2+"分面动作.txt";
        // If any save throws, the remaining saves and the success toast are skipped, and the
        // exception is only printed.
        try {
            Log.e("TAG", "path===" + path);
            FileUtils.saveToSDCard(path, mputStr.toString());
            FileUtils.saveToSDCard(pathmm, mputStrmm.toString());
            FileUtils.saveToSDCard(pathxy, mputStrxy.toString());
            Toast.makeText(DynamicChartLineActivity2.this, "已将数据保存至文件成功！", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
