/*
 * End-to-end tests of the main screen against the server the base class provides. Each test
 * registers or logs in a user, seeds the server or the cache, launches the screen and checks its
 * dialogs, tabs and the intents it starts. Started intents are read through opened, which drains
 * the activity's started queue until one matches by action or class name and drops the ones before
 * it. Calls made in screen order therefore each find their own intent. The score helper builds the
 * queued brushing records that the failed-upload test stores in the cache. Some tests advance the
 * main looper's clock or set the running task to reach delayed or push-driven paths.
 */
package com.belbeza.yaya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbeza.yaya.activity.ChallengeDetailActivity;
import com.belbeza.yaya.activity.FamilyInfoActivity;
import com.belbeza.yaya.activity.FamilyMemberActivity;
import com.belbeza.yaya.activity.MainActivity;
import com.belbeza.yaya.activity.MessageCenterActivity;
import com.belbeza.yaya.activity.MessageLoginActivity;
import com.belbeza.yaya.activity.MyFollowActivity;
import com.belbeza.yaya.activity.SettingActivity;
import com.belbeza.yaya.activity.SplashActivity;
import com.belbeza.yaya.bean.SaveFailBean;
import com.belbeza.yaya.bean.ScoreBean;
import com.belbeza.yaya.fragment.DownloadNewApkDialogFragment;
import com.belbeza.yaya.fragment.NormalDialogFragment;
import com.belbeza.yaya.fragment.RemindUserDialogFragment;
import com.belbeza.yaya.fragment.UpdateApkDialogFragment;
import com.belbeza.yaya.h5.H5Activity;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.FileUtils;
import com.belbeza.yaya.view.UpdataProgressBar;

import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.Device;

public class MainScreenTest extends AppTestBase {

