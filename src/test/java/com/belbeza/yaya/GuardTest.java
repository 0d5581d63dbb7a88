/*
 * Robolectric tests that run the mouth-guard feature end to end against the base class's stub
 * server: a family invites a doctor, edits and cancels the invitation, and a doctor accepts it,
 * opens the service and sends reminders and likes that reach the family. One test switches between
 * the family's login and a doctor's by caching a token (use) or by logging in through the screens
 * (doctorLogsIn). Between those switches, post sends the JSON bodies the guard screens would send.
 * Order matters: post appends the cached token to every URL, so the right side must be logged in
 * before each request, and guard() needs doctorLogsIn to have set doctorMain first.
 */
package com.belbeza.yaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belbeza.yaya.activity.HospitalListActivity;
import com.belbeza.yaya.activity.MainActivity;
import com.belbeza.yaya.activity.MessageCenterActivity;
import com.belbeza.yaya.activity.MouthGuardActivity;
import com.belbeza.yaya.activity.MouthGuardAllBrushStateActivity;
import com.belbeza.yaya.activity.MouthGuardListActivity;
import com.belbeza.yaya.bean.ConfirmGuardBean;
import com.belbeza.yaya.bean.MouthGuardUserRequestBean;
import com.belbeza.yaya.bean.RequetGuardBean;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.DbMgr;
import com.belbeza.yaya.dataapi.beans.FamilyMemberInfoBean;
import com.belbeza.yaya.fragment.DoctorNoticeDiaolgFragment;
import com.belbeza.yaya.fragment.MouthGuardDoctorFragment;
import com.belbeza.yaya.fragment.NormalDialogFragment;
import com.belbeza.yaya.fragment.NoticeDoctorAgreeGuardFragmentDialog;
import com.belbeza.yaya.fragment.RemindUserDialogFragment;
import com.belbeza.yaya.fragment.RequestCancleGuardDialogFragment;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;
import okhttp3.Response;

public class GuardTest extends AppTestBase {
    /**
     * DOCTOR is the doctor the families invite; NEW_DOCTOR is a login whose dashboard still shows
     * the open-guard prompt.
     */
    static final String DOCTOR = "13900000001", NEW_DOCTOR = "13900000002";
    /** The main screen of the doctor's login. */
    private MainActivity doctorMain;

    @Test
    public void familyAddsEditsAndCancelsGuards() {
        // A family of 小明 and 小红, with no guard yet.
        String family = registerFamily("13800000001", "小明", "小红");
        MouthGuardActivity guards = launch(MouthGuardActivity.class, mode(MouthGuardActivity.FROM_USER));
        // Page 0 shows the empty state, and tapping it opens the hospital list so a doctor can be
        // picked.
        click(page(guards, 0).getView().findViewById(R.id.tv_no_any_guard));
        Intent hospitals = startedBy(guards);
        assertEquals(HospitalListActivity.class.getName(), hospitals.getComponent().getClassName());
        // The -1 default makes a missing extra fail the check instead of passing as 0.
        assertEquals(1, hospitals.getIntExtra("from_where", -1));

        // What DoctorDetailActivity sends for a guard request of both members.
        post(Constant.ADD_GUARD, new RequetGuardBean(members(), 1, "请守护"));
        // Relaunched so the screen reloads the invitation that now exists on the server; page 1
        // holds invitations on the family side.
        guards = launch(MouthGuardActivity.class, mode(MouthGuardActivity.FROM_USER));
        View invitation = page(guards, 1).getView();
        assertEquals("林晓", text(invitation, R.id.tv_name));
        assertEquals("主任医师", text(invitation, R.id.tv_postion));
        assertEquals("修改邀请", text(invitation, R.id.tv_cancle_guard));
        assertEquals("小红", text(invitation, R.id.tv_member_two));
        click(invitation.findViewById(R.id.tv_cancle_guard));
        RequestCancleGuardDialogFragment edit = dialog(guards, RequestCancleGuardDialogFragment.class);
        // Ticking 小红 marks her for removal from the invitation, which the GONE check below
        // confirms.
        click(edit.getView().findViewById(R.id.tv_member_two));
        click(edit.getView().findViewById(R.id.tv_positive));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, invitation.findViewById(R.id.tv_member_two).getVisibility());

