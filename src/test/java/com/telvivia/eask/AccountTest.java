/*
 * Drives the account screens end to end through AppDriver and Robolectric: each test opens a
 * screen, types and clicks as a user would, then checks the app side (UserSession, the "eask"
 * preferences, visible text) together with the records kept in backend.store. Tests share static
 * state, namely the fresh counter, UserSession, the backend store and the SDK openid fields, so
 * each one takes a new phone from freshPhone and the @After method restores the SDK fields. The
 * helpers tap, returnResult and pull call AppDriver.settle after acting, so checks see the work
 * the app queued in response.
 */
package com.telvivia.eask;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvivia.eask.activity.BeforeLoginActivity;
import com.telvivia.eask.activity.ConfigActivity;
import com.telvivia.eask.activity.DefaultActivity;
import com.telvivia.eask.activity.EditUserAddressActivity;
import com.telvivia.eask.activity.FavActivity;
import com.telvivia.eask.activity.FindPwd2Activity;
import com.telvivia.eask.activity.FindPwdActivity;
import com.telvivia.eask.activity.InvateActivity;
import com.telvivia.eask.activity.LoginActivity;
import com.telvivia.eask.activity.MainActivity;
import com.telvivia.eask.activity.MyFuliActivity;
import com.telvivia.eask.activity.MyInfoActivity;
import com.telvivia.eask.activity.MyJifenActivity;
import com.telvivia.eask.activity.MyReplyThreadActivity;
import com.telvivia.eask.activity.MySendThreadActivity;
import com.telvivia.eask.activity.OtherPlatformRegisterActivity;
import com.telvivia.eask.activity.RegisterActivity;
import com.telvivia.eask.activity.RegisterNextActivity;
import com.telvivia.eask.activity.ToolsActivity;
import com.telvivia.eask.activity.UpdateNickActivity;
import com.telvivia.eask.activity.UpdateUserAreaActivity;
import com.telvivia.eask.activity.UserImageViewActivity;
import com.telvivia.eask.fragment.MyFragment;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.DesUtil;
import com.telvivia.eask.util.Md5Util;
import com.telvivia.eask.wheel.widget.WheelView;
import com.telvivia.eask.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, sign-up, password recovery, profile and the My tab, against the backend stand-in. */
public class AccountTest extends AppTest {
    /**
     * Counter behind freshPhone; static and never reset, so phones stay distinct across a run, and
     * some tests append it to names to keep those unique too.
     */
    private static int fresh = 0;

    /**
     * Runs after every test, so an openid or nickname set up for one login case does not carry
     * into the next.
     */
    @After
    public void resetStandIns() {
        WXAPIFactory.openId = "stub-openid";
        Tencent.openId = "stub-openid";
        Tencent.nickname = "QQ用户";
    }

    // ---- jobs ----

    @Test
    public void phoneLoginFromMyTabSavesTheSessionAndShowsTheUser() {
        // Logs in with a phone the backend already holds as uid 101, then checks that the open My
        // tab switched from the login panel to the user's nick and status without being reopened.
        Activity main = startMain();
        View my = myTab(main);
        assertEquals(View.VISIBLE, my.findViewById(R.id.fl_login).getVisibility());
        tap(my, R.id.tv_login);
        Activity login = AppDriver.next();
        assertTrue(String.valueOf(login), login instanceof BeforeLoginActivity);
        AppDriver.type(login, R.id.et_phone, "13800138000");
        AppDriver.type(login, R.id.et_pwd, "123456");
        AppDriver.click(login, R.id.tv_login);

        assertTrue(login.isFinishing());
        assertEquals(101, UserSession.uid);
        // The preferences must keep the same token as the session, so a restart restores this
        // login.
        assertEquals(UserSession.token, prefs().getString("TOKEN", ""));
        assertEquals("13800138000", prefs().getString("PHONE", ""));
        assertEquals(View.GONE, my.findViewById(R.id.fl_login).getVisibility());
        assertEquals("小雨妈妈", text(my, R.id.tv_nick));
        // The status line is the area, then "  |  ", then the stage text, which for this user
        // begins with 怀孕.
        assertTrue(text(my, R.id.tv_status), text(my, R.id.tv_status).startsWith("广东省 深圳市 南山区  |  怀孕"));
    }

