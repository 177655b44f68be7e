/*
 * Looks up each required view of a QuanZiActivity by resource ID, casts it to the field's declared
 * type and stores it on the target, then sends clicks on the back button to the activity's
 * onClick. bind must run after the activity's layout is set, because findRequiredView fails for an
 * ID that is not in it. unbind later drops the stored view references so the activity no longer
 * holds them.
 */
package com.telvivia.eask.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;

public class QuanZiActivity$$ViewBinder<T extends QuanZiActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The text passed with each lookup names the member being bound, so a missing or wrongly typed
   * view is reported against that member. One local view variable is reused for every lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pin_toolbar, "field 'pin_toolbar'");
    target.pin_toolbar = finder.castView(view, R.id.pin_toolbar, "field 'pin_toolbar'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.ll_init, "field 'll_init'");
    target.ll_init = finder.castView(view, R.id.ll_init, "field 'll_init'");
    view = finder.findRequiredView(source, R.id.gif__init_loading, "field 'gif__init_loading'");
    target.gif__init_loading = finder.castView(view, R.id.gif__init_loading, "field 'gif__init_loading'");
    view = finder.findRequiredView(source, R.id.ll_load_err, "field 'll_load_err'");
    target.ll_load_err = finder.castView(view, R.id.ll_load_err, "field 'll_load_err'");
    view = finder.findRequiredView(source, R.id.gif_loading, "field 'gif_loading'");
    target.gif_loading = finder.castView(view, R.id.gif_loading, "field 'gif_loading'");
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'll_loading'");
    target.ll_loading = finder.castView(view, R.id.ll_loading, "field 'll_loading'");
    view = finder.findRequiredView(source, R.id.ll_wushuju, "field 'll_wushuju'");
    target.ll_wushuju = finder.castView(view, R.id.ll_wushuju, "field 'll_wushuju'");
    view = finder.findRequiredView(source, R.id.ll_init_loading, "field 'll_init_loading'");
    target.ll_init_loading = finder.castView(view, R.id.ll_init_loading, "field 'll_init_loading'");
    view = finder.findRequiredView(source, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
    target.swipeToLoadLayout = finder.castView(view, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
    // The field name and the resource name differ here: swipe_load_more_footer is stored in
    // loadMoreFooterView.
    view = finder.findRequiredView(source, R.id.swipe_load_more_footer, "field 'loadMoreFooterView'");
    target.loadMoreFooterView = finder.castView(view, R.id.swipe_load_more_footer, "field 'loadMoreFooterView'");
    view = finder.findRequiredView(source, R.id.img_article_post, "field 'img_article_post'");
    target.img_article_post = finder.castView(view, R.id.img_article_post, "field 'img_article_post'");
    // The back button is looked up only to attach a listener. No field keeps it, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
  }

  /**
   * Clears exactly the twelve fields set by bind, in the same order. The listener attached to the
   * back button stays on its view.
   */
  @Override public void unbind(T target) {
    target.pin_toolbar = null;
    target.tv_title = null;
    target.ll_init = null;
    target.gif__init_loading = null;
    target.ll_load_err = null;
    target.gif_loading = null;
    target.ll_loading = null;
    target.ll_wushuju = null;
    target.ll_init_loading = null;
    target.swipeToLoadLayout = null;
    target.loadMoreFooterView = null;
    target.img_article_post = null;
  }
}
