/*
 * Fills FavSearchFragment's list and empty-view fields from its inflated layout, with both lookups
 * required, and clears them on unbind. bind must run before the fragment uses either field.
 */
package com.telvivia.eask.fav;

import android.view.View;

import butterknife.ButterKnife;

import com.telvivia.eask.R;

public class FavSearchFragment$$ViewBinder<T extends FavSearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.ll_wushuju, "field 'll_wushuju'");
    target.ll_wushuju = finder.castView(view, R.id.ll_wushuju, "field 'll_wushuju'");
  }

  /**
   * Both fields are null afterwards.
   */
  @Override public void unbind(T target) {
    target.listview = null;
    target.ll_wushuju = null;
  }
}
