/*
 * Copies the views a FavBbsFragment needs from its inflated layout into its fields, and nulls them
 * again on unbind. bind must run before the fragment touches any of these fields. Each lookup is
 * required, so a layout missing one of these ids fails here rather than later.
 */
package com.telvivia.eask.fav;

import android.view.View;

import butterknife.ButterKnife;

import com.telvivia.eask.R;

public class FavBbsFragment$$ViewBinder<T extends FavBbsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The layout id is listview, but the field it fills is recyclerview. The quoted string only
    // names the field in the failure message.
    view = finder.findRequiredView(source, R.id.listview, "field 'recyclerview'");
    target.recyclerview = finder.castView(view, R.id.listview, "field 'recyclerview'");
    view = finder.findRequiredView(source, R.id.ll_wushuju, "field 'll_wushuju'");
    target.ll_wushuju = finder.castView(view, R.id.ll_wushuju, "field 'll_wushuju'");
    view = finder.findRequiredView(source, R.id.gif_loading, "field 'gif_loading'");
    target.gif_loading = finder.castView(view, R.id.gif_loading, "field 'gif_loading'");
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'll_loading'");
    target.ll_loading = finder.castView(view, R.id.ll_loading, "field 'll_loading'");
    view = finder.findRequiredView(source, R.id.ll_load_err, "field 'll_load_err'");
    target.ll_load_err = finder.castView(view, R.id.ll_load_err, "field 'll_load_err'");
  }

  /**
   * All five fields are null after this, so code that runs later must not rely on them.
   */
  @Override public void unbind(T target) {
    target.recyclerview = null;
    target.ll_wushuju = null;
    target.gif_loading = null;
    target.ll_loading = null;
    target.ll_load_err = null;
  }
}
