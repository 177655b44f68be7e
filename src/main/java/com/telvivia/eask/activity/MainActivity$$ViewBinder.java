/*
 * Connects MainActivity's view fields to its layout. bind looks up the pager and the four tab
 * radio buttons by id in the given source and stores them in the target's public fields. unbind
 * clears those fields again.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.telvivia.eask.R;

public class MainActivity$$ViewBinder<T extends com.telvivia.eask.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is fetched and then cast to its field's type; the quoted field name labels the
   * lookup, so a missing or mistyped view is reported by field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.rb_sy, "field 'rb_sy'");
    target.rb_sy = finder.castView(view, R.id.rb_sy, "field 'rb_sy'");
    view = finder.findRequiredView(source, R.id.rb_my, "field 'rb_my'");
    target.rb_my = finder.castView(view, R.id.rb_my, "field 'rb_my'");
    view = finder.findRequiredView(source, R.id.rb_ask, "field 'rb_ask'");
    target.rb_ask = finder.castView(view, R.id.rb_ask, "field 'rb_ask'");
    view = finder.findRequiredView(source, R.id.rb_bbs, "field 'rb_bbs'");
    target.rb_bbs = finder.castView(view, R.id.rb_bbs, "field 'rb_bbs'");
  }

  /**
   * Drops all five references so the target no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.viewpager = null;
    target.rb_sy = null;
    target.rb_my = null;
    target.rb_ask = null;
    target.rb_bbs = null;
  }
}
