/*
 * Shows a list of JSON items fetched page by page from a list endpoint, with an ad payload and a
 * floating post button. onCreateView wires the views and starts loadList and loadAdData. loadList
 * first shows the list cached in SharedPreferences, then replaces it with the server's first page
 * and caches that, while loadMore appends further pages keyed by the last item's "i" value. The
 * items list and the hasMore, loadFailed and adData fields are public on this fragment, which is
 * handed to the adapter. Scroll state changes fade the post button in and out.
 */
package com.telvivia.eask.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.adapter.AskAdapter;
import com.telvivia.eask.activity.BeforeLoginActivity;
import com.telvivia.eask.activity.MainActivity;
import com.telvivia.eask.activity.MyZixunActivity;
import com.telvivia.eask.activity.SendAskActivity;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.Prefs;
import com.telvivia.eask.util.PregnancyDateUtils;
import com.telvivia.eask.util.ResponseUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the swipe layout's refresh and load-more callbacks and LoadMoreController, whose
 * canLoadMore answer comes straight from hasMore.
 */
public class AskFragment extends LazyLoadFragment implements View.OnClickListener, com.aspsine.swipetoloadlayout.OnLoadMoreListener,
        com.aspsine.swipetoloadlayout.OnRefreshListener, LoadMoreController {
    @Bind(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    @Bind(R.id.swipe_target)
    RecyclerView recyclerview;
    @Bind(R.id.tv_my_ask)
    TextView tv_my_ask;
    @Bind(R.id.view_my_ask_new)
    View view_my_ask_new;
    @Bind(R.id.swipe_load_more_footer)
    LoadMoreFooterView loadMoreFooterView;
    @Bind(R.id.img_ask_post)
    ImageView img_ask_post;
    /**
     * Last ad response, either parsed from the same day's cache or received from the server; null
     * until one of those succeeds.
     */
    public JSONObject adData;
    private View rootView;

    /**
     * Number of items asked for per request; a page shorter than this is taken as the last one.
     */
    public int pageSize = 10;

    /**
     * Rows shown by the list: replaced as a whole by bindList and extended by loadMore.
     */
    public List<JSONObject> items = new ArrayList<JSONObject>();

    AskAdapter adapter;
    SharedPreferences preferences;
    public LinearLayoutManager layoutManager;
    ObjectAnimator alphaAnimator;
    /**
     * Holds only SCROLL_STATE_IDLE or SCROLL_STATE_SETTLING, because the listener folds every
     * non-idle state into SETTLING; the starting value 0 equals SCROLL_STATE_IDLE.
     */
    int scrollState = 0;

    /**
     * Set back to true by loadList and cleared when a page comes back short, empty or without a
     * list.
     */
    public boolean hasMore = true;
    /**
     * Guards loadMore so only one page request runs at a time; both request callbacks clear it.
     */
    private boolean isLoading = false;
    /**
     * Set when a page request errors and reset when a new page request starts.
     */
    public boolean loadFailed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must follow inflation and come before any use of the @Bind fields below.
        rootView = inflater.inflate(R.layout.fragment_ask, container, false);
        ButterKnife.bind(this, rootView);
        adapter = new AskAdapter(this);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        swipeToLoadLayout.setLoadMoreEnabled(true);
        // The footer asks this fragment, as LoadMoreController, whether more can be loaded.
        loadMoreFooterView.setLoadMoreInteface(this);
        // These zero and short durations make the layout's own load-more state end almost at once;
        // pages are fetched through the scroll listener instead.
        swipeToLoadLayout.setLoadMoreCompleteDelayDuration(0);
        swipeToLoadLayout.setDefaultToLoadingMoreScrollingDuration(0);
        swipeToLoadLayout.setLoadMoreCompleteToDefaultScrollingDuration(10);
        layoutManager = new LinearLayoutManager(getActivity());
        // 1 is LinearLayoutManager.VERTICAL.
        layoutManager.setOrientation(1);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setAdapter(adapter);

        // The listener calls onLoadMore as the list nears its end; loadMore itself ignores calls
        // while a request runs or once the last page is reached.
        EndlessScrollListener scrollListener = new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore() {
                loadMore();
            }

        };
        // 滚动时淡化发起咨询按钮，停止滚动时恢复
        scrollListener.setOnScrollStateListener(new EndlessScrollListener.OnScrollStateListener() {

            @Override
            public void onScrollStateChanged(int newState) {
                // Folding DRAGGING and SETTLING into one value makes a drag followed by a fling a
                // single change, so the fade is not restarted.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    newState = RecyclerView.SCROLL_STATE_SETTLING;
                }
                // Repeats of the same folded state are ignored, so each fade starts once per
                // transition.
                if (scrollState == newState) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollState = RecyclerView.SCROLL_STATE_IDLE;
                    if (alphaAnimator != null) {
                        alphaAnimator.cancel();
                    }
                    // The button is shown only when the first visible position is past 1; for
                    // example, stopping at position 2 fades it from its current alpha up to 1 over
                    // one second, while at 0 or 1 it is hidden.
                    if (layoutManager.findFirstVisibleItemPosition() > 1) {
                        img_ask_post.setVisibility(View.VISIBLE);
                        // Starting from the current alpha lets a new fade pick up where a
                        // cancelled one stopped instead of jumping.
                        float beforeAlpha = img_ask_post.getAlpha();
                        alphaAnimator = ObjectAnimator.ofFloat(img_ask_post, "alpha",
                                new float[]{beforeAlpha, 1f});
                        alphaAnimator.setDuration(1000);
                        alphaAnimator.start();
                    } else {
                        img_ask_post.setVisibility(View.GONE);
                    }
                } else {
                    scrollState = RecyclerView.SCROLL_STATE_SETTLING;
                    if (alphaAnimator != null) {
                        alphaAnimator.cancel();
                    }
                    // While scrolling past position 1 the button dims toward 0.2 over 600 ms.
                    if (layoutManager.findFirstVisibleItemPosition() > 1) {
                        img_ask_post.setVisibility(View.VISIBLE);
                        float beforeAlpha = img_ask_post.getAlpha();
                        alphaAnimator = ObjectAnimator.ofFloat(img_ask_post, "alpha",
                                new float[]{beforeAlpha, 0.2f});
                        alphaAnimator.setDuration(600);
                        alphaAnimator.cancel();
                        alphaAnimator.start();
                    } else {
                        img_ask_post.setVisibility(View.GONE);
                    }
                }

            }
        });
        img_ask_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSendAsk();
            }
        });
        // The same listener drives both paging and the button fade.
        recyclerview.setOnScrollListener(scrollListener);
        adapter.notifyDataSetChanged();
        preferences = getActivity().getSharedPreferences("eask", Context.MODE_PRIVATE);
        // loadList binds the cached list first, so rows appear before the network answers.
        loadList();
        loadAdData();
        //设置咨询列表上次加载的时间
        Prefs.putLong("ask_last_time", System.currentTimeMillis());
        return rootView;
    }

    @Override
    @OnClick(R.id.tv_my_ask)
    public void onClick(View v) {
        // result_load_more_main is not bound in this class; it reaches this method only if some
        // other view sets this fragment as its click listener.
        switch (v.getId()) {
            case R.id.tv_my_ask:
                openMyZixun();
                break;
            case R.id.result_load_more_main:
                loadMore();
                break;
        }
    }

    /**
     * 我的咨询
     */
    public void openMyZixun() {
        // The new-item dot and the main screen's badge are cleared before navigating, whether or
        // not the user is logged in.
        setNewAskIndicator(false);
        // An empty token sends the user to BeforeLoginActivity instead; UserSession.token must not
        // be null here.
        if (UserSession.token.isEmpty()) {
            Intent intent = new Intent(getActivity(), BeforeLoginActivity.class);
            intent.putExtra("isDefault", false);
            AnalyticsHelper.onEvent(getActivity(), "113");
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), MyZixunActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(
                    R.anim.in_from_right,
                    R.anim.out_to_left);
            AnalyticsHelper.onEvent(getActivity(), "45");
        }
    }

    /**
     * 发起咨询
     */
    public void openSendAsk() {
        // Same login check as openMyZixun, but the logged-out path starts the activity through the
        // host activity.
        if (UserSession.token.isEmpty()) {
            Intent intent = new Intent(getActivity(), BeforeLoginActivity.class);
            intent.putExtra("isDefault", false);
            AnalyticsHelper.onEvent(getActivity(), "113");
            getActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), SendAskActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(
                    R.anim.in_from_right,
                    R.anim.out_to_left);
            AnalyticsHelper.onEvent(getActivity(), "43");
        }
    }

    private void loadAdData() {
        preferences = getActivity().getSharedPreferences("eask", Context.MODE_PRIVATE);
        // now holds the day as yyyy-MM-dd, so a cached ad is reused for every call during that day
        // and refetched on the first call of the next day.
        final String now = PregnancyDateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        String lastTime = preferences.getString("zixun_ad_time", "");
        // 当天已缓存广告时直接使用缓存
        if(!lastTime.isEmpty() && now.equals(lastTime)){
            String data = preferences.getString("zixun_ad_data", "");
            if(!data.isEmpty()){
                try {
                    // A parse failure leaves adData unchanged; if it is still null the code falls
                    // through to a network request.
                    adData = new JSONObject(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(adData != null){
                    adapter.notifyItemChanged(0);
                    return;
                }
            }
        }
        if(true){
            // 获取广告数据
            OkHttpUtils.post()
                    .url("http://api.example/eask/Question?fn=ad")
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onResponse(JSONObject response, int id) {
                            // Only a result of 0 from checkResponse counts as success; anything
                            // else is just logged.
                            if (ResponseUtil.checkResponse(getActivity(), response) == 0) {
                                JSONArray items = JsonUtil.optJSONArray(response, "l");
                                if(items != null){
                                    // 加入图片地址前缀
                                    try {
                                        int itemCount = items.length();
                                        // Each entry's "i" gets the file host prefixed; an entry
                                        // that throws keeps its old value and the loop goes on
                                        // with the rest.
                                        for(int i = 0; i < itemCount; i++){
                                            try {
                                                items.getJSONObject(i).put("i", "http://files.example/"
                                                        + items.getJSONObject(i).getString("i"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // The "l" array was changed in place, so this put stores
                                        // the same array object again.
                                        response.put("l", items);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // adData is replaced even when "l" was missing, so the cache
                                // stores whatever the server sent.
                                adData = response;
                                //缓存广告内容
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("zixun_ad_data", adData.toString());
                                // Saving the date next to the data is what lets a later call on
                                // the same day skip the request.
                                editor.putString("zixun_ad_time", now);
                                // commit writes the preferences synchronously on this callback's
                                // thread.
                                editor.commit();
                                // 绑定数据到UI
                                adapter.notifyItemChanged(0);
                            } else {
                                Logger.logDebug("Question?fn=ad-->err", response.toString());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger.logDebug("Question?fn=ad", e.toString());
                        }
                    });
        }
    }

    /**
     * Returns null when the response has no "l" array, otherwise its objects in order; an entry
     * that throws is left out. With padImages, a non-empty "ui" gets the file prefix and each
     * "imgs" value v becomes the prefix, then v, then "_thumb.webp". These changes are made on the
     * objects inside the response itself.
     */
    private List<JSONObject> parseItems(JSONObject response, boolean padImages){
        List<JSONObject> list = null;
        JSONArray items = JsonUtil.optJSONArray(response, "l");
        if(items != null){
            list = new ArrayList<JSONObject>();
            int itemCount = items.length();
            for(int i = 0; i < itemCount; i++){
                try {
                    JSONObject item = items.getJSONObject(i);
                    if(padImages){
                        // 加入图片地址前缀
                        String userIcon = JsonUtil.optString(item, "ui");
                        if(!userIcon.isEmpty()){
                            item.put("ui", "http://files.example/" + userIcon);
                        }
                        JSONArray imageUrls = JsonUtil.optJSONArray(item, "imgs");
                        if(imageUrls != null){
                            int imageCount = imageUrls.length();
                            // imgs is swapped for a new array holding the prefixed values.
                            JSONArray newImageUrls = new JSONArray();
                            for(int j = 0; j < imageCount; j++){
                                newImageUrls.put("http://files.example/" + imageUrls.getString(j) +
                                        "_thumb.webp");
                            }
                            item.put("imgs", newImageUrls);
                        }
                    }
                    list.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Fewer than pageSize items means the last page was already reached, so no request is made;
     * for example, with 7 items and pageSize 10, hasMore becomes false. Otherwise the request asks
     * for pageSize items after the last item's "i" value, along with the session's userType and
     * babyBirth.
     */
    private void loadMore() {
        if (!isLoading) {
            int size = items.size();
            // This check also means items.get(size - 1) never runs on an empty list.
            if (size < pageSize) {
                hasMore = false;
                return;
            }
            isLoading = true;
            loadFailed = false;
            // The last adapter position is redrawn after the flags change.
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            OkHttpUtils.post().url("http://api.example/eask/Question?fn=list")
                    .addParams("l", "" + pageSize)
                    .addParams("i", JsonUtil.optString(items.get(size - 1), "i"))
                    .addParams("s", "" + UserSession.userType)
                    .addParams("b", "" + UserSession.babyBirth)
                    .build()
                    .execute(new JsonCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Clearing isLoading lets a later scroll try the same page again.
                            isLoading = false;
                            loadFailed = true;
                            adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        }

                        @Override
                        public void onResponse(JSONObject response, int id) {
                            // isLoading is cleared before the status check, so a non-zero status
                            // also allows the next attempt, without setting loadFailed.
                            isLoading = false;
                            Logger.logDebug("Question?fn=list", response.toString());
                            if (ResponseUtil.checkResponse(getActivity(), response) == 0) {
                                List<JSONObject> newItems = parseItems(response, true);
                                if(newItems != null){
                                    // A short page, for example 4 of 10, still appends its items
                                    // but ends paging.
                                    if(newItems.size() < pageSize){
                                        hasMore = false;
                                    }
                                    items.addAll(newItems);
                                } else {
                                    hasMore = false;
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    /**
     * An empty or unreadable cache makes the JSONObject constructor throw; the exception is caught
     * and the list stays as it was. The stored response already holds prefixed URLs, so it is
     * bound without padding.
     */
    private void loadCachedList(){
        if(preferences == null){
            preferences = getActivity().getSharedPreferences("eask", Context.MODE_PRIVATE);
        }
        String listData = preferences.getString("ask_last_data", "");
        // 绑定数据到UI
        try {
            bindList(new JSONObject(listData), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取咨询列表
     */
    public void loadList() {
        // Resetting the flags lets paging start again after a refresh.
        hasMore = true;
        loadFailed = false;
        loadCachedList();
        // The first page is requested with only the page size and no "i" cursor.
        OkHttpUtils.post()
                .url("http://api.example/eask/Question?fn=list")
                .addParams("l", "" + pageSize)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject response, int id) {
                        Logger.logDebugValue("Question?fn=list", response);
                        if (ResponseUtil.checkResponse(getActivity(), response) == 0) {
                            // 绑定数据到UI
                            bindList(response, true);
                            //缓存列表
                            if(preferences == null){
                                preferences = getActivity().getSharedPreferences("eask", Context.MODE_PRIVATE);
                            }
                            // The response is saved after bindList has added the URL prefixes in
                            // place, which is why loadCachedList binds it without padding.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("ask_last_data", response.toString());
                            editor.commit();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the cache is bound again; bindList clears items first, so
                        // rows added by loadMore are dropped.
                        loadCachedList();
                    }
                });
    }

    /**
     * Clears items first, so a response without "l" leaves the list empty.
     */
    protected void bindList(JSONObject response, boolean bindImages) {
        items.clear();
        List<JSONObject> newItems = parseItems(response, bindImages);
        if(newItems != null){
            items.addAll(newItems);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields filled by the ViewBinder.
        ButterKnife.unbind(this);
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // 界面刷新统计
        AnalyticsHelper.onEvent(getActivity(), "42");
        loadList();
        loadAdData();
        // The refresh indicator is turned off on the view's next message pass, not when the
        // requests finish.
        swipeToLoadLayout.post(new Runnable() {

            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(false);
            }
        });
    }

    // 上拉加载时直接结束加载状态
    @Override
    public void onLoadMore() {
        // The layout's own load-more state is ended at once; pages are fetched through the scroll
        // listener instead.
        swipeToLoadLayout.setLoadingMore(false);
    }

    /**
     * Does nothing while detached from an activity; otherwise the host activity must be a
     * MainActivity for the cast to succeed.
     */
    public void setNewAskIndicator(boolean flag) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).updateAskBadge(flag);
            if (flag) {
                view_my_ask_new.setVisibility(View.VISIBLE);
            } else {
                view_my_ask_new.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean canLoadMore() {
        // A failed request leaves hasMore unchanged, so the footer still reports more to load.
        return hasMore;
    }
}
