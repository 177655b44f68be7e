/*
 * Shows the private-conversation history in a pull-to-refresh RecyclerView, loaded in one request
 * with no paging parameters. The list loads as soon as the view is created and again on each
 * pull-to-refresh, and every successful load replaces messages. openPrivateChat opens the dialog
 * screen for one entry and zeroes that entry's "n" field locally. deleteHistory removes an entry
 * locally first and then asks the server to delete it. Like the forum fragment, it clears one of
 * UserSession's paired counters and sends the read broadcast when the other is already zero.
 */
package com.telvivia.eask.msg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.telvivia.eask.activity.PrivateMsgDialogActivity;
import com.telvivia.eask.adapter.MsgHistoryAdapter;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MsgPrivateFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener, LoadMoreController {
    private View rootView;
    @Bind(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    @Bind(R.id.swipe_load_more_footer)
    LoadMoreFooterView swipeLoadMoreFooter;
    @Bind(R.id.swipe_target)
    RecyclerView recyclerView;
    @Bind(R.id.gif_loading)
    GifView gif_loading;
    @Bind(R.id.ll_loading)
    LinearLayout ll_loading;
    @Bind(R.id.ll_load_err)
    LinearLayout ll_load_err;

    MsgHistoryAdapter adapter;
    public LinearLayoutManager layoutManager;

    /**
     * Conversation entries in the order the server returned them; item_index arguments below are
     * positions in this list.
     */
    public List<JSONObject> messages = new ArrayList<JSONObject>();
    public boolean hasMoreData = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.item_privatemsg_fragment, container, false);

        ButterKnife.bind(this, rootView);

        adapter = new MsgHistoryAdapter(this);

        layoutManager = new LinearLayoutManager(this.getActivity());
        layoutManager.setOrientation(1);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        // Nothing in this class turns load-more back on, so the footer's load-more stays unused
        // here.
        swipeToLoadLayout.setLoadMoreEnabled(false);

        swipeLoadMoreFooter.setLoadMoreInteface(this);

        swipeToLoadLayout.setLoadMoreCompleteDelayDuration(0);
        swipeToLoadLayout.setDefaultToLoadingMoreScrollingDuration(0);
        swipeToLoadLayout.setLoadMoreCompleteToDefaultScrollingDuration(10);

        layoutManager = new LinearLayoutManager(this.getActivity());
        layoutManager.setOrientation(1);
        recyclerView.setAdapter(adapter);

        int iSize = DensityUtil.dpToPx(getActivity(), 70.0F);

        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        vp.gravity = Gravity.CENTER;
        vp.width = iSize;
        vp.height = iSize;

        gif_loading.setGifImage(R.drawable.gif_loading);
        gif_loading.setShowDimension(iSize, iSize);
        gif_loading.start();
        gif_loading.setLayoutParams(vp);

        // The history request starts as soon as the view is built, unlike the forum list, which
        // waits for onLazyLoad.
        loadHistory();

        // Clears this fragment's counter; the read broadcast is sent only if
        // MsgBbsFragment.onLazyLoad has already cleared pendingRequests.
        UserSession.failedRequests = 0;
        if (UserSession.pendingRequests == 0) {
            getActivity().sendBroadcast(new Intent("com.telvivia.eask.NEW_BBS_MSG_READ"));
        }

        ((BbsMsgActivity) getActivity()).updateNewMsgTabs();

        return rootView;
    }

    public void loadHistory() {
        hasMoreData = true;

        OkHttpUtils.post().url("http://mobileapi.app.example/eask/BBSV2?fn=pmHistory")
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((JSONObject) response, id);
                    }

                    public void handleResponse(JSONObject response, int id) {

                        // The counter is cleared again before the detach check, so it is reset
                        // even if the fragment has gone away.
                        UserSession.failedRequests = 0;
                        if (getActivity() == null) {
                            return;
                        }
                        if (UserSession.pendingRequests == 0) {
                            getActivity().sendBroadcast(new Intent("com.telvivia.eask.NEW_BBS_MSG_READ"));
                        }

                        // Loading and error views are hidden and refreshing ends before the result
                        // is checked, so a rejected reply leaves the previous list on screen.
                        gif_loading.stop();
                        ll_loading.setVisibility(View.GONE);
                        ll_load_err.setVisibility(View.GONE);

                        swipeToLoadLayout.setVisibility(View.VISIBLE);
                        swipeToLoadLayout.setRefreshing(false);

                        if (ResponseUtil.checkResponse(getActivity(), response) == 0) {
                            Logger.logDebug("BBSV2?fn=pmHistory", response.toString());

                            JSONArray items = JsonUtil.optJSONArray(response, "list");

                            // A successful reply always replaces the list; an empty one also sets
                            // hasMoreData to false, while a non-empty one leaves it true.
                            messages.clear();
                            if (items == null || items.length() == 0) {
                                hasMoreData = false;
                            } else {

                                List<JSONObject> messages = parseHistory(items);
                                if (messages != null && messages.size() > 0) {
                                    MsgPrivateFragment.this.messages.addAll(messages);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the error layout is shown and hasMoreData goes false;
                        // messages keeps its earlier contents.
                        gif_loading.stop();
                        ll_loading.setVisibility(View.GONE);
                        ll_load_err.setVisibility(View.VISIBLE);

                        swipeToLoadLayout.setVisibility(View.VISIBLE);
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadMoreEnabled(false);

                        hasMoreData = false;
                    }
                });
    }

    /**
     * Unlike parseMessages, this never returns null. A non-empty "um" gets the image host prefix.
     * An entry that is not a JSON object makes getJSONObject throw JSONException, and that entry
     * is skipped.
     */
    private List<JSONObject> parseHistory(JSONArray arr) {
        List<JSONObject> messages = new ArrayList<JSONObject>();
        for (int i = 0, count = arr.length(); i < count; i++) {
            try {
                JSONObject msg_json = arr.getJSONObject(i);
                String ui = JsonUtil.optString(msg_json, "um");
                if (!ui.isEmpty()) msg_json.put("um", "http://img.app.example/" + ui);

                messages.add(msg_json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return messages;
    }

    /**
     * 打开私信会话
     *
     * @param uid        - 会话对象的用户ID
     * @param userImage  - 会话对象的头像URL
     * @param userName   - 会话对象的用户名
     * @param item_index - 消息列表中的条目序号
     */
    public void openPrivateChat(int uid, String userImage, String userName, int item_index) {
        // start private dialog
        Intent msgDialog = new Intent(this.getActivity(), PrivateMsgDialogActivity.class);
        // The dialog activity receives the user id, avatar and name under these extra keys.
        msgDialog.putExtra("userId", uid);
        msgDialog.putExtra("userImage", userImage);
        msgDialog.putExtra("userName", userName);
        startActivity(msgDialog);
        // overridePendingTransition must come right after startActivity to apply to this
        // transition.
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left); // 简单的翻页效果

        // mark as read
        try {
            // An index outside the list, or a failing put, is caught below; the chat still opens,
            // but the row is not updated.
            JSONObject his = messages.get(item_index);  // 可能越界
            his.put("n", 0);
            messages.set(item_index, his);
            // Only this row is redrawn, not the whole list.
            adapter.notifyItemChanged(item_index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the full history and resets hasMoreData to true.
     */
    @Override
    public void onRefresh() {
        loadHistory();
    }

    /**
     * Load-more is disabled in this fragment, so this only ends the gesture at once.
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
     * 请求服务端删除私信会话
     *
     * @param uid - 会话对象的用户ID
     * @param item_index - 消息列表中的条目序号
     */
    public void deleteHistory(int uid, int item_index) {
        // remove item
        try {
            //可能越界
            messages.remove(item_index);
            // The row is removed before the server answers, and no failure path below restores it.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // send delete notification
        OkHttpUtils.post().url("http://mobileapi.app.example/eask/BBSV2?fn=phHistoryDel")
                .addParams("u", "" + uid)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((JSONObject) response, id);
                    }

                    public void handleResponse(JSONObject response, int id) {
                        // Any result other than zero shows the server's "error" text, while the
                        // list keeps the local removal.
                        if (ResponseUtil.checkResponse(getActivity(), response) != 0) {
                            ToastUtil.showToast(JsonUtil.optString(response, "error"));
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures only show a toast; the entry stays removed locally.
                        ToastUtil.showToast("删除失败");
                    }
                });
    }
}
