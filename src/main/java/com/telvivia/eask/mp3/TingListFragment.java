/*
 * Shows one category of the listening list as a vertical RecyclerView, built only when
 * LazyLoadFragment calls onLazyLoad rather than in onCreateView. Loading more items and handling
 * taps are handed to the hosting TingV2Activity, so the fragment must live in that activity. When
 * this fragment's category is FloatPlayer's current tab, the list scrolls back to that tab's saved
 * position.
 */
package com.telvivia.eask.mp3;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivia.eask.R;
import com.telvivia.eask.activity.TingV2Activity;
import com.telvivia.eask.control.WrapContentLinearLayoutManager;
import com.telvivia.eask.fragment.LazyLoadFragment;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;
import com.telvivia.eask.util.Logger;

public class TingListFragment extends LazyLoadFragment {

    public RecyclerView listView;
    public int category;
    public TingAdapter adapter;

    public boolean autoLoad = true;

    /**
     * The category is stored in a field and in the fragment arguments.
     */
    public static TingListFragment newInstance(int category) {
        TingListFragment myFragment = new TingListFragment();
        myFragment.category = category;
        Bundle args = new Bundle();
        args.putInt("category", category);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument survives fragment recreation while the field set in newInstance does
            // not; the field's current value serves only as the default.
            category = getArguments().getInt("category", category);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view must be a RecyclerView for this cast to succeed.
        listView = (RecyclerView)inflater.inflate(R.layout.recyclerview, container, false);
        return listView;
    }

    @Override
    public void onLazyLoad() {
        Logger.logDebug("onFirstUserVisible", "here");
        // Relies on onCreateView having already set listView.
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        adapter = new TingAdapter(getActivity(), category);
        // The adapter's listener passes the category the adapter was built with, while the scroll
        // listener below uses the fragment's field; both paths reach TingV2Activity.loadMore.
        adapter.setListener(new TingAdapter.TingListener() {
            @Override
            public void onLoadMore(int category) {
              // Each cast assumes the host is TingV2Activity; any other host throws
              // ClassCastException here.
              TingV2Activity ac = (TingV2Activity) TingListFragment.this.getActivity();
                ac.loadMore(category);
            }

            @Override
            public void onItemClick(TingAdapter currentAdapter, int tab, int index) {
                TingV2Activity ac = (TingV2Activity) TingListFragment.this.getActivity();
                ac.onTrackClick(currentAdapter, tab, index);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                TingV2Activity ac = (TingV2Activity) TingListFragment.this.getActivity();
                ac.loadMore(TingListFragment.this.category);
            }
        });
        // restore the saved scroll position of the tab that is playing
        if(category == FloatPlayer.currentTab) {
            listView.scrollToPosition(FloatPlayer.tabPositions[FloatPlayer.currentTab]);
        }
    }
}
