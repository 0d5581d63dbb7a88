/*
 * Robolectric tests of the main screen's record, find and health-plan tabs. Each test registers a
 * fresh user under its own phone number and seeds records, smiles or campaigns on the stub server.
 * It then opens MainActivity on a tab and reaches the tab's view through its fragment tag
 * ("record", "find" or "health"). Screens a tab starts are checked through the intent it started;
 * to continue a flow, that intent is launched or answered with receiveResult. A camera shot is
 * simulated by writing a real PNG to the cache dir and returning its path as the camera result.
 */
package com.belbeza.yaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belbeza.yaya.activity.EditSmileActivity;
import com.belbeza.yaya.activity.HospitalListActivity;
import com.belbeza.yaya.activity.MainActivity;
import com.belbeza.yaya.activity.MouthGuardActivity;
import com.belbeza.yaya.activity.SmileImageDetailActivity;
import com.belbeza.yaya.activity.TakePhotoActivity;
import com.belbeza.yaya.adapter.HealthPlanBannerAdapter;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.fragment.NormalDialogFragment;
import com.belbeza.yaya.fragment.OnlyPicDialog;
import com.belbeza.yaya.fragment.RecordsFragment;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.FileUtils;
import com.belbeza.yaya.view.pullrefresh.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;

/** The record, find and health-plan tabs; the helpers also serve ChallengeTest. */
public class RecordsTest extends AppTestBase {

    /** A picture as the camera screen leaves it. */
    static String photo() throws IOException {
        // The nanoTime suffix gives repeated calls distinct file names, so one test can take
        // several photos.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64x48 bitmap saved as PNG; the quality 100 is ignored because PNG is
            // lossless.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    static Intent cameraShot() throws IOException {
        // Builds the result the camera screen returns: the path of a freshly written photo under
        // the extra key the app reads.
        return new Intent().putExtra("take_camera_photo_crop_paht", photo());
    }

