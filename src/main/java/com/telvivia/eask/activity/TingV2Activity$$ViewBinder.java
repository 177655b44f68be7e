/*
 * Connects TingV2Activity's four annotated view fields to views in its layout. bind looks up each
 * required id in source, casts the view to the field's type and assigns it. unbind sets the same
 * fields back to null so the activity no longer holds the views.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.telvivia.eask.R;

public class TingV2Activity$$ViewBinder<T extends TingV2Activity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scrollViewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.scrollViewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.ting_top_nav, "field 'ting_top_nav'");
    target.ting_top_nav = finder.castView(view, R.id.ting_top_nav, "field 'ting_top_nav'");
  }

  /**
   * Releases every reference that bind assigned, in the same field order.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.iv_back = null;
    target.tv_title = null;
    target.ting_top_nav = null;
  }
}
