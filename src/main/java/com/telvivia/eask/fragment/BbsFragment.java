package com.telvivia.eask.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.b.l;
import android.support.v4.view.ViewPager;
import android.support.v4.view.aa;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.af;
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
import com.telvivia.eask.common.CityConstants;
import com.telvivia.eask.control.HackyViewPager;
import com.telvivia.eask.callback.JsonResponseCallback;
import com.telvivia.eask.callback.ScoreTaskCallback;
import com.telvivia.eask.util.EventStatistics;
import com.telvivia.eask.util.JsonUtils;
import com.telvivia.eask.util.LogUtils;
import com.telvivia.eask.util.ResultChecker;
import com.telvivia.eask.util.ShareHelper;
import com.telvivia.eask.util.TextEscaper;
import com.telvivia.eask.util.ToastUtils;
import com.telvivia.eask.util.WindowUtils;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreListener;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BbsFragment extends l implements com.aspsine.swipetoloadlayout.a_2, com.aspsine.swipetoloadlayout.b_2, LoadMoreListener {

    public int pageSize = 10;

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

    private int currentTab = 0;

    RecyclerView newRecyclerView, jingRecyclerView;
    private BbsFragment.ViewPagerAdapter pagerAdapter;
    private List<View> pageViews = new ArrayList<View>();

    PopupWindow sharePopup;
    LoadMoreFooterView newLoadMoreFooter, jingLoadMoreFooter;

    public List<JSONObject> adThreads = new ArrayList<JSONObject>();

    public LinearLayoutManager newLayoutManager, jingLayoutManager;


    private boolean loadingNew = false;
    private boolean loadingJing = false;

    private Handler handler = new Handler();

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
    }

    @Override
    public View a(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bbs, container, false);
        ButterKnife.bind(this, rootView);

        viewPager = (HackyViewPager) rootView.findViewById(R.id.hackyViewPager);
        newPageView = LayoutInflater.from(d()).inflate(R.layout.item_bbs_fragment, null, false);
        newSwipeLayout = (SwipeToLoadLayout) newPageView.findViewById(R.id.swipeToLoadLayout);
        newLoadMoreFooter = (LoadMoreFooterView) newPageView.findViewById(R.id.swipe_load_more_footer);
        newRecyclerView = (RecyclerView) newPageView.findViewById(R.id.swipe_target);

        newSwipeLayout.setOnRefreshListener(this);
        newSwipeLayout.setLoadMoreEnabled(true);
        newLoadMoreFooter.setLoadMoreInteface(this);
        newSwipeLayout.setOnLoadMoreListener(this);
        newSwipeLayout.setLoadMoreCompleteDelayDuration(0);
        newSwipeLayout.setDefaultToLoadingMoreScrollingDuration(0);
        newSwipeLayout.setLoadMoreCompleteToDefaultScrollingDuration(10);


        newLayoutManager = new LinearLayoutManager(d());
        newLayoutManager.b(LinearLayoutManager.VERTICAL);
        newRecyclerView.setLayoutManager(newLayoutManager);
        newRecyclerView.setItemAnimator(new af());
        newAdapter = new BbsNewAdapter(this);
        newRecyclerView.setAdapter(newAdapter);
        newRecyclerView.setOnScrollListener(new LoadMoreScrollListener(newLayoutManager) {
            @Override
            public void onLoadMore() {
                loadMoreNew();
            }
        });


        jingPageView = LayoutInflater.from(d()).inflate(R.layout.item_bbs_fragment, null, false);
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


        jingLayoutManager = new LinearLayoutManager(d());
        jingLayoutManager.b(LinearLayoutManager.VERTICAL);
        jingRecyclerView.setLayoutManager(jingLayoutManager);
        jingRecyclerView.setItemAnimator(new af());
        jingAdapter = new BbsJingAdapter(this);
        jingRecyclerView.setAdapter(jingAdapter);
        jingRecyclerView.setOnScrollListener(new LoadMoreScrollListener(jingLayoutManager) {
            @Override
            public void onLoadMore() {
                loadMoreJing();
            }
        });


        pageViews.add(newPageView);
        pageViews.add(jingPageView);
        pagerAdapter = new BbsFragment.ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);

        viewPager.setOnPageChangeListener(new ViewPager.f() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void a(int position) {
                switchTab(position);
            }

            @Override
            public void b(int state) {

            }
        });


        refreshNew();
        refreshJing();

        return rootView;
    }

    private void loadAd() {

        com.d.a.a.a_2.e().a("http://mobileapi.app.example/api/BBS?fn=ad").a()
                .b(new JsonResponseCallback() {
                    @Override
                    public void a(b.e call, Exception e, int id) {
                        loadCachedAd();
                    }

                    @Override
                    public void a(JSONObject response, int id) {
                        LogUtils.logJson("initDataAd", response);
                        int retCode = ResultChecker.check(BbsFragment.this.d(), response);
                        if (retCode == 0) {
                            JSONArray data = JsonUtils.getJSONArray(response, "tl");
                            if (data != null && data.length() > 0) {
                                adThreads = parseList(data, true);
                            }

                            newAdapter.c();
                            jingAdapter.c();
                            saveString("bbs_ad_data", response.toString());
                        } else {

                            loadCachedAd();

                        }


                    }
                });
    }

    protected void loadCachedAd() {
        String cachedString2 = getString2("bbs_ad_data");

        if (!cachedString2.isEmpty()) {

            try {
                JSONObject cached = new JSONObject(cachedString2);

                JSONArray data = JsonUtils.getJSONArray(cached, "tl");

                if (data != null && data.length() > 0) {
                    adThreads = parseList(data, false);
                }

                newAdapter.c();
                jingAdapter.c();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //帖子的 "cn" 计数加一并刷新该项
    public void incrementReplyCount(int threadId) {


        if (currentTab == 0) {
            for (int i = 0; i < newThreads.size(); i++) {
                JSONObject thread = newThreads.get(i);
                int tid = JsonUtils.getInt(thread, "i");


                if (tid == threadId) {
                    int currentCount = JsonUtils.getInt(thread, "cn");
                    ++currentCount;
                    try {
                        thread.put("cn", currentCount);
                        newThreads.set(i, thread);
                        if (adThreads.size() > 0) {
                            newAdapter.c(i + 1);
                        } else {
                            newAdapter.c(i);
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
                int tid = JsonUtils.getInt(thread, "i");


                if (tid == threadId) {
                    int currentCount = JsonUtils.getInt(thread, "cn");
                    ++currentCount;
                    try {
                        thread.put("cn", currentCount);
                        jingThreads.set(i, thread);
                        if (adThreads.size() > 0) {
                            jingAdapter.c(i + 1);
                        } else {
                            jingAdapter.c(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
            }
        }


    }

    protected void saveString(String key, String body) {
        SharedPreferences preferences = d().getSharedPreferences("eask", d().MODE_PRIVATE);
        //存入数据
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, body);
        editor.commit();
    }

    protected String getString2(String key) {
        SharedPreferences preferences = d().getSharedPreferences("eask", d().MODE_PRIVATE);
        //读取数据
        return preferences.getString(key, "");
    }

    @Override
    public boolean hasMore() {

        return viewPager.getCurrentItem() == 0 ? hasMoreNew : hasMoreJing;
    }

    @Override
    public void b_() {
        if (currentTab == 0) {
            newSwipeLayout.setLoadingMore(false);
        } else {
            jingSwipeLayout.setLoadingMore(false);
        }
    }


    @Override
    public void o() {
        super.o();
        ButterKnife.unbind(this);
    }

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

    private void switchTab(int pos) {

        if (currentTab != pos) {
            switch (pos) {
                case 0:
                    currentTab = 0;
                    tvTabNew.setTextColor(e().getColor(R.color.white));
                    tvTabNew.setBackground(e().getDrawable(R.drawable.bg_bbs_nav_select));
                    tvTabJing.setTextColor(e().getColor(R.color.bbs_top_default));
                    tvTabJing.setBackgroundColor(e().getColor(R.color.colorPrimary));
                    viewPager.setCurrentItem(0);
                    break;

                case 1:
                    currentTab = 1;
                    tvTabNew.setTextColor(e().getColor(R.color.bbs_top_default));
                    tvTabNew.setBackgroundColor(e().getColor(R.color.colorPrimary));
                    tvTabJing.setTextColor(e().getColor(R.color.white));
                    tvTabJing.setBackground(e().getDrawable(R.drawable.bg_bbs_nav_select));
                    viewPager.setCurrentItem(1);
                    break;
            }
        }

    }

    private void openMessages() {
        showMsgDot(false);

        if (CityConstants.token.isEmpty()) {
            Intent intent = new Intent(d(), BeforeLoginActivity.class);
            intent.putExtra("isDefault", false);

            EventStatistics.onEvent(d(), "113");
            a(intent);

        } else {
            Intent intent = new Intent(d(), BbsMsgActivity.class);
            a(intent);

            EventStatistics.onEvent(d(), "48");

            d().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }

    }

    private void openPublish() {
        if (CityConstants.token.isEmpty()) {
            Intent intent = new Intent(d(), BeforeLoginActivity.class);
            intent.putExtra("isDefault", false);

            EventStatistics.onEvent(d(), "113");
            a(intent);

        } else {
            Intent intent = new Intent(d(), SendThreadActivity.class);
            a(intent);

            d().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            EventStatistics.onEvent(d(), "53");
        }


    }

    private void loadMoreNew() {

        if (loadingNew || !hasMoreNew) {
            return;
        }

        loadingNew = true;


        String lastId = "";

        if (newThreads.size() > 0) {
            int lastThreadId = JsonUtils.getInt(newThreads.get(newThreads.size() - 1), "i");
            if (lastThreadId != -1) {
                lastId = lastThreadId + "";
            }
        }


        com.d.a.a.a_2.e().a("http://mobileapi.app.example/api/BBS?fn=index")
                .a("token", CityConstants.token)
                .a("t", "0")
                .a("l", pageSize + "")
                .a("s", CityConstants.paramS + "")
                .a("b", CityConstants.paramB + "")
                .a("i", lastId)
                .a()
                .b(new JsonResponseCallback() {

                    @Override
                    public void a(b.e call, Exception e, int id) {
                        loadingNew = false;
                        ToastUtils.show(BbsFragment.this.d(), "加载更多数据失败");

                    }

                    @Override
                    public void a(JSONObject response, int id) {
                        loadingNew = false;
                        LogUtils.logJson("BBS?fn=index", response);
                        int retCode = ResultChecker.check(BbsFragment.this.d(), response);
                        if (retCode == 0) {

                            JSONArray pl = JsonUtils.getJSONArray(response, "pl");
                            if (pl != null && pl.length() != 0) {
                                //HAVE WE REACHED THE END?
                                if (pl.length() < pageSize) {
                                    hasMoreNew = false;
                                }

                                List<JSONObject> moreData = parseThreadList(pl, true);
                                if (moreData != null) {
                                    newThreads.addAll(moreData);
                                }
                            } else {

                                hasMoreNew = false;


                            }

                            newAdapter.c();
                        }
                    }

                });

    }

    private void loadMoreJing() {
        if (loadingJing || !hasMoreJing) {
            return;
        }

        loadingJing = true;


        String lastId = "";

        if (jingThreads.size() > 0) {
            int lastThreadId = JsonUtils.getInt(jingThreads.get(jingThreads.size() - 1), "i");
            if (lastThreadId != -1) {
                lastId = lastThreadId + "";
            }
        }


        com.d.a.a.a_2.e().a("http://mobileapi.app.example/api/BBS?fn=index")
                .a("token", CityConstants.token)
                .a("t", "1")
                .a("l", pageSize + "")
                .a("s", CityConstants.paramS + "")
                .a("b", CityConstants.paramB + "")
                .a("i", lastId)
                .a()
                .b(new JsonResponseCallback() {

                    @Override
                    public void a(b.e call, Exception e, int id) {
                        loadingJing = false;
                        ToastUtils.show(BbsFragment.this.d(), "加载更多数据失败");

                    }

                    @Override
                    public void a(JSONObject response, int id) {
                        loadingJing = false;
                        LogUtils.logJson("BBS?fn=index", response);
                        int retCode = ResultChecker.check(BbsFragment.this.d(), response);
                        if (retCode == 0) {

                            JSONArray pl = JsonUtils.getJSONArray(response, "pl");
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

                            jingAdapter.c();
                        }
                    }

                });

    }

    public void refreshNew() {
        loadAd();

        hasMoreNew = true;

        com.d.a.a.a_2.e().a("http://mobileapi.app.example/api/BBS?fn=index")
                .a("token", CityConstants.token)
                .a("t", "0")
                .a("s", CityConstants.paramS + "")
                .a("b", CityConstants.paramB + "")
                .a("l", pageSize + "")
                .a("r", new Date().getTime() + "")
                .a()
                .b(new JsonResponseCallback() {

                    @Override
                    public void a(b.e call, Exception e, int id) {
                        newSwipeLayout.setVisibility(View.VISIBLE);
                        String cachedString2 = getString2("bbs_default_new");
                        try {
                            newThreads.clear();
                            JSONObject cached = new JSONObject(cachedString2);

                            JSONArray pl = JsonUtils.getJSONArray(cached, "pl");

                            List<JSONObject> alist = null;

                            if (pl != null && pl.length() > 0) {
                                alist = parseThreadList(pl, false);
                            }

                            if (alist != null && alist.size() > 0) {
                                newThreads.addAll(alist);
                                newAdapter.c();
                            }


                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void a(final JSONObject response, int id) {
                        LogUtils.logJson("BBS?fn=index", response);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int retCode = ResultChecker.check(BbsFragment.this.d(), response);
                                if (retCode == 0) {


                                    newThreads.clear();
                                    JSONArray pl = JsonUtils.getJSONArray(response, "pl");

                                    List<JSONObject> alist = null;

                                    if (pl != null && pl.length() > 0) {
                                        alist = parseThreadList(pl, true);
                                    }

                                    if (alist != null && alist.size() > 0) {
                                        newThreads.addAll(alist);
                                    }

                                    newAdapter.c();

                                    saveString("bbs_default_new", response.toString());

                                }
                            }
                        }, 200);
                    }

                });

        EventStatistics.onEvent(d(), "46");
    }

    private List<JSONObject> parseList(JSONArray data, boolean shouldParseImageUrl) {
        List<JSONObject> ret = new ArrayList<JSONObject>();
        int adLength = data.length();
        for (int i = 0; i < adLength; i++) {

            try {
                JSONObject item = data.getJSONObject(i);
                if (shouldParseImageUrl) {
                    String imgUrl = "http://img.app.example/" + JsonUtils.getString(item, "img");

                    item.put("img", imgUrl);
                }
                ret.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public void refreshJing() {
        hasMoreJing = true;
        loadAd();
        com.d.a.a.a_2.e().a("http://mobileapi.app.example/api/BBS?fn=index")
                .a("token", CityConstants.token)
                .a("t", "1")
                .a("s", CityConstants.paramS + "")
                .a("b", CityConstants.paramB + "")
                .a("l", pageSize + "")
                .a("r", new Date().getTime() + "")
                .a()
                .b(new JsonResponseCallback() {

                    @Override
                    public void a(b.e call, Exception e, int id) {
                        jingSwipeLayout.setVisibility(View.VISIBLE);

                        jingThreads.clear();

                        String cachedString2 = getString2("bbs_default_jing");
                        try {
                            JSONObject cached = new JSONObject(cachedString2);

                            JSONArray pl = JsonUtils.getJSONArray(cached, "pl");

                            List<JSONObject> alist = null;

                            if (pl != null && pl.length() > 0) {
                                alist = parseThreadList(pl, false);
                            }

                            if (alist != null && alist.size() > 0) {
                                jingThreads.addAll(alist);
                                jingAdapter.c();
                            }

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void a(final JSONObject response, int id) {
                        LogUtils.logJson("BBS?fn=index", response);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int retCode = ResultChecker.check(BbsFragment.this.d(), response);
                                if (retCode == 0) {


                                    jingThreads.clear();
                                    JSONArray pl = JsonUtils.getJSONArray(response, "pl");

                                    List<JSONObject> alist = null;

                                    if (pl != null && pl.length() > 0) {
                                        alist = parseThreadList(pl, true);
                                    }

                                    if (alist != null && alist.size() > 0) {
                                        jingThreads.addAll(alist);
                                        jingAdapter.c();
                                    }

                                    saveString("bbs_default_jing", response.toString());
                                }
                            }
                        }, 200);
                    }

                });

        EventStatistics.onEvent(d(), "47");
    }


    private List<JSONObject> parseThreadList(JSONArray data, boolean mergeSqureImageSuffix) {
        List<JSONObject> alist = null;

        if (data != null) {
            alist = new ArrayList<JSONObject>();

            int length = data.length();

            for (int i = 0; i < length; i++) {
                try {
                    JSONObject threadObject = data.getJSONObject(i);

                    if (mergeSqureImageSuffix) {
                        JsonUtils.getInt(threadObject, "s");
                        String ui = JsonUtils.getString(threadObject, "ui");

                        if (!ui.isEmpty()) {
                            threadObject.put("ui", "http://img.app.example/" + ui);
                        }

                        JSONArray imgs = JsonUtils.getJSONArray(threadObject, "imgs");

                        if (imgs != null) {
                            int imgLength = imgs.length();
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

    @Override
    public void d_() {
        if (currentTab == 0) {
            refreshNew();
            newSwipeLayout.setRefreshing(false);
        } else {
            refreshJing();
            jingSwipeLayout.setRefreshing(false);
        }
    }

    public class ViewPagerAdapter extends aa {
        //界面列表
        List<View> pageViews;

        public ViewPagerAdapter(List<View> pageViews2) {
            pageViews = pageViews2;
        }

        @Override
        public boolean a(View view, Object object) {
            return view == object;
        }

        @Override
        public int b() {
            return pageViews.size();
        }

        @Override
        public void a(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object a(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }
    }

    public void showMsgDot(boolean isTrue) {
        ((MainActivity) d()).showBbsMsgDot(isTrue);

        if (isTrue) {
            view_bbs_msg_new.setVisibility(View.VISIBLE);
        } else {
            view_bbs_msg_new.setVisibility(View.GONE);
        }
    }

    public void submitScoreTask(int taskType) {
        com.d.a.a.a_2.e()
                .a("http://mobileapi.app.example/api/Score?fn=task")
                .a("token", CityConstants.token)
                .a("t", taskType + "")
                .a()
                .b(new ScoreTaskCallback());
    }

    private void shareQQ(String url, String title, String description, String imgUrl) {
        submitScoreTask(2);
        shareHelper.shareToQQ(url, title, TextEscaper.escape(description), imgUrl);
    }

    private void shareWeChat(int target, String url, String title, String description, String imgUrl) {
        submitScoreTask(2);
        shareHelper.shareToWeChat(target, url, title, TextEscaper.escape(description), imgUrl);
    }

    ShareHelper shareHelper = null;
//分享弹窗

    public void showSharePopup(final String url, final String title, String description, final String imgUrl) {


        if (shareHelper == null) {
            shareHelper = new ShareHelper(d());
        }

        if (description.length() > 80) {
            description = description.substring(0, 78) + "..";
        }

        final String shortDescription = description;
        View sharePopup1 = LayoutInflater.from(d()).inflate(R.layout.pop_menu_share_copy, null, false);
        sharePopup = new PopupWindow(sharePopup1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) sharePopup1.findViewById(R.id.tv_copy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) d().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", url);
                clipboard.setPrimaryClip(clip);
                ToastUtils.showMessage("链接已复制到剪贴板");

                sharePopup.dismiss();

                EventStatistics.onEvent(d(), "66");
            }
        });

        TextView tvWx = (TextView) sharePopup1.findViewById(R.id.tv_weixin);
        TextView tvWxQ = (TextView) sharePopup1.findViewById(R.id.tv_pyq);

        tvWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                shareWeChat(0, url, title, shortDescription, imgUrl);

                sharePopup.dismiss();
                EventStatistics.onEvent(d(), "62");
            }
        });
        tvWxQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                shareWeChat(1, url, title, shortDescription, imgUrl);

                sharePopup.dismiss();
                EventStatistics.onEvent(d(), "63");
            }
        });


        ((TextView) sharePopup1.findViewById(R.id.tv_qq)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                shareQQ(url, title, shortDescription, imgUrl);

                sharePopup.dismiss();
                EventStatistics.onEvent(d(), "65");
            }
        });
        ((TextView) sharePopup1.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setFocusable(true);
        sharePopup.setOutsideTouchable(true);

        WindowUtils.setBackgroundAlpha(d(), 0.8f);

        sharePopup.setAnimationStyle(R.style.popwin_anim_style);
        sharePopup.showAtLocation(ll_main, Gravity.BOTTOM, 0, 0);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {


                WindowUtils.setBackgroundAlpha(d(), 1.0f);
            }
        });
    }


    //帖子的 "ln" 计数加一, 标记 "il", 并刷新该项
    public void incrementLikeCount(int threadId) {


        if (currentTab == 0) {

            for (int i = 0; i < newThreads.size(); i++) {
                JSONObject thread = newThreads.get(i);
                int tid = JsonUtils.getInt(thread, "i");


                if (tid == threadId) {
                    int currentCount = JsonUtils.getInt(thread, "ln");
                    ++currentCount;
                    try {
                        thread.put("ln", currentCount);
                        thread.put("il", true);

                        newThreads.set(i, thread);
                        if (adThreads.size() > 0) {
                            newAdapter.c(i + 1);
                        } else {
                            newAdapter.c(i);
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
                int tid = JsonUtils.getInt(thread, "i");


                if (tid == threadId) {
                    int currentCount = JsonUtils.getInt(thread, "ln");
                    ++currentCount;

                    try {
                        thread.put("ln", currentCount);
                        thread.put("il", true);

                        jingThreads.set(i, thread);
                        if (adThreads.size() > 0) {
                            jingAdapter.c(i + 1);
                        } else {
                            jingAdapter.c(i);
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

        newThreads.add(0, data);
        newAdapter.c();
    }
}
