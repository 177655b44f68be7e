/*
 * Shows the items returned by Question?fn=mylist in a pull-to-refresh RecyclerView, switching
 * between loading, error, empty and list panels. onCreate inflates and binds the layout, registers
 * a receiver, sets up the list and starts the first-page request. Pull-to-refresh and the
 * NEW_ANSWER broadcast reload that first page, and scrolling to the end fetches the next page
 * keyed by the last item's "i". Both requests fill the shared zixunList and notify the adapter.
 * Each parsed item is given the session user's image, id and nick, plus thumbnail URLs, and a
 * USE_UNUSE_CLICK broadcast writes a new "uf" value into the matching item in place.
 */
package com.telvivia.eask.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.telvivia.eask.R;
import com.telvivia.eask.adapter.MyZixunAdapter;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.callback.BenefitDetailCallback;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.swipelayoutcontrol.RefreshHeaderView;
import com.telvivia.eask.util.AnalyticsHelper;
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

public class MyZixunActivity extends BaseActivity implements OnLoadMoreListener, OnRefreshListener{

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
    @Bind(R.id.gif_loading)
    GifView gif_loading;
    @Bind(R.id.ll_loading)
    LinearLayout ll_loading;
    @Bind(R.id.ll_load_err)
    LinearLayout ll_load_err;

