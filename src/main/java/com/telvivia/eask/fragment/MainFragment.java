/*
 * Drives the home screen: a RecyclerView backed by HomeAdapter, where positions 0 to 3 are
 * re-notified after keyword, channel, expert and guide updates, and a trailing footer follows the
 * post rows. On view creation and on pull-to-refresh, independent loaders each paint cached JSON
 * from SharedPreferences first. Each then posts to the server, and when ResponseUtil.checkResponse
 * returns 0 it applies and re-caches the response. Posts are paged by the last item's id through
 * loadMoreBbs, guarded by loadingMore and hasMore. All clicks on the screen, including ids such as
 * the keyword, tool and footer views that are not bound here, route through onClick.
 */
package com.telvivia.eask.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.adapter.HomeAdapter;
import com.telvivia.eask.activity.BaikeActivity;
import com.telvivia.eask.activity.ChiActivity;
import com.telvivia.eask.activity.ExpertDetailActivity;
import com.telvivia.eask.activity.MainActivity;
import com.telvivia.eask.activity.ResultListActivity;
import com.telvivia.eask.activity.TingV2Activity;
import com.telvivia.eask.activity.ToolsActivity;
import com.telvivia.eask.activity.ViewSourcePageActivity;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.StatusPopup;
import com.telvivia.eask.util.PregnancyDateUtils;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.Prefs;
import com.telvivia.eask.mp3.FloatPlayer;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.callback.BenefitDetailCallback;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页界面
 */
public class MainFragment extends LazyLoadFragment implements View.OnClickListener, OnRefreshListener {
    private View view;

