/*
 * Exercises the app's content screens end to end. Each test starts from home(), moves on by
 * clicking ids or visible text, and checks what is shown, what the backend recorded and what the
 * local DAOs stored. The helpers chain AppDriver calls in a fixed order: click, next() to take the
 * started activity, then settle() so the server's answers are in before views are read.
 * freshProcess() resets static player and session fields before every test. Tests that edit
 * backend.store.seed restore it in finally, because the whole class shares one backend.
 */
package com.telvivia.eask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvivia.eask.activity.BaikeActivity;
import com.telvivia.eask.activity.BeforeLoginActivity;
import com.telvivia.eask.activity.ChiActivity;
import com.telvivia.eask.activity.FavActivity;
import com.telvivia.eask.activity.MainActivity;
import com.telvivia.eask.activity.ResultListActivity;
import com.telvivia.eask.activity.ScreenLockActivity;
import com.telvivia.eask.activity.StoryDetailActivity;
import com.telvivia.eask.activity.TaiDongCalcActivity;
import com.telvivia.eask.activity.TingV2Activity;
import com.telvivia.eask.activity.ToolsActivity;
import com.telvivia.eask.activity.ViewBaiKeActivity;
import com.telvivia.eask.activity.ViewDetailActivity;
import com.telvivia.eask.activity.ViewSourcePageActivity;
import com.telvivia.eask.control.CircleProgressView;
import com.telvivia.eask.database.ActivityRecordDao;
import com.telvivia.eask.database.FavoriteDao;
import com.telvivia.eask.database.SearchHistoryDao;
import com.telvivia.eask.model.Stats;
import com.telvivia.eask.mp3.FloatPlayer;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Encyclopedia, search, food guide, radio, tools and the page viewers, from the app's own screens.
 * The kick counter's clock (System.currentTimeMillis) follows the simulated clock, so its five-minute cooldown passes
 * with the looper's time as on a device.
 */
@Config(instrumentedPackages = "com.telvivia.eask.activity.TaiDongCalcActivity")
public class ContentTest extends AppTest {
    /**
     * Prefix of the audio URLs; tests append a path such as audio/taijiao/302.mp3 and compare the
     * result with the last entry in played.
     */
    private static final String FILES = "http://files.example/";
    /** Data sources the player was asked to play, in order (Robolectric's MediaPlayer stands in for the device's). */
    private final List<DataSource> played = new ArrayList<>();

