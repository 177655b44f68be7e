/*
 * Binds the fragment's annotated fields and click handlers to views in a root view, and clears
 * those fields again on unbind. bind looks up each id in source, casts it to the field's type and
 * stores it on target. For tv_tab_hot, tv_tab_quan and iv_msg it also attaches a debounced
 * listener that forwards the click to target.onClick.
 */
package com.telvivia.eask.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;
import com.telvivia.eask.control.HackyViewPager;

public class GuangChangFragment$$ViewBinder<T extends GuangChangFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at once if the id is absent from source, so a layout without one of
    // these views fails here rather than later with a null field.
    view = (View) finder.findRequiredView(source, R.id.hackyViewPager, "field 'hackyViewPager'");
    target.hackyViewPager = (HackyViewPager) finder.castView(view, R.id.hackyViewPager, "field 'hackyViewPager'");
    view = (View) finder.findRequiredView(source, R.id.tv_tab_hot, "field 'tvTabHot' and method 'onClick'");
    target.tvTabHot = (TextView) finder.castView(view, R.id.tv_tab_hot, "field 'tvTabHot'");
    // The debouncing wrapper drops rapid repeat taps before they reach onClick; the tab and
    // message handlers all share one onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_tab_quan, "field 'tvTabQuan' and method 'onClick'");
    target.tvTabQuan = (TextView) finder.castView(view, R.id.tv_tab_quan, "field 'tvTabQuan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The dot is kept as a plain View, so no cast step is needed.
    view = (View) finder.findRequiredView(source, R.id.view_bbs_msg_new, "field 'view_bbs_msg_new'");
    target.view_bbs_msg_new = view;
    // iv_msg has no field, only a click handler, which is why unbind has nothing of its own to
    // clear.
    view = (View) finder.findRequiredView(source, R.id.iv_msg, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the listeners stay attached to the views themselves.
    target.hackyViewPager = null;
    target.tvTabHot = null;
    target.tvTabQuan = null;
    target.view_bbs_msg_new = null;
  }
}
