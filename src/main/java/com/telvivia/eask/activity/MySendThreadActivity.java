/*
 * Shows a paged, pull-to-refresh list of threads fetched from the server. onCreate binds the views
 * and connects SwipeToLoadLayout, the footer and an EndlessScrollListener to this activity. It
 * then starts the loading gif and requests the first page. loadFirstPage replaces threads and
 * switches between the loading, error, empty and list panels, while loadMore appends the next page
 * keyed by the last thread's "i". Both share threads, which the adapter is notified about, and
 * hasMore, which canLoadMore reports back to the footer.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.adapter.MySendThreadAdapter;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.swipelayoutcontrol.RefreshHeaderView;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySendThreadActivity extends BaseActivity implements com.aspsine.swipetoloadlayout.OnLoadMoreListener,
        com.aspsine.swipetoloadlayout.OnRefreshListener, LoadMoreController {
    @Bind(R.id.swipe_refresh_header)
    RefreshHeaderView swipeRefreshHeader;

    @Bind(R.id.swipe_target)
    RecyclerView recyclerview;

    @Bind(R.id.swipe_load_more_footer)
    LoadMoreFooterView swipeLoadMoreFooter;

    @Bind(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;

    @Bind(R.id.ll_wushuju)
    LinearLayout ll_wushuju;

    @Bind(R.id.activity_my_send_thread)
    LinearLayout activity_my_send_thread;

    @Bind(R.id.gif_loading)
    GifView gif_loading;

    @Bind(R.id.ll_loading)
    LinearLayout ll_loading;

    @Bind(R.id.ll_load_err)
    LinearLayout ll_load_err;

    /**
     * The same manager is handed to both the RecyclerView and the EndlessScrollListener.
     */
    public LinearLayoutManager layoutManager;

    MySendThreadAdapter adapter;

    /**
     * Starts true and is reset to true by every loadFirstPage. It turns false on a page shorter
     * than 10, on an empty page, or when loadMore finds fewer than 10 threads in all.
     */
    public boolean hasMore = true;

    /**
     * Parsed threads in display order: loadFirstPage clears and refills it, loadMore appends to
     * it, and each then notifies adapter.
     */
    public List<JSONObject> threads = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_send_thread);
        setupTranslucentStatusBar();
        // Must follow setContentView, because the binder looks views up in the inflated layout;
        // every @Bind field is null before this line.
        ButterKnife.bind(this);

        adapter = new MySendThreadAdapter(MySendThreadActivity.this);

        swipeToLoadLayout.setOnRefreshListener(MySendThreadActivity.this);
        swipeToLoadLayout.setOnLoadMoreListener(MySendThreadActivity.this);

        swipeToLoadLayout.setLoadMoreEnabled(true);
        // Zero and ten millisecond durations make the footer snap back almost at once, since
        // onLoadMore below only ends that state.
        swipeToLoadLayout.setLoadMoreCompleteDelayDuration(0);
        swipeToLoadLayout.setDefaultToLoadingMoreScrollingDuration(0);
        swipeToLoadLayout.setLoadMoreCompleteToDefaultScrollingDuration(10);
        // The footer receives this activity as its LoadMoreController, whose canLoadMore returns
        // hasMore.
        swipeLoadMoreFooter.setLoadMoreInteface(MySendThreadActivity.this);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setAdapter(adapter);
        // Reaching the end of the list calls loadMore, which is the path that actually fetches
        // further pages.
        recyclerview.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        adapter.notifyDataSetChanged();

        // Side length in pixels for the gif, derived from 70 dp for this screen and used for both
        // width and height.
        int sz = DensityUtil.dip2px(MySendThreadActivity.this, 70.0F);

        // gif图片显示
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.width = sz;
        lp.height = sz;
        gif_loading.setGifImage(R.drawable.gif_loading);
        gif_loading.setGifSize(sz, sz);
        gif_loading.startAnimation();
        gif_loading.setLayoutParams(lp);

        // Runs last so the adapter and all views are ready before any response callback touches
        // them.
        loadFirstPage();
    }

    /**
     * Pages by the last loaded thread's "i". With fewer than 10 threads the first page was already
     * short, so it clears hasMore and sends no request. With 20 threads it sends the "i" of
     * threads.get(19) together with "l" set to 10. A failed request only shows a toast.
     */
    private void loadMore() {
        final int count = threads.size();
        if(count < 10) {
            hasMore = false;
        } else {
            JSONObject lastThread = threads.get(count - 1);
            final String lastId = JsonUtil.optString(lastThread, "i");
            OkHttpUtils.post().url("http://mobileapi.app.example/eask/BBSV2?fn=myPost")
                    .addParams("l", "10")
                    .addParams("i", lastId)
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onResponse(Object response, int id) {
                            handleResponse((JSONObject)response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtil.showToast("网络请求失败");
                        }

                        public void handleResponse(JSONObject response, int id) {
                            // Only a code of 0 changes anything; any other code leaves threads and
                            // hasMore as they were.
                            int code = ResponseUtil.checkResponse(MySendThreadActivity.this, response);
                            if (code == 0) {
                                Logger.logDebugValue("BBS?fn=myPost(i="+lastId+")", response);
                                // 数据列表显示
                                JSONArray plArray = JsonUtil.optJSONArray(response, "pl");
                                // An empty or missing "pl" ends paging without notifying the
                                // adapter, since the list is unchanged.
                                if (plArray == null || plArray.length() == 0) {
                                    hasMore = false;
                                } else {
                                    // A page shorter than 10 is treated as the last one, but its
                                    // items are still appended below.
                                    if (plArray.length() < 10) hasMore = false;
                                    List<JSONObject> newThreads = parseThreads(plArray);
                                    if (newThreads != null) {
                                        threads.addAll(newThreads);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Resets hasMore before the request so that a refresh after the list has ended can page again.
     * The request omits "i", so the list starts from the top.
     */
    private void loadFirstPage() {
        hasMore = true;

        OkHttpUtils.post().url("http://mobileapi.app.example/eask/BBSV2?fn=myPost")
        .addParams("l", "10")
        .build()
        .execute(new JsonCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((JSONObject) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the error panel replaces every other panel and the refresh spinner
                // stops, while threads is left untouched.
                ll_load_err.setVisibility(View.VISIBLE);
                ll_wushuju.setVisibility(View.GONE);
                ll_loading.setVisibility(View.GONE);
                if(swipeToLoadLayout!=null){
                    swipeToLoadLayout.setVisibility(View.GONE);
                    swipeToLoadLayout.setRefreshing(false);
                }
            }

            public void handleResponse(JSONObject response, int id) {
                // The loading and error panels are hidden for every response, non-zero codes
                // included, before the empty-or-list choice below.
                ll_loading.setVisibility(View.GONE);
                ll_load_err.setVisibility(View.GONE);

                if(swipeToLoadLayout!=null){
                    swipeToLoadLayout.setRefreshing(false);
                }

                int code = ResponseUtil.checkResponse(MySendThreadActivity.this, response);
                if (code == 0) {
                    Logger.logDebugValue("BBSV2?fn=myPost", response);
                    // 数据列表显示
                    JSONArray plArray = JsonUtil.optJSONArray(response, "pl");

                    // A missing or empty "pl" shows ll_wushuju instead of the list and returns
                    // before the clear, so the old threads remain in memory.
                    if (plArray==null||plArray.length()==0){
                        ll_wushuju.setVisibility(View.VISIBLE);
                        swipeToLoadLayout.setVisibility(View.GONE);

                        return;
                    }

                    if(plArray.length()<10) hasMore = false;

                    ll_wushuju.setVisibility(View.GONE);
                    swipeToLoadLayout.setVisibility(View.VISIBLE);

                    // Clearing right before adding makes a refresh replace the list instead of
                    // appending to it.
                    threads.clear();
                    List<JSONObject> newThreads = parseThreads(plArray);
                    if (newThreads != null) {
                        threads.addAll(newThreads);
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    // A non-zero code is shown the same way as an empty result.
                    ll_wushuju.setVisibility(View.VISIBLE);
                    swipeToLoadLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns null only for a null array. Each thread is rewritten in place: a non-empty "ui" gets
     * the files host prefix, and each "imgs" entry "abc" becomes that prefix plus
     * "abc_thumb.webp". Any element that throws while being parsed, such as one that is not an
     * object, is logged and dropped. The local list shadows the field threads, so the field is not
     * touched here.
     */
    private List<JSONObject> parseThreads(JSONArray plArray) {
        if (plArray != null) {
            List<JSONObject> threads = new ArrayList<>();
            int count = plArray.length();
            for (int i = 0; i < count; ++i) {
                try {
                    JSONObject thread = plArray.getJSONObject(i);
                    String ui = JsonUtil.optString(thread, "ui");
                    if (!ui.isEmpty()) {
                        ui = "http://files.app.example/" + ui;
                        thread.put("ui", ui);
                    }
                    JSONArray imgs = JsonUtil.optJSONArray(thread, "imgs");
                    if (imgs != null) {
                        int count1 = imgs.length();
                        JSONArray newImgs = new JSONArray();
                        for (int i1 = 0; i1 < count1; ++i1) {
                            String img = imgs.getString(i1);
                            img = "http://files.app.example/" + img + "_thumb.webp";
                            newImgs.put(img);
                        }
                        thread.put("imgs", newImgs);
                    }
                    threads.add(thread);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return threads;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @OnClick(R.id.iv_back)
    public void onClick() {
        exit();
    }

    /**
     * Both back paths end here so that each gets the same left-to-right slide when the activity
     * closes.
     */
    public void exit() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public boolean canLoadMore() {
        // Returns hasMore, which the footer reads through LoadMoreController.
        return hasMore;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the first page, and its callbacks stop the refresh spinner.
        loadFirstPage();
    }


    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Only ends the swipe layout's loading-more state; no request is made here, because pages
        // come from the scroll listener's loadMore.
        swipeToLoadLayout.setLoadingMore(false);
    }

    /**
     * Passes the id and name to QuanZiActivity as the "id" and "name" extras, using the
     * right-to-left slide that mirrors exit.
     */
    public void openQuanZi(int quanZiId, String quanZiName) {
        Intent intent = new Intent(this, QuanZiActivity.class);
        intent.putExtra("id", quanZiId);
        intent.putExtra("name", quanZiName);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
