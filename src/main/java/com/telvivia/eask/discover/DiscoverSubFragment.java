/*
 * One page of the discover screen: a RecyclerView inside a SwipeToLoadLayout with a load-more
 * footer, loaded through LazyLoadFragment's onLazyLoad. It acts as its own click, refresh and
 * load-more listener and as the LoadMoreController. List state lives in fields shared with its
 * nested callback classes: items, pendingItems, a set of loaded ids, the page counter and size,
 * and the hasMore, refreshing and loadingMore flags. Those classes reach private members through
 * the static access methods. Instances come from newInstance, which records the owning
 * DiscoverFragment and the page's position.
 */
package com.telvivia.eask.discover;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.ali.fixHelper;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.adapter.DiscoverListAdapter;
import com.telvivia.eask.fragment.LazyLoadFragment;
import com.telvivia.eask.fragment.DiscoverFragment;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverSubFragment extends LazyLoadFragment implements View.OnClickListener, com.aspsine.swipetoloadlayout.OnLoadMoreListener, com.aspsine.swipetoloadlayout.OnRefreshListener, LoadMoreController {

    private View rootView = null;
    @Bind(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    @Bind(R.id.swipe_target)
    RecyclerView swipe_target;
    @Bind(R.id.swipe_load_more_footer)
    LoadMoreFooterView loadMoreFooterView;
    DiscoverListAdapter listAdapter;
    /**
     * Both item lists start empty rather than null, while dataArray starts null until something
     * assigns it.
     */
    public List<JSONObject> items = new ArrayList<>();
    public JSONArray dataArray = null;
    /**
     * All three flags, hasMore, refreshing and loadingMore, start false, so nothing counts as in
     * progress or pending before the first request.
     */
    public boolean hasMore = false;
    /**
     * A HashSet, so adding an id that is already present leaves the set unchanged; the Long boxing
     * means ids compare by value.
     */
    Set<Long> loadedIds = new HashSet<>();
    public boolean refreshing = false;
    /**
     * Counting starts at 1, not 0. DiscoverSubFragment$4 and $5 each capture a page value when
     * they are constructed.
     */
    int page = 1;
    int pageSize = 10;
    /**
     * Assigned only in newInstance; access$700 hands it to other classes in the package.
     */
    private DiscoverFragment parentFragment;
    public int position;
    public LinearLayoutManager layoutManager;
    public List<JSONObject> pendingItems = new ArrayList<>();
    boolean loadingMore = false;

    // The native method bodies are supplied through fixHelper.
    static {
        fixHelper.fixfunc(new int[]{7434, 7435, 7436, 7437, 7438, 7439, 7440, 7441, 7442, 7443, 7444, 7445, 7446, 7447,
                7448, 7449, 7450, 7451});
    }

    /**
     * Static bridges that let other classes in the package reach private members; each one
     * forwards its arguments unchanged.
     */
    static void access$400(DiscoverSubFragment fragment) {
        fragment.V();
    }

    static void access$500(DiscoverSubFragment fragment, JSONObject article) {
        fragment.a(article);
    }

    static void access$600(DiscoverSubFragment fragment, JSONObject article, boolean tail) {
        fragment.a(article, tail);
    }

    static DiscoverFragment access$700(DiscoverSubFragment fragment) {
        return fragment.parentFragment;
    }

    /**
     * Sets the fields directly on the new instance instead of through a Bundle of arguments.
     */
    public static DiscoverSubFragment newInstance(final DiscoverFragment parentFragment, final int position) {
        DiscoverSubFragment fragment = new DiscoverSubFragment();
        fragment.parentFragment = parentFragment;
        fragment.position = position;
        return fragment;
    }

    private native void N();

    private native void O();

    private native void P();

    private native void U();

    private native void V();

    private native void W();

    private native void a(int page);

    private native void a(JSONObject article);

    private native void a(JSONObject article, boolean tail);

    private native void b(int page);

    private native void c(int page);

    @Override
    public native View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public native void onLazyLoad();

    @Override
    public native void onClick(View v);

    @Override
    public native void onLoadMore();

    @Override
    public native boolean canLoadMore();

    @Override
    public native void onCreate(Bundle bundle);

    @Override
    public native void onRefresh();
}