        doctorLogsIn(DOCTOR);
        // The doctor confirms with the family id read from its own list, while its token is
        // cached.
        post(Constant.CONFIRM_GUARD, new ConfirmGuardBean(familyId(), 2, 1));
        use(family);
        // Only 小明 is guarded, because 小红 was taken out of the invitation before the doctor agreed.
        guards = launch(MouthGuardActivity.class, mode(MouthGuardActivity.FROM_USER));
        View guarded = page(guards, 0).getView();
        assertEquals("小明", text(guarded, R.id.tv_member_one));
        assertEquals(View.GONE, guarded.findViewById(R.id.tv_member_two).getVisibility());
        assertEquals(View.VISIBLE, guarded.findViewById(R.id.fl_call_phone).getVisibility());
        assertEquals("已同意", text(page(guards, 1).getView(), R.id.tv_cancle_guard));

        // Confirming the cancel dialog with no member ticked sends nothing.
        click(guarded.findViewById(R.id.tv_cancle_guard));
        click(dialog(guards, RequestCancleGuardDialogFragment.class).getView().findViewById(R.id.tv_positive));
        // Relaunching and still finding 小明 shows that the server kept the guard.
        settle();
        assertEquals("小明", text(launch(MouthGuardActivity.class, mode(MouthGuardActivity.FROM_USER)), R.id.tv_member_one));

