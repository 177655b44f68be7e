/*
 * Drives the app's expert question and article screens under Robolectric and checks them against
 * rows in backend.store. Each test seeds rows with the server-state helpers, which lock
 * backend.store, then opens screens through AppDriver and the navigation helpers and reads both
 * the views and the store. drainStarted empties the application's queue of started activities
 * before a click, so the activity read next is the one that click opened.
 * PhotoPicker.pendingPicks, a static shared with the picker, is cleared after every test. The
 * DeviceKeyboard shadow replaces the input method manager for the whole class.
 */
package com.telvivia.eask;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.activity.BeforeLoginActivity;
import com.telvivia.eask.activity.ExpertDetailActivity;
import com.telvivia.eask.activity.MainActivity;
import com.telvivia.eask.activity.MyZixunActivity;
import com.telvivia.eask.activity.PhotoBrowserActivity;
import com.telvivia.eask.activity.SendAskActivity;
import com.telvivia.eask.activity.ViewSourcePageActivity;
import com.telvivia.eask.activity.ZixunDetailActivity;
import com.telvivia.eask.adapter.ImageUrlPagerAdapter;
import com.telvivia.eask.fragment.AskFragment;
import com.telvivia.eask.util.DesUtil;
import com.telvivia.eask.util.Md5Util;
import com.telvivia.eask.wxapi.WXEntryActivity;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Expert Q&A: the ask tab, question detail, asking, my questions and the expert page. */
@Config(shadows = ExpertTest.DeviceKeyboard.class)
public class ExpertTest extends AppTest {

    /**
     * The keyboard as a device's input method service reports it: hiding it answers whether it was
     * shown (Robolectric's answers true always), which the comment reply buttons rely on.
     */
    @Implements(InputMethodManager.class)
    public static class DeviceKeyboard extends ShadowInputMethodManager {
        @Implementation
        @Override
        protected boolean hideSoftInputFromWindow(IBinder windowToken, int flags, ResultReceiver resultReceiver) {
            // Visibility is read before the superclass call because that call hides the keyboard,
            // after which it would always read as hidden.
            boolean shown = isSoftInputVisible();
            super.hideSoftInputFromWindow(windowToken, flags, resultReceiver);
            return shown;
        }
    }

    @After
    public void noPicks() {
        // pendingPicks is static, so picks left over by one test would otherwise answer the next
        // test's picker.
        PhotoPicker.pendingPicks = null;
    }

    // ---- 1. the ask tab ----

