/*
 * Binds the six views of the fetal-movement counter screen into the matching fields of a
 * TaiDongCalcActivity and clears them again. bind looks up each id in the source through the
 * ButterKnife Finder, which fails with the quoted field description when the view is absent, and
 * then casts the view to the field's type.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.telvivia.eask.R;

public class TaiDongCalcActivity$$ViewBinder<T extends com.telvivia.eask.activity.TaiDongCalcActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tv_time'");
    target.tv_time = finder.castView(view, R.id.tv_time, "field 'tv_time'");
    view = finder.findRequiredView(source, R.id.tv_abort, "field 'tv_abort'");
    target.tv_abort = finder.castView(view, R.id.tv_abort, "field 'tv_abort'");
    view = finder.findRequiredView(source, R.id.tv_info, "field 'tv_info'");
    target.tv_info = finder.castView(view, R.id.tv_info, "field 'tv_info'");
    view = finder.findRequiredView(source, R.id.tv_norecord, "field 'tv_norecord'");
    target.tv_norecord = finder.castView(view, R.id.tv_norecord, "field 'tv_norecord'");
    view = finder.findRequiredView(source, R.id.ll_records, "field 'll_records'");
    target.ll_records = finder.castView(view, R.id.ll_records, "field 'll_records'");
  }

  /**
   * Nulling every field lets the target drop its view references; any use of these fields after
   * unbind needs a fresh bind.
   */
  @Override public void unbind(T target) {
    target.progress = null;
    target.tv_time = null;
    target.tv_abort = null;
    target.tv_info = null;
    target.tv_norecord = null;
    target.ll_records = null;
  }
}
