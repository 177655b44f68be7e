/*
 * Robolectric tests that drive the app's screens for a user's own posts and replies, favourites,
 * forum notices with their message detail, and private chats, all against a backend whose store
 * the tests fill and read directly. Each test seeds rows under the lock on backend.store, signs in
 * through signInToMain, walks screens through AppDriver clicks and next(), and checks both the
 * on-screen rows and the store. The helpers share two rules: any view action is followed by
 * AppDriver.settle() so queued work runs before the asserts, and every store read or write holds
 * the backend.store monitor. Tests that swap the OkHttpUtils client for one that always throws
 * must put the original back, since the client is process-wide and later steps and tests reuse it.
 */
package com.telvivia.eask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvivia.eask.activity.BbsMsgActivity;
import com.telvivia.eask.activity.FavActivity;
import com.telvivia.eask.activity.MainActivity;
import com.telvivia.eask.activity.MsgDetailActivity;
import com.telvivia.eask.activity.MyReplyThreadActivity;
import com.telvivia.eask.activity.MySendThreadActivity;
import com.telvivia.eask.activity.PrivateMsgDialogActivity;
import com.telvivia.eask.activity.QuanZiActivity;
import com.telvivia.eask.activity.ThreadDetailActivity;
import com.telvivia.eask.activity.ViewBaiKeActivity;
import com.telvivia.eask.activity.ViewDetailActivity;
import com.telvivia.eask.activity.ViewSourcePageActivity;
import com.telvivia.eask.database.FavoriteDao;
import com.telvivia.eask.fav.FavBbsFragment;
import com.telvivia.eask.fav.FavSearchFragment;
import com.telvivia.eask.model.EventRecord;
import com.telvivia.eask.msg.MsgBbsFragment;
import com.telvivia.eask.msg.MsgPrivateFragment;
import com.telvivia.eask.notify.NewMessagePoller;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.DesUtil;
import com.telvivia.eask.util.Md5Util;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My posts, my replies, favourites, forum notices with message detail, private messages. */
public class MessagesTest extends AppTest {
    /**
     * Milliseconds in a minute; every seed helper back-dates rows by minutesAgo * MINUTE, and the
     * int factor widens to long, so 30 minutes gives 1,800,000 ms without int overflow.
     */
    private static final long MINUTE = 60_000L;

    // ---- my posts and my replies

    @Test
    public void myPostsFromMyTabShowReviewBadgesAndOpenThreadOrCircle() {
        // This account already has six posts in the backend; the checks below rely on threads 201,
        // 214 and 215 among them.
        MainActivity main = signInToMain("13800138000");
        AppDriver.click(main, R.id.rb_my);
        AppDriver.click(main, R.id.rl_publish);
        MySendThreadActivity posts = (MySendThreadActivity) AppDriver.next();
        AppDriver.settle();
        RecyclerView list = posts.findViewById(R.id.swipe_target);

        // Rows are found by the "i" id through indexOf, not by position, so the test holds
        // whatever order the server returns the six posts in.
        assertEquals(6, posts.threads.size());
        assertEquals("审核通过", text(row(list, indexOf(posts.threads, 201)), R.id.tv_status));
        assertEquals("等待审核", text(row(list, indexOf(posts.threads, 214)), R.id.tv_status));
        View hidden = row(list, indexOf(posts.threads, 215));
        assertEquals("贴子被屏蔽", text(hidden, R.id.tv_status));
        // The row for 215 carries the blocked badge, and clicking it must start no activity, so
        // next() returns null.
        hidden.performClick();
        assertNull("a hidden post opens nothing", AppDriver.next());

        View waiting = row(list, indexOf(posts.threads, 214));
        waiting.performClick();
        Activity detail = AppDriver.next();
        assertTrue(detail instanceof ThreadDetailActivity);
        // A post still under review opens the thread screen all the same, with its id passed as
        // the "threadId" extra.
        assertEquals(214, detail.getIntent().getIntExtra("threadId", -1));

        // The circle name on the row is a separate click target from the row itself, and it opens
        // the circle screen with the "id" extra.
        View circle = row(list, indexOf(posts.threads, 201)).findViewById(R.id.tv_circle_name);
        assertEquals("孕中晚期", ((TextView) circle).getText().toString());
        circle.performClick();
        Activity quanzi = AppDriver.next();
        assertTrue(quanzi instanceof QuanZiActivity);
        assertEquals(3, quanzi.getIntent().getIntExtra("id", -1));
    }

    @Test
    public void myPostsPageTenAtATimeUntilTheEndAndPullToRefreshShowsANewPost() throws Exception {
        // Twelve posts seeded 1 to 12 minutes ago, so post 1 is newest; with a page size of ten,
        // the first load holds posts 1 to 10 and hasMore is still true.
        long uid = newUser("13511110001", "翻页妈妈");
        for (int i = 1; i <= 12; i++) {
            putThread(uid, "第" + i + "个帖子的标题", 1, i);
        }
        MainActivity main = signInToMain("13511110001");
        AppDriver.click(main, R.id.rb_my);
        AppDriver.click(main, R.id.rl_publish);
        MySendThreadActivity posts = (MySendThreadActivity) AppDriver.next();
        AppDriver.settle();
        RecyclerView list = posts.findViewById(R.id.swipe_target);
        assertEquals(10, posts.threads.size());
        assertTrue(posts.hasMore);

        // A long upward drag scrolls to the list end and asks for the next page, which returns
        // only 2 rows; a page under ten clears hasMore.
        drag(list, -3000);
        assertEquals(12, posts.threads.size());
        assertFalse("a short page ends paging", posts.hasMore);
        // Newest first means position 11 holds the oldest post, seeded 12 minutes ago.
        assertEquals("第12个帖子的标题", text(row(list, 11), R.id.tv_title));
        // A second drag at the end must not fetch again or add rows once hasMore is false.
        drag(list, -3000);
        assertEquals(12, posts.threads.size());

        // A post from 0 minutes ago with status 0 sorts before all others, and status 0 shows the
        // waiting-for-review badge below.
        putThread(uid, "刚刚发的新帖子", 0, 0);
        // Pull-to-refresh only starts from the top of the list, so the test scrolls back to
        // position 0 before dragging the swipe layout down.
        list.scrollToPosition(0);
        AppDriver.settle();
        drag(posts.findViewById(R.id.swipeToLoadLayout), 1500);
        assertEquals("刚刚发的新帖子", text(row(list, 0), R.id.tv_title));
        assertEquals("等待审核", text(row(list, 0), R.id.tv_status));
    }

