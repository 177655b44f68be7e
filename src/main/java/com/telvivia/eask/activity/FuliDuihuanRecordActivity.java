/*
 * Lists the user's past benefit exchanges, fetched in pages from the history request and appended
 * to records. onCreate sets up the vertical RecyclerView, starts the loading GIF and calls
 * loadFirstPage, which decides between the list and the empty panel. Scrolling near the end
 * triggers loadMore through EndlessScrollListener. The two loaders share page, loading and
 * hasMore: page counts pages received, loading blocks overlapping loadMore calls, and hasMore
 * stops paging once a short or empty page arrives. Back and both close paths finish with a slide
 * transition.
 */
package com.telvivia.eask.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.adapter.DuihuanRecordAdapter;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;
import com.telvivia.eask.util.ToastUtil;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.ResponseUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class FuliDuihuanRecordActivity extends BaseActivity {

    @Bind(R.id.recyclerview)
    RecyclerView recyclerview;
    @Bind(R.id.ll_wushuju)
    LinearLayout ll_wushuju;
    @Bind(R.id.ll_loading)
    LinearLayout ll_loading;
    @Bind(R.id.gif_loading)
    GifView gif_loading;

    DuihuanRecordAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * records is public and only ever grows by appending; the adapter is handed this activity and
     * is refreshed with notifyDataSetChanged after each append.
     */
    public List<JSONObject> records = new ArrayList<>();
    /**
     * Number of the last page received; loadFirstPage resets it to 1, and loadMore raises it only
     * after a successful reply.
     */
    int page = 1;
    /**
     * Items asked for per request, sent as l; a reply shorter than this marks the end of the list.
     */
    int pageSize = 10;
    boolean loading = false;
    boolean hasMore = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuli_duihuan_record);
        setupTranslucentStatusBar();

        ButterKnife.bind(this);

        adapter = new DuihuanRecordAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setAdapter(adapter);
        // EndlessScrollListener calls onLoadMore based on the layout manager's scroll position;
        // loadMore's own guards decide whether a request goes out.
        recyclerview.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });


        // The GIF is sized to a 70dp square, converted to pixels for this screen's density, and
        // centered in its parent.
        int gifWidth = DensityUtil.dpToPx(this, 70.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = gifWidth;
        layoutParams.height = gifWidth;
        gif_loading.setGifImage(R.drawable.gif_loading);
        gif_loading.setGifSize(gifWidth, gifWidth);
        gif_loading.startGifAnimation();
        gif_loading.setLayoutParams(layoutParams);

        loadFirstPage();


    }

    /**
     * Requests the next page, p = page + 1, only when more pages may exist and none is loading.
     * With pageSize 10, page is 1 after the first page, so p=2 is sent. A reply of 10 items sets
     * page to 2 and keeps hasMore. A reply of 7 appends them and clears hasMore, and an empty or
     * missing bl clears it too. A network error or a non-zero code only resets loading, so page
     * stays put and the next scroll asks for the same page again.
     */
    private void loadMore() {
        if (hasMore) {
            if (!loading) {
                loading = true;
                OkHttpUtils.post()
                        .url("http://mobileapi.example/eask/Benefit?fn=history")
                        .addParams("p", "" + (page + 1))
                        .addParams("l", "" + pageSize)
                        .build()
                        .execute(new JsonCallback() {
                            @Override
                            public void onResponse(Object response, int i) {
                                handleResponse((JSONObject) response, i);
                            }

                            @Override
                            public void onError(Call call, Exception e, int i) {
                                loading = false;
                            }

                            public void handleResponse(JSONObject response, int i) {
                                loading = false;
                                Logger.logDebugValue(this, response);
                                int rspCode = ResponseUtil.checkResponse(FuliDuihuanRecordActivity.this, response);
                                if (rspCode == 0) {

                                    // page advances before the list is read, so a success reply
                                    // with no items still counts as a page.
                                    page++;

                                    JSONArray lis = JsonUtil.optJSONArray(response, "bl");
                                    if (lis != null) {
                                        int size = lis.length();
                                        if (size > 0) {
                                            if (size < pageSize) {
                                                hasMore = false;
                                            }
                                            for (int j = 0; j < size; j++) {
                                                // An element that is not an object is skipped with a
                                                // printed stack trace, and the rest of the page is
                                                // still added.
                                                try {
                                                    records.add(lis.getJSONObject(j));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            hasMore = false;
                                        }
                                    } else {
                                        hasMore = false;
                                    }


                                }
                            }
                        });

            }
        }
    }


    /**
     * Asks for the first page by sending only l, with no p. It does not touch loading or hasMore,
     * and it appends to records without clearing them. ll_loading is hidden on any server reply.
     * On a network error a toast is shown and the empty panel replaces both the list and the
     * loading panel.
     */
    protected void loadFirstPage() {

        page = 1;
        //请求服务器，得到兑换记录
        OkHttpUtils.post()
                .url("http://mobileapi.example/eask/Benefit?fn=history")
                .addParams("l", "" + pageSize)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int i) {
                        handleResponse((JSONObject) response, i);
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        ToastUtil.showToast("请求服务器失败");
                        recyclerview.setVisibility(View.GONE);
                        ll_wushuju.setVisibility(View.VISIBLE);
                        ll_loading.setVisibility(View.GONE);
                    }

                    public void handleResponse(JSONObject response, int i) {
                        ll_loading.setVisibility(View.GONE);
                        Logger.logDebugValue(this, response);
                        int rspCode = ResponseUtil.checkResponse(FuliDuihuanRecordActivity.this, response);
                        // A non-zero result from ResponseUtil.checkResponse, a missing bl or an
                        // empty bl all end in the empty panel; only a non-empty page shows the
                        // list.
                        if (rspCode == 0) {
                            JSONArray lis = JsonUtil.optJSONArray(response, "bl");
                            if (lis != null) {
                                int size = lis.length();
                                if (size > 0) {
                                    for (int i2 = 0; i2 < size; i2++) {
                                        try {
                                            records.add(lis.getJSONObject(i2));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    recyclerview.setVisibility(View.VISIBLE);
                                    ll_wushuju.setVisibility(View.GONE);
                                } else {
                                    recyclerview.setVisibility(View.GONE);
                                    ll_wushuju.setVisibility(View.VISIBLE);
                                }
                            } else {
                                recyclerview.setVisibility(View.GONE);
                                ll_wushuju.setVisibility(View.VISIBLE);
                            }
                        } else {
                            recyclerview.setVisibility(View.GONE);
                            ll_wushuju.setVisibility(View.VISIBLE);
                        }
                    }
                });


    }


    @OnClick(R.id.iv_back)
    public void onClick() {
        closeWithAnimation();
    }

    private void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

    }



    /**
     * Takes a View but ignores it, closing the screen the same way back does.
     */
    public void showFuli(View view) {
        closeWithAnimation();
    }


    /**
     * super is not called; closeWithAnimation finishes the activity and applies the slide
     * transition instead.
     */
    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }
}
