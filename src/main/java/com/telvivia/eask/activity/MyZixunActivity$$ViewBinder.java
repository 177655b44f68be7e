/*
 * Connects the activity's view fields to the views of its layout and routes the back button's
 * click to the activity, then releases those fields. bind looks up each required view by resource
 * id on the source, casts it to the field's type and assigns it to the target. unbind sets the
 * same eight fields to null. bind can only succeed once the layout holding these ids has been
 * inflated.
 */
package com.telvivia.eask.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.swipelayoutcontrol.RefreshHeaderView;

/**
 * The type parameter lets this binder fill the fields of MyZixunActivity or of any subclass of it.
 */
public class MyZixunActivity$$ViewBinder<T extends MyZixunActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted field description when the id is absent, and
        // castView reports the same description when the view has another type, so a layout
        // mismatch shows up at bind time rather than on first use.
        target.swipeRefreshHeader = (RefreshHeaderView) finder.castView((View) finder.findRequiredView(source, R.id.swipe_refresh_header, "field 'swipeRefreshHeader'"), R.id.swipe_refresh_header, "field 'swipeRefreshHeader'");
        target.recyclerview = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.swipe_target, "field 'recyclerview'"), R.id.swipe_target, "field 'recyclerview'");
        target.swipeLoadMoreFooter = (LoadMoreFooterView) finder.castView((View) finder.findRequiredView(source, R.id.swipe_load_more_footer, "field 'swipeLoadMoreFooter'"), R.id.swipe_load_more_footer, "field 'swipeLoadMoreFooter'");
        target.swipeToLoadLayout = (SwipeToLoadLayout) finder.castView((View) finder.findRequiredView(source, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'"), R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
        target.ll_wushuju = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_wushuju, "field 'll_wushuju'"), R.id.ll_wushuju, "field 'll_wushuju'");
        target.gif_loading = (GifView) finder.castView((View) finder.findRequiredView(source, R.id.gif_loading, "field 'gif_loading'"), R.id.gif_loading, "field 'gif_loading'");
        target.ll_loading = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_loading, "field 'll_loading'"), R.id.ll_loading, "field 'll_loading'");
        target.ll_load_err = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_load_err, "field 'll_load_err'"), R.id.ll_load_err, "field 'll_load_err'");
        ((View) finder.findRequiredView(source, R.id.iv_back, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the view fields are cleared here; the listener set in bind stays attached to the
        // back button view.
        target.swipeRefreshHeader = null;
        target.recyclerview = null;
        target.swipeLoadMoreFooter = null;
        target.swipeToLoadLayout = null;
        target.ll_wushuju = null;
        target.gif_loading = null;
        target.ll_loading = null;
        target.ll_load_err = null;
    }
}
