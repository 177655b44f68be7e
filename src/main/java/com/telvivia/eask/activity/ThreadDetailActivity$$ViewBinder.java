/*
 * Connects ThreadDetailActivity's view fields and its click handler to an inflated layout. bind
 * resolves each id in source through the finder, casts the view to the field's type and stores it
 * on the target; seven views also get a debounced listener that forwards to the target's one
 * onClick, which switches on the view id. unbind only clears the fields, so bind has to run after
 * the layout exists, and the listeners stay on the views afterwards.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class ThreadDetailActivity$$ViewBinder<T extends com.telvivia.eask.activity.ThreadDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description that ButterKnife puts into the exception it throws when the
   * id is absent or the view has the wrong type. One missing id therefore stops bind at that
   * point: fields bound earlier stay set and later ones stay null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
    target.swipeToLoadLayout = finder.castView(view, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
    // The layout id swipe_target fills the field named recyclerview, so the field name and the id
    // differ; renaming one side means keeping the other in step.
    view = finder.findRequiredView(source, R.id.swipe_target, "field 'recyclerview'");
    target.recyclerview = finder.castView(view, R.id.swipe_target, "field 'recyclerview'");
    view = finder.findRequiredView(source, R.id.et_input, "field 'et_input' and method 'onClick'");
    target.et_input = finder.castView(view, R.id.et_input, "field 'et_input'");
    // DebouncingOnClickListener drops a click that arrives before its shared enabled flag has been
    // reset by a task posted to the main thread, so a fast double tap reaches target.onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'onClick'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_left, "field 'll_left'");
    target.ll_left = finder.castView(view, R.id.ll_left, "field 'll_left'");
    view = finder.findRequiredView(source, R.id.activity_bbs_detail, "field 'activity_bbs_detail'");
    target.activity_bbs_detail = finder.castView(view, R.id.activity_bbs_detail, "field 'activity_bbs_detail'");
    view = finder.findRequiredView(source, R.id.iv_cmt_emoji, "field 'iv_cmt_emoji' and method 'onClick'");
    target.iv_cmt_emoji = finder.castView(view, R.id.iv_cmt_emoji, "field 'iv_cmt_emoji'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_cmt_camera, "field 'iv_cmt_camera' and method 'onClick'");
    target.iv_cmt_camera = finder.castView(view, R.id.iv_cmt_camera, "field 'iv_cmt_camera'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.ll_emoji_area, "field 'll_emoji_area'");
    target.ll_emoji_area = finder.castView(view, R.id.ll_emoji_area, "field 'll_emoji_area'");
    view = finder.findRequiredView(source, R.id.ll_progress, "field 'll_progress'");
    target.ll_progress = finder.castView(view, R.id.ll_progress, "field 'll_progress'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_header, "field 'swipe_refresh_header'");
    target.swipe_refresh_header = finder.castView(view, R.id.swipe_refresh_header, "field 'swipe_refresh_header'");
    view = finder.findRequiredView(source, R.id.swipe_load_more_footer, "field 'swipe_load_more_footer'");
    target.swipe_load_more_footer = finder.castView(view, R.id.swipe_load_more_footer, "field 'swipe_load_more_footer'");
    view = finder.findRequiredView(source, R.id.tv_louzhu, "field 'tv_louzhu' and method 'onClick'");
    target.tv_louzhu = finder.castView(view, R.id.tv_louzhu, "field 'tv_louzhu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'll_loading'");
    target.ll_loading = finder.castView(view, R.id.ll_loading, "field 'll_loading'");
    view = finder.findRequiredView(source, R.id.bottom_banner, "field 'bottom_banner'");
    target.bottom_banner = finder.castView(view, R.id.bottom_banner, "field 'bottom_banner'");
    view = finder.findRequiredView(source, R.id.gif_loading, "field 'gif_loading'");
    target.gif_loading = finder.castView(view, R.id.gif_loading, "field 'gif_loading'");
    view = finder.findRequiredView(source, R.id.ll_wushuju, "field 'll_wushuju'");
    target.ll_wushuju = finder.castView(view, R.id.ll_wushuju, "field 'll_wushuju'");
    view = finder.findRequiredView(source, R.id.tv_send, "field 'tv_send' and method 'onClick'");
    target.tv_send = finder.castView(view, R.id.tv_send, "field 'tv_send'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    // iv_menu is looked up only to attach the click listener. The target has no field for it,
    // which is why unbind has no matching line.
    view = finder.findRequiredView(source, R.id.iv_menu, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
  }

  /**
   * Sets every field that bind filled back to null so the target stops holding the views. The
   * click listeners are not removed; they remain on the views and still refer to the target.
   */
  @Override public void unbind(T target) {
    target.swipeToLoadLayout = null;
    target.recyclerview = null;
    target.et_input = null;
    target.iv_back = null;
    target.ll_left = null;
    target.activity_bbs_detail = null;
    target.iv_cmt_emoji = null;
    target.iv_cmt_camera = null;
    target.viewpager = null;
    target.ll_emoji_area = null;
    target.ll_progress = null;
    target.swipe_refresh_header = null;
    target.swipe_load_more_footer = null;
    target.tv_louzhu = null;
    target.ll_loading = null;
    target.bottom_banner = null;
    target.gif_loading = null;
    target.ll_wushuju = null;
    target.tv_send = null;
  }
}
