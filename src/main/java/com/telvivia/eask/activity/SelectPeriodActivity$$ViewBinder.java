/*
 * Connects SelectPeriodActivity's views to its fields and to its click handler. bind looks up each
 * view in source by id, casts it and stores it in ll_1 through ll_6 and iv_back on target. Each of
 * those views, plus ll_7, gets a listener that forwards to target.onClick(v). ll_7 is wired for
 * clicks only and has no field. unbind clears the seven fields but leaves the listeners on the
 * views. bind must run after the layout holding these ids is set.
 */
package com.telvivia.eask.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class SelectPeriodActivity$$ViewBinder<T extends SelectPeriodActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent from source. Its description string names the
   * field and method that needed the view, for the error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_1, "field 'll_1' and method 'onClick'");
    target.ll_1 = finder.castView(view, R.id.ll_1, "field 'll_1'");
    // DebouncingOnClickListener drops further clicks until the one in progress has been handled,
    // so a double tap on a row triggers onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_2, "field 'll_2' and method 'onClick'");
    target.ll_2 = finder.castView(view, R.id.ll_2, "field 'll_2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_3, "field 'll_3' and method 'onClick'");
    target.ll_3 = finder.castView(view, R.id.ll_3, "field 'll_3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_4, "field 'll_4' and method 'onClick'");
    target.ll_4 = finder.castView(view, R.id.ll_4, "field 'll_4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_5, "field 'll_5' and method 'onClick'");
    target.ll_5 = finder.castView(view, R.id.ll_5, "field 'll_5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_6, "field 'll_6' and method 'onClick'");
    target.ll_6 = finder.castView(view, R.id.ll_6, "field 'll_6'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'onClick'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Only a listener is attached here, because the activity declares no ll_7 field.
    view = finder.findRequiredView(source, R.id.ll_7, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Nulling the fields lets the views be released with the layout; target.onClick can still be
   * reached through the listeners.
   */
  @Override public void unbind(T target) {
    target.ll_1 = null;
    target.ll_2 = null;
    target.ll_3 = null;
    target.ll_4 = null;
    target.ll_5 = null;
    target.ll_6 = null;
    target.iv_back = null;
  }
}
