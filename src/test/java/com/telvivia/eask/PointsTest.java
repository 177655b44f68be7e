/*
 * Drives the points, rewards, exchange-record and invitation screens end to end under Robolectric.
 * Each test first writes users, history rows or orders into backend.store, then signs in, taps
 * through the My tab, and checks both what the screens show and what the store holds afterwards.
 * The helpers at the bottom come in two groups. Screen helpers open a screen, wait with
 * AppDriver.settle, and read rows from a RecyclerView or a task list. Store helpers read or write
 * backend.store rows while holding its lock, looking up the uid from the phone so that tests only
 * pass phone strings around.
 */
package com.telvivia.eask;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvivia.eask.activity.BeforeLoginActivity;
import com.telvivia.eask.activity.FuliDuiHuanActivity;
import com.telvivia.eask.activity.FuliDuihuanRecordActivity;
import com.telvivia.eask.activity.InvateActivity;
import com.telvivia.eask.activity.MainActivity;
import com.telvivia.eask.activity.MyFuliActivity;
import com.telvivia.eask.activity.MyJifenActivity;
import com.telvivia.eask.activity.RegisterActivity;
import com.telvivia.eask.activity.RegisterNextActivity;
import com.telvivia.eask.activity.ScoreHistoryActivity;
import com.telvivia.eask.fragment.MainFragment;
import com.telvivia.eask.threadlist.ThreadViewHolder;
import com.telvivia.eask.util.DesUtil;
import com.telvivia.eask.util.Md5Util;
import com.telvivia.eask.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points, their history, rewards and their exchange, exchange records, invitations. */
public class PointsTest extends AppTest {

    // ---- 1. my points ----

    @Test
    public void myPointsShowTheBalanceAndEachTaskState() throws Exception {
        // The score field is set to 37 while the only history row is worth 20, so the balance
        // shown comes from the user's score field and not from summing history.
        String phone = newUser("13822220001", 37);
        // This is the only history row, tagged "register"; that task shows as done, while the
        // other tasks, with no rows, show zero progress such as 0/1 and 0/3.
        addHistory(phone, "注册成为e问答用户", 20, "register");
        signIn(phone);
        Activity points = openFromMyTab(R.id.rl_wdjf);
        assertTrue(points instanceof MyJifenActivity);
        assertEquals("37", AppDriver.text(points, R.id.tv_jifen));
        // task() returns the row's visible texts in layout order, so each list is name, reward,
        // then state or progress.
        assertEquals(Arrays.asList("注册成为e问答用户", "+20", "已完成"), task(points, R.id.ll_new_jifen_task, "注册成为e问答用户"));
        assertEquals(Arrays.asList("上传头像", "+10", "0/1"), task(points, R.id.ll_new_jifen_task, "上传头像"));
        // This task sits in the second, daily task list, hence the other container id.
        assertEquals(Arrays.asList("分享帖子", "+2", "0/3"), task(points, R.id.ll_day_jifen_task, "分享帖子"));
    }

    @Test
    public void myPointsSendVisitorsToSignIn() {
        // No signIn happens first, so the tap is made as a visitor.
        Activity next = openFromMyTab(R.id.rl_wdjf);
        assertTrue(String.valueOf(next), next instanceof BeforeLoginActivity);
    }

    @Test
    public void sharingTheAppAddsItsPointsOnceADayAndShowsInMyPoints() throws Exception {
        String phone = newUser("13822220002", 0);
        signIn(phone);
        Activity main = openMyTab();
        // The first share, through one target, raises the score from 0 to 5.
        shareApp(main, R.id.tv_weixin);
        assertEquals(5, user(phone).optInt("score"));
        // A second share through the other target on the same day leaves the score at 5.
        shareApp(main, R.id.tv_pyq);
        assertEquals(5, user(phone).optInt("score"));

        // The main screen already on hand is reused rather than calling openFromMyTab, so the
        // points screen is loaded after both shares.
        AppDriver.click(main, R.id.rl_wdjf);
        Activity points = AppDriver.next();
        AppDriver.settle();
        assertEquals("5", AppDriver.text(points, R.id.tv_jifen));
        // Index 2 of the row's texts is its state or progress cell.
        assertEquals("已完成", task(points, R.id.ll_day_jifen_task, "分享e问答给好友").get(2));
    }

