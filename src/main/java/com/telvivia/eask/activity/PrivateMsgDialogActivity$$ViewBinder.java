/*
 * Attaches the private-message screen's views and click handlers to a PrivateMsgDialogActivity
 * instance. bind looks up each view by id in the given source, casts it, and stores it in the
 * matching target field. Five views get click listeners that forward to the target's single
 * onClick, which switches on the view id. unbind clears the nine stored fields and leaves the
 * listeners in place.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class PrivateMsgDialogActivity$$ViewBinder<T extends com.telvivia.eask.activity.PrivateMsgDialogActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * findRequiredView fails with an error naming the field or method when the id is absent from the
   * source, so the layout must contain every id looked up here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_main, "field 'rl_main'");
    target.rl_main = finder.castView(view, R.id.rl_main, "field 'rl_main'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.ll_emoji_area, "field 'll_emoji_area'");
    target.ll_emoji_area = finder.castView(view, R.id.ll_emoji_area, "field 'll_emoji_area'");
    view = finder.findRequiredView(source, R.id.ll_progress, "field 'll_progress'");
    target.ll_progress = finder.castView(view, R.id.ll_progress, "field 'll_progress'");
    view = finder.findRequiredView(source, R.id.et_input, "field 'et_input' and method 'onClick'");
    target.et_input = finder.castView(view, R.id.et_input, "field 'et_input'");
    // DebouncingOnClickListener drops rapid repeat clicks before doClick runs, so a double tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onClick(
          clicked
        );
      }
    });
    view = finder.findRequiredView(source, R.id.iv_cmt_emoji, "field 'iv_cmt_emoji' and method 'onClick'");
    target.iv_cmt_emoji = finder.castView(view, R.id.iv_cmt_emoji, "field 'iv_cmt_emoji'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onClick(
          clicked
        );
      }
    });
    view = finder.findRequiredView(source, R.id.iv_cmt_camera, "field 'iv_cmt_camera' and method 'onClick'");
    target.iv_cmt_camera = finder.castView(view, R.id.iv_cmt_camera, "field 'iv_cmt_camera'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onClick(
          clicked
        );
      }
    });
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.swipe_target, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.swipe_target, "field 'recyclerView'");
    // iv_back and tv_send are looked up only to attach the listener; the target holds no field for
    // them, so unbind has nothing to clear.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onClick(
          clicked
        );
      }
    });
    view = finder.findRequiredView(source, R.id.tv_send, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onClick(
          clicked
        );
      }
    });
  }

  /**
   * Only the view fields are nulled; no listener is removed.
   */
  @Override public void unbind(T target) {
    target.rl_main = null;
    target.tv_name = null;
    target.ll_emoji_area = null;
    target.ll_progress = null;
    target.et_input = null;
    target.iv_cmt_emoji = null;
    target.iv_cmt_camera = null;
    target.viewpager = null;
    target.recyclerView = null;
  }
}
