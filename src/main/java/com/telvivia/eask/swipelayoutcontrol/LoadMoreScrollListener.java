/*
 * Adds no behaviour of its own: the constructor passes the layout manager straight on, and
 * subclasses still supply onLoadMore.
 */
package com.telvivia.eask.swipelayoutcontrol;

import android.support.v7.widget.LinearLayoutManager;

/**
 * The same end-of-list listener as EndlessScrollListener, under the name some screens use.
 */
public abstract class LoadMoreScrollListener extends EndlessScrollListener {

    public LoadMoreScrollListener(LinearLayoutManager layoutManager) {
        super(layoutManager);
    }
}
