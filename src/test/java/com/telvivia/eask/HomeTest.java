/*
 * Drives the app end to end under Robolectric, from the launcher through the splash, guide, stage
 * choice, home tab, message polling, reminders, settings and crash handling, checking screens,
 * saved preferences and the test server's records. Most tests create a server user with newUser,
 * log in with signIn or mainSignedIn, then move through screens with AppDriver and the row, pick,
 * pull and clickText helpers. The preferences file "eask", the static phone counter and
 * backend.store are shared across tests. Tests that change the store's seed put the old value back
 * in a finally block so later tests see the usual data.
 */
package com.telvivia.eask;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvivia.eask.activity.BaikeActivity;
import com.telvivia.eask.activity.BbsMsgActivity;
import com.telvivia.eask.activity.BeforeLoginActivity;
import com.telvivia.eask.activity.ChiActivity;
import com.telvivia.eask.activity.ConfigActivity;
import com.telvivia.eask.activity.DefaultActivity;
import com.telvivia.eask.activity.ExpertDetailActivity;
import com.telvivia.eask.activity.GuideActivity;
import com.telvivia.eask.activity.HaveBabyInitActivity;
import com.telvivia.eask.activity.MainActivity;
import com.telvivia.eask.activity.PregnantInitActivity;
import com.telvivia.eask.activity.PregnantInitCalcTimeActivity;
import com.telvivia.eask.activity.ProtolActivity;
import com.telvivia.eask.activity.ResultListActivity;
import com.telvivia.eask.activity.SplashActivity;
import com.telvivia.eask.activity.TingV2Activity;
import com.telvivia.eask.activity.ToolsActivity;
import com.telvivia.eask.activity.ViewSourcePageActivity;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.application.killSelfService;
import com.telvivia.eask.fragment.MainFragment;
import com.telvivia.eask.notify.NewMessagePoller;
import com.telvivia.eask.receiver.AlarmReceiver;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.DesUtil;
import com.telvivia.eask.util.Md5Util;
import com.telvivia.eask.util.PregnancyDateUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNumberPicker;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Start, onboarding, stage choice, the home tab, reminders and settings, from the app's start. */
public class HomeTest extends AppTest {
    /**
     * Milliseconds in one day, 86,400,000. It is a long, so bDays * DAY in newUser is computed as
     * a long: 100 days is 8,640,000,000 ms, which would overflow an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Static rather than per instance, because JUnit creates a new instance for each test method;
     * it keeps each test's phone number different from the others.
     */
    private static int phones = 0;

    // ---- 1. splash ----

