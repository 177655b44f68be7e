/*
 * List screen with pull-to-refresh and load-more: SwipeToLoadLayout calls onRefresh and
 * onLoadMore, canLoadMore answers the LoadMoreController query, and entries are kept in dataList
 * for the DiscoverListAdapter. The loading flag and dataList are public, so other classes can read
 * or change them.
 */
package com.telvivia.eask.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.ali.fixHelper;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.adapter.DiscoverListAdapter;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DarenBangHelpActivity extends BaseActivity implements com.aspsine.swipetoloadlayout.OnLoadMoreListener,
        com.aspsine.swipetoloadlayout.OnRefreshListener, LoadMoreController {


    @Bind(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    @Bind(R.id.swipe_target)
    RecyclerView swipe_target;
    LinearLayoutManager layoutManager;
    @Bind(R.id.swipe_load_more_footer)
    LoadMoreFooterView loadMoreFooterView;
    DiscoverListAdapter adapter;
    public boolean loading = false;
    /**
     * Starts as an empty ArrayList, so code that reads it before the first load sees size zero
     * rather than null.
     */
    public List<JSONObject> dataList = new ArrayList<JSONObject>();
    public String keyword = "";

    @Bind(R.id.ll_main)
    LinearLayout ll_main;

    static {
        fixHelper.fixfunc(new int[]{5443, 5444, 5445, 5446, 5447, 5448, 5449});
    }


    /**
     * 方法
     **/

    @OnClick({2131558537, 2131558621})
    public native void onClick(View v);

    @Override
    public native void onBackPressed();

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    public native boolean canLoadMore();

    @Override
    public native void onRefresh();

    @Override
    public native void onLoadMore();

    private native void loadData();
}