    /** Taps a camera button: the camera screen opens and its picture goes on to the smile editor, whose intent this answers. */
    static Intent shootSmile(Activity screen, View camera) throws IOException {
        // Two started activities are consumed in order: first the camera screen, checked by class,
        // then whatever the screen starts once the camera result arrives.
        camera.performClick();
        Intent shot = startedBy(screen);
        assertEquals(TakePhotoActivity.class.getName(), className(shot));
        // receiveResult hands RESULT_OK and the photo path to the screen, as if the camera screen
        // had finished.
        shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, cameraShot());
        return startedBy(screen);
    }

    /**
     * Launches a new MainActivity on every call, so tests that switch tabs later keep using the
     * returned activity.
     */
    static MainActivity openTab(int tabId) {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(tabId).performClick();
        settle();
        return main;
    }

    static Fragment fragment(MainActivity main, String tag) {
        // findFragmentByTag returns null for a tab that has not been created yet.
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static View tab(MainActivity main, String tag) {
        return fragment(main, tag).getView();
    }

    static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Says yes to the confirmation shown in the manager. */
    static void confirm(FragmentManager manager) {
        // Clicks the positive button of every NormalDialogFragment in the manager; callers pass
        // the tab fragment's child manager, where these tabs show the dialog.
        for (Fragment f : manager.getFragments()) {
            if (f instanceof NormalDialogFragment) f.getView().findViewById(R.id.tv_positive).performClick();
        }
        settle();
    }

    static View latestPopup() {
        // Reads the content of the most recently shown PopupWindow from the application's shadow;
        // longPress relies on the popup it opens being the latest one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static EditSmileActivity postSmile(Intent edit, String content) {
        EditSmileActivity editor = launch(EditSmileActivity.class, edit);
        ((EditText) editor.findViewById(R.id.et_smile_content_share)).setText(content);
        ((CheckBox) editor.findViewById(R.id.checkbox_show_record_page)).setChecked(true);
        // The box ticked above is what makes the posted smile the one the record tab shows, as
        // featuredSmileOpensFullScreenAndIsReplaced checks.
        editor.findViewById(R.id.tv_certain).performClick();
        // Posting runs in the background, so the test idles until the editor finishes instead of
        // checking right after the click.
        idleUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return editor;
    }

    @Test
    public void weekRecordShowsEachMembersScoresAndCrown() {
        String token = register("13700000001", "小明", "2016-05-01");
        // The first member's id is read from the cache after registering; the second member's id
        // comes back as the text answer of the add-member call.
        int first = CacheUtils.getInt("fid");
        int second = Integer.parseInt(call(ApiRequest.ADD_FAMILY_MEMBER, "name", "小红", "birthday", "2019-03-01",
                "sex", "1", "handedness", "2"));
        String today = LocalDate.now().toString();
        // The assertions below show the first trailing number is the member's score, the second
        // the brushing seconds and the third the value shown in the fugailv detail field.
        server.addRecord(token, first, today, morn(), 72, 125, 80, 70, 60);
        server.addRecord(token, second, today, morn(), 91, 150, 95, 90, 88);

        MainActivity main = launch(MainActivity.class);
        // Shown 10 s after it was made, the tab is made anew and laid out before its data comes.
        RecordsFragment.lastCreatedTime -= 10_001;
        main.findViewById(R.id.ll_recored_holder).performClick();
        settle();
        View records = tab(main, "record");
        // Column 7 of the day row is taken as today's cell; morn() decides which of the two labels
        // it must show.
        assertEquals(morn() == 0 ? "早" : "晚", text(((TableRow) records.findViewById(R.id.record_day_row)).getChildAt(7), R.id.txt_morn));
        TableRow scores = records.findViewById(R.id.record_score_row);
        // Child 0 is expected to be the member added second, who has the higher score (91) and the
        // crown.
        View youngest = scores.getChildAt(0);
        assertEquals("小红", text(youngest, R.id.txt_score_name));
        assertEquals("91", text(youngest, R.id.txt_score));
        assertEquals(View.VISIBLE, youngest.findViewById(R.id.iv_icon_crown).getVisibility());
        // Before any click, the detail shows child 0's record: 95 is that record's third number.
        assertEquals("95", text(records, R.id.record_detail_txt_fugailv));

        // Selecting the other member switches the detail to the first record's value, 80.
        scores.getChildAt(1).performClick();
        assertEquals("80", text(records, R.id.record_detail_txt_fugailv));
        records.findViewById(R.id.layoutBrushTips).performClick();
        // fdId in the tips link is the member selected just before, the first one, together with
        // the token, today and morn.
        assertEquals(MyApp.appConfig.getH5BaseUrl() + "good.html?token=" + token + "&fdId=" + first + "&dt=" + today
                + "&morn=" + morn(), startedBy(main).getStringExtra("url"));
    }

    @Test
    public void oneMemberGetsTheGaugeTheHighScorePictureAndTheShare() {
        String token = register("13700000002", "小明", "2016-05-01");
        server.addRecord(token, CacheUtils.getInt("fid"), LocalDate.now().toString(), morn(), 85, 130, 88, 76, 65);
        MainActivity main = openTab(R.id.ll_recored_holder);
        View records = tab(main, "record");
        // With a single member the tab shows the circular gauge holding that member's score, 85.
        assertEquals(View.VISIBLE, records.findViewById(R.id.record_single_score_circle).getVisibility());
        assertEquals("85", text(records, R.id.record_single_score));

        records.findViewById(R.id.iv_high_score).performClick();
        settle();
        // The high-score picture appears as the first fragment in the record fragment's child
        // manager.
        assertTrue(fragment(main, "record").getChildFragmentManager().getFragments().get(0) instanceof OnlyPicDialog);
        // The screen is drawn to a picture for ShareSDK, whose stand-in has no WeChat to share to.
        records.findViewById(R.id.iv_title_right).performClick();
        // snapshot.png in the app data dir is the only trace of the share that the test can
        // observe.
        assertTrue(new File(FileUtils.getAppDataDir(), "snapshot.png").exists());
    }

    @Test
    public void brushingTipsShowAWeakSectionRedAndAGoodOneGreen() {
        String token = register("13700000008", "小明", "2016-05-01");
        // 90 seconds are short of two minutes; 85 % covered is enough.
        server.addRecord(token, CacheUtils.getInt("fid"), LocalDate.now().toString(), morn(), 70, 90, 85, 75, 2);
        // Each tip is a child of ll_write_brush_tips: the time tip comes first, then the coverage
        // tip.
        ViewGroup tips = tab(openTab(R.id.ll_recored_holder), "record").findViewById(R.id.ll_write_brush_tips);
        assertEquals("刷牙时间不到两分钟，要刷满两分钟哦。", text(tips.getChildAt(0)));
        // Red marks the tip whose figure fell short (90 s); green marks the one that was met (85
        // %).
        assertEquals(R.mipmap.red_pot, dot(tips.getChildAt(0)));
        assertEquals("牙面都刷到了，覆盖得很全面。", text(tips.getChildAt(1)));
        assertEquals(R.mipmap.green_pot, dot(tips.getChildAt(1)));
    }

    /** The resource of the dot left of a tip. */
    static int dot(View tip) {
        // getCompoundDrawables()[0] is the left drawable; its shadow reports the resource it was
        // created from, so the test compares resource ids rather than bitmaps.
        return shadowOf(((TextView) tip).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void featuredSmileOpensFullScreenAndIsReplaced() throws Exception {
        String token = register("13700000003", "小明", "2016-05-01");
        // The smile is stored with a real PNG uploaded through putFile; this test expects the flag
        // true to put it on the record tab.
        server.addSmile(token, server.putFile("old.png", Files.readAllBytes(Paths.get(photo()))), "旧的笑脸", true);
        MainActivity main = openTab(R.id.ll_recored_holder);
        View records = tab(main, "record");
        assertEquals("旧的笑脸", text(records, R.id.tv_write_content));
        records.findViewById(R.id.iv_write_photo).performClick();
        SmileImageDetailActivity full = launch(SmileImageDetailActivity.class, startedBy(main));
        // 1/1 shows the viewer received exactly one picture.
        assertEquals("1/1", text(full, R.id.tv_current_num));
        assertEquals("旧的笑脸", text(full, R.id.tv_des));

        // shootSmile answers the camera screen and returns the editor intent that the record tab
        // started.
        Intent edit = shootSmile(main, records.findViewById(R.id.tv_write_camera));
        postSmile(edit, "新的笑脸");
        // The editor ran as a separate activity, so its RESULT_OK is handed back to main
        // explicitly.
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        // Switching to the find tab and back brings the record tab up again with the newly posted
        // smile.
        main.findViewById(R.id.ll_find_holder).performClick();
        main.findViewById(R.id.ll_recored_holder).performClick();
        settle();
        assertEquals("新的笑脸", text(tab(main, "record"), R.id.tv_write_content));
    }

    static String[] dcim(String folder) {
        // File.list() returns null when the folder is missing, so checking its length also
        // requires the folder to exist.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder).list();
    }

    static View longPress(GridView grid, int position) {
        // Calls the long-click listener directly, with the child at that position and id 0, then
        // returns the popup it opened.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, 0);
        return latestPopup();
    }

    @Test
    public void smileGallerySetsTheHomeSmileSharesAndDeletes() throws Exception {
        String token = register("13700000004", "小明", "2016-05-01");
        byte[] png = Files.readAllBytes(Paths.get(photo()));
        server.addSmile(token, server.putFile("a.png", png), "第一张", false);
        server.addSmile(token, server.putFile("b.png", png), "第二张", true);
        MainActivity main = openTab(R.id.ll_find_holder);
        GridView grid = ((PullToRefreshGridView) tab(main, "find").findViewById(R.id.refresh_grid_view)).getRefreshableView();
        assertEquals(2, grid.getAdapter().getCount());

        // Item 1 holds the first smile, as the viewer check below shows; making it the home smile
        // is why the record tab shows it at the end.
        longPress(grid, 1).findViewById(R.id.tv_pw_index).performClick();
        settle();
        // Sharing from the grid composes a picture saved under DCIM/belbeza, which is counted once
        // the failure toast appears.
        longPress(grid, 0).findViewById(R.id.tv_pw_share).performClick();
        // The picture is composed, then the ShareSDK stand-in reports that nothing could be shared.
        idleUntil(() -> "微笑分享失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, dcim("belbeza").length);
        // Clicking item 1 opens the viewer at page 2 of 2, on the first smile.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        SmileImageDetailActivity full = launch(SmileImageDetailActivity.class, startedBy(main));
        ViewPager pager = full.findViewById(R.id.activity_smile_image_detail);
        // The current page's fragment is fetched through the adapter to reach its view.
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        assertEquals("2/2", text(page, R.id.tv_current_num));
        assertEquals("第一张", text(page, R.id.tv_des));
        // Resetting clears the grid share's toast, so the next wait only ends on a new one.
        ShadowToast.reset();
        page.findViewById(R.id.iv_title_icon_right).performClick();
        idleUntil(() -> "微笑分享失败".equals(ShadowToast.getTextOfLatestToast()));
        // The viewer's share saves into a different DCIM folder, examplestudio.
        assertEquals(1, dcim("examplestudio").length);

        // Deleting item 0, the second smile, needs the confirmation in the find fragment's child
        // manager; one item remains.
        longPress(grid, 0).findViewById(R.id.tv_pw_del).performClick();
        settle();
        confirm(fragment(main, "find").getChildFragmentManager());
        assertEquals(1, grid.getAdapter().getCount());

        // The remaining smile, already the home smile, is what the record tab shows.
        main.findViewById(R.id.ll_recored_holder).performClick();
        settle();
        assertEquals("第一张", text(tab(main, "record"), R.id.tv_write_content));
    }

    @Test
    public void findTabOpensTheStoreTheClinicsAndTheCamera() throws Exception {
        register("13700000005", "小明", "2016-05-01");
        MainActivity main = openTab(R.id.ll_find_holder);
        View find = tab(main, "find");
        // Each button is checked only by what it starts: the store URL, the clinic list and, for
        // the camera, the editor that opens once a photo comes back.
        find.findViewById(R.id.tv_find_store).performClick();
        assertEquals("https://store.example/shop/index", startedBy(main).getStringExtra("url"));
        find.findViewById(R.id.tv_find_clinic).performClick();
        assertEquals(HospitalListActivity.class.getName(), className(startedBy(main)));
        find.findViewById(R.id.tv_find_camera).performClick();
        // Unlike shootSmile, this answers the camera intent without checking its class.
        shadowOf(main).receiveResult(startedBy(main), Activity.RESULT_OK, cameraShot());
        assertEquals(EditSmileActivity.class.getName(), className(startedBy(main)));
    }

    @Test
    public void healthPlanShowsTheLevelAndBannersAndOpensCampaignsAndGuards() {
        String token = register("13700000006", "小明", "2016-05-01");
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        main.findViewById(R.id.ll_health_plan_holder).performClick();
        settle();
        View health = tab(main, "health");
        // A new user is at level 1 with the first gift name; the banners are counted with
        // getRealCount, not getCount.
        assertEquals("1", text(health, R.id.tv_health_leveal));
        assertEquals("萌芽", text(health, R.id.tv_health_gift));
        assertEquals(2, ((HealthPlanBannerAdapter) ((ViewPager) health.findViewById(R.id.vp_health_plan)).getAdapter()).getRealCount());

        ViewGroup campaigns = health.findViewById(R.id.ll_holder);
        assertEquals("21天刷牙挑战", text(campaigns.getChildAt(0), R.id.tv_item_title));
        campaigns.getChildAt(0).performClick();
        // Before enrolling, the campaign row opens its H5 page with joinActStatus=-1 and actID=21.
        assertEquals(MyApp.appConfig.getH5BaseUrl() + "21plan.html?token=" + token + "&joinActStatus=-1&actID=21",
                startedBy(main).getStringExtra("url"));
        // The deposit is paid on that page; back on the tab the statuses are read again.
        server.enrolChallenge(token, 21, 0);
        // Pausing and resuming makes the tab read the statuses again; after that the same row
        // starts an intent carrying activity_id 21.
        controller.pause().resume();
        settle();
        campaigns.getChildAt(0).performClick();
        assertEquals(21, startedBy(main).getIntExtra("activity_id", 0));
        health.findViewById(R.id.tv_guard).performClick();
        settle();
        Intent guard = startedBy(main);
        assertEquals(MouthGuardActivity.class.getName(), className(guard));
        // The -1 default makes a missing extra fail; the health tab passes 0.
        assertEquals(0, guard.getIntExtra(MouthGuardActivity.FROM_WHERE, -1));
    }

    @Test
    public void pkCardShowsTheRankAndIsHidden() {
        String token = register("13700000007", "小明", "2016-05-01");
        // Joining campaign 101 and adding a record give the record tab one PK card, ranked first.
        server.joinCampaign(token, 101);
        server.addRecord(token, CacheUtils.getInt("fid"), LocalDate.now().toString(), morn(), 80, 120, 80, 80, 80);
        MainActivity main = openTab(R.id.ll_recored_holder);
        View records = tab(main, "record");
        LinearLayout pks = records.findViewById(R.id.ll_pk_views);
        assertEquals("全家刷牙PK赛", text(pks.getChildAt(0), R.id.tv_title));
        assertEquals("第1名", text(pks.getChildAt(0), R.id.tv_item_score));

        // Deleting asks for confirmation in the record fragment's child manager; after it, the
        // card, its holder and the server's list are all gone.
        pks.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        settle();
        confirm(fragment(main, "record").getChildFragmentManager());
        assertEquals(0, pks.getChildCount());
        assertEquals(View.GONE, records.findViewById(R.id.ll_pk_holder).getVisibility());
        assertEquals(0, call(ApiRequest.CAMPAIGN_MODEL_LIST_BY_USER).size());
    }

    @Test
    public void aFullScreenSmileSurvivesRecreation() throws Exception {
        String token = register("13700000009", "小明", "2016-05-01");
        server.addSmile(token, server.putFile("a.png", Files.readAllBytes(Paths.get(photo()))), "笑脸", true);
        MainActivity main = openTab(R.id.ll_recored_holder);
        tab(main, "record").findViewById(R.id.iv_write_photo).performClick();
        // recreate() destroys the viewer and builds it again from the same intent, so the checks
        // show it still shows the smile and does not finish.
        SmileImageDetailActivity full = Robolectric.buildActivity(SmileImageDetailActivity.class, startedBy(main)).setup().recreate().get();
        settle();
        assertFalse(full.isFinishing());
        assertEquals("笑脸", text(full, R.id.tv_des));
    }
}