    @Test
    public void myRepliesFromMyTabListTheThreadsRepliedToPageAndOpenThem() throws Exception {
        long uid = newUser("13511110019", "回帖妈妈");
        // Eleven distinct threads get one reply each, 1 to 11 minutes ago in this order, so thread
        // 201 holds the newest reply and 213 the oldest.
        long[] threads = {201, 212, 202, 211, 207, 204, 210, 205, 203, 209, 213};
        for (int i = 0; i < threads.length; i++) {
            putComment(uid, threads[i], "第" + (i + 1) + "条回复", i + 1);
        }
        // A second, older reply on 201 must not add a row: the list holds one entry per thread, so
        // the total stays 11, not 12.
        putComment(uid, 201, "又回复了一次", 30);
        MainActivity main = signInToMain("13511110019");
        AppDriver.click(main, R.id.rb_my);
        AppDriver.click(main, R.id.rl_reply_thread);
        MyReplyThreadActivity replies = (MyReplyThreadActivity) AppDriver.next();
        AppDriver.settle();
        RecyclerView list = replies.findViewById(R.id.swipe_target);
        assertEquals(10, replies.replies.size());
        assertEquals(201, replies.replies.get(0).optInt("i"));
        // The row shows the title of thread 201 from the seeded forum data; trim() drops padding
        // the adapter may add around the title.
        assertEquals("孕24周糖耐过了，分享一下我的控糖小经验", text(row(list, 0), R.id.tv_title).trim());

        // The first page holds ten threads; the drag loads the eleventh, and a short page of one
        // row ends paging.
        drag(list, -5000);
        assertEquals(11, replies.replies.size());
        assertEquals(213, replies.replies.get(10).optInt("i"));
        assertFalse(replies.hasMore);

        // Row 10 is thread 213, the oldest reply, and clicking it opens that thread.
        row(list, 10).performClick();
        Activity detail = AppDriver.next();
        assertTrue(detail instanceof ThreadDetailActivity);
        assertEquals(213, detail.getIntent().getIntExtra("threadId", -1));
    }

    @Test
    public void withNothingYetEachListShowsItsEmptyView() throws Exception {
        // A fresh user with no posts, replies, favourites, notices or chats, so every list below
        // hits its empty case.
        newUser("13511110002", "新来的妈妈");
        MainActivity main = signInToMain("13511110002");
        AppDriver.click(main, R.id.rb_my);
        AppDriver.click(main, R.id.rl_publish);
        Activity posts = AppDriver.next();
        AppDriver.settle();
        // An empty result shows the ll_wushuju placeholder and hides the swipe layout that holds
        // the list.
        assertTrue(posts.findViewById(R.id.ll_wushuju).isShown());
        assertFalse(posts.findViewById(R.id.swipeToLoadLayout).isShown());

        AppDriver.click(main, R.id.rl_reply_thread);
        Activity replies = AppDriver.next();
        AppDriver.settle();
        assertTrue(replies.findViewById(R.id.ll_wushuju).isShown());
        assertFalse(replies.findViewById(R.id.swipeToLoadLayout).isShown());

        // The favourites screen opens on the local FavSearchFragment tab; the forum tab needs a
        // click on tv_bbs.
        Activity fav = openFavourites(main);
        assertTrue(fragment(fav, FavSearchFragment.class).getView().findViewById(R.id.ll_wushuju).isShown());
        AppDriver.click(fav, R.id.tv_bbs);
        FavBbsFragment forum = fragment(fav, FavBbsFragment.class);
        assertTrue(forum.getView().findViewById(R.id.ll_wushuju).isShown());
        // Clearing an already empty forum tab must leave items empty and must not fail.
        AppDriver.click(fav, R.id.tv_clear);
        assertTrue(forum.items.isEmpty());

        BbsMsgActivity messages = openMessages(main);
        RecyclerView talks = fragment(messages, MsgPrivateFragment.class).getView().findViewById(R.id.swipe_target);
        // The empty private tab still has one adapter row, a placeholder whose tv_info holds the
        // message, so row(talks, 0) finds a holder.
        assertEquals("啊哦，还没有任何私信消息呢~", text(row(talks, 0), R.id.tv_info));
        AppDriver.click(messages, R.id.tv_tab_info);
        RecyclerView notices = fragment(messages, MsgBbsFragment.class).getView().findViewById(R.id.swipe_target);
        assertEquals("啊哦，还没有任何消息呢\n多发帖子和大家互动起来吧", text(row(notices, 0), R.id.tv_info));
        // The clear button is only shown when the notice list has entries.
        assertFalse(messages.findViewById(R.id.tv_clear).isShown());
    }

    @Test
    public void withTheServerOutOfReachTheListsShowTheLoadError() {
        MainActivity main = signInToMain("13800138000");
        // The current client is kept so the finally block can put it back; OkHttpUtils holds one
        // client for the whole process.
        OkHttpClient online = OkHttpUtils.getInstance().getOkHttpClient();
        // The interceptor throws on every request, so every load fails as it would with the server
        // unreachable, and each list should show ll_load_err instead of its placeholder.
        OkHttpUtils.initClient(online.newBuilder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build());
        try {
            AppDriver.click(main, R.id.rb_my);
            AppDriver.click(main, R.id.rl_publish);
            Activity posts = AppDriver.next();
            AppDriver.settle();
            assertTrue(posts.findViewById(R.id.ll_load_err).isShown());
            AppDriver.click(main, R.id.rl_reply_thread);
            Activity replies = AppDriver.next();
            AppDriver.settle();
            assertTrue(replies.findViewById(R.id.ll_load_err).isShown());
            Activity fav = openFavourites(main);
            assertTrue(fragment(fav, FavBbsFragment.class).getView().findViewById(R.id.ll_load_err).isShown());
        } finally {
            // Restoring inside finally means a failed assert above cannot leave later steps and
            // tests offline.
            OkHttpUtils.initClient(online);
        }
    }

    // ---- favourites

    @Test
    public void favouritesForumTabListsServerFavouritesAndClearsThemAll() throws Exception {
        // Two server-side favourites, thread 209 from 30 minutes ago and 203 from 10 minutes ago.
        long uid = newUser("13511110003", "收藏妈妈");
        putFav(uid, 209, 30);
        putFav(uid, 203, 10);
        MainActivity main = signInToMain("13511110003");
        Activity fav = openFavourites(main);
        AppDriver.click(fav, R.id.tv_bbs);
        FavBbsFragment forum = fragment(fav, FavBbsFragment.class);
        RecyclerView list = forum.getView().findViewById(R.id.listview);
        assertEquals(2, forum.items.size());
        assertEquals("分享一周辅食食谱（1岁+），不重样", text(row(list, 0), R.id.tv_title).trim());
        assertEquals("新生儿脐带多久脱落？脱落后怎么护理", text(row(list, 1), R.id.tv_title).trim());

        // Clearing must empty the adapter list, show the empty view and delete the rows in
        // forum_favs, checked through favCount.
        AppDriver.click(fav, R.id.tv_clear);
        assertEquals(0, forum.items.size());
        assertTrue(forum.getView().findViewById(R.id.ll_wushuju).isShown());
        assertEquals(0, favCount(uid));
    }