    @Test
    public void splashCachesTheDaysAdAndLeadsToTheGuideOnFirstRun() throws Exception {
        Activity splash = AppDriver.launch();
        AppDriver.settle();
        // Whole days since the epoch, found by integer division by DAY; for example 172,800,000 ms
        // gives day 2. The app is expected to store this same day number under "adDate".
        int today = (int) (System.currentTimeMillis() / DAY);
        assertEquals(today, prefs().getInt("adDate", -1));
        // The seeded ad list has two entries, so the cached JSON must hold both of them under
        // "ad".
        assertEquals(2, new JSONObject(prefs().getString("adJson", "")).getJSONArray("ad").length());
        // Waits up to ten seconds of simulated time for the splash to move on by itself, without a
        // tap on skip.
        Activity next = AppDriver.follow(splash, Duration.ofSeconds(10));
        assertTrue("the ad picture is drawn", ((ImageView) splash.findViewById(R.id.splash_ad)).getDrawable() != null);
        // On a first run "isGuide" is unset, so the splash must lead to the guide and not to the
        // main screen.
        assertEquals(GuideActivity.class, next.getClass());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashUsesTodaysCachedAdAndFetchesAgainOnANewDayUnlessTheAnswerFailed() throws Exception {
        // The first launch fills the cache with today's ads; the skip click only ends the splash
        // wait.
        AppDriver.launch().findViewById(R.id.splash_skip).performClick();
        AppDriver.settle();
        String cached = prefs().getString("adJson", "");
        JSONArray ads;
        // Every access to backend.store in this class holds the store's lock.
        synchronized (backend.store) {
            ads = backend.store.seed.getJSONArray("splash_ads");
            // Swapping "spring" for "summer" makes a fresh fetch tell itself apart from the cached
            // JSON.
            backend.store.seed.put("splash_ads", new JSONArray(ads.toString().replace("spring", "summer")));
        }
        try {
            AppDriver.launch();
            AppDriver.settle();
            // The cache is still dated today, so the relaunch must not replace it even though the
            // server now answers differently.
            assertEquals(cached, prefs().getString("adJson", ""));
            int yesterday = prefs().getInt("adDate", 0) - 1;
            // Setting the stored day back by one makes the cache look stale, so the next launch
            // has to fetch again.
            prefs().edit().putInt("adDate", yesterday).commit();
            AppDriver.launch();
            AppDriver.settle();
            assertTrue(prefs().getString("adJson", "").contains("summer"));

            prefs().edit().putInt("adDate", yesterday).commit();
            synchronized (backend.store) {
                // With an empty ad list from the server, the checks that follow expect both the
                // stale date and the old "summer" JSON to stay as they are.
                backend.store.seed.put("splash_ads", new JSONArray());
            }
            AppDriver.launch();
            AppDriver.settle();
            assertEquals(yesterday, prefs().getInt("adDate", 0));
            assertTrue(prefs().getString("adJson", "").contains("summer"));
        } finally {
            // Puts the original ad array back even when an assertion failed, so later tests see
            // the seeded ads.
            synchronized (backend.store) {
                backend.store.seed.put("splash_ads", ads);
            }
        }
    }

    @Test
    public void splashSkipLeavesAtOnceAndRoutesByLoginAndStage() throws Exception {
        Activity splash = AppDriver.launch();
        AppDriver.click(splash, R.id.splash_skip);
        assertEquals(GuideActivity.class, AppDriver.next().getClass());
        // With the guide marked as seen, each later skip leads straight to a screen chosen by
        // login state and stage.
        prefs().edit().putBoolean("isGuide", true).commit();

        // Nobody is logged in here, so the main screen opens in its default mode, which is flagged
        // by "isDefault".
        Intent guest = skip();
        assertEquals(MainActivity.class.getName(), guest.getComponent().getClassName());
        assertTrue(guest.getBooleanExtra("isDefault", false));

        // A user with stage 1 and a date 100 days ahead goes to the main screen without the
        // default flag.
        signIn(newUser(1, 100));
        Intent staged = skip();
        assertEquals(MainActivity.class.getName(), staged.getComponent().getClassName());
        assertFalse(staged.getBooleanExtra("isDefault", false));

        // Stage 0 means no stage has been chosen yet, so the user is sent to the stage choice with
        // "isShowLogin" set.
        signIn(newUser(0, 0));
        Intent unstaged = skip();
        assertEquals(DefaultActivity.class.getName(), unstaged.getComponent().getClassName());
        assertTrue(unstaged.getBooleanExtra("isShowLogin", false));
    }

    // ---- 2. guide ----

    @Test
    public void guideDotsFollowThePagesAndLeavingOpensMainForGood() {
        AppDriver.click(AppDriver.launch(), R.id.splash_skip);
        Activity guide = AppDriver.next();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        ViewGroup dots = guide.findViewById(R.id.ll_progress);
        // There is one dot for each guide page.
        assertEquals(pager.getAdapter().getCount(), dots.getChildCount());
        pager.setCurrentItem(2);
        // Lets the pager's page-change callback run before the dot backgrounds are read.
        AppDriver.idle(Duration.ofMillis(500));
        // Drawables loaded separately are different objects but share a constant state, so the
        // dots are compared through their constant states.
        Object current = guide.getResources().getDrawable(R.drawable.cylcyer_guide_current).getConstantState();
        assertEquals(current, dots.getChildAt(2).getBackground().getConstantState());
        assertNotEquals(current, dots.getChildAt(0).getBackground().getConstantState());

        AppDriver.click(guide, R.id.tv_tiyan);
        // Leaving the guide stores "isGuide", which is what sends later launches past it.
        assertTrue(prefs().getBoolean("isGuide", false));
        assertEquals(MainActivity.class, AppDriver.next().getClass());
        assertTrue(guide.isFinishing());
    }

    // ---- 3. stage choice ----

    @Test
    public void preparingIsSavedOnTheServerThenMainOpens() throws Exception {
        JSONObject user = newUser(0, 0);
        signIn(user);
        Activity choice = AppDriver.next();
        assertEquals(DefaultActivity.class, choice.getClass());
        AppDriver.click(choice, R.id.tv_beiyun);
        // newUser put this same JSONObject into the server's users table, and org.json keeps the
        // reference, so the server's update shows up on it. Choosing preparing must set stage 3 on
        // the server and in the session.
        assertEquals(3, user.getInt("s"));
        assertEquals(3, UserSession.userType);
        assertEquals(MainActivity.class, AppDriver.next().getClass());
    }

    @Test
    public void pregnantWithAPickedDueDateIsSavedOnTheServer() throws Exception {
        JSONObject user = newUser(0, 0);
        signIn(user);
        Activity choice = AppDriver.next();
        AppDriver.click(choice, R.id.tv_pregnant);
        Activity init = AppDriver.next();
        assertEquals(PregnantInitActivity.class, init.getClass());
        Calendar due = Calendar.getInstance();
        // A due date 100 days ahead is picked on the wheels.
        due.add(Calendar.DATE, 100);
        pick(init, due);
        assertEquals(PregnancyDateUtils.formatDate(due.getTime(), "yyyy年MM月dd日"), AppDriver.text(init, R.id.tv_rili));
        clickText(init, "确定");
        assertEquals(1, user.getInt("s"));
        // Only the calendar day is compared; the stored milliseconds can carry a different time of
        // day than the picked Calendar.
        assertEquals(PregnancyDateUtils.formatDate(due.getTime(), "yyyyMMdd"),
                PregnancyDateUtils.formatDate(user.getLong("b"), "yyyyMMdd"));
        assertEquals(MainActivity.class, AppDriver.next().getClass());
    }

    @Test
    public void dueDateComputedFromTheLastPeriodIsSavedAndClosesBothScreens() throws Exception {
        JSONObject user = newUser(0, 0);
        signIn(user);
        AppDriver.click(AppDriver.next(), R.id.tv_pregnant);
        Activity init = AppDriver.next();
        // The link to the last-period calculator has no id, so it is found by its text.
        clickText(init, "不知道预产期？用末次月经计算");
        // The request intent is read before AppDriver.next opens the calculator, because it is
        // needed later to hand the result back to the first screen by hand.
        Intent request = shadowOf(init).peekNextStartedActivityForResult().intent;
        Activity calc = AppDriver.next();
        assertEquals(PregnantInitCalcTimeActivity.class, calc.getClass());
        Calendar period = Calendar.getInstance();
        period.add(Calendar.DATE, -30);
        pick(calc, period);
        Calendar due = (Calendar) period.clone();
        // The expected due date is the last period plus 280 days; a period 30 days ago gives a due
        // date 250 days from now.
        due.add(Calendar.DATE, 280);
        assertEquals(PregnancyDateUtils.formatDate(due.getTime(), "yyyy年MM月dd日"), AppDriver.text(calc, R.id.tv_rili));
        AppDriver.click(calc, R.id.tv_ok);
        assertEquals(1, user.getInt("s"));
        assertEquals(PregnancyDateUtils.formatDate(due.getTime(), "yyyyMMdd"),
                PregnancyDateUtils.formatDate(user.getLong("b"), "yyyyMMdd"));
        assertEquals(Activity.RESULT_OK, shadowOf(calc).getResultCode());
        // Robolectric does not pass results between activities on its own, so RESULT_OK is
        // delivered here; the first screen must then finish too.
        shadowOf(init).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(init.isFinishing());
    }

    @Test
    public void haveBabyWithItsBirthdayIsSavedOnTheServer() throws Exception {
        JSONObject user = newUser(0, 0);
        signIn(user);
        AppDriver.click(AppDriver.next(), R.id.tv_have_baby);
        Activity init = AppDriver.next();
        assertEquals(HaveBabyInitActivity.class, init.getClass());
        Calendar birthday = Calendar.getInstance();
        // A birthday 45 days ago; choosing have-baby must store stage 2 with this day.
        birthday.add(Calendar.DATE, -45);
        pick(init, birthday);
        AppDriver.click(init, R.id.tv_ok);
        assertEquals(2, user.getInt("s"));
        assertEquals(PregnancyDateUtils.formatDate(birthday.getTime(), "yyyyMMdd"),
                PregnancyDateUtils.formatDate(user.getLong("b"), "yyyyMMdd"));
        assertEquals(MainActivity.class, AppDriver.next().getClass());
    }

    /** The stage screens opened while logged out (the session can end while the choice is open). */
    @Test
    public void stageScreensRefuseAnUnpickedDateAndKeepALoggedOutChoiceLocally() {
        // The screen is started directly, with no session, as if the login ended while the choice
        // was open.
        Activity baby = AppDriver.start(new Intent(app(), HaveBabyInitActivity.class));
        AppDriver.click(baby, R.id.tv_ok);
        // Tapping OK before any wheel is turned must show a toast and leave the screen open.
        assertEquals("请选择宝宝生日", ShadowToast.getTextOfLatestToast());
        assertFalse(baby.isFinishing());

        Activity init = AppDriver.start(new Intent(app(), PregnantInitActivity.class));
        clickText(init, "确定");
        assertEquals("请选择预产期", ShadowToast.getTextOfLatestToast());
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 200);
        pick(init, due);
        clickText(init, "确定");
        // Without a session the choice is kept in preferences, as "USER_TYPE" and "BABY_BIRTH",
        // and the login screen follows.
        assertEquals(1, prefs().getInt("USER_TYPE", 0));
        assertEquals(PregnancyDateUtils.formatDate(due.getTime(), "yyyyMMdd"),
                PregnancyDateUtils.formatDate(prefs().getLong("BABY_BIRTH", 0), "yyyyMMdd"));
        assertEquals(BeforeLoginActivity.class, AppDriver.next().getClass());
    }

