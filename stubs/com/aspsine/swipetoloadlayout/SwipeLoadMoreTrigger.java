// Stand-in for SwipeToLoadLayout's SwipeLoadMoreTrigger: a footer view that implements it is told
// when loading more starts.
package com.aspsine.swipetoloadlayout;

public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}
