/*
 * Tests of the brushing video player, the guided scoring path and the game screen, run against the
 * stub server. A tourist login and a member pick put in CacheUtils the keys that EntranceFragment
 * caches. Guided sessions then start BrushGuide and connect before the player opens. The test
 * seeks past the tutorial intro and runs until the live score text changes. Results are checked on
 * screen, in the stub server's records, logs and upload buckets, and in cached keys. The helpers
 * build the player's intent as TabFragment does and find views in the newest window that shows
 * them, since result popups sit in their own windows.
 */
package com.belbeza.yaya;

import static com.belbeza.yaya.DeviceTest.connect;
import static com.belbeza.yaya.DeviceTest.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.VideoView;

import com.belbeza.yaya.activity.VedioActivity;
import com.belbeza.yaya.bean.IconInfosBean;
import com.belbeza.yaya.bluetooth.BleToothManager;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.beans.FamilyMemberInfoBean;
import com.belbeza.yaya.fragment.NormalDialogFragment;
import com.belbeza.yaya.h5.H5Activity;
import com.belbeza.yaya.munity.UnityPlayerActivity;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.DiffProcessSpUtils;
import com.belbeza.yaya.utils.FileUtils;
import com.belbeza.yaya.utils.MI;
import com.belbeza.yaya.view.ToothModel;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.BrushGuide;
import stubserver.Device;

/**
 * AppTestBase gives each test a fresh stub server and empties the process-wide caches, so points
 * or records earned in one test never reach another.
 */
public class BrushTest extends AppTestBase {
    /** Icons of the server's config.json: a brushing song, and the adult tutorial with an 8 s intro. */
    static final String SONG = "{\"id\":1,\"content_type\":2,\"icon_name\":\"刷牙歌\",\"config\":{\"endMS\":120000,\"isSkip\":0,\"skipTime\":0}}";
    /**
     * A skipTime of 8000 is why the guided tests seek to 9_000: one second past the intro, so
     * scoring has begun.
     */
    static final String TUTORIAL = "{\"id\":4,\"content_type\":3,\"icon_name\":\"水平颤动拂刷法\",\"config\":{\"endMS\":150000,\"isSkip\":1,\"skipTime\":8000}}";

    /** Picks the family's first member as EntranceFragment does; its fdid. */
    static int pickMember() {
        // The member list comes from the stub server for the logged-in family; [0] fails with an
        // index error if the family has no members.
        FamilyMemberInfoBean member = call(ApiRequest.GET_FAMILY_MEMBER)[0];
        // Both keys are strings; the first test writes the same two keys by hand instead of asking
        // the server.
        CacheUtils.putString("fdid_game", String.valueOf(member.getFdid()));
        CacheUtils.putString("fdid_birthday", member.getBirthday());
        return member.getFdid();
    }

    /** The intent TabFragment plays a downloaded video with. */
    static Intent video(String icon, String id) {
        // Only the path is built, e.g. id "4" gives yyb videos folder/4.mp4; the file need not
        // exist, because the video view is a shadow that never reads it.
        File file = new File(FileUtils.creatSDDir("yyband/videos"), id + ".mp4");
        // Callers add "isFromeH5" themselves: "0" for the ordinary toothbrush choice and "1" for
        // the H5 entry, which also shows the standby layout.
        return new Intent(RuntimeEnvironment.getApplication(), VedioActivity.class)
                .putExtra("vedioUrl", file.getAbsolutePath()).putExtra("pictureId", id)
                .putExtra("data_bean", icon).putExtra("isOpenVedioH5", "1");
    }

