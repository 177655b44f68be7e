/*
 * Shows the threads the user replied to, taken from the activity's replies list. A footer row with
 * a loading animation is added only while activity.hasMore is true. Both the count and the view
 * type read hasMore, so the activity must notify the adapter whenever hasMore or replies change.
 * Thread rows are created and bound by ThreadViewHolder.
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
import com.telvivia.eask.activity.MyReplyThreadActivity;
import com.telvivia.eask.threadlist.ThreadViewHolder;

public class MyReplyThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private MyReplyThreadActivity activity;
	private int itemViewType = 0;
	private int loadMoreViewType = 1;
	/**
	 * Animation of the most recently created footer holder; each new footer overwrites it.
	 */
	AnimationDrawable loadingAnimation;

	public MyReplyThreadAdapter(MyReplyThreadActivity _activity) {
		this.activity = _activity;
	}

	@Override
	public int getItemCount() {
		// For example, 12 replies with hasMore give 13 rows with the footer at position 12.
		// Without hasMore they give 12 rows and no footer.
		return activity.hasMore ? (activity.replies.size() + 1)
				: activity.replies.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The hasMore check stops the last reply from being typed as a footer when no extra row
		// was counted.
		return (activity.hasMore && position == getItemCount() - 1) ? loadMoreViewType
				: itemViewType;

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder holder;
		View itemView;
		if (viewType == itemViewType) {
			holder = ThreadViewHolder.inflate2(activity);
		} else {
			itemView = LayoutInflater.from(activity).inflate(
					R.layout.item_result_load_more, parent, false);
			holder = new ReplyLoadMoreHolder(itemView);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if (holder.getClass().equals(ThreadViewHolder.class)) {
			((ThreadViewHolder) holder).bind(activity.replies.get(position),
					position);

		} else if (holder.getClass().equals(ReplyLoadMoreHolder.class)) {
			ReplyLoadMoreHolder loadMoreHolder = (ReplyLoadMoreHolder) holder;
			// Even when the footer row exists, it stays GONE until at least 10 replies are loaded.
			if (activity.hasMore && activity.replies.size() >= 10) {
				loadMoreHolder.loadMoreLayout.setVisibility(View.VISIBLE);
			} else {
				loadMoreHolder.loadMoreLayout.setVisibility(View.GONE);
			}
		}
	}

	class ReplyLoadMoreHolder extends RecyclerView.ViewHolder {

		TextView tipText;
		LinearLayout loadMoreLayout;

		public ReplyLoadMoreHolder(View view) {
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
