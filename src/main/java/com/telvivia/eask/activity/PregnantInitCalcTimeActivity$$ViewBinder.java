/*
 * Binds PregnantInitCalcTimeActivity's views, including the OK label, to its fields and sends taps
 * on the back icon to its onClick method. bind fills each field from a required view looked up by
 * id, and unbind sets those four fields back to null.
 */
package com.telvivia.eask.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class PregnantInitCalcTimeActivity$$ViewBinder<T extends PregnantInitCalcTimeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_rili, "field 'tv_rili'");
    target.tv_rili = finder.castView(view, R.id.tv_rili, "field 'tv_rili'");
    view = finder.findRequiredView(source, R.id.ll_date_picker, "field 'll_date_picker'");
    target.ll_date_picker = finder.castView(view, R.id.ll_date_picker, "field 'll_date_picker'");
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tv_status'");
    target.tv_status = finder.castView(view, R.id.tv_status, "field 'tv_status'");
    // tv_ok is bound as a field so onCreate can hide it when the screen opens in tool mode.
    view = finder.findRequiredView(source, R.id.tv_ok, "field 'tv_ok'");
    target.tv_ok = finder.castView(view, R.id.tv_ok, "field 'tv_ok'");
    // The back icon gets only a listener and no field, so unbind does not touch it.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
  }

  /**
   * Only the four view fields set in bind are cleared here.
   */
  @Override public void unbind(T target) {
    target.tv_rili = null;
    target.ll_date_picker = null;
    target.tv_status = null;
    target.tv_ok = null;
  }
}