    @Test
    public void sharingAThreadAddsItsPointsOncePerShare() throws Exception {
        String phone = newUser("13822220016", 0);
        signIn(phone);
        // No tab is tapped; the home fragment is looked up among those the main screen already
        // holds.
        Activity main = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppDriver.settle();
        drainStarted();
        RecyclerView home = homeFragment(main).getView().findViewById(R.id.swipe_target);
        // Scans home rows in adapter order and taps the first ThreadViewHolder, since rows of
        // other types can come before it; if none exists, nothing is tapped and no thread screen
        // follows.
        for (int i = 0; i < home.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = holder(home, i);
            if (holder instanceof ThreadViewHolder) {
                holder.itemView.performClick();
                break;
            }
        }
        Activity thread = AppDriver.next();
        AppDriver.settle();
        AppDriver.click(thread, R.id.iv_menu);
        // The share menu is a PopupWindow, so its target is reached through Robolectric's latest
        // popup and not through the activity's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_weixin).performClick();
        AppDriver.settle();
        // One thread share is worth 2 points, taking the score from 0 to 2, and counts as 1 of the
        // 3 daily shares shown below.
        assertEquals(2, user(phone).optInt("score"));

        Activity points = openFromMyTab(R.id.rl_wdjf);
        assertEquals("2", AppDriver.text(points, R.id.tv_jifen));
        assertEquals("1/3", task(points, R.id.ll_day_jifen_task, "分享帖子").get(2));
    }

    // ---- 2. points history ----

    @Test
    public void pointsHistoryShowsEntriesAndPagesToTheEnd() throws Exception {
        // 24 task rows worth 1 to 24 points, plus one negative exchange row, make 25 entries, more
        // than the first page's 20.
        String phone = newUser("13822220003", 0);
        for (int i = 1; i <= 24; i++) {
            addHistory(phone, "任务" + i, i, "x");
        }
        addHistory(phone, "兑换10元手机话费", -100, "");
        // Overwrites the time of the last row added, the exchange entry, with a fixed local time
        // so its date cell has a known value; GregorianCalendar months count from zero, which is
        // why index 2 shows as 03.
        backend.store.table("score_history").getJSONObject(backend.store.table("score_history").length() - 1)
                .put("t", new java.util.GregorianCalendar(2026, 2, 15, 12, 0).getTimeInMillis());
        signIn(phone);
        Activity points = openFromMyTab(R.id.rl_wdjf);
        AppDriver.click(points, R.id.tv_score_history);
        ScoreHistoryActivity history = (ScoreHistoryActivity) AppDriver.next();
        AppDriver.settle();
        // The first page holds 20 of the 25 entries.
        assertEquals(20, history.scores.size());
        // Newest first: the exchange row was added last and leads, followed by the 24-point task;
        // a spend keeps its minus sign while gains get a plus.
        View first = row(list(history), 0);
        assertEquals("兑换10元手机话费", text(first, R.id.tv_history_name));
        assertEquals("-100", text(first, R.id.tv_history_jifen));
        assertEquals("2026-03-15", text(first, R.id.tv_history_date));
        assertEquals("+24", text(row(list(history), 1), R.id.tv_history_jifen));

        // Scrolling to the last row loads the next page, bringing the list to all 25, with the
        // oldest entry, the 1-point task, at index 24.
        scrollToEnd(list(history));
        assertEquals(25, history.scores.size());
        assertEquals("任务1", history.scores.get(24).optString("n"));
        // Two more scrolls past the end must not load duplicates, so the count stays 25.
        scrollToEnd(list(history));
        scrollToEnd(list(history));
        assertEquals(25, history.scores.size());
    }

    // ---- 3. rewards and their exchange ----

