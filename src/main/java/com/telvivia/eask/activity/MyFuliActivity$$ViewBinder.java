/*
 * Wires a MyFuliActivity to its layout. bind fills the six view fields from source by resource id.
 * It gives iv_back and tv_record debouncing click listeners that forward to target.onClick. unbind
 * nulls those six fields.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class MyFuliActivity$$ViewBinder<T extends com.telvivia.eask.activity.MyFuliActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // iv_back is both stored in ivBack and made clickable, so one lookup serves the field and the
    // listener. Its description names both uses, for the error text if the id is missing.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    target.recyclerview = finder.castView(view, R.id.recyclerview, "field 'recyclerview'");
    view = finder.findRequiredView(source, R.id.gif_loading, "field 'gif_loading'");
    target.gif_loading = finder.castView(view, R.id.gif_loading, "field 'gif_loading'");
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'll_loading'");
    target.ll_loading = finder.castView(view, R.id.ll_loading, "field 'll_loading'");
    // tv_record follows the same pattern; onCreate later hides or shows it, but the listener is
    // attached either way.
    view = finder.findRequiredView(source, R.id.tv_record, "field 'tv_record' and method 'onClick'");
    target.tv_record = finder.castView(view, R.id.tv_record, "field 'tv_record'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_load_err, "field 'll_load_err'");
    target.ll_load_err = finder.castView(view, R.id.ll_load_err, "field 'll_load_err'");
  }

  @Override public void unbind(T target) {
    target.ivBack = null;
    target.recyclerview = null;
    target.gif_loading = null;
    target.ll_loading = null;
    target.tv_record = null;
    target.ll_load_err = null;
  }
}
