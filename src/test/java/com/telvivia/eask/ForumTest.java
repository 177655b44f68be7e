/*
 * Drives the app's forum screens through AppDriver and checks what they show and what rows end up
 * in the backend's store. Each test first writes users and threads straight into backend.store,
 * then signs in, opens a screen by Intent or by tapping, settles the main looper and asserts on
 * visible text, activity fields, toasts and store tables. Screens the app starts are taken one at
 * a time with AppDriver.next, so a check on the next screen must come right after the action that
 * starts it. PhotoPicker.pendingPicks is static state shared by every test and is reset after each
 * one. The helpers at the bottom split into store readers and writers, and view-tree walkers that
 * act out taps, scrolls, pulls and long presses.
 */
package com.telvivia.eask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.activity.BbsMsgActivity;
import com.telvivia.eask.activity.BeforeLoginActivity;
import com.telvivia.eask.activity.CommentImageEditActivity;
import com.telvivia.eask.activity.MainActivity;
import com.telvivia.eask.activity.MySendThreadActivity;
import com.telvivia.eask.activity.PhotoBrowserActivity;
import com.telvivia.eask.activity.PrivateMsgDialogActivity;
import com.telvivia.eask.activity.QuanZiActivity;
import com.telvivia.eask.activity.SendThreadNewActivity;
import com.telvivia.eask.activity.ThreadDetailActivity;
import com.telvivia.eask.activity.UserBbsHomeActivity;
import com.telvivia.eask.control.SmoothImageView;
import com.telvivia.eask.fragment.GuangChangFragment;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.DesUtil;
import com.telvivia.eask.util.Md5Util;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum tab, circle pages, thread detail, new threads, the photo browser and a user's forum page. */
public class ForumTest extends AppTest {

    /**
     * pendingPicks is static, so a list queued by one test would still be there for the picker in
     * the next; nulling it after every test keeps the picks of each test to itself.
     */
    @After
    public void noPicks() {
        PhotoPicker.pendingPicks = null;
    }

    // ---- job 1: the forum tab