    @Bind(R.id.main_input)
    TextView main_input;
    @Bind(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    @Bind(R.id.swipe_target)
    RecyclerView recyclerView;
    /**
     * The "eask" preferences that hold every cache. Several loaders reopen them when null rather
     * than assume onCreateView ran first.
     */
    SharedPreferences prefs;
    HomeAdapter adapter;

    /**
     * Post rows in server order. The last element's "i" value is the paging cursor that
     * loadMoreBbs sends.
     */
    public List<JSONObject> items = new ArrayList<JSONObject>();
    /**
     * Overwritten by updateChannelTitle and passed as the title to TingV2Activity.
     */
    public String channelTitle = "宝宝电台";

    /**
     * Filled by applyZhinan. While sourceUrl is empty, openSourcePage does nothing.
     */
    public String sourceName = "", sourceUrl = "", sourceDesc = "";

    /**
     * Used to delay the startup popup and to post keyword page rebuilds.
     */
    Handler handler = new Handler();

    public String expertTitle = "";
    public String expertDesc = "";
    /**
     * -1 means no expert has been applied, and openExpertDetail ignores clicks in that state.
     */
    public int expertId = -1;
    public String expertImage = "";

    /**
     * loadingMore blocks overlapping page requests, hasMore false stops paging, and loadFailed is
     * set when a page request errors and cleared on the next attempt or full reload.
     */
    private boolean loadingMore = false;
    public boolean hasMore = true;
    public boolean loadFailed = false;
    public int pageSize = 10;

    /**
     * Id of the last guide received. It is sent as parameter "i" and persisted under "zhinan_id".
     */
    String zhinanId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences are opened before any loader runs so the cached JSON can be painted
        // immediately.
        prefs = getActivity().getSharedPreferences("eask", Context.MODE_PRIVATE);
        view = inflater.inflate(R.layout.fragment_main, container, false);
        // Must run before main_input, recyclerView or swipeToLoadLayout are touched, since it
        // fills them through the generated ViewBinder.
        ButterKnife.bind(this, view);
        main_input.setOnClickListener(this);

        adapter = new HomeAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Without an item animator, the frequent single-position notifies redraw in place instead
        // of playing the default change animation.
        recyclerView.setItemAnimator(null);

        // The listener's onLoadMore can fire repeatedly while scrolling near the end. loadMoreBbs
        // absorbs the repeats with its loadingMore and hasMore guard.
        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                loadMoreBbs();
            }
        });
        swipeToLoadLayout.setOnRefreshListener(this);
        // The layout's own load-more is switched off. Paging comes only from the scroll listener
        // and the footer click, and the durations are zeroed so the layout never animates toward a
        // load-more state.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setLoadMoreCompleteDelayDuration(0);
        swipeToLoadLayout.setDefaultToLoadingMoreScrollingDuration(0);
        swipeToLoadLayout.setLoadMoreCompleteToDefaultScrollingDuration(10);
        scheduleStartupTask();

        refreshAll();
        return view;
    }

    /**
     * Shows the status popup one second (1000 ms) after the view is built. Any exception from it
     * is printed rather than allowed to reach the handler loop.
     */
    public void scheduleStartupTask() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    StatusPopup.showStatusPopup(MainFragment.this.getActivity(), true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Runs every loader once. None waits for another; each updates only its own rows. Unlike
     * onRefresh, it restores the guide id from the cache and also recomputes the channel title.
     */
    public void refreshAll() {
        loadKeywords();
        updateChannelTitle();
        loadExpert();
        loadZhinan(true);
        loadBbs();
    }

    /**
     * Reads the stored response via Prefs.getString2. A missing or unparsable value ends in a
     * caught JSONException, so the expert fields keep their current values.
     */
    private void loadCachedExpert() {
        String dataText = Prefs.getString2("index_expert_last_data");
        try {
            JSONObject json = new JSONObject(dataText);
            if (json != null) {
                applyExpert(json);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The cached expert is applied first so position 2 shows something before the network answers.
     * The network error path simply reapplies the cache.
     */
    public void loadExpert() {
        // try load cached data first.
        loadCachedExpert();

        OkHttpUtils.post()
                .url("http://mobileapi.app.example/eask/Index?fn=expertOne")
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((JSONObject)response, id);
                    }

                    @Override
                    public void onError(Call call, Exception ex, int id) {
                        loadCachedExpert();
                    }

                    // Only responses that pass checkResponse are applied and stored, so a rejected
                    // response never replaces the cached copy.
                    public void handleResponse(JSONObject obj, int id) {
                        Logger.logDebugValue("Index?fn=expertOne", obj);
                        if (ResponseUtil.checkResponse(getActivity(), obj) == 0) {
                            applyExpert(obj);
                            Prefs.putString("index_expert_last_data", obj.toString());
                        }
                    }
                });
    }

    /**
     * Reads keys t, e, i and m from the nested "obj" object. A non-empty image name m is expanded
     * into a full thumbnail URL ending in "_thumb.webp". If "obj" is absent, title and image are
     * blanked but expertId keeps its last value.
     */
    private void applyExpert(JSONObject obj) {
        JSONObject exobj = JsonUtil.optJSONObject(obj, "obj");
        if (exobj != null) {
            expertTitle = JsonUtil.optString(exobj, "t");
            expertDesc = JsonUtil.optString(exobj, "e");
            expertId = JsonUtil.optInt(exobj, "i");
            expertImage = JsonUtil.optString(exobj, "m");
            if (!expertImage.isEmpty()) {
                expertImage = "http://img.app.example/" + expertImage + "_thumb.webp";
            }
        } else {
            expertTitle = "";
            expertImage = "";
        }
        adapter.notifyItemChanged(2);
    }

    /**
     * Returns null for a null array, otherwise a list of the same item objects modified in place.
     * A non-empty "ui" gets the image host prefixed, and each "imgs" entry is expanded to a
     * thumbnail URL, e.g. ["a1"] becomes [host + "a1_thumb.webp"]. An entry that throws, such as a
     * non-object element, is skipped while the rest are kept.
     */
    private List<JSONObject> parseBbsList(JSONArray arr) {
        List<JSONObject> tmpitems = null;
        if (arr != null) {
            tmpitems = new ArrayList<JSONObject>();
            int len = arr.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject itemObj = arr.getJSONObject(i);
                    String ui = JsonUtil.optString(itemObj, "ui");
                    if (!ui.isEmpty()) {
                        itemObj.put("ui", "http://img.app.example/" + ui);
                    }
                    JSONArray thArr = JsonUtil.optJSONArray(itemObj, "imgs");
                    if (thArr != null) {
                        int tlen = thArr.length();
                        JSONArray nthArr = new JSONArray();
                        for (int t = 0; t < tlen; t++) {
                            String tth = thArr.getString(t);
                            tth = "http://img.app.example/" + tth + "_thumb.webp";
                            nthArr.put(tth);
                        }
                        itemObj.put("imgs", nthArr);
                    }
                    tmpitems.add(itemObj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return tmpitems;
    }

    /**
     * Fetches the page after the current last post. hasMore is only true after a full first page
     * was applied, so items is non-empty whenever this gets past the guard.
     */
    private void loadMoreBbs() {
        if (!loadingMore && hasMore) {
            loadingMore = true;
            loadFailed = false;
            // The footer is the last adapter position. Re-notifying it after loadFailed is cleared
            // lets it redraw for the new request.
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            JSONObject item = items.get(items.size() - 1);
            int last_id = JsonUtil.optInt(item, "i");

            OkHttpUtils.post()
                    .url("http://mobileapi.app.example/eask/Index?fn=hotbbs")
                    .addParams("l", "" + pageSize)
                    .addParams("i", "" + last_id)
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onResponse(Object response, int id) {
                            handleResponse((JSONObject)response, id);
                        }

                        @Override
                        public void onError(Call call, Exception ex, int id) {
                            // Clearing loadingMore here is what lets a footer click retry after a
                            // failure.
                            loadingMore = false;
                            loadFailed = true;
                            adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        }

                        public void handleResponse(JSONObject obj, int id) {
                            // Cleared before the response check, so even a rejected response
                            // permits another attempt.
                            loadingMore = false;
                            Logger.logDebugValue("Index?fn=hotbbs", obj);
                            if (ResponseUtil.checkResponse(getActivity(), obj) == 0) {
                                try {
                                    JSONArray listArr = JsonUtil.optJSONArray(obj, "pl");
                                    List<JSONObject> tmpitems = null;
                                    if (listArr != null && listArr.length() > 0) {
                                        tmpitems = parseBbsList(listArr);
                                    }
                                    if (tmpitems != null && tmpitems.size() > 0) {
                                        // A short page is the last one. With pageSize 10, a reply
                                        // of 7 posts appends them and sets hasMore false.
                                        if (tmpitems.size() < pageSize) {
                                            hasMore = false;
                                        }
                                        int sz = items.size();
                                        items.addAll(tmpitems);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // An empty or missing "pl" array also ends paging, and
                                        // only the footer is redrawn.
                                        hasMore = false;
                                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Replaces the post list with the "pl" array. hasMore becomes true only for exactly a full
     * page: 10 posts with pageSize 10 allows paging, 9 does not. A missing array leaves items
     * empty and hasMore unchanged.
     */
    private void applyBbsList(JSONObject obj) {
        items.clear();
        try {
            JSONArray listArr = JsonUtil.optJSONArray(obj, "pl");
            List<JSONObject> tmpitems = parseBbsList(listArr);
            if (tmpitems != null) {
                if (tmpitems.size() == pageSize) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
                items.addAll(tmpitems);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty stored string makes the JSONObject constructor throw. The exception is caught
     * before applyBbsList runs, so items stays as it was.
     */
    private void loadCachedBbs() {
        if (prefs == null) {
            prefs = getActivity().getSharedPreferences("eask", Context.MODE_PRIVATE);
        }
        String dataText = prefs.getString("index_bbshot_last_data", "");
        try {
            JSONObject obj = new JSONObject(dataText);
            applyBbsList(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paging is switched off and the failure flag cleared first. Only a full page applied from the
     * cache or the network re-enables hasMore.
     */
    public void loadBbs() {
        hasMore = false;
        loadFailed = false;
        loadCachedBbs();
        OkHttpUtils.post()
                .url("http://mobileapi.app.example/eask/Index?fn=hotbbs")
                .addParams("l", "" + pageSize)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((JSONObject)response, id);
                    }

                    @Override
                    public void onError(Call call, Exception ex, int id) {
                        loadCachedBbs();
                    }

                    public void handleResponse(JSONObject obj, int id) {
                        Logger.logDebugValue("Index?fn=hotbbs", obj);
                        if (ResponseUtil.checkResponse(getActivity(), obj) == 0) {
                            applyBbsList(obj);
                            if (prefs == null) {
                                prefs = getActivity().getSharedPreferences("eask", Context.MODE_PRIVATE);
                            }
                            // The cache is written only after a successful apply. commit writes
                            // synchronously on the callback's thread.
                            SharedPreferences.Editor ed = prefs.edit();
                            ed.putString("index_bbshot_last_data", obj.toString());
                            ed.commit();
                        }
                    }
                });
    }

    /**
     * Maps the stage code from PregnancyDateUtils to a FloatPlayer.unusedIndex value and a channel
     * title: codes 1 to 3, 4 to 5, 6, 7 and 8 each have their own pair. Any other code leaves both
     * untouched, but position 1 is still re-notified.
     */
    private void updateChannelTitle() {
        int stage = PregnancyDateUtils.getStageCode(UserSession.userType, UserSession.babyBirth);
        switch (stage) {
            case 1:
            case 2:
            case 3:
                FloatPlayer.unusedIndex = 0;
                channelTitle = "胎教音乐";
                break;
            case 4:
            case 5:
                FloatPlayer.unusedIndex = 1;
                channelTitle = "睡前听听";
                break;
            case 6:
                FloatPlayer.unusedIndex = 2;
                channelTitle = "听儿歌";
                break;
            case 7:
                FloatPlayer.unusedIndex = 4;
                channelTitle = "听故事";
                break;
            case 8:
                FloatPlayer.unusedIndex = 0;
                channelTitle = "宝宝电台";
                break;
            default:
                break;
        }
        adapter.notifyItemChanged(1);
    }

    /**
     * Skipped entirely while the fragment has no activity. The cached guide is always painted
     * before the request.
     */
    public void loadZhinan(final boolean useCache) {
        if (getActivity() != null) {
            if (prefs == null) {
                prefs = getActivity().getSharedPreferences("eask", Context.MODE_PRIVATE);
            }
            if (useCache) {
                // With useCache true the persisted id is restored. With false the in-memory id is
                // kept and an analytics event is logged instead.
                zhinanId = prefs.getString("zhinan_id", "");
            } else {
                AnalyticsHelper.onEvent(getActivity(), "26");
            }
            loadCachedZhinan();
            OkHttpUtils.post()
                    .url("http://mobileapi.app.example/eask/Index?fn=info")
                    .addParams("s", "" + UserSession.userType)
                    .addParams("b", "" + UserSession.babyBirth)
                    .addParams("i", zhinanId)
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onResponse(Object response, int id) {
                            handleResponse((JSONObject)response, id);
                        }

                        @Override
                        public void onError(Call call, Exception ex, int id) {
                            loadCachedZhinan();
                        }

                        public void handleResponse(JSONObject obj, int id) {
                            if (ResponseUtil.checkResponse(getActivity(), obj) == 0) {
                                Logger.logDebug("Index?fn=info", obj.toString());
                                applyZhinan(obj);
                                // The response's "i" is stored and copied into zhinanId, so the
                                // next request sends this guide's id.
                                int zhinan_i = JsonUtil.optInt(obj, "i");
                                SharedPreferences.Editor ed = prefs.edit();
                                ed.putString("zhinan_id", "" + zhinan_i);
                                ed.putString("zhinan_data", obj.toString());
                                ed.commit();
                                zhinanId = "" + zhinan_i;
                            } else {
                                // A rejected response repaints the cached guide, the same as a
                                // network error.
                                loadCachedZhinan();
                            }
                        }
                    });
        }
    }

    /**
     * Relies on prefs having been opened by the caller. An empty cache string does nothing.
     */
    protected void loadCachedZhinan() {
        String dataText = prefs.getString("zhinan_data", "");
        Logger.logDebug("zhinan_data", dataText);
        if (!dataText.isEmpty()) {
            try {
                JSONObject obj = new JSONObject(dataText);
                applyZhinan(obj);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads keys t, u and c into the guide fields and re-notifies position 3.
     */
    protected void applyZhinan(JSONObject obj) {
        sourceName = JsonUtil.optString(obj, "t");
        sourceUrl = JsonUtil.optString(obj, "u");
        sourceDesc = JsonUtil.optString(obj, "c");
        adapter.notifyItemChanged(3);
    }

    /**
     * keywordData is the server response whose "k" array holds all keywords. keywordPos is the
     * start of the next page, and currentKeywords is the page on screen.
     */
    public int keywordPageSize = 6;
    JSONObject keywordData = null;
    int keywordPos = 0;
    public JSONArray currentKeywords = new JSONArray();
    public int keywordCount = 0;

    /**
     * The stage code, embedded in every hotkeywords_ preference key so each stage keeps its own
     * data, timestamp and position.
     */
    private int ageGroup = 0;

    /**
     * showKeywords moves keywordPos to the start of the following page, so repeated calls step
     * through the pages.
     */
    public void rotateKeywords() {
        showKeywords(keywordPos);
    }

    /**
     * Builds one page of up to keywordPageSize keywords starting at pos, wrapping past the end. It
     * then saves the next start position per stage and re-notifies position 0.
     */
    public void showKeywords(final int pos) {
        try {
            if (keywordData != null && keywordData.has("k")) {
                final JSONArray keywordArr = keywordData.getJSONArray("k");
                keywordCount = keywordArr.length();
                if (keywordArr != null) {
                    // The rebuild is posted to the handler, so currentKeywords and keywordPos
                    // change in a later handler run rather than during this call.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            currentKeywords = new JSONArray();
                            try {
                                keywordPos = pos;
                                int toPos;
                                // With 14 keywords and page size 6: pos 0 shows 0..5 and next pos
                                // is 6. pos 12 shows 12,13 and then wraps to 0..3, and next pos is
                                // 4.
                                if (keywordCount > keywordPageSize) {
                                    // show the next page, wrapping around to the start
                                    toPos = keywordPos + keywordPageSize;
                                    if (toPos < keywordCount) {
                                        for (int i = keywordPos; i < toPos; i++) {
                                            currentKeywords.put(keywordArr.getString(i));
                                        }
                                    } else {
                                        // When the page reaches the end exactly, e.g. pos 8 shows
                                        // 8..13, toPos stays 14. The next call then finds nothing
                                        // before the end and wraps straight to 0..5.
                                        toPos = keywordCount;
                                        int i = keywordPos;
                                        int count = 0;
                                        while (i < toPos) {
                                            currentKeywords.put(keywordArr.getString(i));
                                            i++;
                                            count++;
                                        }
                                        if (count < keywordPageSize) {
                                            // rotate back
                                            toPos = keywordPageSize - count;
                                            i = 0;
                                            while (i < toPos) {
                                                currentKeywords.put(keywordArr.getString(i));
                                                i++;
                                            }
                                        }
                                    }
                                } else {
                                    // With no more keywords than one page, the whole array is
                                    // shown and the next position resets to 0.
                                    currentKeywords = keywordArr;
                                    toPos = 0;
                                }
                                Logger.logDebugMessage("change kwd->" + currentKeywords.toString());
                                keywordPos = toPos;
                                SharedPreferences.Editor ed = prefs.edit();
                                ed.putInt("hotkeywords_" + ageGroup + "_pos", toPos);
                                ed.commit();

                                adapter.notifyItemChanged(0);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the cached keyword response for the current stage when it is at most 10 days old
     * (1000*60*60*24*10 = 864,000,000 ms, within int range). It resumes from the saved position in
     * that case. A missing timestamp, a stale one, an empty cache or cached text containing an
     * empty "k" array triggers a fetch.
     */
    public void loadKeywords() {
        if (getActivity() != null) {
            if (prefs == null) {
                prefs = getActivity().getSharedPreferences("eask", Context.MODE_PRIVATE);
            }
            ageGroup = PregnancyDateUtils.getStageCode(UserSession.userType, UserSession.babyBirth);
            long last_hk_time = prefs.getLong("hotkeywords_" + ageGroup + "_time", -1);
            boolean needRequest = true;
            if (last_hk_time != -1) {
                if ((System.currentTimeMillis() - last_hk_time) <= 1000 * 60 * 60 * 24 * 10) { //10 days
                    needRequest = false;
                }
            }

            if (needRequest) {
                fetchKeywords();
            } else {
                String dataText = prefs.getString("hotkeywords_" + ageGroup + "_data", "");
                if (!dataText.isEmpty() && dataText.indexOf("\"k\":[]") == -1) {
                    try {
                        keywordData = new JSONObject(dataText);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (keywordData != null) {
                        keywordPos = prefs.getInt("hotkeywords_" + ageGroup + "_pos", 0);
                        showKeywords(keywordPos);
                    } else {
                        fetchKeywords();
                    }
                } else {
                    fetchKeywords();
                }
            }
        }
    }

    /**
     * On success it stores the response and the current time under this stage's keys, then shows
     * the page at the current keywordPos. On error it only logs, leaving any keywords already
     * shown.
     */
    private void fetchKeywords() {
        OkHttpUtils.post()
                .url("http://mobileapi.app.example/eask/Index?fn=kw")
                .addParams("s", "" + UserSession.userType)
                .addParams("b", "" + UserSession.babyBirth)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((JSONObject)response, id);
                    }

                    @Override
                    public void onError(Call call, Exception ex, int id) {
                        Logger.logDebugValue("Index?fn=kw", ex);
                    }

                    public void handleResponse(JSONObject obj, int id) {
                        int result = ResponseUtil.checkResponse(getActivity(), obj);
                        Logger.logDebugValue("Index?fn=kw", obj);
                        if (result == 0) {
                            keywordData = obj;
                            SharedPreferences.Editor ed = prefs.edit();
                            ed.putString("hotkeywords_" + ageGroup + "_data", keywordData.toString());
                            ed.putLong("hotkeywords_" + ageGroup + "_time", System.currentTimeMillis());
                            ed.commit();
                            showKeywords(keywordPos);
                        } else {
                            Logger.logDebug("Index?fn=kw", JsonUtil.optString(obj, "error"));
                        }
                    }
                });
    }

    /**
     * The navigation helpers below all start their activity and apply the same right-to-left slide
     * transition. Some also log an analytics event.
     */
    protected void openResultList() {
        Intent intent = new Intent(getActivity(), ResultListActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * The query travels as the "keyword" extra with "from" set to 1.
     */
    protected void searchKeyword(final String keyword) {
        AnalyticsHelper.onEvent(getActivity(), "13");
        Intent intent = new Intent(getActivity(), ResultListActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("from", 1);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void openTools() {
        Intent intent = new Intent(getActivity(), ToolsActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void openTingPage(String title) {
        Intent intent = new Intent(getActivity(), TingV2Activity.class);
        intent.putExtra("title", title);
        startActivity(intent);
        AnalyticsHelper.onEvent(getActivity(), "36");
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void openChi() {
        Intent intent = new Intent(getActivity(), ChiActivity.class);
        startActivity(intent);
        AnalyticsHelper.onEvent(getActivity(), "35");
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void openBaike() {
        Intent intent = new Intent(getActivity(), BaikeActivity.class);
        startActivity(intent);
        AnalyticsHelper.onEvent(getActivity(), "31");
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * tv1 and tv2 search for their own displayed text. The two tab ids switch MainActivity tabs by
     * unchecking rb_sy, checking the target tab and calling its click listener. That cast requires
     * the host activity to be MainActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_input:
                openResultList();
                break;

            case R.id.tv1:
            case R.id.tv2:
                searchKeyword(((TextView) v).getText().toString());
                break;
            case R.id.tv_rttj_more:
                MainActivity parentActivity = (MainActivity) getActivity();
                if (parentActivity != null) {
                    parentActivity.rb_sy.setChecked(false);
                    parentActivity.rb_bbs.setChecked(true);
                    parentActivity.rb_bbs.callOnClick();
                }
                break;
            case R.id.tv_zjs_ask:
                MainActivity parentActivity2 = (MainActivity) getActivity();
                if (parentActivity2 != null) {
                    parentActivity2.rb_sy.setChecked(false);
                    parentActivity2.rb_ask.setChecked(true);
                    parentActivity2.rb_ask.callOnClick();
                }
                break;

            case R.id.main_zjs_area:
                openExpertDetail();
                break;
            case R.id.tv_tool_zsk:
                openBaike();
                break;
            case R.id.tv_tool_chi:
                openChi();
                break;
            case R.id.tv_tool_ting:
                openTingPage(channelTitle);
                break;
            case R.id.tv_tool_more:
                openTools();
                break;
            // Passing false keeps the in-memory guide id, so the request sends the guide currently
            // shown.
            case R.id.tv_zhinan_change:
                loadZhinan(false);
                break;
            case R.id.main_zhinan_area:
                openSourcePage();
                break;
            // The footer click retries paging through the same guard as the scroll listener.
            case R.id.result_load_more_main:
                loadMoreBbs();
                break;
        }
    }

    /**
     * Does nothing until an expert id has been applied.
     */
    private void openExpertDetail() {
        if (expertId != -1) {
            Intent intent = new Intent(getActivity(), ExpertDetailActivity.class);
            intent.putExtra("id", expertId);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Opens the guide page only when a source URL is known, with share and favourite options
     * enabled. A separate post is then fired with BenefitDetailCallback, and its result is not
     * used here.
     */
    private void openSourcePage() {
        if (sourceUrl != null && !sourceUrl.isEmpty()) {
            Intent intent = new Intent(getActivity(), ViewSourcePageActivity.class);
            intent.putExtra("sourceName", sourceName);
            intent.putExtra("sourceDesc", sourceDesc);
            intent.putExtra("sourceUrl", sourceUrl);
            intent.putExtra("isAddShareFlag", true);
            intent.putExtra("isShare", true);
            intent.putExtra("isFav", true);
            intent.putExtra("favType", "孕育指南");
            intent.putExtra("sourceType", 1);
            startActivity(intent);
            AnalyticsHelper.onEvent(getActivity(), "25");
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            OkHttpUtils.post()
                    .url("http://mobileapi.app.example/eask/Index?fn=infoDetail")
                    .build()
                    .execute(new BenefitDetailCallback());

        }
    }

    /**
     * 刷新首页
     */
    @Override
    public void onRefresh() {
        // Unlike refreshAll, this does not recompute the channel title, and it requests the guide
        // with the in-memory id and an analytics event. The spinner is stopped immediately rather
        // than when the loaders finish.
        loadKeywords();
        loadExpert();
        loadZhinan(false);
        loadBbs();
        swipeToLoadLayout.setRefreshing(false);
    }
}
