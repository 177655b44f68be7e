/*
 * Binds the record screen's list, empty-state panel, loading panel and loading GIF to
 * FuliDuihuanRecordActivity by resource id, and routes iv_back taps to its no-argument onClick.
 * Each lookup fails with the quoted description if the id is missing or the view has another type.
 * unbind clears the four fields.
 */
package com.telvivia.eask.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;
import com.telvivia.eask.control.GivView.GifView;

public class FuliDuihuanRecordActivity$$ViewBinder<T extends FuliDuihuanRecordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    target.recyclerview = (RecyclerView) finder.castView(view, R.id.recyclerview, "field 'recyclerview'");
    view = finder.findRequiredView(source, R.id.ll_wushuju, "field 'll_wushuju'");
    target.ll_wushuju = (LinearLayout) finder.castView(view, R.id.ll_wushuju, "field 'll_wushuju'");
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'll_loading'");
    target.ll_loading = (LinearLayout) finder.castView(view, R.id.ll_loading, "field 'll_loading'");
    view = finder.findRequiredView(source, R.id.gif_loading, "field 'gif_loading'");
    target.gif_loading = (GifView) finder.castView(view, R.id.gif_loading, "field 'gif_loading'");
    // The click passes no view because the target's onClick takes no parameters; the debouncing
    // listener drops rapid repeat taps.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.recyclerview = null;
    target.ll_wushuju = null;
    target.ll_loading = null;
    target.gif_loading = null;
  }
}