        click(guarded.findViewById(R.id.tv_cancle_guard));
        RequestCancleGuardDialogFragment cancel = dialog(guards, RequestCancleGuardDialogFragment.class);
        // Ticking the last guarded member and confirming ends the guard, so page 0 falls back to
        // its empty state.
        click(cancel.getView().findViewById(R.id.tv_member_one));
        click(cancel.getView().findViewById(R.id.tv_positive));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        guards = launch(MouthGuardActivity.class, mode(MouthGuardActivity.FROM_USER));
        assertEquals(View.VISIBLE, page(guards, 0).getView().findViewById(R.id.tv_no_any_guard).getVisibility());
    }

    @Test
    public void doctorAcceptsAnInvitation() {
        registerFamily("13800000001", "小明");
        post(Constant.ADD_GUARD, new RequetGuardBean(members(), 1, "请守护"));
        doctorLogsIn(DOCTOR);
        MouthGuardActivity dashboard = guard();
        // tv_num counts the pending invitations, here the one just sent.
        assertEquals("1", text(dashboard, R.id.tv_num));
        click(dashboard.findViewById(R.id.iv_title_icon_right));
        Intent intent = startedBy(dashboard);
        MouthGuardListActivity list = launch(MouthGuardListActivity.class, intent);
        // The list screen hosts its pager under this tag; child 1 lists invitations and child 0
        // the guarded families.
        Fragment host = list.getSupportFragmentManager().findFragmentByTag("mouth_guard_list_fragment");
        View invitations = host.getChildFragmentManager().getFragments().get(1).getView();
        assertEquals("小明家", text(invitations, R.id.tv_name));
        assertEquals("验证信息:请守护", text(invitations, R.id.tv_remark));
        click(invitations.findViewById(R.id.tv_agree_guard));
        click(dialog(list, NoticeDoctorAgreeGuardFragmentDialog.class).getView().findViewById(R.id.tv_positive));
        // Accepting answers asynchronously, so the loop runs until the button text changes.
        idleUntil(() -> "已同意".equals(text(invitations, R.id.tv_agree_guard)));
        assertNotNull(find(list.getWindow().getDecorView(), "守护中(1)"));
        // add_num in the result intent tells the dashboard how many families were added.
        assertEquals(1, shadowOf(list).getResultIntent().getIntExtra("add_num", 0));
        View guarded = host.getChildFragmentManager().getFragments().get(0).getView();
        // The guarded page reloads on its own after the accept.
        idleUntil(() -> "小明家".equals(text(guarded, R.id.tv_name)));
    }

    @Test
    public void doctorOpensTheGuardService() {
        doctorLogsIn(NEW_DOCTOR);
        MouthGuardActivity dashboard = guard();
        // A doctor without the service sees the open prompt instead of the dashboard.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.fl_open_guard_holder).getVisibility());
        click(dashboard.findViewById(R.id.btn_open_guard));
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        // After opening, the activity swaps in the doctor fragment without being relaunched.
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.activity_mouth_guard) instanceof MouthGuardDoctorFragment);
        // A fresh dashboard also hides the prompt, so the server kept the opening.
        assertEquals(View.GONE, guard().findViewById(R.id.fl_open_guard_holder).getVisibility());
    }

    @Test
    public void doctorRemindsOneMemberAndLikesAStateWhichReachTheFamily() {
        String family = guardedFamily();
        MouthGuardActivity dashboard = guard();
        View week = page(dashboard, 0).getView();
        // Page 0 counts 小明 (90) and 小刚 (80) as good and 小红 (30) as poor. 小丽's only record is from
        // today, so she counts as not brushed.
        assertEquals("未刷牙(1)", text(week, R.id.tv_nobrush_title));
        assertEquals("刷牙不达标(1)", text(week, R.id.tv_brush_noqualified_title));
        assertEquals("刷得漂亮！(2)", text(week, R.id.tv_brush_qualified_title));
        View noBrush = week.findViewById(R.id.rc_list_nobrush);
        assertEquals("小丽", text(noBrush, R.id.tv_name));
        // This reminds just 小丽, with a text typed into the dialog.
        click(noBrush.findViewById(R.id.tv_notice));
        DoctorNoticeDiaolgFragment remind = dialog(dashboard, DoctorNoticeDiaolgFragment.class);
        ((EditText) remind.getView().findViewById(R.id.edt_notice_content)).setText("小丽要早晚刷牙哦");
        click(remind.getView().findViewById(R.id.tv_certain));
        assertEquals("提醒成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已提醒", text(noBrush, R.id.tv_notice));
        click(week.findViewById(R.id.tv_notice_brush_qualified));
        DoctorNoticeDiaolgFragment like = dialog(dashboard, DoctorNoticeDiaolgFragment.class);
        // The like covers the two good brushers, 小明 and 小刚, who are in one family.
        assertEquals("共2个成员，1个家庭", text(like.getView(), R.id.tv_member_num));
        // The like dialog's prefilled text is kept so it can be matched on the family's side.
        String praise = text(like.getView(), R.id.edt_notice_content);
        click(like.getView().findViewById(R.id.tv_certain));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());

        use(family);
        CacheUtils.putBoolean("firstLoginApp", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The like is shown first; after it is dismissed, the reminder follows in a second dialog.
        RemindUserDialogFragment good = dialog(main, RemindUserDialogFragment.class);
        assertEquals("来自口腔守护:林晓", text(good.getView(), R.id.tv_name));
        assertEquals(praise, text(good.getView(), R.id.tv_msg));
        click(good.getView().findViewById(R.id.tv_certain));
        assertEquals("小丽要早晚刷牙哦", text(dialog(main, RemindUserDialogFragment.class).getView(), R.id.tv_msg));
        // The message centre lists the doctor's latest message, the like, under 牙医服务.
        View dentist = launch(MessageCenterActivity.class).findViewById(R.id.recycler_message);
        assertEquals("牙医服务", text(dentist, R.id.tv_title));
        assertEquals(praise, text(dentist, R.id.tv_contents));
        // Each reminder shown was marked read by its id.
        assertEquals(View.GONE, dentist.findViewById(R.id.tv_num).getVisibility());
    }

    @Test
    public void doctorRemindsAllOfOneStateThenEveryone() {
        String family = guardedFamily();
        MouthGuardActivity dashboard = guard();
        // Yesterday only: the member who brushed three days ago and the one who brushed today have not brushed.
        View yesterday = page(dashboard, 1).getView();
        assertEquals("未刷牙(2)", text(yesterday, R.id.tv_nobrush_title));
        // The title asserted below confirms this is yesterday's not-brushed list.
        MouthGuardAllBrushStateActivity all = launch(MouthGuardAllBrushStateActivity.class,
                MouthGuardAllBrushStateActivity.getIntentInstance(dashboard, 1, 0, false));
        assertEquals("昨天未刷牙", text(all, R.id.tv_title));
        // The adapter holds one row more than the members listed, so 3 items mean 2 members.
        assertEquals(2, ((RecyclerView) all.findViewById(R.id.rc_all_brush_state)).getAdapter().getItemCount() - 1);
        click(all.findViewById(R.id.tv_notice_all));
        DoctorNoticeDiaolgFragment remind = dialog(all, DoctorNoticeDiaolgFragment.class);
        assertEquals("共2个成员，1个家庭", text(remind.getView(), R.id.tv_member_num));
        click(remind.getView().findViewById(R.id.tv_certain));
        assertEquals("已提醒", text(all, R.id.tv_notice_all));
        // RESULT_OK tells the dashboard that it has to refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(all).getResultCode());
        // Both members belong to one family, so the whole state makes one message.
        assertEquals(1, server.unreadMessages(family));

        dashboard = guard();
        yesterday = page(dashboard, 1).getView();
        // The relaunched dashboard shows yesterday's not-brushed group as already reminded.
        assertEquals("已提醒", text(yesterday, R.id.tv_notice_nobrush));
        click(yesterday.findViewById(R.id.tv_notice_all));
        NormalDialogFragment confirm = dialog(dashboard, NormalDialogFragment.class);
        // This confirm dialog uses an ASCII comma, unlike the full-width one in the reminder
        // dialogs.
        assertEquals("共4个成员,1个家庭", text(confirm.getView(), R.id.tv_message));
        click(confirm.getView().findViewById(R.id.tv_positive));
        assertEquals("已提醒", text(yesterday, R.id.tv_notice_all));
        // One reminder for each of the three states.
        assertEquals(4, server.unreadMessages(family));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * A family of four that doctor 1 guards, logged in as the doctor: 小明 brushed well yesterday, 小红 badly,
     * 小刚 well three days ago and 小丽 only today.
     */
    private String guardedFamily() {
        // Member ids come back in the order the members were added, which the arrays below rely
        // on.
        String family = registerFamily("13800000001", "小明", "小红", "小刚", "小丽");
        ArrayList<Integer> ids = members();
        // Arrays are indexed like the members: 小明 yesterday with 90, 小红 yesterday with 30, 小刚
        // three days ago with 80, 小丽 today with 90.
        int[] daysAgo = {1, 1, 3, 0}, scores = {90, 30, 80, 90};
        for (int i = 0; i < 4; i++) {
            // Only the date and the score differ between records; the other values are fixed.
            server.addRecord(family, ids.get(i), LocalDate.now().minusDays(daysAgo[i]).toString(), 0, scores[i], 120, 90, 50, 1);
        }
        // An invitation to doctor 1 with an empty remark.
        post(Constant.ADD_GUARD, new RequetGuardBean(ids, 1, ""));
        doctorLogsIn(DOCTOR);
        post(Constant.CONFIRM_GUARD, new ConfirmGuardBean(familyId(), 2, 1));
        return family;
    }

    /** Registers a family by phone, with more members added after, and uses its token. */
    private String registerFamily(String phone, String name, String... more) {
        // The first member comes from registration, with a birthday different from the added
        // members'.
        use(register(phone, name, "2016-05-01"));
        for (String member : more) {
            call(ApiRequest.ADD_FAMILY_MEMBER, "name", member, "birthday", "2018-05-01", "sex", "2", "handedness", "2");
        }
        // The token read back is the one use() just cached.
        return CacheUtils.getString("token");
    }

    /** The doctor logs in by phone on the login screen, which opens the main screen. */
    private void doctorLogsIn(String phone) {
        // doctorMain is kept for guard(), which opens the dashboard from this screen.
        doctorMain = launch(MainActivity.class, logIn(openLogin(), phone));
    }

    /** Opens 口腔守护 from the health tab of the main screen; the side it opens. */
    private MouthGuardActivity guard() {
        // The health tab is opened and settled first, so that its fragment exists before tv_guard
        // is looked up.
        doctorMain.findViewById(R.id.ll_health_plan_holder).performClick();
        settle();
        doctorMain.getSupportFragmentManager().findFragmentByTag("health").getView().findViewById(R.id.tv_guard).performClick();
        // The dashboard is launched from the intent the health fragment started.
        return launch(MouthGuardActivity.class, startedBy(doctorMain));
    }

    /**
     * Back on the family's phone: its token cached as a login does, no config of another login kept (as logging out
     * drops it) and the config's UserType cached as the entrance screen does.
     */
    static void use(String token) {
        // The cached config is dropped both in memory and as a file, so the next CONFIG_INFO call
        // fetches the current token's config.
        DbMgr.DbConfigInfoBean.clearConfigInfoBean();
        MyApp.getInstance().getApplication().deleteFile("app_config_info_bean.json");
        CacheUtils.putString("isTourists", "NO");
        CacheUtils.putString("token", token);
        // familyId sends this cached user_type in its list request.
        CacheUtils.putInteger("user_type", call(ApiRequest.CONFIG_INFO).getUserType());
    }

    /** The id of the family whose invitation the logged-in doctor got last, from the doctor's list request. */
    private static int familyId() {
        String list = post(Constant.DOCTOR_WARD_INFO_LIST, new MouthGuardUserRequestBean(0, 10, 1, 0, CacheUtils.getInt("user_type")));
        // The id is data[0].id of the reply; each test invites only one family, so that is the
        // one.
        return JsonParser.parseString(list).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
    }

    /** Posts a request body as the guard screens do, checks that the server took it and answers its reply. */
    static String post(String url, Object body) {
        // The callback fills this reference, and idleUntil runs the loop until it is set.
        AtomicReference<String> answer = new AtomicReference<>();
        // The token goes on the end of the URL, as the guard screens send it.
        OkHttpUtils.post(url + CacheUtils.getString("token")).postJson(MyApp.getGson().toJson(body)).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                answer.set(s);
            }
        });
        idleUntil(() -> answer.get() != null);
        // On failure the whole reply becomes the assertion message.
        assertTrue(answer.get(), answer.get().contains("\"code\":\"200\""));
        return answer.get();
    }

    /** The member ids of the logged-in family. */
    private ArrayList<Integer> members() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (FamilyMemberInfoBean m : call(ApiRequest.GET_FAMILY_MEMBER)) {
            // getFdid is the member id the guard requests expect.
            ids.add(m.getFdid());
        }
        return ids;
    }

    static Intent mode(int from) {
        // FROM_WHERE picks which side MouthGuardActivity shows; the family tests pass FROM_USER.
        return new Intent(MyApp.getInstance().getApplication(), MouthGuardActivity.class).putExtra(MouthGuardActivity.FROM_WHERE, from);
    }

    /** A page of the user-side pager. */
    static Fragment page(FragmentActivity activity, int index) {
        // The same lookup also serves the doctor dashboard, whose pages hold brushing states (0
        // covers earlier days, 1 yesterday) rather than guards and invitations.
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.activity_mouth_guard);
        return host.getChildFragmentManager().getFragments().get(index);
    }
}