    @Test
    public void aThreadUnfavouritedOrCommentedOnFromTheForumTabChangesItsRow() throws Exception {
        long uid = newUser("13511110004", "取消收藏妈妈");
        // Thread 211 is favourited later (10 minutes ago against 20), so it is row 0 of the forum
        // tab.
        putFav(uid, 207, 20);
        putFav(uid, 211, 10);
        MainActivity main = signInToMain("13511110004");
        Activity fav = openFavourites(main);
        AppDriver.click(fav, R.id.tv_bbs);
        FavBbsFragment forum = fragment(fav, FavBbsFragment.class);
        RecyclerView list = forum.getView().findViewById(R.id.listview);
        assertEquals(211, forum.items.get(0).optInt("i"));
        // The comment count of row 0 before the reply; sending a comment from the opened thread
        // must add one to it in the favourites list as well.
        int comments = forum.items.get(0).optInt("cn");

        row(list, 0).performClick();
        Activity thread = AppDriver.next();
        AppDriver.settle();
        AppDriver.type(thread, R.id.et_input, "我也做过修复，效果不错");
        AppDriver.click(thread, R.id.tv_send);
        assertEquals(comments + 1, forum.items.get(0).optInt("cn"));
        // The row's tv_like_count is rebound from the updated item, so it shows the new count as
        // text.
        assertEquals(String.valueOf(comments + 1), text(row(list, 0), R.id.tv_like_count));

        // The thread's menu is a popup window, so lastWindow() gives its root, and tv_fav offers
        // to remove the favourite since the thread is favourited.
        AppDriver.click(thread, R.id.iv_menu);
        View menu = lastWindow();
        assertEquals("取消收藏", text(menu, R.id.tv_fav));
        menu.findViewById(R.id.tv_fav).performClick();
        AppDriver.settle();
        // After unfavouriting, only thread 207 stays in the tab, and the backend keeps one row for
        // the user.
        assertEquals(1, forum.items.size());
        assertEquals(207, forum.items.get(0).optInt("i"));
        assertEquals(1, favCount(uid));
    }

    @Test
    public void favouritesLocalTabListsSavedEntriesOpensEachInItsViewerAndClearsThem() throws Exception {
        newUser("13511110005", "本地收藏妈妈");
        MainActivity main = signInToMain("13511110005");
        // The DAO writes to the local database that the local favourites tab reads, so these
        // records appear without any server call.
        FavoriteDao dao = new FavoriteDao(main);
        // Type -1 is listed as an encyclopedia entry, seeded 3 minutes ago with an empty note.
        dao.addFavorite(record(-1, 501L, "妊娠糖尿病", "http://baike.service.example/entry/501", "", 3));
        // Type -2 is listed as a web page; its id is the hash of its url and its note is JSON
        // whose favType is shown as the row's source.
        dao.addFavorite(record(-2, "http://www.yunyu.example/guide/7.html".hashCode(), "孕7周指南",
                "http://www.yunyu.example/guide/7.html", new JSONObject().put("favType", "孕育指南")
                        .put("sourceDesc", "本周要点").put("isAddShareFlag", true).put("isBaike", false).toString(), 2));
        // Type 1 is listed as an article, seeded 1 minute ago, so it is newest and row 0.
        dao.addFavorite(record(1, 9001L, "备孕期间叶酸怎么吃才对", "妇幼健康网", "<p>叶酸</p>", 1));

        Activity fav = openFavourites(main);
        FavSearchFragment local = fragment(fav, FavSearchFragment.class);
        RecyclerView list = local.getView().findViewById(R.id.listview);
        assertEquals(3, local.items.size());
        View article = row(list, 0);
        assertEquals("备孕期间叶酸怎么吃才对", text(article, R.id.fav_title));
        assertEquals("妇幼健康网", text(article, R.id.fav_source));
        View page = row(list, 1);
        assertEquals("孕7周指南", text(page, R.id.fav_title));
        assertEquals("孕育指南", text(page, R.id.fav_source));
        assertEquals("科普", text(page, R.id.fav_type));
        View baike = row(list, 2);
        // The entry row adds the "_百科" suffix to the saved title, and its type label is "百科".
        assertEquals("妊娠糖尿病_百科", text(baike, R.id.fav_title));
        assertEquals("百科", text(baike, R.id.fav_type));

        article.performClick();
        // The article row's start is read from the application shadow as an Intent, with its id
        // 9001 passed as the string extra "shareId".
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ViewDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("9001", opened.getStringExtra("shareId"));
        row(list, 2).performClick();
        Activity entry = AppDriver.next();
        assertTrue(entry instanceof ViewBaiKeActivity);
        assertEquals("妊娠糖尿病", AppDriver.text(entry, R.id.view_baike_name));
        // The page row opens the source viewer titled with the saved page title.
        row(list, 1).performClick();
        Activity viewer = AppDriver.next();
        assertTrue(viewer instanceof ViewSourcePageActivity);
        assertEquals("孕7周指南", AppDriver.text(viewer, R.id.tv_nav_title));

        AppDriver.click(fav, R.id.tv_clear);
        assertEquals(0, local.items.size());
        assertTrue(local.getView().findViewById(R.id.ll_wushuju).isShown());
        // Clearing the tab also removes the records for the signed-in uid from the local database.
        assertEquals(0, dao.countFavorites(UserSession.uid));
    }

    @Test
    public void aPageUnfavouritedInItsViewerLeavesTheLocalTab() throws Exception {
        newUser("13511110006", "网页收藏妈妈");
        MainActivity main = signInToMain("13511110006");
        String url = "http://www.yunyu.example/guide/9.html";
        FavoriteDao dao = new FavoriteDao(main);
        // The id is url.hashCode(), the same value that record 285 uses for its page, and the
        // viewer later looks the favourite up by url.
        dao.addFavorite(record(-2, url.hashCode(), "孕9周指南", url, new JSONObject().put("favType", "孕育指南").toString(), 1));
        dao.addFavorite(record(-2, "http://www.yunyu.example/guide/10.html".hashCode(), "孕10周指南",
                "http://www.yunyu.example/guide/10.html", new JSONObject().put("favType", "孕育指南").toString(), 2));
        Activity fav = openFavourites(main);
        FavSearchFragment local = fragment(fav, FavSearchFragment.class);
        RecyclerView list = local.getView().findViewById(R.id.listview);
        assertEquals(2, local.items.size());

        // Row 0 is the 9th-week page, saved 1 minute ago, so it sorts ahead of the 10th-week page
        // saved 2 minutes ago.
        row(list, 0).performClick();
        Activity viewer = AppDriver.next();
        // Robolectric's WebView loads nothing, so the test finds it in the view tree and calls the
        // app's WebViewClient.onPageFinished itself with the saved url before opening the share
        // menu.
        WebView web = find(viewer.getWindow().getDecorView(), WebView.class);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        AppDriver.click(viewer, R.id.iv_share);
        View menu = lastWindow();
        assertEquals("取消收藏", text(menu, R.id.tv_fav));
        menu.findViewById(R.id.tv_fav).performClick();
        AppDriver.settle();

        // Unfavouriting in the viewer removes the row from the local tab already open behind it,
        // leaving the 10th-week page, and the DAO no longer finds the url.
        assertEquals(1, local.items.size());
        assertEquals("孕10周指南", local.items.get(0).getTitle());
        assertFalse(dao.isFavoriteBySource(url, UserSession.uid));
    }