    /** A view of the newest window showing it, e.g. of a popup. */
    static View shown(int id) {
        // The window list runs oldest first, so the loop walks it from the end and a popup added
        // after the activity wins over the activity's own window.
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            // isShown needs the view and all its ancestors to be visible, so a hidden leftover
            // with the same id in a newer window is skipped.
            if (view != null && view.isShown()) {
                return view;
            }
        }
        // This throws rather than returning null, so that a plain call fails with a message;
        // shownText catches the throw to mean "nothing shown".
        throw new AssertionError("not shown");
    }

    @Test
    public void withoutTheGuideAVideoJustPlaysAndEarnsPointsOnce() {
        loginAsTourist();
        // A four-year-old is picked: young children's plays are counted.
        CacheUtils.putString("fdid_game", "1");
        // The birthday is computed from today's date, so the member stays four years old whenever
        // the test runs.
        CacheUtils.putString("fdid_birthday", LocalDate.now().minusYears(4).toString());
        VedioActivity player = playWithoutGuide();
        assertTrue(((VideoView) player.findViewById(R.id.videoView)).isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.layoutStandby).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.tv_score).getVisibility());

        playToTheEnd(player);
        // The points arrive from a server answer on the main looper, so the test idles until the
        // popup's text reads "3" instead of checking it at once.
        idleUntil(() -> shownText(R.id.tv_health_integral).equals("3"));
        shown(R.id.tv_del_close).performClick();
        assertTrue(player.isFinishing());

        // The points come once a half-day: the second song ends without them.
        VedioActivity again = playWithoutGuide();
        playToTheEnd(again);
        idleUntil(again::isFinishing);
        // "" covers both a points view that is absent and one that shows empty text.
        assertEquals("", shownText(R.id.tv_health_integral));
        // The cached brushing info counts two music plays, although only the first earned points.
        assertTrue(DiffProcessSpUtils.getString("1pre_brush_info").contains("\"frequencyTypeMusic\":2"));
    }

    /** TabFragment's "ordinary toothbrush" choice. */
    private static VedioActivity playWithoutGuide() {
        // The activity is built here instead of through launch(), so no settle() runs and the
        // paused clock stays still. The focus change is delivered after setup, as a shown window
        // would receive it.
        return Robolectric.buildActivity(VedioActivity.class, video(SONG, "1").putExtra("isFromeH5", "0"))
                .setup().windowFocusChanged(true).get();
    }

    /** The video ends and its popup is closed. */
    private static void playToTheEnd(VedioActivity player) {
        // The shadow video view never plays to the end, so its completion listener is called
        // directly; the argument is null because the player is not read.
        shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        shown(R.id.tv_del_close).performClick();
    }

    /** The text of a view shown in the newest window having it, or "" when none shows it. */
    private static String shownText(int id) {
        try {
            return text(shown(id));
        } catch (AssertionError none) {
            return "";
        }
    }

    @Test
    public void withTheGuideTheScoreIsLiveShownAndSaved() throws InterruptedException {
        String token = loginAsTourist();
        int fdid = pickMember();
        BrushGuide.start(80);
        connect(true);
        // H5Plugin's PK entry: the score counts for the PK and its rank page follows.
        VedioActivity player = launch(VedioActivity.class, video(TUTORIAL, "4").putExtra("isFromeH5", "1").putExtra("gotopkrank", "1"));
        View standby = player.findViewById(R.id.layoutStandby);
        assertEquals(View.VISIBLE, standby.getVisibility());
        standby.performClick();
        VideoView video = player.findViewById(R.id.videoView);
        assertTrue(video.isPlaying());
        // The player passes the intro; scoring starts and the live score climbs.
        shadowOf(video).setDuration(180_000);
        video.seekTo(9_000);
        // The pattern [1-9]\d* rejects "0", so this waits for the first real points, not just for
        // scoring to begin.
        runUntil(() -> text(player, R.id.tv_score).matches("[1-9]\\d*"));
        String before = text(player, R.id.tv_score);
        // This waits for more than five points above the first reading: a first reading of 12
        // waits until the score shows 18 or more.
        runUntil(() -> Integer.parseInt(text(player, R.id.tv_score)) > Integer.parseInt(before) + 5);
        // The clock stands for a moment so the last packets reach the shown score.
        Thread.sleep(1300);
        idle();

        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // The result overlay's score must equal the last live score; it is read before the back
        // click closes the screen.
        String score = text(player, R.id.tv_greed);
        assertEquals(text(player, R.id.tv_score), score);
        assertEquals(View.VISIBLE, player.findViewById(R.id.alert_layout).getVisibility());
        assertTrue(text(player, R.id.tv_tipcontent_0).startsWith(" 时间："));
        assertTrue(text(player, R.id.tv_tipcontent_1).startsWith(" 覆盖率："));

        player.findViewById(R.id.btn_back).performClick();
        idleUntil(player::isFinishing);
        Intent rank = startedBy(player);
        assertEquals(H5Activity.class.getName(), rank.getComponent().getClassName());
        assertEquals(MyApp.appConfig.getH5BaseUrl() + "pkdetail.html", rank.getStringExtra("url"));
        // Each record reads fdid, today's date, the half-day from morn() and the score, separated
        // by spaces; exactly one is expected.
        assertEquals(Arrays.asList(fdid + " " + LocalDate.now() + " " + morn() + " " + score), Device.of(server).records(token));
        // The 4 is the tutorial's id from the intent, logged once at start and once at end.
        assertEquals(Arrays.asList("开始 " + fdid + " 4", "结束 " + fdid + " 4"), Device.of(server).logs(token));
        // The key is today's date followed by 早 when morn() is 0, else 晚.
        assertEquals("1", CacheUtils.getString(LocalDate.now() + (morn() == 0 ? "早" : "晚")));
        // The raw log goes zipped to the cloud storage with the server's token, which can't be reached here.
        idleUntil(() -> Device.of(server).uploadBuckets(token).contains("yyb-private-data"));
        // Exactly one zip named online-*.zip must be left in the local data folder.
        String[] zips = FileUtils.creatSDDir("yayadata").list((dir, name) -> name.startsWith("online-") && name.endsWith(".zip"));
        assertEquals(1, zips.length);
    }

    @Test
    public void aSectionBrushedWithTooFewStrokesIsFlagged() throws InterruptedException {
        // MI is built from the song's icon config, parsed with the app's own Gson.
        MI mi = new MI(MyApp.getGson().fromJson(SONG, IconInfosBean.class));
        AtomicReference<int[]> flagged = new AtomicReference<>();
        mi.setSectionChangeNotify(new MI.SectionChangeNotify() {
            @Override
            public void notify(int[] sections, int seconds, int strokes) {
                // Only the first reported section and the stroke count are kept; a later call
                // would overwrite an earlier one.
                flagged.set(new int[]{sections[0], strokes});
            }
        });
        mi.beginstatistics();
        // Two swings (turn rate up past 2 rad/s and back), then the check 5.2 s into the first section.
        for (double rate : new double[]{3, 0, 3, 0}) {
            // Each call passes one reading whose last argument is the turn rate, so the rates 3,
            // 0, 3, 0 make the two swings.
            mi.FUN100_Section_Identify_u8(0, 1, 0, 0, 0, 0, 0, 9.81, 0, 0, rate);
        }
        // Real time is used, not the paused looper clock; 5.6 s leaves 0.4 s past the 5.2 s check
        // before statistics end.
        Thread.sleep(5600);
        mi.endstatistics();
        // Arrays.equals is false on a null, so the test also fails if the callback never ran.
        assertTrue(Arrays.equals(new int[]{1, 2}, flagged.get()));
    }

    @Test
    public void eachSessionShowsOnlyItsOwnBadPositions() throws Exception {
        loginAsTourist();
        pickMember();
        BrushGuide.start(80);
        connect(true);
        // The player can play the prompt of a flagged section.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/" + R.raw.alert), new ShadowMediaPlayer.MediaInfo(500, 0));
        // The first session is not brushed until its first section is checked and prompted.
        VedioActivity first = scoring();
        // One toast is the prompt for the unbrushed first section.
        idleUntil(() -> ShadowToast.shownToastCount() == 1);
        runUntil(() -> Integer.parseInt(text(first, R.id.tv_score)) > 0);
        assertArrayEquals(new int[]{1}, badPositions(first));
        first.findViewById(R.id.btn_back).performClick();

        // The second is brushed in its first section, not in its second.
        VedioActivity second = scoring();
        runUntil(() -> Integer.parseInt(text(second, R.id.tv_score)) > 0);
        // Five seconds of looper time cover the first section's check. The toast count is taken
        // afterwards, so only a later prompt counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int prompts = ShadowToast.shownToastCount();
        // The 18 s wait is real time, for work timed by the wall clock rather than the paused
        // looper.
        Thread.sleep(18_000);
        idleUntil(() -> ShadowToast.shownToastCount() > prompts);
        assertArrayEquals(new int[]{2}, badPositions(second));
        second.findViewById(R.id.btn_back).performClick();
    }

    /** The tutorial played with the guide on, scoring from past its intro before any packet is taken. */
    private static VedioActivity scoring() {
        // Built without launch(), so no settle() runs and no packet is consumed before the seek
        // below.
        VedioActivity player = Robolectric.buildActivity(VedioActivity.class, video(TUTORIAL, "4").putExtra("isFromeH5", "0")).setup().get();
        player.findViewById(R.id.layoutStandby).performClick();
        VideoView video = player.findViewById(R.id.videoView);
        shadowOf(video).setDuration(180_000);
        video.seekTo(9_000);
        // \d+ accepts "0": the score only has to appear, which marks that scoring has started.
        idleUntil(() -> text(player, R.id.tv_score).matches("\\d+"));
        return player;
    }

    /** The positions that the result overlay's tooth model marks, once the video has ended. */
    private static int[] badPositions(VedioActivity player) throws ReflectiveOperationException {
        // Ending the video brings up the result overlay. Its tooth model keeps the positions in a
        // private field, which is read by reflection.
        shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        Field positions = ToothModel.class.getDeclaredField("positions");
        positions.setAccessible(true);
        return (int[]) positions.get(player.findViewById(R.id.tm_write_brush_photo));
    }

    @Test
    public void aGameScoresFromTheGuideAndKeepsTheScoreWhenOffline() throws InterruptedException {
        loginAsTourist();
        int fdid = pickMember();
        BrushGuide.start(80);
        connect(true);
        // TabFragment.startPlayGame: packets go to the game too.
        BleToothManager.getInstance().setPlayGame(true);
        // The controller is kept so the activity can be destroyed at the end, after it has
        // finished.
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent().putExtra("game_type", 1)).setup();
        UnityPlayerActivity game = controller.get();
        // The game's text is read from the first child of the UnityPlayer placed in the content
        // view.
        UnityPlayer unity = (UnityPlayer) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        TextView shownByGame = (TextView) unity.getChildAt(0);
        // Thirty seconds of looper time, then a short real wait and an idle, let the scored
        // packets reach the game's text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(300);
        idle();
        assertTrue(shownByGame.getText().toString().matches("[1-9]\\d*"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // The final text is the score, a newline, then the coverage line; a limit of 2 keeps any
        // further newlines in the second part.
        String[] result = shownByGame.getText().toString().split("\n", 2);
        assertTrue(Integer.parseInt(result[0]) > 0);
        assertTrue(result[1].contains("覆盖率"));

        long now = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // A tap, then stopping the server, makes the save that follows the back key fail.
        server.stop();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        NormalDialogFragment failed = dialog(game, NormalDialogFragment.class);
        // The negative button of the failure dialog stores the result locally: the toast confirms
        // it, and the cached save_fail_data holds the member's fdid.
        failed.getView().findViewById(R.id.tv_negative).performClick();
        idle();
        assertEquals("无网络，存储在本地", ShadowToast.getTextOfLatestToast());
        assertTrue(CacheUtils.getString("save_fail_data").contains("\"fdid\":" + fdid));
        assertTrue(game.isFinishing());
        // finish() alone does not run onDestroy under Robolectric, so the controller destroys the
        // game activity explicitly.
        controller.destroy();
    }
}
