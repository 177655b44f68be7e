/*
 * Connects FavActivity's layout to its fields and its click handler. bind looks up each required
 * view by id in source, casts it to the field's type and stores it on target, then wires four
 * views to the one shared onClick through debouncing listeners. unbind clears only the three
 * stored fields, and the click listeners stay on the views.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class FavActivity$$ViewBinder<T extends FavActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is missing, so a layout
    // without any of these views breaks at bind time and not at a later click.
    view = finder.findRequiredView(source, R.id.tv_search, "field 'tv_search' and method 'onClick'");
    target.tv_search = finder.castView(view, R.id.tv_search, "field 'tv_search'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_bbs, "field 'tv_bbs' and method 'onClick'");
    target.tv_bbs = finder.castView(view, R.id.tv_bbs, "field 'tv_bbs'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.viewpager = finder.castView(finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'"), R.id.viewpager, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.tv_clear, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tv_search = null;
    target.tv_bbs = null;
    target.viewpager = null;
  }
}