    // ---- forum notices and message detail

    @Test
    public void forumNoticesFromTheForumTabPageTenAtATime() {
        MainActivity main = signInToMain("13800138000");
        BbsMsgActivity messages = openMessages(main);
        AppDriver.click(messages, R.id.tv_tab_info);
        MsgBbsFragment notices = fragment(messages, MsgBbsFragment.class);
        RecyclerView list = notices.getView().findViewById(R.id.swipe_target);
        // The account has more than ten notices in the backend, so the first page is full and the
        // clear button is shown.
        assertEquals(10, notices.messages.size());
        assertTrue(messages.findViewById(R.id.tv_clear).isShown());
        JSONObject first = notices.messages.get(0);
        View top = row(list, 0);
        // The nick shows the notice's "cn" and the content its "cc", and a notice about a thread
        // labels its original as "标题:".
        assertEquals(first.optString("cn"), text(top, R.id.tv_nick));
        assertEquals(first.optString("cc"), text(top, R.id.tv_content));
        assertEquals("标题:", text(top, R.id.tv_ori_nick));

        // Two long drags to the end load the later pages; the asserts then only need more than ten
        // rows and paging ended.
        drag(list, -6000);
        drag(list, -6000);
        assertTrue(notices.messages.size() > 10);
        assertFalse(notices.hasMoreData);
        int hidden = -1;
        // The loop keeps the last index whose "t" is 2; a type-2 notice must show the blocked-post
        // text with the original post's content.
        for (int i = 0; i < notices.messages.size(); i++) {
            if (notices.messages.get(i).optInt("t") == 2) {
                hidden = i;
            }
        }
        assertTrue("a notice of a hidden post", hidden >= 0);
        View notice = row(list, hidden);
        assertEquals("您的帖子因含有广告信息已被屏蔽", text(notice, R.id.tv_content));
        assertEquals("出闲置婴儿床，九成新", text(notice, R.id.tv_ori_content));
    }

    @Test
    public void aNoticeOpensItsMessageDetailWhereTheReplyShows() throws Exception {
        MainActivity main = signInToMain("13800138000");
        BbsMsgActivity messages = openMessages(main);
        AppDriver.click(messages, R.id.tv_tab_info);
        MsgBbsFragment notices = fragment(messages, MsgBbsFragment.class);
        RecyclerView list = notices.getView().findViewById(R.id.swipe_target);
        JSONObject notice = notices.messages.get(0);
        row(list, 0).performClick();
        MsgDetailActivity detail = (MsgDetailActivity) AppDriver.next();
        AppDriver.settle();
        // The detail screen takes the thread from the notice's "p" and targets the floor in its
        // "f", shown in the input hint.
        assertEquals(notice.optInt("p"), detail.threadId);
        int floor = notice.optInt("f");
        assertEquals("回复" + floor + "楼", detail.et_input.getHint().toString());
        // indexOfFloor finds the comment on the notice's floor, whose text must equal the notice's
        // "cc".
        assertEquals(notice.optString("cc"), detail.comments.get(indexOfFloor(detail, floor)).optString("c"));

        int before = commentCount(notice.optInt("p"));
        // A reply of only spaces must leave the thread's comment count where it was.
        AppDriver.type(detail, R.id.et_input, "  ");
        AppDriver.click(detail, R.id.tv_send);
        assertEquals("an empty reply is not sent", before, commentCount(notice.optInt("p")));
        AppDriver.type(detail, R.id.et_input, "谢谢你的建议，我试试看");
        AppDriver.click(detail, R.id.tv_send);
        JSONObject sent = lastComment(notice.optInt("p"));
        assertEquals(before + 1, commentCount(notice.optInt("p")));
        assertEquals("谢谢你的建议，我试试看", sent.optString("c"));
        // The new comment's "ci" must equal detail.replyId, so the reply is linked to the comment
        // it answers, and its row shows that comment as the original.
        assertEquals(detail.replyId, sent.optLong("ci"));
        RecyclerView comments = detail.findViewById(R.id.swipe_target);
        View mine = row(comments, detail.comments.size() - 1);
        assertEquals("谢谢你的建议，我试试看", text(mine, R.id.tv_content));
        assertEquals(notice.optString("cc"), text(mine, R.id.tv_ori_content));
        // After a send the input is emptied.
        assertEquals("", AppDriver.text(detail, R.id.et_input));

        // Viewing the original closes the detail screen and opens the thread given by the notice's
        // "p".
        AppDriver.click(detail, R.id.tv_view_ori);
        assertTrue(detail.isFinishing());
        Activity thread = AppDriver.next();
        assertTrue(thread instanceof ThreadDetailActivity);
        assertEquals(notice.optInt("p"), thread.getIntent().getIntExtra("threadId", -1));
    }

    @Test
    public void aReplyWithAPictureUploadsItAndShowsIt() throws Exception {
        MainActivity main = signInToMain("13800138000");
        BbsMsgActivity messages = openMessages(main);
        AppDriver.click(messages, R.id.tv_tab_info);
        MsgBbsFragment notices = fragment(messages, MsgBbsFragment.class);
        RecyclerView list = notices.getView().findViewById(R.id.swipe_target);
        // The second notice is used so this test's reply does not land in the same place as the
        // previous test's text-only reply.
        JSONObject notice = notices.messages.get(1);
        row(list, 1).performClick();
        MsgDetailActivity detail = (MsgDetailActivity) AppDriver.next();
        AppDriver.settle();

        AppDriver.click(detail, R.id.iv_cmt_camera);
        // Choosing the gallery in the camera popup starts a pick for result with request code 1,
        // which pickImage answers.
        lastWindow().findViewById(R.id.ll_select).performClick();
        pickImage(detail, 1);
        AppDriver.type(detail, R.id.et_input, "看图");
        AppDriver.click(detail, R.id.tv_send);
        // Upload and send run in the background; the wait ends once the newest stored comment and
        // the last comment in the list both read "看图".
        waitUntil(() -> "看图".equals(lastComment(notice.optInt("p")).optString("c"))
                && detail.comments.get(detail.comments.size() - 1).optString("c").equals("看图"));
        String key = lastComment(notice.optInt("p")).optString("img");
        // The stored "img" is a key, and the backend serves both a _thumb.webp and a _big.webp
        // file for it, so both GETs must return 200.
        assertEquals(200, get("/" + key + "_thumb.webp"));
        assertEquals(200, get("/" + key + "_big.webp"));
        RecyclerView comments = detail.findViewById(R.id.swipe_target);
        View mine = row(comments, detail.comments.size() - 1);
        assertTrue(mine.findViewById(R.id.iv_img).isShown());
        // The list item keeps the thumbnail's url, ending in key + "_thumb.webp", and its row
        // shows the image view.
        assertTrue(detail.comments.get(detail.comments.size() - 1).optString("img").endsWith(key + "_thumb.webp"));
    }

