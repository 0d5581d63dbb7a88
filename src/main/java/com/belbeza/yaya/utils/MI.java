/*
 * Wraps a native library of analysis routines and adds a Java-side timer that walks through a
 * fixed table of timed sections. The constructor sets up the native side with the session length.
 * It then picks one of seven section tables from the game flag or from the icon's content type and
 * title. beginstatistics starts a 100 ms timer whose task advances a running clock, closes each
 * section when its duration has passed and stores per-section deltas read from
 * getActivityLearnOutput. In sections marked for it, the task also checks the count a little over
 * five seconds in and reports a low count through SectionChangeNotify.
 */
package com.belbeza.yaya.utils;

import android.util.Log;

import com.belbeza.yaya.bean.IconInfosBean;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class MI {
    static {
        // Runs once when the class is first loaded, so every native method below is bound before
        // any constructor calls NewMI; if the library cannot be loaded, class initialization fails
        // with an UnsatisfiedLinkError.
        System.loadLibrary("yybandmi");
    }

    /**
     * Callback fired from the timer task when a section marked useFushua has a low count; it
     * receives the shared flag array, plus the seconds and the count gained since that section
     * began.
     */
    public static abstract class SectionChangeNotify {
        public abstract void notify(int[] section_result, int seconds, int fushua_times);
    }

    /**
     * Optional; while null, the timer still tracks section boundaries, but the low-count check
     * reports nothing.
     */
    private SectionChangeNotify sectionChangeNotify;

    public void setSectionChangeNotify(SectionChangeNotify sectionChangeNotify) {
        this.sectionChangeNotify = sectionChangeNotify;
    }


    /**
     * Native set-up for a session of the given length; every constructor calls it first, before a
     * table is chosen.
     */
    private static native void NewMI(int minutes);

    /**
     * A game session uses the two-minute table only when minutes is exactly 2, and the
     * three-minute table for any other value. Otherwise the icon decides: content types 2, 4 and 5
     * use config_3_5_default. Type 3 matches exact titles, then a substring for the last case, and
     * falls back to the default. Any other type, or a null icon, leaves config null.
     */
    public MI(int minutes, boolean isGame, IconInfosBean iconInfosBean) {
        NewMI(minutes);
        // config_flag is static, so flags left by an earlier instance would otherwise show up in
        // this session's notifications.
        Arrays.fill(config_flag, 0);
        if (isGame) {
            if (minutes == 2) {
                Log.i("config_mi", "配置游戏2分钟");
                config = config_game_2_minutes;
            } else {
                Log.i("config_mi", "配置游戏3分钟");
                config = config_game_3_minutes;
            }
        } else if (iconInfosBean != null) {
            int content_type = iconInfosBean.getContent_type();
            String title = iconInfosBean.getIcon_name();

            if (content_type == 2 || content_type == 4 || content_type == 5) {
                config = config_3_5_default;
            } else if (content_type == 3) {
                if (title.equals("拂刷法")) {
                    config = config_3_5_tutorial;
                } else if (title.equals("6~12旋转拂刷法")) {
                    config = config_6_12_tutorial;
                } else if (title.equals("水平颤动拂刷法")) {
                    config = config_adult_tutorial;
                } else if (title.contains("圆弧法")) {
                    config = config_3_5_yuanhu;
                } else {
                    config = config_3_5_default;
                }
            }
        }
        // With no table, the per-section arrays stay null; the timer task returns before it would
        // index them, so they are never touched.
        if (config != null) {
            fushuaTimesPerSection = new int[config.length];
            brushSecondsPerSection = new int[config.length];
        }
    }

    /**
     * Defaults to 2 minutes, no game and no icon, so config stays null: the native side is set up
     * but no sections are tracked.
     */
    public MI() {
        this(2, false, null);
    }

    /**
     * Non-game session of 2 minutes whose table depends only on the icon's content type and title.
     */
    public MI(IconInfosBean iconInfosBean) {
        this(2, false, iconInfosBean);
    }

    /**
     * Gates FUN100_Section_Identify_u8; beginstatistics sets it and endstatistics clears it.
     */
    private boolean begin_statistics = false;
    /**
     * Session clock advanced by 0.1 on every tick; endstatistics does not reset it, so a later
     * beginstatistics continues the same timeline.
     */
    private double brushSeconds = 0;
    /**
     * Totals read from getActivityLearnOutput at the last section boundary (index 5 for the count,
     * index 4 for seconds); subtracting them from a fresh read gives what was gained inside the
     * current section.
     */
    private int lastTotalFushua = 0;
    private int lastTotalSeconds = 0;
    /**
     * Index of the section in progress; once it reaches config.length, the timer task does no more
     * section work.
     */
    private int lastIndex = 0;
    /**
     * Clock time at which the current section began, equal to the sum of the durations of all
     * finished sections.
     */
    private double lastSeconds = 0.0;

    /**
     * One slot per table entry, written at that section's boundary with the count gained during
     * the section.
     */
    private int[] fushuaTimesPerSection;
    /**
     * Same layout, holding the seconds gained during each section.
     */
    private int[] brushSecondsPerSection;

    /**
     * Every entry has useFushua false, so this table never triggers the mid-section check; its
     * durations add to 182.3 seconds.
     */
    private static final BrushConfig[] config_3_5_yuanhu = new BrushConfig[]
            {
                    new BrushConfig(18.3, false),
                    new BrushConfig(6, false),
                    new BrushConfig(16, false),
                    new BrushConfig(12, false),
                    new BrushConfig(18, false),
                    new BrushConfig(12, false),
                    new BrushConfig(18, false),
                    new BrushConfig(6, false),
                    new BrushConfig(18, false),
                    new BrushConfig(12, false),
                    new BrushConfig(18, false),
                    new BrushConfig(12, false),
                    new BrushConfig(4, false),
                    new BrushConfig(4, false),
                    new BrushConfig(4, false),
                    new BrushConfig(4, false)};

    /**
     * Same durations as config_3_5_yuanhu (182.3 seconds in total), with the check on for sections
     * 0 to 11 except 4 and 10.
     */
    private static final BrushConfig[] config_3_5_tutorial = new BrushConfig[]
            {
                    new BrushConfig(18.3, true),
                    new BrushConfig(6, true),
                    new BrushConfig(16, true),
                    new BrushConfig(12, true),
                    new BrushConfig(18, false),
                    new BrushConfig(12, true),
                    new BrushConfig(18, true),
                    new BrushConfig(6, true),
                    new BrushConfig(18, true),
                    new BrushConfig(12, true),
                    new BrushConfig(18, false),
                    new BrushConfig(12, true),
                    new BrushConfig(4, false),
                    new BrushConfig(4, false),
                    new BrushConfig(4, false),
                    new BrushConfig(4, false)
            };

    /**
     * Same flags as config_3_5_tutorial, but section 0 lasts 16 seconds, so the durations add to
     * exactly 180 seconds.
     */
    private static final BrushConfig[] config_3_5_default = new BrushConfig[]
            {
                    new BrushConfig(16, true),// 0
                    new BrushConfig(6, true), // 1
                    new BrushConfig(16, true),// 2
                    new BrushConfig(12, true),// 3
                    new BrushConfig(18, false),// 4
                    new BrushConfig(12, true),// 5 
                    new BrushConfig(18, true), //6 
                    new BrushConfig(6, true), //7
                    new BrushConfig(18, true), //8 
                    new BrushConfig(12, true), //9 
                    new BrushConfig(18, false), //10
                    new BrushConfig(12, true), //11
                    new BrushConfig(4, false), //12
                    new BrushConfig(4, false),  //13
                    new BrushConfig(4, false), //14
                    new BrushConfig(4, false) //15
            };

    /**
     * Own durations for sections 0 to 11, the last four at 4 seconds each, 182.3 seconds in total;
     * sections 4 and 10 skip the check.
     */
    private static final BrushConfig[] config_6_12_tutorial = new BrushConfig[] //6~12旋转拂刷法
            {
                    new BrushConfig(14.3, true), //0
                    new BrushConfig(12, true), //1
                    new BrushConfig(12, true), //2
                    new BrushConfig(16, true), //3
                    new BrushConfig(12, false), //4
                    new BrushConfig(16, true), //5
                    new BrushConfig(14, true), //6
                    new BrushConfig(16, true), //7 
                    new BrushConfig(14, true), //8 						
                    new BrushConfig(14, true), //9 
                    new BrushConfig(12, false), //10
                    new BrushConfig(14, true), //11
                    new BrushConfig(4, false), //12
                    new BrushConfig(4, false), //13
                    new BrushConfig(4, false), //14
                    new BrushConfig(4, false)  //15
            };

    /**
     * Same flag pattern as config_6_12_tutorial with its own durations, adding to 186.3 seconds.
     */
    private static final BrushConfig[] config_adult_tutorial = new BrushConfig[] //水平颤动拂刷法
            {
                    new BrushConfig(14.3, true), //0
                    new BrushConfig(14, true), //1
                    new BrushConfig(12, true), //2
                    new BrushConfig(16, true), //3
                    new BrushConfig(14, false), //4
                    new BrushConfig(16, true), //5
                    new BrushConfig(12, true), //6
                    new BrushConfig(14, true), //7 
                    new BrushConfig(12, true), //8 						
                    new BrushConfig(16, true), //9 
                    new BrushConfig(14, false), //10
                    new BrushConfig(16, true), //11
                    new BrushConfig(4, false), //12
                    new BrushConfig(4, false), //13
                    new BrushConfig(4, false), //14
                    new BrushConfig(4, false)  //15
            };

    /**
     * Durations add to 142.93 seconds; with 0.1 s ticks, section 0 ends on the first tick at or
     * past 8.56, which is about 8.6 on the clock.
     */
    private static final BrushConfig[] config_game_2_minutes = new BrushConfig[] // 游戏2分钟
            {
                    new BrushConfig(8.56, true),//0
                    new BrushConfig(10.03, true),//1
                    new BrushConfig(8.53, true),//2
                    new BrushConfig(11.37, true),//3
                    new BrushConfig(11.26, false),//4
                    new BrushConfig(12.1, true),//5
                    new BrushConfig(10.5, true),//6
                    new BrushConfig(11.17, true),//7
                    new BrushConfig(11.54, true),//8
                    new BrushConfig(11.11, true),//9
                    new BrushConfig(10.5, false),//10
                    new BrushConfig(11.57, true),//11
                    new BrushConfig(3.73, false),//12
                    new BrushConfig(3.42, false),//13
                    new BrushConfig(3.69, false),//14
                    new BrushConfig(3.85, false)//15
            };

    /**
     * Chosen for a game session with any minutes other than 2; durations add to 204.16 seconds.
     */
    private static final BrushConfig[] config_game_3_minutes = new BrushConfig[] // 游戏3分钟
            {
                    new BrushConfig(13.45, true),//0
                    new BrushConfig(14.01, true),//1
                    new BrushConfig(14.33, true),//2
                    new BrushConfig(18.41, true),//3
                    new BrushConfig(13.99, false),//4
                    new BrushConfig(19.45, true),//5
                    new BrushConfig(16.9, true),//6
                    new BrushConfig(15.02, true),//7
                    new BrushConfig(15.41, true),//8
                    new BrushConfig(15.31, true),//9
                    new BrushConfig(14.02, false),//10
                    new BrushConfig(15.66, true),//11
                    new BrushConfig(4.51, false),//12
                    new BrushConfig(4.67, false),//13
                    new BrushConfig(4.58, false),//14
                    new BrushConfig(4.44, false)//15
            };

    /**
     * Set only in the constructor; null when no table applies.
     */
    private BrushConfig[] config;

    /**
     * An existing timer is reused, so repeated calls never add a second task. Timer(true) runs a
     * daemon thread that cannot keep the process alive, and the first tick comes 100 ms after the
     * call.
     */
    public void beginstatistics() {
        begin_statistics = true;
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(new MyTimerTask(), 100, 100);
        }
    }

    /**
     * Drops the timer so a later beginstatistics creates a fresh one; section progress is left as
     * it was. Called with no timer, it lands in the catch and only prints the trace.
     */
    public void endstatistics() {
        begin_statistics = false;
        try {
            timer.cancel();
            timer = null;
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Static, but each new instance clears it, so a session shows only its own marks. There is
     * one slot for each of the 16 sections.
     */
    private static int[] config_flag  = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    /**
     * Non-null only between beginstatistics and either endstatistics or finalize.
     */
    private Timer timer;


    /**
     * Runs every 100 ms on the Timer's own background thread, so SectionChangeNotify is called off
     * the main thread. Each tick advances the clock, then handles at most one event for the
     * current section: either its end or the low-count check.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Advanced before the null and range checks, so the clock keeps running with no table
            // and after the last section.
            brushSeconds += 0.1;
            if (config == null) {
                return;
            }
            int idx = lastIndex;
            if (idx >= config.length) {
                return;
            }

            // The window is exactly one tick wide, so each boundary fires once. Example with
            // config_3_5_default: section 0 lasts 16, so it ends on the tick that reaches 16.0,
            // lastSeconds becomes 16, and section 1 then ends at 22.
            if (brushSeconds >= lastSeconds + config[idx].seconds
                    && brushSeconds < lastSeconds + config[idx].seconds + 0.1) {


                lastIndex += 1;
                lastSeconds += config[idx].seconds;

                // Example: if index 5 now reads 40 and lastTotalFushua was 25, section idx records
                // 15 and 40 becomes the base for the next section.
                int[] out = getActivityLearnOutput();
                fushuaTimesPerSection[idx] = out[5] - lastTotalFushua;
                lastTotalFushua = out[5];
                brushSecondsPerSection[idx] = out[4] - lastTotalSeconds;
                lastTotalSeconds = out[4];


            } else if (config[idx].useFushua
                    && brushSeconds >= lastSeconds + 5.2 && brushSeconds < lastSeconds + 5.3) {


                // Reached on the single tick between 5.2 and 5.3 seconds into a section with
                // useFushua set; being an else branch, it never runs on a boundary tick.
                int[] out = getActivityLearnOutput();
                if (sectionChangeNotify != null) {


                    // Example: with 2 new counts since the section began, the flag for idx becomes
                    // 1 and the callback receives the array, the seconds so far and 2.
                    if (out[5] - lastTotalFushua  < 3) {

                        config_flag[idx] = 1;
                        Log.i("sm", "第"+idx+"值=="+"   "+config_flag[idx]+"提示");

                        // Passes the static config_flag array itself, so the listener sees every
                        // section flagged so far, and later flags land in the same array.
                        sectionChangeNotify.notify(config_flag, out[4] - lastTotalSeconds, out[5] - lastTotalFushua);
                    }

                }
            }
        }

    }

    /**
     * Cancels a timer that is still running when the instance is collected, covering the case
     * where endstatistics was never called.
     */
    @Override
    protected void finalize()
            throws Throwable {
        super.finalize();
        if (timer != null) {
            Log.i("MI", "finalize() -> timer.cancel");
            timer.cancel();
            timer = null;
        }
    }

    private static native double[] GetTotalSoure();

    public double[] getTotalSoure() {
        return GetTotalSoure();
    }

    private static native double[] GetTotalSoureCircle();
    public double[] getTotalSoureCircle(){return GetTotalSoureCircle();}

    private static native double[][] GetAllPositionSoure();

    public double[][] getAllPositionSoure() {
        return GetAllPositionSoure();
    }

    private static native short FUN100SectionIdentifyu16(int index,
                                                         double value1,
                                                         double value2,
                                                         double value3,
                                                         double value4,
                                                         double value5,
                                                         double value6,
                                                         double value7,
                                                         double value8,
                                                         double value9,
                                                         double value10);

    /**
     * Calls the native routine only while statistics run and returns 0 otherwise, so a 0 result
     * may also mean statistics are stopped.
     */
    public short FUN100_Section_Identify_u8(int index,
                                            double value1,
                                            double value2,
                                            double value3,
                                            double value4,
                                            double value5,
                                            double value6,
                                            double value7,
                                            double value8,
                                            double value9,
                                            double value10) {
        return begin_statistics ? FUN100SectionIdentifyu16(index,
                value1,
                value2,
                value3,
                value4,
                value5,
                value6,
                value7,
                value8,
                value9,
                value10) : 0;
    }

    private static native int[] GetActivityLearnOutput();

    /**
     * The timer task treats index 4 of this array as a running seconds total and index 5 as a
     * running count.
     */
    public int[] getActivityLearnOutput() {
        return GetActivityLearnOutput();
    }

    private static native int PerforPositionRecognition(double bar,
                                                        double axisX,
                                                        double axisY);

    public int perforPositionRecognition(double bar,
                                         double axisX,
                                         double axisY) {
        return PerforPositionRecognition(bar, axisX, axisY);
    }

    private static native double[] GetRealtimeAngles();

    public double[] getRealtimeAngles() {
        return GetRealtimeAngles();
    }

    private static native double[] GetPerOffline();

    public double[] getPerOffline() {
        return GetPerOffline();
    }

    /**
     * One timed section: seconds is its length on the timer clock, and useFushua turns on the
     * low-count check 5.2 seconds into it.
     */
    static class BrushConfig {
        public double seconds;
        public boolean useFushua;

        public BrushConfig(double seconds, boolean useFushua) {
            this.seconds = seconds;
            this.useFushua = useFushua;
        }
    }
}
