/*
 * Binds the views of MySendThreadActivity's layout to its fields, hooks up the back button, and
 * clears those fields again on unbind. bind finds each required view by id in the source and casts
 * it to the field's declared type, then assigns it to the target. The iv_back view gets a
 * debouncing listener that calls the target's onClick. unbind nulls the same nine fields, so the
 * two lists must be kept in step whenever a bound field is added or removed.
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
 * T is bounded by MySendThreadActivity so the binder can write that activity's package-private
 * fields directly.
 */
public class MySendThreadActivity$$ViewBinder<T extends MySendThreadActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, and the quoted description names the field in
    // its message, so every id used here must exist in the content view.
    view = finder.findRequiredView(source, R.id.swipe_refresh_header, "field 'swipeRefreshHeader'");
    // castView converts the found View to the field's type, so a view of the wrong class fails
    // here at bind time rather than later when it is used.
    target.swipeRefreshHeader = finder.castView(view, R.id.swipe_refresh_header, "field 'swipeRefreshHeader'");
    view = finder.findRequiredView(source, R.id.swipe_target, "field 'recyclerview'");
    target.recyclerview = finder.castView(view, R.id.swipe_target, "field 'recyclerview'");
    view = finder.findRequiredView(source, R.id.swipe_load_more_footer, "field 'swipeLoadMoreFooter'");
    target.swipeLoadMoreFooter = finder.castView(view, R.id.swipe_load_more_footer, "field 'swipeLoadMoreFooter'");
    view = finder.findRequiredView(source, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
    target.swipeToLoadLayout = finder.castView(view, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
    view = finder.findRequiredView(source, R.id.ll_wushuju, "field 'll_wushuju'");
    target.ll_wushuju = finder.castView(view, R.id.ll_wushuju, "field 'll_wushuju'");
    view = finder.findRequiredView(source, R.id.activity_my_send_thread, "field 'activity_my_send_thread'");
    target.activity_my_send_thread = finder.castView(view, R.id.activity_my_send_thread, "field 'activity_my_send_thread'");
    view = finder.findRequiredView(source, R.id.gif_loading, "field 'gif_loading'");
    target.gif_loading = finder.castView(view, R.id.gif_loading, "field 'gif_loading'");
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'll_loading'");
    target.ll_loading = finder.castView(view, R.id.ll_loading, "field 'll_loading'");
    view = finder.findRequiredView(source, R.id.ll_load_err, "field 'll_load_err'");
    target.ll_load_err = finder.castView(view, R.id.ll_load_err, "field 'll_load_err'");
    // iv_back is not kept in a field; it only carries the click listener, which is why unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not run onClick,
    // and with it exit, twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // These are the same fields bind assigns; after this they are null until bind runs again.
    target.swipeRefreshHeader = null;
    target.recyclerview = null;
    target.swipeLoadMoreFooter = null;
    target.swipeToLoadLayout = null;
    target.ll_wushuju = null;
    target.activity_my_send_thread = null;
    target.gif_loading = null;
    target.ll_loading = null;
    target.ll_load_err = null;
  }
}
