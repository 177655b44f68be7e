/*
 * Shows two forum lists, a "new" page and a "jing" page, in a pager with matching tab labels. Each
 * page has its own list of thread JSON objects, its own adapter and its own swipe layout.
 * refreshNew and refreshJing fetch the first page, replace the list and cache the raw reply in
 * shared preferences, reading that cache back on network errors. loadMoreNew and loadMoreJing
 * append further pages, using the last thread id as a cursor. currentTab decides which list the
 * refresh, load-more and counter methods act on, and a non-empty adThreads, filled by loadAd,
 * shifts adapter positions by one.
 */
package com.telvivia.eask.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.adapter.BbsJingAdapter;
import com.telvivia.eask.adapter.BbsNewAdapter;
import com.telvivia.eask.activity.BbsMsgActivity;
import com.telvivia.eask.activity.BeforeLoginActivity;
import com.telvivia.eask.activity.MainActivity;
import com.telvivia.eask.activity.SendThreadActivity;
import com.telvivia.eask.control.HackyViewPager;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.callback.BenefitDetailCallback;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ShareHelper;
import com.telvivia.eask.util.TextHelper;
import com.telvivia.eask.util.ToastUtil;
import com.telvivia.eask.util.WindowUtils;
import com.telvivia.eask.session.UserSession;
import com.zhy.http.okhttp.OkHttpUtils;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class BbsFragment extends Fragment implements com.aspsine.swipetoloadlayout.OnLoadMoreListener, com.aspsine.swipetoloadlayout.OnRefreshListener, LoadMoreController {

    /**
     * Sent as parameter l; a reply with fewer items than this ends paging, e.g. 7 items when it is
     * 10.
     */
    public int pageSize = 10;

    /**
     * Whether another load-more request may be sent for each page; reset to true on every refresh
     * and cleared when a page comes back short or empty.
     */
    public boolean hasMoreNew = true;
    public boolean hasMoreJing = true;

    private View rootView;
    @Bind(R.id.iv_msg)
    ImageView ivMsg;
    @Bind(R.id.tv_tab_new)
    TextView tvTabNew;
    @Bind(R.id.tv_tab_jing)
    TextView tvTabJing;
    @Bind(R.id.view_bbs_msg_new)
    View view_bbs_msg_new;
    @Bind(R.id.ll_main)
    LinearLayout ll_main;
    HackyViewPager viewPager;

    View newPageView, jingPageView;
    SwipeToLoadLayout newSwipeLayout, jingSwipeLayout;
    BbsNewAdapter newAdapter;
    BbsJingAdapter jingAdapter;
    //适配器数据
    public List<JSONObject> newThreads = new ArrayList<JSONObject>();
    public List<JSONObject> jingThreads = new ArrayList<JSONObject>();

    /**
     * 0 for the new page and 1 for the jing page; set only in switchTab, and used to route
     * refresh, load-more completion and the counter updates.
     */
    private int currentTab = 0;

    RecyclerView newRecyclerView, jingRecyclerView;
    private BbsFragment.ViewPagerAdapter pagerAdapter;
    private List<View> pageViews = new ArrayList<View>();

    PopupWindow sharePopup;
    LoadMoreFooterView newLoadMoreFooter, jingLoadMoreFooter;

    /**
     * Ad entries from loadAd; while this is non-empty, a thread's adapter position is its list
     * index plus one.
     */
    public List<JSONObject> adThreads = new ArrayList<JSONObject>();

    public LinearLayoutManager newLayoutManager, jingLayoutManager;


    /**
     * Stop overlapping load-more requests for each page; set before the request is sent and
     * cleared in both callbacks.
     */
    private boolean loadingNew = false;
    private boolean loadingJing = false;

    /**
     * Used to delay the handling of refresh replies by 200 ms.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The annotated views are bound first because later steps, such as switchTab and
        // showSharePopup, use them.
        rootView = inflater.inflate(R.layout.fragment_bbs, container, false);
        ButterKnife.bind(this, rootView);

        viewPager = (HackyViewPager) rootView.findViewById(R.id.hackyViewPager);
        // Both pages inflate the same item layout with no parent; ViewPagerAdapter adds them to
        // the pager, not this method.
        newPageView = LayoutInflater.from(getActivity()).inflate(R.layout.item_bbs_fragment, null, false);
        newSwipeLayout = (SwipeToLoadLayout) newPageView.findViewById(R.id.swipeToLoadLayout);
        newLoadMoreFooter = (LoadMoreFooterView) newPageView.findViewById(R.id.swipe_load_more_footer);
        newRecyclerView = (RecyclerView) newPageView.findViewById(R.id.swipe_target);

        // The fragment listens to both swipe layouts, so onRefresh and onLoadMore tell the pages
        // apart only by currentTab.
        newSwipeLayout.setOnRefreshListener(this);
        newSwipeLayout.setLoadMoreEnabled(true);
        // The footer asks this fragment, through canLoadMore, whether the shown page has more
        // data.
        newLoadMoreFooter.setLoadMoreInteface(this);
        newSwipeLayout.setOnLoadMoreListener(this);
        // Zero delays and a 10 ms return scroll close the load-more footer almost at once after
        // onLoadMore stops it.
        newSwipeLayout.setLoadMoreCompleteDelayDuration(0);
        newSwipeLayout.setDefaultToLoadingMoreScrollingDuration(0);
        newSwipeLayout.setLoadMoreCompleteToDefaultScrollingDuration(10);


        newLayoutManager = new LinearLayoutManager(getActivity());
        newLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        newRecyclerView.setLayoutManager(newLayoutManager);
        newRecyclerView.setItemAnimator(new DefaultItemAnimator());
        newAdapter = new BbsNewAdapter(this);
        newRecyclerView.setAdapter(newAdapter);
        // Paging is driven by scrolling: the overridden onLoadMore of LoadMoreScrollListener
        // starts loadMoreNew, while the swipe layout's own load-more callback only ends its
        // loading state.
        newRecyclerView.setOnScrollListener(new LoadMoreScrollListener(newLayoutManager) {
            @Override
            public void onLoadMore() {
                loadMoreNew();
            }
        });


        jingPageView = LayoutInflater.from(getActivity()).inflate(R.layout.item_bbs_fragment, null, false);
        jingSwipeLayout = (SwipeToLoadLayout) jingPageView.findViewById(R.id.swipeToLoadLayout);
        jingRecyclerView = (RecyclerView) jingPageView.findViewById(R.id.swipe_target);
        jingLoadMoreFooter = (LoadMoreFooterView) jingPageView.findViewById(R.id.swipe_load_more_footer);
        jingLoadMoreFooter.setLoadMoreInteface(this);


        jingSwipeLayout.setOnRefreshListener(this);
        jingSwipeLayout.setLoadMoreEnabled(true);
        jingSwipeLayout.setOnLoadMoreListener(this);
        jingSwipeLayout.setLoadMoreCompleteDelayDuration(0);
        jingSwipeLayout.setDefaultToLoadingMoreScrollingDuration(0);
        jingSwipeLayout.setLoadMoreCompleteToDefaultScrollingDuration(10);


        jingLayoutManager = new LinearLayoutManager(getActivity());
        jingLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        jingRecyclerView.setLayoutManager(jingLayoutManager);
        jingRecyclerView.setItemAnimator(new DefaultItemAnimator());
        jingAdapter = new BbsJingAdapter(this);
        jingRecyclerView.setAdapter(jingAdapter);
        // The same scroll-driven paging for the jing page, calling loadMoreJing.
        jingRecyclerView.setOnScrollListener(new LoadMoreScrollListener(jingLayoutManager) {
            @Override
            public void onLoadMore() {
                loadMoreJing();
            }
        });


        // Order matters: index 0 is the new page and 1 is the jing page, matching currentTab and
        // the tab cases in onClick.
        pageViews.add(newPageView);
        pageViews.add(jingPageView);
        pagerAdapter = new BbsFragment.ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 1 keeps the other page attached, so neither list is torn down
        // when swiping.
        viewPager.setOffscreenPageLimit(1);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping syncs the tab labels. switchTab does nothing when currentTab already
                // equals position, which ends the chain when a tab tap itself moved the pager.
                switchTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Both pages load at once, and each refresh also calls loadAd.
        refreshNew();
        refreshJing();

        return rootView;
    }

    /**
     * On success, a non-empty tl array replaces adThreads with img paths prefixed by the image
     * host, and an empty one keeps the current ads. Network errors and non-zero return codes fall
     * back to loadCachedAd.
     */
    private void loadAd() {

        OkHttpUtils.post().url("http://mobileapi.app.example/api/BBS?fn=ad").build()
                .execute(new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadCachedAd();
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        Logger.logDebugValue("initDataAd", response);
                        // Only a result of 0 is treated as success here.
                        int retCode = ResponseUtil.checkResponse(BbsFragment.this.getActivity(), response);
                        if (retCode == 0) {
                            JSONArray data = JsonUtil.optJSONArray(response, "tl");
                            if (data != null && data.length() > 0) {
                                adThreads = parseList(data, true);
                            }

                            // Both adapters are redrawn even when the ads were left unchanged.
                            newAdapter.notifyDataSetChanged();
                            jingAdapter.notifyDataSetChanged();
                            // The whole reply is cached even when tl is empty, so the cache can
                            // then hold no ads.
                            saveString("bbs_ad_data", response.toString());
                        } else {

                            loadCachedAd();

                        }


                    }
                });
    }

    /**
     * Does nothing when the cache is empty. A malformed cache is caught and logged, which leaves
     * adThreads as it was.
     */
    protected void loadCachedAd() {
        String cachedString2 = getString2("bbs_ad_data");

        if (!cachedString2.isEmpty()) {

            try {
                JSONObject cached = new JSONObject(cachedString2);

                JSONArray data = JsonUtil.optJSONArray(cached, "tl");

                if (data != null && data.length() > 0) {
                    // Unlike the network path, paths read from the cache are not prefixed here.
                    adThreads = parseList(data, false);
                }

                newAdapter.notifyDataSetChanged();
                jingAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //帖子的 "cn" 计数加一并刷新该项
    public void incrementReplyCount(int threadId) {


        // Only the current tab's list is searched, and only the first thread whose i equals
        // threadId changes; if none matches, nothing happens. When ads exist the adapter position
        // is shifted, e.g. list index 3 is notified as item 4.
        if (currentTab == 0) {
            for (int i = 0; i < newThreads.size(); i++) {
                JSONObject thread = newThreads.get(i);
                int tid = JsonUtil.optInt(thread, "i");


                if (tid == threadId) {
                    int currentCount = JsonUtil.optInt(thread, "cn");
                    ++currentCount;
                    try {
                        // put can throw JSONException; it is caught below, and the redraw is then
                        // skipped.
                        thread.put("cn", currentCount);
                        newThreads.set(i, thread);
                        if (adThreads.size() > 0) {
                            newAdapter.notifyItemChanged(i + 1);
                        } else {
                            newAdapter.notifyItemChanged(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;
                }
            }

        } else {

            // Mirrors the new branch using jingThreads and jingAdapter.
            for (int i = 0; i < jingThreads.size(); i++) {
                JSONObject thread = jingThreads.get(i);
                int tid = JsonUtil.optInt(thread, "i");


                if (tid == threadId) {
                    int currentCount = JsonUtil.optInt(thread, "cn");
                    ++currentCount;
                    try {
                        thread.put("cn", currentCount);
                        jingThreads.set(i, thread);
                        if (adThreads.size() > 0) {
                            jingAdapter.notifyItemChanged(i + 1);
                        } else {
                            jingAdapter.notifyItemChanged(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
            }
        }


    }

    /**
     * Writes synchronously with commit to the private "eask" preferences file; needs an attached
     * activity to reach the preferences.
     */
    protected void saveString(String key, String body) {
        SharedPreferences preferences = getActivity().getSharedPreferences("eask", getActivity().MODE_PRIVATE);
        //存入数据
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, body);
        editor.commit();
    }

    /**
     * Returns the empty string for a key never saved, which callers treat as no cache.
     */
    protected String getString2(String key) {
        SharedPreferences preferences = getActivity().getSharedPreferences("eask", getActivity().MODE_PRIVATE);
        //读取数据
        return preferences.getString(key, "");
    }

    /**
     * Answers the footer for the page the pager shows, reading getCurrentItem rather than
     * currentTab.
     */
    @Override
    public boolean canLoadMore() {

        return viewPager.getCurrentItem() == 0 ? hasMoreNew : hasMoreJing;
    }

    /**
     * Called when the swipe layout's footer triggers. It only ends the current page's loading
     * state, because the scroll listeners start the actual data loading.
     */
    @Override
    public void onLoadMore() {
        if (currentTab == 0) {
            newSwipeLayout.setLoadingMore(false);
        } else {
            jingSwipeLayout.setLoadingMore(false);
        }
    }


    /**
     * Unbinds after the view hierarchy is gone, which nulls the fields the binder set.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * One handler for all four bound ids; the binder's listeners debounce repeated taps before
     * they reach here.
     */
    @OnClick({R.id.iv_msg, R.id.tv_tab_new, R.id.tv_tab_jing, R.id.iv_publish})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_msg:
                openMessages();
                break;
            case R.id.tv_tab_new:
                switchTab(0);
                break;
            case R.id.tv_tab_jing:
                switchTab(1);
                break;
            case R.id.iv_publish:
                openPublish();
                break;
        }
    }

    /**
     * Sets currentTab, gives the chosen label white text and the selected background while the
     * other gets the default colours, and moves the pager. A position equal to the current tab, or
     * outside 0 and 1, changes nothing.
     */
    private void switchTab(int pos) {

        if (currentTab != pos) {
            switch (pos) {
                case 0:
                    currentTab = 0;
                    tvTabNew.setTextColor(getResources().getColor(R.color.white));
                    tvTabNew.setBackground(getResources().getDrawable(R.drawable.bg_bbs_nav_select));
                    tvTabJing.setTextColor(getResources().getColor(R.color.bbs_top_default));
                    tvTabJing.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    viewPager.setCurrentItem(0);
                    break;

                case 1:
                    currentTab = 1;
                    tvTabNew.setTextColor(getResources().getColor(R.color.bbs_top_default));
                    tvTabNew.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    tvTabJing.setTextColor(getResources().getColor(R.color.white));
                    tvTabJing.setBackground(getResources().getDrawable(R.drawable.bg_bbs_nav_select));
                    viewPager.setCurrentItem(1);
                    break;
            }
        }

    }

    /**
     * Hides the unread dot first, even when the user still has to log in. An empty session token
     * opens BeforeLoginActivity with isDefault false instead of the message screen.
     */
    private void openMessages() {
        showMsgDot(false);

        if (UserSession.token.isEmpty()) {
            Intent intent = new Intent(getActivity(), BeforeLoginActivity.class);
            intent.putExtra("isDefault", false);

            AnalyticsHelper.onEvent(getActivity(), "113");
            startActivity(intent);

        } else {
            Intent intent = new Intent(getActivity(), BbsMsgActivity.class);
            startActivity(intent);

            AnalyticsHelper.onEvent(getActivity(), "48");

            getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }

    }

    /**
     * Uses the same login gate as openMessages and opens SendThreadActivity when a token exists.
     * Its slide animations run in the opposite direction to the message screen's.
     */
    private void openPublish() {
        if (UserSession.token.isEmpty()) {
            Intent intent = new Intent(getActivity(), BeforeLoginActivity.class);
            intent.putExtra("isDefault", false);

            AnalyticsHelper.onEvent(getActivity(), "113");
            startActivity(intent);

        } else {
            Intent intent = new Intent(getActivity(), SendThreadActivity.class);
            startActivity(intent);

            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            AnalyticsHelper.onEvent(getActivity(), "53");
        }


    }

    /**
     * Requests the next page of the new list (t=0) after the last loaded thread. Returns at once
     * while a request is pending or after the end has been reached.
     */
    private void loadMoreNew() {

        if (loadingNew || !hasMoreNew) {
            return;
        }

        loadingNew = true;


        // An empty cursor is sent when the list is empty or the last thread's i reads as -1; e.g.
        // a last thread with i 512 sends i=512.
        String lastId = "";

        if (newThreads.size() > 0) {
            int lastThreadId = JsonUtil.optInt(newThreads.get(newThreads.size() - 1), "i");
            if (lastThreadId != -1) {
                lastId = lastThreadId + "";
            }
        }


        OkHttpUtils.post().url("http://mobileapi.app.example/api/BBS?fn=index")
                .addParams("token", UserSession.token)
                .addParams("t", "0")
                .addParams("l", pageSize + "")
                .addParams("s", UserSession.userType + "")
                .addParams("b", UserSession.babyBirth + "")
                .addParams("i", lastId)
                .build()
                .execute(new JsonCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The flag clears on failure while hasMoreNew stays true, so the next
                        // scroll retries with the same cursor.
                        loadingNew = false;
                        ToastUtil.showToast(BbsFragment.this.getActivity(), "加载更多数据失败");

                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        // The flag clears before the code is checked, so a non-zero code also
                        // allows a retry and leaves the list untouched.
                        loadingNew = false;
                        Logger.logDebugValue("BBS?fn=index", response);
                        int retCode = ResponseUtil.checkResponse(BbsFragment.this.getActivity(), response);
                        if (retCode == 0) {

                            JSONArray pl = JsonUtil.optJSONArray(response, "pl");
                            // A full page keeps paging on. A short page still appends its items
                            // but ends paging, and an empty or missing pl ends paging with nothing
                            // added.
                            if (pl != null && pl.length() != 0) {
                                //HAVE WE REACHED THE END?
                                if (pl.length() < pageSize) {
                                    hasMoreNew = false;
                                }

                                // Image paths are prefixed, as for a first page.
                                List<JSONObject> moreData = parseThreadList(pl, true);
                                if (moreData != null) {
                                    newThreads.addAll(moreData);
                                }
                            } else {

                                hasMoreNew = false;


                            }

                            newAdapter.notifyDataSetChanged();
                        }
                    }

                });

    }

    /**
     * The same cursor paging as loadMoreNew, for the jing list, sent with t=1 and tracked by
     * loadingJing and hasMoreJing.
     */
    private void loadMoreJing() {
        if (loadingJing || !hasMoreJing) {
            return;
        }

        loadingJing = true;


        String lastId = "";

        if (jingThreads.size() > 0) {
            int lastThreadId = JsonUtil.optInt(jingThreads.get(jingThreads.size() - 1), "i");
            if (lastThreadId != -1) {
                lastId = lastThreadId + "";
            }
        }


        OkHttpUtils.post().url("http://mobileapi.app.example/api/BBS?fn=index")
                .addParams("token", UserSession.token)
                .addParams("t", "1")
                .addParams("l", pageSize + "")
                .addParams("s", UserSession.userType + "")
                .addParams("b", UserSession.babyBirth + "")
                .addParams("i", lastId)
                .build()
                .execute(new JsonCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadingJing = false;
                        ToastUtil.showToast(BbsFragment.this.getActivity(), "加载更多数据失败");

                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        loadingJing = false;
                        Logger.logDebugValue("BBS?fn=index", response);
                        int retCode = ResponseUtil.checkResponse(BbsFragment.this.getActivity(), response);
                        if (retCode == 0) {

                            JSONArray pl = JsonUtil.optJSONArray(response, "pl");
                            if (pl != null && pl.length() != 0) {
                                //HAVE WE REACHED THE END?
                                if (pl.length() < pageSize) {
                                    hasMoreJing = false;
                                }

                                List<JSONObject> moreData = parseThreadList(pl, true);
                                if (moreData != null) {
                                    jingThreads.addAll(moreData);
                                }
                            } else {

                                hasMoreJing = false;

                            }

                            jingAdapter.notifyDataSetChanged();
                        }
                    }

                });

    }

    /**
     * Reloads the new list's first page (t=0) with no cursor, sending the current time in ms as r,
     * and resets hasMoreNew so paging can resume. The list is cleared only when a reply is
     * handled, so the old rows stay visible until then.
     */
    public void refreshNew() {
        loadAd();

        hasMoreNew = true;

        OkHttpUtils.post().url("http://mobileapi.app.example/api/BBS?fn=index")
                .addParams("token", UserSession.token)
                .addParams("t", "0")
                .addParams("s", UserSession.userType + "")
                .addParams("b", UserSession.babyBirth + "")
                .addParams("l", pageSize + "")
                .addParams("r", new Date().getTime() + "")
                .build()
                .execute(new JsonCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the list is rebuilt from the last reply saved under
                        // bbs_default_new. When that cache is missing or unreadable, parsing
                        // throws, the exception is caught, and the list is left empty but still
                        // redrawn.
                        newSwipeLayout.setVisibility(View.VISIBLE);
                        String cachedString2 = getString2("bbs_default_new");
                        try {
                            newThreads.clear();
                            JSONObject cached = new JSONObject(cachedString2);

                            JSONArray pl = JsonUtil.optJSONArray(cached, "pl");

                            List<JSONObject> alist = null;

                            if (pl != null && pl.length() > 0) {
                                alist = parseThreadList(pl, false);
                            }

                            if (alist != null && alist.size() > 0) {
                                newThreads.addAll(alist);
                            }


                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        newAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onResponse(final JSONObject response, int id) {
                        Logger.logDebugValue("BBS?fn=index", response);
                        // Handling waits 200 ms, then returns early if the fragment has lost its
                        // activity, since checkResponse and saveString need it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) {
                                    return;
                                }
                                int retCode = ResponseUtil.checkResponse(BbsFragment.this.getActivity(), response);
                                if (retCode == 0) {


                                    // A success reply clears and refills the list and overwrites
                                    // the cache; a non-zero code leaves both unchanged.
                                    newThreads.clear();
                                    JSONArray pl = JsonUtil.optJSONArray(response, "pl");

                                    List<JSONObject> alist = null;

                                    if (pl != null && pl.length() > 0) {
                                        alist = parseThreadList(pl, true);
                                    }

                                    if (alist != null && alist.size() > 0) {
                                        newThreads.addAll(alist);
                                    }

                                    newAdapter.notifyDataSetChanged();

                                    saveString("bbs_default_new", response.toString());

                                }
                            }
                        }, 200);
                    }

                });

        AnalyticsHelper.onEvent(getActivity(), "46");
    }

    /**
     * Copies each element of data into a new list and skips elements that are not objects. With
     * the flag on, each img is rewritten in place to the image host prefix followed by its old
     * value, e.g. a.png becomes prefix + a.png.
     */
    private List<JSONObject> parseList(JSONArray data, boolean shouldParseImageUrl) {
        List<JSONObject> ret = new ArrayList<JSONObject>();
        int adLength = data.length();
        for (int i = 0; i < adLength; i++) {

            try {
                JSONObject item = data.getJSONObject(i);
                if (shouldParseImageUrl) {
                    String imgUrl = "http://img.app.example/" + JsonUtil.optString(item, "img");

                    item.put("img", imgUrl);
                }
                ret.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * The jing counterpart of refreshNew, using t=1, hasMoreJing and the bbs_default_jing cache
     * key. On failure it clears the list before reading the cache.
     */
    public void refreshJing() {
        hasMoreJing = true;
        loadAd();
        OkHttpUtils.post().url("http://mobileapi.app.example/api/BBS?fn=index")
                .addParams("token", UserSession.token)
                .addParams("t", "1")
                .addParams("s", UserSession.userType + "")
                .addParams("b", UserSession.babyBirth + "")
                .addParams("l", pageSize + "")
                .addParams("r", new Date().getTime() + "")
                .build()
                .execute(new JsonCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        jingSwipeLayout.setVisibility(View.VISIBLE);

                        jingThreads.clear();

                        String cachedString2 = getString2("bbs_default_jing");
                        try {
                            JSONObject cached = new JSONObject(cachedString2);

                            JSONArray pl = JsonUtil.optJSONArray(cached, "pl");

                            List<JSONObject> alist = null;

                            if (pl != null && pl.length() > 0) {
                                alist = parseThreadList(pl, false);
                            }

                            if (alist != null && alist.size() > 0) {
                                jingThreads.addAll(alist);
                            }

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        jingAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onResponse(final JSONObject response, int id) {
                        Logger.logDebugValue("BBS?fn=index", response);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int retCode = ResponseUtil.checkResponse(BbsFragment.this.getActivity(), response);
                                if (retCode == 0) {


                                    jingThreads.clear();
                                    JSONArray pl = JsonUtil.optJSONArray(response, "pl");

                                    List<JSONObject> alist = null;

                                    if (pl != null && pl.length() > 0) {
                                        alist = parseThreadList(pl, true);
                                    }

                                    if (alist != null && alist.size() > 0) {
                                        jingThreads.addAll(alist);
                                    }

                                    jingAdapter.notifyDataSetChanged();

                                    saveString("bbs_default_jing", response.toString());
                                }
                            }
                        }, 200);
                    }

                });

        AnalyticsHelper.onEvent(getActivity(), "47");
    }


    /**
     * Returns null only when data is null; otherwise returns the object elements, skipping and
     * logging any that fail. With the flag on, each thread is edited in place: a non-empty ui gets
     * the image host prefix, and every imgs entry becomes prefix + name + _thumb.webp, e.g. p1
     * turns into prefix + p1_thumb.webp.
     */
    private List<JSONObject> parseThreadList(JSONArray data, boolean mergeSqureImageSuffix) {
        List<JSONObject> alist = null;

        if (data != null) {
            alist = new ArrayList<JSONObject>();

            int length = data.length();

            for (int i = 0; i < length; i++) {
                try {
                    JSONObject threadObject = data.getJSONObject(i);

                    if (mergeSqureImageSuffix) {
                        JsonUtil.optInt(threadObject, "s");
                        String ui = JsonUtil.optString(threadObject, "ui");

                        if (!ui.isEmpty()) {
                            threadObject.put("ui", "http://img.app.example/" + ui);
                        }

                        JSONArray imgs = JsonUtil.optJSONArray(threadObject, "imgs");

                        if (imgs != null) {
                            int imgLength = imgs.length();
                            // A new array is built and put back, so imgs is replaced rather than
                            // edited. An exception partway through leaves the old imgs and drops
                            // that thread from the result.
                            JSONArray newImgs = new JSONArray();
                            for (int j = 0; j < imgLength; j++) {
                                newImgs.put("http://img.app.example/" + imgs.getString(j) + "_thumb.webp");
                            }
                            threadObject.put("imgs", newImgs);
                        }
                    }

                    alist.add(threadObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }

        return alist;
    }

    /**
     * Starts the refresh for the current tab and stops the spinner straight away; the new rows
     * arrive later through the refresh callbacks.
     */
    @Override
    public void onRefresh() {
        if (currentTab == 0) {
            refreshNew();
            newSwipeLayout.setRefreshing(false);
        } else {
            refreshJing();
            jingSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * Serves a fixed list of prebuilt page views. instantiateItem attaches the view for a position
     * and returns it as the key, isViewFromObject compares by identity, and destroyItem detaches
     * the view again, so views are reused rather than recreated.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        //界面列表
        List<View> pageViews;

        public ViewPagerAdapter(List<View> pageViews2) {
            pageViews = pageViews2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }
    }

    /**
     * Shows or hides this screen's unread dot and passes the same state to the host's badge; the
     * host must be a MainActivity, or the cast fails.
     */
    public void showMsgDot(boolean isTrue) {
        ((MainActivity) getActivity()).updateBbsBadge(isTrue);

        if (isTrue) {
            view_bbs_msg_new.setVisibility(View.VISIBLE);
        } else {
            view_bbs_msg_new.setVisibility(View.GONE);
        }
    }

    /**
     * Reports a completed task of the given type, and BenefitDetailCallback handles the reply;
     * both share actions report type 2.
     */
    public void submitScoreTask(int taskType) {
        OkHttpUtils.post()
                .url("http://mobileapi.app.example/api/Score?fn=task")
                .addParams("token", UserSession.token)
                .addParams("t", taskType + "")
                .build()
                .execute(new BenefitDetailCallback());
    }

    /**
     * Reports the task before sharing, and the description goes out with HTML stripped by
     * TextHelper.
     */
    private void shareQQ(String url, String title, String description, String imgUrl) {
        submitScoreTask(2);
        shareHelper.shareToQQWithImage(url, title, TextHelper.stripHtml(description), imgUrl);
    }

    /**
     * target is 0 from the tv_weixin button and 1 from tv_pyq, passed unchanged to ShareHelper.
     */
    private void shareWeChat(int target, String url, String title, String description, String imgUrl) {
        submitScoreTask(2);
        shareHelper.shareWebpageWithThumb(target, url, title, TextHelper.stripHtml(description), imgUrl);
    }

    /**
     * Created lazily by showSharePopup, which must run before shareQQ or shareWeChat use it.
     */
    ShareHelper shareHelper = null;
//分享弹窗

    public void showSharePopup(final String url, final String title, String description, final String imgUrl) {


        // Each call inflates a fresh popup and stores it in sharePopup, which every button handler
        // then dismisses.
        if (shareHelper == null) {
            shareHelper = new ShareHelper(getActivity());
        }

        // Caps the description at 80 characters: 100 characters become the first 78 plus "..",
        // while exactly 80 are kept as they are.
        if (description.length() > 80) {
            description = description.substring(0, 78) + "..";
        }

        final String shortDescription = description;
        View sharePopup1 = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu_share_copy, null, false);
        sharePopup = new PopupWindow(sharePopup1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) sharePopup1.findViewById(R.id.tv_copy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy button puts only the url on the clipboard, not the title or the
                // description.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", url);
                clipboard.setPrimaryClip(clip);
                ToastUtil.showToast("链接已复制到剪贴板");

                sharePopup.dismiss();

                AnalyticsHelper.onEvent(getActivity(), "66");
            }
        });

        TextView tvWx = (TextView) sharePopup1.findViewById(R.id.tv_weixin);
        TextView tvWxQ = (TextView) sharePopup1.findViewById(R.id.tv_pyq);

        tvWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                shareWeChat(0, url, title, shortDescription, imgUrl);

                sharePopup.dismiss();
                AnalyticsHelper.onEvent(getActivity(), "62");
            }
        });
        tvWxQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                shareWeChat(1, url, title, shortDescription, imgUrl);

                sharePopup.dismiss();
                AnalyticsHelper.onEvent(getActivity(), "63");
            }
        });


        ((TextView) sharePopup1.findViewById(R.id.tv_qq)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                shareQQ(url, title, shortDescription, imgUrl);

                sharePopup.dismiss();
                AnalyticsHelper.onEvent(getActivity(), "65");
            }
        });
        ((TextView) sharePopup1.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });
        // A background drawable, combined with focus and outside touch, lets a tap outside the
        // popup dismiss it.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setFocusable(true);
        sharePopup.setOutsideTouchable(true);

        // The window is dimmed to 0.8 while the popup shows; the dismiss listener restores 1.0 for
        // every way of closing, the buttons included.
        WindowUtils.setBackgroundAlpha(getActivity(), 0.8f);

        sharePopup.setAnimationStyle(R.style.popwin_anim_style);
        sharePopup.showAtLocation(ll_main, Gravity.BOTTOM, 0, 0);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {


                WindowUtils.setBackgroundAlpha(getActivity(), 1.0f);
            }
        });
    }


    //帖子的 "ln" 计数加一, 标记 "il", 并刷新该项
    public void incrementLikeCount(int threadId) {


        // Follows the same rules as incrementReplyCount: only the current tab's list, only the
        // first thread whose i matches, and one extra position when ads exist.
        if (currentTab == 0) {

            for (int i = 0; i < newThreads.size(); i++) {
                JSONObject thread = newThreads.get(i);
                int tid = JsonUtil.optInt(thread, "i");


                if (tid == threadId) {
                    int currentCount = JsonUtil.optInt(thread, "ln");
                    ++currentCount;
                    try {
                        thread.put("ln", currentCount);
                        thread.put("il", true);

                        newThreads.set(i, thread);
                        if (adThreads.size() > 0) {
                            newAdapter.notifyItemChanged(i + 1);
                        } else {
                            newAdapter.notifyItemChanged(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;
                }
            }

        } else {

            for (int i = 0; i < jingThreads.size(); i++) {
                JSONObject thread = jingThreads.get(i);
                int tid = JsonUtil.optInt(thread, "i");


                if (tid == threadId) {
                    int currentCount = JsonUtil.optInt(thread, "ln");
                    ++currentCount;

                    try {
                        thread.put("ln", currentCount);
                        thread.put("il", true);

                        jingThreads.set(i, thread);
                        if (adThreads.size() > 0) {
                            jingAdapter.notifyItemChanged(i + 1);
                        } else {
                            jingAdapter.notifyItemChanged(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
            }
        }


    }

    //在最新列表顶部插入帖子
    public void addNewThread(JSONObject data) {

        // Inserts at the front of the new list whatever the current tab is; the whole list is
        // redrawn, so no ad position offset applies.
        newThreads.add(0, data);
        newAdapter.notifyDataSetChanged();
    }
}
