/*
 * A screen listing JSON items in a RecyclerView within a SwipeToLoadLayout with a load-more
 * footer. It is its own refresh listener, load-more listener and LoadMoreController. Paging state
 * sits in pageIndex and the private loading flag, which other classes in the package reach through
 * the static access methods. Each instance also holds a refreshing flag, error and page counters,
 * a broadcast receiver and a Handler.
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
import com.telvivia.eask.adapter.UserHomeAdapter;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserHomeActivity extends BaseActivity implements View.OnClickListener,
        com.aspsine.swipetoloadlayout.OnRefreshListener, com.aspsine.swipetoloadlayout.OnLoadMoreListener, LoadMoreController {

    @Bind(R.id.fl_top_nav) FrameLayout fl_top_nav;
    @Bind(R.id.tv_nav_title) TextView tv_nav_title;

    @Bind(R.id.swipeToLoadLayout) SwipeToLoadLayout swipeToLoadLayout;
    @Bind(R.id.fl_main) FrameLayout fl_main;
    @Bind(R.id.swipe_target) RecyclerView recyclerview;
    @Bind(R.id.swipe_load_more_footer) LoadMoreFooterView swipeLoadMoreFooter;

    public String userId;
    public String userName;

    /**
     * Starts at -1, while each counter after it starts at 0.
     */
    public int selectedId = -1;
    public int loadedCount = 0;
    public int totalCount = 0;
    public int pendingCount = 0;
    public int offset = 0;

    public int pageCount = 0;
    public int errorCount = 0;
    public boolean hasMore = false;
    public String keyword = "";

    public int pageSize = 10;
    /**
     * Created with the activity, so it is non-null from construction on.
     */
    public List<JSONObject> items = new ArrayList<>();
    public boolean refreshing = false;
    public int total = 0;

    UserHomeAdapter adapter;
    private boolean loading = false;
    /**
     * Pages are numbered from 1.
     */
    private int pageIndex = 1;
    LinearLayoutManager layoutManager;
    /**
     * Created without arguments, so the Handler uses the looper of the thread constructing the
     * activity.
     */
    Handler handler = new Handler();
    ActionReceiver receiver;

    static{fixHelper.fixfunc(new int[]{6162, 6163, 6164, 6165, 6166, 6167, 6168, 6169, 6170, 6171, 6172});}

    // Accessors used by the patched callback classes
    static void access$400(UserHomeActivity activity) {
        // Lets other classes trigger the private loadData.
        activity.loadData();
    }

    static boolean access$500(UserHomeActivity activity, boolean loading) {
        // Sets the flag and echoes the argument; for example, passing false clears loading and
        // returns false.
        activity.loading = loading;
        return loading;
    }

    static int access$600(UserHomeActivity activity) {
        // Returns the page index unchanged, unlike access$700.
        return activity.pageIndex;
    }

    static int access$700(UserHomeActivity activity) {
        // Post-increment returns the old value. With pageIndex at 3 this returns 3 and leaves 4
        // stored.
        return activity.pageIndex++;
    }

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected native void onDestroy();

    /**
     * A non-static inner class, so every receiver keeps its enclosing activity reachable.
     */
    class ActionReceiver extends BroadcastReceiver {

        static{fixHelper.fixfunc(new int[]{3437, 1});}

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
     * Together with getPageCount, fulfils LoadMoreController for this screen.
     */
    @Override
    public native boolean canLoadMore();

    public native int getPageCount();

}