    @Test
    public void rewardsShowCostStockAndState() throws Exception {
        // A zero balance is enough here since only the list is checked.
        signIn(newUser("13822220004", 0));
        MyFuliActivity rewards = openRewards();
        // Six rewards exist before the test adds any. Rows 3, 4 and 5 each show a different
        // non-exchange state on the button; later tests treat row 3 as sold out and row 4 as
        // ended.
        assertEquals(6, rewards.benefits.size());
        View phoneCard = row(list(rewards), 0);
        assertEquals("10元手机话费", text(phoneCard, R.id.tv_name));
        assertEquals("100", text(phoneCard, R.id.tv_price));
        assertEquals("兑换", text(phoneCard, R.id.tv_buy));
        assertEquals("兑完", text(row(list(rewards), 3), R.id.tv_buy));
        assertEquals("已结束", text(row(list(rewards), 4), R.id.tv_buy));
        assertEquals("未开始", text(row(list(rewards), 5), R.id.tv_buy));
        // The record link shows for a signed-in user; the visitor test expects it gone.
        assertEquals(View.VISIBLE, rewards.findViewById(R.id.tv_record).getVisibility());
    }

    @Test
    public void exchangeByPhoneTakesThePointsAndLowersTheStock() throws Exception {
        // 150 points against the first reward's cost of 100, the value its price cell shows.
        String phone = newUser("13822220005", 150);
        signIn(phone);
        // Benefit id 1 is the reward in row 0; its remaining stock "rm" is read before the
        // exchange, to check that it drops by exactly one.
        int stock = benefit(1).optInt("rm");
        MyFuliActivity rewards = openRewards();
        Activity exchange = openReward(rewards, 0);
        assertEquals("10元手机话费", AppDriver.text(exchange, R.id.tv_title));
        assertTrue(AppDriver.text(exchange, R.id.webview).startsWith("兑换后10元话费将充值到您填写的手机号"));
        // The phone field comes prefilled with the signed-in user's phone.
        assertEquals(phone, AppDriver.text(exchange, R.id.et_phone));
        assertEquals("150", AppDriver.text(exchange, R.id.tv_my_score));

        AppDriver.click(exchange, R.id.tv_diuhuan);
        assertEquals(View.VISIBLE, exchange.findViewById(R.id.ll_result_ok).getVisibility());
        JSONObject order = order(phone);
        // The order number on screen is the new order's "i" field, after a full-width colon.
        assertEquals("订单号：" + order.optString("i"), AppDriver.text(exchange, R.id.tv_result_ddh));
        assertEquals(phone, order.optString("mobile"));
        // 150 minus 100 leaves 50.
        assertEquals(50, user(phone).optInt("score"));
        assertEquals(stock - 1, benefit(1).optInt("rm"));

        // back on the list, the next reward knows the points left: 50 do not reach 80
        exchange.onBackPressed();
        // Row 1 is opened from the list screen still underneath, without reopening the list.
        Activity data = openReward(rewards, 1);
        assertEquals("50", AppDriver.text(data, R.id.tv_my_score));
        // With too few points, the button offers to earn points instead of the exchange; the
        // too-few-points test shows where that leads.
        assertEquals("马上获取积分", AppDriver.text(data, R.id.tv_diuhuan));
    }

    @Test
    public void exchangeForGoodsGoesToTheProfileAddressAndFailsWithoutOne() throws Exception {
        // Only this user gets a profile "addr", with "pcd" as "#"-separated parts; the goods order
        // copies the address from it.
        String phone = newUser("13822220006", 300);
        user(phone).put("addr", new JSONObject().put("name", "王芳").put("mobile", phone)
                .put("pcd", "广东省#广州市#天河区").put("address", "体育西路1号"));
        signIn(phone);
        // Row 2 is a goods reward, so the phone field is hidden. Its cost is 120, since 300 drops
        // to 180, and its benefit id is 3, per the stock check further down.
        Activity exchange = openReward(openRewards(), 2);
        assertEquals(View.GONE, exchange.findViewById(R.id.rl_phone).getVisibility());
        AppDriver.click(exchange, R.id.tv_diuhuan);
        assertEquals(View.VISIBLE, exchange.findViewById(R.id.ll_result_ok).getVisibility());
        assertEquals("体育西路1号", order(phone).getJSONObject("addr").optString("address"));
        assertEquals(180, user(phone).optInt("score"));

        // A second user with the same balance but no "addr" field.
        String homeless = newUser("13822220007", 300);
        signIn(homeless);
        // The stock of benefit 3, the row 2 reward, is read first to show that a refused exchange
        // leaves it unchanged.
        int stock = benefit(3).optInt("rm");
        Activity refused = openReward(openRewards(), 2);
        AppDriver.click(refused, R.id.tv_diuhuan);
        // On refusal the fail panel shows and the ok panel stays hidden; no order is made, no
        // points are taken, and the stock is unchanged.
        assertEquals(View.VISIBLE, refused.findViewById(R.id.ll_result_fail).getVisibility());
        assertEquals(View.GONE, refused.findViewById(R.id.ll_result_ok).getVisibility());
        assertNull(order(homeless));
        assertEquals(300, user(homeless).optInt("score"));
        assertEquals(stock, benefit(3).optInt("rm"));
    }