    @Test
    public void forumTabShowsFollowedCirclesBannerAndTheirThreads() throws Exception {
        // Following only circles 4 and 7 is what the checks below rely on: the tab must list those
        // two circles and their threads, and nothing from a circle the user doesn't follow.
        signIn(newUser("看帖妈妈", 4, 7));
        MainActivity main = openForumTab();
        List<String> seen = AppDriver.visibleText(main);
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("新生儿护理", "妈妈生活")));
        assertFalse(seen.toString(), seen.contains("孕早期"));
        // find is a depth-first walk in child order, so this is the first RecyclerView under the
        // pager, the list the row and banner checks read.
        RecyclerView list = find(main.findViewById(R.id.hackyViewPager), RecyclerView.class);
        List<String> rows = listTexts(list);
        assertTrue(rows.toString(), rows.contains("新生儿脐带多久脱落？脱落后怎么护理"));
        assertTrue(rows.toString(), rows.contains("产假快结束了，背奶妈妈需要准备些什么？"));
        assertFalse(rows.toString(), rows.contains("孕早期孕吐太严重了，吃什么都吐怎么办"));

        // The banner pager sits inside the list, so it is looked up through the list and not
        // through the activity.
        android.support.v4.view.ViewPager banners = list.findViewById(R.id.viewpager);
        assertEquals(2, banners.getAdapter().getCount());
        ((com.telvivia.eask.adapter.BannerAdapter) banners.getAdapter()).imageViews[0].performClick();
        // The banner click starts the thread screen, and the threadId extra on its Intent tells
        // which thread the banner points at.
        Activity bannerThread = AppDriver.next();
        assertTrue(String.valueOf(bannerThread), bannerThread instanceof ThreadDetailActivity);
        assertEquals(212, bannerThread.getIntent().getIntExtra("threadId", -1));

        // tap scrolls the list until the title is shown, then climbs to the first ancestor with a
        // click listener, so the row's handler runs rather than the bare TextView's.
        tap(list, "产假快结束了，背奶妈妈需要准备些什么？");
        Activity detail = AppDriver.next();
        assertTrue(String.valueOf(detail), detail instanceof ThreadDetailActivity);
        assertEquals(204, detail.getIntent().getIntExtra("threadId", -1));
    }

    @Test
    public void hotListPagesToTheEndAndRefreshReloads() throws Exception {
        long uid = newUser("翻页妈妈", 6);
        // Eleven extra threads in circle 6; minutesAgo = i puts thread 1 at now−61 min and thread
        // 11 at now−71 min, so they keep a fixed newest-first order.
        for (int i = 1; i <= 11; i++) {
            addThread(6, 104, "宝宝成长翻页帖第" + i + "篇", 0, i);
        }
        signIn(uid);
        MainActivity main = openForumTab();
        GuangChangFragment tab = forumFragment(main);
        RecyclerView list = find(main.findViewById(R.id.hackyViewPager), RecyclerView.class);
        // The first load brings 11 hot posts with hasMore set; reaching the bottom loads the rest,
        // 13 in all, and clears the flag.
        assertEquals(11, tab.hotPosts.size());
        assertTrue(tab.hasMore);

        scrollToEnd(list);
        assertEquals(13, tab.hotPosts.size());
        assertFalse(tab.hasMore);
        assertTrue(listTexts(list).contains("一岁半宝宝还只会叫爸爸妈妈，需要担心吗"));

        // minutesAgo −1 stamps the thread with the current time, so it is newer than every thread
        // stamped an hour or more back.
        addThread(6, 104, "刷新后出现的新帖子", 0, -1);
        // A 600-pixel drag from the top of the SwipeToLoadLayout is what sets off its refresh;
        // settle then lets the reload finish before the list is read.
        pull(find(main.findViewById(R.id.hackyViewPager), SwipeToLoadLayout.class), 600);
        AppDriver.settle();
        assertEquals("刷新后出现的新帖子", tab.hotPosts.get(1).optString("tt"));
    }

    @Test
    public void circlesTabFollowsAndLeavesCircles() throws Exception {
        long uid = newUser("订阅妈妈", 2, 3);
        signIn(uid);
        MainActivity main = openForumTab();
        AppDriver.click(main, R.id.tv_tab_quan);
        // Switching tabs scrolls the pager; frame lets that scroll run out and redraws, so the
        // circles page is in place before its lists are read.
        frame(main);
        View page = find(main.findViewById(R.id.hackyViewPager), android.widget.ScrollView.class);
        View joined = page.findViewById(R.id.ll_myquan);
        View more = page.findViewById(R.id.ll_morequan);
        // A user following circles 2 and 3 sees exactly these two names, in this order, in the
        // joined list.
        assertEquals(Arrays.asList("孕早期", "孕中晚期"), names(joined));
        assertTrue(names(more).contains("辅食营养"));

        // Following from the other list adds a forum_follows row for fid 5 and appends the circle
        // to the end of the joined list.
        clickFollowButton(more, "辅食营养");
        assertTrue(follows(uid).contains(5L));
        assertEquals(Arrays.asList("孕早期", "孕中晚期", "辅食营养"), names(joined));

        // Leaving removes the follow row, drops the circle from the joined list and puts it back
        // among the others.
        clickFollowButton(joined, "孕早期");
        assertFalse(follows(uid).contains(2L));
        assertEquals(Arrays.asList("孕中晚期", "辅食营养"), names(joined));
        assertTrue(names(more).contains("孕早期"));
    }

    @Test
    public void lastJoinedCircleCannotBeLeft() throws Exception {
        long uid = newUser("单圈妈妈", 3);
        signIn(uid);
        MainActivity main = openForumTab();
        AppDriver.click(main, R.id.tv_tab_quan);
        View page = find(main.findViewById(R.id.hackyViewPager), android.widget.ScrollView.class);
        // With one circle followed, leaving it is refused with a toast, and the follows table must
        // still hold just fid 3.
        clickFollowButton(page.findViewById(R.id.ll_myquan), "孕中晚期");
        assertEquals("至少需要关注一个圈子", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(3L), follows(uid));
    }

    @Test
    public void guestIsSentToLoginToFollowPostOrReadMessages() throws Exception {
        // No signIn here, so the app runs as a guest; each of the three actions must start
        // BeforeLoginActivity, and nextScreen takes each started screen off so the checks don't
        // see each other's.
        MainActivity main = openForumTab();
        View pager = main.findViewById(R.id.hackyViewPager);
        View page = find(pager, android.widget.ScrollView.class);
        clickFollowButton(page.findViewById(R.id.ll_morequan), "备孕交流");
        assertEquals(BeforeLoginActivity.class, nextScreen());
        pager.findViewById(R.id.img_article_post).performClick();
        assertEquals(BeforeLoginActivity.class, nextScreen());
        AppDriver.click(main, R.id.iv_msg);
        assertEquals(BeforeLoginActivity.class, nextScreen());
    }

    @Test
    public void messageIconOpensTheMessages() throws Exception {
        signIn(newUser("消息妈妈", 7));
        MainActivity main = openForumTab();
        AppDriver.click(main, R.id.iv_msg);
        assertEquals(BbsMsgActivity.class, nextScreen());
    }

    // ---- job 2: a circle's page

    @Test
    public void circlePageShowsHeaderAllAndEssenceThreadsAndFollows() throws Exception {
        long uid = newUser("圈子妈妈", 4, 7);
        signIn(uid);
        MainActivity main = openForumTab();
        // Tapping the circle's name in the hot list opens that circle's page.
        tap(find(main.findViewById(R.id.hackyViewPager), RecyclerView.class), "新生儿护理");
        QuanZiActivity circle = (QuanZiActivity) AppDriver.next();
        AppDriver.settle();
        assertEquals("新生儿护理", AppDriver.text(circle, R.id.tv_channel_title));
        // With circle 4 followed, the follow button shows the cancel text; each click below flips
        // the text and adds or removes the store row.
        assertEquals("取消", AppDriver.text(circle, R.id.tv_dy));
        assertTrue(AppDriver.text(circle, R.id.tv_user_number).startsWith("成员:"));
        RecyclerView list = circle.findViewById(R.id.recyclerview);
        List<String> all = listTexts(list);
        assertTrue(all.toString(), all.contains("满月宝宝每到傍晚就哭闹，是肠绞痛吗？"));
        assertTrue(all.toString(), all.contains("新生儿脐带多久脱落？脱落后怎么护理"));

        // The second tab reloads the same RecyclerView with a subset: one thread stays and the
        // other drops out.
        AppDriver.click(circle, R.id.tv_tab_jing);
        List<String> jing = listTexts(list);
        assertFalse(jing.toString(), jing.contains("满月宝宝每到傍晚就哭闹，是肠绞痛吗？"));
        assertTrue(jing.toString(), jing.contains("新生儿脐带多久脱落？脱落后怎么护理"));

        AppDriver.click(circle, R.id.tv_dy);
        assertEquals("订阅", AppDriver.text(circle, R.id.tv_dy));
        assertFalse(follows(uid).contains(4L));
        AppDriver.click(circle, R.id.tv_dy);
        assertEquals("取消", AppDriver.text(circle, R.id.tv_dy));
        assertTrue(follows(uid).contains(4L));

        // Posting from a circle's page opens the new-thread screen with that circle already
        // chosen.
        AppDriver.click(circle, R.id.iv_publish);
        Activity send = AppDriver.next();
        assertTrue(String.valueOf(send), send instanceof SendThreadNewActivity);
        AppDriver.settle();
        assertEquals("新生儿护理", AppDriver.text(send, R.id.tv_quan_name));
    }

    @Test
    public void circlePagePagesToTheEnd() throws Exception {
        for (int i = 1; i <= 12; i++) {
            addThread(1, 103, "备孕圈翻页帖第" + i + "篇", 0, i);
        }
        // The circle page is started straight by Intent with the circle's id and name, with no
        // sign-in.
        QuanZiActivity circle = (QuanZiActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
                QuanZiActivity.class).putExtra("id", 1).putExtra("name", "备孕交流"));
        AppDriver.settle();
        // The first load stops at 10 threads; scrolling to the end brings the rest, 14 in all, and
        // clears hasMore.
        assertEquals(10, circle.threads.size());
        scrollToEnd((RecyclerView) circle.findViewById(R.id.recyclerview));
        assertEquals(14, circle.threads.size());
        assertFalse(circle.hasMore);
    }

    // ---- job 3: thread detail

    @Test
    public void threadDetailShowsTheThreadAndPagesItsComments() throws Exception {
        ThreadDetailActivity detail = openThread(212);
        List<String> seen = AppDriver.visibleText(detail);
        assertTrue(seen.toString(), seen.contains("数胎动的正确方法，终于搞懂了"));
        // Thread 212 loads 11 comments at first and 13 once the list is scrolled to the end; the
        // "12楼" floor label shows only after that second load.
        assertEquals(11, detail.comments.size());
        scrollToEnd(detail.recyclerview);
        assertEquals(13, detail.comments.size());
        assertFalse(detail.hasMore);
        assertTrue(listTexts(detail.recyclerview).contains("12楼"));
    }

    @Test
    public void commentWithTextShowsInTheListAndOnTheServer() throws Exception {
        long uid = newUser("评论妈妈", 3);
        // The user's "s" field is set to 3 before sign-in; the stage text checked under the new
        // comment depends on it.
        backend.store.user(uid).put("s", 3);
        signIn(uid);
        ThreadDetailActivity detail = openThread(206);
        AppDriver.type(detail, R.id.et_input, "我也是这样，多喝点水");
        // Sending writes a forum_comments row, adds the comment to the list and clears the input.
        AppDriver.click(detail, R.id.tv_send);
        assertNotNull(comment(206, "我也是这样，多喝点水"));
        List<String> rows = listTexts(detail.recyclerview);
        assertTrue(rows.contains("我也是这样，多喝点水"));
        // The date part is today's date in MM/dd form, e.g. "03/05" on March 5, so the check holds
        // on any day.
        assertTrue("the preparing stage before the time", rows.contains("备孕中, 发布于" + new SimpleDateFormat("MM/dd").format(new Date())));
        assertEquals("", AppDriver.text(detail, R.id.et_input));
    }

    @Test
    public void emojiPanelTypesIntoTheComment() throws Exception {
        signIn(newUser("表情妈妈", 4));
        ThreadDetailActivity detail = openThread(202);
        // The emoji button shows the panel; each cell of the panel's first page is a TextView
        // whose text is what a click types.
        AppDriver.click(detail, R.id.iv_cmt_emoji);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_emoji_area).getVisibility());
        ViewGroup page = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.viewpager)).getChildAt(0);
        TextView first = (TextView) page.getChildAt(0);
        TextView second = (TextView) page.getChildAt(1);
        first.performClick();
        second.performClick();
        String typed = first.getText().toString() + second.getText().toString();
        assertEquals(typed, AppDriver.text(detail, R.id.et_input));
        // The last cell removes the emoji typed last, leaving only the first one in the input.
        last(page).performClick();
        assertEquals(first.getText().toString(), AppDriver.text(detail, R.id.et_input));
        AppDriver.click(detail, R.id.tv_send);
        assertNotNull(comment(202, first.getText().toString()));
    }

    @Test
    public void emptyCommentIsRefusedAndGuestIsSentToLogin() throws Exception {
        // A guest's send opens the login screen and writes nothing to the store.
        ThreadDetailActivity guest = openThread(205);
        AppDriver.type(guest, R.id.et_input, "游客评论");
        AppDriver.click(guest, R.id.tv_send);
        assertEquals(BeforeLoginActivity.class, nextScreen());
        assertNull(comment(205, "游客评论"));

        signIn(newUser("空评妈妈", 1));
        ThreadDetailActivity detail = openThread(205);
        int before = commentCount(205);
        // Text of spaces only counts as empty: a toast appears and the comment count for thread
        // 205 stays the same.
        AppDriver.type(detail, R.id.et_input, "   ");
        AppDriver.click(detail, R.id.tv_send);
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        assertEquals(before, commentCount(205));

        // Thread 215 refuses comments with a toast even for a signed-in user.
        ThreadDetailActivity hidden = openThread(215);
        AppDriver.type(hidden, R.id.et_input, "屏蔽的帖子不能评论");
        AppDriver.click(hidden, R.id.tv_send);
        assertEquals("帖子已被屏蔽", ShadowToast.getTextOfLatestToast());
        assertNull(comment(215, "屏蔽的帖子不能评论"));
    }

    @Test
    public void onlyThePostersCommentsWhenAsked() throws Exception {
        ThreadDetailActivity detail = openThread(212);
        // tv_louzhu toggles between the poster's comments and all comments; the toast names the
        // mode just switched to, and idle lets timed work run before settle.
        AppDriver.click(detail, R.id.tv_louzhu);
        assertEquals("只看楼主", ShadowToast.getTextOfLatestToast());
        AppDriver.idle(Duration.ofMillis(300));
        AppDriver.settle();
        // Only the 3 comments whose "ud" is 101 stay; their floor labels keep their places in the
        // full list (6, 10), with no renumbering.
        assertEquals(3, detail.comments.size());
        for (JSONObject c : detail.comments) {
            assertEquals(101, c.optInt("ud"));
        }
        List<String> rows = listTexts(detail.recyclerview);
        assertTrue(rows.toString(), rows.contains("6楼") && rows.contains("10楼") && !rows.contains("1楼"));

        AppDriver.click(detail, R.id.tv_louzhu);
        assertEquals("查看全部", ShadowToast.getTextOfLatestToast());
        AppDriver.idle(Duration.ofMillis(300));
        AppDriver.settle();
        assertEquals(11, detail.comments.size());
    }

    @Test
    public void commentWithAPictureIsUploadedAndCanBeRemovedFirst() throws Exception {
        signIn(newUser("晒图妈妈", 5));
        ThreadDetailActivity detail = openThread(210);
        File photo = photo("comment.png");

        // The picked photo is attached to the comment; with a picture attached, the camera icon
        // opens the edit screen instead of the picker popup.
        pickGalleryImage(detail, photo);
        AppDriver.click(detail, R.id.iv_cmt_camera);
        Activity edit = AppDriver.next();
        assertTrue(String.valueOf(edit), edit instanceof CommentImageEditActivity);
        AppDriver.click(edit, R.id.iv_del);
        // The edit screen finishes after its delete; handing its result back clears the
        // attachment, so the next camera tap opens the popup again.
        returnResult(detail, edit);
        AppDriver.click(detail, R.id.iv_cmt_camera);
        assertNotNull("the picture is gone, so the camera opens the picker", popup());
        popup().dismiss();

        pickGalleryImage(detail, photo);
        AppDriver.type(detail, R.id.et_input, "我家宝宝的第一口米粉");
        AppDriver.click(detail, R.id.tv_send);
        // The upload and the post run asynchronously, so the test polls the store until the
        // comment row shows up.
        assertTrue(waitFor(() -> comment(210, "我家宝宝的第一口米粉") != null));
        String key = comment(210, "我家宝宝的第一口米粉").optString("img");
        // The comment's "img" is a storage key under "bbs/"; both the thumbnail and the large WebP
        // must then be fetchable from the backend.
        assertTrue(key, key.startsWith("bbs/"));
        assertEquals(200, get(key + "_thumb.webp"));
        assertEquals(200, get(key + "_big.webp"));
        assertTrue(waitFor(() -> listTexts(detail.recyclerview).contains("我家宝宝的第一口米粉")));
    }

    @Test
    public void favouriteUnfavouriteAndReport() throws Exception {
        long uid = newUser("收藏妈妈", 1);
        signIn(uid);
        ThreadDetailActivity detail = openThread(213);
        AppDriver.click(detail, R.id.iv_menu);
        // The menu popup's fav item reads "收藏" before the thread is a favourite and "取消收藏" after,
        // and each click toggles the forum_favs row.
        assertEquals("收藏", ((TextView) popup().getContentView().findViewById(R.id.tv_fav)).getText().toString());
        clickInPopup(R.id.tv_fav);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(faved(uid, 213));

        AppDriver.click(detail, R.id.iv_menu);
        assertEquals("取消收藏", ((TextView) popup().getContentView().findViewById(R.id.tv_fav)).getText().toString());
        clickInPopup(R.id.tv_fav);
        assertFalse(faved(uid, 213));

        // The first row of the list has its own fav control and count; a click there adds the
        // favourite and raises the count by exactly one.
        TextView count = detail.recyclerview.getChildAt(0).findViewById(R.id.tv_fav);
        int before = Integer.parseInt(count.getText().toString());
        detail.recyclerview.getChildAt(0).findViewById(R.id.ll_fav).performClick();
        AppDriver.settle();
        assertTrue(faved(uid, 213));
        assertEquals(String.valueOf(before + 1), count.getText().toString());

        AppDriver.click(detail, R.id.iv_menu);
        clickInPopup(R.id.tv_report);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // Reporting writes a forum_reports row; the check searches the table's JSON text for the
        // tid.
        assertTrue(rows("forum_reports").toString().contains("\"tid\":213"));
    }

    @Test
    public void shareToWeChatGivesTheSharePoints() throws Exception {
        long uid = newUser("分享妈妈", 2);
        signIn(uid);
        ThreadDetailActivity detail = openThread(206);
        AppDriver.click(detail, R.id.iv_menu);
        // The WeChat item starts WXEntryActivity, and the user's score rises from 0 to 2.
        clickInPopup(R.id.tv_weixin);
        Activity wx = AppDriver.next();
        assertNotNull(wx);
        assertEquals("WXEntryActivity", wx.getClass().getSimpleName());
        JSONObject user = backend.store.user(uid);
        assertEquals(2, user.optInt("score"));
    }

    @Test
    public void authorOpensTheUserPageAndItsPrivateMessage() throws Exception {
        signIn(newUser("私信妈妈", 4));
        ThreadDetailActivity detail = openThread(209);
        // The author's avatar in the first row opens the author's forum page; its message button
        // passes that author's id, 104, to the chat screen.
        detail.recyclerview.getChildAt(0).findViewById(R.id.civ_image).performClick();
        Activity home = AppDriver.next();
        assertTrue(String.valueOf(home), home instanceof UserBbsHomeActivity);
        AppDriver.settle();
        assertEquals("糖糖妈咪", AppDriver.text(home, R.id.tv_nick));
        List<String> rows = listTexts((RecyclerView) home.findViewById(R.id.swipe_target));
        assertTrue(rows.toString(), rows.contains("分享一周辅食食谱（1岁+），不重样"));
        AppDriver.click(home, R.id.iv_sendMsg);
        Activity chat = AppDriver.next();
        assertTrue(String.valueOf(chat), chat instanceof PrivateMsgDialogActivity);
        assertEquals(104, chat.getIntent().getIntExtra("userId", -1));
    }

    // ---- job 4: a new thread

    @Test
    public void newThreadWithPhotosIsPostedToThePickedCircle() throws Exception {
        long uid = newUser("发帖妈妈", 7);
        signIn(uid);
        MainActivity main = openForumTab();
        // The post button on the forum tab opens the new-thread screen with a followed circle
        // already chosen.
        main.findViewById(R.id.hackyViewPager).findViewById(R.id.img_article_post).performClick();
        SendThreadNewActivity send = (SendThreadNewActivity) AppDriver.next();
        AppDriver.settle();
        assertEquals("妈妈生活", AppDriver.text(send, R.id.tv_quan_name));
        AppDriver.click(send, R.id.tv_quan_name);
        tap(send.findViewById(R.id.ll_quan), "辅食营养");
        assertEquals("辅食营养", AppDriver.text(send, R.id.tv_quan_name));

        AppDriver.type(send, R.id.et_title, "宝宝第一次吃辅食记录");
        AppDriver.type(send, R.id.et_input, "南瓜泥吃了小半碗");
        GridView grid = send.findViewById(R.id.id_gridView);
        // Six paths are queued, yet the grid ends with 6 cells, five photos plus the add cell, so
        // one pick takes at most five photos.
        PhotoPicker.pendingPicks = Arrays.asList(photo("a.png").getPath(), photo("b.png").getPath(),
                photo("c.png").getPath(), photo("d.png").getPath(), photo("e.png").getPath(), photo("f.png").getPath());
        pick(send, last(grid));
        assertEquals("five photos and the add cell", 6, grid.getAdapter().getCount());
        PhotoPicker.pendingPicks = Arrays.asList(photo("a.png").getPath(), photo("b.png").getPath());
        // Tapping a photo cell with two queued paths leaves 3 cells, two photos plus the add cell,
        // so this pick replaces the whole selection.
        pick(send, grid.getChildAt(0));
        assertEquals(3, grid.getAdapter().getCount());

        AppDriver.click(send, R.id.tv_publish);
        assertTrue(waitFor(() -> thread("宝宝第一次吃辅食记录") != null));
        JSONObject posted = thread("宝宝第一次吃辅食记录");
        // The thread lands in the circle picked on screen (fid 5), not in the one first shown.
        assertEquals(5, posted.optLong("fid"));
        assertEquals(uid, posted.optLong("uid"));
        assertEquals(2, posted.optJSONArray("imgs").length());
        assertEquals(200, get(posted.optJSONArray("imgs").getString(1) + "_big.webp"));

        // After posting, the screen finishes and opens the user's own-threads list, which must
        // hold the new thread, as must the circle's page.
        assertTrue(waitFor(() -> send.isFinishing()));
        Activity mine = AppDriver.next();
        assertTrue(String.valueOf(mine), mine instanceof MySendThreadActivity);
        AppDriver.settle();
        assertTrue(listTexts((RecyclerView) mine.findViewById(R.id.swipe_target)).contains("宝宝第一次吃辅食记录"));
        QuanZiActivity circle = (QuanZiActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
                QuanZiActivity.class).putExtra("id", 5).putExtra("name", "辅食营养"));
        AppDriver.settle();
        assertTrue(listTexts((RecyclerView) circle.findViewById(R.id.recyclerview)).contains("宝宝第一次吃辅食记录"));
    }

    @Test
    public void newThreadNeedsATitleOfSixAndTextOfTwo() throws Exception {
        signIn(newUser("短帖妈妈", 7));
        SendThreadNewActivity send = (SendThreadNewActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
                SendThreadNewActivity.class));
        AppDriver.settle();
        // Thread rows are counted before the two refused attempts so the check can show that
        // neither wrote a row.
        int before = rows("threads").length();
        // "五个字标题" is five characters, one short of the six-character minimum, so it is refused.
        AppDriver.type(send, R.id.et_title, "五个字标题");
        AppDriver.type(send, R.id.et_input, "内容足够长");
        AppDriver.click(send, R.id.tv_publish);
        assertEquals("请输入帖子标题，不少于6个字", ShadowToast.getTextOfLatestToast());
        AppDriver.type(send, R.id.et_title, "六个字的标题");
        // " 短 " is three characters but one without its spaces, so it fails the two-character
        // minimum; spaces don't count.
        AppDriver.type(send, R.id.et_input, " 短 ");
        AppDriver.click(send, R.id.tv_publish);
        assertEquals("请输入帖子内容，不少于2个字", ShadowToast.getTextOfLatestToast());
        assertEquals(before, rows("threads").length());
    }

    // ---- job 5: the photo browser

    @Test
    public void photoBrowserPagesFromTheTappedImageAndSavesOrSharesIt() throws Exception {
        // Each image key of thread 201 gets a large and a thumbnail file on the backend, so the
        // browser has real pictures to load.
        JSONArray imgs = backend.store.find("threads", "id", 201).optJSONArray("imgs");
        for (int i = 0; i < imgs.length(); i++) {
            put(imgs.getString(i) + "_big.webp", photo("big" + i + ".png"));
            put(imgs.getString(i) + "_thumb.webp", photo("thumb" + i + ".png"));
        }
        ThreadDetailActivity detail = openThread(201);
        ViewGroup images = detail.recyclerview.getChildAt(0).findViewById(R.id.ll_thread_image);
        assertEquals(2, images.getChildCount());
        // Tapping the second image opens the browser on page index 1.
        images.getChildAt(1).performClick();
        PhotoBrowserActivity browser = (PhotoBrowserActivity) AppDriver.next();
        assertEquals(1, browser.viewPager.getCurrentItem());
        SmoothImageView shown = shownPhoto(browser);
        // Loading is asynchronous, so the test waits until the shown page is visible and has a
        // drawable.
        assertTrue(waitFor(() -> shown.getVisibility() == View.VISIBLE && shown.getDrawable() != null));

        // Saving puts a file in DCIM/Camera; the file count is taken first so a folder left from
        // earlier runs doesn't break the check.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        int before = saved.exists() ? saved.list().length : 0;
        longPress(shown);
        clickInPopup(R.id.ll_save);
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已经保存至")));
        assertEquals(before + 1, saved.list().length);

        longPress(shown);
        clickInPopup(R.id.ll_share);
        // Sharing starts its activity asynchronously, so the test waits for a started activity
        // before taking it.
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        assertEquals("WXEntryActivity", AppDriver.next().getClass().getSimpleName());

        // Paging back to 0 must update currentIndex once the pager settles.
        browser.viewPager.setCurrentItem(0);
        AppDriver.settle();
        assertEquals(0, browser.currentIndex);
    }

    // ---- job 6: a user's forum page

    @Test
    public void userPagePagesThePostsToTheEnd() throws Exception {
        long uid = newUser("多帖妈妈", 2);
        // Thirteen threads by the new user in circle 2; the visitor also follows circle 2, so the
        // author's nick shows in the hot list.
        for (int i = 1; i <= 13; i++) {
            addThread(2, uid, "多帖妈妈的第" + i + "篇", 0, i);
        }
        signIn(newUser("访客妈妈", 2));
        MainActivity main = openForumTab();
        RecyclerView hot = find(main.findViewById(R.id.hackyViewPager), RecyclerView.class);
        View nick = findText(hot, "多帖妈妈");
        nick.performClick();
        UserBbsHomeActivity home = (UserBbsHomeActivity) AppDriver.next();
        AppDriver.settle();
        assertEquals("多帖妈妈", AppDriver.text(home, R.id.tv_nick));
        // The user page loads 10 posts first and all 13 after scrolling to the end.
        assertEquals(10, home.posts.size());
        RecyclerView list = home.findViewById(R.id.swipe_target);
        scrollToEnd(list);
        assertEquals(13, home.posts.size());
        assertFalse(home.hasMore);
        assertTrue(listTexts(list).contains("多帖妈妈的第1篇"));
    }

    @Test
    public void guestIsSentToLoginForAPrivateMessage() throws Exception {
        // The page is opened by Intent for user 102 with no sign-in, so the message button must
        // send the guest to login.
        UserBbsHomeActivity home = (UserBbsHomeActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
                UserBbsHomeActivity.class).putExtra("ud", 102).putExtra("userNick", "安安爸爸").putExtra("userImage", ""));
        AppDriver.settle();
        AppDriver.click(home, R.id.iv_sendMsg);
        assertEquals(BeforeLoginActivity.class, nextScreen());
    }

    // ---- helpers: server state

    /** A new user with the given circles followed; returns the uid (phone "159" + uid, password 123456). */
    private static long newUser(String nick, long... circles) throws Exception {
        // Every store write holds the store's monitor, so other code that locks the same store
        // never sees a user half set up.
        synchronized (backend.store) {
            // The uid comes from the store's shared id counter, the same one that numbers follow
            // and thread rows.
            long uid = backend.store.newId();
            // "m" holds the DES-encrypted phone and "p" the MD5 hex of "123456", the pair signIn
            // logs in with; "b" is 100 days ahead, 8,640,000,000 ms, computed in long arithmetic
            // because of 100L.
            backend.store.table("users").put(new JSONObject().put("uid", uid)
                    .put("m", DesUtil.encrypt(phone(uid))).put("p", Md5Util.md5Hex("123456")).put("n", nick)
                    .put("i", "").put("a", "").put("iv", "E" + uid).put("openid", "").put("s", 1)
                    .put("b", System.currentTimeMillis() + 100L * 24 * 3600 * 1000).put("score", 0)
                    .put("qs", 0).put("as", 0).put("ps", 0));
            backend.store.table("forum_follow_init").put(new JSONObject().put("uid", uid));
            // Each circle id becomes a forum_follows row with its own fresh id; a repeated circle
            // id would give a repeated row.
            for (long fid : circles) {
                backend.store.table("forum_follows").put(new JSONObject().put("id", backend.store.newId())
                        .put("uid", uid).put("fid", fid).put("t", System.currentTimeMillis()));
            }
            return uid;
        }
    }

    private static String phone(long uid) {
        // %08d pads the uid to eight digits, so uid 42 gives "15900000042"; a uid of more than
        // eight digits makes the phone longer.
        return "159" + String.format("%08d", uid);
    }

    /** A shown thread, minutesAgo before now (negative: the newest). */
    private static void addThread(long fid, long uid, String title, int type, int minutesAgo) throws Exception {
        synchronized (backend.store) {
            // The time is now less minutesAgo minutes less one more hour, e.g. minutesAgo 3 gives
            // now−63 min; 60000L keeps the product in long arithmetic.
            long t = System.currentTimeMillis() - minutesAgo * 60000L - 3600000L;
            // A negative minutesAgo skips that sum and stamps the thread with the current time.
            if (minutesAgo < 0) {
                t = System.currentTimeMillis();
            }
            // The thread has status "s" 1, no images, top 0 and zero counts; type goes under "t",
            // and "ct" and "lt" get the same time.
            backend.store.table("threads").put(new JSONObject().put("id", backend.store.newId()).put("fid", fid)
                    .put("uid", uid).put("tt", title).put("c", title + "，正文").put("imgs", new JSONArray())
                    .put("s", 1).put("t", type).put("top", 0).put("vn", 0).put("ln", 0).put("cn", 0)
                    .put("ct", t).put("lt", t));
        }
    }

    private static JSONArray rows(String table) {
        synchronized (backend.store) {
            try {
                // Parsing the table's JSON text gives a separate copy, so callers walk it without
                // the lock and later store writes don't change it.
                return new JSONArray(backend.store.table(table).toString());
            } catch (org.json.JSONException e) {
                // JSONException is wrapped in an AssertionError so callers need no throws clause
                // and a bad table fails the test.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Returns the fids of the user's follow rows in table order, with repeats kept, or an empty
     * list if there are none.
     */
    private static List<Long> follows(long uid) {
        List<Long> out = new ArrayList<>();
        JSONArray all = rows("forum_follows");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optLong("uid") == uid) {
                out.add(all.optJSONObject(i).optLong("fid"));
            }
        }
        return out;
    }

    /**
     * True as soon as any row matches both uid and tid.
     */
    private static boolean faved(long uid, long tid) {
        JSONArray all = rows("forum_favs");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optLong("uid") == uid && all.optJSONObject(i).optLong("tid") == tid) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first row with this tid and exactly this text, or null, which the tests use to show
     * nothing was stored.
     */
    private static JSONObject comment(long tid, String text) {
        JSONArray all = rows("forum_comments");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optLong("tid") == tid && text.equals(all.optJSONObject(i).optString("c"))) {
                return all.optJSONObject(i);
            }
        }
        return null;
    }

    private static int commentCount(long tid) {
        int n = 0;
        JSONArray all = rows("forum_comments");
        for (int i = 0; i < all.length(); i++) {
            n += all.optJSONObject(i).optLong("tid") == tid ? 1 : 0;
        }
        return n;
    }

    /**
     * The first thread whose title matches exactly, or null; the tests give each posted thread a
     * title of its own.
     */
    private static JSONObject thread(String title) {
        JSONArray all = rows("threads");
        for (int i = 0; i < all.length(); i++) {
            if (title.equals(all.optJSONObject(i).optString("tt"))) {
                return all.optJSONObject(i);
            }
        }
        return null;
    }

    /** The HTTP status of a GET of an uploaded file's key on the backend. */
    private static int get(String key) throws Exception {
        // Proxy.NO_PROXY skips any configured proxy, so the request goes straight to backend.url.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/" + key).openConnection(java.net.Proxy.NO_PROXY);
        try {
            // getResponseCode returns error statuses such as 404 rather than throwing, so callers
            // can compare the code with 200.
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    /** Uploads a file to the backend under a key, as the upload SDK does. */
    private static void put(String key, File file) throws Exception {
        // Sends the whole file in one PUT; the stream is closed by try-with-resources before the
        // status is read, and anything but 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/" + key).openConnection(java.net.Proxy.NO_PROXY);
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(java.nio.file.Files.readAllBytes(file.toPath()));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    // ---- helpers: the app

    private static void signIn(long uid) {
        // Sign-in may start more screens; each is taken and settled until none is left, so a later
        // next() in the test returns only the screen its own action started.
        AppDriver.signIn(phone(uid), "123456");
        while (AppDriver.next() != null) {
            AppDriver.settle();
        }
        // An empty token after all that means the login failed.
        assertFalse("signed in", UserSession.token.isEmpty());
    }

    private static MainActivity openForumTab() {
        MainActivity main = (MainActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppDriver.settle();
        AppDriver.click(main, R.id.rb_bbs);
        // Clicking the tab scrolls the pager, and frame lets that scroll end before the caller
        // reads the tab.
        frame(main);
        return main;
    }

    private static GuangChangFragment forumFragment(FragmentActivity main) {
        // Searches the fragments the activity's support manager holds and fails the test if none
        // is the forum tab.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof GuangChangFragment) {
                return (GuangChangFragment) f;
            }
        }
        throw new AssertionError("no forum tab");
    }

    private static ThreadDetailActivity openThread(int id) {
        ThreadDetailActivity detail = (ThreadDetailActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
                ThreadDetailActivity.class).putExtra("threadId", id).putExtra("from", 5));
        // The short idle lets time-based work run before settle drains what remains, so the thread
        // and its first comments are loaded on return.
        AppDriver.idle(Duration.ofMillis(200));
        AppDriver.settle();
        return detail;
    }

    /** Opens the next started screen and returns its class. */
    private static Class<?> nextScreen() {
        Activity next = AppDriver.next();
        // Null when nothing was started, so comparing it with an expected class fails with a clear
        // message.
        return next == null ? null : next.getClass();
    }

    /** Draws the window once, as a frame does: ends pager scrolls that have run their time. */
    private static void frame(Activity activity) {
        // The 800 ms idle lets pager scrolls run past their time before drawing.
        AppDriver.idle(Duration.ofMillis(800));
        View root = activity.getWindow().getDecorView();
        // The size is kept at 1×1 or more because Bitmap.createBitmap rejects a zero width or
        // height, as a view not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Work posted by the first draw runs during settle, and the second draw shows its result.
        AppDriver.settle();
        root.draw(new Canvas(bitmap));
    }

    private static boolean waitFor(BooleanSupplier condition) {
        // Polls for up to 20 seconds, settling the app on each pass; false on timeout, so
        // assertTrue around it fails.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            AppDriver.settle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // The root itself is checked first, then children depth-first in order; null if no view of
        // that type exists.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView findText(View root, String text) {
        // Only a shown TextView with exactly this text matches, so hidden copies are skipped.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text (or the row holding it) as a user would, and lets the app settle. */
    private static void tap(View root, String text) {
        View view = findText(root, text);
        // A text not on screen is searched for by scrolling from the top a third of the list's
        // height per step, e.g. 300 px for a 900 px list, for at most 100 steps or until the
        // bottom.
        if (view == null && root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            list.scrollToPosition(0);
            AppDriver.idle(Duration.ofMillis(100));
            for (int guard = 0; view == null && guard < 100 && list.canScrollVertically(1); guard++) {
                // The step is at least 1 pixel so a list with zero height still moves.
                list.scrollBy(0, Math.max(list.getHeight() / 3, 1));
                AppDriver.idle(Duration.ofMillis(50));
                view = findText(root, text);
            }
        }
        assertNotNull("no text " + text, view);
        // Climbs to the nearest ancestor with a click listener; if none has one it ends at the
        // root and clicks that.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppDriver.settle();
    }

    private static void texts(View view, List<String> out) {
        // Hidden subtrees are skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            // Texts are trimmed, empty ones dropped and repeats kept once, so this list can't be
            // used to count rows.
            if (!text.isEmpty() && !out.contains(text)) {
                out.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Every text the list shows from its top to its bottom, scrolling through it without paging. */
    private static List<String> listTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Starts from the top so texts scrolled past earlier are read again.
        list.scrollToPosition(0);
        AppDriver.idle(Duration.ofMillis(100));
        for (int guard = 0; guard < 100; guard++) {
            texts(list, out);
            if (!list.canScrollVertically(1)) {
                break;
            }
            // Half-height steps make each pass overlap the one before, so no row is skipped
            // between reads; scrollBy doesn't trigger loading more.
            list.scrollBy(0, Math.max(list.getHeight() / 2, 1));
            AppDriver.idle(Duration.ofMillis(50));
        }
        // Scrolling back to the top leaves the list where the next helper expects to start.
        list.scrollToPosition(0);
        AppDriver.idle(Duration.ofMillis(100));
        return out;
    }

    /** Scrolls the list down a screen at a time, as a user does, until it can go no further. */
    private static void scrollToEnd(RecyclerView list) {
        // Each step scrolls a full screen and waits for loading more to finish; a new page lets
        // the list scroll again, so the loop goes on until it can't, up to 50 steps.
        for (int guard = 0; guard < 50 && list.canScrollVertically(1); guard++) {
            list.smoothScrollBy(0, list.getHeight());
            AppDriver.idle(Duration.ofMillis(500));
            AppDriver.settle();
        }
    }

    /** Pulls a SwipeToLoadLayout down by dy pixels and lets go. */
    private static void pull(View layout, int dy) {
        // The drag starts at y 10 and moves in ten 16 ms steps of dy/10, e.g. dy 600 gives y 70,
        // 130, …, 610, then lifts at 200 ms at y 10+dy.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 10 + dy * i / 10f, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 10 + dy, 0));
    }

    private static void longPress(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for 1.5 s before the up event runs well past the system's long-press timeout, so
        // a long press fires instead of a click.
        AppDriver.idle(Duration.ofMillis(1500));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.settle();
    }

    private static PopupWindow popup() {
        // The latest popup the application recorded, which may already be dismissed; clickInPopup
        // checks that it is still showing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void clickInPopup(int id) {
        PopupWindow popup = popup();
        assertNotNull("no popup", popup);
        assertTrue("popup not showing", popup.isShowing());
        // The id is looked up in the popup's content view, not in the activity.
        popup.getContentView().findViewById(id).performClick();
        AppDriver.settle();
    }

    /** The circle names in a circle list. */
    private static List<String> names(View list) {
        List<String> out = new ArrayList<>();
        // Reads each row's R.id.name text in child order; every child is expected to have that
        // view.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            out.add(((TextView) ((ViewGroup) list).getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return out;
    }

    private static void clickFollowButton(View list, String name) {
        // Clicks the follow button of the first row whose name matches; the error lists the names
        // present so a wrong list is easy to see.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                row.findViewById(R.id.tv_gz).performClick();
                AppDriver.settle();
                return;
            }
        }
        throw new AssertionError("no circle " + name + " in " + names(list));
    }

    private static View last(ViewGroup group) {
        return group.getChildAt(group.getChildCount() - 1);
    }

    /** A small picture file, as the gallery or camera leaves one. */
    private static File photo(String name) throws Exception {
        // Writes a 320×240 PNG into the app's cache dir; a file of the same name is overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 240; y++) {
                // Pixel colours mix in the name's hash, so files of different names differ in
                // content; the mask keeps 24-bit RGB.
                image.setRGB(x, y, (x * 7 + y * 3 + name.hashCode()) & 0xffffff);
            }
        }
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Taps the comment camera, chooses the album and lets the gallery hand back the photo. */
    private static void pickGalleryImage(ThreadDetailActivity detail, File photo) {
        // The gallery never runs, so its for-result Intent is taken from the activity and answered
        // with RESULT_OK and a file Uri.
        AppDriver.click(detail, R.id.iv_cmt_camera);
        clickInPopup(R.id.ll_select);
        ShadowActivity.IntentForResult chooser = shadowOf(detail).getNextStartedActivityForResult();
        assertNotNull("gallery not asked", chooser);
        shadowOf(detail).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppDriver.settle();
    }

    /** Taps a view that opens the photo picker and hands its answer back to the screen. */
    private static void pick(Activity screen, View view) {
        // Unlike the gallery, the picker screen here is started for real, and its own result code
        // and Intent are passed back; tests queue PhotoPicker.pendingPicks before calling this.
        view.performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("picker not opened", started);
        Activity picker = AppDriver.start(started.intent);
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.settle();
    }

    /** Hands a finished screen's result back to the screen that started it for one. */
    private static void returnResult(Activity caller, Activity finished) {
        // The finished screen must already be finishing, so its result is the one it set before
        // closing.
        assertTrue(finished.isFinishing());
        // The result is keyed by the finished screen's Intent, the one the caller started it with.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppDriver.settle();
    }

    private static SmoothImageView shownPhoto(PhotoBrowserActivity browser) {
        // frame lays out the pager's pages first; then the page whose parent has a visible
        // on-screen rectangle of non-zero width is the one shown.
        frame(browser);
        List<SmoothImageView> all = new ArrayList<>();
        collect(browser.viewPager, all);
        for (SmoothImageView v : all) {
            android.graphics.Rect r = new android.graphics.Rect();
            if (((View) v.getParent()).getGlobalVisibleRect(r) && r.width() > 0) {
                return v;
            }
        }
        throw new AssertionError("no page shown of " + all.size());
    }

    private static void collect(View view, List<SmoothImageView> out) {
        // Collects every SmoothImageView under the view, parents before children, including pages
        // kept off screen.
        if (view instanceof SmoothImageView) {
            out.add((SmoothImageView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
