/*
 * Shows a two-page forum screen: a page of hot posts at pager index 0 and a page of circles at
 * index 1, switched either by swiping or by two tab labels. onCreateView builds both pages by
 * hand, wires pull-to-refresh and scroll-driven paging, then calls loadHotList and loadQuanziList;
 * each first replays the last successful response saved in Prefs and then posts to the server. Hot
 * data fills hotPosts, whose first entry is a header of circles and tags followed by posts, and
 * later pages are requested with the last post's "i" as a cursor. Circle data is split into joined
 * and suggested lists that are rebuilt as inflated rows; following or unfollowing moves an entry
 * between them and reloads the hot list. Shared fields such as currentTab, loading and hasMore tie
 * the listeners, network callbacks and adapter together.
 */
package com.telvivia.eask.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.adapter.GuangChangAdapter;
import com.telvivia.eask.activity.BbsMsgActivity;
import com.telvivia.eask.activity.BeforeLoginActivity;
import com.telvivia.eask.activity.MainActivity;
import com.telvivia.eask.activity.QuanZiActivity;
import com.telvivia.eask.activity.SendThreadNewActivity;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.control.HackyViewPager;
import com.telvivia.eask.util.ToastUtil;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.Prefs;
import com.telvivia.eask.util.TextUtil;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreScrollListener;
import com.telvivia.eask.callback.JsonCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main content entry for BBS.
 */