    @Test
    public void askTabListsQuestionsWithMaskedNicksAndStatus() {
        long id = addQuestion(uid(newUser("13811110013", "问问妈妈")), "宝宝出牙期间发烧，需要吃退烧药吗？", true, 0);
        Activity main = openAskTab();
        AskFragment ask = askFragment(main);
        // The first page holds at most ten questions, and fewer when the table has fewer.
        assertEquals(Math.min(10, count("questions")), ask.items.size());
        assertEquals(id, ask.items.get(0).optLong("i"));
        // Adapter position 1 shows items[0], as the content check below ties them, so position 0
        // is not a question row.
        View row = holder(recycler(ask), 1).itemView;
        // Another user's nick keeps its first character followed by six asterisks.
        assertEquals("问******", ((TextView) row.findViewById(R.id.tv_nick)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString().endsWith(",张敏医生已回答"));
        assertEquals("宝宝出牙期间发烧，需要吃退烧药吗？", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void signedInAskerSeesOwnNickUnmasked() {
        signIn(newUser("13811110001", "自己人"));
        // This is the same kind of row as in the masked test, but it belongs to the signed-in
        // user, so the nick is shown in full.
        long id = addQuestion(uid("13811110001"), "我自己的问题，宝宝晚上总是哭闹怎么办呢", false, 0);
        Activity main = openAskTab();
        AskFragment ask = askFragment(main);
        assertEquals(id, ask.items.get(0).optLong("i"));
        assertEquals("自己人", ((TextView) holder(recycler(ask), 1).itemView.findViewById(R.id.tv_nick)).getText().toString());
    }

    @Test
    public void askTabAdsScrollByThemselvesAndOpenTheirPage() {
        Activity main = openAskTab();
        ViewPager pager = askFragment(main).getView().findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // After 7100 ms of idle time, the pager, left alone, has moved from page 0 to page 1.
        AppDriver.idle(Duration.ofMillis(7100));
        assertEquals(1, pager.getCurrentItem());
        // Earlier starts are cleared so the ad click's activity is the one read next.
        drainStarted();
        ((ImageUrlPagerAdapter) pager.getAdapter()).imageViews[1].performClick();
        Activity opened = AppDriver.next();
        assertTrue(String.valueOf(opened), opened instanceof ViewSourcePageActivity);
        assertEquals("http://mobileapi.example/post/expert.html?i=2", opened.getIntent().getStringExtra("sourceUrl"));
    }

    @Test
    public void askTabPagesToTheEndAndRefreshShowsNewQuestions() {
        long asker = uid(newUser("13811110002", "翻页妈妈"));
        // Five more questions are added on top of whatever the table holds; the assertion of ten
        // below needs at least ten in all.
        for (int i = 0; i < 5; i++) {
            addQuestion(asker, "翻页用的问题第" + i + "个，内容要足够长才行", false, 0);
        }
        Activity main = openAskTab();
        AskFragment ask = askFragment(main);
        assertEquals(10, ask.items.size());
        // At most five scrolls are made, each loading one more page, and they stop as soon as
        // hasMore goes false.
        for (int i = 0; i < 5 && ask.hasMore; i++) {
            scrollToEnd(recycler(ask));
        }
        assertFalse(ask.hasMore);
        assertEquals(count("questions"), ask.items.size());
        // Counting distinct ids proves that paging added no question twice.
        assertEquals(count("questions"), ask.items.stream().mapToLong(q -> q.optLong("i")).distinct().count());

        long fresh = addQuestion(asker, "下拉刷新以后应该出现在最上面的新问题", false, 0);
        ((SwipeToLoadLayout) ask.getView().findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        AppDriver.settle();
        assertEquals(10, ask.items.size());
        assertEquals(fresh, ask.items.get(0).optLong("i"));
        assertTrue(ask.hasMore);
    }

    @Test
    public void myQuestionsAndAskButtonsSendVisitorsToLogin() {
        Activity main = openAskTab();
        // A visitor gets the login screen from both the tv_my_ask link and the ll_ask button.
        drainStarted();
        AppDriver.click(main, R.id.tv_my_ask);
        assertEquals(BeforeLoginActivity.class, AppDriver.next().getClass());
        main.findViewById(R.id.ll_ask).performClick();
        AppDriver.settle();
        assertEquals(BeforeLoginActivity.class, AppDriver.next().getClass());
    }

    @Test
    public void newAnswerBadgeShowsOnSignInAndClearsWhenMyQuestionsOpen() throws Exception {
        String phone = "13811110003";
        newUser(phone, "等回答");
        addQuestion(uid(phone), "我问过的问题，已经被专家回答了，还没有看", true, 1);
        // qs is set before signIn, so the value is already there when the user signs in.
        user(phone).put("qs", 1);
        signIn(phone);
        Activity main = openAskTab();
        View badge = main.findViewById(R.id.view_my_ask_new);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // rb_ask's tag is TRUE while the badge shows and must go back to null once the badge
        // clears.
        assertEquals(Boolean.TRUE, ((MainActivity) main).rb_ask.getTag());

        AppDriver.click(main, R.id.tv_my_ask);
        Activity mine = AppDriver.next();
        assertTrue(mine instanceof MyZixunActivity);
        AppDriver.settle();
        assertEquals(View.GONE, badge.getVisibility());
        assertNull(((MainActivity) main).rb_ask.getTag());
        // Opening my questions also resets qs on the server row to 0.
        assertEquals(0, user(phone).optInt("qs"));
    }

    // ---- 2. question detail ----

    @Test
    public void othersQuestionDetailShowsAnswerMaskedAndCountsTheView() throws Exception {
        long id = addQuestion(uid(newUser("13811110014", "糖豆妈妈")), "宝宝脸上起了红疹子，照片里能看出是湿疹吗？", true, 0);
        // With one image key, a visitor is shown ll_private instead of the photos.
        question(id).put("imgs", new JSONArray().put("question/1/2_0"));
        Activity main = openAskTab();
        AskFragment ask = askFragment(main);
        assertEquals(id, ask.items.get(0).optLong("i"));
        // question_clicks is sampled before the tap so the test can expect exactly one more row.
        int clicks = count("question_clicks");
        drainStarted();
        clickRow(recycler(ask), 1, R.id.ll_main);
        Activity detail = AppDriver.next();
        assertTrue(detail instanceof ZixunDetailActivity);
        AppDriver.settle();
        assertEquals("糖******", AppDriver.text(detail, R.id.tv_nick));
        assertEquals("专家的回答：注意休息。", AppDriver.text(detail, R.id.webview).trim());
        // a visitor is told there are photos but not shown them, and cannot rate the answer
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_private).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_images).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.bottom).getVisibility());
        // vn goes from 0 to 1 for this one visit.
        assertEquals(1, question(id).optInt("vn"));
        assertEquals(clicks + 1, count("question_clicks"));
    }

