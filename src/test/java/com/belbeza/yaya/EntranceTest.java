/*
 * Exercises MainActivity's entrance tab against the stub server. Each test registers an account of
 * a given age, then checks which member and age tab show, the battery and PK popups, locked icons,
 * video downloads, the checks before a brushing video, games gated on the guide, and long-press
 * actions. Icons are found by walking the shown age fragment's view tree for an IconInfosBean tag
 * with the given display name. Dialogs are read from that fragment's child fragment manager, and
 * opened screens from the intents that MainScreenTest.opened returns. A downloaded video is
 * simulated by writing a file into yyband/videos, the directory whose path reaches the player.
 */
package com.belbeza.yaya;

import static com.belbeza.yaya.MainScreenTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belbeza.yaya.activity.DeviceScanActivity;
import com.belbeza.yaya.activity.MainActivity;
import com.belbeza.yaya.activity.VedioActivity;
import com.belbeza.yaya.bean.IconInfosBean;
import com.belbeza.yaya.bean.PreBrushInfoBean;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.DbMgr;
import com.belbeza.yaya.fragment.AlertNoSeeVideoDialogFragment;
import com.belbeza.yaya.fragment.JoinPkDialogFragment;
import com.belbeza.yaya.fragment.LowPowerDialog;
import com.belbeza.yaya.fragment.NormalDialogFragment;
import com.belbeza.yaya.h5.H5Activity;
import com.belbeza.yaya.munity.UnityPlayerActivity;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.DateUtils;
import com.belbeza.yaya.utils.DiffProcessSpUtils;
import com.belbeza.yaya.utils.FileUtils;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Date;

import stubserver.BrushGuide;

/** The entrance tab: the current member, level, the brushing guide's state, the PK popup and the brushing content by age. */
@Config(qualifiers = "h2000dp") // tall enough for every section of an age tab
public class EntranceTest extends AppTestBase {

    @Test
    public void youngestMemberComesFirstAndTheAgeTabFollowsThePick() throws Exception {
        // The father registers first. ADD_FAMILY_MEMBER answers the child's id, which is compared
        // below with the cached fdid_game.
        register("13600000001", "爸爸", "1985-03-02");
        String child = call(ApiRequest.ADD_FAMILY_MEMBER, "name", "小宝", "birthday", LocalDate.now().minusYears(4).toString(),
                "sex", "1", "handedness", "2");
        MainActivity main = launch(MainActivity.class);

        // A four-year-old is shown on age tab 1, with level text "1".
        ViewPager ages = main.findViewById(R.id.my_viewpager);
        assertEquals("小宝", text(main.findViewById(R.id.tv_fbt_name)));
        assertEquals(child, CacheUtils.getString("fdid_game"));
        assertEquals(1, ages.getCurrentItem());
        assertEquals("1", text(main.findViewById(R.id.tv_fbt_grade)));

        main.findViewById(R.id.iv_fbt_image).performClick();
        ViewGroup members = popup(main).findViewById(R.id.gl_pw_member);
        // In this family the first entry of the member grid is the father. Picking him moves the
        // pager to tab 3.
        members.getChildAt(0).performClick();
        assertEquals("爸爸", text(main.findViewById(R.id.tv_fbt_name)));
        assertEquals(3, ages.getCurrentItem());
        main.findViewById(R.id.ll_lever_holder).performClick();
        // The level section opens H5Activity with level.html appended to the configured H5 base
        // url.
        assertEquals(MyApp.appConfig.getH5BaseUrl() + "level.html", opened(main, H5Activity.class.getName()).getStringExtra("url"));
        main.findViewById(R.id.ll_blu_tooth).performClick();
        opened(main, DeviceScanActivity.class.getName());
    }

