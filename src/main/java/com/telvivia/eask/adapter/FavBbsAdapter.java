/*
 * Shows the favourite threads held in the fragment's items list, followed by one footer row that
 * plays a loading animation. Every count and bind reads fragment.items and fragment.hasMore
 * directly, so the fragment must notify the adapter after changing either. Thread rows are built
 * and bound by ThreadViewHolder, and the footer by FavBbsLoadMoreHolder.
 */
package com.telvivia.eask.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivia.eask.R;
import com.telvivia.eask.fav.FavBbsFragment;
import com.telvivia.eask.threadlist.ThreadViewHolder;

public class FavBbsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private FavBbsFragment fragment;
	/**
	 * View type codes returned by getItemViewType and compared in onCreateViewHolder; the two
	 * values only need to differ.
	 */
	private int itemViewType = 0;
	private int loadMoreViewType = 1;
	/**
	 * Animation of the most recently created footer holder; each new footer overwrites it.
	 */
	AnimationDrawable loadingAnimation;

	public FavBbsAdapter(FavBbsFragment _fragment) {
		this.fragment = _fragment;
	}

	@Override
	public int getItemCount() {
		// The extra row is the footer, counted even when nothing more can load; e.g. 5 items give
		// 6 rows, with the footer at position 5.
		return fragment.items.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return (position == getItemCount() - 1) ? loadMoreViewType
				: itemViewType;

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View itemView;
		if (viewType == itemViewType) {
			return ThreadViewHolder.inflate2(fragment.getActivity());
		} else {
			itemView = LayoutInflater.from(fragment.getActivity()).inflate(
					R.layout.item_result_load_more, parent, false);
			FavBbsLoadMoreHolder loadMoreHolder = new FavBbsLoadMoreHolder(
					itemView);
			return loadMoreHolder;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// Holders are matched by exact class, not by instanceof.
		if (holder.getClass().equals(ThreadViewHolder.class)){
			((ThreadViewHolder) holder).bind(fragment.items.get(position),position);
			
		}else if (holder.getClass().equals(FavBbsLoadMoreHolder.class)) {
			FavBbsLoadMoreHolder loadMoreHolder = (FavBbsLoadMoreHolder) holder;
			// The footer is shown only while more pages exist and at least 10 items are loaded;
			// with 9 items, or with hasMore false, it is collapsed with GONE but still occupies
			// its position.
			if (fragment.hasMore && fragment.items.size() >= 10) {
				loadMoreHolder.loadMoreLayout.setVisibility(View.VISIBLE);
			} else {
				loadMoreHolder.loadMoreLayout.setVisibility(View.GONE);
			}
		}
	}

	class FavBbsLoadMoreHolder extends RecyclerView.ViewHolder {

		TextView tipText;
		LinearLayout loadMoreLayout;

		public FavBbsLoadMoreHolder(View view) {
			super(view);
			loadMoreLayout = (LinearLayout) view
					.findViewById(R.id.result_load_more_main);
			tipText = (TextView) view.findViewById(R.id.result_load_more_tip);

			ImageView loadIv = (ImageView) view.findViewById(R.id.result_load_iv);
			loadIv.setBackgroundResource(R.drawable.load_cycler);
			loadingAnimation = (AnimationDrawable) loadIv.getBackground();
			loadingAnimation.start();
		}
	}

}
