/*
 * Connects BbsFragment's layout to its fields and its click handler. bind looks up each view in
 * the source by id and stores five of them on the target. Taps on the message icon, both tab
 * labels and the publish button go through debounced listeners to the fragment's single onClick.
 * unbind clears the stored fields again.
 */
package com.telvivia.eask.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class BbsFragment$$ViewBinder<T extends BbsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout missing any of these ids makes binding fail, with the
   * quoted text naming the missing field or method.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_msg, "field 'ivMsg' and method 'onClick'");
    target.ivMsg = finder.castView(view, R.id.iv_msg, "field 'ivMsg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_tab_new, "field 'tvTabNew' and method 'onClick'");
    target.tvTabNew = finder.castView(view, R.id.tv_tab_new, "field 'tvTabNew'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_tab_jing, "field 'tvTabJing' and method 'onClick'");
    target.tvTabJing = finder.castView(view, R.id.tv_tab_jing, "field 'tvTabJing'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.view_bbs_msg_new = finder.findRequiredView(source, R.id.view_bbs_msg_new, "field 'view_bbs_msg_new'");
    target.ll_main = finder.castView(finder.findRequiredView(source, R.id.ll_main, "field 'll_main'"), R.id.ll_main, "field 'll_main'");
    // The publish button gets a listener only and is not stored, so unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.iv_publish, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls exactly the five fields bind assigned; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.ivMsg = null;
    target.tvTabNew = null;
    target.tvTabJing = null;
    target.view_bbs_msg_new = null;
    target.ll_main = null;
  }
}
