/*
 * Tests of the 21-day deposit challenge screens, run against the stub server. Each test registers
 * a family under its own phone number and enrols it through a server hook, sometimes with days
 * already passed. Some seed brushing records or upload smiles through the app's requests. The
 * detail screen is then opened from the intent that the record tab's card or the health-plan tile
 * fires, so it starts as the app would start it. The checks read view texts, started intents,
 * popups and results, and the server state through the app's own requests. Shared screen helpers
 * come from RecordsTest.
 */
package com.belbeza.yaya;

import static com.belbeza.yaya.RecordsTest.cameraShot;
import static com.belbeza.yaya.RecordsTest.className;
import static com.belbeza.yaya.RecordsTest.confirm;
import static com.belbeza.yaya.RecordsTest.fragment;
import static com.belbeza.yaya.RecordsTest.latestPopup;
import static com.belbeza.yaya.RecordsTest.openTab;
import static com.belbeza.yaya.RecordsTest.photo;
import static com.belbeza.yaya.RecordsTest.postSmile;
import static com.belbeza.yaya.RecordsTest.shootSmile;
import static com.belbeza.yaya.RecordsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.belbeza.yaya.activity.ChallengeDetailActivity;
import com.belbeza.yaya.activity.MainActivity;
import com.belbeza.yaya.activity.QuitChallengeActivity;
import com.belbeza.yaya.activity.ScanActivity;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.fragment.ChallengeSucessCertificateDialog;
import com.belbeza.yaya.fragment.QuitChallengeFragment;
import com.belbeza.yaya.utils.CacheUtils;
import com.lzy.okhttputils.model.HttpParams;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;

/** 21-day deposit challenges: the record tab's card, the detail, the certificate, quitting and the refund. */
public class ChallengeTest extends AppTestBase {

    /** A family registered by phone and enrolled by the test in challenge 21, begun days ago; its token. */
    private String enrolled(String phone, int days) {
        // register() caches the token and the family's fid, which addRecord and the tab screens
        // read later.
        String token = register(phone, "小明", "2016-05-01");
        // 21 is the campaign id; the card and detail checks below expect activity_id and camp_id
        // 21. days sets how many days ago the challenge began.
        server.enrolChallenge(token, 21, days);
        return token;
    }

    /** The intent the record tab's challenge card opens the detail with. */
    static Intent detailIntent() {
        MainActivity main = openTab(R.id.ll_recored_holder);
        tab(main, "record").findViewById(R.id.ll_challenge_holder).performClick();
        // startedBy fails when the card opened no screen, so a hidden card shows up here.
        return startedBy(main);
    }

    static ChallengeDetailActivity detail(Intent intent) {
        // launch() settles, so the detail's server answers have been shown before the test reads
        // any text.
        return launch(ChallengeDetailActivity.class, intent);
    }

    @Test
    public void recordTabCardShowsTheTasksOpensTheDetailAndIsHidden() throws Exception {
        String token = enrolled("13700000071", 3);
        server.addRecord(token, CacheUtils.getInt("fid"), LocalDate.now().minusDays(1).toString(), 0, 80, 120, 80, 80, 80);
        MainActivity main = openTab(R.id.ll_recored_holder);
        View card = tab(main, "record").findViewById(R.id.ll_challenge_holder);
        // The challenge began 3 days ago, so 21 - 3 = 18 days remain.
        assertEquals("18", text(card, R.id.tv_challenge_days));
        // The single record seeded for yesterday counts as one of the 21 days.
        assertEquals("1/21", text(card, R.id.tv_progress));
        assertEquals("上传挑战第一天的笑脸", text(card, R.id.tv_should_do_des));
        assertEquals("com.belbeza.yaya.activity.EditSmileActivity", className(shootSmile(main, card.findViewById(R.id.tv_take_pic))));
        card.performClick();
        assertEquals(21, startedBy(main).getIntExtra("activity_id", 0));

        // The close icon asks for confirmation in a dialog owned by the record fragment's child
        // manager; confirming removes the enrolment on the server too.
        card.findViewById(R.id.iv_close_21).performClick();
        settle();
        confirm(fragment(main, "record").getChildFragmentManager());
        assertEquals(View.GONE, card.getVisibility());
        // The user's campaign list from the server is empty after the close.
        assertEquals(0, call(ApiRequest.CAMPAIGN_MODEL_LIST_BY_USER).size());
    }

