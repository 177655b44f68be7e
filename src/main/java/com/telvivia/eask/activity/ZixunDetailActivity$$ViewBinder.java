/*
 * Binds the detail screen's views into the fields of a ZixunDetailActivity and wires its back
 * button when ButterKnife.bind is called on that activity. bind looks up each view by resource id
 * in the source, casts it to the field's declared type and stores it. unbind later clears the same
 * fields to null. Every lookup is required, so the layout must contain every id listed here.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class ZixunDetailActivity$$ViewBinder<T extends ZixunDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an error naming the field description when the id is
   * absent. castView fails when the found view is not of the field's type. A renamed field or id
   * must therefore be matched both in the layout and in this method.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.civ_image, "field 'civImage'");
    target.civImage = finder.castView(view, R.id.civ_image, "field 'civImage'");
    view = finder.findRequiredView(source, R.id.tv_nick, "field 'tvNick'");
    target.tvNick = finder.castView(view, R.id.tv_nick, "field 'tvNick'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.ll_private, "field 'll_private'");
    target.ll_private = finder.castView(view, R.id.ll_private, "field 'll_private'");
    view = finder.findRequiredView(source, R.id.ll_images, "field 'll_images'");
    target.ll_images = finder.castView(view, R.id.ll_images, "field 'll_images'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
    view = finder.findRequiredView(source, R.id.bottom, "field 'llBottom'");
    target.llBottom = finder.castView(view, R.id.bottom, "field 'llBottom'");
    view = finder.findRequiredView(source, R.id.ll_use, "field 'll_use'");
    target.ll_use = finder.castView(view, R.id.ll_use, "field 'll_use'");
    view = finder.findRequiredView(source, R.id.ll_nouse, "field 'll_nouse'");
    target.ll_nouse = finder.castView(view, R.id.ll_nouse, "field 'll_nouse'");
    view = finder.findRequiredView(source, R.id.tv_use, "field 'tv_use'");
    target.tv_use = finder.castView(view, R.id.tv_use, "field 'tv_use'");
    view = finder.findRequiredView(source, R.id.tv_nouse, "field 'tv_nouse'");
    target.tv_nouse = finder.castView(view, R.id.tv_nouse, "field 'tv_nouse'");
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'll_loading'");
    target.ll_loading = finder.castView(view, R.id.ll_loading, "field 'll_loading'");
    view = finder.findRequiredView(source, R.id.gif_loading, "field 'gif_loading'");
    target.gif_loading = finder.castView(view, R.id.gif_loading, "field 'gif_loading'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.ll_wait_answer, "field 'll_wait_answer'");
    target.ll_wait_answer = finder.castView(view, R.id.ll_wait_answer, "field 'll_wait_answer'");
    view = finder.findRequiredView(source, R.id.iv_share, "field 'iv_share'");
    target.iv_share = finder.castView(view, R.id.iv_share, "field 'iv_share'");
    // The back button has no field. Its view is used only to attach the click listener, which is
    // why the description string names the method rather than a field.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled. Otherwise it forwards the clicked view to the activity's onClick, which finishes
    // the screen for this id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onClick(clicked);
      }
    });
  }

  /**
   * Clears the same seventeen fields that bind set, releasing the view references. The listener
   * attached to the back button stays on its view.
   */
  @Override public void unbind(T target) {
    target.civImage = null;
    target.tvNick = null;
    target.tvTime = null;
    target.tvContent = null;
    target.ll_private = null;
    target.ll_images = null;
    target.webView = null;
    target.llBottom = null;
    target.ll_use = null;
    target.ll_nouse = null;
    target.tv_use = null;
    target.tv_nouse = null;
    target.ll_loading = null;
    target.gif_loading = null;
    target.scrollView = null;
    target.ll_wait_answer = null;
    target.iv_share = null;
  }
}
