/*
 * Drives the clinic and dentist screens end to end under Robolectric. Each test opens the clinic
 * list through openList, which grants the location-related permissions, feeds each permission
 * screen's result back and simulates a GPS location. Tests then read rows through clinics, child
 * and row. Assertions compare shown text, a pipe-joined walk of the visible views, with expected
 * pieces, so a check passes only when those texts are adjacent and in screen order. Follow state
 * is checked across screens by handing a detail screen's result code and intent back to the list
 * with receiveResult, and across launches by opening new follow or detail screens.
 */
package com.belbeza.yaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belbeza.yaya.activity.AllDoctorsActivity;
import com.belbeza.yaya.activity.DoctorDetailActivity;
import com.belbeza.yaya.activity.HospitalDetailActivity;
import com.belbeza.yaya.activity.HospitalListActivity;
import com.belbeza.yaya.activity.MainActivity;
import com.belbeza.yaya.activity.MyFollowActivity;
import com.belbeza.yaya.activity.RequestPermissionActivity;
import com.belbeza.yaya.bean.HopitalDoctorBean;
import com.belbeza.yaya.bean.HospitalItemDataBean;
import com.belbeza.yaya.fragment.LoadingDialogFragment;
import com.belbeza.yaya.utils.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HospitalTest extends AppTestBase {

    /** Opens the clinic list as FindFragment does, passes the permission chain granted, and lets the GPS fix arrive. */
    private HospitalListActivity openList() {
        // Permissions are granted before the list launches, so each permission screen in the chain
        // can finish with a granted result.
        loginAsTourist();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        // Built but never set up: it only serves as the context for the launching intent.
        Activity main = Robolectric.buildActivity(MainActivity.class).get();
        HospitalListActivity a = launch(HospitalListActivity.class, HospitalListActivity.getIntentIntance(main, 0));
        // Three rounds. Each takes the next intent the list started, runs that permission screen
        // to completion and hands its result code back with no data. idle then lets the list react
        // and start the next request before the following round reads it.
        for (int step = 0; step < 3; step++) {
            Intent ask = startedBy(a);
            RequestPermissionActivity p = Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup().get();
            shadowOf(a).receiveResult(ask, shadowOf(p).getResultCode(), null);
            idle();
        }
        // The location carries the current time and a 5 m accuracy, so it is fresh and precise
        // when it reaches the list.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(120.150);
        fix.setLatitude(30.2765);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        // Lets the list act on the location before any test reads it.
        settle();
        return a;
    }

    /** The list of nearby clinics, once its first page of ten is in. */
    private static RecyclerView clinics(HospitalListActivity a) {
        // Tab 0 of the list's host fragment holds the clinics.
        RecyclerView list = child(a, 0).getView().findViewById(R.id.rc_hospital_list);
        // Eleven items are the ten clinics of the first page plus one more row; the map in
        // mapShowsTheListAsCards shows only the ten clinics as cards.
        idleUntil(() -> list.getAdapter().getItemCount() == 11);
        return list;
    }

    /**
     * Index 0 of the activity's fragments is the tab host. Its child fragments are the tabs in
     * order, with 0 for clinics and 1 for dentists as the tests use them.
     */
    private static Fragment child(HospitalListActivity a, int tab) {
        return a.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(tab);
    }

    /** The texts the user sees under the view. */
    private static String shown(View v) {
        // A hidden view and everything under it adds nothing, so text in a gone section never
        // matches.
        if (!v.isShown()) return "";
        // Each text view, edit boxes included, adds its text and a pipe; a row with a name and an
        // address gives "name|address|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            // Children are walked depth first in child order, which is the order the expected
            // strings follow.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(shown(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    private static void has(String shown, String part) {
        // The message is the whole shown text, so a failing check prints what the screen actually
        // had.
        assertTrue(shown, shown.contains(part));
    }

    private static View row(RecyclerView list, int position) {
        // Only positions laid out on screen have a view holder; elsewhere this gets null and the
        // call throws, which is why tests scroll before reading far rows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String shown(Activity a) {
        return shown(a.getWindow().getDecorView());
    }

    @Test
    public void nearbyClinicsSortLoadMoreAndFollow() {
        HospitalListActivity a = openList();
        RecyclerView list = clinics(a);
        // The first page comes nearest first: 370 m, then 910 m.
        has(shown(row(list, 0)), "1.湖滨口腔门诊部|杭州市上城区湖滨路12号|距离370m|2牙医|0关注|120热度|");
        has(shown(row(list, 1)), "2.孤山齿科诊所|杭州市西湖区北山街30号|距离910m|");

        // Toggling the sort reloads the list. The wait needs the new adapter to hold eleven items
        // again, and settle lets the rows rebind before they are read.
        a.findViewById(R.id.iv_change_sort).performClick();
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        settle();
        has(shown(row(list, 0)), "1.武林口腔门诊部|杭州市拱墅区武林路66号|距离3.92Km|2牙医|0关注|510热度|");
        // Scrolling toward the last clinic of the first page makes the list fetch the next page.
        // That page adds two clinics, giving 13 items: twelve clinics and the trailing row that
        // now says there are no more.
        list.smoothScrollToPosition(10);
        idleUntil(() -> list.getAdapter().getItemCount() == 13);
        // Position 12 is that trailing row; scrolling to it also lays out the twelfth clinic, so
        // both texts appear in one shown walk.
        list.scrollToPosition(12);
        settle();
        has(shown(list), "12.西溪齿科|杭州市西湖区天目山路150号|距离5.24Km|0牙医|0关注|40热度|0571-86010006|到这去|关注|没有更多了|");

        list.scrollToPosition(0);
        settle();
        // A first tap follows: the toast appears, the count goes from 0 to 1 and the label
        // switches to followed. A second tap on the same row undoes all three.
        row(list, 0).findViewById(R.id.ll_follow).performClick();
        idleUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        has(shown(row(list, 0)), "|1关注|510热度|0571-86010005|到这去|已关注|");
        row(list, 0).findViewById(R.id.ll_follow).performClick();
        idleUntil(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        has(shown(row(list, 0)), "|0关注|510热度|0571-86010005|到这去|关注|");
        // The back arrow finishes the list.
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void dentistsFollowAndDetailHandsFollowBack() {
        HospitalListActivity a = openList();
        // The view pager lives in the host fragment's view. Page 1 is the dentist tab, whose list
        // reuses the clinic list's view id.
        ViewPager tabs = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.vp_fragments);
        tabs.setCurrentItem(1);
        RecyclerView list = child(a, 1).getView().findViewById(R.id.rc_hospital_list);
        idleUntil(() -> list.getAdapter().getItemCount() == 11);
        settle();
        has(shown(row(list, 0)), "郑洁|主任医师|武林口腔门诊部|牙周科|0关注|410热度|擅长:牙周病|关注|");
        // Following from the row raises that dentist's count to 1.
        row(list, 0).findViewById(R.id.ll_doctor_follow).performClick();
        idleUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        has(shown(row(list, 0)), "|1关注|410热度|擅长:牙周病|已关注|");

        // Tapping the row body starts the doctor detail, which is launched by hand from that
        // intent.
        row(list, 0).findViewById(R.id.ll_doctor_hodler).performClick();
        Intent open = startedBy(a);
        DoctorDetailActivity d = launch(DoctorDetailActivity.class, open);
        has(shown(d), "郑洁|主任医师|武林口腔门诊部|牙周科|");
        // The detail's follow button now unfollows, because the row already follows this dentist.
        d.findViewById(R.id.ll_doctor_follow).performClick();
        idleUntil(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        has(shown(d), "|关注|");
        // The detail's result code and intent go back to the list as on a return. The row then
        // drops to 0 followers and shows the follow label again, so the follow state travels back
        // in that result.
        shadowOf(a).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        settle();
        has(shown(row(list, 0)), "|0关注|410热度|擅长:牙周病|关注|");
    }

    @Test
    public void mapShowsTheListAsCards() {
        HospitalListActivity a = openList();
        RecyclerView list = clinics(a);
        // One button toggles between list and map; the map fragment is second among the activity's
        // fragments.
        a.findViewById(R.id.fl_change_map_list).performClick();
        settle();
        View map = a.getSupportFragmentManager().getFragments().get(1).getView();
        ViewPager cards = map.findViewById(R.id.vp_hospital);
        // Ten cards, one per clinic, without the list's extra row.
        assertEquals(10, cards.getAdapter().getCount());
        View card = cards.getChildAt(0);
        has(shown(card), "湖滨口腔门诊部|距离370m|");
        // The call button starts a dial intent with the clinic's number.
        card.findViewById(R.id.fl_call_phone).performClick();
        assertEquals("tel:0571-86010001", startedBy(a).getDataString());
        // Tapping the card itself starts the detail with the clinic as a parcelable extra; id 1 is
        // the first, nearest clinic.
        card.performClick();
        assertEquals(1, ((HospitalItemDataBean) startedBy(a).getParcelableExtra("hospital_detail")).getId());

        // A second toggle brings the list back into view.
        a.findViewById(R.id.fl_change_map_list).performClick();
        settle();
        assertTrue(list.isShown());
    }

    @Test
    public void searchKeepsAndClearsHistory() {
        HospitalListActivity a = openList();
        EditText box = a.findViewById(R.id.edt_search);
        View button = a.findViewById(R.id.iv_search);
        // Tapping the box opens the search fragment, third among the activity's fragments; its
        // first tab searches clinics.
        box.performClick();
        settle();
        Fragment search = a.getSupportFragmentManager().getFragments().get(2);
        View clinics = search.getChildFragmentManager().getFragments().get(0).getView();
        has(shown(clinics), "暂无历史记录");
        // Spaces alone leave the search button disabled; a non-blank term enables it.
        box.setText("  ");
        assertFalse(button.isClickable());
        box.setText("口腔");
        assertTrue(button.isClickable());
        button.performClick();
        RecyclerView results = clinics.findViewById(R.id.recycler_search);
        // Seven items for this term; the hit list numbers results from 1, like the main list.
        idleUntil(() -> results.getAdapter().getItemCount() == 7);
        has(shown(clinics), "1.湖滨口腔门诊部|");

        // Back closes search. Reopening it shows the term kept in the history, between the title
        // and the clear row.
        a.findViewById(R.id.iv_back).performClick();
        box.performClick();
        settle();
        has(shown(clinics), "搜索历史|口腔|清除搜索记录|");
        ViewPager tabs = search.getView().findViewById(R.id.vp_fragments);
        // The dentist tab uses the same history. A search there waits until a dentist appears and
        // then checks a full row.
        tabs.setCurrentItem(1);
        settle();
        View dentists = search.getChildFragmentManager().getFragments().get(1).getView();
        box.setText("儿童");
        button.performClick();
        idleUntil(() -> shown(dentists).contains("何静"));
        has(shown(dentists), "林晓|主任医师|湖滨口腔门诊部|儿童口腔科|");
        // History is cached as JSON with the newest term first.
        assertEquals("{\"searchHistoryList\":[\"儿童\",\"口腔\"]}", CacheUtils.getString("hospital_serach_history"));

        a.findViewById(R.id.iv_back).performClick();
        box.performClick();
        tabs.setCurrentItem(1);
        settle();
        ((RecyclerView) dentists.findViewById(R.id.recycler_search)).findViewHolderForAdapterPosition(3).itemView.performClick();
        settle();
        has(shown(dentists), "暂无历史记录");
        assertEquals("{\"searchHistoryList\":[]}", CacheUtils.getString("hospital_serach_history"));
    }

    @Test
    public void hospitalDetailFollowCallAndAllDoctors() {
        HospitalListActivity a = openList();
        RecyclerView list = clinics(a);
        // Tapping a row's detail area starts the clinic detail, which also lists the clinic's
        // dentists.
        row(list, 0).findViewById(R.id.ll_detial_holder).performClick();
        Intent open = startedBy(a);
        HospitalDetailActivity h = launch(HospitalDetailActivity.class, open);
        has(shown(h), "湖滨口腔门诊部");
        has(shown(h), "林晓|主任医师|儿童口腔科|吴涛|医师|口腔内科|");
        // The title-bar icon follows the clinic. After the detail's result is handed back, the
        // first list row shows 1 follower and the followed label.
        h.findViewById(R.id.iv_title_icon_right).performClick();
        idleUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(a).receiveResult(open, shadowOf(h).getResultCode(), shadowOf(h).getResultIntent());
        settle();
        has(shown(row(list, 0)), "|1关注|120热度|0571-86010001|到这去|已关注|");

        // The phone text dials the same number as the list row and the map card.
        h.findViewById(R.id.tv_hospital_phone).performClick();
        assertEquals("tel:0571-86010001", startedBy(h).getDataString());
        // See-all starts the full dentist list for this clinic, and each row names the clinic.
        h.findViewById(R.id.tv_see_all_doctor).performClick();
        AllDoctorsActivity all = launch(AllDoctorsActivity.class, startedBy(h));
        has(shown(all), "林晓|主任医师|湖滨口腔门诊部|儿童口腔科|");
        has(shown(all), "吴涛|医师|湖滨口腔门诊部|口腔内科|");
    }

    @Test
    public void doctorDetailAsksForGuardAndEndsIt() {
        loginAsTourist();
        CacheUtils.putInteger("user_type", 0); // as the main screen caches it from the config
        // The intent carries only a bean with id 1 and a name; the title, clinic and department
        // shown are filled in after launch.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DoctorDetailActivity.class);
        open.putExtra("doctor_detail", new HopitalDoctorBean(1, "林晓"));
        DoctorDetailActivity d = launch(DoctorDetailActivity.class, open);
        TextView guard = d.findViewById(R.id.tv_guard);
        has(shown(d), "林晓|主任医师|湖滨口腔门诊部|儿童口腔科|展开|0|守护家庭|0|关注|300|热度|关注|口腔守护|");
        // The share icon ends in a failure toast here.
        d.findViewById(R.id.iv_title_icon_right).performClick();
        idle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // The guard label opens a dialog fragment. Picking the first member, adding a remark and
        // confirming sends the invitation, and the label turns to the inviting text.
        guard.performClick();
        settle();
        View dialog = ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag("")).getView();
        dialog.findViewById(R.id.tv_member_one).performClick();
        ((EditText) dialog.findViewById(R.id.edt_remark)).setText("请帮忙看看孩子的牙");
        dialog.findViewById(R.id.tv_positive).performClick();
        idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("口腔守护邀请中", guard.getText().toString());
        // A second detail opened with the same intent also shows the inviting text, so the state
        // is not kept only in the first screen's views.
        has(shown(launch(DoctorDetailActivity.class, open)), "口腔守护邀请中");

        guard.performClick();
        settle();
        dialog = ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag("")).getView();
        dialog.findViewById(R.id.tv_member_one).performClick();
        // The latest toast still holds the success text from the first round; resetting it makes
        // the wait below hold out for the second answer.
        ShadowToast.reset();
        dialog.findViewById(R.id.tv_positive).performClick();
        idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // Confirming again for the same member ends the invitation. The label returns to its plain
        // text, also on a new screen.
        assertEquals("口腔守护", guard.getText().toString());
        has(shown(launch(DoctorDetailActivity.class, open)), "|关注|口腔守护|");
    }

    @Test
    public void myFollowsListsAndUnfollows() {
        HospitalListActivity a = openList();
        RecyclerView list = clinics(a);
        // Only the second clinic is followed.
        row(list, 1).findViewById(R.id.ll_follow).performClick();
        idleUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));

        MyFollowActivity f = launch(MyFollowActivity.class);
        Fragment tabs = f.getSupportFragmentManager().getFragments().get(0);
        View clinics = tabs.getChildFragmentManager().getFragments().get(0).getView();
        RecyclerView followed = clinics.findViewById(R.id.rc_hospital_list);
        // The follow list numbers its own rows, so the clinic that was second nearby is 1 here,
        // with one follower.
        has(shown(clinics), "1.孤山齿科诊所|杭州市西湖区北山街30号|1牙医|1关注|460热度|0571-86010002|到这去|已关注|");
        // Unfollowing the only row leaves the empty prompt.
        row(followed, 0).findViewById(R.id.ll_follow).performClick();
        idleUntil(() -> shown(clinics).contains("还没有关注诊所，现在去关注>"));
        // The prompt's button starts an intent whose from_where extra is 0.
        clinics.findViewById(R.id.fl_refresh).performClick();
        assertEquals(0, startedBy(f).getIntExtra("from_where", -1));
        // The dentist tab is empty too, since no dentist was followed here.
        View dentists = tabs.getChildFragmentManager().getFragments().get(1).getView();
        has(shown(dentists), "还没有关注牙医，现在去关注>");
    }

    @Test
    public void twoQuickUnfollowsInMyFollowsEmptyTheList() throws InterruptedException {
        HospitalListActivity a = openList();
        RecyclerView list = clinics(a);
        // Both follows are sent before waiting; the wait passes only when both rows read followed.
        row(list, 0).findViewById(R.id.ll_follow).performClick();
        row(list, 1).findViewById(R.id.ll_follow).performClick();
        idleUntil(() -> shown(row(list, 0)).contains("已关注") && shown(row(list, 1)).contains("已关注"));

        MyFollowActivity f = launch(MyFollowActivity.class);
        View clinics = f.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0).getView();
        RecyclerView followed = clinics.findViewById(R.id.rc_hospital_list);
        // Both rows are unfollowed from the follow list, the second while the first answer may
        // still be pending.
        row(followed, 0).findViewById(R.id.ll_follow).performClick();
        Thread.sleep(500); // the first answer is queued first
        row(followed, 1).findViewById(R.id.ll_follow).performClick();
        settle(); // the second answer comes after the first has taken a row out
        // A new follow screen must come up empty, showing that both clinics were unfollowed even
        // though the list shrank between the taps.
        View reloaded = launch(MyFollowActivity.class).getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0).getView();
        idleUntil(() -> shown(reloaded).contains("还没有关注诊所，现在去关注>"));
    }

    @Test
    public void anExpiredLoginStillClosesTheFollowListsLoadingDialogs() {
        loginAsTourist();
        // The cached token is overwritten before the follow screen loads its tabs.
        CacheUtils.putString("token", "expired");
        MyFollowActivity f = launch(MyFollowActivity.class);
        settle();
        // After settling, no loading dialog may remain among the tab host's child fragments,
        // whatever the loads returned.
        for (Fragment shown : f.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            assertFalse(shown instanceof LoadingDialogFragment);
        }
    }
}
