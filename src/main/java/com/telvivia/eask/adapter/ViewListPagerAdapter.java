package com.telvivia.eask.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Each page is one of the given views. A view can sit in only one parent, so the list must not be
 * shared with another container.
 */
public class ViewListPagerAdapter extends PagerAdapter {
	private List<View> views;

	public ViewListPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {

		// A null list counts as empty.
		return (views != null && views.size() > 0) ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** delete old view */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * create view
	 * 
	 * @param position
	 *            current view to show
	 * @return object whitch view created. this object is use for tell view at
	 *         destroyItem.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}
	
	@Override
	public int getItemPosition(Object object){
		// Every page reports as changed, so notifyDataSetChanged rebuilds all pages from the
		// current list.
		return POSITION_NONE;
	}
}
