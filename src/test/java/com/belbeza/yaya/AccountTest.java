/*
 * Drives the sign-in, family member and family profile screens under Robolectric the way a user
 * would. Tests click views, fill fields and hand activity results back by hand, then check both
 * the screens and what the server holds through members() and call. The server, the cached session
 * and the launch and idle helpers come from AppTestBase. The helpers at the end play the parts of
 * system pieces: pickDate answers the date dialog, takePhoto acts as the camera, album and crop
 * apps, and weChatUser builds the platform object a WeChat sign-in reports.
 */
package com.belbeza.yaya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.belbeza.yaya.activity.AddFamilyMemberActivity;
import com.belbeza.yaya.activity.ChangNameActivity;
import com.belbeza.yaya.activity.FamilyInfoActivity;
import com.belbeza.yaya.activity.FamilyMemberActivity;
import com.belbeza.yaya.activity.MainActivity;
import com.belbeza.yaya.activity.MessageLoginActivity;
import com.belbeza.yaya.activity.SettingActivity;
import com.belbeza.yaya.activity.TakePhotoActivity;
import com.belbeza.yaya.activity.WeChatActivity;
import com.belbeza.yaya.activity.WelcomeActivity;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.DbCallback;
import com.belbeza.yaya.dataapi.DbMgr;
import com.belbeza.yaya.dataapi.beans.ConfigInfoBean;
import com.belbeza.yaya.dataapi.beans.GetFamilyDetailsByFIdBean;
import com.belbeza.yaya.fragment.NormalDialogFragment;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.aes.AesEncipher;
import com.lzy.okhttputils.OkHttpUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

public class AccountTest extends AppTestBase {
    /**
     * Made once per test instance. takePhoto writes these bytes as camera and crop output, and the
     * avatar checks compare downloads against them byte for byte.
     */
    private final byte[] photo = jpeg();


    @Test
    public void aNewNumberRegistersItsFamilyAndReachesTheMainScreen() {
        // A number with no account lands on the add-member form, not the main screen. Saving that
        // form creates the first member and caches its id as fid.
        MessageLoginActivity login = openLogin();
        Intent next = logIn(login, "13912345678");
        assertEquals(AddFamilyMemberActivity.class.getName(), next.getComponent().getClassName());

        AddFamilyMemberActivity form = launch(AddFamilyMemberActivity.class, next);
        ((TextView) form.findViewById(R.id.et_add_family_name)).setText("豆豆");
        form.findViewById(R.id.rb_add_family_girl).performClick();
        form.findViewById(R.id.rb_add_family_left).performClick();
        // The month is given one-based and pickDate shifts it for the dialog, which is why 3 comes
        // back as 2015-03-09.
        pickDate(form, R.id.tv_add_family_birthday, 2015, 3, 9);
        form.findViewById(R.id.tv_title_right).performClick();
        idleUntil(form::isFinishing);

        assertEquals(MainActivity.class.getName(), startedBy(form).getComponent().getClassName());
        GetFamilyDetailsByFIdBean[] members = members();
        assertEquals(1, members.length);
        assertEquals("豆豆", members[0].getName());
        assertEquals("2015-03-09", members[0].getBirthday());
        // These assertions tie the girl button to sex 2 and the left-hand button to handedness 1.
        assertEquals(2, members[0].getSex());
        assertEquals(1, members[0].getHandedness());
        assertEquals(members[0].getFdid(), CacheUtils.getInt("fid"));
    }

