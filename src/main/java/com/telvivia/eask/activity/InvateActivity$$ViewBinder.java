/*
 * Binds an InvateActivity's views. bind looks up the back icon, invite code text, two share
 * buttons and description text, and casts each into its field. The back icon and both share
 * buttons get debouncing listeners that forward to the single onClick, which switches on the view
 * id. unbind nulls all five fields.
 */
package com.telvivia.eask.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class InvateActivity$$ViewBinder<T extends InvateActivity> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView throws when the id is absent, so a layout missing any of these views
		// fails here rather than later with a null field.
		view = (View) finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
		target.ivBack = (ImageView) finder.castView(view, R.id.iv_back, "field 'ivBack'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.tv_code, "field 'tvCode'");
		target.tvCode = (TextView) finder.castView(view, R.id.tv_code, "field 'tvCode'");
		view = (View) finder.findRequiredView(source, R.id.tv_weixin, "field 'tvWeixin' and method 'onClick'");
		target.tvWeixin = (TextView) finder.castView(view, R.id.tv_weixin, "field 'tvWeixin'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.tv_msg, "field 'tvMsg' and method 'onClick'");
		target.tvMsg = (TextView) finder.castView(view, R.id.tv_msg, "field 'tvMsg'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		// The description gets a field but no listener.
		view = (View) finder.findRequiredView(source, R.id.tv_desc, "field 'tv_desc'");
		target.tv_desc = (TextView) finder.castView(view, R.id.tv_desc, "field 'tv_desc'");
	}

	/**
	 * Only fields are cleared; the listeners stay on the views.
	 */
	@Override
	public void unbind(T target) {
		target.ivBack = null;
		target.tvCode = null;
		target.tvWeixin = null;
		target.tvMsg = null;
		target.tv_desc = null;
	}

}
