package com.telvivia.eask.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class TouchAreaUtil {
	/**
	 * Expand view touch area.
	 */
	public static void expandTouchArea(View view, Context context, int touchArea) {
		DensityUtil.dp2px(touchArea);
		// touchArea is added unchanged on all four sides.
		setExpandedTouchArea(view, touchArea, touchArea, touchArea, touchArea);
	}

	/**
	 * Expand view touch area.<br>
	 * The delegate is set on the parent once it has laid out the view.
	 */
	public static void setExpandedTouchArea(final View view, final int top, final int bottom, final int left, final int right) {
		final View parentView = (View) view.getParent();
		parentView.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.setEnabled(true);
				view.getHitRect(bounds);

				// A hit rect of (10,10,50,50) with 8 on each side becomes (2,2,58,58).
				bounds.top -= top;
				bounds.bottom += bottom;
				bounds.left -= left;
				bounds.right += right;

				TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

				if (View.class.isInstance(view.getParent())) {
					((View) view.getParent()).setTouchDelegate(touchDelegate);
				}
			}
		});
	}
}