    @Test
    public void ownAnswerIsMarkedUsefulOnceOnTheServer() throws Exception {
        String phone = "13811110004";
        newUser(phone, "评价者");
        long id = addQuestion(uid(phone), "专家回答了我的问题，我来评价是否有用", true, 0);
        question(id).put("imgs", new JSONArray().put("question/1/1_0").put("question/1/1_1"));
        signIn(phone);
        Activity mine = openMyQuestions();
        clickRow(recycler(mine), 0, R.id.ll_main_area);
        Activity detail = AppDriver.next();
        AppDriver.settle();
        assertEquals("评价者", AppDriver.text(detail, R.id.tv_nick));
        assertTrue(AppDriver.text(detail, R.id.webview).contains("专家的回答"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom).getVisibility());

        // the photos: the second one opens the browser at its own place
        LinearLayout photos = detail.findViewById(R.id.ll_images);
        // Two photos give three children, so child 2 is the second photo and must open the browser
        // at index 1.
        assertEquals(3, photos.getChildCount());
        photos.getChildAt(2).performClick();
        Activity browser = AppDriver.next();
        assertTrue(browser instanceof PhotoBrowserActivity);
        assertEquals(1, browser.getIntent().getIntExtra("EXTRA_IMAGE_INDEX", -1));
        // Browser URLs are built from each stored key plus a _thumb.webp suffix.
        assertEquals(Arrays.asList("http://images.service.example/question/1/1_0_thumb.webp",
                "http://images.service.example/question/1/1_1_thumb.webp"),
                browser.getIntent().getStringArrayListExtra("EXTRA_IMAGE_URLS"));
        assertEquals(2, ((ArrayList<?>) browser.getIntent().getSerializableExtra("EXTRA_IMAGE_LOCATIONS")).size());

        // One tap on ll_use leaves a single row with u set to 2; tapping ll_use again and then
        // ll_nouse must not add a second row.
        AppDriver.click(detail, R.id.ll_use);
        assertEquals(1, marks(id, uid(phone)));
        assertEquals(2, mark(id, uid(phone)));
        AppDriver.click(detail, R.id.ll_use);
        AppDriver.click(detail, R.id.ll_nouse);
        assertEquals(1, marks(id, uid(phone)));

        // opened by id, as from a new-answer notice, and left before the question arrives:
        // the closed screen shows nothing and loads no picture
        ActivityController<ZixunDetailActivity> left;
        // The lock on backend.store is held from setup through destroy, so anything that answers
        // the load and also locks the store must wait until the screen is gone.
        synchronized (backend.store) {
            left = Robolectric.buildActivity(ZixunDetailActivity.class,
                    new Intent(detail, ZixunDetailActivity.class).putExtra("i", (int) id)).setup();
            left.get().onBackPressed();
            left.pause().stop().destroy();
        }
        AppDriver.settle();
        // Nothing was filled in after the close, so tv_nick is still empty.
        assertEquals("", AppDriver.text(left.get(), R.id.tv_nick));
    }

