/*
 * Binds MainFragment's three annotated view fields to views found by id in the given source, and
 * clears them again in unbind. findRequiredView fails at bind time if an id is absent, and its
 * description string names the field in that error. The swipe_target id fills the recyclerView
 * field.
 */
package com.telvivia.eask.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;

public class MainFragment$$ViewBinder<T extends MainFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_input, "field 'main_input'");
    target.main_input = finder.castView(view, R.id.main_input, "field 'main_input'");
    view = finder.findRequiredView(source, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
    target.swipeToLoadLayout = finder.castView(view, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
    view = finder.findRequiredView(source, R.id.swipe_target, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.swipe_target, "field 'recyclerView'");
  }

  /**
   * Nulling the fields lets the fragment drop its view references; any use of them after this
   * point would hit null.
   */
  @Override public void unbind(T target) {
    target.main_input = null;
    target.swipeToLoadLayout = null;
    target.recyclerView = null;
  }
}
