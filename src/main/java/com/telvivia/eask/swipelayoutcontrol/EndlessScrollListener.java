/*
 * onScrolled records whether the latest scroll delta moved towards the list's end.
 * onScrollStateChanged reads that flag together with the layout manager's last visible position
 * whenever the state changes. The flag is overwritten only by the next onScrolled, so at rest it
 * reflects the last movement before scrolling stopped.
 */
package com.telvivia.eask.swipelayoutcontrol;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when scrolling comes to rest on the last item and the last scroll moved
 * towards the end of the list (downwards, or upwards for a reversed layout). Every scroll state
 * change is also passed to the optional OnScrollStateListener.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public interface OnScrollStateListener {
        void onScrollStateChanged(int newState);
    }

    private LinearLayoutManager layoutManager;
    private OnScrollStateListener scrollStateListener;
    /**
     * Starts false, so no load can happen before a first scroll towards the end.
     */
    boolean scrolledDown = false;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setOnScrollStateListener(OnScrollStateListener listener) {
        this.scrollStateListener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (scrollStateListener != null) {
            scrollStateListener.onScrollStateChanged(newState);
        }
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();
        // Load the next page once scrolling stops on the last item
        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisible == totalItemCount - 1 && scrolledDown) {
            onLoadMore();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // In a reversed layout the end lies at the top or left, so negative deltas count as moving
        // towards it. Movement on either axis alone is enough.
        if (layoutManager.getReverseLayout()) {
            scrolledDown = dx < 0 || dy < 0;
        } else {
            scrolledDown = dx > 0 || dy > 0;
        }
    }

    public abstract void onLoadMore();
}
