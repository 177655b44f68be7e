/*
 * Routes taps on the back icon, which is looked up by id in source and must exist, to the target's
 * no-argument onClick through a debouncing listener. unbind has nothing to clear because no fields
 * are bound.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class ScoreHistoryActivity$$ViewBinder<T extends ScoreHistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
