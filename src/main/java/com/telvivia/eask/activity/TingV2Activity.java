/*
 * Shows a five-tab audio list screen whose track lists and playback markers live in static
 * FloatPlayer fields shared with the floating player. onCreate binds views, registers
 * PlayReceiver, builds the tab strip and creates one TingListFragment per tab. loadData then fills
 * FloatPlayer.tabLists once, from a bundled asset and from an HTTP request, through parseRootJson
 * and parseTrackList. The tab strip and the ViewPager keep each other in step: tab view ids equal
 * page indexes, and the tag "select" marks the highlighted tab. loadMore appends further pages for
 * a tab, onTrackClick selects, pauses or resumes tracks and broadcasts to the player, and
 * PlayReceiver redraws rows when playback changes elsewhere.
 */
package com.telvivia.eask.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telvivia.eask.R;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.mp3.FloatPlayer;
import com.telvivia.eask.mp3.TingAdapter;
import com.telvivia.eask.mp3.TingListFragment;
import com.telvivia.eask.mp3.Track;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AssetReader;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.Logger;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class TingV2Activity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.scrollViewPager)
    ViewPager viewPager;
    @Bind(R.id.iv_back)
    ImageView iv_back;
    @Bind(R.id.tv_title)
    TextView tv_title;

    private Handler handler = new Handler();

    /**
     * Holds the fragments for tabs 0 to 4, indexed by tab number. loadMore, parseRootJson,
     * onTrackClick and PlayReceiver reach each tab's adapter and list view through it.
     */
    List<TingListFragment> pageList = new ArrayList();

    /**
     * Per-tab guard that is set while a loadMore request for that tab is in flight, so a second
     * call returns early. onError and the finally block of parseResponse clear it.
     */
    private boolean[] loadingMore = new boolean[5];

    @Bind(R.id.ting_top_nav)
    LinearLayout ting_top_nav;

    /**
     * Actions registered in onCreate. PlayReceiver reads tabPos/curPos extras for the stop action
     * and preTabPos/prePos extras for the change action.
     */
    public static String ACTION_CHANGE_SONG = "TingActivity.TA_CHANGE_SONG";
    public static String ACTION_STOP_SONG = "TingActivity.TA_STOP_SONG";
    public static String ACTION_PAUSE_SONG = "TingActivity.TA_PAUSE_SONG";
    public static String ACTION_RESUME_SONG = "TingActivity.TA_RESUME_SONG";

    private PlayReceiver playReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; removing either side leaks the receiver or
        // makes unregisterReceiver throw.
        unregisterReceiver(playReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ting_v2);
        setupTranslucentStatusBar();

        // Must follow setContentView so the bound views exist; every later step in onCreate uses
        // them.
        ButterKnife.bind(this);

        // The filter mixes player-service, system and in-app actions; only some of them lead to
        // row redraws in PlayReceiver, the rest hit empty branches.
        playReceiver = new PlayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("PlayerServicie.MUSIC_CHANGE");
        filter.addAction("PlayerService.NO_NETWORK");
        filter.addAction("PlayerService.PHOCALL_RESUME");
        filter.addAction("PlayerService.PHONECALL_PAUSE");
        filter.addAction("PlayerService.STOP");
        filter.addAction(Intent.ACTION_SCREEN_OFF);//锁屏广播
        filter.addAction(FloatPlayer.openFloatAction);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(FloatPlayer.pauseTimeoutRestartAction);
        filter.addAction(ACTION_CHANGE_SONG);
        filter.addAction(ACTION_PAUSE_SONG);
        filter.addAction(ACTION_RESUME_SONG);
        filter.addAction(ACTION_STOP_SONG);
        filter.addAction(StoryDetailActivity.actionPauseResume);
        filter.addAction(StoryDetailActivity.actionPlay);
        registerReceiver(playReceiver, filter);

        // Callers may pass a title extra; without one, a fixed default title is shown.
        String title = getIntent().getStringExtra("title");
        if (title == null) {
            title = "宝宝电台";
        }
        tv_title.setText(title);
        iv_back.setOnClickListener(this);
        buildTopNav();

        // Swipes move the highlight on the tab strip. A tab's view id is its page index, so
        // findViewById(position) finds the tab for the new page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                View tv = TingV2Activity.this.ting_top_nav.findViewWithTag("select");
                View to = TingV2Activity.this.ting_top_nav.findViewById(position);
                if (tv != null) {
                    // The tab is already highlighted, so there is nothing to restyle.
                    if (tv == to) {
                        return;
                    }
                    tv.setTag(null);
                    // Each tab layout holds its label in the child with id R.id.tv.
                    TextView v = (TextView) tv.findViewById(R.id.tv);
                    v.setTextColor(Color.parseColor("#666666"));
                    v.setBackground(null);
                }
                to.setTag("select");
                TextView v = (TextView) to.findViewById(R.id.tv);
                v.setTextColor(getResources().getColor(R.color.colorPrimary));
                v.setBackground(getResources().getDrawable(R.drawable.top_nav_sel_new));
                // Setting a background drawable can replace the view's padding, so the horizontal
                // padding is applied again afterwards.
                v.setPadding(DensityUtil.dpToPx(9), 0, DensityUtil.dpToPx(9), DensityUtil.dpToPx(0));

                selectTab(to.getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // FloatPlayer state is static and outlives this activity. tempFlag is false only until
        // loadData's first run, so the five lists and selected positions are reset only while no
        // data has been loaded; currentTab -1 means no tab is playing.
        if (FloatPlayer.tempFlag == false) {
            for (int i = 0; i < 5; i++) {
                FloatPlayer.tabLists.add(i, new ArrayList<Track>());
                FloatPlayer.tabPositions[i] = -1;
                FloatPlayer.currentTab = -1;
            }
        }

        // Fragment i shows tabLists entry i, so pager pages, tab view ids and tabLists share the
        // indexes 0 to 4.
        for (int i = 0; i < 5; i++) {
            TingListFragment tingListFragment = TingListFragment.newInstance(i);
            pageList.add(tingListFragment);
        }

        TingPagerAdapter tingPagerAdapter = new TingPagerAdapter(getSupportFragmentManager(), pageList);
        viewPager.setAdapter(tingPagerAdapter);
        viewPager.setCurrentItem(0);
        // A limit of 5 keeps every page's fragment alive, so loadMore and PlayReceiver can reach
        // any tab's view and adapter through pageList.
        viewPager.setOffscreenPageLimit(5);
        // Runs last because parseRootJson and the page choice in loadData use the fragments and
        // the adapter set up above.
        loadData();
    }

    /**
     * Loads the tab lists once while FloatPlayer.tempFlag stays false, then picks the page to open
     * on.
     */
    public void loadData() {
        if (FloatPlayer.tempFlag == false) {
            // Set before either load starts, so reopening the screen reuses the lists already in
            // FloatPlayer instead of loading again.
            FloatPlayer.tempFlag = true;
            // The bundled ting.json is read off the main thread and used only if the HTTP request
            // below has not answered yet; the answer refreshes the same lists.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String json = AssetReader.readAssetFile(TingV2Activity.this, "ting.json");
                        JSONObject obj = new JSONObject(json);
                        // The parsed object is handed to the main thread, where parseRootJson
                        // notifies an adapter.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (FloatPlayer.currentTitle.isEmpty()) {
                                    parseRootJson(obj);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // Errors are ignored, so the lists keep whatever the asset supplied, or stay empty.
            OkHttpUtils.post().url("http://mobileapi.ting.example/Ting?fn=getI&l=" + FloatPlayer.pageSize).build().execute(new JsonCallback(){
                @Override
                public void onResponse(Object response, int id) {
                    parseResponse((JSONObject) response, id);
                }
                public void onError(Call call, Exception e, int id) {}
                public void parseResponse(JSONObject response, int id) {
                    parseRootJson(response);
                }
            });
        }

        // While audio plays, the pager opens on the playing tab; any exception from setCurrentItem
        // is only logged.
        if (FloatPlayer.isPlaying) {
            try {
                viewPager.setCurrentItem(FloatPlayer.currentTab);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Otherwise the page follows UserSession.userPd: 1 opens page 1, 2 opens page 2, 3
            // opens page 4, and 4 to 6 open page 0. Any other value keeps the current page.
            switch (UserSession.userPd) {
                case 1:
                    viewPager.setCurrentItem(1);
                    break;
                case 2:
                    viewPager.setCurrentItem(2);
                    break;
                case 3:
                    viewPager.setCurrentItem(4);
                    break;
                case 4:
                case 5:
                case 6:
                    viewPager.setCurrentItem(0);
                    break;
            }
        }
    }

    /**
     * Synchronized because both the asset path and the HTTP answer call it and replace the same
     * lists.
     */
    public synchronized void parseRootJson(JSONObject obj) {
        try {
            // Without key "a" nothing changes. Its value becomes FloatPlayer.currentTitle, which
            // parseTrackList and loadMore put in front of each track path. Keys m0 to m3 fill tabs
            // 0 to 3 and s fills tab 4; a missing key leaves that tab's list as it was.
            if (obj != null && obj.has("a")) {
                FloatPlayer.currentTitle = obj.getString("a");
                if (obj.has("m0")) {
                    ArrayList<Track> list0 = parseTrackList(obj.getJSONObject("m0"), 0);
                    FloatPlayer.tabLists.set(0, list0);
                }
                if (obj.has("m1")) {
                    ArrayList<Track> list1 = parseTrackList(obj.getJSONObject("m1"), 1);
                    FloatPlayer.tabLists.set(1, list1);
                }
                if (obj.has("m2")) {
                    ArrayList<Track> list2 = parseTrackList(obj.getJSONObject("m2"), 2);
                    FloatPlayer.tabLists.set(2, list2);
                }
                if (obj.has("m3")) {
                    ArrayList<Track> list3 = parseTrackList(obj.getJSONObject("m3"), 3);
                    FloatPlayer.tabLists.set(3, list3);
                }
                if (obj.has("s")) {
                    ArrayList<Track> list4 = parseTrackList(obj.getJSONObject("s"), 4);
                    FloatPlayer.tabLists.set(4, list4);
                }
                // Only the first page's adapter is notified here.
                pageList.get(0).adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds at most one page of tracks and resets the tab's paging state from the count "c".
     * tabOffsets holds that count, tabSizes the page count, tabScrolls the last page fetched (1
     * here) and tabFlags whether loadMore may fetch more. A missing or non-positive count returns
     * an empty list and leaves tabSizes and tabFlags unchanged. Parse errors are logged and return
     * the tracks built so far.
     */
    public ArrayList<Track> parseTrackList(JSONObject list, int tabPos) {
        ArrayList<Track> track_list = new ArrayList<Track>();

        if (list != null) {
            try {
                FloatPlayer.tabOffsets[tabPos] = 0;
                FloatPlayer.tabScrolls[tabPos] = 1;
                if (list.has("c")) {
                    FloatPlayer.tabOffsets[tabPos] = list.getInt("c");
                }

                if (FloatPlayer.tabOffsets[tabPos] <= 0) {
                    return track_list;
                }
                //按每页条数向上取整得到页数
                FloatPlayer.tabSizes[tabPos] = (FloatPlayer.tabOffsets[tabPos] + FloatPlayer.pageSize - 1) / FloatPlayer.pageSize;
                // loadMore checks this flag and clears it once the last page has arrived.
                if (FloatPlayer.tabSizes[tabPos] > 0) {
                    FloatPlayer.tabFlags[tabPos] = true;
                } else {
                    FloatPlayer.tabFlags[tabPos] = false;
                }

                if (list.has("l")) {
                    JSONArray array = list.getJSONArray("l");
                    int listSize = array.length();
                    // Entries beyond pageSize are dropped.
                    for (int i = 0; i < listSize && i < FloatPlayer.pageSize; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        Track track = new Track();
                        // The album tab uses a fixed name, takes its audio path from "i" and its
                        // duration from "l". The other tabs take the name from "s" and the path
                        // from "u".
                        if (tabPos == 4) {
                            track.setName("zj");
                            if (obj.has("p"))
                                track.setImageUrl(obj.getString("p"));
                            if (obj.has("d"))
                                track.setTitle(obj.getString("d"));
                            if (obj.has("n"))
                                track.setAuthor(obj.getString("n"));
                            if (obj.has("id"))
                                track.setSourceId(obj.getInt("id"));
                            if (obj.has("i")) {
                                track.setUrl(FloatPlayer.currentTitle + obj.getString("i"));
                            }
                            if (obj.has("l")) {
                                track.setDuration(obj.getInt("l"));
                            }
                        } else {
                            if (obj.has("s"))
                                track.setName(obj.getString("s"));
                            if (obj.has("p"))
                                track.setImageUrl(obj.getString("p"));
                            if (obj.has("d"))
                                track.setTitle(obj.getString("d"));
                            if (obj.has("n"))
                                track.setAuthor(obj.getString("n"));
                            if (obj.has("id"))
                                track.setSourceId(obj.getInt("id"));
                            if (obj.has("u")) {
                                track.setUrl(FloatPlayer.currentTitle + obj.getString("u"));
                            }
                        }
                        // New tracks start with both markers cleared. onTrackClick sets favorite
                        // on the selected track and sets downloaded when it pauses that track.
                        track.setDownloaded(false);
                        track.setFavorite(false);
                        track_list.add(track);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return track_list;
    }


    /**
     * Inflates one tab per label with ids 0 to 4 matching the pages. The first tab starts
     * highlighted with the "select" tag, matching page 0 set in onCreate.
     */
    public void buildTopNav() {
        // Cleared first so a repeat call does not duplicate the tabs.
        ting_top_nav.removeAllViews();
        String[] tips = new String[]{"胎教", "睡眠", "儿歌", "童谣", "专辑"};
        int size = tips.length;
        for (int i = 0; i < size; i++) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_ting_top_nav_one, ting_top_nav, false);
            TextView v = (TextView) layout.findViewById(R.id.tv);
            layout.setId(i);
            layout.setId(i);
            if (i == 0) {
                v.setBackground(getResources().getDrawable(R.drawable.top_nav_sel_new));
                v.setTextColor(getResources().getColor(R.color.colorPrimary));
                layout.setTag("select");
            }
            v.setPadding(DensityUtil.dpToPx(9), 0, DensityUtil.dpToPx(9), 0);
            v.setText(tips[i]);
            // A tab click moves the pager and restyles the tabs the same way onPageSelected does;
            // the "select" tag marks the single highlighted tab.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the page changes, the pager's onPageSelected restyles this tab first,
                    // and the tv == v check below then returns.
                    TingV2Activity.this.viewPager.setCurrentItem(v.getId());
                    View tv = TingV2Activity.this.ting_top_nav.findViewWithTag("select");
                    if (tv != null) {
                        if (tv == v) {
                            return;
                        }
                        tv.setTag(null);
                        TextView oldTv = (TextView) tv.findViewById(R.id.tv);
                        oldTv.setTextColor(Color.parseColor("#666666"));
                        oldTv.setBackground(null);
                    }
                    v.setTag("select");
                    TextView tv1 = (TextView) v.findViewById(R.id.tv);
                    tv1.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tv1.setBackground(getResources().getDrawable(R.drawable.top_nav_sel_new));
                    tv1.setPadding(DensityUtil.dpToPx(9), 0, DensityUtil.dpToPx(9), 0);
                    selectTab(v.getId());
                }
            });
            ting_top_nav.addView(layout);
        }
    }

    /**
     * Both the swipe path and the tab-click path end here; the index is also stored in
     * FloatPlayer.unusedIndex.
     */
    public void selectTab(int i) {
        viewPager.setCurrentItem(i);
        FloatPlayer.unusedIndex = i;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                closeActivity();
                break;
        }
    }

    /**
     * Finishes with a slide-out animation; the back key and the back icon share this path.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Fetches the next page for tabPos and appends it to FloatPlayer.tabLists. Returns early while
     * a request for the tab is running, when tabFlags says no pages remain, or when the list shows
     * no rows.
     */
    public void loadMore(final int tabPos) {
        if (loadingMore[tabPos] || !FloatPlayer.tabFlags[tabPos]) {
            return;
        }
        RecyclerView lv = (RecyclerView) pageList.get(tabPos).getView();
        // The last visible row is treated as the footer; if it lacks the tip or icon view, the
        // null checks skip that view.
        final View view = lv.getChildAt(lv.getChildCount() - 1);
        if (view == null) {
            return;
        }
        try {
            pageList.get(tabPos).adapter.loadAnimation.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set before the request so repeat triggers are ignored until onError or parseResponse
        // clears it.
        loadingMore[tabPos] = true;
        view.setBackgroundColor(getResources().getColor(R.color.resultListBackground));
        final TextView tipView = (TextView) view.findViewById(R.id.result_load_more_tip);
        final ImageView loadIv = (ImageView) view.findViewById(R.id.result_load_iv);
        if (loadIv != null) {
            loadIv.setVisibility(View.VISIBLE);
        }
        if (tipView != null) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText("正在加载数据，请稍后..");
        }

        // The page number is pre-incremented: after the first load tabScrolls is 1, so the first
        // call asks for page 2. The album tab uses its own request without the tab parameter.
        String url;
        if (tabPos == 4) {
            url = "http://mobileapi.ting.example/Ting?fn=getS&p=" + (++FloatPlayer.tabScrolls[tabPos]) + "&l=" + FloatPlayer.pageSize;
        } else {
            url = "http://mobileapi.ting.example/Ting?fn=getMP&t=" + tabPos + "&p=" + (++FloatPlayer.tabScrolls[tabPos]) + "&l=" + FloatPlayer.pageSize;
        }

        OkHttpUtils.post().url(url).build().execute(new JsonCallback(){
            public void onResponse(Object response, int id) {
                parseResponse((JSONObject)response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Undoes the increment so the next call asks for the same page again.
                FloatPlayer.tabScrolls[tabPos]--;
                loadingMore[tabPos] = false;
                try {
                    pageList.get(tabPos).adapter.loadAnimation.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (loadIv != null) {
                    loadIv.setVisibility(View.GONE);
                }
                if (tipView != null) {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText("网络请求失败，请检查网络");
                }
            }

            public void parseResponse(JSONObject response, int id) {
                try {
                    if (response != null && response.has("l")) {
                        JSONArray array = response.getJSONArray("l");
                        int listSize = array.length();
                        // Row count before the append, used as the start of the insert range.
                        final int size = FloatPlayer.tabLists.get(tabPos).size();
                        List<Track> track_list = new ArrayList<>();
                        for (int i = 0; i < listSize && i < FloatPlayer.pageSize; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            Track track = new Track();
                            if (tabPos == 4) {
                                track.setName("zj");
                                if (obj.has("p"))
                                    track.setImageUrl(obj.getString("p"));
                                if (obj.has("d"))
                                    track.setTitle(obj.getString("d"));
                                if (obj.has("n"))
                                    track.setAuthor(obj.getString("n"));
                                if (obj.has("id"))
                                    track.setSourceId(obj.getInt("id"));
                                if (obj.has("i")) {
                                    track.setUrl(FloatPlayer.currentTitle + obj.getString("i"));
                                }
                                if (obj.has("l")) {
                                    track.setDuration(obj.getInt("l"));
                                }
                            } else {
                                if (obj.has("s"))
                                    track.setName(obj.getString("s"));
                                if (obj.has("p"))
                                    track.setImageUrl(obj.getString("p"));
                                if (obj.has("d"))
                                    track.setTitle(obj.getString("d"));
                                if (obj.has("n"))
                                    track.setAuthor(obj.getString("n"));
                                if (obj.has("id"))
                                    track.setSourceId(obj.getInt("id"));
                                if (obj.has("u")) {
                                    track.setUrl(FloatPlayer.currentTitle + obj.getString("u"));
                                }
                            }
                            track_list.add(track);
                        }
                        // Appended in place to the shared list that the tab's adapter shows.
                        FloatPlayer.tabLists.get(tabPos).addAll(track_list);
                        // Example: with 3 pages, tabScrolls reaches 3 once page 3 arrives, and
                        // further loading stops.
                        if (FloatPlayer.tabSizes[tabPos] <= FloatPlayer.tabScrolls[tabPos]) {
                            FloatPlayer.tabFlags[tabPos] = false;
                        }
                        // Notifies only when rows were added; an empty page leaves the adapter
                        // alone.
                        if (FloatPlayer.tabLists.get(tabPos).size() > size) {
                            handler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // For example, with 20 rows before the append this
                                            // reports the new rows starting at index 20.
                                            pageList.get(tabPos).adapter.notifyItemRangeInserted(size, FloatPlayer.tabLists.get(tabPos).size() - size);
                                        }
                                    }
                            );
                        }
                    }
                } catch (Exception e) {
                    // Undoes the page increment so a later call retries this page.
                    FloatPlayer.tabScrolls[tabPos]--;
                    e.printStackTrace();
                } finally {
                    // Runs after both success and failure, so the tab can load again and the
                    // footer indicator goes away.
                    loadingMore[tabPos] = false;
                    handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The footer views are hidden only when both exist.
                                    if (tipView != null && loadIv != null) {
                                        tipView.setVisibility(View.GONE);
                                        loadIv.setVisibility(View.GONE);
                                    }
                                }
                            }
                    );
                    try {
                        pageList.get(tabPos).adapter.loadAnimation.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }


    /**
     * Handles a row click using FloatPlayer.currentTab (the playing tab, -1 for none),
     * tabPositions (the selected row per tab) and isPlaying. On tabs 0 to 3, clicking the selected
     * row toggles pause and resume. Another row in the playing tab, or any row in a different tab,
     * becomes selected, gets favorite set and is started with a changeSongAction broadcast. Tab 4
     * opens StoryDetailActivity instead.
     */
    public void onTrackClick(TingAdapter adapter, int tabPos, int trackPos) {
        Track track = FloatPlayer.tabLists.get(tabPos).get(trackPos);
        if (tabPos < 4) {
            if (FloatPlayer.currentTab == tabPos) {
                Logger.logDebug(this, "curPlayTabPos==tabPos");
                // Same row as the one already selected: pause it if playing and mark downloaded
                // true, otherwise resume it and mark downloaded false.
                if (FloatPlayer.tabPositions[tabPos] == trackPos) {
                    Logger.logDebug(this, "curPos[tabPos]==position)");
                    if (FloatPlayer.isPlaying) {
                        track.setDownloaded(true);
                        sendBroadcast(new Intent(FloatPlayer.pauseSongAction));
                        FloatPlayer.getInstance().showPausedState();
                    } else {
                        track.setDownloaded(false);
                        sendBroadcast(new Intent(FloatPlayer.resumeSongAction));
                        FloatPlayer.getInstance().showPlayingState();
                    }
                    // Flipped after the broadcast, so the branch above tests the state before the
                    // click.
                    FloatPlayer.isPlaying = !FloatPlayer.isPlaying;
                    FloatPlayer.tabLists.get(FloatPlayer.currentTab).set(trackPos, track);
                    adapter.notifyItemChanged(FloatPlayer.tabPositions[tabPos]);
                } else {
                    Logger.logDebug(this, "curPos[tabPos]!=position)");
                    // -1 means no row in this tab has been selected yet.
                    if (FloatPlayer.tabPositions[tabPos] != -1) {
                        Track oldTrack = FloatPlayer.tabLists.get(tabPos).get(FloatPlayer.tabPositions[tabPos]);
                        oldTrack.setFavorite(false);
                        FloatPlayer.tabLists.get(FloatPlayer.currentTab).set(FloatPlayer.tabPositions[tabPos], oldTrack);
                        adapter.notifyItemChanged(FloatPlayer.tabPositions[tabPos]);
                    }
                    track.setFavorite(true);
                    // Example: clicking row 3 while row 1 plays in the same tab clears row 1's
                    // marker, records 3 here and sends changeSongAction.
                    FloatPlayer.tabPositions[tabPos] = trackPos;
                    FloatPlayer.tabLists.get(FloatPlayer.currentTab).set(trackPos, track);
                    adapter.notifyItemChanged(FloatPlayer.tabPositions[tabPos]);
                    FloatPlayer.isPlaying = true;
                    FloatPlayer.getInstance().show();
                    sendBroadcast(new Intent(FloatPlayer.changeSongAction));
                }
            } else {
                Logger.logDebug(this, "curPlayTabPos!=tabPos");
                // Clears the marker on the previously playing row in the other tab; that tab's
                // adapter is reached through pageList, and any exception is only logged.
                if (FloatPlayer.currentTab != -1) {
                    Track oldTrack = FloatPlayer.tabLists.get(FloatPlayer.currentTab).get(FloatPlayer.tabPositions[FloatPlayer.currentTab]);
                    oldTrack.setFavorite(false);
                    FloatPlayer.tabLists.get(FloatPlayer.currentTab).set(FloatPlayer.tabPositions[FloatPlayer.currentTab], oldTrack);
                    try {
                        pageList.get(FloatPlayer.currentTab).adapter.notifyItemChanged(FloatPlayer.tabPositions[FloatPlayer.currentTab]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The clicked tab becomes the playing tab before its row is recorded.
                FloatPlayer.currentTab = tabPos;
                FloatPlayer.tabPositions[FloatPlayer.currentTab] = trackPos;
                track.setFavorite(true);
                FloatPlayer.tabLists.get(FloatPlayer.currentTab).set(FloatPlayer.tabPositions[FloatPlayer.currentTab], track);
                adapter.notifyItemChanged(FloatPlayer.tabPositions[FloatPlayer.currentTab]);
                FloatPlayer.isPlaying = true;
                FloatPlayer.getInstance().show();
                sendBroadcast(new Intent(FloatPlayer.changeSongAction));
            }
        } else if (tabPos == 4) {//专辑
            // Album rows are not played here. The detail screen gets the track, whether it is the
            // one currently selected for playback, and its row index under the key "ablumPos".
            Track aTrack = FloatPlayer.tabLists.get(4).get(trackPos);
            Intent intent = new Intent(TingV2Activity.this, StoryDetailActivity.class);
            intent.putExtra("story", aTrack);
            intent.putExtra("isCurPlay", FloatPlayer.currentTab == 4 && trackPos == FloatPlayer.tabPositions[4]);
            intent.putExtra("ablumPos", trackPos);
            startActivity(intent);
        }
    }

    /**
     * Serves the fragments built in onCreate; a page index equals the fragment's index in the
     * list.
     */
    public class TingPagerAdapter extends FragmentPagerAdapter {
        List<TingListFragment> pages;


        @Override
        public Fragment getItem(int position) {
            return getTrack(position);
        }

        public TingPagerAdapter(FragmentManager fm, List<TingListFragment> fragment) {
            super(fm);
            this.pages = fragment;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        public TingListFragment getTrack(int position) {
            return pages.get(position);
        }
    }

    /**
     * Redraws rows whose play state changed elsewhere. Positions come from intent extras or
     * FloatPlayer; a -1 tab index makes pageList.get throw, and the catches only log it.
     */
    public class PlayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A stop names the stopped row through the tabPos and curPos extras.
            if (ACTION_STOP_SONG.equals(action)) {
                int preTabPos = intent.getIntExtra("tabPos", -1);
                int preCurPos = intent.getIntExtra("curPos", -1);
                try {
                    pageList.get(preTabPos).adapter.notifyItemChanged(preCurPos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (ACTION_PAUSE_SONG.equals(action)) {
                try {
                    pageList.get(FloatPlayer.currentTab).adapter.notifyItemChanged(FloatPlayer.tabPositions[FloatPlayer.currentTab]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (ACTION_RESUME_SONG.equals(action)) {
                try {
                    pageList.get(FloatPlayer.currentTab).adapter.notifyItemChanged(FloatPlayer.tabPositions[FloatPlayer.currentTab]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (ACTION_CHANGE_SONG.equals(action)) {
                // A change redraws the previous row named by the extras, then the current row.
                int preTabPos = intent.getIntExtra("preTabPos", -1);
                int preCurPos = intent.getIntExtra("prePos", -1);
                //刷新上一个播放歌曲状态
                if (preTabPos != -1 && preCurPos != -1) {
                    try {
                        pageList.get(preTabPos).adapter.notifyItemChanged(preCurPos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //刷新当前播放歌曲状态并定位到该位置
                try {
                    pageList.get(FloatPlayer.currentTab).adapter.notifyItemChanged(FloatPlayer.tabPositions[FloatPlayer.currentTab]);
                    pageList.get(FloatPlayer.currentTab).listView.scrollToPosition(FloatPlayer.tabPositions[FloatPlayer.currentTab]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (StoryDetailActivity.actionPauseResume.equals(action)) {
                try {
                    pageList.get(FloatPlayer.currentTab).adapter.notifyItemChanged(FloatPlayer.tabPositions[FloatPlayer.currentTab]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (StoryDetailActivity.actionPlay.equals(action)) {
                int preTabPos = intent.getIntExtra("preTabPos", -1);
                int preCurPos = intent.getIntExtra("prePos", -1);
                if (preTabPos != -1 && preCurPos != -1) {
                    //刷新上一个播放歌曲状态
                    try {
                        pageList.get(preTabPos).adapter.notifyItemChanged(preCurPos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    pageList.get(FloatPlayer.currentTab).adapter.notifyItemChanged(FloatPlayer.tabPositions[FloatPlayer.currentTab]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (FloatPlayer.closePlayerListAction.equals(action)) {

            } else if ("PlayerService.NO_NETWORK".equals(action)) {

            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            } else if ("PlayerService.PHONECALL_PAUSE".equals(action)) {

            } else if ("PlayerService.PHOCALL_RESUME".equals(action)) {

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            } else if (FloatPlayer.pauseTimeoutRestartAction.equals(action)) {
            } else if ("PlayerService.STOP".equals(action)) {
                // Checked first because a -1 tab or row would make the lookups below fail.
                if (FloatPlayer.currentTab != -1 && FloatPlayer.tabPositions[FloatPlayer.currentTab] != -1) {
                    try {
                        pageList.get(FloatPlayer.currentTab).adapter.notifyItemChanged(FloatPlayer.tabPositions[FloatPlayer.currentTab]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
