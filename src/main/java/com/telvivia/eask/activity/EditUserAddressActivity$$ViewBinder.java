/*
 * Connects EditUserAddressActivity's layout to the activity. bind looks up each view by id in the
 * source and assigns six of them to the activity's fields. It gives the clickable views handlers
 * that all forward to the one target.onClick, which then branches on the view id. The views
 * iv_back, tv_cancel and tv_ok get only a click handler and no field. unbind clears the six fields
 * again.
 */
package com.telvivia.eask.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class EditUserAddressActivity$$ViewBinder<T extends EditUserAddressActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is absent from the
        // source, so every id listed here must exist in the inflated layout; castView then
        // converts the view to the field's declared type.
        view = finder.findRequiredView(source, R.id.et_name, "field 'et_name'");
        target.et_name = finder.castView(view, R.id.et_name, "field 'et_name'");
        view = finder.findRequiredView(source, R.id.et_mobile, "field 'et_mobile'");
        target.et_mobile = finder.castView(view, R.id.et_mobile, "field 'et_mobile'");
        view = finder.findRequiredView(source, R.id.tv_pcd, "field 'tv_pcd' and method 'onClick'");
        target.tv_pcd = finder.castView(view, R.id.tv_pcd, "field 'tv_pcd'");
        // The debouncing wrapper filters rapid repeat taps before they reach target.onClick, and
        // all five clickable views share that single handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.et_address, "field 'et_address'");
        target.et_address = finder.castView(view, R.id.et_address, "field 'et_address'");
        view = finder.findRequiredView(source, R.id.ll_area_wheel, "field 'll_area_wheel'");
        target.ll_area_wheel = finder.castView(view, R.id.ll_area_wheel, "field 'll_area_wheel'");
        view = finder.findRequiredView(source, R.id.tv_edit_save, "field 'tv_edit_save' and method 'onClick'");
        target.tv_edit_save = finder.castView(view, R.id.tv_edit_save, "field 'tv_edit_save'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // These last three ids are bound for clicks only, so unbind has nothing to clear for them.
        view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_ok, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are released; the click listeners attached in bind remain on
        // the views.
        target.et_name = null;
        target.et_mobile = null;
        target.tv_pcd = null;
        target.et_address = null;
        target.ll_area_wheel = null;
        target.tv_edit_save = null;
    }
}
