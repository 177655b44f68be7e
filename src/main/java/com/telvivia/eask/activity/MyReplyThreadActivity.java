/*
 * Paged list of the user's replies, fetched ten at a time by POST. onCreate wires
 * SwipeToLoadLayout, a vertical RecyclerView with MyReplyThreadAdapter and an
 * EndlessScrollListener, then calls loadReplies for the first page. Pull-to-refresh reruns
 * loadReplies, which replaces the replies list. Reaching the end of the scroll runs
 * loadMoreReplies, which sends the last item's "i" as a cursor and appends the results. Both pass
 * items through parseReplies, and the hasMore flag they set is reported through canLoadMore.
 */
package com.telvivia.eask.activity;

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

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.adapter.MyReplyThreadAdapter;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.callback.JsonCallback;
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

public class MyReplyThreadActivity extends BaseActivity  implements OnRefreshListener, OnLoadMoreListener , LoadMoreController {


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
	/**
	 * Built in onCreate before it is set on the RecyclerView; each change to replies below is
	 * followed by notifyDataSetChanged on it.
	 */
	MyReplyThreadAdapter replyAdapter;
	public LinearLayoutManager layoutManager;
	/**
	 * Cleared when a page comes back shorter than ten or empty, set again by each full reload, and
	 * returned by canLoadMore.
	 */
	public boolean hasMore = true;
	/**
	 * Holds the loaded items in display order; loadReplies replaces its contents and
	 * loadMoreReplies appends to the end.
	 */
	public List<JSONObject> replies = new ArrayList<>();
	@Bind(R.id.activity_my_reply_thread)
	LinearLayout activity_my_reply_thread;
	@Bind(R.id.gif_loading)
	GifView gif_loading;
	@Bind(R.id.ll_loading)
	LinearLayout ll_loading;
	@Bind(R.id.ll_load_err)
	LinearLayout ll_load_err;


    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_reply_thread);
		setupTranslucentStatusBar();
		ButterKnife.bind(this);

		replyAdapter = new MyReplyThreadAdapter(this);

		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);
		// The zero and 10 ms durations make the load-more footer finish and scroll back almost at
		// once, which matches onLoadMore ending that state immediately.
		swipeToLoadLayout.setLoadMoreEnabled(true);
		swipeToLoadLayout.setLoadMoreCompleteDelayDuration(0);
		swipeToLoadLayout.setDefaultToLoadingMoreScrollingDuration(0);
		swipeToLoadLayout.setLoadMoreCompleteToDefaultScrollingDuration(10);

		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerview.setLayoutManager(layoutManager);
		recyclerview.setItemAnimator(new DefaultItemAnimator());
		recyclerview.setAdapter(replyAdapter);
		// When this scroll listener fires, it calls loadMoreReplies; the layout's pull-up gesture
		// does not fetch pages.
		recyclerview.setOnScrollListener(new EndlessScrollListener(layoutManager) {
			@Override
			public void onLoadMore()
			{
				loadMoreReplies();
			}
		});

        replyAdapter.notifyDataSetChanged();

        int gifSize = DensityUtil.dip2px(this, 70);
        LinearLayout.LayoutParams gifLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gifLayoutParams.gravity = Gravity.CENTER;
        gifLayoutParams.width = gifSize;
        gifLayoutParams.height = gifSize;
        gif_loading.setGifImage(R.drawable.gif_loading);
        gif_loading.setDisplaySize(gifSize, gifSize);
        gif_loading.startPlaying();
        gif_loading.setLayoutParams(gifLayoutParams);

        loadReplies();
	}


    /**
     * 加载更多帖子
     */
    private void loadMoreReplies()
    {
        // Pages hold ten items, so fewer than ten loaded means no further page is requested. For
        // example, a first page of 7 sets hasMore false with no request, while 10 items send a
        // request with the tenth item's "i".
        final int lastPostsCount = replies.size();

        if (lastPostsCount < 10)
        {
            hasMore = false;
        }
        else
        {
            // The id of the last shown item is the cursor that tells the server where the next
            // page starts.
            final String lastId = JsonUtil.optString(replies.get(lastPostsCount - 1), "i");

            OkHttpUtils.post().url("http://api.service.example/eask/BBSV2?fn=mycomment").addParams("l", "10").addParams("i", lastId).build().execute(new JsonCallback() {
                @Override
                public void onResponse(JSONObject response, int id) {
                    handleResponse(response, id);
                }

                public void handleResponse(JSONObject response, int id) {
                    Logger.logDebugValue("BBSV2?fn=mycomment(i=" + lastId + ")", response);

                    int resultCode = ResponseUtil.checkResponse(MyReplyThreadActivity.this,response);
                    if (resultCode == 0)
                    {
                        JSONArray repliesStr = JsonUtil.optJSONArray(response, "pl");
                        if (repliesStr == null || repliesStr.length() == 0)
                        {
                            hasMore = false;
                        }
                        else
                        {
                            // A short page is still appended but ends paging; e.g. 4 items after
                            // 10 leave 14 in the list and hasMore false.
                            if (repliesStr.length() < 10)
                            {
                                hasMore = false;
                            }

                            List<JSONObject> newPosts = parseReplies(repliesStr);
                            if (newPosts != null) {
                                replies.addAll(newPosts);
                            }

                            replyAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed page only shows a toast; hasMore and the list stay as they were.
                    ToastUtil.showToast("网络请求失败");
                }
            });
        }
    }

	/**
	 * 加载帖子
	 */
	private void loadReplies()
	{
		// A reload reopens paging, even if an earlier page had ended it.
		hasMore = true;

        OkHttpUtils.post().url("http://api.service.example/eask/BBSV2?fn=mycomment").addParams("l", "10").build().execute(new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

                ll_load_err.setVisibility(View.VISIBLE);
                ll_wushuju.setVisibility(View.GONE);
                ll_loading.setVisibility(View.GONE);
                // The list is hidden and its refresh spinner stopped, so only the error panel
                // remains visible.
                if (swipeToLoadLayout != null) {
                    swipeToLoadLayout.setVisibility(View.GONE);
                    swipeToLoadLayout.setRefreshing(false);
                }
            }

            public void handleResponse(JSONObject response, int id) {

                ll_loading.setVisibility(View.GONE);
                ll_load_err.setVisibility(View.GONE);

                // The refresh spinner is stopped for every response before the result code is
                // checked.
                if (swipeToLoadLayout != null) {
                    swipeToLoadLayout.setRefreshing(false);
                }

                int resultCode = ResponseUtil.checkResponse(MyReplyThreadActivity.this,response);

                Logger.logDebugValue("BBSV2?fn=mycomment", response);

                if (resultCode == 0) {
                    JSONArray repliesStr = JsonUtil.optJSONArray(response, "pl");
                    // An empty first page, like a non-zero code below, shows ll_wushuju and hides
                    // the list.
                    if (repliesStr == null || repliesStr.length() == 0) {
                        ll_wushuju.setVisibility(View.VISIBLE);
                        swipeToLoadLayout.setVisibility(View.GONE);
                    } else {

                        ll_wushuju.setVisibility(View.GONE);
                        swipeToLoadLayout.setVisibility(View.VISIBLE);

                        // Clearing before adding makes a refresh replace the old items instead of
                        // appending to them.
                        replies.clear();
                        List<JSONObject> newPosts = parseReplies(repliesStr);
                        if (newPosts != null) {
                            replies.addAll(newPosts);
                        }

                        replyAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    ll_wushuju.setVisibility(View.VISIBLE);
                    swipeToLoadLayout.setVisibility(View.GONE);
                }
            }
        });
	}

    /**
     * 解析帖子数据
     */
    private List<JSONObject> parseReplies(JSONArray array)
    {
        // Stays null only when array is null; both callers check for that case.
        List<JSONObject> items = null;

        if (array != null)
        {
            items = new ArrayList<>();

            int count = array.length();
            for (int i = 0; i < count; ++i)
            {
                try
                {
                    // The object is changed in place, so the rewritten "ui" and "imgs" values also
                    // end up in the source array.
                    JSONObject item = array.getJSONObject(i);

                    String ui = JsonUtil.optString(item, "ui");
                    // A non-empty "ui" gets the CDN base address prepended; an empty one is left
                    // unchanged.
                    if (!ui.isEmpty()) {
                        ui = "http://cdn.service.example/" + ui;
                        item.put("ui", ui);
                    }

                    JSONArray imgs = JsonUtil.optJSONArray(item, "imgs");
                    if (imgs != null) {
                        int imgsCount = imgs.length();
                        JSONArray newImgs = new JSONArray();
                        for (int j = 0; j < imgsCount; ++j) {
                            // Each image path becomes the CDN base, then the path, then
                            // "_thumb.webp"; e.g. "a/b" becomes the base followed by
                            // "a/b_thumb.webp".
                            String img = "http://cdn.service.example/" + imgs.getString(j);
                            img += "_thumb.webp";
                            newImgs.put(img);
                        }
                        item.put("imgs", newImgs);
                    }

                    items.add(item);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        return items;
    }

    @Override
	public void onBackPressed()
	{
		// The back key goes through closePage, without the default handling, so it plays the same
		// exit animation as the back icon.
		closePage();
	}

	@OnClick({ R.id.iv_back })
	public void onClick()
	{
		closePage();
	}

	public void closePage()
	{
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}


	@Override
	public void onRefresh() {

        // A refresh reloads the first page and resets paging.
        loadReplies();
	}

	@Override
	public void onLoadMore()
	{
		// Pull-up loading ends at once with no request.
		swipeToLoadLayout.setLoadingMore(false);
	}

	@Override
	public boolean canLoadMore()
	{
		// Reports whether more pages may exist, as last set by loadReplies or loadMoreReplies.
		return hasMore;
	}



}
