/*
 * A lazily loaded fragment that lists reply messages in a RecyclerView inside a SwipeToLoadLayout.
 * It serves as that layout's refresh and load-more listener and as a LoadMoreController. Fields
 * hold the views, the loaded messages in two forms, and the flags canLoadMore, loading and
 * loadFailed. Its lifecycle, paging and parsing methods are all native.
 */
package com.telvivia.eask.msg;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.ali.fixHelper;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.adapter.DiscoverListAdapter;
import com.telvivia.eask.model.Message2;
import com.telvivia.eask.fragment.LazyLoadFragment;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyMsgFragment extends LazyLoadFragment implements com.aspsine.swipetoloadlayout.OnLoadMoreListener,
        com.aspsine.swipetoloadlayout.OnRefreshListener, LoadMoreController {

    private View rootView;
    @Bind(R.id.swipeToLoadLayout) SwipeToLoadLayout swipeToLoadLayout;
    @Bind(R.id.swipe_target) RecyclerView recyclerview;
    @Bind(R.id.swipe_load_more_footer) LoadMoreFooterView swipeLoadMoreFooter;
    public LinearLayoutManager layoutManager;
    DiscoverListAdapter adapter;
    /**
     * Both lists are created with the object, so they are empty rather than null before the first
     * load.
     */
    public List<Message2> messages = new ArrayList<>();
    public List<JSONObject> jsonMessages = new ArrayList<>();
    /**
     * Starts true here, while SysMsgFragment starts the same flag as false.
     */
    public boolean canLoadMore = true;
    /**
     * Starts false, so no load counts as running until one begins.
     */
    public boolean loading = false;
    public native void onClearClick() ;
    @Bind(R.id.ll_loading) LinearLayout ll_loading;
    @Bind(R.id.ll_load_err)LinearLayout ll_load_err;
    @Bind(R.id.gif_loading)ImageView gif_loading;
    /**
     * Starts false, before any load has run.
     */
    boolean loadFailed= false;

    static {
        // Runs once, when the class loads, before onCreate or any other native member of this
        // fragment is called.
        fixHelper.fixfunc(new int[]{3533, 3534, 3535, 3536, 3537, 3538, 3539, 3540, 3541, 3542});
    }

    private native List<JSONObject> parseMessages(JSONArray msgs) ;
    private native void loadMessages() ;
    public native void loadFirstPage() ;

    @Override
    public native void onLazyLoad();
    @Override
    public native boolean canLoadMore();

    @Override
    public native View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);


    @Override
    public native void onCreate(Bundle savedInstanceState);

    @Override
    public native void onLoadMore() ;

    @Override
    public native void onRefresh() ;
}
