/*
 * Shows the user's own posted threads from activity.threads, each with its review status, title,
 * content, circle name, up to three images and counters. While activity.hasMore is true, a footer
 * row is added at the end. onBindViewHolder reads short keys from each JSON object into a
 * SendThreadHolder. Tapping a row opens ThreadDetailActivity through openThreadDetail, except for
 * status 3, and tapping the circle name calls activity.openQuanZi. Because holders are recycled,
 * each bind sets the listeners, visibilities and image children again.
 */
package com.telvivia.eask.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.activity.MySendThreadActivity;
import com.telvivia.eask.activity.ThreadDetailActivity;
import com.telvivia.eask.control.VerticallyCenteredImageSpan;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.TextUtil;
import com.telvivia.eask.util.TouchAreaUtil;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySendThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private MySendThreadActivity activity;
	private int itemViewType = 0;
	/**
	 * View type codes; the footer type is used only for the last row while hasMore is true.
	 */
	private int loadMoreViewType = 1;

	public MySendThreadAdapter(MySendThreadActivity _activity) {
		this.activity = _activity;
	}

	@Override
	public int getItemCount() {
		// One extra row for the footer only while more pages exist; e.g. 8 threads with hasMore
		// give 9 rows.
		return activity.hasMore ? (activity.threads.size() + 1)
				: activity.threads.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The hasMore check keeps the last thread from being typed as a footer when no extra row
		// was counted.
		return (activity.hasMore && position == getItemCount() - 1) ? loadMoreViewType
				: itemViewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder holder;
		View itemView;
		if (viewType == itemViewType) {
			itemView = LayoutInflater.from(activity).inflate(
					R.layout.item_my_thread_one_new, parent, false);
			holder = new SendThreadHolder(itemView);
		} else {
			itemView = LayoutInflater.from(activity).inflate(
					R.layout.item_result_load_more, parent, false);
			holder = new SendLoadMoreHolder(itemView);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if (holder.getClass().equals(SendThreadHolder.class)) {
			SendThreadHolder sendThreadHolder = (SendThreadHolder) holder;
			// 状态
			JSONObject obj = activity.threads.get(position);
			// Status 0 is waiting for review, 1 approved, 2 rejected and 3 blocked, each with its
			// own background. Any other value leaves the label's text and background untouched.
			int storeStatus = JsonUtil.optInt(obj, "s");
			sendThreadHolder.statusText.setVisibility(View.VISIBLE);
			if (storeStatus == 1) {
				sendThreadHolder.statusText.setText("审核通过");
                sendThreadHolder.statusText.setBackground(activity
						.getResources().getDrawable(R.drawable.bg_status_ok));
			} else if (storeStatus == 0) {
				sendThreadHolder.statusText.setText("等待审核");
                sendThreadHolder.statusText.setBackground(activity
						.getResources().getDrawable(R.drawable.bg_status_wait));
			} else if (storeStatus == 2) {
				 sendThreadHolder.statusText.setText("审核不通过");
                sendThreadHolder.statusText.setBackground(activity
						.getResources().getDrawable(R.drawable.bg_status_forbid));
			} else if (storeStatus == 3) {
				sendThreadHolder.statusText.setText("贴子被屏蔽");
                sendThreadHolder.statusText.setBackground(activity
						.getResources().getDrawable(R.drawable.bg_status_hide));
			}

			String content = JsonUtil.optString(obj, "c");
			String pubTime = JsonUtil.optString(obj, "ct");
			String havePublishText = "发布于" + pubTime;
			String pubName = JsonUtil.optString(obj, "un");
			int pubUid = JsonUtil.optInt(obj, "ud");
			int userTag = JsonUtil.optInt(obj, "ut");

			int likeCount = JsonUtil.optInt(obj, "ln");
			int commentCount = JsonUtil.optInt(obj, "cn");
			int viewCount = JsonUtil.optInt(obj, "vn");
			final int threadId = JsonUtil.optInt(obj, "i");
			sendThreadHolder.contentText.setText(content);
			final int likeState = JsonUtil.optInt(obj, "ss");

			sendThreadHolder.pubTimeText.setText(havePublishText);

			sendThreadHolder.likeCountText.setText(commentCount + "");
			sendThreadHolder.viewCountText.setText(TextUtil
					.formatCount(viewCount));

			// Blocked threads get a null listener, so a recycled holder cannot keep an earlier
			// row's click.
			if (storeStatus != 3) {
				sendThreadHolder.rootView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openThreadDetail(threadId);
							}
						});
			} else {
				sendThreadHolder.rootView.setOnClickListener(null);
			}

			final String circleName = JsonUtil.optString(obj, "fn");
			final int circleId = JsonUtil.optInt(obj, "fi");

			String circleColor = JsonUtil.optString(obj, "fc");
			// A fallback colour is used when the thread has none. Color.parseColor throws
			// IllegalArgumentException on a malformed value, so a non-empty fc must be a valid
			// colour string.
			if (circleColor.isEmpty()) {
				circleColor = "#35c7ca";
			}

			sendThreadHolder.circleNameText.setTextColor(Color
					.parseColor(circleColor));
			sendThreadHolder.circleNameText.setText(circleName);
			// The listener is set even when the name is empty and the view is then hidden.
			sendThreadHolder.circleNameText
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.openQuanZi(circleId, circleName);
						}
					});
			if (circleName.isEmpty()) {
				sendThreadHolder.circleNameText.setVisibility(View.GONE);
			} else {
				sendThreadHolder.circleNameText.setVisibility(View.VISIBLE);
			}

			JSONArray images = JsonUtil.optJSONArray(obj, "imgs");
			if (images != null && images.length() > 0) {

				sendThreadHolder.imageContainer.setVisibility(View.VISIBLE);
				// Old children are removed first so a recycled holder does not pile up images from
				// earlier rows.
				sendThreadHolder.imageContainer.removeAllViews();
				ViewGroup.LayoutParams imgLayoutparam = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				// Each thumbnail is a square one third of the screen width minus 50dp. For
				// example, a 1080 px screen where 50dp is 150 px gives (1080 - 150) / 3 = 310 px.
				int imageSize = DensityUtil.getScreenWidth(activity)
						- DensityUtil.dpToPx(activity, 50.0F);
				imageSize = imageSize / 3;
				// All images in this row share this one LayoutParams instance.
				imgLayoutparam.width = imgLayoutparam.height = imageSize;
				// At most three images are shown. A divider is inflated before every image except
				// the first, giving image, divider, image, divider, image.
				for (int i = 0; i < images.length() && i < 3; i++) {
					if (i > 0) {
						View splitView = LayoutInflater.from(activity).inflate(
								R.layout.item_list_thread_one_image_split,
								sendThreadHolder.imageContainer, false);
						sendThreadHolder.imageContainer.addView(splitView);
					}
					ImageView imageView = (ImageView) LayoutInflater.from(
							activity).inflate(
							R.layout.item_list_thread_one_image,
							sendThreadHolder.imageContainer, false);
					imageView.setLayoutParams(imgLayoutparam);
					// If an entry cannot be read, the exception is printed and the empty ImageView
					// is still added.
					try {
						String url = images.getString(i);
						Glide.with(activity).load(url).centerCrop().into(imageView);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					sendThreadHolder.imageContainer.addView(imageView);
				}

			} else {
				sendThreadHolder.imageContainer.removeAllViews();
				sendThreadHolder.imageContainer.setVisibility(View.GONE);
			}

			// The divider above a row is hidden only for the first row.
			if (position == 0) {
				sendThreadHolder.splitView.setVisibility(View.GONE);
			} else {
				sendThreadHolder.splitView.setVisibility(View.VISIBLE);
			}

			int podiumType = JsonUtil.optInt(obj, "t");
			final String threadTitle = JsonUtil.optString(obj, "tt");

			// Type 1 puts two spaces before the title and covers the first space with an image
			// span. The badge then sits before the title with one space between them.
			if (podiumType == 1) {
				SpannableString spansbSpannableString = new SpannableString("  "
						+ threadTitle);
				spansbSpannableString.setSpan(
						new VerticallyCenteredImageSpan(activity,
								R.drawable.jing), 0, 1,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				sendThreadHolder.titleText.setText(spansbSpannableString);
			} else {
				sendThreadHolder.titleText.setText(threadTitle);
			}

		} else if (holder.getClass().equals(SendLoadMoreHolder.class)) {
			SendLoadMoreHolder loadMoreHolder = (SendLoadMoreHolder) holder;
			// Even when the footer row exists, it stays GONE until at least 10 threads are loaded.
			if (activity.hasMore && activity.threads.size() >= 10) {
				loadMoreHolder.loadMoreLayout.setVisibility(View.VISIBLE);
			} else {
				loadMoreHolder.loadMoreLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens the detail screen with the thread id and a fixed from value of 5, then records an
	 * analytics event. The slide transition is applied after startActivity so it affects this
	 * launch.
	 */
	private void openThreadDetail(final int threadId) {
		Intent intent = new Intent(activity, ThreadDetailActivity.class);
		intent.putExtra("threadId", threadId);
		intent.putExtra("from", 5);
		activity.startActivity(intent);
		AnalyticsHelper.onEvent(activity,"87");

		activity.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	class SendThreadHolder extends RecyclerView.ViewHolder {
		public EmojiconTextView contentText, titleText;
		public TextView circleNameText, pubTimeText, likeCountText,
				viewCountText, statusText;
		public View rootView;
		public View splitView;
		public LinearLayout imageContainer, likeCommentLayout;

		public SendThreadHolder(View view) {
			super(view);
			contentText = (EmojiconTextView) view.findViewById(R.id.tv_content);
			likeCountText = (TextView) view.findViewById(R.id.tv_like_count);
			viewCountText = (TextView) view.findViewById(R.id.tv_view_count);
			splitView = view.findViewById(R.id.view_split);
			imageContainer = (LinearLayout) view
					.findViewById(R.id.ll_thread_image);
			statusText = (TextView) view.findViewById(R.id.tv_status);

			likeCommentLayout = (LinearLayout) view
					.findViewById(R.id.ll_like_comment);
			pubTimeText = (TextView) view.findViewById(R.id.tv_pub_time);
			circleNameText = (TextView) view.findViewById(R.id.tv_circle_name);
			titleText = (EmojiconTextView) view.findViewById(R.id.tv_title);
			rootView = view;

			// The circle label's touch area is enlarged by 15dp on each side, which makes the
			// small text easier to tap.
			int dpValue = DensityUtil.dpToPx(activity, 15.0F);
			TouchAreaUtil.setExpandedTouchArea(circleNameText, dpValue,
					dpValue, dpValue, dpValue);
		}
	}

	class SendLoadMoreHolder extends RecyclerView.ViewHolder {

		TextView tipText;
		LinearLayout loadMoreLayout;

		public SendLoadMoreHolder(View view) {
			super(view);
			loadMoreLayout = (LinearLayout) view
					.findViewById(R.id.result_load_more_main);
			tipText = (TextView) view.findViewById(R.id.result_load_more_tip);

			ImageView loadIv = (ImageView) view.findViewById(R.id.result_load_iv);
			loadIv.setBackgroundResource(R.drawable.load_cycler);
			// Each footer holder overwrites the adapter-level loadingAnimation field with its own
			// animation.
			loadingAnimation = (AnimationDrawable) loadIv.getBackground();
			loadingAnimation.start();
		}
	}

	/**
	 * Holds the animation of the most recently created footer holder only.
	 */
	AnimationDrawable loadingAnimation;
}
