/*
 * Connects a MyJifenActivity to its inflated layout. bind looks up each required view by resource
 * id, casts it to the field's type and stores it on the target. unbind sets the same ten fields
 * back to null. Two views, tvScoreHistory and ivBack, also get a DebouncingOnClickListener that
 * forwards to the target's single onClick(View), which tells them apart by id. bind must run after
 * the layout is set, because a missing id makes findRequiredView fail.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class MyJifenActivity$$ViewBinder<T extends com.telvivia.eask.activity.MyJifenActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only names the field in the error raised when the id is not found in
    // source.
    view = finder.findRequiredView(source, R.id.tv_jifen, "field 'tvJifen'");
    target.tvJifen = finder.castView(view, R.id.tv_jifen, "field 'tvJifen'");
    view = finder.findRequiredView(source, R.id.tv_score_history, "field 'tvScoreHistory' and method 'onClick'");
    target.tvScoreHistory = finder.castView(view, R.id.tv_score_history, "field 'tvScoreHistory'");
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it after
    // the current one, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_new_jifen_task_label, "field 'llNewJifenTaskLabel'");
    target.llNewJifenTaskLabel = finder.castView(view, R.id.ll_new_jifen_task_label, "field 'llNewJifenTaskLabel'");
    view = finder.findRequiredView(source, R.id.ll_new_jifen_task, "field 'llNewJifenTask'");
    target.llNewJifenTask = finder.castView(view, R.id.ll_new_jifen_task, "field 'llNewJifenTask'");
    view = finder.findRequiredView(source, R.id.ll_day_jifen_task, "field 'llDayJifenTask'");
    target.llDayJifenTask = finder.castView(view, R.id.ll_day_jifen_task, "field 'llDayJifenTask'");
    // The back icon shares the same onClick(View) as the history link; the id of the passed view
    // is what separates the two actions.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.gif_loading, "field 'gif_loading'");
    target.gif_loading = finder.castView(view, R.id.gif_loading, "field 'gif_loading'");
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'll_loading'");
    target.ll_loading = finder.castView(view, R.id.ll_loading, "field 'll_loading'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.ll_load_err, "field 'll_load_err'");
    target.ll_load_err = finder.castView(view, R.id.ll_load_err, "field 'll_load_err'");
  }

  /**
   * Clears every view reference so the target stops holding views once the layout is released; the
   * fields must not be used after this.
   */
  @Override public void unbind(T target) {
    target.tvJifen = null;
    target.tvScoreHistory = null;
    target.llNewJifenTaskLabel = null;
    target.llNewJifenTask = null;
    target.llDayJifenTask = null;
    target.ivBack = null;
    target.gif_loading = null;
    target.ll_loading = null;
    target.scrollView = null;
    target.ll_load_err = null;
  }
}
