/*
 * Binds the loading GIF view and the layout that holds it from a layout source into a
 * ResultListActivity, and clears both fields again on unbind.
 */
package com.telvivia.eask.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.telvivia.eask.R;
import com.telvivia.eask.control.GivView.GifView;

public class ResultListActivity$$ViewBinder<T extends ResultListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error ButterKnife raises when the id is
    // missing or the view has the wrong type.
    view = finder.findRequiredView(source, R.id.gif_loading, "field 'gif_loading'");
    target.gif_loading = (GifView) finder.castView(view, R.id.gif_loading, "field 'gif_loading'");
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'll_loading'");
    target.ll_loading = (LinearLayout) finder.castView(view, R.id.ll_loading, "field 'll_loading'");
  }

  @Override public void unbind(T target) {
    target.gif_loading = null;
    target.ll_loading = null;
  }
}
