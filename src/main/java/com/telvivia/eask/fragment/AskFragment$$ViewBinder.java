/*
 * Binds AskFragment's views after inflation: each required view is looked up by id, cast and
 * stored in the matching target field, and unbind clears those fields again. The tv_my_ask view
 * also gets a click listener that forwards to the target's onClick.
 */
package com.telvivia.eask.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class AskFragment$$ViewBinder<T extends com.telvivia.eask.fragment.AskFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is not in the source, so every id used here must
        // exist in the inflated layout; the quoted text names the field in that error.
        view = finder.findRequiredView(source, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
        target.swipeToLoadLayout = finder.castView(view, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
        view = finder.findRequiredView(source, R.id.swipe_target, "field 'recyclerview'");
        target.recyclerview = finder.castView(view, R.id.swipe_target, "field 'recyclerview'");
        view = finder.findRequiredView(source, R.id.tv_my_ask, "field 'tv_my_ask' and method 'onClick'");
        target.tv_my_ask = finder.castView(view, R.id.tv_my_ask, "field 'tv_my_ask'");
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap reaches
        // target.onClick once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View clicked
                    ) {
                        target.onClick(clicked);
                    }
                });
        // view_my_ask_new is declared as a plain View, so the found view is stored without a cast.
        target.view_my_ask_new = finder.findRequiredView(source, R.id.view_my_ask_new, "field 'view_my_ask_new'");
        view = finder.findRequiredView(source, R.id.swipe_load_more_footer, "field 'loadMoreFooterView'");
        target.loadMoreFooterView = finder.castView(view, R.id.swipe_load_more_footer, "field 'loadMoreFooterView'");
        view = finder.findRequiredView(source, R.id.img_ask_post, "field 'img_ask_post'");
        target.img_ask_post = finder.castView(view, R.id.img_ask_post, "field 'img_ask_post'");
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listener set in bind stays on the view.
        target.swipeToLoadLayout = null;
        target.recyclerview = null;
        target.tv_my_ask = null;
        target.view_my_ask_new = null;
        target.loadMoreFooterView = null;
        target.img_ask_post = null;
    }
}