    @Test
    public void firstRunGuideThenUpdateDownloadsTheApkAndInstallsIt() throws Exception {
        register("13800000001", "大牙", "1985-03-02");
        CacheUtils.putBoolean("firstLoginApp", false);
        byte[] apk = "new apk".getBytes();
        // A release of version 9.9.9 that is not forced; its package bytes are compared at the
        // end.
        server.releaseVersion("9.9.9", false, apk);
        // The window gains focus once it shows; the first time the guide pops up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();

        View guide = popup(main);
        // Four taps step through the guide before the update dialog is looked for.
        for (int i = 0; i < 4; i++) {
            guide.findViewById(R.id.btn_ok).performClick();
        }
        UpdateApkDialogFragment update = dialog(main.getSupportFragmentManager(), UpdateApkDialogFragment.class);
        // The version is shown with a V prefix.
        assertEquals("V9.9.9", text(update.getDialog().findViewById(R.id.tv_update_num)));
        update.getDialog().findViewById(R.id.tv_update_ok).performClick();
        // The download dialog starts loading as soon as it shows.
        main.getSupportFragmentManager().executePendingTransactions();
        UpdataProgressBar progress = null;
        // Finds the download dialog among the fragments to read its progress bar.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadNewApkDialogFragment) {
                progress = ((DialogFragment) f).getDialog().findViewById(R.id.up_progress);
            }
        }

        // Waiting for the install intent also waits out the download; by then the bar reads full,
        // 1.
        Intent install = opened(main, Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(1f, progress.getProgress(), 0);
        // The package waits in the app's own cache, where no other app can swap it before the install.
        File[] saved = new File(main.getCacheDir(), "belbeza").listFiles();
        // The first file saved there holds exactly the released bytes.
        assertArrayEquals(apk, Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void doctorsRemindersShowOneByOneAndAreMarkedRead() throws Exception {
        String token = register("13800000002", "大牙", "1985-03-02");
        // Two good reminders and one bad one, as set by the last flag.
        server.addRemind(token, "王医生", "早上刷得很认真", true);
        server.addRemind(token, "王医生", "晚上也刷得很好", true);
        server.addRemind(token, "王医生", "昨晚没有刷牙", false);
        MainActivity main = launch(MainActivity.class);

        Dialog good = dialog(main.getSupportFragmentManager(), RemindUserDialogFragment.class).getDialog();
        // The good dialog opens on the reminder added last; cancel steps to the one added before
        // it, and confirm moves on.
        assertEquals("晚上也刷得很好", text(good.findViewById(R.id.tv_msg)));
        good.findViewById(R.id.tv_cancle).performClick();
        assertEquals("早上刷得很认真", text(good.findViewById(R.id.tv_msg)));
        good.findViewById(R.id.tv_certain).performClick();
        idle();
        // Only after that does a dialog show the bad reminder.
        Dialog bad = dialog(main.getSupportFragmentManager(), RemindUserDialogFragment.class).getDialog();
        assertEquals("昨晚没有刷牙", text(bad.findViewById(R.id.tv_msg)));
        // Afterwards the server's unread count for this user must fall to zero.
        idleUntil(() -> server.unreadMessages(token) == 0);
    }

    @Test
    public void failedRecordsAreUploadedAndThoseOlderThanAWeekDropped() throws Exception {
        String phone = "13800000003";
        String token = register(phone, "小明", "2015-05-01");
        // The family member id cached at registration; both queued records belong to it.
        int fdid = CacheUtils.getInt("fid");
        LocalDateTime recent = LocalDateTime.now().minusMinutes(1);
        // Two queued records: 88 from a minute ago and 70 from ten days before that. They are
        // stored under the per-phone key that is checked after the upload.
        String queue = new GsonBuilder().serializeSpecialFloatingPointValues().create().toJson(new SaveFailBean(new ArrayList<>(
                Arrays.asList(score(fdid, recent, 88), score(fdid, recent.minusDays(10), 70)))));
        CacheUtils.putString("save_fail_data" + phone, queue);
        MainActivity main = launch(MainActivity.class);

        Dialog ask = dialog(main.getSupportFragmentManager(), NormalDialogFragment.class).getDialog();
        // The screen finds the queue and asks before uploading.
        assertEquals("您有刷牙记录未上传，是否上传？", text(ask.findViewById(R.id.tv_message)));
        ask.findViewById(R.id.tv_positive).performClick();
        // Waits until the screen's upload dialog is dismissed.
        idleUntil(main::ismllDialogDismissed);
        // The whole queue is emptied, the ten-day-old record included. The server holds only the
        // recent record as id, date, 0 before 15:00 or 1 from then on, and 88; at 09:30 the flag
        // would be 0.
        assertEquals("{\"data\":[]}", CacheUtils.getString("save_fail_data" + phone));
        assertEquals(Arrays.asList(fdid + " " + recent.toLocalDate() + " " + (recent.getHour() < 15 ? 0 : 1) + " 88"),
                Device.of(server).records(token));
    }

    @Test
    public void dailySignInGivesPointsOnce() throws Exception {
        register("13800000004", "大牙", "1985-03-02");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Advances the main looper's clock six seconds, so work posted with a delay of up to that
        // long runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        idleUntil(() -> popup(main).findViewById(R.id.tv_score) != null);
        // The first sign-in of the day shows a popup granting 5 points.
        assertEquals("恭喜获得 5 健康积分！", text(popup(main).findViewById(R.id.tv_score)));
        popup(main).findViewById(R.id.tv_close).performClick();

        // Pausing and resuming gives the screen another start. After six more seconds no score
        // popup shows and the total stays 5, so the points were granted once.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        settle();
        assertNull(popup(main).findViewById(R.id.tv_score));
        assertEquals("5", text(main.findViewById(R.id.tv_us_health_points)));
    }

    @Test
    public void floatingCloudOpensItsTarget() throws Exception {
        register("13800000005", "大牙", "1985-03-02");
        // The cloud image is a packaged asset served from the server; its target is a web page
        // under the H5 base.
        byte[] image = RuntimeEnvironment.getApplication().getAssets().open("show_share_invite_friend.png").readAllBytes();
        String page = MyApp.appConfig.getH5BaseUrl() + "cloud.html";
        server.setCloud(server.putFile("cloud.png", image), "webpage:" + page);
        MainActivity main = launch(MainActivity.class);

        View cloud = main.findViewById(R.id.float_view);
        // The wait holds until the cloud becomes visible; tapping it then starts the web screen on
        // that page.
        idleUntil(() -> cloud.getVisibility() == View.VISIBLE);
        cloud.performClick();
        assertEquals(page, opened(main, H5Activity.class.getName()).getStringExtra("url"));
    }

    @Test
    public void tappedPushMarksItsMessageReadAndOpensTheChallenge() throws Exception {
        String token = register("13800000006", "大牙", "1985-03-02");
        // A type 3 message whose parameter points at challenge 21.
        server.addMessage(token, 3, "21天刷牙挑战开始报名", "nativepage:challenge#21");
        // A tapped push starts the app with its parameter, which the splash hands on.
        Intent push = new Intent().putExtra("jpush_extra", "{\"type_param\":\"nativepage:challenge#21\"}");
        SplashActivity splash = launch(SplashActivity.class, push);
        // As on a device, the main screen tops the task from its start.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(splash, MainActivity.class);
        shadowOf((ActivityManager) splash.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        // The main screen is launched from the intent the splash started, which carries the push
        // parameter on.
        MainActivity main = launch(MainActivity.class, opened(splash, MainActivity.class.getName()));

        String page = opened(main, H5Activity.class.getName()).getStringExtra("url");
        // With no enrolment, the challenge opens as a web page with the token, join status -1 and
        // id 21. The message is then marked read.
        assertEquals(MyApp.appConfig.getH5BaseUrl() + "21plan.html?token=" + token + "&joinActStatus=-1&actID=21", page);
        idleUntil(() -> server.unreadMessages(token) == 0);
    }

    @Test
    public void pushOverAnotherScreenOpensTheRunningChallengeOnTheHealthTab() throws Exception {
        String token = register("13800000010", "大牙", "1985-03-02");
        // Enrols the user in challenge 21.
        server.enrolChallenge(token, 21, 3);
        MainActivity main = RecordsTest.openTab(R.id.ll_health_plan_holder);
        // Taps the record holder on the health tab before the push comes.
        main.findViewById(R.id.ll_recored_holder).performClick();
        // The message list tops the task when the push comes.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(main, MessageCenterActivity.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        // The push arrives as a local broadcast. With the user enrolled, the same parameter starts
        // the native challenge detail rather than the web page, and the health tab stays selected.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.yyband.jpush")
                .putExtra("jpush_extra", "{\"type_param\":\"nativepage:challenge#21\"}"));
        assertEquals(21, opened(main, ChallengeDetailActivity.class.getName()).getIntExtra("activity_id", 0));
        assertTrue(main.findViewById(R.id.iv_health_plan).isSelected());
    }

    @Test
    public void browserLinksOpenThePkPageAndTheChallenge() throws Exception {
        String token = register("13800000007", "大牙", "1985-03-02");
        // A browser link with the app's scheme reaches the splash, which starts the main screen;
        // that screen passes the raw link on to the web screen unchanged.
        SplashActivity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("yaya://open/pkdetail?id=101")));
        MainActivity main = launch(MainActivity.class, opened(splash, MainActivity.class.getName()));
        assertEquals("yaya://open/pkdetail?id=101", opened(main, H5Activity.class.getName()).getStringExtra("open_app_from_brower"));

        // The same extra holding a challenge link gives the challenge web page, as a tapped push
        // does, and selects the health tab.
        main = launch(MainActivity.class, new Intent().putExtra("open_app_from_brower", "yaya://open/21plan?id=21"));
        String page = opened(main, H5Activity.class.getName()).getStringExtra("url");
        assertEquals(MyApp.appConfig.getH5BaseUrl() + "21plan.html?token=" + token + "&joinActStatus=-1&actID=21", page);
        assertTrue(main.findViewById(R.id.iv_health_plan).isSelected());
    }

    @Test
    public void openMainIntentsOpenTheChallengeOrTheFindTab() throws Exception {
        register("13800000008", "大牙", "1985-03-02");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();

        // open_main 1 with the challenge id as a string starts the native detail with that id as
        // an int.
        controller.newIntent(new Intent().putExtra("open_main", 1).putExtra("h5_to_challenge_id", "21"));
        assertEquals(21, opened(main, ChallengeDetailActivity.class.getName()).getIntExtra("activity_id", 0));
        // open_main 2 switches to the find tab and shows its fragment.
        controller.newIntent(new Intent().putExtra("open_main", 2));
        settle();
        assertTrue(main.findViewById(R.id.iv_find).isSelected());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("find").isHidden());
    }

    @Test
    public void usTabShowsTheFamilyOpensItsLinksAndInvitesFriends() throws Exception {
        String token = register("13800000009", "大牙", "1985-03-02");
        int fdid = CacheUtils.getInt("fid");
        // Records on two days, today and yesterday; the day count reads 2.
        server.addRecord(token, fdid, LocalDate.now().toString(), 0, 80, 150, 90, 80, 2);
        server.addRecord(token, fdid, LocalDate.now().minusDays(1).toString(), 1, 90, 120, 90, 80, 2);
        // One message, so the notice badge reads 1.
        server.addMessage(token, 3, "系统升级通知");
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.ll_us_holder).performClick();
        settle();
        View us = main.getSupportFragmentManager().findFragmentByTag("us").getView();

        assertEquals("大牙家", text(us.findViewById(R.id.tv_us_title_name)));
        assertEquals("85", text(us.findViewById(R.id.tv_us_table_score)));
        assertEquals("0时4分", text(us.findViewById(R.id.tv_us_table_time)));
        assertEquals("2", text(us.findViewById(R.id.tv_us_table_day)));
        assertEquals("1", text(us.findViewById(R.id.tv_notice_num)));
        // Each pair is a view on the tab and the screen its tap must start; opened waits for that
        // screen's intent.
        Object[][] links = {{R.id.fl_notice, MessageCenterActivity.class}, {R.id.tv_us_my_attention, MyFollowActivity.class},
                {R.id.rl_us_title_image, FamilyInfoActivity.class}, {R.id.iv_title_left, FamilyMemberActivity.class},
                {R.id.tv_us_settings, SettingActivity.class}, {R.id.tv_us_my_medal, H5Activity.class}};
        for (Object[] link : links) {
            us.findViewById((Integer) link[0]).performClick();
            opened(main, ((Class<?>) link[1]).getName());
        }
        // Inviting friends writes the share image to the app's data directory.
        us.findViewById(R.id.tv_us_invite_friends).performClick();
        assertTrue(new File(FileUtils.getAppDataDir(), "show_share_invite_friend.png").exists());
    }

    // ---------------------------------------------------------------- helpers

    private static ScoreBean score(int fdid, LocalDateTime at, double score) {
        // Builds one queued record: the time as text, a morning flag from the hour (14:59 gives 0,
        // 15:00 gives 1), and a score array whose first entry is the score while the rest are
        // fixed.
        ScoreBean bean = new ScoreBean();
        bean.setFdid(fdid);
        bean.setDt(at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        bean.setMorn(at.getHour() < 15 ? 0 : 1);
        bean.setScore(new double[]{score, 120, 90, 2.5, 80, 1});
        return bean;
    }

    /** Waits for the screen opened with this action or class name, passing over the others opened before it. */
    static Intent opened(Activity activity, String actionOrClass) {
        // Held outside the lambda so the wait can stop on it and the method can return it.
        AtomicReference<Intent> found = new AtomicReference<>();
        idleUntil(() -> {
            // Drains intents until one matches, dropping those that do not. Once a match is found
            // the loop stops, so intents started after it stay queued for the next call.
            for (Intent i; found.get() == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                // An implicit intent matches by action and an explicit one by component class
                // name; the null check keeps intents without a component from throwing.
                if (actionOrClass.equals(i.getAction()) || i.getComponent() != null && actionOrClass.equals(i.getComponent().getClassName())) {
                    found.set(i);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    @Test
    public void aRecreatedMainScreenStillLetsATouristJoin() {
        loginAsTourist();
        // The screen is recreated right after setup, as on a configuration change, before the
        // tourist's join button is checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        settle();
        View join = main.findViewById(R.id.tv_join_health);
        assertEquals(View.VISIBLE, join.getVisibility());
        // Tapping it starts the message login.
        join.performClick();
        opened(main, MessageLoginActivity.class.getName());
    }

    @Test
    public void aForcedUpdateThatEndsAfterTheScreenIsGoneStillInstalls() throws Exception {
        register("13800000009", "大牙", "1985-03-02");
        CacheUtils.putBoolean("firstLoginApp", false);
        // A forced release this time.
        server.releaseVersion("9.9.9", true, "new apk".getBytes());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        MainActivity main = c.get();
        // The guide and update steps match the first test.
        View guide = popup(main);
        for (int i = 0; i < 4; i++) {
            guide.findViewById(R.id.btn_ok).performClick();
        }
        dialog(main.getSupportFragmentManager(), UpdateApkDialogFragment.class).getDialog().findViewById(R.id.tv_update_ok).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // The screen goes (turned, or reclaimed) while the package is still downloading.
        c.pause().stop().destroy();
        // The install intent is still started after the screen is destroyed; settle then lets the
        // remaining work run.
        Intent install = opened(main, Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        settle();
    }
}
