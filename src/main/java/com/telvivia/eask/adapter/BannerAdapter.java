/*
 * Shows a JSON array of banners as ViewPager pages, loading each banner's image with Glide into
 * one of four image views that pages reuse by position modulo four. instantiateItem reads the
 * entry at the page position, loads its "img" URL and wires a click that passes the entry's "t"
 * and "u" values to the listener set by setOnBannerClickListener. destroyItem removes the view of
 * the same slot.
 */
package com.telvivia.eask.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvivia.eask.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdapter extends PagerAdapter {
	/** pages reuse this many image views in rotation */
	public final int imageCount = 4;
	/**
	 * Slot i holds pages i, i+4, i+8 and so on; for example, pages 1 and 5 both use imageViews[1].
	 */
	public ImageView[] imageViews;
	public JSONArray banners;
	public int count = 0;
	Context context;
	OnBannerClickListener bannerClickListener;

	public BannerAdapter(Context context, JSONArray banners) {
		try {
			this.context = context;

			imageViews = new ImageView[imageCount];
			for (int i = 0; i < imageCount; i++) {
				imageViews[i] = new ImageView(context);
			}

			this.banners = banners;
			// If banners is null, length() throws, the catch below swallows it and count stays 0,
			// so the pager has no pages.
			count = banners.length();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** delete old view */
	@Override
	public void destroyItem(View container, int position, Object object) {
		int index = position % imageCount;
		((ViewPager) container).removeView(imageViews[index]);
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
	public Object instantiateItem(View container, int position) {
		int index = position % imageCount;
		try {

			JSONObject json = banners.getJSONObject(position);
			String img = JsonUtil.optString(json, "img");
			final int type = JsonUtil.optInt(json, "t");
			final String url = JsonUtil.optString(json, "u");

			Glide.with(context).load(img).centerCrop()
					.into(imageViews[index]);
			
			imageViews[index].setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The listener field is read at click time, so a listener set after the pages
					// are built still gets the clicks.
					if(bannerClickListener!=null){
						bannerClickListener.onBannerClick(type,url);
					}
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
		((ViewPager) container).addView(imageViews[index], 0);
		return imageViews[index];
	}

	public void setOnBannerClickListener(OnBannerClickListener listener){
		this.bannerClickListener = listener;
	}
	
	public interface OnBannerClickListener{
		public void onBannerClick(int type,String url);
	}
}
