/*
 * Binds the message screen's views to fields of the target activity and wires its clicks. bind
 * looks up each id with findRequiredView, which fails with the given description if the view is
 * missing, and casts wherever a typed field is needed. It routes the two tabs and the clear label
 * to onClick(View) and the back icon to the no-argument onClick(). Every listener is a debouncing
 * one, so rapid repeat clicks are dropped.
 */
package com.telvivia.eask.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;
import com.telvivia.eask.control.HackyViewPager;

public class BbsMsgActivity$$ViewBinder<T extends com.telvivia.eask.activity.BbsMsgActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_tab_msg, "field 'tv_tab_msg' and method 'onClick'");
    target.tv_tab_msg = (TextView) finder.castView(view, R.id.tv_tab_msg, "field 'tv_tab_msg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_tab_info, "field 'tv_tab_info' and method 'onClick'");
    target.tv_tab_info = (TextView) finder.castView(view, R.id.tv_tab_info, "field 'tv_tab_info'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_clear, "field 'tv_clear' and method 'onClick'");
    target.tv_clear = (TextView) finder.castView(view, R.id.tv_clear, "field 'tv_clear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The two new-item markers are plain Views, so no cast is needed.
    target.v_bbs_new = (View) finder.findRequiredView(source, R.id.v_bbs_new, "field 'v_bbs_new'");
    target.v_pm_new = (View) finder.findRequiredView(source, R.id.v_pm_new, "field 'v_pm_new'");
    target.hackyViewPager = (HackyViewPager) finder.castView((View) finder.findRequiredView(source, R.id.viewpager, "field 'hackyViewPager'"), R.id.viewpager, "field 'hackyViewPager'");
    // The back icon has no field; only its listener keeps a reference to target.
    view = (View) finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick();
      }
    });
  }

  /**
   * Only the six fields are nulled; the click listeners stay attached to their views.
   */
  @Override
  public void unbind(T target) {
    target.tv_tab_msg = null;
    target.tv_tab_info = null;
    target.tv_clear = null;
    target.v_bbs_new = null;
    target.v_pm_new = null;
    target.hackyViewPager = null;
  }
}
