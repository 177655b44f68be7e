/*
 * Binds the birth-date screen of a HaveBabyInitActivity. bind finds the date text, picker
 * container and status text and casts each into its field. It also makes the back icon forward
 * taps to onClick through a debouncing listener, and unbind clears the three fields.
 */
package com.telvivia.eask.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class HaveBabyInitActivity$$ViewBinder<T extends HaveBabyInitActivity> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.tv_rili, "field 'tv_rili'");
		target.tv_rili = (TextView) finder.castView(view, R.id.tv_rili, "field 'tv_rili'");
		view = (View) finder.findRequiredView(source, R.id.ll_date_picker, "field 'll_date_picker'");
		target.ll_date_picker = (LinearLayout) finder.castView(view, R.id.ll_date_picker, "field 'll_date_picker'");
		view = (View) finder.findRequiredView(source, R.id.tv_status, "field 'tv_status'");
		target.tv_status = (TextView) finder.castView(view, R.id.tv_status, "field 'tv_status'");
		// The back icon gets a listener but no field, so unbind has nothing of it to clear.
		view = (View) finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
	}

	@Override
	public void unbind(T target) {
		target.tv_rili = null;
		target.ll_date_picker = null;
		target.tv_status = null;
	}

}