public class GuangChangFragment extends LazyLoadFragment implements View.OnClickListener,
        com.aspsine.swipetoloadlayout.OnLoadMoreListener, com.aspsine.swipetoloadlayout.OnRefreshListener, LoadMoreController {

    /**
     * hotView and quanziView are inflated without a parent and handed to the pager through
     * pageViews; rootView holds the pager and the tab bar.
     */
    View rootView, hotView, quanziView;
    SwipeToLoadLayout hotSwipeLayout, quanziSwipeLayout;
    RecyclerView hotRecyclerView;
    ScrollView quanziScrollView;
    /**
     * The same manager is given to both the RecyclerView and the LoadMoreScrollListener.
     */
    public LinearLayoutManager layoutManager;
    LoadMoreFooterView hotFooter, quanziFooter;

    GuangChangAdapter adapter;

    LinearLayout myQuanziContainer, moreQuanziContainer;

    ImageView postImage;
    /**
     * Holds the single running fade of postImage; each scroll-state change cancels it before
     * starting a new one, so fades never stack.
     */
    ObjectAnimator alphaAnimator;
    LinearLayout moreQuanziArea;

    @Bind(R.id.hackyViewPager)
    HackyViewPager hackyViewPager;
    @Bind(R.id.tv_tab_hot)
    TextView tvTabHot;
    @Bind(R.id.tv_tab_quan)
    TextView tvTabQuan;
    @Bind(R.id.view_bbs_msg_new)
    View view_bbs_msg_new;

    private ViewPagerAdapter pagerAdapter;
    /**
     * Order matters: index 0 is the hot page and index 1 the circle page, matching the tab numbers
     * used by selectTab and currentTab.
     */
    private List<View> pageViews = new ArrayList();
    private List<JSONObject> joinedQuanzis = new ArrayList();
    private List<JSONObject> suggestedQuanzis = new ArrayList();
    /**
     * After applyHotData, index 0 holds the header object from normalizeHotData and posts follow
     * from index 1.
     */
    public List<JSONObject> hotPosts = new ArrayList();

    /**
     * Becomes false once a page returns fewer than pageSize posts; canLoadMore reports it for the
     * hot tab.
     */
    public boolean hasMore = true;
    public int pageSize = 10;
    public int currentTab = 0;
    /**
     * Last normalized scroll state: 0 for idle or 2 for any movement.
     */
    int scrollState = 0;
    /**
     * True while a paged request is in flight, so a second loadMoreHotPosts call returns without
     * sending.
     */
    boolean loading = false;
    /**
     * Set when a paged request fails and cleared when the next one starts; the last adapter row is
     * rebound at each change.
     */
    public boolean loadFailed = false;

    /**
     * Allows one follow or unfollow request at a time; taps made while one is running are ignored.
     */
    private boolean followInProgress = false;
    /**
     * Set when a hot response has no posts or no "pl" array, and reset at the start of every
     * applyHotData.
     */
    public boolean noMoreData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_guangchang, container, false);

        // Binding must happen before hackyViewPager and the tab labels are used further down,
        // since they are filled in only here.
        ButterKnife.bind(this, rootView);

        // 热门帖子列表
        hotView = LayoutInflater.from(getActivity()).inflate(R.layout.item_bbs_fragment, null, false);

        // The floating compose button on the hot page; it fades during scrolling and opens the
        // compose or login screen.
        postImage = (ImageView) hotView.findViewById(R.id.img_article_post);

        hotSwipeLayout = (SwipeToLoadLayout) hotView.findViewById(R.id.swipeToLoadLayout);
        hotFooter = (LoadMoreFooterView) hotView.findViewById(R.id.swipe_load_more_footer);

        // RecyclerView 通用部分设置
        hotRecyclerView = (RecyclerView) hotView.findViewById(R.id.swipe_target);

        hotSwipeLayout.setOnRefreshListener(this);
        // The layout's load-more stays enabled, but onLoadMore only ends its loading state; actual
        // paging is driven by the scroll listener below.
        hotSwipeLayout.setLoadMoreEnabled(true);
        hotFooter.setLoadMoreInteface(this);
        hotSwipeLayout.setOnLoadMoreListener(this);
        // Near-zero footer timings make the layout's own load-more gesture finish almost at once.
        hotSwipeLayout.setLoadMoreCompleteDelayDuration(0);
        hotSwipeLayout.setDefaultToLoadingMoreScrollingDuration(0);
        hotSwipeLayout.setLoadMoreCompleteToDefaultScrollingDuration(10);


        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        hotRecyclerView.setLayoutManager(layoutManager);
        hotRecyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new GuangChangAdapter(this);
        hotRecyclerView.setAdapter(adapter);

        // Fires when the list nears its end; the loading and size guards inside loadMoreHotPosts
        // prevent duplicate requests.
        LoadMoreScrollListener scrollListener = new LoadMoreScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                loadMoreHotPosts();
            }
        };

        // 列表滚动时淡化发帖按钮，停止后恢复
        scrollListener.setOnScrollStateListener(new LoadMoreScrollListener.OnScrollStateListener() {
            @Override
            public void onScrollStateChanged(int scrollStateCode) {

                // SCROLL_STATE_IDLE is 0, while dragging (1) and settling (2) both collapse to 2,
                // so a drag turning into a fling counts as one continuous movement and does not
                // restart the fade.
                if (scrollStateCode == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollStateCode = 0;
                } else {
                    scrollStateCode = 2;
                }

                // Repeated reports of the same normalized state are ignored, so only
                // idle-to-moving and moving-to-idle transitions start an animation.
                if (scrollState == scrollStateCode) {
                    return;
                }
                // 停止滚动状态
                if (scrollStateCode == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollState = RecyclerView.SCROLL_STATE_IDLE;
                    if (alphaAnimator != null) {
                        alphaAnimator.cancel();
                    }

                    // Starting from the current alpha makes a reversal smooth: if scrolling stops
                    // while the button is at 0.6, it fades from 0.6 back to 1.0 over 1000 ms.
                    float alpha = postImage.getAlpha();
                    alphaAnimator = ObjectAnimator.ofFloat(postImage, "alpha", alpha, 1.0f);
                    alphaAnimator.setDuration(1000);
                    alphaAnimator.start();

                }
                // 拖动或者惯性滚动状态(都是列表在滚动)
                else {

                    scrollState = 2;

                    if (alphaAnimator != null) {
                        alphaAnimator.cancel();
                    }
                    float alpha = postImage.getAlpha();
                    // While moving, the button fades from its current alpha down to 0.2 over 600
                    // ms.
                    alphaAnimator = ObjectAnimator.ofFloat(postImage, "alpha", alpha, 0.2f);
                    alphaAnimator.setDuration(600);
                    alphaAnimator.cancel();
                    alphaAnimator.start();
                }
            }
        });

        hotRecyclerView.setOnScrollListener(scrollListener);

        postImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty token means no one is logged in, so the login screen opens with
                // isDefault false instead of the compose screen.
                if (UserSession.token.isEmpty()) {
                    Intent intent = new Intent(getActivity(), BeforeLoginActivity.class);
                    intent.putExtra("isDefault", false);
                    startActivity(intent);
                } else {
                    getActivity().startActivity(new Intent(getActivity(), SendThreadNewActivity.class));
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });


        // The circle page: a pull-to-refresh ScrollView holding a joined-circles container and a
        // suggested-circles area.
        quanziView = LayoutInflater.from(getActivity()).inflate(R.layout.view_bbs_quanzi, null, false);

        // 圈子列表
        moreQuanziArea = (LinearLayout) quanziView.findViewById(R.id.ll_morequan_area);


        quanziSwipeLayout = (SwipeToLoadLayout) quanziView.findViewById(R.id.swipeToLoadLayout);
        quanziScrollView = (ScrollView) quanziView.findViewById(R.id.swipe_target);
        quanziFooter = (LoadMoreFooterView) quanziView.findViewById(R.id.swipe_load_more_footer);
        quanziFooter.setLoadMoreInteface(this);

        quanziSwipeLayout.setOnRefreshListener(this);
        quanziSwipeLayout.setOnLoadMoreListener(this);
        // The circle page supports refresh only; canLoadMore also returns false for tab 1.
        quanziSwipeLayout.setLoadMoreEnabled(false);
        quanziSwipeLayout.setRefreshEnabled(true);

        myQuanziContainer = (LinearLayout) quanziView.findViewById(R.id.ll_myquan);
        moreQuanziContainer = (LinearLayout) quanziView.findViewById(R.id.ll_morequan);

        pageViews.add(hotView);
        pageViews.add(quanziView);

        pagerAdapter = new ViewPagerAdapter(pageViews);
        hackyViewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 1 keeps both pages attached, so neither is rebuilt when
        // switching.
        hackyViewPager.setOffscreenPageLimit(1);

        hackyViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int state, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                // A tab click calls selectTab, which calls setCurrentItem, which fires this
                // callback; the second selectTab returns early because currentTab was already
                // updated.
                selectTab(pos);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Both lists show cached data first and are then replaced by the server response.
        loadHotList(true);
        loadQuanziList(true);

        return rootView;
    }

    /**
     * Fetches the next page of hot posts and appends it to hotPosts.
     */
    private void loadMoreHotPosts() {
        if (loading) {
            return;
        }
        // hotPosts includes the header entry, so with pageSize 10 a first page of 9 posts gives
        // size 10 and passes, while 8 posts gives 9 and stops here.
        if (hotPosts.size() < pageSize) {
            return;
        }
        hasMore = true;
        loading = true;
        loadFailed = false;
        // The last adapter row is rebound after loading and loadFailed change, both before the
        // request and again on error.
        adapter.notifyItemChanged(adapter.getItemCount() - 1);
        // The cursor is the "i" of the last post; the size check above guarantees this entry is a
        // post and not the header.
        int lastId = JsonUtil.optInt(hotPosts.get(hotPosts.size() - 1), "i");

        Logger.logDebug("BBSV2?fn=indexV2", lastId + "");
        OkHttpUtils.post().url("http://mobileapi.example/eask/BBSV2?fn=indexV2")
                .addParams("l", pageSize + "")
                .addParams("i", lastId + "")
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.logDebugMessage("onError");
                        loading = false;
                        loadFailed = true;

                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        loading = false;

                        Logger.logDebugValue("BBSV2?fn=indexV2", response);

                        // Throughout this class, a checkResponse result of 0 means success; other
                        // results leave the list unchanged.
                        if (ResponseUtil.checkResponse(getActivity(), response) == 0) {
                            JSONArray plistArr = JsonUtil.optJSONArray(response, "pl");
                            if (plistArr != null) {
                                // A short page marks the end: for example, 7 posts with pageSize
                                // 10 sets hasMore to false, so canLoadMore stops further paging.
                                if (plistArr.length() < pageSize) {
                                    hasMore = false;
                                }

                                List<JSONObject> posts = parsePosts(plistArr, true);
                                hotPosts.addAll(posts);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * Styles the chosen tab label, moves the pager and sends an analytics event.
     */
    public void selectTab(int tab) {

        // The early return stops the pager callback from repeating the work and the event; since
        // currentTab starts at 0, calling selectTab(0) at startup changes nothing.
        if (currentTab == tab) {
            return;
        }

        currentTab = tab;

        // Only tabs 0 and 1 are handled; any other value updates currentTab but changes no view.
        switch (tab) {
            case 0:
                tvTabHot.setTextColor(getResources().getColor(R.color.white));
                tvTabHot.setBackground(getResources().getDrawable(R.drawable.bg_bbs_nav_select));

                tvTabQuan.setTextColor(getResources().getColor(R.color.bbs_top_default));
                tvTabQuan.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                hackyViewPager.setCurrentItem(0);

                AnalyticsHelper.onEvent(getActivity(), "46");
                break;

            case 1:
                tvTabHot.setTextColor(getResources().getColor(R.color.bbs_top_default));
                tvTabHot.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                tvTabQuan.setTextColor(getResources().getColor(R.color.white));
                tvTabQuan.setBackground(getResources().getDrawable(R.drawable.bg_bbs_nav_select));

                hackyViewPager.setCurrentItem(1);

                // 打点
                AnalyticsHelper.onEvent(getActivity(), "47");
                break;
        }

    }

    private void stopQuanziRefreshing() {
        // The layout is null until onCreateView has run, so a callback arriving before then skips
        // the call.
        if (quanziSwipeLayout != null) {
            quanziSwipeLayout.setRefreshing(false);
        }
    }

    private void stopHotRefreshing() {
        if (hotSwipeLayout != null) {
            hotSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * Reloads the circle list; showCache first rebuilds the rows from the saved response.
     */
    private void loadQuanziList(boolean showCache) {
        if (showCache) {
            loadQuanziCache();
        }
        OkHttpUtils.post().url("http://mobileapi.example/eask/BBSV2?fn=flist")
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network error the rows are rebuilt from the saved response.
                        loadQuanziCache();

                        stopQuanziRefreshing();
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        Logger.logDebugValue("BBSV2?fn=flist", response);

                        stopQuanziRefreshing();

                        if (ResponseUtil.checkResponse(getActivity(), response) == 0) {

                            // Only responses that pass checkResponse are saved, so the cache holds
                            // the last good circle list.
                            Prefs.putString("last_bbs_quanzi_data", response.toString());

                            applyQuanziData(response);
                        } else {
                            // On a server-side failure the server's "error" text is shown and the
                            // current rows stay.
                            ToastUtil.showToast(JsonUtil.optString(response, "error"));
                        }
                    }
                });
    }

    private void loadQuanziCache() {
        String data = Prefs.getString2("last_bbs_quanzi_data");
        // A malformed saved string fails in the JSONObject constructor and is only logged, leaving
        // the rows unchanged.
        if (!data.isEmpty()) {
            try {
                applyQuanziData(new JSONObject(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits "flist" into suggested entries ("if" 0) and joined entries ("if" 1); any other value
     * is dropped.
     */
    private void applyQuanziData(final JSONObject object) {
        JSONArray plistArr = JsonUtil.optJSONArray(object, "flist");
        // With no "flist" array, neither list is cleared and the current rows stay.
        if (plistArr != null) {

            suggestedQuanzis.clear();
            joinedQuanzis.clear();
            int len = plistArr.length();
            for (int i = 0; i < len; i++) {
                JSONObject item;
                try {
                    item = plistArr.getJSONObject(i);
                    int followStatus = JsonUtil.optInt(item, "if");
                    if (followStatus == 0) {
                        suggestedQuanzis.add(item);
                    } else {
                        if (followStatus == 1) {
                            joinedQuanzis.add(item);
                        }
                    }
                } catch (JSONException e) {
                    // An element that is not an object is skipped; the others are still sorted.
                    e.printStackTrace();
                }
            }
            refreshQuanziViews();
        }
    }

    /**
     * Sorts both lists in ascending order of "idx" by subtracting the two values.
     */
    private void sortQuanzis() {
        if (joinedQuanzis.size() > 1) {
            Collections.sort(joinedQuanzis, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject o1, JSONObject o2) {
                    return JsonUtil.optInt(o1, "idx") - JsonUtil.optInt(o2, "idx");
                }
            });
        }
        if (suggestedQuanzis.size() > 1) {
            Collections.sort(suggestedQuanzis, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject o1, JSONObject o2) {
                    return JsonUtil.optInt(o1, "idx") - JsonUtil.optInt(o2, "idx");
                }
            });
        }
    }

    /**
     * Sorts, then rebuilds both containers from scratch, so each call reflects the two lists
     * exactly.
     */
    private void refreshQuanziViews() {
        sortQuanzis();
        myQuanziContainer.removeAllViews();
        moreQuanziContainer.removeAllViews();

        int lenSelf = joinedQuanzis.size();
        if (lenSelf > 0) {
            View v;
            JSONObject object;
            for (int i = 0; i < lenSelf; i++) {
                // Joined circles use the layout with a cancel button, while suggested ones use the
                // plain layout; bindQuanziItem fills both.
                v = LayoutInflater.from(BLYApplication.getInstance()).inflate(R.layout.item_quanzi_one_cancel, myQuanziContainer, false);
                object = joinedQuanzis.get(i);
                bindQuanziItem(v, object);
                myQuanziContainer.addView(v);
            }
        }


        lenSelf = suggestedQuanzis.size();
        if (suggestedQuanzis.size() > 0) {
            moreQuanziArea.setVisibility(View.VISIBLE);
            View v;
            JSONObject object;
            for (int i = 0; i < lenSelf; i++) {
                v = LayoutInflater.from(BLYApplication.getInstance()).inflate(R.layout.item_quanzi_one, myQuanziContainer, false);
                object = suggestedQuanzis.get(i);

                bindQuanziItem(v, object);

                moreQuanziContainer.addView(v);
            }
        } else {
            // With no suggestions, the whole "more circles" area is hidden, not just left empty.
            moreQuanziArea.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the circle's screen, passing its id and name as the "id" and "name" extras.
     */
    public void openQuanzi(int fId, String fName) {
        Intent intent = new Intent(getActivity(), QuanZiActivity.class);
        intent.putExtra("id", fId);
        intent.putExtra("name", fName);
        startActivity(intent);

        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Fills one circle row from its JSON entry and wires the follow button and a row tap.
     */
    private void bindQuanziItem(View v, final JSONObject object) {

        ImageView civ = (ImageView) v.findViewById(R.id.civ);

        // "fl" is a relative path, completed with the CDN base; if Glide fails to load it, the
        // default avatar is shown.
        final String quanziImg = "http://cdn.example/" + JsonUtil.optString(object, "fl");
        final String quanziName = JsonUtil.optString(object, "fn");
        final String quanziDesc = JsonUtil.optString(object, "fd");
        final int fzId = JsonUtil.optInt(object, "fi");

        Glide.with(getActivity()).load(quanziImg).error(R.drawable.morentouxiang).into(civ);

        TextView name = (TextView) v.findViewById(R.id.name);

        String color = JsonUtil.optString(object, "fc");
        if (color != null) {
            try {
                // Color.parseColor throws for a string it cannot parse; the exception is caught,
                // and the name then keeps its layout color.
                name.setTextColor(Color.parseColor(color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        name.setText(quanziName);

        TextView desc = (TextView) v.findViewById(R.id.desc);
        TextView member = (TextView) v.findViewById(R.id.member);

        // The member count "mc" is passed through TextUtil.formatCount before display.
        member.setText("成员:" + TextUtil.formatCount(JsonUtil.optInt(object, "mc")));

        desc.setText(quanziDesc);

        final TextView tv_gz = (TextView) v.findViewById(R.id.tv_gz);
        // The circle id is stored as an Integer tag; toggleFollow reads it back with toString and
        // parseInt, and uses -1 if that fails.
        tv_gz.setTag(JsonUtil.optInt(object, "fi"));
        tv_gz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFollow(tv_gz);
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQuanzi(fzId, quanziName);
            }
        });
    }

    /**
     * Follows or unfollows the circle whose id is in the button's tag, depending on the button
     * text.
     */
    private void toggleFollow(TextView tv_gz) {
        // 判断是否登录
        if (UserSession.token.isEmpty()) {
            Intent intent = new Intent(getActivity(), BeforeLoginActivity.class);
            intent.putExtra("isDefault", false);
            AnalyticsHelper.onEvent(getActivity(), "113");
            startActivity(intent);
        } else {

            // The button text decides the direction: "订阅" (subscribe) follows from the suggested
            // list with t=0, and any other text unfollows from the joined list with t=1.
            String btnStr = tv_gz.getText().toString();

            int quanId;
            Object tag = tv_gz.getTag();
            if (tag != null) {
                try {
                    quanId = Integer.parseInt(tag.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    quanId = -1;
                }
            } else {
                quanId = -1;
            }

            // A tag of -1 means the id could not be read, so nothing is sent.
            if (quanId != -1) {

                if ("订阅".equals(btnStr)) {
                    JSONObject item;
                    int fId;

                    for (int i = 0; i < suggestedQuanzis.size(); i++) {
                        item = suggestedQuanzis.get(i);
                        fId = JsonUtil.optInt(item, "fi");

                        if (quanId == fId) {
                            // The list index is captured at click time and later used to remove
                            // the entry once the server confirms.
                            int index = i;
                            final JSONObject bitem = item;
                            final int bfId = fId;
                            // If a request is already running, the tap is ignored, but the loop
                            // still breaks because the circle was found.
                            if (!followInProgress) {
                                followInProgress = true;
                                OkHttpUtils.post().url("http://mobileapi.example/eask/BBSV2?fn=follow")
                                        .addParams("fid", bfId + "")
                                        .addParams("t", "0")
                                        .build()
                                        .execute(new JsonCallback() {
                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                followInProgress = false;
                                                ToastUtil.showToast("订阅圈子失败");
                                            }

                                            @Override
                                            public void onResponse(JSONObject response, int id) {
                                                followInProgress = false;

                                                Logger.logDebugValue("BBSV2?fn=follow", response);
                                                if (ResponseUtil.checkResponse(getActivity(), response) == 0) {
                                                    // On success the entry moves from suggested to
                                                    // joined, the rows are rebuilt, the hot list is
                                                    // reloaded without cache, and a broadcast is sent.
                                                    joinedQuanzis.add(bitem);
                                                    suggestedQuanzis.remove(index);

                                                    refreshQuanziViews();
                                                    loadHotList(false);
                                                    getActivity().sendBroadcast(new Intent("com.telvivia.eask.CIECLE_DY_UPDATE_ONLYMAIN"));
                                                } else {
                                                    ToastUtil.showToast(JsonUtil.optString(response, "error"));
                                                }
                                            }
                                        });
                            }
                            break;
                        }
                    }
                } else {
                    // Unfollowing is refused when only one circle is joined, so at least one
                    // followed circle always remains.
                    if (joinedQuanzis.size() == 1) {
                        ToastUtil.showToast("至少需要关注一个圈子");
                    } else {
                        JSONObject item;
                        int fId;

                        for (int i = 0; i < joinedQuanzis.size(); i++) {
                            item = joinedQuanzis.get(i);
                            fId = JsonUtil.optInt(item, "fi");

                            if (quanId == fId) {
                                int index = i;
                                final JSONObject bitem = item;
                                final int bfId = fId;
                                if (!followInProgress) {
                                    followInProgress = true;
                                    OkHttpUtils.post().url("http://mobileapi.example/eask/BBSV2?fn=follow")
                                            .addParams("fid", bfId + "")
                                            .addParams("t", "1")
                                            .build()
                                            .execute(new JsonCallback() {
                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    followInProgress = false;
                                                    ToastUtil.showToast("取消订阅失败");
                                                }

                                                @Override
                                                public void onResponse(JSONObject response, int id) {
                                                    Logger.logDebugValue("BBSV2?fn=follow", response);
                                                    followInProgress = false;

                                                    if (ResponseUtil.checkResponse(getActivity(), response) == 0) {
                                                        // The reverse move: the entry goes back to the
                                                        // suggested list before the rows and hot list are
                                                        // refreshed.
                                                        suggestedQuanzis.add(bitem);
                                                        joinedQuanzis.remove(index);
                                                        refreshQuanziViews();
                                                        loadHotList(false);
                                                        getActivity().sendBroadcast(new Intent("com.telvivia.eask.CIECLE_DY_UPDATE_ONLYMAIN"));
                                                    } else {
                                                        ToastUtil.showToast(JsonUtil.optString(response, "error"));
                                                    }
                                                }
                                            });
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the first hot page, which has no "i" cursor, and replaces hotPosts when it succeeds.
     */
    private void loadHotList(boolean showCache) {
        hasMore = true;
        if (showCache) {
            loadHotCache();
        }
        OkHttpUtils.post().url("http://mobileapi.example/eask/BBSV2?fn=indexV2")
                .addParams("l", pageSize + "")
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        stopHotRefreshing();
                        hotSwipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {

                        stopHotRefreshing();
                        Logger.logDebugValue("BBSV2?fn=indexV2", response);
                        if (ResponseUtil.checkResponse(getActivity(), response) == 0) {
                            // The response is saved before applyHotData because normalizeHotData
                            // and parsePosts add the CDN base to paths inside the same JSON
                            // objects; saving afterwards would store full URLs, and replaying the
                            // cache would add the base twice.
                            Prefs.putString("last_bbs_hot_data", response.toString());
                            applyHotData(response);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Shows the saved hot response, if there is one; a parse failure is only logged.
     */
    private void loadHotCache() {
        String dataStr = Prefs.getString2("last_bbs_hot_data");

        JSONObject data;
        try {
            if (!dataStr.isEmpty()) {
                data = new JSONObject(dataStr);
                applyHotData(data);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the paging state and rebuilds hotPosts as the header followed by posts.
     */
    private void applyHotData(JSONObject response) {
        noMoreData = false;
        hasMore = true;
        hotSwipeLayout.setLoadMoreEnabled(true);
        hotPosts.clear();

        JSONObject tagObject = normalizeHotData(response);
        hotPosts.add(tagObject);


        JSONArray plistArr = JsonUtil.optJSONArray(response, "pl");
        // For example, with pageSize 10: 10 posts keep hasMore true and give a size of 11; 4 posts
        // set hasMore false; an empty array also disables load more and sets noMoreData; a missing
        // "pl" sets all three.
        if (plistArr != null) {
            if (plistArr.length() < pageSize) {
                hasMore = false;
            }

            List<JSONObject> posts = parsePosts(plistArr, true);
            if (posts.size() == 0) {
                hotSwipeLayout.setLoadMoreEnabled(false);
                noMoreData = true;
            }

            hotPosts.addAll(posts);
        } else {
            hotSwipeLayout.setLoadMoreEnabled(false);
            noMoreData = true;
            hasMore = false;
        }

    }

    protected void sortByIdx(JSONArray ary) {
        List<JSONObject> list = new ArrayList();
        for (int i = 0; i < ary.length(); i++) {
            list.add(ary.optJSONObject(i));
        }

        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                if (JsonUtil.optInt(lhs, "idx") > JsonUtil.optInt(rhs, "idx")) {
                    return 1;
                }

                return 0;
            }
        });


        JSONArray ret = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            ret.put(list.get(i));
        }

    }

    /**
     * Builds the header entry: "flist" with each "fl" made into a full URL, and "tl" with each
     * "img" made into a full URL.
     */
    private JSONObject normalizeHotData(JSONObject response) {
        JSONObject tagObject = new JSONObject();
        JSONArray plist = JsonUtil.optJSONArray(response, "flist");
        if (plist != null) {

            int len = plist.length();
            for (int i = 0; i < len; i++) {
                JSONObject object;
                try {
                    object = plist.getJSONObject(i);
                    // put edits the object inside the response array, so the response itself
                    // changes along with the header.
                    object.put("fl", "http://cdn.example/" + JsonUtil.optString(object, "fl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                sortByIdx(plist);
                tagObject.put("flist", plist);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        JSONArray taglist = JsonUtil.optJSONArray(response, "tl");
        if (taglist != null) {

            int len2 = taglist.length();
            for (int i = 0; i < len2; i++) {
                JSONObject object;
                try {
                    object = taglist.getJSONObject(i);
                    object.put("img", "http://cdn.example/" + JsonUtil.optString(object, "img"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                tagObject.put("tl", taglist);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tagObject;
    }

    /**
     * Returns null for a null array; callers check for null before calling.
     */
    private List<JSONObject> parsePosts(JSONArray array, boolean patchImages) {
        List<JSONObject> ret = null;
        if (array != null) {
            ret = new ArrayList<>();
            int len = array.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject object = array.getJSONObject(i);
                    if (patchImages) {
                        JsonUtil.optInt(object, "s");
                        String avatar = JsonUtil.optString(object, "ui");
                        // The avatar path "ui" is prefixed only when it is non-empty.
                        if (!avatar.isEmpty()) {
                            object.put("ui", "http://cdn.example/" + avatar);
                        }

                        JSONArray imgs = JsonUtil.optJSONArray(object, "imgs");
                        if (imgs != null) {
                            int len2 = imgs.length();
                            JSONArray newImgs = new JSONArray();
                            for (int j = 0; j < len2; j++) {
                                // Each image name becomes a full thumbnail URL: the CDN base, then
                                // the name, then "_thumb.webp".
                                newImgs.put("http://cdn.example/" + imgs.getString(j) + "_thumb.webp");
                            }
                            object.put("imgs", newImgs);
                        }
                    }
                    ret.add(object);
                } catch (Exception e) {
                    // An element that fails to parse is logged and left out, so the result can be
                    // shorter than the array.
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Only ends the swipe layout's loading-more state; paging comes from the scroll listener
     * through loadMoreHotPosts.
     */
    @Override
    public void onLoadMore() {
        if (currentTab == 1) {
            quanziSwipeLayout.setLoadingMore(false);
        } else {
            hotSwipeLayout.setLoadingMore(false);
        }
    }

    /**
     * Reloads the current tab without cache and hides the spinner right away instead of waiting
     * for the response.
     */
    @Override
    public void onRefresh() {
        if (currentTab == 1) {
            loadQuanziList(false);
            quanziSwipeLayout.setRefreshing(false);
        } else {
            loadHotList(false);
            hotSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * Queried by both footers through setLoadMoreInteface; the circle tab never pages.
     */
    @Override
    public boolean canLoadMore() {
        if (currentTab == 1) {
            return false;
        }

        return hasMore;
    }

    /**
     * Reloads both pages from the server without showing the cache first.
     */
    public void refreshAll() {
        loadHotList(false);
        loadQuanziList(false);
    }

    /**
     * Does nothing while the fragment is detached; otherwise it updates the host's badge and then
     * the local dot, which is null once onDestroyView has unbound it.
     */
    public void setMsgDotVisible(boolean visible) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).updateBbsBadge(visible);

            if (view_bbs_msg_new != null) {
                if (visible) {
                    view_bbs_msg_new.setVisibility(View.VISIBLE);
                } else {
                    view_bbs_msg_new.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Marks the first entry whose "i" equals postId as liked, then rebinds adapter position i + 1,
     * one past its list index.
     */
    public void markPostLiked(int postId) {
        JSONObject post;

        for (int i = 0; i < hotPosts.size(); i++) {
            post = hotPosts.get(i);
            if (JsonUtil.optInt(post, "i") != postId) {
                continue;
            }

            try {
                post.put("il", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            hotPosts.set(i, post);
            adapter.notifyItemChanged(i + 1);
            break;
        }
    }

    /**
     * Serves the fixed list of pre-built page views; each page view is its own key, so
     * isViewFromObject compares by identity.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Removes the page view from the container; the same instance is added back by
         * instantiateItem.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        /**
         * Adds the pre-built view at child index 0 and returns it as the page key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields, so code that runs after this, such as setMsgDotVisible, must
        // check them for null.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.iv_msg, R.id.tv_tab_hot, R.id.tv_tab_quan})
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_msg:
                openMessages();
                break;
            case R.id.tv_tab_hot:
                selectTab(0);
                break;
            case R.id.tv_tab_quan:
                selectTab(1);
                break;
            // This id is not in the @OnClick list, so it can only arrive from a view that has this
            // fragment set as its listener directly; it runs the same guarded paging as the scroll
            // listener.
            case R.id.result_load_more_main:
                loadMoreHotPosts();
                break;
        }
    }

    /**
     * Opens the message screen for a logged-in user, and the login screen otherwise; an analytics
     * event is sent on each path.
     */
    private void openMessages() {
        if (UserSession.token.isEmpty()) {
            Intent intent = new Intent(getActivity(), BeforeLoginActivity.class);
            intent.putExtra("isDefault", false);
            AnalyticsHelper.onEvent(getActivity(), "113");
            startActivity(intent);
        } else {
            startActivity(new Intent(getActivity(), BbsMsgActivity.class));
            AnalyticsHelper.onEvent(getActivity(), "48");
            getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }
}
