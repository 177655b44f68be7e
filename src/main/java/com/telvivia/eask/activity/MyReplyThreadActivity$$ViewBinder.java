/*
 * Connects a MyReplyThreadActivity to its layout. bind finds each required view by id, casts it to
 * the field's type and stores it on the target: the swipe layout parts, the list, the empty,
 * loading and error panels, and the root layout. iv_back is looked up only to attach a click
 * listener and is stored in no field. Its clicks go to the target's no-argument onClick. unbind
 * sets the nine fields back to null.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class MyReplyThreadActivity$$ViewBinder<T extends com.telvivia.eask.activity.MyReplyThreadActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_header, "field 'swipeRefreshHeader'");
    target.swipeRefreshHeader = finder.castView(view, R.id.swipe_refresh_header, "field 'swipeRefreshHeader'");
    // The RecyclerView is bound through the swipe_target id, the id under which SwipeToLoadLayout
    // finds its scrolling child.
    view = finder.findRequiredView(source, R.id.swipe_target, "field 'recyclerview'");
    target.recyclerview = finder.castView(view, R.id.swipe_target, "field 'recyclerview'");
    view = finder.findRequiredView(source, R.id.swipe_load_more_footer, "field 'swipeLoadMoreFooter'");
    target.swipeLoadMoreFooter = finder.castView(view, R.id.swipe_load_more_footer, "field 'swipeLoadMoreFooter'");
    view = finder.findRequiredView(source, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
    target.swipeToLoadLayout = finder.castView(view, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
    view = finder.findRequiredView(source, R.id.ll_wushuju, "field 'll_wushuju'");
    target.ll_wushuju = finder.castView(view, R.id.ll_wushuju, "field 'll_wushuju'");
    view = finder.findRequiredView(source, R.id.activity_my_reply_thread, "field 'activity_my_reply_thread'");
    target.activity_my_reply_thread = finder.castView(view, R.id.activity_my_reply_thread, "field 'activity_my_reply_thread'");
    view = finder.findRequiredView(source, R.id.gif_loading, "field 'gif_loading'");
    target.gif_loading = finder.castView(view, R.id.gif_loading, "field 'gif_loading'");
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'll_loading'");
    target.ll_loading = finder.castView(view, R.id.ll_loading, "field 'll_loading'");
    view = finder.findRequiredView(source, R.id.ll_load_err, "field 'll_load_err'");
    target.ll_load_err = finder.castView(view, R.id.ll_load_err, "field 'll_load_err'");
    // A missing back icon still fails here, because the listener needs the view even though no
    // field keeps it.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The view argument is dropped because the target's handler takes no parameters.
        target.onClick();
      }
    });
  }

  /**
   * iv_back has no field, so only nine references are cleared; its click listener stays on the
   * view.
   */
  @Override public void unbind(T target) {
    target.swipeRefreshHeader = null;
    target.recyclerview = null;
    target.swipeLoadMoreFooter = null;
    target.swipeToLoadLayout = null;
    target.ll_wushuju = null;
    target.activity_my_reply_thread = null;
    target.gif_loading = null;
    target.ll_loading = null;
    target.ll_load_err = null;
  }
}
