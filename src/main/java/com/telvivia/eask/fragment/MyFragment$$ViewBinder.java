/*
 * Connects MyFragment to its layout. bind looks up each required view id in source, casts it to
 * the field's type and stores it on the target, and attaches a debouncing click listener wherever
 * the target's onClick is wanted. It reuses one local view variable for every step. unbind clears
 * only the stored fields, so it must run after bind on the same target.
 */
package com.telvivia.eask.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class MyFragment$$ViewBinder<T extends MyFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so any listed id missing from source stops binding at that
   * point. The description string only says which field or method needed the view, for reporting.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_nick, "field 'tv_nick'");
    // castView converts to the declared field type, such as TextView for tv_nick or
    // SwipeToLoadLayout for swipeToLoadLayout.
    target.tv_nick = finder.castView(view, R.id.tv_nick, "field 'tv_nick'");
    view = finder.findRequiredView(source, R.id.civ_image, "field 'civ_image'");
    target.civ_image = finder.castView(view, R.id.civ_image, "field 'civ_image'");
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tv_status'");
    target.tv_status = finder.castView(view, R.id.tv_status, "field 'tv_status'");
    view = finder.findRequiredView(source, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
    target.swipeToLoadLayout = finder.castView(view, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'");
    view = finder.findRequiredView(source, R.id.swipe_target, "field 'swipe_target'");
    target.swipe_target = finder.castView(view, R.id.swipe_target, "field 'swipe_target'");
    // This id feeds both a field and the onClick method, so the listener is set on the same view
    // object that was just stored.
    view = finder.findRequiredView(source, R.id.iv_config, "field 'iv_config' and method 'onClick'");
    target.iv_config = finder.castView(view, R.id.iv_config, "field 'iv_config'");
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled, so rapid taps reach target.onClick once. Every listener here forwards to the same
    // onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_bg, "field 'iv_bg'");
    target.iv_bg = finder.castView(view, R.id.iv_bg, "field 'iv_bg'");
    view = finder.findRequiredView(source, R.id.rl_user_info, "field 'rl_user_info' and method 'onClick'");
    target.rl_user_info = finder.castView(view, R.id.rl_user_info, "field 'rl_user_info'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fl_login, "field 'fl_login'");
    target.fl_login = finder.castView(view, R.id.fl_login, "field 'fl_login'");
    view = finder.findRequiredView(source, R.id.ll_user, "field 'll_user' and method 'onClick'");
    target.ll_user = finder.castView(view, R.id.ll_user, "field 'll_user'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_invate, "field 'rl_invate' and method 'onClick'");
    target.rl_invate = finder.castView(view, R.id.rl_invate, "field 'rl_invate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.view_new, "field 'view_new'");
    // The field is a plain View, so no cast is needed.
    target.view_new = view;
    // From here to the end of bind, views serve only as click sources. No field keeps them, so
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.rl_wdjf, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_wdfl, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_publish, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_reply_thread, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_wdsc, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_tool, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_login, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_reg, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_share, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Sets every bound field back to null; the click listeners stay on the views themselves.
   * MyFragment's null checks on these fields rely on this running.
   */
  @Override public void unbind(T target) {
    target.tv_nick = null;
    target.civ_image = null;
    target.tv_status = null;
    target.swipeToLoadLayout = null;
    target.swipe_target = null;
    target.iv_config = null;
    target.iv_bg = null;
    target.rl_user_info = null;
    target.fl_login = null;
    target.ll_user = null;
    target.rl_invate = null;
    target.view_new = null;
  }
}