    @Test
    public void detailShowsTheTasksAndATaskPhotoCompletesOne() throws Exception {
        String token = enrolled("13700000072", 0);
        Intent intent = detailIntent();
        ChallengeDetailActivity detail = detail(intent);
        assertEquals("21天挑战进行中...", text(detail, R.id.tv_title));
        // Enrolled today with 0 days passed, all 21 days remain.
        assertEquals("21", text(detail, R.id.tv_challenge_day));
        assertEquals("押金:¥99.0   (挑战成功后退回¥99.0押金)", text(detail, R.id.tv_deposit));
        assertEquals("上传挑战第七天的笑脸", text(detail, R.id.tv_progress_three_des));
        // A later photo waits for its day.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fl_progress_three_time_back_holder).getVisibility());
        detail.findViewById(R.id.tv_see_logistics).performClick();
        // The apply id exists only on the server, so it is fetched to build the expected logistics
        // URL.
        int applyId = call(ApiRequest.ADV_CAMPAIGN_APPLY_INFO, new HttpParams("camp_id", "21")).getId();
        assertEquals(MyApp.appConfig.getH5BaseUrl() + "logistics.html?token=" + token + "&apply_id=" + applyId
                + "&direction=1&sendtype=1", startedBy(detail).getStringExtra("url"));

        detail.findViewById(R.id.tv_progress_two_take_pic).performClick();
        // The camera screen's result is fed back as a shot, which makes the detail open the smile
        // editor next.
        shadowOf(detail).receiveResult(startedBy(detail), Activity.RESULT_OK, cameraShot());
        Intent edit = startedBy(detail);
        postSmile(edit, "挑战第一天");
        // An OK result from the editor finishes the detail; a fresh detail from the same intent
        // shows the task completed.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
        assertEquals("已完成", text(detail(intent), R.id.tv_progress_two_state));
    }