    @Test
    public void noticesOfGoneOriginalsSaySoAndOpenNothing() throws Exception {
        long uid = newUser("13511110007", "被删帖妈妈");
        // Status 3 is what this test uses for a blocked thread, seeded 100 minutes ago.
        long hiddenThread = putThread(uid, "被屏蔽的帖子标题", 3, 100);
        JSONObject comment;
        synchronized (backend.store) {
            // A comment on thread 201 written straight into the store with floor 99 and "s" set to
            // 1; the second notice points to it through "ref".
            comment = new JSONObject().put("id", backend.store.newId()).put("tid", 201).put("uid", uid)
                    .put("c", "已被删除的评论").put("img", "").put("ci", 0).put("f", 99).put("s", 1).put("ct", System.currentTimeMillis());
            backend.store.table("forum_comments").put(comment);
        }
        // The notice about the blocked thread is 20 minutes old and the one about the comment 10,
        // so row 0 is the comment notice and row 1 the thread notice.
        putNotice(uid, 0, hiddenThread, 1, 102, "回复了被屏蔽的帖子", "被屏蔽的帖子标题", 0, 20);
        putNotice(uid, 1, 201, 100, 103, "回复了被删的评论", "已被删除的评论", comment.optLong("id"), 10);
        MainActivity main = signInToMain("13511110007");
        BbsMsgActivity messages = openMessages(main);
        AppDriver.click(messages, R.id.tv_tab_info);
        MsgBbsFragment notices = fragment(messages, MsgBbsFragment.class);
        RecyclerView list = notices.getView().findViewById(R.id.swipe_target);
        assertEquals(2, notices.messages.size());

        View deletedComment = row(list, 0);
        // With a deleted original, the row labels it with the seeded user's nick rather than
        // "标题:".
        assertEquals("被删帖妈妈:", text(deletedComment, R.id.tv_ori_nick));
        deletedComment.performClick();
        // Clicking a notice whose original comment is gone shows a toast and starts nothing.
        assertEquals("原帖已经被删除", ShadowToast.getTextOfLatestToast());
        View hiddenPost = row(list, 1);
        assertEquals("该帖子已被屏蔽", text(hiddenPost, R.id.tv_ori_content));
        hiddenPost.performClick();
        // A notice about a blocked post opens nothing either.
        assertNull(AppDriver.next());
    }

    @Test
    public void theNoticeDotShowsUntilTheNoticesAreSeenAndClearingEmptiesTheList() throws Exception {
        long uid = newUser("13511110008", "新消息妈妈");
        putNotice(uid, 0, 201, 5, 104, "新回复", "孕24周糖耐过了，分享一下我的控糖小经验", 0, 1);
        synchronized (backend.store) {
            // The user row's "as" is set to 1 for this test, which expects the new-notice dot on
            // the forum tab and in the message centre.
            backend.store.user(uid).put("as", 1);
        }
        MainActivity main = signInToMain("13511110008");
        AppDriver.click(main, R.id.rb_bbs);
        assertTrue(main.findViewById(R.id.view_bbs_msg_new).isShown());
        BbsMsgActivity messages = openMessages(main);
        assertTrue(messages.findViewById(R.id.v_bbs_new).isShown());
        // The message centre opens on the private tab, where the clear button stays hidden.
        assertFalse(messages.findViewById(R.id.tv_clear).isShown());

        AppDriver.click(messages, R.id.tv_tab_info);
        // Opening the notices tab hides both dots, the one in the message centre and the one on
        // the main screen behind it.
        assertFalse(messages.findViewById(R.id.v_bbs_new).isShown());
        assertFalse(main.findViewById(R.id.view_bbs_msg_new).isShown());
        MsgBbsFragment notices = fragment(messages, MsgBbsFragment.class);
        assertEquals(1, notices.messages.size());

        // Clearing empties the list, hides the clear button and deletes the user's rows in
        // forum_msgs; the list then shows its placeholder row.
        AppDriver.click(messages, R.id.tv_clear);
        assertEquals(0, notices.messages.size());
        assertFalse(messages.findViewById(R.id.tv_clear).isShown());
        synchronized (backend.store) {
            assertEquals(0, rows("forum_msgs", "uid", uid).size());
        }
        RecyclerView list = notices.getView().findViewById(R.id.swipe_target);
        assertEquals("啊哦，还没有任何消息呢\n多发帖子和大家互动起来吧", text(row(list, 0), R.id.tv_info));
    }

    // ---- private messages

    @Test
    public void privateMessagesListUnreadCountsAndAChatShowsHistoryAndSendsText() throws Exception {
        MainActivity main = signInToMain("13800138000");
        BbsMsgActivity messages = openMessages(main);
        MsgPrivateFragment talks = fragment(messages, MsgPrivateFragment.class);
        RecyclerView list = talks.getView().findViewById(R.id.swipe_target);
        // The main account already has two conversations: the first with a picture as its last
        // message and 2 unread, the second with 1 unread.
        assertEquals(2, talks.messages.size());
        View first = row(list, 0);
        assertEquals("糖糖妈咪", text(first, R.id.tv_name));
        assertEquals("[图片]", text(first, R.id.tv_content));
        assertEquals("2", text(first, R.id.tv_num));
        assertEquals("1", text(row(list, 1), R.id.tv_num));

        // The click goes to rl_content, not the row root, which the swipe-to-delete row wraps.
        row(list, 0).findViewById(R.id.rl_content).performClick();
        PrivateMsgDialogActivity chat = (PrivateMsgDialogActivity) AppDriver.next();
        AppDriver.settle();
        // Opening a chat resets that conversation's unread badge in the list, which stays hidden
        // on return.
        assertFalse(row(list, 0).findViewById(R.id.tv_num).isShown());
        assertEquals("糖糖妈咪", AppDriver.text(chat, R.id.tv_name));
        assertEquals(2, chat.messages.size());
        // Index 0 of chat.messages is the newest message, and a picture message keeps its
        // thumbnail url in "m".
        assertEquals("https://media.cdn.example/img/pm_104_0_thumb.webp", chat.messages.get(0).optString("m"));
        RecyclerView talk = chat.findViewById(R.id.swipe_target);
        assertTrue(text(row(talk, 1), R.id.tv_msg).startsWith("背奶的话冰包"));

        AppDriver.type(chat, R.id.et_input, "好的，麻烦把名字发我");
        AppDriver.click(chat, R.id.tv_send);
        // A sent text is put at index 0 of chat.messages, and an entry with no "j" key is one that
        // has gone through.
        assertEquals(3, chat.messages.size());
        JSONObject mine = chat.messages.get(0);
        assertEquals("好的，麻烦把名字发我", mine.optString("m"));
        assertFalse("sent", mine.has("j"));
        View bubble = row(talk, 0);
        assertEquals("好的，麻烦把名字发我", text(bubble, R.id.tv_msg));
        assertFalse(bubble.findViewById(R.id.tv_err).isShown());
        synchronized (backend.store) {
            // The main account's uid is 101 in the backend; its new row goes to user 104 with the
            // same text.
            JSONObject pm = last(rows("forum_pms", "from", 101));
            assertEquals(104, pm.optLong("to"));
            assertEquals("好的，麻烦把名字发我", pm.optString("m"));
        }
        // The conversation list is updated too: its last text and an unread count "n" of 0.
        assertEquals("好的，麻烦把名字发我", talks.messages.get(0).optString("c"));
        assertEquals(0, talks.messages.get(0).optInt("n"));
    }