    @Test
    public void tooFewPointsLeadToMyPointsInsteadOfAnExchange() throws Exception {
        // 30 points are below the first reward's cost of 100.
        String phone = newUser("13822220008", 30);
        signIn(phone);
        Activity exchange = openReward(openRewards(), 0);
        assertEquals("马上获取积分", AppDriver.text(exchange, R.id.tv_diuhuan));
        AppDriver.click(exchange, R.id.tv_diuhuan);
        // The tap opens My points and closes the reward screen instead of exchanging.
        assertTrue(AppDriver.next() instanceof MyJifenActivity);
        assertTrue(exchange.isFinishing());
        assertNull(order(phone));
    }

    @Test
    public void theServerRefusesAnExchangeBeyondThePoints() throws Exception {
        // the points went down after the list was shown: the button still offers the exchange
        String phone = newUser("13822220009", 120);
        signIn(phone);
        Activity exchange = openReward(openRewards(), 0);
        // Changes the score in the store behind the open screen, which was drawn with 120, at
        // least the 100 needed, and so still offers the exchange.
        user(phone).put("score", 20);
        AppDriver.click(exchange, R.id.tv_diuhuan);
        // Only the server's check catches the shortfall: the fail panel shows, no order is made,
        // and the score stays 20.
        assertEquals(View.VISIBLE, exchange.findViewById(R.id.ll_result_fail).getVisibility());
        assertNull(order(phone));
        assertEquals(20, user(phone).optInt("score"));
    }

    @Test
    public void phoneExchangeRefusesAMissingOrWrongNumber() throws Exception {
        String phone = newUser("13822220010", 500);
        signIn(phone);
        // Row 1 costs 80, well within 500, so only the number check can stop this exchange.
        Activity exchange = openReward(openRewards(), 1);
        // An empty number and then a 7-digit one each give their own toast; neither leads to an
        // order, and the result area stays hidden.
        AppDriver.type(exchange, R.id.et_phone, "");
        AppDriver.click(exchange, R.id.tv_diuhuan);
        assertEquals("请输入您要兑换的手机号码", ShadowToast.getTextOfLatestToast());
        AppDriver.type(exchange, R.id.et_phone, "1380013");
        AppDriver.click(exchange, R.id.tv_diuhuan);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(order(phone));
        assertEquals(View.GONE, exchange.findViewById(R.id.ll_duihuan_result).getVisibility());
    }

    @Test
    public void soldOutRewardOpensNothingAndEndedOneCannotBeExchanged() throws Exception {
        String phone = newUser("13822220011", 500);
        signIn(phone);
        MyFuliActivity rewards = openRewards();
        // The test expects that tapping the sold-out row starts no screen at all.
        row(list(rewards), 3).performClick();
        AppDriver.settle();
        assertNull(AppDriver.next());

        // The ended reward still opens its screen, but its button shows the ended state and
        // tapping it shows no result.
        Activity ended = openReward(rewards, 4);
        assertEquals("已结束", AppDriver.text(ended, R.id.tv_diuhuan));
        AppDriver.click(ended, R.id.tv_diuhuan);
        assertEquals(View.GONE, ended.findViewById(R.id.ll_duihuan_result).getVisibility());
        assertNull(order(phone));
    }