    @Test
    public void leavingTheStageChoiceReachedAtTheStartSignsOutToTheLoginScreen() throws Exception {
        signIn(newUser(0, 0));
        // The guide is marked as seen so that the skip leads, for a stage-0 user, straight to the
        // stage choice.
        prefs().edit().putBoolean("isGuide", true).commit();
        AppDriver.click(AppDriver.launch(), R.id.splash_skip);
        Activity choice = AppDriver.next();
        assertEquals(DefaultActivity.class, choice.getClass());
        AppDriver.click(choice, R.id.iv_back);
        assertTrue(choice.isFinishing());
        // Going back from the stage choice ends the session, which leaves an empty token.
        assertEquals("", UserSession.token);
        Intent login = started();
        assertEquals(BeforeLoginActivity.class.getName(), login.getComponent().getClassName());
        // "cancelExit" is expected on the login intent opened from this path.
        assertTrue(login.getBooleanExtra("cancelExit", false));
    }

    // ---- 4. main screen and home tab ----

    @Test
    public void tabsSwitchAndTheHomeTabShowsTheStageKeywordsGuideExpertAndThreads() throws Exception {
        MainActivity main = mainSignedIn(newUser(1, 100));
        MainFragment home = home(main);
        // Home list rows by position: 0 keywords, 1 tool shortcuts, 2 expert card, 3 guide card,
        // and from 5 on the hot threads, so row 5 shows the first item.
        assertEquals("唐筛", text(row(home, 0), R.id.tv1));
        assertEquals("胎教音乐", text(row(home, 1), R.id.tv_tool_ting));
        assertFalse(text(row(home, 2), R.id.tv_expert_title).isEmpty());
        assertEquals("孕期指南", text(row(home, 3), R.id.tv_zhinan_label));
        assertFalse(text(row(home, 3), R.id.tv_zhinan_title).isEmpty());
        assertTrue(text(row(home, 5), R.id.tv_title).contains(home.items.get(0).getString("tt")));
        // The first page holds ten threads and more are expected.
        assertEquals(10, home.items.size());
        assertTrue(home.hasMore);

        // Each tab is paired with the pager page at the same index. rb_sy comes last, so the home
        // page is current when the loop ends.
        int[] tabs = {R.id.rb_ask, R.id.rb_bbs, R.id.rb_my, R.id.rb_sy};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            AppDriver.click(main, tabs[i]);
            assertEquals(pages[i], main.viewpager.getCurrentItem());
        }
    }

    @Test
    public void keywordsRotateOnReturningToHomeAndATapSearchesThem() throws Exception {
        MainFragment home = home(mainSignedIn(newUser(1, 100)));
        MainActivity main = (MainActivity) home.getActivity();
        // Six keywords are shown. Leaving and coming back puts two new keywords in front and drops
        // the last two: the list below starts with two new terms followed by the first four of
        // this one.
        assertEquals("[\"唐筛\",\"四维彩超\",\"糖耐量试验\",\"孕期补钙\",\"胎动\",\"腿抽筋\"]", home.currentKeywords.toString());
        AppDriver.click(main, R.id.rb_ask);
        AppDriver.click(main, R.id.rb_sy);
        assertEquals("[\"妊娠纹\",\"孕中期运动\",\"唐筛\",\"四维彩超\",\"糖耐量试验\",\"孕期补钙\"]", home.currentKeywords.toString());
        View chip = row(home, 0).findViewById(R.id.tv1);
        assertEquals("妊娠纹", ((TextView) chip).getText().toString());
        chip.performClick();
        Intent search = started();
        assertEquals(ResultListActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("妊娠纹", search.getStringExtra("keyword"));
        // The search opened from a keyword chip carries "from" set to 1.
        assertEquals(1, search.getIntExtra("from", 0));
        AppDriver.click(main, R.id.main_input);
        // The search box opens the same search screen with no keyword.
        assertNull(started().getStringExtra("keyword"));
    }

    @Test
    public void guideCardChangesAndOpensItsPageAndTheExpertCardOpensTheExpert() throws Exception {
        MainFragment home = home(mainSignedIn(newUser(1, 100)));
        View guide = row(home, 3);
        String first = text(guide, R.id.tv_zhinan_title);
        assertFalse(first.isEmpty());
        // "change" must load a different guide; settle lets the answer arrive before the row is
        // read again.
        guide.findViewById(R.id.tv_zhinan_change).performClick();
        AppDriver.settle();
        guide = row(home, 3);
        assertNotEquals(first, text(guide, R.id.tv_zhinan_title));
        JSONObject shown;
        synchronized (backend.store) {
            // The shown guide is looked up in the server store by its title, to read its link and
            // view count.
            shown = backend.store.find("baike_guides", "t", text(guide, R.id.tv_zhinan_title));
        }
        int views = shown.optInt("vn");
        guide.findViewById(R.id.main_zhinan_area).performClick();
        AppDriver.settle();
        Intent page = started();
        assertEquals(ViewSourcePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(shown.getString("u"), page.getStringExtra("sourceUrl"));
        // Opening the guide must raise its server view count "vn" by exactly one.
        assertEquals(views + 1, shown.optInt("vn"));

        View expert = row(home, 2);
        assertFalse(text(expert, R.id.tv_expert_title).isEmpty());
        expert.findViewById(R.id.main_zjs_area).performClick();
        Intent detail = started();
        assertEquals(ExpertDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(home.expertId, detail.getIntExtra("id", -1));
        // The expert's ask button switches the main pager to the ask page, 1.
        expert.findViewById(R.id.tv_zjs_ask).performClick();
        AppDriver.settle();
        assertEquals(1, ((MainActivity) home.getActivity()).viewpager.getCurrentItem());
    }

    @Test
    public void hotThreadsRefreshOnAPullAndPageToTheEnd() throws Exception {
        MainFragment home = home(mainSignedIn(newUser(1, 100)));
        assertEquals(10, home.items.size());
        synchronized (backend.store) {
            // The title of the first thread is changed on the server, so a refresh can be told
            // apart from the cached list.
            backend.store.find("threads", "id", home.items.get(0).getLong("i")).put("tt", "刷新后的标题");
        }
        pull(home.getView().findViewById(R.id.swipeToLoadLayout));
        assertEquals("刷新后的标题", home.items.get(0).getString("tt"));

        RecyclerView list = home.getView().findViewById(R.id.swipe_target);
        scrollToEnd(list);
        // Scrolling to the end loads the last two threads, 12 in all, and clears hasMore; a second
        // scroll must not add any more.
        assertEquals(12, home.items.size());
        assertFalse(home.hasMore);
        scrollToEnd(list);
        assertEquals(12, home.items.size());
    }

    @Test
    public void toolShortcutsOpenTheirScreens() throws Exception {
        MainFragment home = home(mainSignedIn(newUser(1, 100)));
        View tools = row(home, 1);
        int[] ids = {R.id.tv_tool_zsk, R.id.tv_tool_chi, R.id.tv_tool_ting, R.id.tv_tool_more};
        Class<?>[] screens = {BaikeActivity.class, ChiActivity.class, TingV2Activity.class, ToolsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            tools.findViewById(ids[i]).performClick();
            Intent opened = started();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // Only the music shortcut passes a title extra.
            if (ids[i] == R.id.tv_tool_ting) {
                assertEquals("胎教音乐", opened.getStringExtra("title"));
            }
        }
        // "more" on the hot-threads header switches to the forum page, 2.
        row(home, 4).findViewById(R.id.tv_rttj_more).performClick();
        AppDriver.settle();
        assertEquals(2, ((MainActivity) home.getActivity()).viewpager.getCurrentItem());
    }

    @Test
    public void statusPopupAndProfileRowChangeTheStage() throws Exception {
        // The due date is 10 days away, and the status popup is expected to be showing within 1.5
        // s of the main screen opening.
        JSONObject user = newUser(1, 10);
        MainActivity main = mainSignedIn(user);
        AppDriver.idle(Duration.ofMillis(1500));
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_config).performClick();
        Activity choice = AppDriver.next();
        assertEquals(DefaultActivity.class, choice.getClass());
        AppDriver.click(choice, R.id.tv_have_baby);
        Activity baby = AppDriver.next();
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.DATE, -3);
        pick(baby, birthday);
        AppDriver.click(baby, R.id.tv_ok);
        assertEquals(2, user.getInt("s"));
        // Saving the new stage closes both the date screen and the choice screen.
        assertTrue(baby.isFinishing());
        assertTrue(choice.isFinishing());
        // After the change to have-baby, the home tab's channel title and guide label follow the
        // new stage.
        assertEquals("睡前听听", home(main).channelTitle);
        assertEquals("育儿指南", text(row(home(main), 3), R.id.tv_zhinan_label));

        AppDriver.click(main, R.id.rb_my);
        // The same stage choice is reached a second time, from the profile row of the "my" tab.
        AppDriver.click(main, R.id.rl_user_info);
        Activity info = AppDriver.next();
        AppDriver.click(info, R.id.rl_type);
        choice = AppDriver.next();
        AppDriver.click(choice, R.id.tv_beiyun);
        assertEquals(3, user.getInt("s"));
        assertTrue(choice.isFinishing());
        assertEquals("备孕指南", text(row(home(main), 3), R.id.tv_zhinan_label));
    }

    // ---- 5. new-message polling and badges ----

    @Test
    public void newMessagesLightTheBadgesAndTheirNotificationOpensTheMessages() throws Exception {
        JSONObject user = newUser(1, 100);
        synchronized (backend.store) {
            // New-question and new-answer counts are set before login, so the first load already
            // lights both badges.
            user.put("qs", 1).put("as", 1);
        }
        MainActivity main = mainSignedIn(user);
        assertTrue(main.rb_ask.getTag() != null);
        assertTrue(main.rb_bbs.getTag() != null);
        // A lit badge is marked by a non-null tag and a red-dot top drawable.
        assertSame(drawable(R.drawable.wenwen_hongdian), main.rb_ask.getCompoundDrawables()[1].getConstantState());

        // Makes the poller run at once instead of waiting out its interval.
        wakePoller();
        // The poller's notification uses id 8888; tapping it must open the message list.
        Notification note = shadowOf(notifications()).getNotification(8888);
        assertEquals("e问答", shadowOf(note).getContentTitle().toString());
        note.contentIntent.send();
        AppDriver.idle(Duration.ofMillis(100));
        assertEquals(BbsMsgActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aNewAnswerAloneLightsOnlyTheAskBadgeAndPostsNoNotification() throws Exception {
        JSONObject user = newUser(1, 100);
        MainActivity main = mainSignedIn(user);
        assertNull(main.rb_ask.getTag());
        synchronized (backend.store) {
            // Only the answer count rises here, so only the ask badge may change and no
            // notification may be posted.
            user.put("qs", 1);
        }
        wakePoller();
        assertTrue(main.rb_ask.getTag() != null);
        assertNull(main.rb_bbs.getTag());
        assertNull(shadowOf(notifications()).getNotification(8888));
    }

    // ---- 6. reminders ----

    @Test
    public void guideRemindersAreScheduledAndTheirNotificationOpensTheGuidePage() throws Exception {
        // A first run through the guide to the main screen; settle lets the guide data arrive and
        // be cached under "zn_alerm_data".
        AppDriver.click(AppDriver.launch(), R.id.splash_skip);
        AppDriver.click(AppDriver.next(), R.id.tv_tiyan);
        AppDriver.next();
        AppDriver.settle();
        JSONArray guides = new JSONArray(prefs().getString("zn_alerm_data", "[]"));
        assertTrue(guides.length() > 0);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // Two reminder alarms are expected, one in the morning and one in the evening, each aimed
        // at AlarmReceiver with the clock action.
        assertEquals(2, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm morning = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            Intent fires = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmReceiver.class.getName(), fires.getComponent().getClassName());
            assertEquals("com.telvivia.eask.clock", fires.getAction());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // 10:xx in the morning (id 678) and 20:xx in the evening (876), an hour either way for a
            // daylight-saving change
            int hour = fires.getIntExtra("id", 0) == 678 ? 10 : 20;
            assertTrue(Math.abs(at.get(Calendar.HOUR_OF_DAY) - hour) <= 1);
            // Both alarms must lie in the future.
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            if (hour == 10) {
                morning = alarm;
            }
        }
        assertTrue(morning != null);

        // Firing the morning alarm must post notification 678, titled with one of the cached
        // guides.
        shadowOf(alarms).fireAlarm(morning);
        AppDriver.idle(Duration.ofMillis(100));
        Notification note = shadowOf(notifications()).getNotification(678);
        String title = shadowOf(note).getContentTitle().toString();
        String url = null;
        for (int i = 0; i < guides.length(); i++) {
            if (guides.getJSONObject(i).getString("t").equals(title)) {
                url = guides.getJSONObject(i).getString("u");
            }
        }
        assertTrue(title, url != null);
        // After firing there are still two alarms, so the fired reminder is scheduled again.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // The reminder tap goes through the splash to the main screen, which then opens the
        // guide's page.
        note.contentIntent.send();
        Activity splash = AppDriver.next();
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals(MainActivity.class, AppDriver.follow(splash, Duration.ofSeconds(10)).getClass());
        Intent page = started();
        assertEquals(ViewSourcePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("sourceUrl"));
    }

    // ---- 7. settings ----

    @Test
    public void settingsShowTheVersionAndOpenTheProtocolAndForumRules() throws Exception {
        Activity config = settings(mainSignedIn(newUser(1, 100)));
        AppDriver.click(config, R.id.rl_about);
        Activity about = AppDriver.next();
        // The about screen shows the app's version name, 1.0.
        assertEquals("版本信息：1.0", AppDriver.text(about, R.id.about_version));
        AppDriver.click(config, R.id.rl_protol);
        assertEquals(ProtolActivity.class.getName(), started().getComponent().getClassName());
        AppDriver.click(config, R.id.rl_bbsrule);
        Intent rules = started();
        assertEquals(ViewSourcePageActivity.class.getName(), rules.getComponent().getClassName());
        // Forum rules open in the web page screen, at a URL ending in the help path.
        assertTrue(rules.getStringExtra("sourceUrl").endsWith("/help/postrule.html"));
    }

    @Test
    public void feedbackIsSentToTheServerAndAnEmptyOneIsRefused() throws Exception {
        Activity config = settings(mainSignedIn(newUser(1, 100)));
        AppDriver.click(config, R.id.rl_feedback);
        Activity feedback = AppDriver.next();
        AppDriver.click(feedback, R.id.advice_sendBtn);
        // An empty feedback is refused with a toast and the screen stays open.
        assertEquals("请说两句吧", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        int before;
        synchronized (backend.store) {
            before = backend.store.table("feedback").length();
        }
        AppDriver.type(feedback, R.id.advice_edit, "希望增加孕期食谱");
        // The counter shows typed characters out of 500; the sample text has 8.
        assertEquals("8/500", AppDriver.text(feedback, R.id.advice_wordnum));
        AppDriver.click(feedback, R.id.advice_sendBtn);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        synchronized (backend.store) {
            JSONArray rows = backend.store.table("feedback");
            assertEquals(before + 1, rows.length());
            assertEquals("希望增加孕期食谱", rows.getJSONObject(rows.length() - 1).getString("c"));
            // The new server row holds the text and the app's uuid.
            assertEquals(BLYApplication.uuid, rows.getJSONObject(rows.length() - 1).getString("uu"));
        }
    }

    @Test
    public void updateCheckSaysCurrentForTheSameVersion() throws Exception {
        Activity config = settings(mainSignedIn(newUser(1, 100)));
        AppDriver.click(config, R.id.rl_update);
        assertEquals(View.VISIBLE, config.findViewById(R.id.tv_new_version).getVisibility());
        // With the same version on the server, the check only shows "latest version" inline and
        // opens no dialog.
        assertEquals("已是最新版本", AppDriver.text(config, R.id.tv_new_version));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedButNotInstalledUnlessSignedLikeTheApp() throws Exception {
        Activity config = settings(mainSignedIn(newUser(1, 100)));
        JSONObject current;
        synchronized (backend.store) {
            current = backend.store.seed.getJSONObject("update");
            // The update record is copied and raised to version 2, so the app sees a newer build.
            backend.store.seed.put("update", new JSONObject(current.toString()).put("verCode", 2).put("verName", "2.0")
                    .put("url", "http://files.example/apk/eask-2.0.apk"));
        }
        try {
            // 5000 zero bytes are uploaded to the test server, so the download has something to
            // fetch.
            HttpURLConnection upload = (HttpURLConnection) new URL(backend.url() + "/apk/eask-2.0.apk").openConnection();
            upload.setRequestMethod("PUT");
            upload.setDoOutput(true);
            upload.getOutputStream().write(new byte[5000]);
            assertEquals(200, upload.getResponseCode());
            // External storage is reported as mounted, so the storage check does not stop the
            // update.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

            AppDriver.click(config, R.id.rl_update);
            assertEquals(View.GONE, config.findViewById(R.id.tv_new_version).getVisibility());
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app().getString(R.string.soft_update_title), shadowOf(offer).getTitle().toString());
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppDriver.idle(Duration.ofMillis(100));
            // without storage access nothing is downloaded: access is asked for and the update offered again
            assertTrue(Arrays.asList(shadowOf(config).getLastRequestedPermission().requestedPermissions)
                    .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app().getString(R.string.soft_update_title), shadowOf(offer).getTitle().toString());
            // With the permission granted, the second accept starts the download.
            shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppDriver.idle(Duration.ofMillis(100));
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            ProgressBar bar = progress.findViewById(R.id.update_progress);
            // Settles at most 40 times, stopping early once the progress dialog closes.
            for (int i = 0; i < 40 && progress.isShowing(); i++) {
                AppDriver.settle();
            }
            assertFalse(progress.isShowing());
            // The bar must have reached at least 99 by the time the dialog closes; its value is
            // shown if the assertion fails.
            assertTrue(String.valueOf(bar.getProgress()), bar.getProgress() >= 99);
            // Drains every started intent and checks that none is a VIEW intent, so no install
            // screen was opened for the unsigned file.
            for (Intent opened = started(); opened != null; opened = started()) {
                assertNotEquals(Intent.ACTION_VIEW, opened.getAction());
            }
            // The downloaded file must not be left in the download folder.
            assertFalse(new File(Environment.getExternalStorageDirectory() + "/download", "mamiso.apk").exists());
        } finally {
            synchronized (backend.store) {
                // Restores the original update record even when an assertion failed.
                backend.store.seed.put("update", current);
            }
        }
    }

    @Test
    public void logoutClearsTheSessionAndReturnsMainToHome() throws Exception {
        MainActivity main = mainSignedIn(newUser(1, 100));
        Activity config = settings(main);
        AppDriver.click(config, R.id.tv_exit);
        assertTrue(config.isFinishing());
        assertEquals("", UserSession.token);
        // The saved token is cleared too; the default "x" would show if the key were still missing
        // its empty value.
        assertEquals("", prefs().getString("TOKEN", "x"));
        // Logging out returns main to the home page, with the home tab checked.
        assertEquals(0, main.viewpager.getCurrentItem());
        assertTrue(main.rb_sy.isChecked());
    }

    // ---- 8. crash handling ----

    @Test
    public void aSocketErrorRestartsTheAppAndOtherCrashesEndIt() throws Exception {
        BLYApplication application = (BLYApplication) app();
        // The application itself is the default handler for uncaught exceptions.
        assertSame(application, Thread.getDefaultUncaughtExceptionHandler());
        // A SocketException must kill the process and start killSelfService.
        application.uncaughtException(Thread.currentThread(), new SocketException("Connection reset"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Intent restart = shadowOf(application).getNextStartedService();
        // Skips other started services until killSelfService's intent comes up.
        while (restart != null && !restart.getComponent().getClassName().equals(killSelfService.class.getName())) {
            restart = shadowOf(application).getNextStartedService();
        }
        assertEquals(killSelfService.class.getName(), restart.getComponent().getClassName());
        Robolectric.buildService(killSelfService.class, restart).create().startCommand(0, 1);
        // No screen has started after 1 s; after a further 1.1 s the splash must have been
        // started.
        AppDriver.idle(Duration.ofMillis(1000));
        assertNull(started());
        AppDriver.idle(Duration.ofMillis(1100));
        assertEquals(SplashActivity.class.getName(), started().getComponent().getClassName());

        AppDriver.click(AppDriver.launch(), R.id.splash_skip);
        AppDriver.click(AppDriver.next(), R.id.tv_tiyan);
        Activity main = AppDriver.next();
        // A temporary security manager turns System.exit into a SecurityException, so the test JVM
        // keeps running. Both checkPermission overrides allow everything else.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            application.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the app went on");
        } catch (SecurityException e) {
            // Any other crash must call exit with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Puts the previous security manager back whatever the outcome.
            System.setSecurityManager(previous);
        }
        // The crash handler also finishes the open screen.
        assertTrue(main.isFinishing());
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // The app's preferences file "eask", opened in mode 0, which is MODE_PRIVATE.
        return app().getSharedPreferences("eask", 0);
    }

    /** Starts the app again from its launcher and skips the splash; the intent it started. */
    private static Intent skip() {
        AppDriver.click(AppDriver.launch(), R.id.splash_skip);
        // The intent is read without opening its screen.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** A user on the server with a fresh phone number, stage s and date b days from now (password 123456). */
    private static JSONObject newUser(int s, int bDays) throws Exception {
        // An 11-digit number made of "1550000" and the zero-padded counter; the first is
        // 15500000001.
        String phone = "1550000" + String.format("%04d", ++phones);
        JSONObject user;
        synchronized (backend.store) {
            // The phone number is stored encrypted with DesUtil and the password as an MD5 hex
            // digest. "b" is 0 for stage 0, and otherwise now plus bDays days.
            user = new JSONObject()
                    .put("uid", backend.store.newId()).put("m", DesUtil.encrypt(phone))
                    .put("p", Md5Util.md5Hex("123456")).put("n", "用户" + phones).put("s", s)
                    .put("b", s == 0 ? 0 : System.currentTimeMillis() + bDays * DAY)
                    .put("i", "").put("a", "").put("iv", "H" + phones).put("openid", "")
                    .put("score", 0).put("qs", 0).put("as", 0).put("ps", 0).put("phone", phone);
            // The returned object is the very row in the users table, so later server changes show
            // up on it.
            backend.store.table("users").put(user);
        }
        return user;
    }

    private static void signIn(JSONObject user) {
        AppDriver.signIn(user.optString("phone"), "123456");
        AppDriver.idle(Duration.ofMillis(200));
        // A non-empty token shows that the login worked.
        assertTrue(UserSession.token.length() > 0);
    }

    private static MainFragment home(FragmentActivity main) {
        // Finds the home fragment among the fragments the activity has added; it fails the test if
        // there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                return (MainFragment) f;
            }
        }
        throw new AssertionError("no home tab");
    }

    /** The intent of the screen the app last started, without opening it. */
    private static Intent started() {
        // Each call removes the intent from Robolectric's queue, so two calls return different
        // intents and return null once the queue is empty.
        return shadowOf(app()).getNextStartedActivity();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Object drawable(int id) {
        // Constant state of a resource drawable, used to compare drawables by identity.
        return app().getResources().getDrawable(id).getConstantState();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Signs the user in through the login screen and opens the main screen it leads to. */
    private static MainActivity mainSignedIn(JSONObject user) {
        signIn(user);
        // Login is expected to lead to the main screen; settle waits for its first loads.
        MainActivity main = (MainActivity) AppDriver.next();
        AppDriver.settle();
        return main;
    }

    /** The settings screen, through the "my" tab's settings icon. */
    private static Activity settings(MainActivity main) {
        AppDriver.click(main, R.id.rb_my);
        AppDriver.click(main, R.id.iv_config);
        Activity config = AppDriver.next();
        assertEquals(ConfigActivity.class, config.getClass());
        return config;
    }

    /** A row of the home list, scrolled into view. */
    private static View row(MainFragment home, int position) {
        // Scrolls first because the RecyclerView only binds rows near the screen. An unbound
        // position has no holder, and the call then throws.
        RecyclerView list = home.getView().findViewById(R.id.swipe_target);
        list.scrollToPosition(position);
        AppDriver.idle(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls the list to its last row as a user's swipe does, and lets the app answer. */
    private static void scrollToEnd(RecyclerView list) {
        // A smooth scroll, unlike scrollToPosition, runs the scroll listeners that trigger paging;
        // the idle lets it finish.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.idle(Duration.ofSeconds(3));
        AppDriver.settle();
    }

    /** Pulls the list down by a finger's drag and lets go. */
    private static void pull(View layout) {
        // A drag from y 40 through 140 and 400 to 700 in steps of 20 ms, then a release at 700
        // after 100 ms: a 660-pixel pull.
        long t = SystemClock.uptimeMillis();
        float[] ys = {40, 140, 400, 700};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 700, 0));
        AppDriver.settle();
    }

    /**
     * Ends the wait of the app's new-message poller (the thread BLYApplication started, sleeping between
     * polls) as if its interval had passed, and lets its answer arrive.
     */
    private static void wakePoller() {
        // Of any NewMessagePoller threads still alive, the one with the highest id, the most
        // recently created, is taken.
        Thread poller = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NewMessagePoller && (poller == null || t.getId() > poller.getId())) {
                poller = t;
            }
        }
        // Interrupting the poller ends its sleep early; four settles let the poll's answer reach
        // the screen.
        poller.interrupt();
        for (int i = 0; i < 4; i++) {
            AppDriver.settle();
        }
    }

    /** Picks a date on the screen's DatePicker the way a user turns its year, month and day wheels. */
    private static void pick(Activity activity, Calendar date) {
        // The wheels are collected in tree order: year, month, day. Calendar months start at 0, so
        // 1 is added.
        List<NumberPicker> wheels = new ArrayList<>();
        collect(activity.findViewById(R.id.ll_date_picker), wheels);
        turn(wheels.get(0), date.get(Calendar.YEAR));
        turn(wheels.get(1), date.get(Calendar.MONTH) + 1);
        turn(wheels.get(2), date.get(Calendar.DAY_OF_MONTH));
    }

    private static void turn(NumberPicker wheel, int value) {
        // setValue does not call the change listener, so the listener is called by hand with the
        // old and new values.
        int old = wheel.getValue();
        wheel.setValue(value);
        ((ShadowNumberPicker) Shadow.extract(wheel)).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    private static void collect(View view, List<NumberPicker> out) {
        // Depth-first walk that keeps NumberPickers in the order they appear in the layout.
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Clicks the shown view whose text this is (for buttons the layout gives no id). */
    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the string, ignoring case; the first in tree order is
        // clicked, and the test fails if none matches.
        activity.getWindow().getDecorView().findViewsWithText(found, text,
                View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no view " + text, found.isEmpty());
        found.get(0).performClick();
        AppDriver.settle();
    }
}
