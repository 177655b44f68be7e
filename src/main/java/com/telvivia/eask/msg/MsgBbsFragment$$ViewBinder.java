/*
 * Connects MsgBbsFragment's annotated view fields to the views of an inflated layout, and detaches
 * them again. bind looks up six required views by resource id and casts each one to its field's
 * type. unbind sets the same six fields back to null, so bind must run before the fragment touches
 * any of them.
 */
package com.telvivia.eask.msg;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;

public class MsgBbsFragment$$ViewBinder<T extends MsgBbsFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with a message naming the quoted field when the id is missing
        // from source. castView fails when the view has the wrong type, so a layout mismatch shows
        // up here instead of as a null field later.
        View view;
        view = (View) finder.findRequiredView(source, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
        target.swipeToLoadLayout = finder.castView(view, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
        view = (View) finder.findRequiredView(source, R.id.swipe_load_more_footer, "field 'swipeLoadMoreFooter'");
        target.swipeLoadMoreFooter = finder.castView(view, R.id.swipe_load_more_footer, "field 'swipeLoadMoreFooter'");
        // The recyclerview field is bound from the id swipe_target, not from an id named after the
        // field.
        view = (View) finder.findRequiredView(source, R.id.swipe_target, "field 'recyclerview'");
        target.recyclerview = finder.castView(view, R.id.swipe_target, "field 'recyclerview'");
        view = (View) finder.findRequiredView(source, R.id.gif_loading, "field 'gif_loading'");
        target.gif_loading = finder.castView(view, R.id.gif_loading, "field 'gif_loading'");
        view = (View) finder.findRequiredView(source, R.id.ll_loading, "field 'll_loading'");
        target.ll_loading = finder.castView(view, R.id.ll_loading, "field 'll_loading'");
        view = (View) finder.findRequiredView(source, R.id.ll_load_err, "field 'll_load_err'");
        target.ll_load_err = finder.castView(view, R.id.ll_load_err, "field 'll_load_err'");
    }

    @Override
    public void unbind(T target) {
        // Clears exactly the fields bind set, so the fragment no longer holds the view tree; any
        // later access to them sees null.
        target.swipeToLoadLayout = null;
        target.swipeLoadMoreFooter = null;
        target.recyclerview = null;
        target.gif_loading = null;
        target.ll_loading = null;
        target.ll_load_err = null;
    }
}
