/*
 * Connects the register screen's layout views to the activity's fields and sends clicks on the
 * back icon, the register button and the invite-code checkbox to the activity's single onClick
 * method. bind must run after the layout is inflated, because every lookup is required and fails,
 * naming the field, if an id is missing or has the wrong view type. unbind nulls the same seven
 * fields so the activity no longer holds the views.
 */
package com.telvivia.eask.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class OtherPlatformRegisterActivity$$ViewBinder<T extends OtherPlatformRegisterActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The same found view is stored in the field and given the listener, so the field and the
        // click source are always one instance.
        view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
        target.ivBack = (ImageView) finder.castView(view, R.id.iv_back, "field 'ivBack'");
        // DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // current one, so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // Fields with no click method are found and cast in one step.
        target.etPhone = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.et_phone, "field 'etPhone'"), R.id.et_phone, "field 'etPhone'");
        target.etPwd = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.et_pwd, "field 'etPwd'"), R.id.et_pwd, "field 'etPwd'");
        view = finder.findRequiredView(source, R.id.tv_register_now, "field 'tvRegisterNow' and method 'onClick'");
        target.tvRegisterNow = (TextView) finder.castView(view, R.id.tv_register_now, "field 'tvRegisterNow'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.rl_main = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_main, "field 'rl_main'"), R.id.rl_main, "field 'rl_main'");
        view = finder.findRequiredView(source, R.id.cb_code, "field 'cb_code' and method 'onClick'");
        target.cb_code = (CheckBox) finder.castView(view, R.id.cb_code, "field 'cb_code'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.et_code = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.et_code, "field 'et_code'"), R.id.et_code, "field 'et_code'");
    }

    /**
     * Clears every field that bind set; the listeners stay attached to the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.ivBack = null;
        target.etPhone = null;
        target.etPwd = null;
        target.tvRegisterNow = null;
        target.rl_main = null;
        target.cb_code = null;
        target.et_code = null;
    }
}
