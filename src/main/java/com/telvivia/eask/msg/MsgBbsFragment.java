/*
 * Shows the forum message list in a pull-to-refresh RecyclerView, fetching pages of ten from the
 * message endpoint. The first page loads when onLazyLoad runs or the user pulls to refresh; it
 * replaces messages and shows or hides the host activity's clear control. Later pages are
 * requested by an endless scroll listener, using the "i" value of the last held message as the
 * cursor, and are appended to the list. hasMoreData turns false once a page or the held list has
 * fewer than ten entries, and canLoadMore reports it to the footer view. onClearClick asks the
 * server to clear everything and empties the list only on success.
 */
package com.telvivia.eask.msg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.activity.BbsMsgActivity;
import com.telvivia.eask.adapter.MsgBbsAdapter;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.fragment.LazyLoadFragment;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.model.EventRecord;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.util.AnalyticsHelper;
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

public class MsgBbsFragment extends LazyLoadFragment implements OnRefreshListener, OnLoadMoreListener, LoadMoreController {
    private View rootView;
    @Bind(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    @Bind(R.id.swipe_load_more_footer)
    LoadMoreFooterView swipeLoadMoreFooter;
    @Bind(R.id.swipe_target)
    RecyclerView recyclerview;
    @Bind(R.id.gif_loading)
    GifView gif_loading;
    @Bind(R.id.ll_loading)
    LinearLayout ll_loading;
    @Bind(R.id.ll_load_err)
    LinearLayout ll_load_err;

    MsgBbsAdapter adapter;
    public LinearLayoutManager layoutManager;

    public List<EventRecord> dataItems = new ArrayList<>();
    /**
     * Messages currently listed, in server order. The adapter is notified after each change made
     * here, and the last element's "i" value is the cursor for the next page.
     */
    public List<JSONObject> messages = new ArrayList<JSONObject>();
    /**
     * Reset to true by every first-page load and set to false when fewer than ten messages come
     * back. Within this class it is read only by canLoadMore.
     */
    public boolean hasMoreData = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ButterKnife.bind must follow the inflate and come before any use of the bound fields
        // below.
        rootView = inflater.inflate(R.layout.item_msg_fragment, container, false);

        ButterKnife.bind(this, rootView);

        //init list
        adapter = new MsgBbsAdapter(this);

        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        // Load-more stays off until a first page returns items; loadFirstPage enables it or
        // disables it again.
        swipeToLoadLayout.setLoadMoreEnabled(false);

        // Registers this fragment as the footer's LoadMoreController, so the footer can query
        // canLoadMore.
        swipeLoadMoreFooter.setLoadMoreInteface(this);

        // Zero delays make the footer finish and leave the loading state at once, and the return
        // scroll takes 10 units. The real paging runs through the scroll listener, not this
        // footer.
        swipeToLoadLayout.setLoadMoreCompleteDelayDuration(0);
        swipeToLoadLayout.setDefaultToLoadingMoreScrollingDuration(0);
        swipeToLoadLayout.setLoadMoreCompleteToDefaultScrollingDuration(10);

        layoutManager = new LinearLayoutManager(this.getActivity());
        // 1 is the value of LinearLayoutManager.VERTICAL.
        layoutManager.setOrientation(1);
        recyclerview.setLayoutManager(layoutManager);

        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setAdapter(adapter);


        // Every onLoadMore the listener reports triggers loadMoreMessages, which decides on its
        // own whether to request anything.
        recyclerview.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                loadMoreMessages();
            }
        });

        adapter.notifyDataSetChanged();

        // iSize is 70 dp converted to pixels, and it is used as both the width and the height of
        // the loading animation.
        int iSize = DensityUtil.dpToPx(getActivity(), 70.0F);

        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        vp.gravity = Gravity.CENTER;
        vp.width = iSize;
        vp.height = iSize;

        gif_loading.setGifImage(R.drawable.gif_loading);
        gif_loading.setShowDimension(iSize, iSize);
        // The animation keeps running until one of loadFirstPage's callbacks stops it and hides
        // ll_loading.
        gif_loading.start();
        gif_loading.setLayoutParams(vp);


        return rootView;
    }

    /**
     * Starts the first-page request, then clears UserSession.pendingRequests. The read broadcast
     * goes out only if failedRequests is also 0; MsgPrivateFragment clears that counter and checks
     * this one, so the broadcast is sent by whichever fragment clears the second counter. The cast
     * assumes the host is BbsMsgActivity.
     */
    @Override
    public void onLazyLoad() {
        super.onLazyLoad();

        loadFirstPage();

        UserSession.pendingRequests = 0;
        if (UserSession.failedRequests == 0) {
            getActivity().sendBroadcast(new Intent("com.telvivia.eask.NEW_BBS_MSG_READ"));
        }

        ((BbsMsgActivity) getActivity()).updateNewMsgTabs();
    }

    /**
     * Fewer than ten held messages means the last page was short, so no request is sent. With 20
     * held, for example, the request sends l=10 and i equal to the "i" of messages[19].
     */
    private void loadMoreMessages() {
        int size = messages.size();
        if (size < 10) {
            hasMoreData = false;
        } else {
            final String lastId = JsonUtil.optString(messages.get(size - 1), "i");

            OkHttpUtils.post().url("http://mobileapi.app.example/eask/BBSV2?fn=message")
                    .addParams("l", "10")
                    .addParams("i", lastId)
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onResponse(Object response, int id) {
                            handleResponse((JSONObject) response, id);
                        }

                        public void handleResponse(JSONObject response, int id) {
                            // A zero result from checkResponse is treated as success. Any other
                            // result leaves the list and hasMoreData untouched.
                            if (ResponseUtil.checkResponse(getActivity(), response) == 0) {
                                Logger.logDebugValue("BBSV2?fn=message(i="+lastId+")", response);

                                JSONArray items = JsonUtil.optJSONArray(response, "pl");
                                if (items == null || items.length() == 0) {
                                    hasMoreData = false;
                                } else {
                                    // A short page is still appended: with 4 items, the 4 are
                                    // added and hasMoreData becomes false.
                                    if (items.length() < 10) hasMoreData = false;
                                    List<JSONObject> messages = parseMessages(items);
                                    if (messages != null) MsgBbsFragment.this.messages.addAll(messages);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        // Failures are dropped silently; the list and hasMoreData keep their
                        // values.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }
                    });
        }
    }

    /**
     * Replaces the whole list on success. On failure it shows the error layout and leaves the
     * existing messages in place.
     */
    private void loadFirstPage() {
        hasMoreData = true;

        OkHttpUtils.post().url("http://mobileapi.app.example/eask/BBSV2?fn=message")
                .addParams("l", "10")
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((JSONObject) response, id);
                    }

                    public void handleResponse(JSONObject response, int id) {
                        // The fragment may be detached by the time the reply arrives; returning
                        // here keeps the code below from touching views or a null activity.
                        if (getActivity() == null) return;

                        // Loading and error views are hidden and refreshing is ended whether or
                        // not checkResponse succeeds, so a rejected response leaves the old list
                        // visible.
                        gif_loading.stop();
                        ll_loading.setVisibility(View.GONE);
                        ll_load_err.setVisibility(View.GONE);
                        swipeToLoadLayout.setVisibility(View.VISIBLE);
                        swipeToLoadLayout.setRefreshing(false);

                        if (ResponseUtil.checkResponse(getActivity(), response) == 0) {
                            Logger.logDebug("BBSV2?fn=message", response.toString());

                            JSONArray items = JsonUtil.optJSONArray(response, "pl");
                            // Clearing happens only after a successful check, so a rejected reply
                            // never empties the list.
                            messages.clear();
                            if (items == null || items.length() == 0) {
                                swipeToLoadLayout.setLoadMoreEnabled(false);
                                ((BbsMsgActivity) getActivity()).setClearVisible(false);
                            } else {
                                swipeToLoadLayout.setLoadMoreEnabled(true);

                                List<JSONObject> messages = parseMessages(items);
                                // items is non-null in this branch and parseMessages returns null
                                // only for a null array, so the clear control is always shown
                                // here.
                                if (messages != null) {
                                    ((BbsMsgActivity) getActivity()).setClearVisible(true);
                                    MsgBbsFragment.this.messages.addAll(messages);
                                }
                            }
                        }
                        // Runs even when the check fails, which then just redraws the unchanged
                        // list.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Same detach guard as handleResponse. On error, load-more and the clear
                        // control are turned off, but messages keeps whatever it held.
                        if (getActivity() == null) return;
                        gif_loading.stop();
                        ll_loading.setVisibility(View.GONE);
                        ll_load_err.setVisibility(View.VISIBLE);
                        swipeToLoadLayout.setVisibility(View.VISIBLE);
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                        ((BbsMsgActivity) getActivity()).setClearVisible(false);
                    }
                });
    }

    /**
     * Returns null only when arr is null; otherwise it returns a list, possibly empty. Each entry
     * is rewritten in place: a non-empty "ui" gets the image host prefix, and "ci" and "mi" become
     * thumbnail paths, so "ci":"abc" turns into the prefix plus "abc_thumb.webp". An entry that
     * fails is logged and left out, and the loop continues.
     */
    private List<JSONObject> parseMessages(JSONArray arr) {
        List<JSONObject> messages = null;
        if (arr != null) {
            messages = new ArrayList<JSONObject>();
            for (int i = 0, count = arr.length(); i < count; i++) {
                try {
                    JSONObject msg_json = arr.getJSONObject(i);
                    String ui = JsonUtil.optString(msg_json, "ui");
                    if (!ui.isEmpty()) msg_json.put("ui", "http://img.app.example/" + ui);
                    ui = JsonUtil.optString(msg_json, "ci");
                    if (!ui.isEmpty()) {
                        msg_json.put("ci", "http://img.app.example/" + ui + "_thumb.webp");
                    }
                    ui = JsonUtil.optString(msg_json, "mi");
                    if (!ui.isEmpty()) msg_json.put("mi", "http://img.app.example/" + ui + "_thumb.webp");

                    messages.add(msg_json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return messages;
    }

    /**
     * Pull-to-refresh reloads the first page, which resets hasMoreData to true.
     */
    @Override
    public void onRefresh() {
        loadFirstPage();
    }

    /**
     * The layout's own load-more gesture fetches nothing, because paging comes from the
     * EndlessScrollListener. So this only ends the gesture immediately.
     */
    @Override
    public void onLoadMore() {

        // Be sure to call swipeToLoadLayout.setLoadingMore(false) to finish the loading more.
        swipeToLoadLayout.setLoadingMore(false);
    }

    /**
     * Reports hasMoreData to the footer registered through setLoadMoreInteface.
     */
    @Override
    public boolean canLoadMore() {
        return hasMoreData;
    }

    /**
     * 清空消息
     */
    public void onClearClick() {
        // Returns early when nothing is shown, so no request or analytics event is sent for an
        // empty list.
        if (messages.size() == 0) return;

        // The event is recorded before the request, so it counts attempts even when clearing
        // fails.
        AnalyticsHelper.onEvent(this.getActivity(), "52");

        OkHttpUtils.post().url("http://mobileapi.app.example/eask/BBS?fn=clearBBSMsg")
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((JSONObject) response, id);
                    }

                    public void handleResponse(JSONObject response, int id) {

                        // Only a successful reply empties the list, turns off load-more and hides
                        // the clear control. On failure the list stays as it was.
                        if (ResponseUtil.checkResponse(getActivity(), response) == 0) {
                            messages.clear();
                            adapter.notifyDataSetChanged();
                            swipeToLoadLayout.setLoadMoreEnabled(false);
                            ((BbsMsgActivity) getActivity()).setClearVisible(false);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network errors only show a toast; the list is left unchanged.
                        ToastUtil.showToast("清空消息失败");
                    }
                });
    }
}