    @Test
    public void aSendIsRefusedWhenEmptyMarkedFailedOnErrorsAndResent() throws Exception {
        long me = newUser("13511110009", "私信妈妈");
        long peer = newUser("13511110010", "私信爸爸");
        // One message from the peer, so the chat opens with one entry and the new user's only
        // conversation is row 0.
        putPm(peer, me, "你好呀", 0, 5);
        MainActivity main = signInToMain("13511110009");
        PrivateMsgDialogActivity chat = openChat(openMessages(main), 0);
        RecyclerView talk = chat.findViewById(R.id.swipe_target);

        // Sending with an empty input shows a toast and adds nothing.
        AppDriver.click(chat, R.id.tv_send);
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        assertEquals(1, chat.messages.size());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network makes the app refuse to send and keep the text in the input; the
        // network is put back at once so later steps have it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver.type(chat, R.id.et_input, "没网的时候说的话");
        AppDriver.click(chat, R.id.tv_send);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertEquals("没有可用的网络", ShadowToast.getTextOfLatestToast());
        assertEquals("没网的时候说的话", AppDriver.text(chat, R.id.et_input));
        assertEquals(1, chat.messages.size());

        StringBuilder tooLong = new StringBuilder();
        // 501 characters is one over the limit of 500; the message is still added at index 0 with
        // "j" 2 and the error mark on its row.
        for (int i = 0; i < 501; i++) {
            tooLong.append('字');
        }
        AppDriver.type(chat, R.id.et_input, tooLong.toString());
        AppDriver.click(chat, R.id.tv_send);
        assertEquals("私信不能超过500个字", ShadowToast.getTextOfLatestToast());
        assertEquals(2, chat.messages.get(0).optInt("j"));
        assertTrue(row(talk, 0).findViewById(R.id.tv_err).isShown());

        OkHttpClient online = OkHttpUtils.getInstance().getOkHttpClient();
        // This time the client throws on every request, so the send fails with "j" 2 and no row in
        // forum_pms; the real client is put back before the retry.
        OkHttpUtils.initClient(online.newBuilder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build());
        AppDriver.type(chat, R.id.et_input, "网络断了也要说");
        AppDriver.click(chat, R.id.tv_send);
        OkHttpUtils.initClient(online);
        assertEquals(2, chat.messages.get(0).optInt("j"));
        View failed = row(talk, 0);
        assertTrue(failed.findViewById(R.id.tv_err).isShown());
        synchronized (backend.store) {
            assertEquals(0, rows("forum_pms", "from", me).size());
        }

        // Clicking the error mark resends the failed newest message, which with the client back
        // goes through: "j" is removed, the mark hidden, and the text stored.
        failed.findViewById(R.id.tv_err).performClick();
        AppDriver.settle();
        assertFalse(chat.messages.get(0).has("j"));
        assertFalse(row(talk, 0).findViewById(R.id.tv_err).isShown());
        synchronized (backend.store) {
            assertEquals("网络断了也要说", last(rows("forum_pms", "from", me)).optString("m"));
        }
    }

    @Test
    public void aChatPagesToOlderMessagesThirtyAtATime() throws Exception {
        long me = newUser("13511110011", "聊天妈妈");
        long peer = newUser("13511110012", "聊天爸爸");
        // Thirty-five messages from 35 down to 1 minute ago, even numbers from me to the peer and
        // odd ones back, so message 1 is the newest.
        for (int i = 35; i >= 1; i--) {
            putPm(i % 2 == 0 ? me : peer, i % 2 == 0 ? peer : me, "第" + i + "条", 0, i);
        }
        MainActivity main = signInToMain("13511110011");
        PrivateMsgDialogActivity chat = openChat(openMessages(main), 0);
        RecyclerView talk = chat.findViewById(R.id.swipe_target);
        // The first load holds 30, from message 1 at index 0 to message 30 at index 29, and
        // hasMore stays true.
        assertEquals(30, chat.messages.size());
        assertTrue(chat.hasMore);
        assertEquals("第1条", chat.messages.get(0).optString("m"));
        assertEquals("第30条", chat.messages.get(29).optString("m"));

        // A positive dy starts at the top of the list and pulls down, which loads older messages;
        // the second page holds the last 5 and ends paging.
        drag(talk, 6000);
        drag(talk, 6000);
        assertEquals(35, chat.messages.size());
        assertEquals("第35条", chat.messages.get(34).optString("m"));
        assertFalse(chat.hasMore);
        assertEquals("第35条", text(row(talk, 34), R.id.tv_msg));
    }

    @Test
    public void aChatSendsAPictureThroughTheUpload() throws Exception {
        long me = newUser("13511110013", "发图妈妈");
        long peer = newUser("13511110014", "收图爸爸");
        putPm(peer, me, "发张照片看看", 0, 5);
        MainActivity main = signInToMain("13511110013");
        PrivateMsgDialogActivity chat = openChat(openMessages(main), 0);

        AppDriver.click(chat, R.id.iv_cmt_camera);
        // Robolectric has no camera app to take the capture intent, so choosing the camera shows
        // the failure toast.
        lastWindow().findViewById(R.id.ll_paizhao).performClick();
        assertEquals("without a camera app", "调用相机失败", ShadowToast.getTextOfLatestToast());
        AppDriver.click(chat, R.id.iv_cmt_camera);
        lastWindow().findViewById(R.id.ll_select).performClick();
        pickImage(chat, 1);
        // The picture message is put in the list at once with "d" 1, before its upload finishes;
        // waitUntil then waits for "j" to go.
        assertEquals(1, chat.messages.get(0).optInt("d"));
        waitUntil(() -> !chat.messages.get(0).has("j"));
        String key;
        synchronized (backend.store) {
            JSONObject pm = last(rows("forum_pms", "from", me));
            assertEquals(1, pm.optInt("d"));
            key = pm.optString("m");
        }
        // The stored "m" of a picture message is a key starting with msg/ and the sender's uid,
        // and the backend serves its thumbnail and big files.
        assertTrue(key, key.startsWith("msg/" + me + "/"));
        assertEquals(200, get("/" + key + "_thumb.webp"));
        assertEquals(200, get("/" + key + "_big.webp"));
    }