    /** A new process: the player's and the kick counter's static state start empty, every track can be played. */
    @Before
    public void freshProcess() throws Exception {
        // These statics would otherwise keep an earlier test's values, so each returns to its
        // start: no title, empty lists, tab and position -1, not playing, closed.
        FloatPlayer.tempFlag = false;
        FloatPlayer.currentTitle = "";
        FloatPlayer.tabLists.clear();
        FloatPlayer.storyList.clear();
        FloatPlayer.currentTab = -1;
        FloatPlayer.listPos = -1;
        FloatPlayer.isPlaying = false;
        FloatPlayer.closed = true;
        // The private static instance is cleared by reflection, so no test reaches a player object
        // made in an earlier test.
        Field instance = FloatPlayer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Zeroed with the player's state so no earlier test's flag, value or timestamp reaches
        // this test.
        UserSession.spareFlag2 = false;
        UserSession.spareValue2 = 0;
        UserSession.spareTimestamp = 0;
        // Every source is accepted and reported as 180000 ms long with a 10 ms preparation delay;
        // 180000 ms is why tvDuration reads 03:00 and why three simulated minutes finish a track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(180000, 10);
        });
    }

    // ---- Encyclopedia

    @Test
    public void encyclopediaFromHomeShowsTheUsersStageAndOpensItsLinks() {
        // Signed in, the menu opens on the user's stage instead of the logged-out default checked
        // in the next test.
        signIn("13800138000");
        Activity baike = open(home(), R.id.tv_tool_zsk);
        assertTrue(baike instanceof BaikeActivity);
        assertEquals("孕中期", selectedMenu(baike));
        assertEquals("孕期指南", AppDriver.text(baike, R.id.list_top_label));
        List<String> shown = AppDriver.visibleText(baike);
        // containsAll checks presence, not order; passing shown.toString() as the message prints
        // the whole screen when an item is missing.
        assertTrue(shown.toString(), shown.containsAll(List.of("唐筛", "糖耐量试验", "唐筛高风险怎么办", "四维彩超")));

        // baike is not finished by the tap, so after next() takes the page it opened, baike can be
        // tapped again below.
        tap(baike, "糖耐量试验");
        Activity page = AppDriver.next();
        assertTrue(page instanceof ViewSourcePageActivity);
        assertEquals("糖耐量试验", AppDriver.text(page, R.id.tv_nav_title));
        // The shadow records what loadUrl received, so this checks the URL requested, not any
        // rendered content.
        assertEquals("http://baike.service.example/entry/6.html", shadowOf(webView(page)).getLastLoadedUrl());

        // A question row opens the search results rather than a page; settle() waits for the
        // search answer before the list is read.
        tap(baike, "唐筛高风险怎么办");
        Activity results = AppDriver.next();
        assertTrue(results instanceof ResultListActivity);
        AppDriver.settle();
        assertTrue(AppDriver.visibleText(results).contains("唐筛高风险别慌，先弄清这几点"));
    }

    @Test
    public void encyclopediaMenuShowsEachStageAndDefaultsToPreparingWhenLoggedOut() {
        // No signIn here, so the selected stage is the logged-out default.
        Activity baike = open(home(), R.id.tv_tool_zsk);
        assertEquals("备孕", selectedMenu(baike));
        assertEquals("备孕指南", AppDriver.text(baike, R.id.list_top_label));
        assertTrue(AppDriver.visibleText(baike).contains("叶酸怎么吃"));

        // Tapping a stage reloads the list in place and starts no activity, so later reads still
        // use baike.
        tap(baike, "新生儿");
        assertEquals("新生儿", selectedMenu(baike));
        assertEquals("育儿指南", AppDriver.text(baike, R.id.list_top_label));
        List<String> shown = AppDriver.visibleText(baike);
        assertTrue(shown.toString(), shown.contains("新生儿黄疸多久消退"));
        assertFalse(shown.contains("叶酸怎么吃"));
    }

    @Test
    public void encyclopediaKeepsTheBundledContentWhenTheServerHasNone() throws Exception {
        // Without baike_stages the backend sends no stage data; the seed is shared by the class,
        // so finally puts it back even when an assertion fails.
        JSONArray stages = (JSONArray) backend.store.seed.remove("baike_stages");
        try {
            Activity baike = open(home(), R.id.tv_tool_zsk);
            List<String> shown = AppDriver.visibleText(baike);
            assertTrue(shown.toString(), shown.containsAll(List.of("叶酸", "孕前检查", "备孕要注意什么", "排卵试纸")));
        } finally {
            backend.store.seed.put("baike_stages", stages);
        }
    }

    @Test
    public void encyclopediaShowsTheServersContentOverTheBundledOne() throws Exception {
        // Overwrites the first question of the first stage in the shared seed; finally writes the
        // original back for the tests that follow.
        JSONArray questions = backend.store.seed.getJSONArray("baike_stages").getJSONObject(0).getJSONArray("q");
        questions.put(0, "备孕前要戒烟戒酒吗");
        try {
            List<String> shown = AppDriver.visibleText(open(home(), R.id.tv_tool_zsk));
            assertTrue(shown.toString(), shown.contains("备孕前要戒烟戒酒吗"));
            assertFalse(shown.contains("备孕要注意什么"));
        } finally {
            questions.put(0, "备孕要注意什么");
        }
    }

    // ---- Search

    @Test
    public void searchFromHomeShowsResultsPagesToTheEndAndKeepsTheKeyword() {
        // main_input opens the search screen instead of taking text on home.
        Activity results = open(home(), R.id.main_input);
        assertTrue(results instanceof ResultListActivity);
        search(results, "孕期");
        assertFalse("no suggestions over the results", results.findViewById(R.id.search_result_kwts).isShown());
        RecyclerView list = results.findViewById(R.id.result_list_recyclerview);
        // The first page holds five rows; rows() leaves out the footer.
        assertEquals(5, rows(list));
        assertTrue(AppDriver.visibleText(results).contains("燕麦能吃吗"));

        // The next page brings three more rows, 5 to 8, and afterwards the footer is no longer
        // shown.
        loadNextPage(list);
        assertEquals(8, rows(list));
        assertFalse("paging stops at the last page", footerShown(list));
        // Most recent first, so the keyword just searched is at index 0 of getRecent(4).
        assertEquals("孕期", new SearchHistoryDao(RuntimeEnvironment.getApplication()).getRecent(4).get(0).getLabel());
    }

    @Test
    public void searchHistoryListsRecentKeywordsAndClears() {
        // Two searches in order, then finish() so the next open builds a new search screen that
        // reads the history again.
        Activity results = open(home(), R.id.main_input);
        search(results, "唐筛");
        search(results, "胎动");
        results.finish();

        Activity again = open(home(), R.id.main_input);
        List<String> shown = AppDriver.visibleText(again);
        // 胎动 was searched last; 清除搜索历史 is the clear button's text.
        assertTrue(shown.toString(), shown.containsAll(List.of("胎动", "唐筛", "清除搜索历史")));
        shadowOf(again).setCurrentFocus(again.findViewById(R.id.result_list_edittext));
        // Tapping a history keyword runs that search at once; the result title below proves it.
        tap(again, "胎动");
        assertTrue(AppDriver.visibleText(again).contains("孕晚期怎么数胎动？记住这个方法"));

        Activity third = open(home(), R.id.main_input);
        ((View) find(third.getWindow().getDecorView(), "唐筛").getParent()).findViewById(R.id.kwts_img_chacha).performClick();
        assertFalse(new SearchHistoryDao(RuntimeEnvironment.getApplication()).exists("唐筛"));
        assertFalse(AppDriver.visibleText(third).contains("唐筛"));
        assertTrue(AppDriver.visibleText(third).contains("胎动"));
        tap(third, "清除搜索历史");
        // After clearing, getRecent returns null, not an empty list.
        assertNull(new SearchHistoryDao(RuntimeEnvironment.getApplication()).getRecent(4));
        assertFalse(AppDriver.visibleText(third).contains("胎动"));
    }

    @Test
    public void searchRefusesAnEmptyKeywordAndTellsWhenNothingIsFound() throws Exception {
        Activity results = open(home(), R.id.main_input);
        // kw_log's length before searching lets the next check prove that an empty keyword never
        // reached the server.
        int logged = backend.store.table("kw_log").length();
        search(results, "");
        assertEquals(logged, backend.store.table("kw_log").length());
        assertFalse(new SearchHistoryDao(RuntimeEnvironment.getApplication()).exists(""));

        // A keyword with no matches shows the no-data panel, with the keyword quoted in its title.
        search(results, "孕期补钙");
        assertEquals("很抱歉没有找到与“孕期补钙”相关的结果", AppDriver.text(results, R.id.result_list_nodata_title));
        assertTrue(results.findViewById(R.id.result_list_nodata).isShown());
    }

    @Test
    public void searchRowsOpenTheSharedArticleAndTheEncyclopediaEntry() {
        Activity results = open(home(), R.id.main_input);
        search(results, "叶酸");
        // Results mix shared articles and encyclopedia entries; an entry's row carries the _百科
        // suffix.
        assertTrue(AppDriver.visibleText(results).contains("叶酸_百科"));

        tap(results, "备孕期间叶酸怎么吃才对");
        Activity article = AppDriver.next();
        assertTrue(article instanceof ViewDetailActivity);
        AppDriver.settle();
        // The article is rendered from an HTML string by loadDataWithBaseURL, so the check reads
        // the data the shadow recorded.
        String html = shadowOf(webView(article)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h2>备孕期间叶酸怎么吃才对</h2>") && html.contains("妇幼健康网"));
        // Takes the first occurrence of the BLYViewSource link; the next line cuts it at the
        // closing double quote of its attribute.
        String link = html.substring(html.indexOf("http://mobileapi.service.example/BLYViewSource?u="));
        // The shadow WebView follows no links, so the tap is replayed through the app's client.
        linkTapped(article, link.substring(0, link.indexOf('"')));
        Activity source = AppDriver.next();
        assertTrue(source instanceof ViewSourcePageActivity);
        // The source screen loads the article's original page, not the intermediate link it was
        // opened from.
        assertEquals("http://www.fuyou.example/article/1001.html", shadowOf(webView(source)).getLastLoadedUrl());
        assertEquals("妇幼健康网", AppDriver.text(source, R.id.tv_nav_title));

        // results is still alive under the screens opened from it, so it can be tapped again.
        tap(results, "叶酸_百科");
        Activity entry = AppDriver.next();
        assertTrue(entry instanceof ViewBaiKeActivity);
        assertEquals("叶酸", AppDriver.text(entry, R.id.view_baike_name));
        assertEquals("http://baike.service.example/entry/1.html", shadowOf(webView(entry)).getLastLoadedUrl());
    }

    // ---- Food guide

    @Test
    public void foodGuideFromHomeListsCategoriesPagesAndOpensARow() {
        Activity chi = open(home(), R.id.tv_tool_chi);
        assertTrue(chi instanceof ChiActivity);
        List<String> shown = AppDriver.visibleText(chi);
        assertTrue(shown.toString(), shown.containsAll(List.of("主食", "蔬菜", "水果", "小米", "糯米", "燕麦")));
        RecyclerView list = chi.findViewById(R.id.chi_recyclerview);
        // Three adapter items before a category is chosen.
        assertEquals(3, list.getAdapter().getItemCount());

        tap(chi, "水果");
        // A full page of ten plus the footer makes 11; the second page adds two rows and drops the
        // footer, 10 + 2 = 12.
        assertEquals("10 rows and the footer", 11, list.getAdapter().getItemCount());
        loadNextPage(list);
        assertEquals("the second page, no footer", 12, list.getAdapter().getItemCount());

        // Back to 主食 so 小米 is on screen; its tap opens the item's page in the web viewer.
        tap(chi, "主食");
        tap(chi, "小米");
        Activity page = AppDriver.next();
        assertTrue(page instanceof ViewSourcePageActivity);
        assertEquals("小米", AppDriver.text(page, R.id.tv_nav_title));
        assertEquals("http://api.foodservice.example/food/101.html", shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void foodGuideShowsTheServersItemsOverTheBundledOnes() throws Exception {
        // The first seeded food item is 小米; renaming it shows whether the list comes from the
        // server, and finally restores the name.
        JSONObject millet = backend.store.seed.getJSONArray("food_items").getJSONObject(0);
        millet.put("t", "小米粥");
        try {
            List<String> shown = AppDriver.visibleText(open(home(), R.id.tv_tool_chi));
            assertTrue(shown.toString(), shown.contains("小米粥"));
            assertFalse(shown.contains("小米"));
        } finally {
            millet.put("t", "小米");
        }
    }

    @Test
    public void foodRowsColourTheirEatCarefulAvoidTags() {
        Activity chi = open(home(), R.id.tv_tool_chi);
        // The row is two levels above the name's TextView; tags t0 to t4 lie inside it.
        View row = (View) find(chi.getWindow().getDecorView(), "糯米").getParent().getParent();
        // 糯米: t0..t4 = 2, 2, 0, 1, 2 (0 recommended, 1 avoid, 2 careful)
        int[] expected = {R.color.tip_shenchi, R.color.tip_shenchi, R.color.tip_tuijian, R.color.tip_jichi, R.color.tip_shenchi};
        int[] tags = {R.id.t0, R.id.t1, R.id.t2, R.id.t3, R.id.t4};
        for (int i = 0; i < tags.length; i++) {
            // Tag backgrounds are ColorDrawables, so their colour compares directly with the
            // resolved resource colour.
            int colour = ((ColorDrawable) row.findViewById(tags[i]).getBackground()).getColor();
            assertEquals("t" + i, chi.getResources().getColor(expected[i]), colour);
        }
    }

    // ---- Radio

    @Test
    public void radioFromHomePlaysATrackInTheFloatingPlayer() {
        Activity ting = open(home(), R.id.tv_tool_ting);
        assertTrue(ting instanceof TingV2Activity);
        assertTrue(AppDriver.visibleText(ting).containsAll(List.of("胎教", "睡眠", "儿歌", "童谣", "专辑", "莫扎特：G大调弦乐小夜曲")));

        // Tapping a track starts it in the floating player; the media info provider recorded the
        // source requested.
        tap(ting, "班得瑞：清晨");
        assertEquals(DataSource.toDataSource(FILES + "audio/taijiao/302.mp3"), played.get(played.size() - 1));
        View player = floatingPlayer();
        // Three simulated seconds let the player's timer update both labels.
        AppDriver.idle(Duration.ofSeconds(3));
        assertEquals("03:00", ((TextView) player.findViewById(R.id.tvDuration)).getText().toString());
        String at = ((TextView) player.findViewById(R.id.tvCurrent)).getText().toString();
        // mm:ss strings of equal width sort in time order, so compareTo against 00:02 checks that
        // at least two seconds were counted.
        assertTrue(at, at.compareTo("00:02") >= 0);

        // After pausing, an unchanged tvCurrent three seconds later shows that the timer no longer
        // advances it.
        player.findViewById(R.id.btnPlayPause).performClick();
        AppDriver.settle();
        assertFalse(FloatPlayer.isPlaying);
        String paused = ((TextView) player.findViewById(R.id.tvCurrent)).getText().toString();
        AppDriver.idle(Duration.ofSeconds(3));
        assertEquals(paused, ((TextView) player.findViewById(R.id.tvCurrent)).getText().toString());

        // A second click resumes; two seconds later the position differs from the paused one.
        player.findViewById(R.id.btnPlayPause).performClick();
        AppDriver.idle(Duration.ofSeconds(2));
        assertTrue(FloatPlayer.isPlaying);
        assertFalse(paused.equals(((TextView) player.findViewById(R.id.tvCurrent)).getText().toString()));
    }

    @Test
    public void radioTabPagesToTheEndWithoutRepeats() {
        Activity ting = open(home(), R.id.tv_tool_ting);
        // The first tab's list is the pager's first child.
        RecyclerView list = (RecyclerView) ((ViewGroup) ting.findViewById(R.id.scrollViewPager)).getChildAt(0);
        // Ten tracks and the footer; as in the food guide, the second page adds two and drops the
        // footer.
        assertEquals("10 tracks and the footer", 11, list.getAdapter().getItemCount());
        loadNextPage(list);
        assertEquals("the second page, no footer", 12, list.getAdapter().getItemCount());
        // Scrolls to the last item so the new rows are laid out and visibleText can read them.
        list.scrollToPosition(11);
        AppDriver.settle();
        assertTrue(AppDriver.visibleText(ting).containsAll(List.of("柴可夫斯基：四小天鹅", "圣桑：天鹅")));
        // tabLists.get(0) holds the first tab's tracks after both pages; 12 distinct source ids
        // means the second page repeated none from the first.
        HashSet<Integer> ids = new HashSet<>();
        for (int i = 0; i < FloatPlayer.tabLists.get(0).size(); i++) {
            ids.add(FloatPlayer.tabLists.get(0).get(i).getSourceId());
        }
        assertEquals(12, ids.size());
    }

    @Test
    public void radioShowsTheServersTracksOverTheBundledOnes() throws Exception {
        JSONObject track = backend.store.seed.getJSONArray("ting_tracks").getJSONObject(0);
        track.put("n", "莫扎特：小夜曲");
        try {
            List<String> shown = AppDriver.visibleText(open(home(), R.id.tv_tool_ting));
            assertTrue(shown.toString(), shown.contains("莫扎特：小夜曲"));
            assertFalse(shown.contains("莫扎特：G大调弦乐小夜曲"));
        } finally {
            track.put("n", "莫扎特：G大调弦乐小夜曲");
        }
    }

    @Test
    public void albumOpensItsTracksAndPlaysOne() {
        Activity ting = open(home(), R.id.tv_tool_ting);
        // Switches to the album tab, then opens an album, which starts StoryDetailActivity.
        tap(ting, "专辑");
        tap(ting, "睡前故事");
        Activity story = AppDriver.next();
        assertTrue(story instanceof StoryDetailActivity);
        AppDriver.settle();
        assertTrue(AppDriver.visibleText(story).containsAll(List.of("睡前故事", "节目数:4 播放数:35.6万", "小熊请客", "月亮船", "小猪唏哩呼噜", "猜猜我有多爱你")));

        tap(story, "月亮船");
        // 月亮船 is listed second, and the source requested ends in 401/2.mp3.
        assertEquals(DataSource.toDataSource(FILES + "audio/album/401/2.mp3"), played.get(played.size() - 1));
        assertTrue(FloatPlayer.isPlaying);
        assertNotNull(floatingPlayer());
    }

    @Test
    public void lockScreenControlsDriveTheSamePlayer() {
        Activity ting = open(home(), R.id.tv_tool_ting);
        tap(ting, "班得瑞：清晨");
        // The screen-off broadcast, sent while a track plays, makes the app start its lock screen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppDriver.settle();
        Activity lock = AppDriver.next();
        assertTrue(lock instanceof ScreenLockActivity);
        assertEquals("班得瑞：清晨 - 胎教", AppDriver.text(lock, R.id.song_name));

        // next and prev walk the tab in list order: from 302, next gives 303, then two prevs give
        // 302 and 301.
        AppDriver.click(lock, R.id.next);
        assertEquals("巴赫：G弦上的咏叹调 - 胎教", AppDriver.text(lock, R.id.song_name));
        assertEquals(DataSource.toDataSource(FILES + "audio/taijiao/303.mp3"), played.get(played.size() - 1));
        AppDriver.click(lock, R.id.prev);
        AppDriver.click(lock, R.id.prev);
        assertEquals("莫扎特：G大调弦乐小夜曲 - 胎教", AppDriver.text(lock, R.id.song_name));
        assertEquals(DataSource.toDataSource(FILES + "audio/taijiao/301.mp3"), played.get(played.size() - 1));

        // The lock screen pauses the same FloatPlayer, so the floating window's position stops as
        // well.
        AppDriver.click(lock, R.id.pause);
        assertFalse(FloatPlayer.isPlaying);
        String at = ((TextView) floatingPlayer().findViewById(R.id.tvCurrent)).getText().toString();
        AppDriver.idle(Duration.ofSeconds(3));
        assertEquals(at, ((TextView) floatingPlayer().findViewById(R.id.tvCurrent)).getText().toString());
    }

    @Test
    public void aFinishedTrackPlaysTheNextOneOrRepeatsInSingleMode() {
        Activity ting = open(home(), R.id.tv_tool_ting);
        tap(ting, "班得瑞：清晨");
        // Three simulated minutes cover the whole 180000 ms track, so it finishes and the next one
        // starts: source 302 becomes 303, tab position 1 becomes 2.
        AppDriver.idle(Duration.ofMinutes(3));
        assertEquals(DataSource.toDataSource(FILES + "audio/taijiao/303.mp3"), played.get(played.size() - 1));
        assertEquals(2, FloatPlayer.tabPositions[0]);

        // One click on the mode button switches to single mode; after another full track length no
        // new source is requested, the position stays 2 and playback goes on.
        floatingPlayer().findViewById(R.id.btnPlayMode).performClick();
        int requested = played.size();
        AppDriver.idle(Duration.ofMinutes(3));
        assertEquals("the same track again", requested, played.size());
        assertEquals(2, FloatPlayer.tabPositions[0]);
        assertTrue(FloatPlayer.isPlaying);
    }

    // ---- Tools

    @Test
    public void toolsFromTheMyTabListServerToolsAndCountEachUse() throws Exception {
        MainActivity main = (MainActivity) home();
        // The tools entry rl_tool is reached only after switching to the rb_my tab.
        main.rb_my.performClick();
        AppDriver.settle();
        Activity tools = open(main, R.id.rl_tool);
        assertTrue(tools instanceof ToolsActivity);
        for (String tool : List.of("预产期计算器", "数胎动", "产检时间表", "孕期体重", "疫苗时间表", "喂奶记录")) {
            assertNotNull(tool, find(tools.getWindow().getDecorView(), tool));
        }
        // Use count c of the tool whose i is 5, read before opening it; opening must raise it by
        // exactly one.
        int uses = backend.store.find("tools", "i", 5).getInt("c");

        tap(tools, "疫苗时间表");
        Activity page = AppDriver.next();
        assertTrue(page instanceof ViewSourcePageActivity);
        assertEquals("疫苗时间表", AppDriver.text(page, R.id.tv_nav_title));
        assertEquals("http://api.service.example/tools/VaccineTool.html?s=0&d=0", shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals(uses + 1, backend.store.find("tools", "i", 5).getInt("c"));
    }

    @Test
    public void toolsHeaderOpensEncyclopediaFoodAndTheStagesRadio() {
        signIn("13800138000");
        Activity tools = open(home(), R.id.tv_tool_more);
        assertEquals("胎教音乐", AppDriver.text(tools, R.id.tv_ting));
        // tools stays alive under each screen opened, so all three header links can be tried in
        // turn.
        assertTrue(open(tools, R.id.tv_know) instanceof BaikeActivity);
        assertTrue(open(tools, R.id.tv_chi) instanceof ChiActivity);
        Activity ting = open(tools, R.id.tv_ting);
        assertTrue(ting instanceof TingV2Activity);
        assertTrue(AppDriver.visibleText(ting).contains("莫扎特：G大调弦乐小夜曲"));
    }

    @Test
    public void fetalMovementSessionCountsTapsOutsideTheCooldownAndSavesTheRecord() {
        // The counter's clock starts near zero here; the device has been on for a while.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        // The counter opens from the tools screen reached through tv_tool_more.
        Activity taidong = openFetalMovement();
        CircleProgressView ring = taidong.findViewById(R.id.progress);
        View hint = taidong.findViewById(R.id.tv_info);

        // The first click starts the session; its countdown begins at one hour.
        ring.performClick();
        AppDriver.idle(Duration.ofSeconds(10));
        assertEquals("00:59:50", AppDriver.text(taidong, R.id.tv_time));
        // This click, right after the start, is the first counted kick.
        ring.performClick();
        assertEquals(1, ring.getCount());
        // One minute later lies inside the five-minute cooldown: the count stays 1 and tv_info
        // shows its hint.
        AppDriver.idle(Duration.ofMinutes(1));
        ring.performClick();
        assertEquals("inside the cooldown", 1, ring.getCount());
        assertEquals(View.VISIBLE, hint.getVisibility());
        // Four more minutes, five after the counted kick, end the cooldown: the count reaches 2
        // and the hint hides.
        AppDriver.idle(Duration.ofMinutes(4));
        ring.performClick();
        assertEquals(2, ring.getCount());
        assertEquals(View.GONE, hint.getVisibility());

        // Elapsed so far is 10 s + 1 min + 4 min = 5 min 10 s; 56 more minutes pass the hour, so
        // the session ends, the timer returns to 01:00:00 and the record is saved.
        AppDriver.idle(Duration.ofMinutes(56));
        assertEquals("01:00:00", AppDriver.text(taidong, R.id.tv_time));
        List<Stats> records = new ActivityRecordDao(RuntimeEnvironment.getApplication()).getAll();
        // records.get(0) is this session's record, holding the two counted kicks.
        assertEquals(2, records.get(0).getScore());
        LinearLayout shown = taidong.findViewById(R.id.ll_records);
        assertEquals(records.size(), shown.getChildCount());
        assertEquals("2", ((TextView) shown.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
        // Two kicks is below three, so the row's tv_waring is visible.
        assertEquals("fewer than 3 kicks warn", View.VISIBLE, shown.getChildAt(0).findViewById(R.id.tv_waring).getVisibility());
    }

    @Test
    public void fetalMovementAbandonedSessionSavesNothing() {
        Activity taidong = openFetalMovement();
        // getAll may return null when there are no records; the check at the end counts null as
        // zero.
        List<Stats> before = new ActivityRecordDao(RuntimeEnvironment.getApplication()).getAll();
        CircleProgressView ring = taidong.findViewById(R.id.progress);
        ring.performClick();
        ring.performClick();
        // tv_abort asks for confirmation in a dialog, and its positive button confirms it.
        AppDriver.click(taidong, R.id.tv_abort);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Five more seconds with the timer still at 01:00:00 show that the countdown stopped.
        AppDriver.idle(Duration.ofSeconds(5));
        assertEquals("the countdown stopped", "01:00:00", AppDriver.text(taidong, R.id.tv_time));
        assertFalse(ring.isCounting());
        List<Stats> after = new ActivityRecordDao(RuntimeEnvironment.getApplication()).getAll();
        assertEquals(before == null ? 0 : before.size(), after == null ? 0 : after.size());
    }

    // ---- Page viewers and favourites

    @Test
    public void encyclopediaPageFavouriteShowsInTheFavouritesScreen() throws Exception {
        signIn("13800138000");
        Activity baike = open(home(), R.id.tv_tool_zsk);
        tap(baike, "胎动");
        Activity page = AppDriver.next();
        // The share menu is opened only after the page reports loaded, as on a device.
        pageLoaded(page);
        AppDriver.click(page, R.id.iv_share);
        // The latest popup is the share menu; its tv_fav reads 收藏 while the page is not yet a
        // favourite.
        TextView fav = popup().getContentView().findViewById(R.id.tv_fav);
        assertEquals("收藏", fav.getText().toString());
        fav.performClick();
        AppDriver.settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        FavoriteDao favourites = new FavoriteDao(RuntimeEnvironment.getApplication());
        assertTrue(favourites.isFavoriteBySource("http://baike.service.example/entry/7.html", 101));
        // Clicking tv_weixin in a new menu shows the toast and starts WXEntryActivity.
        AppDriver.click(page, R.id.iv_share);
        popup().getContentView().findViewById(R.id.tv_weixin).performClick();
        AppDriver.settle();
        assertEquals("正在打开微信,请稍后", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.next() instanceof WXEntryActivity);

        // openFavourites starts a new home screen, switches to rb_my and opens the list.
        Activity list = openFavourites();
        assertTrue(AppDriver.visibleText(list).containsAll(List.of("胎动", "孕期指南", "科普")));
        tap(list, "胎动");
        Activity again = AppDriver.next();
        assertTrue(again instanceof ViewSourcePageActivity);
        pageLoaded(again);
        AppDriver.click(again, R.id.iv_share);
        // Reopened from the favourites list, the page's menu offers 取消收藏, and clicking it removes
        // the favourite.
        TextView unfav = popup().getContentView().findViewById(R.id.tv_fav);
        assertEquals("取消收藏", unfav.getText().toString());
        unfav.performClick();
        AppDriver.settle();
        assertFalse(favourites.isFavoriteBySource("http://baike.service.example/entry/7.html", 101));
    }

    @Test
    public void sharedArticleFavouriteAndShareFromTheSearch() throws Exception {
        signIn("13900139000");
        Activity results = open(home(), R.id.main_input);
        search(results, "唐筛");
        tap(results, "唐筛高风险别慌，先弄清这几点");
        Activity article = AppDriver.next();
        AppDriver.settle();

        // On a shared article the menu button is iv_menu, not iv_share as on encyclopedia pages.
        AppDriver.click(article, R.id.iv_menu);
        popup().getContentView().findViewById(R.id.tv_fav).performClick();
        AppDriver.settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.visibleText(openFavourites()).contains("唐筛高风险别慌，先弄清这几点"));

        // Score read before sharing; the share and the article-share task then add one point each,
        // points + 2.
        int points = backend.store.user(102).getInt("score");
        AppDriver.click(article, R.id.iv_menu);
        popup().getContentView().findViewById(R.id.tv_weixin).performClick();
        AppDriver.settle();
        assertEquals("正在打开微信,请稍后", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.next() instanceof WXEntryActivity);
        assertEquals("one share, one article-share task", points + 2, backend.store.user(102).getInt("score"));
    }

    @Test
    public void favouritingAPageNeedsSigningIn() {
        // Not signed in, so the favourite click opens BeforeLoginActivity and stores nothing.
        Activity baike = open(home(), R.id.tv_tool_zsk);
        tap(baike, "叶酸");
        Activity page = AppDriver.next();
        pageLoaded(page);
        AppDriver.click(page, R.id.iv_share);
        popup().getContentView().findViewById(R.id.tv_fav).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.next() instanceof BeforeLoginActivity);
        assertFalse(new FavoriteDao(RuntimeEnvironment.getApplication()).isFavoriteBySource("http://baike.service.example/entry/1.html", 0));
    }

    // ---- helpers

    private static void signIn(String phone) {
        // next() takes the screen that signing in started, so the caller's own next() later
        // returns the screen its own action opened.
        AppDriver.signIn(phone, "123456");
        AppDriver.next();
    }

    private static Activity home() {
        // Each call starts a new MainActivity; settle() waits for its server answers.
        Activity main = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppDriver.settle();
        return main;
    }

    /** Clicks the view with this id and opens the screen it starts, with the server's answers in. */
    private static Activity open(Activity from, int id) {
        AppDriver.click(from, id);
        Activity next = AppDriver.next();
        // settle() follows next() so the new screen's requests are answered before the caller
        // reads it.
        AppDriver.settle();
        return next;
    }

    private static Activity openFetalMovement() {
        Activity tools = open(home(), R.id.tv_tool_more);
        tap(tools, "数胎动");
        Activity taidong = AppDriver.next();
        assertTrue(taidong instanceof TaiDongCalcActivity);
        return taidong;
    }

    private static Activity openFavourites() {
        MainActivity main = (MainActivity) home();
        main.rb_my.performClick();
        AppDriver.settle();
        Activity list = open(main, R.id.rl_wdsc);
        assertTrue(list instanceof FavActivity);
        return list;
    }

    /** Taps into the search box (which focuses it), types the keyword and presses the keyboard's search key. */
    private static void search(Activity results, String keyword) {
        View box = results.findViewById(R.id.result_list_edittext);
        box.requestFocus();
        shadowOf(results).setCurrentFocus(box);
        AppDriver.type(results, R.id.result_list_edittext, keyword);
        // An empty keyword goes this same way, so any refusal of empty input is the app's, not
        // this helper's.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppDriver.settle();
    }

    /** Result rows shown, without the footer. */
    private static int rows(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // View type 3 is the footer, so five rows and a footer give 5.
            n += list.getAdapter().getItemViewType(i) == 3 ? 0 : 1;
        }
        return n;
    }

    private static boolean footerShown(RecyclerView list) {
        // findViewById returns null when no child is bound to the footer, which counts as not
        // shown.
        View footer = list.findViewById(R.id.result_load_more_main);
        return footer != null && footer.isShown();
    }

    /** Scrolls to the list's end and taps its footer ("点击或上拉加载更多"). */
    private static void loadNextPage(RecyclerView list) {
        // The footer is the last item and exists as a view only once scrolled into range, so
        // scroll, settle, then click it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.settle();
        list.findViewById(R.id.result_load_more_main).performClick();
        AppDriver.settle();
    }

    /** Taps the row or button showing this text. */
    private static void tap(Activity activity, String text) {
        // The first shown TextView with exactly this text, searching depth first.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + AppDriver.visibleText(activity));
        }
        // Climbs from the TextView to the nearest ancestor with a click listener, such as the list
        // row that owns the text.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppDriver.settle();
    }

    private static View find(View view, String text) {
        // Only shown views with exactly equal text match, so hidden copies and longer labels that
        // contain the text are skipped.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Children are searched in order, and the first match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static WebView webView(Activity activity) {
        // The web view is the first child of layout_detail_webview and has no id of its own.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.layout_detail_webview)).getChildAt(0);
    }

    /** The web view finishing its page, as the device's WebView reports it to the app's client. */
    private static void pageLoaded(Activity activity) {
        WebView web = webView(activity);
        String url = shadowOf(web).getLastLoadedUrl();
        // onPageStarted and then onPageFinished with the last loaded URL, in the order a device
        // reports them, so the app's handlers that wait for the page run.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        AppDriver.settle();
    }

    /** A link tapped in the page, as the device's WebView hands it to the app's client. */
    private static void linkTapped(Activity activity, String url) {
        WebView web = webView(activity);
        // The app's shouldOverrideUrlLoading decides what the link opens; settle() lets any
        // started screen come up.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        AppDriver.settle();
    }

    private static PopupWindow popup() {
        // Each click on a menu button shows a new popup, so the latest one is the menu just
        // opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The floating player's window, added to the window manager by the app. */
    private static View floatingPlayer() {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The player's window is added straight to the window manager and belongs to no activity,
        // so it is found among the manager's views by its btnPlayPause.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.findViewById(R.id.btnPlayPause) != null) {
                return view;
            }
        }
        throw new AssertionError("no floating player");
    }

    private static String selectedMenu(Activity baike) {
        // The left menu marks its chosen entry with the tag select; that entry's tv holds the
        // stage name.
        View selected = baike.findViewById(R.id.bk_left_main).findViewWithTag("select");
        return ((TextView) selected.findViewById(R.id.tv)).getText().toString();
    }
}
