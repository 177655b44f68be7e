/*
 * Wires a MyAddressActivity to its layout. bind looks up each required view by id in source and
 * casts it into the matching target field. It also gives iv_back and iv_add click listeners that
 * forward to target.onClick. unbind nulls the five view fields so the target no longer holds
 * views, but the click listeners stay attached.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class MyAddressActivity$$ViewBinder<T extends com.telvivia.eask.activity.MyAddressActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error quoting the description string if the id is absent from
    // source, so every id here must exist in the layout.
    view = finder.findRequiredView(source, R.id.ll_wushuju, "field 'll_wushuju'");
    target.ll_wushuju = finder.castView(view, R.id.ll_wushuju, "field 'll_wushuju'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.ll_data, "field 'll_data'");
    target.ll_data = finder.castView(view, R.id.ll_data, "field 'll_data'");
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'll_loading'");
    target.ll_loading = finder.castView(view, R.id.ll_loading, "field 'll_loading'");
    view = finder.findRequiredView(source, R.id.gif_loading, "field 'gif_loading'");
    target.gif_loading = finder.castView(view, R.id.gif_loading, "field 'gif_loading'");
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    // ButterKnife's debouncing listener drops a click that follows another too quickly, so a
    // double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_add, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.ll_wushuju = null;
    target.scrollView = null;
    target.ll_data = null;
    target.ll_loading = null;
    target.gif_loading = null;
  }
}
