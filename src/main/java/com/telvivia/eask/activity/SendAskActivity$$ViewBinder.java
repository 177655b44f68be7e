/*
 * Connects a SendAskActivity to its inflated layout. bind looks up each required view by id
 * through the Finder and casts it into the matching target field. It then attaches debounced click
 * listeners that send both the back icon and the ask button to the target's single onClick. unbind
 * clears the three view fields again, but leaves the click listeners in place.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class SendAskActivity$$ViewBinder<T extends com.telvivia.eask.activity.SendAskActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.id_gridView, "field 'idGridView'");
        target.idGridView = finder.castView(view, R.id.id_gridView, "field 'idGridView'");
        view = finder.findRequiredView(source, R.id.ll_main, "field 'll_main'");
        target.ll_main = finder.castView(view, R.id.ll_main, "field 'll_main'");
        view = finder.findRequiredView(source, R.id.et_input, "field 'et_input'");
        target.et_input = finder.castView(view, R.id.et_input, "field 'et_input'");
        // Both clickable views share one handler, and onClick tells them apart by view id, so a
        // new clickable id also needs a matching case there.
        view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_ask_btn, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    /**
     * Only the fields are reset here; the listeners keep their reference to target until the views
     * themselves go away.
     */
    @Override
    public void unbind(T target) {
        target.idGridView = null;
        target.ll_main = null;
        target.et_input = null;
    }
}
