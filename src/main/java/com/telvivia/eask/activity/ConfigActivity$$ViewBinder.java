/*
 * Wires ConfigActivity's layout into the activity. bind looks up each required view by id in
 * source, casts the four views that back fields and stores them on target, and gives seven views a
 * debouncing click listener that forwards to target.onClick, which dispatches on the clicked
 * view's id. unbind clears only the field references, so the listeners stay attached to their
 * views. The description strings passed to findRequiredView and castView name the field or method
 * in the error ButterKnife raises when a view is missing or has the wrong type.
 */
package com.telvivia.eask.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class ConfigActivity$$ViewBinder<T extends ConfigActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // tv_exit is both a field and a click source, so the one lookup result is cast into the field
    // and then given a listener.
    view = finder.findRequiredView(source, R.id.tv_exit, "field 'tv_exit' and method 'onClick'");
    target.tv_exit = finder.castView(view, R.id.tv_exit, "field 'tv_exit'");
    // DebouncingOnClickListener drops clicks that arrive before the previous debounced click has
    // been released, so a quick double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.rl_main = finder.castView((View) finder.findRequiredView(source, R.id.rl_main, "field 'rl_main'"), R.id.rl_main, "field 'rl_main'");
    // view_new is declared as a plain View, so it needs no castView step after the lookup.
    target.view_new = (View) finder.findRequiredView(source, R.id.view_new, "field 'view_new'");
    target.tv_new_version = finder.castView((View) finder.findRequiredView(source, R.id.tv_new_version, "field 'tv_new_version'"), R.id.tv_new_version, "field 'tv_new_version'");
    // The remaining six ids are click-only: the shared view variable is reused for each, and
    // nothing is stored on target.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_about, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_protol, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_feedback, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_bbsrule, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_update, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * Nulling the fields drops the activity's references to its views, so bind must run again before
   * they are used.
   */
  @Override public void unbind(T target) {
    target.tv_exit = null;
    target.rl_main = null;
    target.view_new = null;
    target.tv_new_version = null;
  }
}
