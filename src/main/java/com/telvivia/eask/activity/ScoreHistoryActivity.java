/*
 * Shows the user's score history as a vertical RecyclerView that pages on scrolling. onCreate
 * requests the first page with no params and appends every row of the response's "l" array to
 * scores. When the list is scrolled forward to its last item, EndlessScrollListener calls
 * onLoadMore, and loadMore requests the next page using the last row's "i" as a cursor and
 * pageSize as the count. The loading flag stops overlapping page requests, and hasMore turns false
 * once a page adds no rows, which ends paging.
 */
package com.telvivia.eask.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.adapter.ScoreHistoryAdapter;
import com.telvivia.eask.callback.JsonCallback;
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

public class ScoreHistoryActivity extends BaseActivity {

    ScoreHistoryAdapter adapter;
    /**
     * Rows in server order; rows are only ever appended, and the last row's "i" is the cursor for
     * the next page.
     */
    public List<JSONObject> scores = new ArrayList<>();
    RecyclerView recyclerView;
    /**
     * Turns false permanently after a page request returns no rows.
     */
    boolean hasMore = true;
    private boolean loading = false;
    LinearLayoutManager layoutManager;
    /**
     * Sent as "l" on page requests only; the first request sends no size.
     */
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_history);

        setupTranslucentStatusBar();
        ButterKnife.bind(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        adapter = new ScoreHistoryAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();

        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                Logger.logDebug(this, "onLoadMore");
                if( hasMore )
                    loadMore();
            }
        });

        recyclerView.setAdapter(adapter);

        String url = "http://mobileapi.example/eask/Score?fn=history";

        OkHttpUtils.post().url(url)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToastWithGravity("获取积分记录失败", Gravity.CENTER);
                    }
                    public void handleResponse(JSONObject response, int id) {
                        Logger.logDebugValue(this, response);
                        int error = ResponseUtil.checkResponse(ScoreHistoryActivity.this, response);
                        if( error == 0 ){
                            // A missing "l" yields null and adds nothing, which leads to the
                            // empty-history toast.
                            JSONArray array = JsonUtil.optJSONArray(response,"l");
                            if (array != null) {
                                int count = array.length();
                                for (int i = 0; i < count; i++) {
                                    try {
                                        // An element that is not an object is skipped and the
                                        // remaining rows are still added.
                                        scores.add(array.getJSONObject(i));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if( scores.size() > 0)
                                adapter.notifyDataSetChanged();
                            else{
                                ToastUtil.showToast("没有任何积分记录");
                            }
                        }
                    }
                });
    }

    @OnClick(R.id.iv_back)
    public void onClick() {
        finishWithAnim();
    }

    @Override
    public void onBackPressed() {
        finishWithAnim();
    }

    private void finishWithAnim(){
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    final void loadMore(){
        // Checked again here even though onLoadMore already tests hasMore, because loadMore also
        // guards against a request already in flight.
        if( hasMore && !loading   ){
            loading = true;

            // With no rows there is no cursor to send.
            if( scores.size() == 0 ){
                return;
            }

            int length = scores.size();
            // For example, if the last row has "i" 812, the request sends i=812 and l=20.
            long uid = JsonUtil.optLong(scores.get(length - 1), "i");

            String url = "http://mobileapi.example/eask/Score?fn=history";

            OkHttpUtils.post().url(url)
                    .addParams("i", uid + "")
                    .addParams("l", pageSize + "")
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onResponse(JSONObject response, int id) {
                            handleResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtil.showToastWithGravity("获取积分记录失败", Gravity.CENTER);
                            loading = false;
                        }
                        public void handleResponse(JSONObject response, int id) {
                            Logger.logDebugValue(this, response);
                            // Cleared before the reply is examined, so the next scroll can request
                            // again whatever the result.
                            loading = false;
                            int error = ResponseUtil.checkResponse(ScoreHistoryActivity.this, response);
                            if( error == 0 ){
                                int oldSize = scores.size();
                                JSONArray array = JsonUtil.optJSONArray(response,"l");
                                if (array != null) {
                                    int count = array.length();
                                    for (int i = 0; i < count; i++) {
                                        try {
                                            scores.add(array.getJSONObject(i));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // For example, with 40 rows and an empty page the size stays 40,
                                // so hasMore becomes false and later scrolls request nothing.
                                if( scores.size() > oldSize)
                                    adapter.notifyDataSetChanged();
                                else{
                                    hasMore = false;
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Turns scroll events into onLoadMore calls. It fires only when a scroll ends on the last item
     * after the list moved forward.
     */
    abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
        private LinearLayoutManager layoutManager;
        boolean scrolledDown = false;

        public EndlessScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        /**
         * Fires when newState equals the compared constant, the last visible position is the final
         * index (39 of 40 items) and the most recent scroll moved right or down.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Have we reached the end of the list?
            if (newState == RecyclerView.LAYOUT_DIRECTION_LTR
                    && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1
                    && scrolledDown) {
                onLoadMore();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Records only the latest delta: a call with a zero or negative dx and dy resets it,
            // so arriving at the bottom after scrolling back does not trigger a load.
            if( dx > 0 || dy > 0 )
                scrolledDown = true;
            else
                scrolledDown = false;
        }

        public abstract void onLoadMore();

    }

}
