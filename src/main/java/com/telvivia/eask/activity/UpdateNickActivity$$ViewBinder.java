/*
 * Looks up the nickname screen's views in the given source and attaches them to an
 * UpdateNickActivity. The nickname field is cast and stored in etNick, and the back icon and the
 * save text each get a debounced click listener that forwards to target.onClick. unbind clears
 * only etNick; the listeners stay on the views.
 */
package com.telvivia.eask.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class UpdateNickActivity$$ViewBinder<T extends UpdateNickActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.etNick = finder.castView((View) finder.findRequiredView(source, R.id.et_nick, "field 'etNick'"), R.id.et_nick, "field 'etNick'");
    // findRequiredView fails when the id is absent, so the layout must contain both iv_back and
    // tv_save for binding to succeed.
    view = (View) finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView
      ) {
        target.onClick(clickedView);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_save, "method 'onClick'");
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
    target.etNick = null;
  }
}