    @Test
    public void wonChallengeShowsAndSharesTheCertificateAndKeepsTheDevice() throws Exception {
        String token = enrolled("13700000073", 20);
        // Records for days 20 down to 0 make 21 days in a row, the 21 in the certificate's streak
        // line.
        for (int day = 20; day >= 0; day--) {
            server.addRecord(token, CacheUtils.getInt("fid"), LocalDate.now().minusDays(day).toString(), 0, 90, 120, 90, 80, 70);
        }
        for (int i = 0; i < 3; i++) {
            HttpParams p = new HttpParams("Content", "");
            p.put("IsIndex", "0");
            p.put("file", new File(photo()));
            // Three smile uploads give the count of 3 in the certificate.
            call(ApiRequest.UPLOAD_SMILE, p);
        }
        ChallengeDetailActivity detail = detail(detailIntent());
        assertEquals("21天挑战成功", text(detail, R.id.tv_title));
        detail.findViewById(R.id.fl_head_holder).performClick();
        settle();
        View cert = dialog(detail, ChallengeSucessCertificateDialog.class).getView();
        assertEquals("第1位参与挑战   第1位挑战成功", text(cert, R.id.tv_rank));
        assertEquals("最高连续刷牙21天", text(cert, R.id.tv_rank_des_four));
        assertEquals("累计上传微笑3次", text(cert, R.id.tv_rank_des_six));
        cert.findViewById(R.id.iv_share_wechat).performClick();
        // The share is started after an image is prepared, so the test waits until a started
        // intent with a component is queued.
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity().getComponent() != null);
        Intent share = startedBy(detail);
        // The share goes to a fixed component class, with the image attached as the stream extra.
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", className(share));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        detail.findViewById(R.id.tv_others).performClick();
        View choice = latestPopup();
        // Choosing this option refunds ¥30.0, not the full deposit; after confirming, the deposit
        // text ends with the refund under way.
        assertTrue(text(choice, R.id.tv_liuyong).endsWith("(可退:¥30.0)"));
        choice.findViewById(R.id.tv_liuyong).performClick();
        latestPopup().findViewById(R.id.tv_positive).performClick();
        settle();
        assertTrue(text(detail, R.id.tv_deposit).endsWith("(押金退回中)"));
    }

    @Test
    public void quittingSendsTheDeviceBackAndTheDepositIsRefunded() throws Exception {
        String token = enrolled("13700000074", 5);
        Intent detailIntent = detailIntent();
        ChallengeDetailActivity detail = detail(detailIntent);
        detail.findViewById(R.id.tv_others).performClick();
        Intent quitIntent = startedBy(detail);
        QuitChallengeActivity quit = launch(QuitChallengeActivity.class, quitIntent);
        // The return address and the ¥69.0 deposit come from the stub server's challenge data.
        assertEquals("上海市浦东新区张江路88号3楼", text(quit, R.id.tv_address));
        assertEquals("¥69.0", text(quit, R.id.tv_deposit));
        // Confirming with no tracking number only shows a toast asking for one.
        quit.findViewById(R.id.tv_certen_quit).performClick();
        settle();
        confirm(quit.getSupportFragmentManager());
        assertEquals("请输入您的运单号", ShadowToast.getTextOfLatestToast());

        // The camera permission is granted first, so the scan icon opens the scan screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        quit.findViewById(R.id.iv_logistics_scan).performClick();
        Intent scan = startedBy(quit);
        assertEquals(ScanActivity.class.getName(), className(scan));
        // The scan result's string fills the tracking number field.
        shadowOf(quit).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_string", "SF1234567890"));
        quit.findViewById(R.id.tv_logistics).performClick();
        settle();
        // The carrier list dialog is a child of the quit screen's first fragment, not of the
        // activity's manager.
        QuitChallengeFragment.LogisticsListDialog carriers = (QuitChallengeFragment.LogisticsListDialog)
                quit.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        ListView list = carriers.getView().findViewById(R.id.lv_lagistics);
        // Position 1 picks the second carrier, whose name the logistics line shows below.
        list.performItemClick(list.getChildAt(1), 1, 0);
        quit.findViewById(R.id.tv_certen_quit).performClick();
        settle();
        confirm(quit.getSupportFragmentManager());
        assertEquals("物流公司：中通快递", text(quit, R.id.tv_logistics_name));
        assertEquals("快递单号：SF1234567890", text(quit, R.id.tv_logistics_num));
        // A completed quit sets RESULT_OK, which the detail screen receives further on.
        assertEquals(Activity.RESULT_OK, shadowOf(quit).getResultCode());

        quit.findViewById(R.id.btn_reset_logistics).performClick();
        settle();
        EditText number = quit.findViewById(R.id.edt_logistics_num);
        // Resetting brings back the form, prefilled with the number sent before.
        assertEquals("SF1234567890", number.getText().toString());
        number.setText("ZT20240001");
        quit.findViewById(R.id.tv_certen_quit).performClick();
        settle();
        assertEquals("快递单号：ZT20240001", text(quit, R.id.tv_logistics_num));

        // The quit result is delivered by hand, because the two activities are not linked under
        // Robolectric.
        shadowOf(detail).receiveResult(quitIntent, Activity.RESULT_OK, null);
        settle();
        assertEquals("21天挑战失败", text(detail, R.id.tv_title));
        assertEquals("押金退回中", text(detail, R.id.tv_others));
        server.refundChallenge(token, 21);
        // The lost challenge no longer has a record-tab card, so the detail is reopened from the
        // health-plan tile.
        ChallengeDetailActivity refunded = detail(detailIntentAfterQuit());
        assertEquals("押金已退回", text(refunded, R.id.tv_others));
        assertTrue(text(refunded, R.id.tv_deposit).endsWith("退回押金:¥69.0（押金已原路退回）"));
    }

    @Test
    public void quittingWhileTheCampaignCannotLoadStillChecksTheForm() throws Exception {
        enrolled("13700000075", 5);
        ChallengeDetailActivity detail = detail(detailIntent());
        detail.findViewById(R.id.tv_others).performClick();
        Intent quitIntent = startedBy(detail);
        // The server stops after the detail intent is captured, so only the quit screen's own
        // loads fail.
        server.stop();
        QuitChallengeActivity quit = launch(QuitChallengeActivity.class, quitIntent);
        // With the campaign unloadable, the carrier field still shows a carrier and the
        // empty-number check still runs.
        assertEquals("顺丰速运", text(quit, R.id.tv_logistics));
        quit.findViewById(R.id.tv_certen_quit).performClick();
        settle();
        confirm(quit.getSupportFragmentManager());
        assertEquals("请输入您的运单号", ShadowToast.getTextOfLatestToast());
    }

    /** A lost challenge has no record-tab card; its campaign tile on the health-plan tab opens the detail. */
    static Intent detailIntentAfterQuit() {
        MainActivity main = openTab(R.id.ll_health_plan_holder);
        ((ViewGroup) tab(main, "health").findViewById(R.id.ll_holder)).getChildAt(0).performClick();
        return startedBy(main);
    }
}
