/*
 * Binds DefaultActivity's iv_back field: bind finds the required view in source and casts it onto
 * target, and unbind nulls it. No click listener is attached here.
 */
package com.telvivia.eask.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.telvivia.eask.R;

public class DefaultActivity$$ViewBinder<T extends DefaultActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.iv_back = finder.castView((View) finder.findRequiredView(source, R.id.iv_back, "field 'iv_back'"), R.id.iv_back, "field 'iv_back'");
  }

  @Override public void unbind(T target) {
    target.iv_back = null;
  }
}
