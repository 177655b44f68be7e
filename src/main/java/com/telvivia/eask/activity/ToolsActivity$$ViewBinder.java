/*
 * Binds the seven views of the tools screen into a ToolsActivity's fields: the scroll view, the
 * listen-entry label, and the yunqi and yuer sections with their grids. Each view is looked up
 * through the ButterKnife Finder, which fails with the quoted field description if the id is
 * missing from the layout, and is then cast to the field's type.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.telvivia.eask.R;

public class ToolsActivity$$ViewBinder<T extends com.telvivia.eask.activity.ToolsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_ting, "field 'tv_ting'");
    target.tv_ting = finder.castView(view, R.id.tv_ting, "field 'tv_ting'");
    view = finder.findRequiredView(source, R.id.ll_yuer_main, "field 'll_yuer_main'");
    target.ll_yuer_main = finder.castView(view, R.id.ll_yuer_main, "field 'll_yuer_main'");
    view = finder.findRequiredView(source, R.id.ll_yuer_tools, "field 'll_yuer_tools'");
    target.ll_yuer_tools = finder.castView(view, R.id.ll_yuer_tools, "field 'll_yuer_tools'");
    view = finder.findRequiredView(source, R.id.ll_yunqi_main, "field 'll_yunqi_main'");
    target.ll_yunqi_main = finder.castView(view, R.id.ll_yunqi_main, "field 'll_yunqi_main'");
    view = finder.findRequiredView(source, R.id.ll_yunqi_tools, "field 'll_yunqi_tools'");
    target.ll_yunqi_tools = finder.castView(view, R.id.ll_yunqi_tools, "field 'll_yunqi_tools'");
    view = finder.findRequiredView(source, R.id.ll_tool_normal, "field 'll_tool_normal'");
    target.ll_tool_normal = finder.castView(view, R.id.ll_tool_normal, "field 'll_tool_normal'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
  }

  /**
   * Clears all seven references so the activity no longer holds its views once unbound; the fields
   * cannot be used again until bind runs.
   */
  @Override public void unbind(T target) {
    target.tv_ting = null;
    target.ll_yuer_main = null;
    target.ll_yuer_tools = null;
    target.ll_yunqi_main = null;
    target.ll_yunqi_tools = null;
    target.ll_tool_normal = null;
    target.scrollView = null;
  }
}
