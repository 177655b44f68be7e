/*
 * Binds the views of a SendThreadNewActivity to its fields and forwards clicks to its click
 * handler. bind looks up each required view by id in the source and casts it into the matching
 * target field. For six of the views it also attaches a debouncing listener that forwards the
 * click to target.onClick. unbind nulls the same thirteen fields so the activity stops holding its
 * views, and no bound field can be read before bind has run.
 */
package com.telvivia.eask.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;
import com.telvivia.eask.control.MutilineGridView;

import io.github.rockerhieu.emojicon.EmojiconEditText;

public class SendThreadNewActivity$$ViewBinder<T extends com.telvivia.eask.activity.SendThreadNewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView raises an error that carries this description string if the id is absent
    // from the inflated layout. A layout without iv_back therefore fails during bind instead of
    // leaving ivBack null.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a fast double tap on back or publish reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_publish, "field 'tvPublish' and method 'onClick'");
    target.tvPublish = finder.castView(view, R.id.tv_publish, "field 'tvPublish'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // Both text fields also route clicks into onClick, where a tap on an already focused field
    // closes the emoji panel, because the focus listener does not fire for it.
    view = finder.findRequiredView(source, R.id.et_input, "field 'et_input' and method 'onClick'");
    target.et_input = finder.castView(view, R.id.et_input, "field 'et_input'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.et_title, "field 'et_title' and method 'onClick'");
    target.et_title = finder.castView(view, R.id.et_title, "field 'et_title'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // idGridView, llMain and ll_nav are bound as fields only and get no click listener.
    view = finder.findRequiredView(source, R.id.id_gridView, "field 'idGridView'");
    target.idGridView = finder.castView(view, R.id.id_gridView, "field 'idGridView'");
    view = finder.findRequiredView(source, R.id.ll_main, "field 'llMain'");
    target.llMain = finder.castView(view, R.id.ll_main, "field 'llMain'");
    view = finder.findRequiredView(source, R.id.ll_nav, "field 'll_nav'");
    target.ll_nav = finder.castView(view, R.id.ll_nav, "field 'll_nav'");
    view = finder.findRequiredView(source, R.id.tv_quan_name, "field 'tv_quan_name' and method 'onClick'");
    target.tv_quan_name = finder.castView(view, R.id.tv_quan_name, "field 'tv_quan_name'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_emoji, "field 'iv_emoji' and method 'onClick'");
    target.iv_emoji = finder.castView(view, R.id.iv_emoji, "field 'iv_emoji'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.ll_emoji_area, "field 'll_emoji_area'");
    target.ll_emoji_area = finder.castView(view, R.id.ll_emoji_area, "field 'll_emoji_area'");
    view = finder.findRequiredView(source, R.id.ll_progress, "field 'll_progress'");
    target.ll_progress = finder.castView(view, R.id.ll_progress, "field 'll_progress'");
    view = finder.findRequiredView(source, R.id.ll_quan, "field 'll_quan'");
    target.ll_quan = finder.castView(view, R.id.ll_quan, "field 'll_quan'");
  }

  /**
   * Clears every field that bind assigned, so any read of these views after unbind sees null.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.tvPublish = null;
    target.et_input = null;
    target.et_title = null;
    target.idGridView = null;
    target.llMain = null;
    target.ll_nav = null;
    target.tv_quan_name = null;
    target.iv_emoji = null;
    target.viewpager = null;
    target.ll_emoji_area = null;
    target.ll_progress = null;
    target.ll_quan = null;
  }
}
