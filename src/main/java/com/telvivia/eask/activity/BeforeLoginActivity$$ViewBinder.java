/*
 * Wires BeforeLoginActivity's views for ButterKnife. bind looks up each view by id in source and
 * stores it in the matching field of target. The four clickable fields and the two click-only
 * views tv_login and tv_findpwd all route taps to target.onClick, so one switch in the activity
 * handles every button. unbind later nulls the six fields so the target stops holding the views.
 */
package com.telvivia.eask.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class BeforeLoginActivity$$ViewBinder<T extends BeforeLoginActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails at bind time if the id is missing from the layout; the
        // description string names the field and method in that error.
        view = (View) finder.findRequiredView(source, R.id.register, "field 'register' and method 'onClick'");
        target.register = (TextView) finder.castView(view, R.id.register, "field 'register'");
        // ButterKnife's debouncing listener drops a second click that arrives while an earlier one
        // is still being handled, then forwards the view to onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.iv_weixin, "field 'iv_weixin' and method 'onClick'");
        target.iv_weixin = (ImageView) finder.castView(view, R.id.iv_weixin, "field 'iv_weixin'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.iv_qq, "field 'iv_qq' and method 'onClick'");
        target.iv_qq = (ImageView) finder.castView(view, R.id.iv_qq, "field 'iv_qq'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.iv_cha, "field 'iv_cha' and method 'onClick'");
        target.iv_cha = (ImageView) finder.castView(view, R.id.iv_cha, "field 'iv_cha'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.et_phone, "field 'et_phone'");
        target.et_phone = (EditText) finder.castView(view, R.id.et_phone, "field 'et_phone'");
        view = (View) finder.findRequiredView(source, R.id.et_pwd, "field 'et_pwd'");
        target.et_pwd = (EditText) finder.castView(view, R.id.et_pwd, "field 'et_pwd'");
        // tv_login and tv_findpwd get only a listener and no field assignment, because the
        // activity declares no fields for them.
        view = (View) finder.findRequiredView(source, R.id.tv_login, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_findpwd, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the six fields are cleared; the click listeners stay attached to the views
        // themselves.
        target.register = null;
        target.iv_weixin = null;
        target.iv_qq = null;
        target.iv_cha = null;
        target.et_phone = null;
        target.et_pwd = null;
    }
}