    /**
     * Created with this activity in onCreate and notified after every change to zixunList.
     */
    MyZixunAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Reset to true on each first-page load and set false when a next page is short or empty, or
     * when fewer than 10 items are held.
     */
    public boolean hasMore = true;
    /**
     * Holds the items in display order: a non-empty first page replaces the contents, later pages
     * append, and the receiver edits entries in place.
     */
    public List<JSONObject> zixunList = new ArrayList<JSONObject>();

    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts reach it only while this
     * activity exists.
     */
    ZixunBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_zixun);
        setupTranslucentStatusBar();
        // Binding must follow setContentView, since the required view lookups need the inflated
        // layout.
        ButterKnife.bind(this);
        BLYApplication.getInstance().pushActivity(this);

        //注册广播
        receiver = new ZixunBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // Both actions are handled by ZixunBroadcastReceiver; any other action is ignored there.
        filter.addAction("com.telvivia.eask.USE_UNUSE_CLICK");
        filter.addAction("com.telvivia.eask.NEW_ANSWER");
        registerReceiver(receiver, filter);

        adapter = new MyZixunAdapter(this);

        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // The layout's own load-more gesture is turned off; paging is driven by the
        // EndlessScrollListener below instead.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setLoadMoreCompleteDelayDuration(0);
        swipeToLoadLayout.setDefaultToLoadingMoreScrollingDuration(0);
        swipeToLoadLayout.setLoadMoreCompleteToDefaultScrollingDuration(10);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setAdapter(adapter);
        // Reaching the end of the list calls loadNextPage, which itself decides whether another
        // request is worth making.
        recyclerview.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        adapter.notifyDataSetChanged();

        // One size serves both the GIF frame and its layout params, so the loading animation is
        // drawn as a centred 70 dp square.
        int size = DensityUtil.dpToPx(this, 70.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.width = size;
        params.height = size;
        gif_loading.setGifImage(R.drawable.gif_loading);
        gif_loading.setGifSize(size, size);
        gif_loading.startAnimation();
        gif_loading.setLayoutParams(params);

        // The list load starts before the "i" extra is handled, so the detail screen opens over a
        // list that is already loading.
        loadFirstPage();

        //跳转新回答
        int i = getIntent().getIntExtra("i", -1);
        Logger.logInfo(this, "i=" + i);
        if(i != -1) {
            Intent intent = new Intent(this, ZixunDetailActivity.class);
            intent.putExtra("i", i);
            startActivity(intent);
            AnalyticsHelper.onEvent(this, "118");
            OkHttpUtils.post()
                    .url("http://mobileapi.service.example/eask/Question?fn=mylistOne")
                    .build().execute(new BenefitDetailCallback());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //取消注册广播
        unregisterReceiver(receiver);
    }

    /**
     * Requests the first page of 10 items; its response replaces zixunList and sets which panel is
     * shown.
     */
    private void loadFirstPage() {
        //通知“新提问回答”消息已读
        sendBroadcast(new Intent("com.telvivia.eask.NEW_ASK_MSG_READ"));

        hasMore = true;
        OkHttpUtils.post()
                .url("http://mobileapi.service.example/eask/Question?fn=mylist")
                .addParams("l",  "10")
                .build().execute(new JsonCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleListResponse((JSONObject)response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a failed request only the error panel stays visible; the list is hidden and
                // the refresh spinner stopped.
                ll_load_err.setVisibility(View.VISIBLE);
                ll_wushuju.setVisibility(View.GONE);
                ll_loading.setVisibility(View.GONE);

                if(swipeToLoadLayout != null) {
                    swipeToLoadLayout.setVisibility(View.GONE);
                    swipeToLoadLayout.setRefreshing(false);
                }
            }

            public void handleListResponse(JSONObject response, int id){
                // Loading and error panels are hidden first, whatever the response code turns out
                // to be.
                ll_loading.setVisibility(View.GONE);
                ll_load_err.setVisibility(View.GONE);
                if(swipeToLoadLayout != null){
                    swipeToLoadLayout.setRefreshing(false);
                }
                // Only code 0 counts as success; any other code falls through to the empty panel.
                int code = ResponseUtil.checkResponse(MyZixunActivity.this, response);
                if(code == 0){
                    Logger.logDebugValue("Question?fn=mylist", response);
                    JSONArray array = JsonUtil.optJSONArray(response, "l");
                    if(array != null && array.length() != 0){
                        // The list is cleared only when the new page has items, so an empty reply
                        // hides the list without emptying zixunList.
                        zixunList.clear();
                        List<JSONObject> list = parseZixunList(array);
                        if(list != null){
                            zixunList.addAll(list);
                        }
                        ll_wushuju.setVisibility(View.GONE);
                        swipeToLoadLayout.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    else{
                        // A missing or empty "l" array shows the empty panel.
                        ll_wushuju.setVisibility(View.VISIBLE);
                        swipeToLoadLayout.setVisibility(View.GONE);
                    }
                }
                else{
                    ll_wushuju.setVisibility(View.VISIBLE);
                    swipeToLoadLayout.setVisibility(View.GONE);
                }
            }

        });
    }

    private void loadNextPage() {
        // The current count is also the adapter position of the first appended row.
        final int startPosition = zixunList.size();
        // Fewer than 10 items means the first page was already short, so no request is sent; with
        // 7 items held, hasMore becomes false and the method returns.
        if(startPosition < 10){
            hasMore = false;
            return;
        }
        // The last held item's "i" is sent as the cursor; with 10 items held it comes from index
        // 9.
        final String lastId = JsonUtil.optString(zixunList.get(startPosition -1), "i");
        OkHttpUtils.post()
                .url("http://mobileapi.service.example/eask/Question?fn=mylist")
                .addParams("l",  "10")
                .addParams("i",  lastId)
                .build().execute(new JsonCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleListResponse((JSONObject)response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            public void handleListResponse(JSONObject response, int id){

                int code = ResponseUtil.checkResponse(MyZixunActivity.this, response);
                if(code == 0){
                    Logger.logDebugValue("Question?fn=mylist(i=" + lastId + ")", response);
                    JSONArray array = JsonUtil.optJSONArray(response, "l");
                    if(array != null && array.length() != 0){
                        // A page of fewer than 10 items marks the end of the list.
                        if(array.length() < 10){
                            hasMore = false;
                        }
                        List<JSONObject> list = parseZixunList(array);
                        if(list != null){
                            zixunList.addAll(list);
                        }
                        // With 10 items held and 10 received, rows 10 to 19 are inserted and
                        // position 20, one past the last item, is refreshed.
                        adapter.notifyItemRangeInserted(startPosition, zixunList.size() - startPosition);
                        adapter.notifyItemChanged(zixunList.size());
                    }
                    else{
                        // An empty or missing array also ends paging.
                        hasMore = false;
                    }
                }
            }

        });
    }

    /**
     * Returns null only for a null array. Each object is changed in place, gaining the session
     * image, uid and nick under "ui", "ud" and "u". An element that throws is logged and skipped,
     * so the result can be shorter than the array.
     */
    private List<JSONObject> parseZixunList(JSONArray array){
        List<JSONObject> list = null;
        if(array != null){
            list = new ArrayList<>();
            int length = array.length();
            for(int i = 0; i < length; i++){
                try {
                    JSONObject object = array.getJSONObject(i);
                    object.put("ui", UserSession.image);
                    object.put("ud", UserSession.uid);
                    object.put("u", UserSession.nick);

                    //缩略图path--------------------------
                    JSONArray imgs = JsonUtil.optJSONArray(object, "imgs");
                    if(imgs != null){
                        int size = imgs.length();
                        JSONArray newArray = new JSONArray();
                        for(int j = 0; j < size; j++){
                            // Each image name becomes a full thumbnail URL; a name "abc" becomes
                            // the images host followed by "abc_thumb.webp", and the new array
                            // replaces "imgs".
                            String s = "http://images.service.example/" + imgs.getString(j) + "_thumb.webp";
                            newArray.put(s);
                        }
                        object.put("imgs", newArray);
                    }

                    list.add(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public void closeWithAnimation() {
        this.finish();
        // Called right after finish so the closing screen leaves with the left-to-right slide
        // instead of the default transition.
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onBackPressed() {
        // The back key and the back icon share one closing path, so both use the same animation.
        closeWithAnimation();
    }

    @OnClick(R.id.iv_back)
    public void onClick() {
        closeWithAnimation();
    }

    @Override
    public void onRefresh() {
        loadFirstPage();
    }

    @Override
    public void onLoadMore() {
        // The gesture is disabled in onCreate; if it fires anyway, the loading state is cleared at
        // once without fetching.
        swipeToLoadLayout.setLoadingMore(false);
    }

    class ZixunBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only the two handled actions, so getAction is not null here.
            if(intent.getAction().equals("com.telvivia.eask.USE_UNUSE_CLICK")){
                int i = intent.getIntExtra("i", -1);
                int l = intent.getIntExtra("l", -1);
                // Needs an id other than -1 and a positive "l"; the first item whose "i" matches
                // gets "l" stored as "uf", and the loop stops there.
                if(i != -1 && l > 0){
                    int size = zixunList.size();
                    for(int j = 0; j < size; j++){
                        JSONObject object = zixunList.get(j);
                        int temp = JsonUtil.optInt(object, "i");
                        if(temp == i){
                            try {
                                object.put("uf", l);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            }
            else if("com.telvivia.eask.NEW_ANSWER".equals(intent.getAction())){
                // A reload here also re-sends NEW_ASK_MSG_READ, since loadFirstPage broadcasts it
                // on every call.
                loadFirstPage();
            }
        }
    }

}
