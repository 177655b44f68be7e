/*
 * Connects the views of the detail screen's layout to an ExpertDetailActivity's fields and sends
 * their clicks to its onClick. bind runs once against the inflated layout. For each id it looks
 * the view up, casts it to the field's type and stores it. Clickable ids also get a debouncing
 * listener that forwards to target.onClick. unbind clears the stored references afterwards, and
 * the activity's bound fields are null until bind has run.
 */
package com.telvivia.eask.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.swipelayoutcontrol.RefreshHeaderView;

import io.github.rockerhieu.emojicon.EmojiconEditText;

/**
 * The type parameter lets this binder fill fields of ExpertDetailActivity or a subclass. It writes
 * the activity's package-visible fields directly, so it only works from the activity's own
 * package.
 */
public class ExpertDetailActivity$$ViewBinder<T extends ExpertDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if source lacks the id, putting the quoted description in the
    // message. A layout missing any of these ids therefore fails here instead of leaving a null
    // field.
    view = finder.findRequiredView(source, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
    target.swipeToLoadLayout = finder.castView(view, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
    view = finder.findRequiredView(source, R.id.swipe_target, "field 'recyclerview'");
    target.recyclerview = finder.castView(view, R.id.swipe_target, "field 'recyclerview'");
    view = finder.findRequiredView(source, R.id.ll_data_main, "field 'll_data_main'");
    target.ll_data_main = finder.castView(view, R.id.ll_data_main, "field 'll_data_main'");
    view = finder.findRequiredView(source, R.id.bottom_banner, "field 'bottom_banner'");
    target.bottom_banner = finder.castView(view, R.id.bottom_banner, "field 'bottom_banner'");
    // The description names both a field and the click method because this view feeds both. The
    // one lookup serves the cast and the listener.
    view = finder.findRequiredView(source, R.id.et_input, "field 'et_input' and method 'onClick'");
    target.et_input = finder.castView(view, R.id.et_input, "field 'et_input'");
    // DebouncingOnClickListener ignores a second click that lands before its posted re-enable
    // runs, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'onClick'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_emoji_area, "field 'll_emoji_area'");
    target.ll_emoji_area = finder.castView(view, R.id.ll_emoji_area, "field 'll_emoji_area'");
    view = finder.findRequiredView(source, R.id.ll_progress, "field 'll_progress'");
    target.ll_progress = finder.castView(view, R.id.ll_progress, "field 'll_progress'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_header, "field 'swipe_refresh_header'");
    target.swipe_refresh_header = finder.castView(view, R.id.swipe_refresh_header, "field 'swipe_refresh_header'");
    view = finder.findRequiredView(source, R.id.swipe_load_more_footer, "field 'swipe_load_more_footer'");
    target.swipe_load_more_footer = finder.castView(view, R.id.swipe_load_more_footer, "field 'swipe_load_more_footer'");
    view = finder.findRequiredView(source, R.id.iv_cmt_emoji, "field 'iv_cmt_emoji' and method 'onClick'");
    target.iv_cmt_emoji = finder.castView(view, R.id.iv_cmt_emoji, "field 'iv_cmt_emoji'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_cmt_camera, "field 'iv_cmt_camera' and method 'onClick'");
    target.iv_cmt_camera = finder.castView(view, R.id.iv_cmt_camera, "field 'iv_cmt_camera'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.tv_send, "field 'tv_send' and method 'onClick'");
    target.tv_send = finder.castView(view, R.id.tv_send, "field 'tv_send'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // iv_share has no field in the activity, so only the listener is installed and unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.iv_share, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only field references are nulled here. The click listeners stay on the views and still reach
   * the activity through the captured target.
   */
  @Override public void unbind(T target) {
    target.swipeToLoadLayout = null;
    target.recyclerview = null;
    target.ll_data_main = null;
    target.bottom_banner = null;
    target.et_input = null;
    target.iv_back = null;
    target.ll_emoji_area = null;
    target.ll_progress = null;
    target.swipe_refresh_header = null;
    target.swipe_load_more_footer = null;
    target.iv_cmt_emoji = null;
    target.iv_cmt_camera = null;
    target.viewpager = null;
    target.tv_send = null;
  }
}