    /**
     * WeChat sign-in where the openid set beforehand is one the backend binds to uid 102.
     */
    @Test
    public void weixinLoginWithABoundOpenidLogsIn() {
        WXAPIFactory.openId = "wx-openid-102";
        Activity main = startMain();
        View my = myTab(main);
        tap(my, R.id.tv_login);
        Activity login = AppDriver.next();
        AppDriver.click(login, R.id.iv_weixin);
        Activity entry = AppDriver.next();
        assertTrue(String.valueOf(entry), entry instanceof WXEntryActivity);
        // settle lets WXEntryActivity's access_token exchange answer and its broadcast reach the
        // login screen before the checks run.
        AppDriver.settle();

        assertTrue(entry.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals(102, UserSession.uid);
        assertEquals("安安爸爸", text(my, R.id.tv_nick));
    }

    /**
     * A QQ openid the backend does not know leads to the phone binding screen and an SMS code
     * before any account exists.
     */
    @Test
    public void qqLoginWithANewOpenidBindsAPhoneAndLogsIn() {
        Tencent.openId = "qq-openid-new";
        Tencent.nickname = "QQ新人";
        Activity main = startMain();
        View my = myTab(main);
        tap(my, R.id.tv_login);
        Activity login = AppDriver.next();
        AppDriver.click(login, R.id.iv_qq);
        Activity bind = AppDriver.next();
        assertTrue(String.valueOf(bind), bind instanceof OtherPlatformRegisterActivity);
        String phone = freshPhone();
        AppDriver.type(bind, R.id.et_phone, phone);
        AppDriver.type(bind, R.id.et_pwd, "abc123");
        AppDriver.click(bind, R.id.tv_register_now);
        Activity code = AppDriver.next();
        assertTrue(String.valueOf(code), code instanceof RegisterNextActivity);
        AppDriver.type(code, R.id.et_code, smsCode(phone));
        AppDriver.click(code, R.id.tv_register_now);

        // The new account is found by its openid; its phone is stored DES-encrypted and its nick
        // is taken from the QQ profile.
        JSONObject user = backend.store.find("users", "openid", "qq-openid-new");
        assertEquals(DesUtil.encrypt(phone), user.optString("m"));
        assertEquals(3, user.optInt("t"));
        assertEquals("QQ新人", user.optString("n"));
        assertEquals(user.optInt("uid"), UserSession.uid);
        assertTrue(login.isFinishing());
        assertEquals("QQ新人", text(my, R.id.tv_nick));
        // a new account has no stage yet: the stage choice comes next
        assertTrue(AppDriver.next() instanceof DefaultActivity);
    }

    /**
     * A phone that is already registered makes the binding screen show a dialog, whose negative
     * button leads to the phone login screen.
     */
    @Test
    public void loginScreenFromTheBindingScreenLogsInAnExistingPhone() {
        Tencent.openId = "qq-openid-has-phone";
        Activity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), BeforeLoginActivity.class));
        AppDriver.click(login, R.id.iv_qq);
        Activity bind = AppDriver.next();
        AppDriver.type(bind, R.id.et_phone, "13700137000");
        AppDriver.type(bind, R.id.et_pwd, "123456");
        AppDriver.click(bind, R.id.tv_register_now);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.settle();
        Activity phoneLogin = AppDriver.next();
        assertTrue(String.valueOf(phoneLogin), phoneLogin instanceof LoginActivity);
        AppDriver.type(phoneLogin, R.id.et_phone, "13700137000");
        AppDriver.type(phoneLogin, R.id.et_pwd, "123456");
        AppDriver.click(phoneLogin, R.id.tv_login);

        // Both login screens must finish, and the main screen opens after them.
        assertEquals(103, UserSession.uid);
        assertEquals(UserSession.token, prefs().getString("TOKEN", ""));
        assertTrue(phoneLogin.isFinishing());
        assertTrue(login.isFinishing());
        assertTrue(AppDriver.next() instanceof MainActivity);
    }

    /**
     * Sign-up from the My tab: phone and password, then the SMS code, then the stage choice.
     */
    @Test
    public void signUpFromMyTabCreatesTheAccountThenAsksForTheStage() {
        Activity main = startMain();
        View my = myTab(main);
        tap(my, R.id.tv_reg);
        Activity register = AppDriver.next();
        assertTrue(String.valueOf(register), register instanceof RegisterActivity);
        String phone = freshPhone();
        AppDriver.type(register, R.id.et_phone, phone);
        AppDriver.type(register, R.id.et_pwd, "abc123");
        AppDriver.click(register, R.id.tv_register_now);
        Activity code = AppDriver.next();
        AppDriver.type(code, R.id.et_code, smsCode(phone));
        AppDriver.click(code, R.id.tv_register_now);

        JSONObject user = backend.store.find("users", "m", DesUtil.encrypt(phone));
        // The server keeps the MD5 hex of the password, not the typed text.
        assertEquals(Md5Util.md5Hex("abc123"), user.optString("p"));
        assertEquals(user.optInt("uid"), UserSession.uid);
        assertEquals(UserSession.token, prefs().getString("TOKEN", ""));
        // New accounts are named e友 plus the phone's last four digits: 15012340001 gives e友0001.
        assertEquals("e友" + phone.substring(7), text(my, R.id.tv_nick));
        Activity stage = AppDriver.next();
        assertTrue(String.valueOf(stage), stage instanceof DefaultActivity);
        AppDriver.click(stage, R.id.tv_beiyun);

        assertTrue(stage.isFinishing());
        // user is the store's own record, so the stage saved after it was fetched shows here as s
        // = 3, and the session follows with userType 3.
        assertEquals(3, user.optInt("s"));
        assertEquals(3, UserSession.userType);
    }

    /**
     * Started from the login screen rather than the My tab, the same flow ends on the main screen
     * once the stage is chosen.
     */
    @Test
    public void signUpFromTheLoginScreenGoesToTheMainScreenAfterTheStage() {
        Activity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), BeforeLoginActivity.class));
        AppDriver.click(login, R.id.register);
        Activity register = AppDriver.next();
        String phone = freshPhone();
        AppDriver.type(register, R.id.et_phone, phone);
        AppDriver.type(register, R.id.et_pwd, "abc185");
        AppDriver.click(register, R.id.tv_register_now);
        Activity code = AppDriver.next();
        AppDriver.type(code, R.id.et_code, smsCode(phone));
        AppDriver.click(code, R.id.tv_register_now);

        // The password's MD5 begins with two zeros, and all 32 hex digits reach the server.
        assertEquals("005fcb89a7f89007a63497b0734dc2af",
                backend.store.find("users", "m", DesUtil.encrypt(phone)).optString("p"));
        assertTrue(login.isFinishing());
        Activity stage = AppDriver.next();
        assertTrue(String.valueOf(stage), stage instanceof DefaultActivity);
        AppDriver.click(stage, R.id.tv_beiyun);
        assertTrue(AppDriver.next() instanceof MainActivity);
    }

    /**
     * Recovery runs through two screens that hand results back down the chain to a login screen
     * started with isDefault false.
     */
    @Test
    public void passwordRecoverySetsANewPasswordAndLogsInWithIt() {
        String phone = freshPhone();
        JSONObject user = newUser(phone, "old123");
        Activity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), BeforeLoginActivity.class)
                .putExtra("isDefault", false));
        AppDriver.click(login, R.id.tv_findpwd);
        Activity find = AppDriver.next();
        assertTrue(String.valueOf(find), find instanceof FindPwdActivity);
        AppDriver.type(find, R.id.et_phone, phone);
        AppDriver.type(find, R.id.et_pwd, "new456");
        AppDriver.click(find, R.id.tv_nextstep);
        Activity find2 = AppDriver.next();
        assertTrue(String.valueOf(find2), find2 instanceof FindPwd2Activity);
        // The sms table is counted before the tap; the code used below must therefore come from
        // the SMS sent when this screen was reached.
        int sent = backend.store.table("sms").length();
        AppDriver.click(find2, R.id.tv_send_code);
        assertEquals("no resend while the countdown runs", sent, backend.store.table("sms").length());
        AppDriver.type(find2, R.id.et_code, smsCode(phone));
        AppDriver.click(find2, R.id.tv_register_now);

        // The record from newUser is the stored object itself, so the new password's MD5 is
        // visible in it directly.
        assertEquals(Md5Util.md5Hex("new456"), user.optString("p"));
        // Results go back in order, second recovery screen to first and first to login, since each
        // screen acts on the result of the one it started; only then is the user logged in.
        returnResult(find2, find);
        returnResult(find, login);
        assertEquals(user.optInt("uid"), UserSession.uid);
        assertTrue(login.isFinishing());
    }

    /**
     * Avatar change: profile, image viewer, the gallery item of its menu, a gallery pick and a
     * crop, then compression and upload.
     */
    @Test
    public void avatarFromTheGalleryIsCompressedUploadedAndSaved() throws Exception {
        Activity main = signedInMain(freshPhone());
        View my = myTab(main);
        ImageView avatar = my.findViewById(R.id.civ_image);
        // Kept so the test can tell when the My tab avatar has been replaced.
        Drawable before = avatar.getDrawable();
        tap(my, R.id.ll_user);
        Activity info = AppDriver.next();
        assertTrue(String.valueOf(info), info instanceof MyInfoActivity);
        AppDriver.click(info, R.id.civ_image);
        Activity viewer = AppDriver.next();
        assertTrue(String.valueOf(viewer), viewer instanceof UserImageViewActivity);
        AppDriver.click(viewer, R.id.iv_change);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.ll_select).performClick();

        // the gallery answers with a photo, then the crop screen writes its square into the given file
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // An 800x600 JPEG serves as the picked photo and is returned as a file Uri.
        File photo = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"), 800, 600);
        shadowOf(viewer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop screen does not run; the test writes a 300x300 JPEG to the output Uri the app
        // asked for, then reports success.
        jpeg(new File(out.getPath()), 300, 300);
        shadowOf(viewer).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Compression and upload run off the main thread, so the test waits for the viewer to
        // finish.
        waitFor(viewer::isFinishing);

        JSONObject user = backend.store.user(UserSession.uid);
        // The stored image key starts with logo/<uid>/, and the file the server returns under it
        // matches the local copy byte for byte.
        assertTrue(user.optString("i"), user.optString("i").startsWith("logo/" + UserSession.uid + "/"));
        assertArrayEquals(java.nio.file.Files.readAllBytes(new File(UserSession.image).toPath()),
                get(backend.url() + "/" + user.optString("i")));
        // The local copy is saved as WebP and its path kept under IMAGE.
        assertTrue(UserSession.image.endsWith(".webp"));
        assertEquals(UserSession.image, prefs().getString("IMAGE", ""));
        waitFor(() -> avatar.getDrawable() != before);
    }

    /**
     * No activity answers the camera intent here, so the photo item shows a toast and starts
     * nothing.
     */
    @Test
    public void takingAPhotoWithoutACameraAppIsReported() {
        signedInMain(freshPhone());
        Activity viewer = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), UserImageViewActivity.class));
        AppDriver.click(viewer, R.id.iv_change);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_paizhao).performClick();
        assertEquals("调用相机失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * A new nick must reach the server record, the profile screen and the My tab together.
     */
    @Test
    public void nickIsChangedOnTheServerAndShownOnProfileAndMyTab() {
        Activity main = signedInMain(freshPhone());
        View my = myTab(main);
        tap(my, R.id.ll_user);
        Activity info = AppDriver.next();
        AppDriver.click(info, R.id.rl_nick);
        Activity nick = AppDriver.next();
        assertTrue(String.valueOf(nick), nick instanceof UpdateNickActivity);
        // fresh keeps the name different from names saved by other tests in the same backend.
        String name = "新昵称" + fresh;
        AppDriver.type(nick, R.id.et_nick, name);
        AppDriver.click(nick, R.id.tv_save);

        assertTrue(nick.isFinishing());
        assertEquals(name, backend.store.user(UserSession.uid).optString("n"));
        assertEquals(name, AppDriver.text(info, R.id.tv_nick));
        assertEquals(name, text(my, R.id.tv_nick));
    }

    /**
     * The area screen preselects the area from the location; settle lets that lookup fill
     * tv_location before it is checked.
     */
    @Test
    public void areaIsPreselectedFromTheLocationAndSaved() {
        Activity main = signedInMain(freshPhone());
        View my = myTab(main);
        tap(my, R.id.ll_user);
        Activity info = AppDriver.next();
        AppDriver.click(info, R.id.rl_area);
        Activity area = AppDriver.next();
        assertTrue(String.valueOf(area), area instanceof UpdateUserAreaActivity);
        AppDriver.settle();
        assertEquals("广东省 广州市 天河区", AppDriver.text(area, R.id.tv_location));
        AppDriver.click(area, R.id.tv_ok);

        assertTrue(area.isFinishing());
        // Saved with # between the parts and shown with spaces.
        assertEquals("广东省#广州市#天河区", backend.store.user(UserSession.uid).optString("a"));
        assertEquals("广东省 广州市 天河区", AppDriver.text(info, R.id.tv_area));
        assertTrue(text(my, R.id.tv_status), text(my, R.id.tv_status).startsWith("广东省 广州市 天河区  |  "));
    }

    /**
     * The address screen opens read-only; the first tap on the edit/save button turns on editing
     * and the second saves.
     */
    @Test
    public void deliveryAddressIsEditedSavedAndShownAgain() {
        String phone = freshPhone();
        Activity main = signedInMain(phone);
        tap(myTab(main), R.id.ll_user);
        Activity info = AppDriver.next();
        AppDriver.click(info, R.id.rl_address);
        Activity address = AppDriver.next();
        assertTrue(String.valueOf(address), address instanceof EditUserAddressActivity);
        AppDriver.click(address, R.id.tv_edit_save);
        AppDriver.type(address, R.id.et_name, "王小花");
        AppDriver.type(address, R.id.et_mobile, phone);
        AppDriver.type(address, R.id.et_address, "天河路100号");
        AppDriver.click(address, R.id.tv_pcd);
        // Turning the province wheel first reloads the city and district wheels; province 18, city
        // 2 and district 2 of the area data give 广东省 深圳市 南山区.
        turn(address, R.id.id_province, 18);
        turn(address, R.id.id_city, 2);
        turn(address, R.id.id_district, 2);
        AppDriver.click(address, R.id.tv_ok);
        assertEquals("广东省 深圳市 南山区", AppDriver.text(address, R.id.tv_pcd));
        AppDriver.click(address, R.id.tv_edit_save);

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JSONObject saved = backend.store.user(UserSession.uid).optJSONObject("addr");
        assertEquals("王小花", saved.optString("name"));
        assertEquals("广东省#深圳市#南山区", saved.optString("pcd"));
        // Finishing and reopening shows that a new screen loads the saved values.
        address.finish();
        AppDriver.click(info, R.id.rl_address);
        Activity again = AppDriver.next();
        assertEquals("王小花", AppDriver.text(again, R.id.et_name));
        assertEquals(phone, AppDriver.text(again, R.id.et_mobile));
        assertEquals("广东省 深圳市 南山区", AppDriver.text(again, R.id.tv_pcd));
        assertEquals("天河路100号", AppDriver.text(again, R.id.et_address));
    }

    @Test
    public void stageIsChangedThroughTheStageChoice() {
        Activity main = signedInMain(freshPhone());
        tap(myTab(main), R.id.ll_user);
        Activity info = AppDriver.next();
        // newUser's due date 100 days ahead gives 180 days of pregnancy, 25 completed weeks, which
        // getStageCode counts as stage 2, 孕中期.
        assertEquals("孕中期", AppDriver.text(info, R.id.tv_type));
        AppDriver.click(info, R.id.rl_type);
        Activity stage = AppDriver.next();
        assertTrue(String.valueOf(stage), stage instanceof DefaultActivity);
        AppDriver.click(stage, R.id.tv_beiyun);

        assertTrue(stage.isFinishing());
        assertEquals(3, backend.store.user(UserSession.uid).optInt("s"));
        assertEquals("备孕", AppDriver.text(info, R.id.tv_type));
        // Once the stage is preparing, with no date to show, the birth date row is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.rl_birth).getVisibility());
    }

    /**
     * The server record is changed outside the app, so only a reload can bring the new values in.
     */
    @Test
    public void pullToRefreshReloadsTheUserFromTheServer() throws Exception {
        Activity main = signedInMain(freshPhone());
        View my = myTab(main);
        JSONObject user = backend.store.user(UserSession.uid);
        user.put("n", "服务器改的名字" + fresh).put("a", "浙江省#杭州市#西湖区");
        // pull drags 800 px down from near the layout's top, which the test expects to start a
        // refresh.
        pull(my.findViewById(R.id.swipeToLoadLayout));

        assertEquals("服务器改的名字" + fresh, text(my, R.id.tv_nick));
        assertTrue(text(my, R.id.tv_status), text(my, R.id.tv_status).startsWith("浙江省 杭州市 西湖区"));
        // The area is also stored in the preferences under USER_AREA in its # form.
        assertEquals("浙江省#杭州市#西湖区", prefs().getString("USER_AREA", ""));
    }

    @Test
    public void myTabRowsOpenTheirScreens() {
        Activity main = signedInMain(freshPhone());
        View my = myTab(main);
        // Each row id paired with the screen it must start; ll_user and rl_user_info both open the
        // profile.
        Object[][] rows = {
                {R.id.iv_config, ConfigActivity.class}, {R.id.ll_user, MyInfoActivity.class},
                {R.id.rl_user_info, MyInfoActivity.class}, {R.id.rl_publish, MySendThreadActivity.class},
                {R.id.rl_reply_thread, MyReplyThreadActivity.class}, {R.id.rl_wdsc, FavActivity.class},
                {R.id.rl_wdjf, MyJifenActivity.class}, {R.id.rl_wdfl, MyFuliActivity.class},
                {R.id.rl_tool, ToolsActivity.class}, {R.id.rl_invate, InvateActivity.class}};
        for (Object[] row : rows) {
            tap(my, (Integer) row[0]);
            // nextStarted takes intents off the queue one at a time, so each tap is matched to its
            // own start.
            assertEquals(((Class<?>) row[1]).getName(), nextStarted().getComponent().getClassName());
        }
    }

    /**
     * Sharing to WeChat closes the popup, passes through WXEntryActivity, which finishes for any
     * answer that is not a sign-in, and adds 5 points.
     */
    @Test
    public void shareAppFromMyTabSharesAndReportsThePointsTask() {
        Activity main = signedInMain(freshPhone());
        View my = myTab(main);
        int before = backend.store.user(UserSession.uid).optInt("score");
        tap(my, R.id.rl_share);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_weixin).performClick();
        AppDriver.settle();

        assertFalse(popup.isShowing());
        Activity entry = AppDriver.next();
        assertTrue(String.valueOf(entry), entry instanceof WXEntryActivity);
        assertTrue(entry.isFinishing());
        assertEquals(before + 5, backend.store.user(UserSession.uid).optInt("score"));
    }

    // ---- rules and error paths ----

    @Test
    public void loginRefusesEmptyAndMalformedFieldsAndShowsTheServersMessage() {
        // The checks run in this order: empty phone, a 10-digit phone refused as malformed, empty
        // password, then the server's refusal of a wrong password.
        Activity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), BeforeLoginActivity.class));
        AppDriver.click(login, R.id.tv_login);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        AppDriver.type(login, R.id.et_phone, "1380013800");
        AppDriver.click(login, R.id.tv_login);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        AppDriver.type(login, R.id.et_phone, "13800138000");
        AppDriver.click(login, R.id.tv_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        AppDriver.type(login, R.id.et_pwd, "wrong1");
        AppDriver.click(login, R.id.tv_login);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());

        // A refused login leaves no token and keeps the screen open.
        assertEquals("", UserSession.token);
        assertFalse(login.isFinishing());
    }

    @Test
    public void loggedOutMyTabRowsAskForALoginFirst() {
        // Logged out, the user and invite rows are hidden, four rows send the user to the login
        // screen, and tools opens directly.
        Activity main = startMain();
        View my = myTab(main);
        assertEquals(View.GONE, my.findViewById(R.id.ll_user).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.rl_invate).getVisibility());
        for (int id : new int[]{R.id.rl_publish, R.id.rl_reply_thread, R.id.rl_wdsc, R.id.rl_wdjf}) {
            tap(my, id);
            assertEquals(BeforeLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        tap(my, R.id.rl_tool);
        assertEquals(ToolsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signUpRefusesAShortPasswordAndOffersRecoveryForAKnownPhone() {
        // A 5-character password is refused locally, before any screen starts.
        Activity register = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        AppDriver.type(register, R.id.et_phone, freshPhone());
        AppDriver.type(register, R.id.et_pwd, "12345");
        AppDriver.click(register, R.id.tv_register_now);
        assertEquals("密码至少需要6位", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // An already registered phone shows a dialog whose positive button leads to password
        // recovery.
        AppDriver.type(register, R.id.et_phone, "13800138000");
        AppDriver.type(register, R.id.et_pwd, "123456");
        AppDriver.click(register, R.id.tv_register_now);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(FindPwdActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void smsCodeStepRefusesAWrongCodeAndResendsAfterTheCountdown() {
        Activity register = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        String phone = freshPhone();
        AppDriver.type(register, R.id.et_phone, phone);
        AppDriver.type(register, R.id.et_pwd, "abc123");
        AppDriver.click(register, R.id.tv_register_now);
        Activity code = AppDriver.next();
        // Reaching the code screen has sent a code and starts a countdown that already reads 59s.
        assertEquals("59s", AppDriver.text(code, R.id.tv_send_code));
        AppDriver.click(code, R.id.tv_register_now);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        AppDriver.type(code, R.id.et_code, "000000");
        AppDriver.click(code, R.id.tv_register_now);
        assertEquals("您输入的验证码不正确", ShadowToast.getTextOfLatestToast());
        // No account exists until the correct code is given.
        assertNull(backend.store.find("users", "m", DesUtil.encrypt(phone)));

        int sent = backend.store.table("sms").length();
        AppDriver.click(code, R.id.tv_send_code);
        assertEquals("no resend while the countdown runs", sent, backend.store.table("sms").length());
        // After 60 seconds of idle time the button reads 重新获取, and a tap then sends exactly one
        // more SMS and restarts the countdown at 59s.
        AppDriver.idle(Duration.ofSeconds(60));
        assertEquals("重新获取", AppDriver.text(code, R.id.tv_send_code));
        AppDriver.click(code, R.id.tv_send_code);
        assertEquals(sent + 1, backend.store.table("sms").length());
        assertEquals("59s", AppDriver.text(code, R.id.tv_send_code));
        AppDriver.type(code, R.id.et_code, smsCode(phone));
        AppDriver.click(code, R.id.tv_register_now);
        assertTrue(backend.store.find("users", "m", DesUtil.encrypt(phone)) != null);
    }

    @Test
    public void passwordRecoveryRefusesAnUnknownPhoneAndAShortPassword() {
        // The length check comes before the phone lookup, so a short password is refused even for
        // an unknown phone.
        Activity find = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), FindPwdActivity.class));
        AppDriver.type(find, R.id.et_phone, freshPhone());
        AppDriver.type(find, R.id.et_pwd, "123");
        AppDriver.click(find, R.id.tv_nextstep);
        assertEquals("密码至少需要6位", ShadowToast.getTextOfLatestToast());
        AppDriver.type(find, R.id.et_pwd, "123456");
        AppDriver.click(find, R.id.tv_nextstep);
        assertEquals("手机号不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void nickRefusesEmptyAndReservedNames() {
        signedInMain(freshPhone());
        String before = UserSession.nick;
        Activity nick = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), UpdateNickActivity.class));
        assertEquals(before, AppDriver.text(nick, R.id.et_nick));
        // A nick of spaces only counts as empty.
        AppDriver.type(nick, R.id.et_nick, "  ");
        AppDriver.click(nick, R.id.tv_save);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        AppDriver.type(nick, R.id.et_nick, "我是客服");
        AppDriver.click(nick, R.id.tv_save);
        assertEquals("昵称不符合要求", ShadowToast.getTextOfLatestToast());

        assertFalse(nick.isFinishing());
        // Neither refusal reaches the server: the stored nick stays as it was.
        assertEquals(before, backend.store.user(UserSession.uid).optString("n"));
    }

    @Test
    public void areaWheelsFollowTheChosenProvinceAndMunicipalitiesDropTheCity() {
        Activity main = signedInMain(freshPhone());
        tap(myTab(main), R.id.ll_user);
        Activity info = AppDriver.next();
        AppDriver.click(info, R.id.rl_area);
        Activity area = AppDriver.next();
        AppDriver.settle();
        // Province 0 is 北京市 and district 5 is 海淀区; the city wheel is left where the province turn
        // put it.
        turn(area, R.id.id_province, 0);
        turn(area, R.id.id_district, 5);
        AppDriver.click(area, R.id.tv_ok);

        // The saved value repeats the municipality as its city, while the displayed area drops the
        // repeat.
        assertEquals("北京市#北京市#海淀区", backend.store.user(UserSession.uid).optString("a"));
        assertEquals("北京市 海淀区", AppDriver.text(info, R.id.tv_area));
    }

    @Test
    public void addressRefusesAWrongMobileAndAMissingArea() {
        Activity main = signedInMain(freshPhone());
        Activity address = AppDriver.start(new Intent(main, EditUserAddressActivity.class));
        // The form starts disabled; the first tap on the save button turns editing on.
        assertFalse(address.findViewById(R.id.et_name).isEnabled());
        AppDriver.click(address, R.id.tv_edit_save);
        AppDriver.type(address, R.id.et_name, "王小花");
        AppDriver.type(address, R.id.et_mobile, "12345");
        AppDriver.type(address, R.id.et_address, "天河路100号");
        AppDriver.click(address, R.id.tv_edit_save);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        AppDriver.type(address, R.id.et_mobile, "13912345678");
        AppDriver.click(address, R.id.tv_edit_save);
        // Once the mobile is valid, the missing province, city and district is the next refusal,
        // and no address is saved.
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        assertNull(backend.store.user(UserSession.uid).optJSONObject("addr"));
    }

    // ---- helpers ----

    private static String freshPhone() {
        // Example: the first call gives 15012340001. Phones stay 11 digits for 9999 calls; after
        // that %04d widens and the number gets 12.
        return String.format("1501234%04d", ++fresh);
    }

    /** A user of the backend with this phone and password, pregnant (due in 100 days). */
    private static JSONObject newUser(String phone, String password) {
        long uid = backend.store.newId();
        JSONObject user;
        try {
            // s 1 with b as the due date makes the user pregnant; 100L keeps the product long,
            // since 100 * 24 * 3600 * 1000 = 8,640,000,000 is beyond int.
            user = new JSONObject()
                .put("uid", uid).put("m", DesUtil.encrypt(phone)).put("p", Md5Util.md5Hex(password))
                .put("n", "用户" + phone.substring(7)).put("i", "").put("a", "").put("iv", "E" + uid)
                .put("openid", "").put("s", 1).put("b", System.currentTimeMillis() + 100L * 24 * 3600 * 1000)
                .put("score", 0);
        } catch (org.json.JSONException e) {
            // put declares JSONException, which these values do not trigger; it is rethrown
            // unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        // Added straight to the users table, so the account exists without going through sign-up.
        backend.store.table("users").put(user);
        return user;
    }

    /** Signs a new user in through the login screen and opens the main screen it starts. */
    private static Activity signedInMain(String phone) {
        newUser(phone, "pass123");
        // Uses the same password newUser stored, so the login succeeds.
        AppDriver.signIn(phone, "pass123");
        Activity main = AppDriver.next();
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        return main;
    }

    private static Activity startMain() {
        return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Opens the My tab and returns its view. */
    private static View myTab(Activity main) {
        // The tab is selected first, so MyFragment is among the fragments by the time they are
        // searched.
        AppDriver.click(main, R.id.rb_my);
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no My tab");
    }

    private static void tap(View root, int id) {
        // Settling after the click puts started screens and posted work in place before the next
        // step.
        root.findViewById(id).performClick();
        AppDriver.settle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk the started
        // screens in order.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("nothing started");
        }
        return next;
    }

    private static android.content.SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, and "eask" is the file the app keeps its login and profile
        // values in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("eask", 0);
    }

    /** The last SMS code the backend sent to a phone. */
    private static String smsCode(String phone) {
        JSONArray sms = backend.store.table("sms");
        // Scans from the newest row, so after a resend the latest code wins.
        for (int i = sms.length() - 1; i >= 0; i--) {
            if (phone.equals(sms.optJSONObject(i).optString("phone"))) {
                return sms.optJSONObject(i).optString("code");
            }
        }
        throw new AssertionError("no SMS to " + phone);
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    private static void returnResult(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        // The result is delivered by hand, with the intent that started the finished screen and
        // the code and data it set.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppDriver.settle();
    }

    /** Turns a wheel to an item (places in assets/province_data.xml), as a user's scroll would. */
    private static void turn(Activity activity, int id, int item) {
        ((WheelView) activity.findViewById(id)).setCurrentItem(item);
    }

    /** Drags the pull-to-refresh layout down from its top. */
    private static void pull(View layout) {
        // All events share downTime t and MOVE times are t + y, so the finger goes from y 10
        // through six moves of 150 px (60 to 810) and lifts at t + 900.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 810; y += 150) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 810, 0));
        AppDriver.settle();
    }

    private static File jpeg(File file, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Fills the bitmap with one color and writes it at JPEG quality 90, creating the parent
        // directory first.
        bitmap.eraseColor(0xFFFF6F91);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static byte[] get(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // try-with-resources closes the response once its body is read.
            return response.body().bytes();
        }
    }

    /** Runs the app until a condition holds (work on the app's own threads included), at most 15 s. */
    private static void waitFor(BooleanSupplier condition) {
        // 15 s limit; settle runs between checks so results that the app's background work posts
        // back to the main thread can land.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            AppDriver.settle();
        }
    }
}
