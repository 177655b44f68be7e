/*
 * Wires the guide screen's views into a GuideActivity. bind looks up each view by resource id
 * through the finder and casts it into the matching field. It also gives the start button a
 * debouncing listener that forwards to onClick, and unbind nulls the three fields again. bind must
 * run after the layout is set, because every lookup is required.
 */
package com.telvivia.eask.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;
import com.telvivia.eask.control.HackyViewPager;

public class GuideActivity$$ViewBinder<T extends GuideActivity> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
		target.viewPager = (HackyViewPager) finder.castView(view, R.id.viewpager, "field 'viewPager'");
		view = (View) finder.findRequiredView(source, R.id.ll_progress, "field 'll_progress'");
		target.ll_progress = (LinearLayout) finder.castView(view, R.id.ll_progress, "field 'll_progress'");
		// The same looked-up view is kept in view, so the cast below and the click listener both
		// refer to this one widget.
		view = (View) finder.findRequiredView(source, R.id.tv_tiyan, "field 'tv_tiyan' and method 'onClick'");
		target.tv_tiyan = (TextView) finder.castView(view, R.id.tv_tiyan, "field 'tv_tiyan'");
		// DebouncingOnClickListener ignores further taps until it is re-enabled on the main
		// thread, so a double tap cannot run completeGuide twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
	}

	/**
	 * Only the fields are cleared; the click listener stays attached to the view.
	 */
	@Override
	public void unbind(T target) {
		target.viewPager = null;
		target.ll_progress = null;
		target.tv_tiyan = null;
	}

}
