/*
 * Binds ViewSourcePageActivity's annotated view fields from an inflated source. Each id is looked
 * up as required, cast to the field's type and stored on the target. The back and share views also
 * get debouncing click listeners that forward to target.onClick. unbind only nulls the same five
 * fields and leaves the listeners attached.
 */
package com.telvivia.eask.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class ViewSourcePageActivity$$ViewBinder<T extends ViewSourcePageActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is missing, so every id here
    // must exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.ll_data_main, "field 'll_data_main'");
    target.ll_data_main = finder.castView(view, R.id.ll_data_main, "field 'll_data_main'");
    view = finder.findRequiredView(source, R.id.layout_detail_webview, "field 'layout_detail_webview'");
    target.layout_detail_webview = finder.castView(view, R.id.layout_detail_webview, "field 'layout_detail_webview'");
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'onClick'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    // A debouncing listener ignores further clicks until its posted reset runs, so a quick double
    // tap on back calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_nav_title, "field 'tv_nav_title'");
    target.tv_nav_title = finder.castView(view, R.id.tv_nav_title, "field 'tv_nav_title'");
    view = finder.findRequiredView(source, R.id.iv_share, "field 'iv_share' and method 'onClick'");
    target.iv_share = finder.castView(view, R.id.iv_share, "field 'iv_share'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * The views and their listeners stay in place, and only the activity's references to them are
   * dropped.
   */
  @Override public void unbind(T target) {
    target.ll_data_main = null;
    target.layout_detail_webview = null;
    target.iv_back = null;
    target.tv_nav_title = null;
    target.iv_share = null;
  }
}