    @Test
    public void aConversationSwipedAsideAndDeletedLeavesTheList() throws Exception {
        long me = newUser("13511110015", "删会话妈妈");
        long a = newUser("13511110016", "甲");
        long b = newUser("13511110017", "乙");
        putPm(a, me, "甲说的话", 0, 20);
        // The message from 乙 is 10 minutes old against 20 for 甲, so 乙's conversation is row 0.
        putPm(b, me, "乙说的话", 0, 10);
        MainActivity main = signInToMain("13511110015");
        BbsMsgActivity messages = openMessages(main);
        MsgPrivateFragment talks = fragment(messages, MsgPrivateFragment.class);
        RecyclerView list = talks.getView().findViewById(R.id.swipe_target);
        assertEquals("乙", text(row(list, 0), R.id.tv_name));

        View first = row(list, 0);
        // A 400-pixel drag to the left opens the row and scrolls it sideways, which brings out
        // btnDelete.
        drag(first, -400, 0);
        assertTrue(first.getScrollX() > 0);
        first.findViewById(R.id.btnDelete).performClick();
        AppDriver.settle();
        assertEquals(1, talks.messages.size());
        assertEquals("甲", text(row(list, 0), R.id.tv_name));
        // Switching tabs and pulling to refresh reloads from the backend, showing the deletion was
        // stored and not only removed from the list.
        AppDriver.click(messages, R.id.tv_tab_info);
        AppDriver.click(messages, R.id.tv_tab_msg);
        drag(messages.findViewById(R.id.swipeToLoadLayout), 1500);
        assertEquals(1, talks.messages.size());
    }

