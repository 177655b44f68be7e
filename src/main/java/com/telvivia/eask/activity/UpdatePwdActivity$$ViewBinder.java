/*
 * Attaches the three password fields of the given source to an UpdatePwdActivity by looking each
 * one up as a required view and casting it. No click listeners are set here, and unbind sets all
 * three fields back to null.
 */
package com.telvivia.eask.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.telvivia.eask.R;

public class UpdatePwdActivity$$ViewBinder<T extends UpdatePwdActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.et_old_pwd = finder.castView((View) finder.findRequiredView(source, R.id.et_old_pwd, "field 'et_old_pwd'"), R.id.et_old_pwd, "field 'et_old_pwd'");
    target.et_pwd = finder.castView((View) finder.findRequiredView(source, R.id.et_pwd, "field 'et_pwd'"), R.id.et_pwd, "field 'et_pwd'");
    target.et_confirm_pwd = finder.castView((View) finder.findRequiredView(source, R.id.et_confirm_pwd, "field 'et_confirm_pwd'"), R.id.et_confirm_pwd, "field 'et_confirm_pwd'");
  }

  @Override public void unbind(T target) {
    target.et_old_pwd = null;
    target.et_pwd = null;
    target.et_confirm_pwd = null;
  }
}