    @Test
    public void waitingQuestionShowsWaitAndNoAnswer() {
        String phone = "13811110005";
        newUser(phone, "等待者");
        addQuestion(uid(phone), "还没有人回答的问题，应该显示等待专家回答", false, 0);
        signIn(phone);
        Activity mine = openMyQuestions();
        clickRow(recycler(mine), 0, R.id.ll_main_area);
        Activity detail = AppDriver.next();
        AppDriver.settle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_wait_answer).getVisibility());
        // A waiting question shows ll_wait_answer and hides both the answer webview and the share
        // button.
        assertEquals(View.GONE, detail.findViewById(R.id.webview).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_share).getVisibility());
    }

    // ---- 3. ask a question ----

    @Test
    public void askWithPhotosUploadsThemCreatesTheQuestionAndListsItInMyQuestions() throws Exception {
        String phone = "13811110006";
        newUser(phone, "提问者");
        signIn(phone);
        Activity main = openAskTab();
        drainStarted();
        main.findViewById(R.id.ll_ask).performClick();
        Activity send = AppDriver.next();
        assertTrue(send instanceof SendAskActivity);

        PhotoPicker.pendingPicks = Arrays.asList(image("a.png"), image("b.png"));
        pickPhotos(send);
        GridView grid = send.findViewById(R.id.id_gridView);
        // Grid cells are the picked photos plus a trailing add button: 2 + 1 = 3.
        assertEquals(3, grid.getAdapter().getCount());

        // tapping a photo reopens the picker with the selection: the user keeps only the second
        PhotoPicker.pendingPicks = Arrays.asList(PhotoPicker.pendingPicks.get(1));
        grid.getAdapter().getView(0, null, grid).performClick();
        deliverPick(send);
        // One photo plus the add button.
        assertEquals(2, grid.getAdapter().getCount());

        String text = "孕28周，B超说胎儿偏小一周，需要补充营养吗？";
        AppDriver.type(send, R.id.et_input, text);
        send.findViewById(R.id.tv_ask_btn).performClick();
        // Sending and uploading run against real time, so the test polls the store for up to 20
        // seconds instead of only settling.
        waitFor(() -> find("questions", "c", text) != null, 20000);
        JSONObject created = find("questions", "c", text);
        assertEquals(uid(phone), created.optLong("ud"));
        JSONArray imgs = created.getJSONArray("imgs");
        assertEquals(1, imgs.length());
        // Each stored key is served both as _big.webp and as _thumb.webp.
        assertEquals(200, httpStatus("/" + imgs.getString(0) + "_big.webp"));
        assertEquals(200, httpStatus("/" + imgs.getString(0) + "_thumb.webp"));

        // After a further 500 ms the app moves on to MyZixunActivity, with the new question first
        // in its list.
        AppDriver.idle(Duration.ofMillis(500));
        Activity mine = AppDriver.next();
        assertTrue(String.valueOf(mine), mine instanceof MyZixunActivity);
        AppDriver.settle();
        assertEquals(created.optLong("i"), ((MyZixunActivity) mine).zixunList.get(0).optLong("i"));
        assertTrue(AppDriver.visibleText(mine).contains(text));
    }

    @Test
    public void askTakesAtMostFivePhotos() {
        signIn(newUser("13811110015", "多图"));
        Activity main = openAskTab();
        drainStarted();
        main.findViewById(R.id.ll_ask).performClick();
        Activity send = AppDriver.next();
        List<String> six = new ArrayList<>();
        // Six picks are one more than the grid keeps.
        for (int i = 0; i < 6; i++) {
            six.add(image("p" + i + ".png"));
        }
        PhotoPicker.pendingPicks = six;
        pickPhotos(send);
        GridView grid = send.findViewById(R.id.id_gridView);
        // five photos and no add button left
        assertEquals(5, grid.getAdapter().getCount());
        // The fifth cell holds the fifth pick, so the kept photos end at index 4 and the sixth
        // pick is gone.
        assertEquals(six.get(4), grid.getAdapter().getItem(4));
    }

    @Test
    public void askRefusesEmptyAndShortText() {
        String phone = "13811110007";
        newUser(phone, "短问题");
        signIn(phone);
        Activity main = openAskTab();
        drainStarted();
        main.findViewById(R.id.ll_ask).performClick();
        Activity send = AppDriver.next();
        // Empty text and text under ten characters each get a toast; the two expected texts differ
        // only in their comma, full-width for the empty case and ASCII for the short one.
        AppDriver.click(send, R.id.tv_ask_btn);
        assertEquals("请详细描述您的问题，不少于10个字", ShadowToast.getTextOfLatestToast());
        AppDriver.type(send, R.id.et_input, "宝宝发烧");
        AppDriver.click(send, R.id.tv_ask_btn);
        assertEquals("请详细描述您的问题,不少于10个字", ShadowToast.getTextOfLatestToast());
        // Neither attempt creates a row or opens a screen.
        assertNull(find("questions", "ud", uid(phone)));
        assertNull(AppDriver.next());
    }

    // ---- 4. my questions ----

    @Test
    public void myQuestionsShowStatusPageToTheEndAndARowClearsTheNewAnswerMark() throws Exception {
        String phone = "13811110008";
        newUser(phone, "多问题");
        // One answered question with n at 1 plus eleven waiting ones make twelve rows, or two
        // pages of up to ten.
        long answered = addQuestion(uid(phone), "第一个问题，专家已经回答过了，还没有看", true, 1);
        for (int i = 0; i < 11; i++) {
            addQuestion(uid(phone), "我问的第" + i + "个问题，还在等专家回答", false, 0);
        }
        signIn(phone);
        MyZixunActivity mine = (MyZixunActivity) openMyQuestions();
        assertEquals(10, mine.zixunList.size());
        assertTrue(AppDriver.visibleText(mine).contains("等待专家回答"));
        // One scroll to the end loads the remaining two and sets hasMore to false.
        scrollToEnd(recycler(mine));
        assertEquals(12, mine.zixunList.size());
        assertFalse(mine.hasMore);

        // The answered row's position is looked up by id, since the list order is up to the app.
        int row = indexOf(mine.zixunList, answered);
        recycler(mine).scrollToPosition(row);
        AppDriver.settle();
        RecyclerView.ViewHolder holder = recycler(mine).findViewHolderForAdapterPosition(row);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.ll_have_answer).getVisibility());
        holder.itemView.findViewById(R.id.ll_main_area).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.next() instanceof ZixunDetailActivity);
        // Opening the answered row resets its n to 0 on the server.
        assertEquals(0, question(answered).optInt("n"));
    }

    @Test
    public void noQuestionsShowsTheEmptyView() {
        String phone = "13811110009";
        newUser(phone, "没问过");
        signIn(phone);
        Activity mine = openMyQuestions();
        // With no rows, ll_wushuju is shown.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_wushuju).getVisibility());
    }

    // ---- 5. the expert page ----

    @Test
    public void homeExpertCardOpensTheArticleWithCommentsAndCountsTheView() throws Exception {
        // Adds a comment on article 3 that replies to comment 16; its author id is the one the
        // page shows under the expert's name.
        addComment(3, 9003, "可以的，选择牛奶、坚果这类健康的加餐。", 16);
        int views = article(3).optInt("vn");
        ExpertDetailActivity page = openExpertPage();
        // comments[0] carries the article's own id 3 and row 0 holds the comment count, so the
        // article entry comes before comment 16 at index 1.
        assertEquals(3, page.comments.get(0).optLong("i"));
        List<String> shown = AppDriver.visibleText(page);
        assertTrue(shown.toString(), shown.contains("孕期怎么吃才能长胎不长肉"));
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith("孕早期不需要刻意多吃")));
        assertEquals(16, page.comments.get(1).optLong("i"));
        assertEquals(views + 1, article(3).optInt("vn"));

        // the expert's answer to a comment: marked as the expert's, quoting the comment
        View answer = holder(recycler(page), 2).itemView;
        assertEquals("王静老师", ((TextView) answer.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals(View.VISIBLE, answer.findViewById(R.id.tv_louzhu).getVisibility());
        assertEquals(View.VISIBLE, answer.findViewById(R.id.ll_comment).getVisibility());
        assertEquals("孕晚期总是饿，晚上可以加餐吗？", ((TextView) answer.findViewById(R.id.tv_ori_content)).getText().toString());
        assertEquals("1楼", ((TextView) answer.findViewById(R.id.tv_ori_floor)).getText().toString());
        // Comment 16 itself is not marked with tv_louzhu.
        assertEquals(View.GONE, holder(recycler(page), 1).itemView.findViewById(R.id.tv_louzhu).getVisibility());
    }

    @Test
    public void expertCommentsPageToTheEnd() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Twelve extra comments on article 3 make at least two pages.
            addComment(3, 103, "翻页评论" + i, 0);
        }
        ExpertDetailActivity page = openExpertPage();
        int total = countComments(3);
        // The first load holds eleven items: the article entry and ten comments.
        assertEquals(11, page.comments.size());
        scrollToEnd(recycler(page));
        scrollToEnd(recycler(page));
        // Two scrolls reach the end, so the list holds every comment plus the article entry.
        assertEquals(total + 1, page.comments.size());
        assertFalse(page.hasMore);
    }

    @Test
    public void commentAndQuotedReplyReachTheServerAndShowInTheList() throws Exception {
        String phone = "13811110010";
        newUser(phone, "评论者");
        signIn(phone);
        ExpertDetailActivity page = openExpertPage();
        int comments = countComments(3);
        AppDriver.type(page, R.id.et_input, "看完了，受益匪浅");
        AppDriver.click(page, R.id.tv_send);
        JSONObject mine = find("expert_comments", "c", "看完了，受益匪浅");
        assertEquals(uid(phone), mine.optLong("ud"));
        // A plain comment has ci 0, while a reply stores the id of the comment it answers.
        assertEquals(0, mine.optLong("ci"));
        assertTrue(AppDriver.visibleText(page).contains("看完了，受益匪浅"));
        // Row 0's count text must rise by one right after sending.
        assertEquals("" + (comments + 1), ((TextView) holder(recycler(page), 0).itemView
                .findViewById(R.id.tv_comment_count)).getText().toString());

        // reply to the seed comment of article 3 through its reply button
        int row = indexOf(page.comments, 16);
        clickRow(recycler(page), row, R.id.tv_reply);
        // The reply button turns the input hint into a reply to comment 16's floor, which is floor
        // 1.
        assertEquals("回复1楼", ((TextView) page.findViewById(R.id.et_input)).getHint().toString());
        AppDriver.type(page, R.id.et_input, "我也是，晚上特别饿");
        AppDriver.click(page, R.id.tv_send);
        JSONObject reply = find("expert_comments", "c", "我也是，晚上特别饿");
        // The reply is stored with ci 16 and shown at the end of the list, carrying the quoted
        // comment under tc.
        assertEquals(16, reply.optLong("ci"));
        JSONObject shown = page.comments.get(page.comments.size() - 1);
        assertEquals("孕晚期总是饿，晚上可以加餐吗？", shown.getJSONObject("tc").optString("c"));
        recycler(page).scrollToPosition(page.comments.size() - 1);
        AppDriver.settle();
        View quote = recycler(page).findViewHolderForAdapterPosition(page.comments.size() - 1)
                .itemView.findViewById(R.id.ll_comment);
        assertEquals(View.VISIBLE, quote.getVisibility());
    }

    @Test
    public void commentWithAnImageUploadsIt() throws Exception {
        String phone = "13811110011";
        newUser(phone, "晒图者");
        signIn(phone);
        ExpertDetailActivity page = openExpertPage();
        drainStarted();
        AppDriver.click(page, R.id.iv_cmt_camera);
        // The camera icon opens a popup; ll_select starts a chooser intent, which is answered here
        // with a file Uri to a generated PNG.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ll_select).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(image("c.png")))));
        AppDriver.settle();
        AppDriver.type(page, R.id.et_input, "这是我的食谱");
        page.findViewById(R.id.tv_send).performClick();
        // The upload runs in real time, as in the ask test, so the store is polled.
        waitFor(() -> find("expert_comments", "c", "这是我的食谱") != null, 20000);
        String key = find("expert_comments", "c", "这是我的食谱").optString("img");
        // The image key is stored under expert/ and its thumbnail is served.
        assertTrue(key, key.startsWith("expert/"));
        assertEquals(200, httpStatus("/" + key + "_thumb.webp"));
        AppDriver.settle();
        // The list's last comment points at the thumbnail of the same key.
        assertTrue(page.comments.get(page.comments.size() - 1).optString("img").endsWith(key + "_thumb.webp"));
    }

    @Test
    public void emptyCommentIsRefusedAndVisitorsAreSentToLogin() {
        ExpertDetailActivity visitor = openExpertPage();
        drainStarted();
        AppDriver.type(visitor, R.id.et_input, "游客的评论");
        AppDriver.click(visitor, R.id.tv_send);
        // A visitor's send opens login and stores nothing.
        assertEquals(BeforeLoginActivity.class, AppDriver.next().getClass());
        assertNull(find("expert_comments", "c", "游客的评论"));

        String phone = "13811110012";
        newUser(phone, "空评论");
        signIn(phone);
        ExpertDetailActivity page = openExpertPage();
        AppDriver.click(page, R.id.tv_send);
        // Sending with no text only shows a toast and stores nothing for the user.
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        assertNull(find("expert_comments", "ud", uid(phone)));
    }

    @Test
    public void expertPageSharesThroughWeChat() {
        ExpertDetailActivity page = openExpertPage();
        drainStarted();
        AppDriver.click(page, R.id.iv_share);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_weixin).performClick();
        AppDriver.settle();
        // Choosing tv_weixin closes the popup and starts WXEntryActivity.
        assertFalse(popup.isShowing());
        Activity wx = AppDriver.next();
        assertTrue(String.valueOf(wx), wx instanceof WXEntryActivity);
    }

    // ---- helpers ----

    private static Activity openAskTab() {
        Activity main = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Settling after the start and again after the tab click lets the tab's first load finish
        // before returning.
        AppDriver.settle();
        main.findViewById(R.id.rb_ask).performClick();
        AppDriver.settle();
        return main;
    }

    private static Activity openMyQuestions() {
        Activity main = openAskTab();
        // Starts from the main screen are cleared so next() returns the screen that the tv_my_ask
        // click opened.
        drainStarted();
        AppDriver.click(main, R.id.tv_my_ask);
        Activity mine = AppDriver.next();
        AppDriver.settle();
        return mine;
    }

    /** The home tab's expert card, tapped; the page it opens, loaded. */
    private static ExpertDetailActivity openExpertPage() {
        Activity main = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppDriver.settle();
        // Earlier starts are cleared so next() returns the page that the card click opened.
        drainStarted();
        main.findViewById(R.id.main_zjs_area).performClick();
        Activity page = AppDriver.next();
        AppDriver.settle();
        return (ExpertDetailActivity) page;
    }

    private static AskFragment askFragment(Activity main) {
        // Searches the fragments attached to the activity; an AssertionError means the ask tab was
        // never created.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof AskFragment) {
                return (AskFragment) f;
            }
        }
        throw new AssertionError("no ask tab");
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // A position that is not laid out has no view holder, so the list is scrolled there and
        // settled before the lookup.
        list.scrollToPosition(position);
        AppDriver.settle();
        return list.findViewHolderForAdapterPosition(position);
    }

    private static int count(String table) {
        synchronized (backend.store) {
            return backend.store.table(table).length();
        }
    }

    private static RecyclerView recycler(AskFragment ask) {
        return ask.getView().findViewById(R.id.swipe_target);
    }

    private static RecyclerView recycler(Activity activity) {
        return activity.findViewById(R.id.swipe_target);
    }

    /** Flings the list to its last row and lets the app load what that asks for. */
    private static void scrollToEnd(RecyclerView list) {
        // Targets the last adapter position; an empty adapter would give -1.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.settle();
    }

    private static void clickRow(RecyclerView list, int position, int viewId) {
        holder(list, position).itemView.findViewById(viewId).performClick();
        // Settles so whatever the click started has run before the test reads results.
        AppDriver.settle();
    }

    /**
     * Linear search on the "i" field; when the id is absent, the test fails.
     */
    private static int indexOf(List<JSONObject> items, long id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).optLong("i") == id) {
                return i;
            }
        }
        throw new AssertionError("no item " + id);
    }

    /** The photo picker the grid's add button opens, answered with PhotoPicker.pendingPicks. */
    private static void pickPhotos(Activity send) {
        GridView grid = send.findViewById(R.id.id_gridView);
        // The add button is the grid's last cell; the adapter builds it afresh for the click.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
        deliverPick(send);
    }

    private static void deliverPick(Activity send) {
        // The picker must be the next started activity, so nothing else may start between the
        // click and this call.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity pickerActivity = AppDriver.start(picker);
        // The picker's result code and intent are handed back to the asking screen as its activity
        // result.
        shadowOf(send).receiveResult(picker, shadowOf(pickerActivity).getResultCode(),
                shadowOf(pickerActivity).getResultIntent());
        AppDriver.settle();
    }

    private static String image(String name) {
        try {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            // Writes a blank 64×48 RGB PNG through the JVM's ImageIO; using the same name again
            // overwrites the previous file.
            BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            ImageIO.write(img, "png", file);
            return file.getAbsolutePath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void signIn(String phone) {
        // The password matches the one whose MD5 newUser stores.
        AppDriver.signIn(phone, "123456");
        drainStarted();
    }

    private static void drainStarted() {
        // Pulls intents off the queue until it is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens opened so far are not under test
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Each pass advances the main looper by 100 ms and sleeps 50 ms of wall time, letting
        // background work finish; with millis 20000 the loop gives up after about twenty seconds.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // The final check reports a timeout when the condition never held.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static int httpStatus(String path) throws Exception {
        // Sends a plain GET to the backend's base URL plus the path and reads only the status.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            // Disconnects even when reading the status throws.
            c.disconnect();
        }
    }

    // ---- server state ----

    /** A user with the password 123456, added to the stand-in's users; returns the phone. */
    private static String newUser(String phone, String nick) {
        try {
            synchronized (backend.store) {
                // m holds the encrypted phone so user() can find the row by encrypting again; b is
                // now plus 100 days, and 100L * 86400000 = 8,640,000,000 ms is computed as a long
                // because it exceeds the int range.
                backend.store.table("users").put(new JSONObject()
                        .put("uid", backend.store.newId())
                        .put("m", DesUtil.encrypt(phone))
                        .put("p", Md5Util.md5Hex("123456"))
                        .put("n", nick).put("i", "").put("a", "").put("iv", "").put("openid", "")
                        .put("s", 1).put("b", System.currentTimeMillis() + 100L * 86400000)
                        .put("score", 0).put("qs", 0).put("as", 0).put("ps", 0));
            }
            // Returns the phone so calls can chain, as in uid(newUser(...)).
            return phone;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject user(String phone) {
        // The lookup needs DesUtil.encrypt to give the same value for the same phone on every
        // call.
        return find("users", "m", DesUtil.encrypt(phone));
    }

    private static long uid(String phone) {
        // A phone with no user makes find return null, and this line then throws.
        return user(phone).optLong("uid");
    }

    private static long addQuestion(long uid, String text, boolean answered, int newMark) {
        try {
            synchronized (backend.store) {
                // The id is taken and the row is added under one lock, so no other code that locks
                // the store sees the id without its row.
                long id = backend.store.newId();
                backend.store.table("questions").put(new JSONObject()
                        .put("i", id).put("ud", uid).put("c", text).put("imgs", new JSONArray())
                        .put("t", System.currentTimeMillis()).put("s", answered ? 1 : 0).put("ei", answered ? 1 : 0)
                        .put("a", answered ? "<p>专家的回答：注意休息。</p>" : "").put("at", System.currentTimeMillis())
                        .put("vn", 0).put("n", newMark));
                return id;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addComment(long article, long uid, String text, long replyTo) throws Exception {
        synchronized (backend.store) {
            // The floor is one past the article's current comment count, so an article with two
            // comments gives floor 3; countComments locks the same monitor again, which Java
            // allows because monitors are reentrant.
            int floor = countComments(article) + 1;
            backend.store.table("expert_comments").put(new JSONObject()
                    .put("i", backend.store.newId()).put("ai", article).put("ud", uid).put("c", text)
                    .put("img", "").put("ci", replyTo).put("f", floor).put("d", System.currentTimeMillis()));
        }
    }

    private static int countComments(long article) {
        synchronized (backend.store) {
            JSONArray rows = backend.store.table("expert_comments");
            int n = 0;
            for (int i = 0; i < rows.length(); i++) {
                // Only rows whose ai matches the article are counted.
                if (rows.optJSONObject(i).optLong("ai") == article) {
                    n++;
                }
            }
            return n;
        }
    }

    private static JSONObject question(long id) {
        return find("questions", "i", id);
    }

    private static JSONObject article(long id) {
        return find("expert_articles", "i", id);
    }

    private static int marks(long question, long uid) {
        synchronized (backend.store) {
            JSONArray rows = backend.store.table("question_useful");
            int n = 0;
            for (int i = 0; i < rows.length(); i++) {
                // Counts every row for the pair, so a duplicate mark shows as a count above one.
                if (rows.optJSONObject(i).optLong("qi") == question && rows.optJSONObject(i).optLong("uid") == uid) {
                    n++;
                }
            }
            return n;
        }
    }

    private static int mark(long question, long uid) {
        synchronized (backend.store) {
            JSONArray rows = backend.store.table("question_useful");
            for (int i = 0; i < rows.length(); i++) {
                if (rows.optJSONObject(i).optLong("qi") == question && rows.optJSONObject(i).optLong("uid") == uid) {
                    // Returns u from the first matching row, or 0 when there is none.
                    return rows.optJSONObject(i).optInt("u");
                }
            }
            return 0;
        }
    }

    private static JSONObject find(String table, String field, Object value) {
        synchronized (backend.store) {
            // Reads take the same lock as the seeding helpers.
            return backend.store.find(table, field, value);
        }
    }
}