    @Test
    public void lowGuideBatteryWarnsAndTheOfficialPkPopupJoins() throws Exception {
        String token = register("13600000002", "爸爸", "1985-03-02");
        // A guide at 15% is stored as the last connected device, so the main screen links on its
        // own and shows the battery icon without any scan.
        BrushGuide.start(15);
        CacheUtils.putString(Constant.LAST_CONNECTED_DEVICE, BrushGuide.ADDRESS);
        // Kept as a controller so that the test can pause and resume the activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = controller.get();

        // The entrance fragment is found by its tag, and its child fragment manager holds the
        // battery and PK dialogs.
        Fragment entrance = main.getSupportFragmentManager().findFragmentByTag("entrance");
        idleUntil(() -> main.findViewById(R.id.iv_fbt_electricity).getVisibility() == View.VISIBLE);
        dialog(entrance.getChildFragmentManager(), LowPowerDialog.class);
        // A guide that reports before the campaign list has come leaves the popup to its next report,
        // which coming back to the screen brings; the popup then retries every 2 s until the main
        // screen's own dialogs are done.
        controller.pause().resume();
        settle();
        JoinPkDialogFragment pk = dialog(entrance.getChildFragmentManager(), JoinPkDialogFragment.class);
        View join = pk.getDialog().findViewById(R.id.tv_join_pk);
        // After the join, the toast is awaited because the join result arrives asynchronously.
        join.performClick();
        idleUntil(() -> "加入成功~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("进入PK", text(join));
        // The stub server must record campaign 101 as joined for this token.
        assertTrue(server.joinedCampaigns(token).contains(101));
        // Ticking the no-notice box before closing stores true under the token itself as the cache
        // key.
        pk.getDialog().findViewById(R.id.tv_no_notice).performClick();
        pk.getDialog().findViewById(R.id.iv_close).performClick();
        idle();
        assertTrue(CacheUtils.getBoolean(token));
    }

    @Test
    public void aLockedIconAsksForAHigherLevel() throws Exception {
        register("13600000003", "小宝", LocalDate.now().minusYears(4).toString());
        MainActivity main = launch(MainActivity.class);
        // A four-year-old's level is too low for this icon, so the click only shows a toast.
        icon(main, "正姿评测").performClick();
        assertEquals("需要达到更高等级才能解锁哦~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoDownloadsFromTheServerAfterTheMobileDataQuestion() throws Exception {
        // Android binds the downloader's service, which runs in a process of its own, for the app;
        // under Robolectric the test does, and the app's process keeps none of the service's setup.
        Application app = RuntimeEnvironment.getApplication();
        // The bind intent names the separate-process service class. Its binder, taken from a
        // service built by Robolectric, is registered for that component.
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
        FileDownloadHelper.holdContext(null);
        register("13600000004", "小宝", LocalDate.now().minusYears(4).toString());
        // 300,000 zero bytes served under the file name that the app requests. The saved length is
        // compared with this below.
        byte[] video = new byte[300_000];
        server.putFile("music-brush.mp4", video);
        MainActivity main = launch(MainActivity.class);

        icon(main, "刷牙歌").performClick();
        // The mobile-data question comes up as a NormalDialogFragment on the shown age tab.
        Dialog ask = dialog(tab(main).getChildFragmentManager(), NormalDialogFragment.class).getDialog();
        assertEquals("正在使用移动网络，是否继续？", text(ask.findViewById(R.id.tv_message)));
        ask.findViewById(R.id.tv_positive).performClick();
        File saved = new File(FileUtils.creatSDDir("yyband/videos"), "music-brush.mp4");
        // The downloader hands its events to the main thread in batches a few milliseconds apart.
        idleUntil(() -> {
            // Each poll also moves looper time 50 ms, so that the batched events reach the main
            // thread. The wait ends when the file exists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return saved.exists();
        });
        assertEquals(video.length, saved.length());
        settle();
        // Once the file is saved, the icon's download marker is hidden.
        assertEquals(View.GONE, icon(main, "刷牙歌").findViewById(R.id.iv_download_fbt_gameimage).getVisibility());
    }

    @Test
    public void aYoungChildsCapThenTheAlreadyBrushedCheckThenPlainBrushing() throws Exception {
        String token = register("13600000005", "小宝", LocalDate.now().minusYears(4).toString());
        // The family id cached at registration, used as a string both in the pre-brush key and in
        // the stub record.
        String fdid = String.valueOf(CacheUtils.getInt("fid"));
        File video = downloaded("baby.mp4");
        // morn() gives the current half-day. The expected message below picks its first wording
        // when it is 0.
        int half = morn();
        String now = DateUtils.dateToStr(new Date());
        // Seeds the pre-brush info for now and this half-day with 3 in the fifth field, the count
        // that the cap below trips on.
        DiffProcessSpUtils.putString(fdid + "pre_brush_info", MyApp.getGson().toJson(new PreBrushInfoBean(now, half, 0, 0, 3, 0)));
        // A record for today in the same half-day, so the already-brushed check has a brushing to
        // find.
        server.addRecord(token, Integer.parseInt(fdid), LocalDate.now().toString(), half, 80, 120, 90, 80, 2);
        MainActivity main = launch(MainActivity.class);

        // Three baby videos this half-day are the most a child of six or less may watch.
        icon(main, "宝贝刷牙").performClick();
        dialog(tab(main).getChildFragmentManager(), AlertNoSeeVideoDialogFragment.class).getDialog().findViewById(R.id.tv_certain).performClick();
        // Reseeded with the fifth field at 1, so the cap no longer applies and the already-brushed
        // question comes up next.
        DiffProcessSpUtils.putString(fdid + "pre_brush_info", MyApp.getGson().toJson(new PreBrushInfoBean(now, half, 1, 1, 1, 0)));
        icon(main, "宝贝刷牙").performClick();
        Dialog brushed = dialog(tab(main).getChildFragmentManager(), NormalDialogFragment.class).getDialog();
        assertEquals("小宝，" + (half == 0 ? "早上" : "晚上") + "已经刷过牙了，再次刷牙不能得分，是否继续？", text(brushed.findViewById(R.id.tv_message)));
        // Declining the question opens the member popup. In a one-member family it holds a single
        // entry, and its background is tapped to leave it.
        brushed.findViewById(R.id.tv_negative).performClick();
        assertEquals(1, ((ViewGroup) popup(main).findViewById(R.id.gl_pw_member)).getChildCount());
        popup(main).findViewById(R.id.ll_pw_bg).performClick();

        icon(main, "宝贝刷牙").performClick();
        // Accepting the question leads, once the looper has idled, to a second dialog about the
        // guide. Declining that one plays the video without the guide.
        dialog(tab(main).getChildFragmentManager(), NormalDialogFragment.class).getDialog().findViewById(R.id.tv_positive).performClick();
        idle();
        Dialog guide = dialog(tab(main).getChildFragmentManager(), NormalDialogFragment.class).getDialog();
        assertEquals("只有连接刷牙指导仪才能获得刷牙评测~", text(guide.findViewById(R.id.tv_message)));
        guide.findViewById(R.id.tv_negative).performClick();
        Intent play = opened(main, VedioActivity.class.getName());
        // The player receives the local file's absolute path along with fixed picture id and
        // source extras.
        assertEquals(video.getAbsolutePath(), play.getStringExtra("vedioUrl"));
        assertEquals("7", play.getStringExtra("pictureId"));
        assertEquals("0", play.getStringExtra("isFromeH5"));
        settle();
        // After the play, the icon's always marker becomes visible.
        assertEquals(View.VISIBLE, icon(main, "宝贝刷牙").findViewById(R.id.iv_alway_fbt_gameimage).getVisibility());
    }

    @Test
    public void aGameWithoutTheGuideStartsAfterTheDeviceScan() throws Exception {
        register("13600000006", "小明", LocalDate.now().minusYears(8).toString());
        MainActivity main = launch(MainActivity.class);

        icon(main, "飞机大战").performClick();
        Dialog connect = dialog(tab(main).getChildFragmentManager(), NormalDialogFragment.class).getDialog();
        assertEquals("需要连接刷牙指导仪才能畅玩游戏~", text(connect.findViewById(R.id.tv_message)));
        connect.findViewById(R.id.tv_positive).performClick();
        Intent scan = opened(main, DeviceScanActivity.class.getName());
        assertEquals("unity://1", scan.getStringExtra("url"));
        // The scan screen connects and hands its intent back.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent(scan));
        settle();
        assertEquals(1, opened(main, UnityPlayerActivity.class.getName()).getIntExtra("game_type", 0));
    }

    @Test
    public void longPressOnADownloadedCourseSharesOrDeletesIt() throws Exception {
        register("13600000007", "小宝", LocalDate.now().minusYears(4).toString());
        File video = downloaded("child3-6.mp4");
        MainActivity main = launch(MainActivity.class);

        icon(main, "拂刷法").performLongClick();
        popup(main).findViewById(R.id.tv_share).performClick();
        idle();
        // Under Robolectric the share ends with the failure toast.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        icon(main, "拂刷法").performLongClick();
        popup(main).findViewById(R.id.tv_delete).performClick();
        // Confirming the delete removes the file, shows a toast and brings back the icon's
        // download marker.
        dialog(tab(main).getChildFragmentManager(), NormalDialogFragment.class).getDialog().findViewById(R.id.tv_positive).performClick();
        assertFalse(video.exists());
        assertEquals("已删除! ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, icon(main, "拂刷法").findViewById(R.id.iv_download_fbt_gameimage).getVisibility());
    }

    /** A video of config.json as the downloader leaves it. */
    private static File downloaded(String name) throws Exception {
        // Writes 1000 zero bytes. The tests check only the file's presence and path, never its
        // content.
        File file = new File(FileUtils.creatSDDir("yyband/videos"), name);
        Files.write(file.toPath(), new byte[1000]);
        return file;
    }

    /** The age tab shown. */
    private static Fragment tab(MainActivity main) {
        ViewPager ages = main.findViewById(R.id.my_viewpager);
        return ((FragmentStatePagerAdapter) ages.getAdapter()).getItem(ages.getCurrentItem());
    }

    /** The icon with this name on the age tab shown. */
    private static View icon(MainActivity main, String name) {
        View found = findIcon(tab(main).getView(), name);
        assertNotNull("no icon " + name, found);
        return found;
    }

    /**
     * Depth-first search that returns the first view tagged with an IconInfosBean of this name, or
     * null when none matches. Leaf views skip the loop because the instanceof check fails.
     */
    private static View findIcon(View view, String name) {
        if (view.getTag() instanceof IconInfosBean && name.equals(((IconInfosBean) view.getTag()).getIcon_name())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findIcon(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anIconsUseIsStillMarkedAfterARestart() throws Exception {
        register("13600000008", "小宝", LocalDate.now().minusYears(4).toString());
        downloaded("baby.mp4");
        MainActivity main = launch(MainActivity.class);
        icon(main, "宝贝刷牙").performClick();
        // Declining the dialog plays the video without the guide, which marks the icon as used.
        dialog(tab(main).getChildFragmentManager(), NormalDialogFragment.class).getDialog().findViewById(R.id.tv_negative).performClick();
        opened(main, VedioActivity.class.getName());
        launch(MainActivity.class); // asks the server for the config again
        DbMgr.DbConfigInfoBean.clearConfigInfoBean(); // a restart: only the saved file is left
        MainActivity again = launch(MainActivity.class);
        // The used marker must now come back from the data saved before the restart.
        assertEquals(View.VISIBLE, icon(again, "宝贝刷牙").findViewById(R.id.iv_alway_fbt_gameimage).getVisibility());
    }
}
