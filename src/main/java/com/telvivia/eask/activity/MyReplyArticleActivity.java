/*
 * Screen listing threads the user has replied to, shown in a RecyclerView inside a
 * SwipeToLoadLayout that drives onRefresh, onLoadMore and canLoadMore. ButterKnife binds the
 * views, and tv_back is the only click target. Nested listeners and callbacks reach private state
 * through two static bridges: access$400 calls l(), and access$500 advances pageIndex. Rows are
 * gathered in replies and a Handler runs posted work on the creating thread.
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
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.ali.fixHelper;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.adapter.MyReplyThreadAdapter;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我回复了的帖子详情的组件
 */
public class MyReplyArticleActivity extends BaseActivity implements com.aspsine.swipetoloadlayout.OnLoadMoreListener,
        com.aspsine.swipetoloadlayout.OnRefreshListener, LoadMoreController {

    /**
     * Package-private so the generated ViewBinder can assign it.
     */
    @Bind(R.id.ll_wushuju)
    LinearLayout ll_wushuju;

    /**
     * reply adapter
     */
    MyReplyThreadAdapter replyAdapter;

    LinearLayoutManager layoutManager;

    @Bind(R.id.swipe_target)
    RecyclerView recyclerview;

    /**
     * Inner-class instance that keeps a reference to this activity.
     */
    ReplyReceiver replyReceiver;

    @Bind(R.id.swipe_load_more_footer)
    LoadMoreFooterView swipeLoadMoreFooter;
    @Bind(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;

    public boolean isLoading = false;

    /**
     * Public and non-final.
     */
    public int pageSize = 10;

    /**
     * Starts empty and never null.
     */
    public List<JSONObject> replies = new ArrayList<>();

    private boolean refreshing = false;
    /**
     * 1-based; advanced through access$500.
     */
    private int pageIndex = 1;
    Handler handler = new Handler();

    // Registers the hot-fix implementations of this class's native methods.
    static {
        fixHelper.fixfunc(new int[]{953, 954, 955, 956, 957, 958, 959, 960, 961});
    }

    /**
     * Forwards to the private l().
     */
    static void access$400(MyReplyArticleActivity activity) {
        activity.l();
    }

    /**
     * Post-increment: returns the current page, then advances it. From the initial 1, the first
     * call returns 1 and leaves pageIndex at 2.
     */
    static int access$500(MyReplyArticleActivity activity) {
        return activity.pageIndex++;
    }

    private native void l();

    private native void o();

    @Override
    public native void onLoadMore();

    @Override
    public native void onRefresh();

    @Override
    public native boolean canLoadMore();

    @Override
    public native void onBackPressed();

    /**
     * This class does not implement View.OnClickListener, so tv_back clicks arrive through the
     * debounced ViewBinder listener.
     */
    @OnClick(R.id.tv_back)
    public native void onClick(View v);

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected native void onDestroy();

    /**
     * 监听评论
     */
    class ReplyReceiver extends BroadcastReceiver {
        static {
            fixHelper.fixfunc(new int[]{6187, 1});
        }

        /**
         * ReplyReceiver is a non-static inner class, so it holds the activity that created it.
         */
        @Override
        public native void onReceive(Context context, Intent intent);
    }
}
