/*
 * Fragment base that defers loading until two triggers have both happened: onActivityCreated and
 * the first time the page becomes visible each call ensureLoaded, and only the second and later
 * calls reach onLazyLoad. Visibility changes also report page start or end to PageStatsHelper
 * under the simple class name. They then route later shows to onShowAgain, the first hide to
 * onHideFirst and later hides to onHideAgain.
 */
package com.telvivia.eask.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.stats.agent.PageStatsHelper;

/**
 * 懒加载Fragment
 */
public class LazyLoadFragment extends Fragment {
	// 第二次及以后调用时才触发 onLazyLoad
	public synchronized void ensureLoaded() {
		if (loaded) {
			onLazyLoad();
		} else {
			loaded = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ensureLoaded();
	}

	private boolean loaded;
	private boolean firstShow = true;
	private boolean firstHide = true;

	public void onLazyLoad() {
	}

	public void onShowAgain() { // 再次可见时调用
	}

	public void onHideFirst() {
	}

	public void onHideAgain() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			PageStatsHelper.onPageStart(simpleClassName(this));
		} else {
			PageStatsHelper.onPageEnd(simpleClassName(this));
		}
		if (isVisibleToUser) {
			// Only the first visible hint counts toward ensureLoaded; each later one goes to
			// onShowAgain.
			if (firstShow) {
				firstShow = false;
				ensureLoaded();
			} else {
				onShowAgain();
			}
		} else {
			if (firstHide) {
				firstHide = false;
				onHideFirst();
			} else {
				onHideAgain();
			}
		}
	}

	public static String simpleClassName(LazyLoadFragment fragment) {
		// toString gives "class " plus the full name. For example, "class
		// com.telvivia.eask.fragment.MyFragment" becomes "MyFragment", and a nested class keeps its
		// "$" part.
		String clsName = fragment.getClass().toString();
		// With no package, lastIndexOf returns -1 and substring(0) keeps the whole "class X"
		// string.
		int pos = clsName.lastIndexOf(".");
		return clsName.substring(pos + 1, clsName.length());
	}

}
