/*
 * Copies eleven views from the layout of a UserBbsHomeActivity into its matching fields, then
 * clears them again. bind looks up each view by its resource id in source and casts it to the
 * field's type before assigning it. unbind sets the same eleven fields back to null. bind must
 * therefore run before the activity reads any of these fields, and after unbind those fields read
 * as null.
 */
package com.telvivia.eask.activity;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;

public class UserBbsHomeActivity$$ViewBinder<T extends UserBbsHomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView and castView take the quoted field description so that ButterKnife can name
    // the field in the error it raises when the id is missing from the layout or the view has
    // another type.
    view = (View) finder.findRequiredView(source, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
    target.swipeToLoadLayout = (SwipeToLoadLayout) finder.castView(view, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
    view = (View) finder.findRequiredView(source, R.id.swipe_load_more_footer, "field 'swipeLoadMoreFooter'");
    target.swipeLoadMoreFooter = (LoadMoreFooterView) finder.castView(view, R.id.swipe_load_more_footer, "field 'swipeLoadMoreFooter'");
    // The id here is swipe_target, not a name matching the field, so renaming the field does not
    // require renaming the layout id.
    view = (View) finder.findRequiredView(source, R.id.swipe_target, "field 'recyclerview'");
    target.recyclerview = (RecyclerView) finder.castView(view, R.id.swipe_target, "field 'recyclerview'");
    view = (View) finder.findRequiredView(source, R.id.rl_main, "field 'rl_main'");
    target.rl_main = (CoordinatorLayout) finder.castView(view, R.id.rl_main, "field 'rl_main'");
    view = (View) finder.findRequiredView(source, R.id.gif_loading, "field 'gif_loading'");
    target.gif_loading = (GifView) finder.castView(view, R.id.gif_loading, "field 'gif_loading'");
    view = (View) finder.findRequiredView(source, R.id.ll_loading, "field 'll_loading'");
    target.ll_loading = (LinearLayout) finder.castView(view, R.id.ll_loading, "field 'll_loading'");
    view = (View) finder.findRequiredView(source, R.id.ll_wushuju, "field 'll_wushuju'");
    target.ll_wushuju = (LinearLayout) finder.castView(view, R.id.ll_wushuju, "field 'll_wushuju'");
    view = (View) finder.findRequiredView(source, R.id.text_title, "field 'text_title'");
    target.text_title = (TextView) finder.castView(view, R.id.text_title, "field 'text_title'");
    view = (View) finder.findRequiredView(source, R.id.index_app_bar, "field 'index_app_bar'");
    target.index_app_bar = (AppBarLayout) finder.castView(view, R.id.index_app_bar, "field 'index_app_bar'");
    view = (View) finder.findRequiredView(source, R.id.iv_sendMsg, "field 'iv_sendMsg'");
    target.iv_sendMsg = (ImageView) finder.castView(view, R.id.iv_sendMsg, "field 'iv_sendMsg'");
    view = (View) finder.findRequiredView(source, R.id.ll_load_err, "field 'll_load_err'");
    target.ll_load_err = (LinearLayout) finder.castView(view, R.id.ll_load_err, "field 'll_load_err'");
  }

  @Override
  public void unbind(T target) {
    // Every field assigned in bind is cleared here, so the activity keeps no references to views
    // of a layout that has been released.
    target.swipeToLoadLayout = null;
    target.swipeLoadMoreFooter = null;
    target.recyclerview = null;
    target.rl_main = null;
    target.gif_loading = null;
    target.ll_loading = null;
    target.ll_wushuju = null;
    target.text_title = null;
    target.index_app_bar = null;
    target.iv_sendMsg = null;
    target.ll_load_err = null;
  }
}
