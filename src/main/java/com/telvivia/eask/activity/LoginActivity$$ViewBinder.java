/*
 * Binds the login screen's views into the target activity's fields and sends clicks on the back,
 * find-password and login views to the activity's single onClick method. Unbind clears the stored
 * view fields afterward.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source, so the layout must contain
    // every id bound here.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    // The debouncing listener drops rapid repeat taps and forwards the rest to target.onClick,
    // which dispatches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etPhone = finder.castView(finder.findRequiredView(source, R.id.et_phone, "field 'etPhone'"), R.id.et_phone, "field 'etPhone'");
    target.etPwd = finder.castView(finder.findRequiredView(source, R.id.et_pwd, "field 'etPwd'"), R.id.et_pwd, "field 'etPwd'");
    view = finder.findRequiredView(source, R.id.tv_findpwd, "field 'tvFindpwd' and method 'onClick'");
    target.tvFindpwd = finder.castView(view, R.id.tv_findpwd, "field 'tvFindpwd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rl_main = finder.castView(finder.findRequiredView(source, R.id.rl_main, "field 'rl_main'"), R.id.rl_main, "field 'rl_main'");
    // tv_login is bound only for its click, so no field is assigned and unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.tv_login, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.ivBack = null;
    target.etPhone = null;
    target.etPwd = null;
    target.tvFindpwd = null;
    target.rl_main = null;
  }
}
