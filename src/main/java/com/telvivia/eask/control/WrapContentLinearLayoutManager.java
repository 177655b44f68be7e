/*
 * Only onLayoutChildren is wrapped; scrolling and measuring are LinearLayoutManager's own.
 */
package com.telvivia.eask.control;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A LinearLayoutManager that catches the IndexOutOfBoundsException RecyclerView can throw when
 * the data changes during layout; that layout pass is dropped instead of ending the app.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The exception is only printed, and no retry is made here.
            e.printStackTrace();
        }
    }
}