    @Test
    public void visitorsSeeRewardsButAreSentToSignInToExchange() {
        // No signIn: a visitor sees the list but not the record link, and tapping a reward leads
        // to the sign-in screen.
        MyFuliActivity rewards = openRewards();
        assertEquals(View.GONE, rewards.findViewById(R.id.tv_record).getVisibility());
        row(list(rewards), 0).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.next() instanceof BeforeLoginActivity);
    }

    // ---- 4. exchange records ----

    @Test
    public void exchangeRecordsShowOrdersAndPageToTheEnd() throws Exception {
        // 12 orders, all state 1 except the twelfth, which is state 0. The first page shows 10,
        // and the newest, the twelfth, comes first.
        String phone = newUser("13822220012", 0);
        for (int i = 1; i <= 12; i++) {
            addOrder(phone, "礼品" + i, i == 12 ? 0 : 1);
        }
        signIn(phone);
        MyFuliActivity rewards = openRewards();
        AppDriver.click(rewards, R.id.tv_record);
        FuliDuihuanRecordActivity records = (FuliDuihuanRecordActivity) AppDriver.next();
        AppDriver.settle();
        assertEquals(10, records.records.size());
        View newest = row(list(records), 0);
        assertEquals("礼品12", text(newest, R.id.tv_name));
        // State 0 shows the failure text and state 1 the success text.
        assertEquals("兑换失败", text(newest, R.id.tv_fail));
        // The record's order label uses an ASCII colon, unlike the full-width one on the exchange
        // result.
        assertEquals("订单号:" + records.records.get(0).optString("i"), text(newest, R.id.tv_dingdan));
        assertEquals("兑换成功", text(row(list(records), 1), R.id.tv_fail));

        // One scroll loads the last 2 orders, making 12 with the oldest last; a second scroll adds
        // nothing.
        scrollToEnd(list(records));
        assertEquals(12, records.records.size());
        assertEquals("礼品1", records.records.get(11).optString("n"));
        scrollToEnd(list(records));
        assertEquals(12, records.records.size());
    }

    @Test
    public void noExchangeRecordsShowTheEmptyViewWhoseButtonGoesBackToRewards() {
        // A user with no orders, so the record screen shows its empty view.
        signIn(newUser("13822220013", 0));
        MyFuliActivity rewards = openRewards();
        AppDriver.click(rewards, R.id.tv_record);
        Activity records = AppDriver.next();
        AppDriver.settle();
        assertEquals(View.VISIBLE, records.findViewById(R.id.ll_wushuju).getVisibility());
        // The empty view's button closes the record screen, which returns to the rewards list
        // beneath it.
        records.findViewById(R.id.tv_show_fuli).performClick();
        assertTrue(records.isFinishing());
    }

    // ---- 5. invitations ----

    @Test
    public void inviteShowsTheCodeAndSharesItByWeChatAndTextMessage() throws Exception {
        String phone = newUser("13822220014", 0);
        // Replaces the default code newUser gives, "E" plus the uid, with a known one.
        user(phone).put("iv", "E5014");
        signIn(phone);
        Activity invite = openFromMyTab(R.id.rl_invate);
        assertTrue(invite instanceof InvateActivity);
        assertEquals("E5014", AppDriver.text(invite, R.id.tv_code));

        AppDriver.click(invite, R.id.tv_msg);
        // openMyTab emptied Robolectric's started-activity queue, so the next intent in it is the
        // one from the text-message tap.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The message body must carry the code in its invite address; on failure the assertion
        // message is the body itself.
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("invite.html?c=E5014&u="));

        AppDriver.click(invite, R.id.tv_weixin);
        assertTrue(AppDriver.next() instanceof WXEntryActivity);
    }

    @Test
    public void inviteCodeTypedAtSignUpReachesTheServerAndRewardsTheInviter() throws Exception {
        String inviter = newUser("13822220015", 0);
        // newUser starts the inviter at 0 points, so the 50 checked at the end is the whole invite
        // reward.
        user(inviter).put("iv", "E5015");
        // No signIn: sign-up starts from the My tab as a visitor.
        Activity register = openFromMyTab(R.id.tv_reg);
        assertTrue(register instanceof RegisterActivity);
        // This phone was never added to the store, so the server must create the account.
        Activity next = register(register, "13822229015", "E5015");
        assertTrue(String.valueOf(next), next instanceof RegisterNextActivity);
        // The second step receives the value of its "code" intent extra, which is typed back in as
        // a user would.
        AppDriver.type(next, R.id.et_code, next.getIntent().getStringExtra("code"));
        AppDriver.click(next, R.id.tv_register_now);
        JSONObject invited = user("13822229015");
        assertNotNull(invited);
        // The invited account's "by" field holds the inviter's uid.
        assertEquals(uid(inviter), invited.optLong("by"));
        assertEquals(50, user(inviter).optInt("score"));
    }

    @Test
    public void unknownInviteCodeIsRefusedWithTheServersMessage() throws Exception {
        Activity register = openFromMyTab(R.id.tv_reg);
        // "NOPE" matches no user's invite code; finishing step 2 gets the server's error as a
        // toast, and no account is made.
        Activity next = register(register, "13822229016", "NOPE");
        AppDriver.type(next, R.id.et_code, next.getIntent().getStringExtra("code"));
        AppDriver.click(next, R.id.tv_register_now);
        assertEquals("邀请码不存在", ShadowToast.getTextOfLatestToast());
        assertNull(user("13822229016"));
    }

    // ---- helpers ----

    private static Activity openMyTab() {
        // Starts the main screen, taps the My tab, and then empties the started-activity queue, so
        // launches made while starting are not left in Robolectric's queue.
        Activity main = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppDriver.settle();
        main.findViewById(R.id.rb_my).performClick();
        AppDriver.settle();
        drainStarted();
        return main;
    }

    /** The My tab's row with this id, tapped; the screen it opens, loaded. */
    private static Activity openFromMyTab(int id) {
        Activity main = openMyTab();
        AppDriver.click(main, id);
        Activity next = AppDriver.next();
        AppDriver.settle();
        return next;
    }

    private static MyFuliActivity openRewards() {
        return (MyFuliActivity) openFromMyTab(R.id.rl_wdfl);
    }

    private static Activity openReward(MyFuliActivity rewards, int position) {
        // Taps the row and settles, then takes the started activity and asserts it is the exchange
        // screen. The assertion message shows what started instead, such as null. A second settle
        // lets that screen load.
        row(list(rewards), position).performClick();
        AppDriver.settle();
        Activity exchange = AppDriver.next();
        assertTrue(String.valueOf(exchange), exchange instanceof FuliDuiHuanActivity);
        AppDriver.settle();
        return exchange;
    }

    private static void shareApp(Activity main, int target) {
        // The share row opens a popup; the tapped target must start WXEntryActivity, or the helper
        // fails.
        AppDriver.click(main, R.id.rl_share);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(target).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.next() instanceof WXEntryActivity);
    }

    /** Fills in sign-up step 1 with an invite code and returns the step it opens (or null). */
    private static Activity register(Activity register, String phone, String code) {
        AppDriver.type(register, R.id.et_phone, phone);
        AppDriver.type(register, R.id.et_pwd, "123456");
        // Ticking the box reveals the invite-code field, which is checked before typing into it.
        AppDriver.click(register, R.id.cb_code);
        assertEquals(View.VISIBLE, register.findViewById(R.id.et_code).getVisibility());
        AppDriver.type(register, R.id.et_code, code);
        AppDriver.click(register, R.id.tv_register_now);
        Activity next = AppDriver.next();
        AppDriver.settle();
        return next;
    }

    /** The texts the task row with this name shows, in order. */
    private static List<String> task(Activity points, int listId, String name) {
        // Rows without a tv_task_name label are skipped; if no row matches, the AssertionError
        // names the missing task.
        LinearLayout list = points.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.tv_task_name);
            if (label != null && name.equals(label.getText().toString())) {
                List<String> texts = new ArrayList<>();
                texts(row, texts);
                return texts;
            }
        }
        throw new AssertionError("no task " + name);
    }

    /**
     * Depth-first walk that collects the text of visible TextViews in layout order. Hidden
     * TextViews are skipped, but children of any ViewGroup are visited whatever that group's
     * visibility. For example, a task row gives name, reward and state.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static Fragment homeFragment(Activity main) {
        // Scans the support fragment manager and fails if no MainFragment is attached.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                return f;
            }
        }
        throw new AssertionError("no home tab");
    }

    private static RecyclerView list(Activity activity) {
        // All the list screens used here share this RecyclerView id.
        return activity.findViewById(R.id.recyclerview);
    }

    private static View row(RecyclerView list, int position) {
        return holder(list, position).itemView;
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the list is scrolled there and settled first.
        list.scrollToPosition(position);
        AppDriver.settle();
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void scrollToEnd(RecyclerView list) {
        // Targets the last adapter position; each call gives the screen one chance to load another
        // page.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.settle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Every user made by newUser has the password 123456.
     */
    private static void signIn(String phone) {
        AppDriver.signIn(phone, "123456");
        drainStarted();
    }

    private static void drainStarted() {
        // Pops started intents until Robolectric's queue is empty; the empty loop body does
        // nothing on purpose.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens opened so far are not under test
        }
    }

    // ---- server state ----

    /** A user with the password 123456 and these points, added to the stand-in; returns the phone. */
    private static String newUser(String phone, int score) {
        try {
            // Holds the store lock, the same one Backend holds around each handler, so a request
            // never sees a half-written row.
            synchronized (backend.store) {
                long uid = backend.store.newId();
                // The phone is stored encrypted under "m", and user() matches it by encrypting
                // again. The name uses the digits after the seventh, for example the last four of
                // an 11-digit number. "b" is set 100 days ahead, 100 × 86,400,000 ms.
                backend.store.table("users").put(new JSONObject()
                        .put("uid", uid)
                        .put("m", DesUtil.encrypt(phone))
                        .put("p", Md5Util.md5Hex("123456"))
                        .put("n", "用户" + phone.substring(7)).put("i", "").put("a", "").put("iv", "E" + uid)
                        .put("openid", "").put("s", 1).put("b", System.currentTimeMillis() + 100L * 86400000)
                        .put("score", score).put("qs", 0).put("as", 0).put("ps", 0));
            }
            return phone;
        } catch (Exception e) {
            // JSON or encryption exceptions are rethrown unchecked, so callers need not declare
            // them.
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject user(String phone) {
        synchronized (backend.store) {
            // The key is encrypted just as newUser stored it; the tests expect null for a phone
            // that was never added.
            return backend.store.find("users", "m", DesUtil.encrypt(phone));
        }
    }

    private static long uid(String phone) {
        // Store rows link to users by this uid and not by the phone.
        return user(phone).optLong("uid");
    }

    private static void addHistory(String phone, String name, int score, String task) throws Exception {
        synchronized (backend.store) {
            // Each history row gets a fresh store id and the current time; a test that needs a
            // fixed date overwrites "t" afterwards.
            backend.store.table("score_history").put(new JSONObject().put("id", backend.store.newId())
                    .put("uid", uid(phone)).put("name", name).put("score", score)
                    .put("t", System.currentTimeMillis()).put("task", task));
        }
    }

    private static void addOrder(String phone, String name, int state) throws Exception {
        synchronized (backend.store) {
            long id = backend.store.newId();
            // The order number "i" is a fixed prefix joined to the store id, so each one is
            // unique; every order points to benefit 1 and carries the given state.
            backend.store.table("benefit_orders").put(new JSONObject().put("id", id).put("i", "20260101" + id)
                    .put("uid", uid(phone)).put("bi", 1).put("n", name).put("st", state)
                    .put("t", System.currentTimeMillis()));
        }
    }

    private static JSONObject benefit(long id) {
        synchronized (backend.store) {
            // Benefits are matched on their "i" field, which holds the id passed in.
            return backend.store.find("benefits", "i", id);
        }
    }

    /** The user's exchange order, or null. */
    private static JSONObject order(String phone) {
        synchronized (backend.store) {
            // Looks up by uid; the tests that call this make at most one order per user.
            return backend.store.find("benefit_orders", "uid", uid(phone));
        }
    }
}