    @Test
    public void aPrivateMessageReportedByThePollerRefreshesTheList() throws Exception {
        long me = newUser("13511110018", "等消息妈妈");
        MainActivity main = signInToMain("13511110018");
        BbsMsgActivity messages = openMessages(main);
        MsgPrivateFragment talks = fragment(messages, MsgPrivateFragment.class);
        assertEquals(0, talks.messages.size());

        // A message from user 102 arrives after the list was loaded, and "ps" is set to 1 on the
        // user row for the poller to report.
        putPm(102, me, "在吗？想问你个问题", 0, 0);
        synchronized (backend.store) {
            backend.store.user(me).put("ps", 1);
        }
        Thread poller = null;
        // Thread ids grow as threads are created, so the NewMessagePoller with the largest id is
        // the one started last, by this test's sign-in.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NewMessagePoller && (poller == null || t.getId() > poller.getId())) {
                poller = t;
            }
        }
        assertNotNull(poller);
        // The test interrupts the poller and then waits up to 20 s for the private list to gain
        // the new conversation, with its unread count of 1.
        poller.interrupt();
        waitUntil(() -> talks.messages.size() == 1);
        RecyclerView list = talks.getView().findViewById(R.id.swipe_target);
        assertEquals("在吗？想问你个问题", text(row(list, 0), R.id.tv_content));
        assertEquals("1", text(row(list, 0), R.id.tv_num));
    }

    // ---- helpers

    /** Signs in through the login screen and returns the main screen that the sign-in opens. */
    private static MainActivity signInToMain(String phone) {
        // The password matches the MD5 that newUser stores.
        AppDriver.signIn(phone, "123456");
        Activity next = AppDriver.next();
        // The message names whatever next() returned, so a failure shows which screen opened
        // instead.
        assertTrue(String.valueOf(next), next instanceof MainActivity);
        AppDriver.settle();
        return (MainActivity) next;
    }

    /** A user the stand-in knows (password 123456), as sign-up would leave it; returns its uid. */
    private static long newUser(String phone, String nick) throws Exception {
        synchronized (backend.store) {
            long uid = backend.store.newId();
            // The phone is stored DES-encrypted and the password as an MD5 hex, the forms the
            // sign-in lookup reads; "iv" is "E" followed by the uid.
            backend.store.table("users").put(new JSONObject().put("uid", uid).put("m", DesUtil.encrypt(phone))
                    .put("p", Md5Util.md5Hex("123456")).put("n", nick).put("i", "").put("s", 3).put("b", 0L)
                    .put("a", "").put("iv", "E" + uid).put("openid", "").put("score", 0)
                    .put("qs", 0).put("as", 0).put("ps", 0));
            return uid;
        }
    }

    /** A thread of the user in circle 7, posted minutesAgo, with review status s. */
    private static long putThread(long uid, String title, int status, int minutesAgo) throws Exception {
        synchronized (backend.store) {
            long id = backend.store.newId();
            // Both "ct" and "lt" take the back-dated time, so a thread posted 12 minutes ago is
            // older than one posted 1 minute ago.
            long t = System.currentTimeMillis() - minutesAgo * MINUTE;
            backend.store.table("threads").put(new JSONObject().put("id", id).put("fid", 7).put("uid", uid)
                    .put("tt", title).put("c", title + "，正文").put("imgs", new JSONArray()).put("s", status)
                    .put("t", 0).put("top", 0).put("vn", 0).put("ln", 0).put("cn", 0).put("ct", t).put("lt", t));
            return id;
        }
    }

    /**
     * The favourites screen, reached from the my tab; it waits for its first load before
     * returning.
     */
    private static Activity openFavourites(MainActivity main) {
        AppDriver.click(main, R.id.rb_my);
        AppDriver.click(main, R.id.rl_wdsc);
        Activity fav = AppDriver.next();
        assertTrue(String.valueOf(fav), fav instanceof FavActivity);
        AppDriver.settle();
        return fav;
    }

    /** The message centre, from the forum tab's message icon. */
    private static BbsMsgActivity openMessages(MainActivity main) {
        AppDriver.click(main, R.id.rb_bbs);
        AppDriver.click(main, R.id.iv_msg);
        Activity messages = AppDriver.next();
        assertTrue(String.valueOf(messages), messages instanceof BbsMsgActivity);
        AppDriver.settle();
        return (BbsMsgActivity) messages;
    }

    /** The chat of a conversation in the message centre's private tab. */
    private static PrivateMsgDialogActivity openChat(BbsMsgActivity messages, int position) {
        MsgPrivateFragment talks = fragment(messages, MsgPrivateFragment.class);
        RecyclerView list = talks.getView().findViewById(R.id.swipe_target);
        row(list, position).findViewById(R.id.rl_content).performClick();
        Activity chat = AppDriver.next();
        assertTrue(String.valueOf(chat), chat instanceof PrivateMsgDialogActivity);
        AppDriver.settle();
        return (PrivateMsgDialogActivity) chat;
    }

    /**
     * Returns the first support fragment of the given class on the activity, or fails the test
     * when there is none.
     */
    private static <T> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The root view of the window opened last (a popup menu). */
    private static View lastWindow() {
        // Popups add their window after the activity's, so the last root in the list is the one
        // just opened.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    /**
     * Depth-first search returning the first view of the class, checking a parent before its
     * children; it returns null when nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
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

    /** Answers the gallery the activity opened (request code) with a 640x480 picture. */
    private static void pickImage(Activity activity, int requestCode) throws Exception {
        // Takes the next pick-for-result the activity started, and fails when none was started or
        // its request code differs.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no gallery opened", pick);
        assertEquals(requestCode, pick.requestCode);
        // nanoTime in the name keeps each picked file distinct within the cache dir.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked-" + System.nanoTime() + ".png");
        // A fresh BufferedImage is all black; its 640x480 size is what the upload receives.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Delivers RESULT_OK with a file Uri, as a gallery answer would, then settles so the app
        // handles it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppDriver.settle();
    }

    /** Lets the app run until the condition holds (background work such as image uploads), at most 20 s. */
    private static void waitUntil(BooleanSupplier condition) {
        // Fails with "timed out" once 20 s have passed; each loop settles the app so background
        // results get delivered before the next check.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppDriver.settle();
        }
    }

    /** The HTTP status of a GET of a path on the stand-in (uploaded files are served back). */
    private static int get(String path) throws Exception {
        // The path is appended to backend.url(), so "/msg/..._thumb.webp" gives a full url on the
        // same server.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            // The connection is closed whether or not reading the status throws.
            connection.disconnect();
        }
    }

    /**
     * Builds the record that FavoriteDao saves: the id goes into createdAt, the source into
     * summary, the type into priority and the signed-in uid into rating.
     */
    private static EventRecord record(int type, long id, String title, String source, String note, int minutesAgo) {
        EventRecord record = new EventRecord();
        record.setCreatedAt(id);
        record.setTitle(title);
        record.setSummary(source);
        record.setPriority(type);
        record.setNote(note);
        record.setRating(UserSession.uid);
        // updatedAt is back-dated, and the local tab lists newest first, so the record saved 1
        // minute ago is row 0.
        record.setUpdatedAt(System.currentTimeMillis() - minutesAgo * MINUTE);
        return record;
    }

    /** A comment of the user on a thread, as the stand-in keeps them (no notices). */
    private static void putComment(long uid, long tid, String text, int minutesAgo) throws Exception {
        synchronized (backend.store) {
            // The floor is 100 plus minutesAgo, so replies at different ages get distinct floors,
            // such as 101 for 1 minute.
            backend.store.table("forum_comments").put(new JSONObject().put("id", backend.store.newId()).put("tid", tid)
                    .put("uid", uid).put("c", text).put("img", "").put("ci", 0).put("f", 100 + minutesAgo).put("s", 0)
                    .put("ct", System.currentTimeMillis() - minutesAgo * MINUTE));
        }
    }

    /**
     * A favourite of thread tid by uid, back-dated so its order among the user's favourites can be
     * set.
     */
    private static void putFav(long uid, long tid, int minutesAgo) throws Exception {
        synchronized (backend.store) {
            backend.store.table("forum_favs").put(new JSONObject().put("id", backend.store.newId()).put("uid", uid)
                    .put("tid", tid).put("t", System.currentTimeMillis() - minutesAgo * MINUTE));
        }
    }

    /**
     * Reads the count under the store lock that rows() needs.
     */
    private static int favCount(long uid) {
        synchronized (backend.store) {
            return rows("forum_favs", "uid", uid).size();
        }
    }

    /** A notice to uid of type t about floor f of thread p, from user from, as the stand-in keeps them. */
    private static void putNotice(long uid, int t, long p, int f, long from, String cc, String c, long ref,
                                  int minutesAgo) throws Exception {
        synchronized (backend.store) {
            // "ref" points at a comment id, or 0 when the notice is not about a comment; "ci" and
            // "mi" are left empty.
            backend.store.table("forum_msgs").put(new JSONObject().put("id", backend.store.newId()).put("uid", uid)
                    .put("t", t).put("p", p).put("f", f).put("from", from).put("cc", cc).put("ci", "").put("c", c)
                    .put("mi", "").put("ref", ref).put("ct", System.currentTimeMillis() - minutesAgo * MINUTE));
        }
    }

    /**
     * A message that starts unread and with an empty "hid" array, back-dated by minutesAgo; d 0 is
     * a text message here.
     */
    private static void putPm(long from, long to, String m, int d, int minutesAgo) throws Exception {
        synchronized (backend.store) {
            backend.store.table("forum_pms").put(new JSONObject().put("id", backend.store.newId()).put("from", from)
                    .put("to", to).put("m", m).put("d", d).put("t", System.currentTimeMillis() - minutesAgo * MINUTE)
                    .put("read", false).put("hid", new JSONArray()));
        }
    }

    /** Rows of a stand-in table whose field equals value (call while holding backend.store). */
    private static List<JSONObject> rows(String table, String field, long value) {
        // Compares optLong of the field, so a row without the field counts as 0 and matches only
        // value 0.
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = backend.store.table(table);
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optLong(field) == value) {
                out.add(all.optJSONObject(i));
            }
        }
        return out;
    }

    private static JSONObject last(List<JSONObject> rows) {
        // Fails the test when nothing matched, rather than throwing an index error.
        assertFalse(rows.isEmpty());
        return rows.get(rows.size() - 1);
    }

    /**
     * Counts the comments stored on a thread, taking the store lock itself.
     */
    private static int commentCount(long tid) {
        synchronized (backend.store) {
            return rows("forum_comments", "tid", tid).size();
        }
    }

    /**
     * The last comment in store order on the thread, which after a send is the new one.
     */
    private static JSONObject lastComment(long tid) {
        synchronized (backend.store) {
            return last(rows("forum_comments", "tid", tid));
        }
    }

    /**
     * The list index of the comment on a given floor, failing the test when that floor is not
     * loaded.
     */
    private static int indexOfFloor(MsgDetailActivity detail, int floor) {
        for (int i = 0; i < detail.comments.size(); i++) {
            if (detail.comments.get(i).optInt("f") == floor) {
                return i;
            }
        }
        throw new AssertionError("no floor " + floor);
    }

    /**
     * The position of the entry whose "i" equals id, failing the test when no entry has it.
     */
    private static int indexOf(List<JSONObject> items, long id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).optLong("i") == id) {
                return i;
            }
        }
        throw new AssertionError("no item " + id);
    }

    /** The row at an adapter position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling first and settling makes the RecyclerView lay out and bind the row; a row off
        // screen would have no view holder.
        list.scrollToPosition(position);
        AppDriver.settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        // Assumes the view under id is a TextView; the text comes back as a plain String.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger drag over the view by dy pixels (negative: upwards), then the app settles. */
    private static void drag(View view, float dy) {
        drag(view, 0, dy);
    }

    /**
     * Drags from an edge set by the direction: for a 1000-pixel-high view and dy -3000, the finger
     * goes down at y 990, moves 300 up in each of ten steps 20 ms apart, ending at -2010, and
     * lifts at 220 ms.
     */
    private static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = dx < 0 ? view.getWidth() - 10 : view.getWidth() / 2f;
        // A downward drag starts 10 pixels from the top so it can pull to refresh, and a pure
        // sideways drag starts at mid height.
        float y = dy < 0 ? view.getHeight() - 10 : dy > 0 ? 10 : view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        // The up event lands on the final point, so the gesture covers the full dx and dy.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        AppDriver.settle();
    }
}