    @Test
    public void aKnownNumberLogsInAfterAWrongCodeAndTheResendWaitsAMinute() {
        String token = register("13800000001", "大牙", "1985-03-02");
        // Emptying the token keeps the account on the server but makes the app treat the user as
        // signed out.
        CacheUtils.putString("token", "");
        MessageLoginActivity login = openLogin();
        TextView getCode = login.findViewById(R.id.get_verification_code);
        TextView code = login.findViewById(R.id.message_verification_code);
        ((TextView) login.findViewById(R.id.phone_number)).setText("13800000001");
        getCode.performClick();
        // The button becomes a countdown only after the send, so the test waits until the server
        // has recorded a code.
        idleUntil(() -> server.smsCode("13800000001") != null);
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("秒后可重发"));
        // Advancing the main looper clock by 61 seconds runs out the countdown, and the button is
        // enabled again with its first text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        // Whichever of the two six-digit strings differs from the real code is typed, so this
        // first attempt is wrong whatever code the server drew.
        code.setText("000000".equals(server.smsCode("13800000001")) ? "111111" : "000000");
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> "验证码输入有误！".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code is cleared from the field.
        assertEquals("", code.getText().toString());

        code.setText(server.smsCode("13800000001"));
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), startedBy(login).getComponent().getClassName());
        // Signing in again gives a token different from the one registration returned, and the
        // same value is cached under both keys.
        assertFalse(token.equals(CacheUtils.getString("token")));
        assertEquals(CacheUtils.getString("token"), CacheUtils.getString("api_token"));
        assertEquals("大牙", members()[0].getName());
    }

    @Test
    public void noCodeIsSentWithoutTheAgreementToAMalformedNumberOrPastTheDailyLimit() {
        MyApp.setAgreed();
        MessageLoginActivity login = launch(MessageLoginActivity.class, new Intent().putExtra("unionid", ""));
        TextView phone = login.findViewById(R.id.phone_number);
        // Setting the text alone runs the format check, with no button press; the toast shows and
        // the send button becomes disabled.
        phone.setText("12345678901");
        assertEquals("请输入正确的号码格式！", ShadowToast.getTextOfLatestToast());
        assertFalse(login.findViewById(R.id.get_verification_code).isEnabled());

        phone.setText("13800000001");
        login.findViewById(R.id.get_verification_code).performClick();
        // The agreement box starts unchecked, so the press only shows the agreement toast and the
        // server records no code.
        settle();
        assertEquals("请阅读并同意《用户服务协议》和《隐私声明》", ShadowToast.getTextOfLatestToast());
        assertNull(server.smsCode("13800000001"));

        // Ten sends made straight through the API come first. The send the screen makes after the
        // box is checked is therefore the eleventh of the day, and its refusal toast is awaited.
        for (int i = 0; i < 10; i++) {
            call(ApiRequest.SYS_SEND_SMS_FOR_LOGIN, "phone", "13800000001", "verifycode", AesEncipher.getEncrypted());
        }
        login.findViewById(R.id.chk_agreement).performClick();
        login.findViewById(R.id.get_verification_code).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("启禀圣上"));
    }

    @Test
    public void theCodeRequestsTimeStampIsTheClockTimeInTheAfternoonToo() throws Exception {
        // A zone where it is now three in the afternoon, which a 12-hour clock writes as 03.
        ZoneOffset afternoon = ZoneOffset.ofHours((15 - LocalTime.now(ZoneOffset.UTC).getHour() + 36) % 24 - 12);
        TimeZone zone = TimeZone.getDefault();
        // Example: at 05 UTC the offset is (15 - 5 + 36) % 24 - 12 = 10, and 05 + 10 = 15. Adding
        // 36 keeps the operand of % positive, and subtracting 12 keeps the offset between -12 and
        // +11.
        TimeZone.setDefault(TimeZone.getTimeZone(afternoon));
        try {
            // The suffix is removed and the rest is parsed with a 24-hour pattern. At 15:00 a
            // 12-hour hour field would read 03 and land twelve hours away, far outside the
            // 60-second window.
            String stamp = AesEncipher.decrypt("YOUR_AES_KEY_16B", AesEncipher.getEncrypted()).replace("/yyband/android", "");
            LocalDateTime sent = LocalDateTime.parse(stamp, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            assertTrue(Duration.between(sent, LocalDateTime.now(afternoon)).abs().getSeconds() < 60);
        } finally {
            // Restoring the default zone keeps later tests out of the shifted zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anAddedMemberWithAnAlbumAvatarIsShownInTheMemberList() throws IOException {
        // Registration already gives the account one member, so the new one is members()[1] and
        // the gallery counts two.
        register("13800000001", "大牙", "1985-03-02");
        FamilyMemberActivity list = launch(FamilyMemberActivity.class);
        list.findViewById(R.id.iv_add).performClick();
        Intent add = startedBy(list);
        AddFamilyMemberActivity form = launch(AddFamilyMemberActivity.class, add);
        form.findViewById(R.id.iv_family_title_image).performClick();
        Intent pick = startedBy(form);
        // The picker result is handed to the form by hand, because Robolectric does not route
        // results between activities.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, takePhoto(pick, false));
        ((TextView) form.findViewById(R.id.et_add_family_name)).setText("小芽");
        pickDate(form, R.id.tv_add_family_birthday, 2016, 7, 1);
        form.findViewById(R.id.tv_title_right).performClick();
        idleUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The form's own result is replayed into the list, which then shows the new member's name.
        shadowOf(list).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        idleUntil(() -> "小芽".contentEquals(((TextView) list.findViewById(R.id.tv_nickName)).getText()));
        GetFamilyDetailsByFIdBean added = members()[1];
        assertEquals("2016-07-01", added.getBirthday());
        // The avatar the server serves is the same JPEG the crop step wrote.
        assertArrayEquals(photo, download(added.getHeadimg()));
        assertEquals(2, ((Gallery) list.findViewById(R.id.gallery)).getCount());
    }

    @Test
    public void aSixthMemberIsRefused() {
        register("13800000001", "大牙", "1985-03-02");
        // Four members added through the API plus the registered one make five, so pressing add
        // again is refused.
        for (String name : new String[]{"二", "三", "四", "五"}) {
            call(ApiRequest.ADD_FAMILY_MEMBER, "name", name, "birthday", "2016-07-01", "sex", "1", "handedness", "2");
        }
        FamilyMemberActivity list = launch(FamilyMemberActivity.class);
        list.findViewById(R.id.iv_add).performClick();
        assertEquals("最多添加5个成员！", ShadowToast.getTextOfLatestToast());
        // No form opens when the limit is reached.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aMemberIsRenamedEditedGivenAnAvatarAndDeleted() throws IOException {
        register("13800000001", "大牙", "1985-03-02");
        call(ApiRequest.ADD_FAMILY_MEMBER, "name", "小芽", "birthday", "2016-07-01", "sex", "1", "handedness", "2");
        FamilyMemberActivity list = launch(FamilyMemberActivity.class);
        ((Gallery) list.findViewById(R.id.gallery)).setSelection(1);
        settle();
        TextView nickname = list.findViewById(R.id.tv_nickName);
        assertEquals("小芽", nickname.getText().toString());
        assertEquals("男", text(list, R.id.tv_gender));

        list.findViewById(R.id.tv_chang_nickname).performClick();
        Intent rename = startedBy(list);
        ChangNameActivity change = launch(ChangNameActivity.class, rename);
        assertEquals("小芽", text(change, R.id.et_nickname));
        ((TextView) change.findViewById(R.id.et_nickname)).setText("芽芽");
        change.findViewById(R.id.tv_title_right).performClick();
        // The rename screen's result is replayed into the list before the next edit.
        shadowOf(list).receiveResult(rename, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        list.findViewById(R.id.tv_chang_gender).performClick();
        // The assertions below pin the bottom gender choice to sex 2 and the top handedness choice
        // to 1.
        popup(list).findViewById(R.id.ll_bottom).performClick();
        settle();
        list.findViewById(R.id.tv_change_handness).performClick();
        popup(list).findViewById(R.id.ll_top).performClick();
        settle();
        pickDate(list, R.id.tv_chang_birthday, 2017, 1, 2);
        list.findViewById(R.id.tv_change_icon).performClick();
        Intent pick = startedBy(list);
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, takePhoto(pick, false));
        // Waits for the avatar upload toast before reading the server's copy of the member.
        idleUntil(() -> "更新头像成功！".equals(ShadowToast.getTextOfLatestToast()));

        GetFamilyDetailsByFIdBean edited = members()[1];
        assertEquals("芽芽", edited.getName());
        assertEquals(2, edited.getSex());
        assertEquals(1, edited.getHandedness());
        assertEquals("2017-01-02", edited.getBirthday());
        assertArrayEquals(photo, download(edited.getHeadimg()));
        assertEquals("女", text(list, R.id.tv_gender));
        assertEquals("左手", text(list, R.id.tv_handness));

        list.findViewById(R.id.btn_dele_memeber).performClick();
        // Idling lets the confirm dialog fragment be shown before its button is looked up.
        idle();
        dialog(list, NormalDialogFragment.class).getDialog().findViewById(R.id.tv_positive).performClick();
        idleUntil(() -> list.findViewById(R.id.btn_dele_memeber).getVisibility() == View.GONE);
        assertEquals(1, members().length);
        // With the member gone, the screen falls back to the account's own member and hides the
        // delete button.
        assertEquals("大牙", nickname.getText().toString());
    }

    @Test
    public void theFamilyProfileShowsItsTotalsAndTakesANewNameAndACameraImage() throws IOException {
        String token = register("13800000001", "大牙", "1985-03-02");
        // One record is dated today and one yesterday, and the profile's day count of 2 matches
        // the two dates.
        server.addRecord(token, CacheUtils.getInt("fid"), LocalDate.now().toString(), 0, 80, 3725, 90, 80, 3);
        server.addRecord(token, CacheUtils.getInt("fid"), LocalDate.now().minusDays(1).toString(), 1, 90, 120, 90, 80, 3);
        // Built through a controller rather than launch, so the test can pause and resume the
        // activity around the picker result.
        ActivityController<FamilyInfoActivity> controller = Robolectric.buildActivity(FamilyInfoActivity.class).setup();
        FamilyInfoActivity info = controller.get();
        settle();
        assertEquals("大牙家", text(info, R.id.tv_family_name));
        assertEquals("13800000001", text(info, R.id.tv_family_phone_num));
        assertEquals(LocalDate.now().toString(), text(info, R.id.tv_family_registration_time));
        assertEquals("85", text(info, R.id.tv_family_table_score));
        assertEquals("1时4分", text(info, R.id.tv_family_table_time));
        assertEquals("2", text(info, R.id.tv_family_table_day));

        info.findViewById(R.id.ll_family_name).performClick();
        View rename = popup(info);
        ((EditText) rename.findViewById(R.id.et_faimly_name)).getText().append("牙牙家");
        rename.findViewById(R.id.tv_faimly_ok).performClick();
        idleUntil(() -> "牙牙家".equals(text(info, R.id.tv_family_name)));

        info.findViewById(R.id.iv_family_title_image).performClick();
        Intent pick = startedBy(info);
        // The activity is paused while the picker is on top and gets its result before resuming,
        // the same order Android uses.
        controller.pause();
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, takePhoto(pick, true));
        controller.resume();
        idleUntil(() -> "头像更新成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The uploaded camera image is the avatar the family info now points to.
        assertArrayEquals(photo, download(call(ApiRequest.FAMILY_INFO).getHeadImgUrl()));
    }

    @Test
    public void loggingOutClearsTheSessionAndShowsTheLoginScreenButATouristHasNoLogOut() {
        register("13800000001", "大牙", "1985-03-02");
        OkHttpUtils.init(RuntimeEnvironment.getApplication());
        // Reading the configuration from the remote source leaves a saved file, which is checked
        // before logout.
        assertNotNull(config(DbMgr.USE_REMOTE_ONLY));
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app_config_info_bean.json");
        assertTrue(saved.exists());

        SettingActivity settings = launch(SettingActivity.class);
        settings.findViewById(R.id.tv_us_set_quit).performClick();
        idle();
        dialog(settings, NormalDialogFragment.class).getDialog().findViewById(R.id.tv_positive).performClick();
        // Confirming logout opens the login screen and finishes settings. The asserts below show
        // the token emptied, fid set to -100, the saved file deleted and no local configuration
        // left.
        assertEquals(MessageLoginActivity.class.getName(), startedBy(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertEquals("", CacheUtils.getString("token"));
        assertEquals(-100, CacheUtils.getInt("fid"));
        assertFalse(saved.exists());
        assertNull(config(DbMgr.USE_LOCAL_ONLY));

        loginAsTourist();
        // A tourist session shows no logout entry.
        assertEquals(View.GONE, launch(SettingActivity.class).findViewById(R.id.tv_us_set_quit).getVisibility());
    }

    @Test
    public void weChatSignInBindsAPhoneOnceAndThenLogsInDirectly() {
        register("13800000001", "大牙", "1985-03-02");
        CacheUtils.putString("token", "");
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        View weChatButton = welcome.findViewById(R.id.tv_wel_wechat);
        // The WeChat button is hidden here, yet clicking it must still start nothing.
        assertEquals(View.GONE, weChatButton.getVisibility());
        // Pressed all the same, it asks the sign-in stand-in, which signs nobody in.
        weChatButton.performClick();
        settle();
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // From here the test plays the sign-in SDK, which reports the WeChat user it signed in.
        welcome.onComplete(weChatUser("wx-1"), 8, new HashMap<>());
        idleUntil(welcome::isFinishing);
        // An unknown unionid is first sent to WeChatActivity to bind a phone number, and signing
        // in by phone there links the two.
        Intent bind = startedBy(welcome);
        assertEquals(WeChatActivity.class.getName(), bind.getComponent().getClassName());
        WeChatActivity weChat = launch(WeChatActivity.class, bind);
        weChat.findViewById(R.id.ll_wechat_phone_sign).performClick();
        MessageLoginActivity login = launch(MessageLoginActivity.class, startedBy(weChat));
        login.findViewById(R.id.chk_agreement).performClick();
        // The agreement box is checked before logIn so the login screen will send a code.
        assertEquals(MainActivity.class.getName(), logIn(login, "13800000001").getComponent().getClassName());

        CacheUtils.putString("token", "");
        // Clearing the token brings back the welcome screen, where the same unionid now goes
        // straight to the main screen with the bound account.
        WelcomeActivity again = launch(WelcomeActivity.class);
        again.onComplete(weChatUser("wx-1"), 8, new HashMap<>());
        idleUntil(again::isFinishing);
        assertEquals(MainActivity.class.getName(), startedBy(again).getComponent().getClassName());
        assertEquals("大牙", members()[0].getName());
    }

    // ---------------------------------------------------------------- helpers

    /** The app's configuration as DbMgr hands it to the screens. */
    private static ConfigInfoBean config(int type) {
        // The callback may arrive later on the looper, so the answer is held in atomics that the
        // waiting loop and the callback share. Only the first onData is kept in case a cached copy
        // and a fresh copy both arrive, and an error leaves null.
        AtomicReference<ConfigInfoBean> config = new AtomicReference<>();
        AtomicBoolean answered = new AtomicBoolean();
        DbMgr.DbConfigInfoBean.getConfigInfoBean(type, new DbCallback<ConfigInfoBean>() {
            @Override
            public void onData(ConfigInfoBean data, boolean cached) {
                if (!answered.getAndSet(true)) {
                    config.set(data);
                }
            }

            @Override
            public void onError(String s) {
                answered.set(true);
            }
        });
        idleUntil(answered::get);
        return config.get();
    }

    private static Platform weChatUser(String unionid) {
        // Only getDb is overridden, and it returns a map holding just the given unionid.
        return new Wechat() {
            @Override
            public Map<String, String> getDb() {
                return Collections.singletonMap("unionid", unionid);
            }
        };
    }

    private static void pickDate(Activity activity, int view, int year, int month, int day) {
        activity.findViewById(view).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run from 0, so March arrives as 3 and is passed as 2.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the date listener posted before the caller reads the screen.
        idle();
    }

    /**
     * Drives TakePhotoActivity from the caller's intent as a person does, playing the camera or
     * album app and the crop app; answers the result it gives back to the caller.
     */
    private Intent takePhoto(Intent intent, boolean camera) throws IOException {
        // Granted up front so the screen's permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TakePhotoActivity screen = launch(TakePhotoActivity.class, intent);
        View chooser = screen.findViewById(camera ? R.id.btn_take_camera : R.id.btn_take_photo);
        // A missing button is skipped, and the next started activity is read either way.
        if (chooser != null) {
            chooser.performClick();
        }
        Intent source = startedBy(screen);
        ContentResolver files = screen.getContentResolver();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.getAction());
            // The camera is played by writing the photo to the output uri the screen asked for and
            // answering OK with no data, as camera apps do when given EXTRA_OUTPUT.
            try (OutputStream out = files.openOutputStream(source.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(photo);
            }
            shadowOf(screen).receiveResult(source, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, source.getAction());
            // The album answers with a fixed media uri in the result data.
            shadowOf(screen).receiveResult(source, Activity.RESULT_OK, new Intent().setData(picked));
        }
        idle();
        Intent crop = startedBy(screen);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // For the camera, the crop input must hold the bytes just written; for the album, it must
        // be the picked uri unchanged.
        if (camera) {
            try (InputStream in = files.openInputStream(crop.getData())) {
                assertArrayEquals(photo, in.readAllBytes());
            }
        } else {
            assertEquals(picked, crop.getData());
        }
        // The crop output is written as the same photo, so every path ends with the same bytes.
        try (OutputStream out = files.openOutputStream(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The screen finishes with RESULT_OK, and its result intent is returned for the caller to
        // replay with receiveResult.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    /** A small JPEG, as a camera or the crop screen writes it. */
    private static byte[] jpeg() {
        try {
            // An 8 by 8 image with one red pixel, encoded as JPEG. A checked IOException cannot
            // leave a field initialiser, so it is rethrown as an AssertionError.
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            image.setRGB(3, 3, 0xFF0000);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] download(String url) throws IOException {
        // Reads the whole body the URL serves, for a byte comparison with photo.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The members the server now holds for the cached token. */
    private static GetFamilyDetailsByFIdBean[] members() {
        // The cached token decides whose members come back, and in these tests index 0 is the
        // account's own member.
        return call(ApiRequest.GET_FAMILY_DETAILS_BY_F_ID);
    }

    @Test
    public void aCancelledFamilyRenameIsNotSentOnReturn() {
        // Cancelling the rename popup and then pausing and resuming the screen checks that the
        // typed name is dropped, not sent when the screen comes back.
        register("13800000001", "大牙", "1985-03-02");
        ActivityController<FamilyInfoActivity> controller = Robolectric.buildActivity(FamilyInfoActivity.class).setup();
        FamilyInfoActivity info = controller.get();
        settle();
        info.findViewById(R.id.ll_family_name).performClick();
        View rename = popup(info);
        ((EditText) rename.findViewById(R.id.et_faimly_name)).getText().append("牙牙家");
        rename.findViewById(R.id.tv_faimly_cancle).performClick();
        controller.pause().resume();
        settle();
        assertEquals("大牙家", call(ApiRequest.FAMILY_INFO).getFamilyName());
    }
}
