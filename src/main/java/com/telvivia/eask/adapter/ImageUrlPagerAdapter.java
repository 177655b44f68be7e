/*
 * Shows image URLs from a JSON array as ViewPager pages, loading each with Glide into one of four
 * image views reused by position modulo four. The constructor copies each entry's "i" image URL
 * and "u" link into two parallel lists, and instantiateItem reads both at the page position. A tap
 * on a page with a non-empty link notifies the image listener with its position and the full image
 * list, then the URL listener with the link.
 */
package com.telvivia.eask.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvivia.eask.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageUrlPagerAdapter extends PagerAdapter {
	/** pages reuse this many image views in rotation */
	public final int imageCount = 4;
	public ImageView[] imageViews;
	public int count = 0;
	Context context;
	OnImageClickListener imageClickListener;
	OnUrlClickListener urlClickListener;
	public ArrayList<String> linkUrls;
	public ArrayList<String> imageUrls;

	public ImageUrlPagerAdapter(Context context, JSONArray jsonArray) {
		try {
			this.context = context;

			imageViews = new ImageView[imageCount];
			for (int i = 0; i < imageCount; i++) {
				imageViews[i] = new ImageView(context);
			}
			// If jsonArray is null this throws, the catch keeps count 0, and both URL lists stay
			// null.
			this.count = jsonArray.length();
			imageUrls = new ArrayList<String>();
			linkUrls = new ArrayList<String>();
			String image;
			String url;
			for (int i = 0; i < count; i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				// A null or non-object entry becomes an empty object, so both lists still get an
				// entry and stay aligned with count.
				if (json == null) json = new JSONObject();
				image = JsonUtil.optString(json, "i");
				url = JsonUtil.optString(json, "u");
				imageUrls.add(image);
				linkUrls.add(url);
			}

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
	public Object instantiateItem(View container, final int position) {

		int index = position % imageCount;

		Glide.with(context).load(imageUrls.get(position)).centerCrop()
				.into(imageViews[index]);
		final String url = linkUrls.get(position);
		if (url != null && !url.isEmpty()) {
			imageViews[index].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (imageClickListener != null) {
						imageClickListener.onImageClick(position, imageUrls);
					}

					if (urlClickListener != null) {
						urlClickListener.onUrlClick(url);
					}
				}
			});
		} else {
			// The listener is cleared because the view is shared with other positions; without
			// this, a page with no link would keep the click of a page four positions away. Page 6
			// uses slot 2, the same as page 2.
			imageViews[index].setOnClickListener(null);
		}
		((ViewPager) container).addView(imageViews[index], 0);
		return imageViews[index];
	}

	public void setOnUrlClickListener(OnUrlClickListener listener) {
		this.urlClickListener = listener;
	}

	public interface OnUrlClickListener {
		public void onUrlClick(String url);
	}

	public interface OnImageClickListener {
		public void onImageClick(int index, ArrayList<String> imageUrls);
	}

}
