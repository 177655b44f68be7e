/*
 * A screen that lists JSON items in a RecyclerView inside a SwipeToLoadLayout with a load-more
 * footer. It acts as its own refresh listener, load-more listener and LoadMoreController. Paging
 * state lives in pageIndex and the private loading flag, which other classes in the package reach
 * through the static access methods below. Each instance also owns a broadcast receiver, a Handler
 * and the items list.
 */
package com.telvivia.eask.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ali.fixHelper;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.adapter.UserBbsHomeAdapter;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PublicUserActivity extends BaseActivity
        implements View.OnClickListener, com.aspsine.swipetoloadlayout.OnLoadMoreListener, com.aspsine.swipetoloadlayout.OnRefreshListener, LoadMoreController {

    @Bind(R.id.fl_top_nav) FrameLayout fl_top_nav;
    @Bind(R.id.tv_nav_title) TextView tv_nav_title;

    @Bind(R.id.swipeToLoadLayout) SwipeToLoadLayout swipeToLoadLayout;
    @Bind(R.id.fl_main) FrameLayout fl_main;
    @Bind(R.id.swipe_target) RecyclerView recyclerview;
    @Bind(R.id.swipe_load_more_footer) LoadMoreFooterView swipeLoadMoreFooter;

    public String userId;
    public String userName;

    /**
     * Starts at -1, while every counter after it starts at 0.
     */
    public int selectedId = -1;
    public int loadedCount = 0;
    public int totalCount = 0;
    public int pendingCount = 0;
    public int offset = 0;

    public int retryCount = 0;
    public boolean hasMore = false;
    public String keyword = "";

    public int pageSize = 10;
    /**
     * Created with the activity, so the list is non-null from construction on.
     */
    public List<JSONObject> items = new ArrayList<>();
    public int total = 0;

    UserBbsHomeAdapter adapter;
    private boolean loading = false;
    /**
     * Page numbering starts at 1, not 0.
     */
    private int pageIndex = 1;
    LinearLayoutManager layoutManager;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     */
    Handler handler = new Handler();

    ActionReceiver receiver;

    static{fixHelper.fixfunc(new int[]{7990, 7991, 7992, 7993, 7994, 7995, 7996, 7997, 7998, 7999, 8000});}

    // Accessors used by the patched callback classes
    static void access$400(PublicUserActivity activity) {
        // Gives code outside the class a way to run the private loadData.
        activity.loadData();
    }

    static boolean access$500(PublicUserActivity activity, boolean loading) {
        // Stores the flag and returns the same value; for example, passing true sets loading to
        // true and yields true.
        activity.loading = loading;
        return loading;
    }

    static int access$600(PublicUserActivity activity) {
        // Reads the page index without changing it, unlike access$700.
        return activity.pageIndex;
    }

    static int access$700(PublicUserActivity activity) {
        // Post-increment returns the value from before the step. With pageIndex at 1 this returns
        // 1 and leaves 2 stored.
        return activity.pageIndex++;
    }

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected native void onDestroy();

    /**
     * A non-static inner class, so each receiver instance holds a reference to its enclosing
     * activity.
     */
    class ActionReceiver extends BroadcastReceiver {

        static{fixHelper.fixfunc(new int[]{1455, 1});}

        @Override
        public native void onReceive(Context context, Intent intent);
    }

    @Override
    public native void onBackPressed();

    @Override
    @OnClick({R.id.ll_nav_base_left})
    public native void onClick(View view);

    public native void initData();

    private native void loadData();

    private native void refreshData();

    @Override
    public native void onLoadMore();

    @Override
    public native void onRefresh();

    /**
     * Together with getPageCount, implements LoadMoreController for this screen.
     */
    @Override
    public native boolean canLoadMore();

    public native int getPageCount();
}
