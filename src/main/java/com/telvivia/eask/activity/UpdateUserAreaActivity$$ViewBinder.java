/*
 * Binds the area screen's views from the given source onto an UpdateUserAreaActivity. tv_location
 * is stored and also gets a debounced click listener, and ll_area_wheel is stored for the wheel
 * setup. The back icon only gets a listener. Both listeners forward to target.onClick, and unbind
 * clears the two stored fields.
 */
package com.telvivia.eask.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class UpdateUserAreaActivity$$ViewBinder<T extends UpdateUserAreaActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A single lookup serves both the field and the listener, because tv_location is declared as
    // both.
    view = (View) finder.findRequiredView(source, R.id.tv_location, "field 'tv_location' and method 'onClick'");
    target.tv_location = finder.castView(view, R.id.tv_location, "field 'tv_location'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView
      ) {
        target.onClick(clickedView);
      }
    });
    target.ll_area_wheel = finder.castView((View) finder.findRequiredView(source, R.id.ll_area_wheel, "field 'll_area_wheel'"), R.id.ll_area_wheel, "field 'll_area_wheel'");
    view = (View) finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView
      ) {
        target.onClick(clickedView);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tv_location = null;
    target.ll_area_wheel = null;
  }
}
