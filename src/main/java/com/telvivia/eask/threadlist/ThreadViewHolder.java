/*
 * Binds one forum thread, given as a JSONObject with short keys, onto the views of a list row and
 * wires its taps. bindFull reads each key and sets text, visibility, colors, images and listeners,
 * and the three bind methods differ only in whether the circle label shows and whether the avatar
 * opens the user home. Because RecyclerView reuses holders, each branch sets both the shown and
 * the hidden state and clears the listeners it does not need. Taps on the row, nickname, avatar or
 * circle label start an activity with a slide-in transition.
 */
package com.telvivia.eask.threadlist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.activity.QuanZiActivity;
import com.telvivia.eask.activity.ThreadDetailActivity;
import com.telvivia.eask.activity.UserBbsHomeActivity;
import com.telvivia.eask.control.CircleCropTransformation;
import com.telvivia.eask.control.CircleImageView;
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

/**
 * View holder for a single thread item in a list.
 */
public class ThreadViewHolder extends RecyclerView.ViewHolder {

	public Activity activity;

	public EmojiconTextView contentView;
	public TextView nickView,likeCountView,viewCountView,timeView;
	public View splitView;
	public LinearLayout imageContainer;
	public CircleImageView avatarView;
	public TextView pubTimeView,circleNameView;
	public EmojiconTextView titleView;
	public TextView statusNoView;
	public LinearLayout statusOkView;

	/**
	 * The whole row view, also used for the row tap listener in bindFull.
	 */
	public View itemView;

	public static ThreadViewHolder inflate2(Activity activity){
		// Inflated without a parent, so the row stays detached until a RecyclerView adds it.
		View row		=	LayoutInflater.from(activity).inflate(R.layout.item_list_thread_one,null,false);
		ThreadViewHolder holder         =   new ThreadViewHolder(row,activity);
		return holder;
	}

	public ThreadViewHolder(View row, Activity activity) {
		super(row);
		this.activity	= activity;
		timeView = (TextView) row.findViewById(R.id.tv_time);
		contentView = (EmojiconTextView) row.findViewById(R.id.tv_content);
		nickView = (TextView) row.findViewById(R.id.tv_nick);
		likeCountView = (TextView) row.findViewById(R.id.tv_like_count);
		viewCountView = (TextView) row.findViewById(R.id.tv_view_count);
		splitView = row.findViewById(R.id.view_split);
		imageContainer = (LinearLayout) row.findViewById(R.id.ll_thread_image);
		avatarView = (CircleImageView) row.findViewById(R.id.civ_image);
		pubTimeView = (TextView) row.findViewById(R.id.tv_pub_time);
		circleNameView = (TextView) row.findViewById(R.id.tv_circle_name);
		// Widens the small circle label's tap area by 20 through TouchAreaUtil.
		TouchAreaUtil.expandTouchArea(circleNameView,activity,20);
		titleView = (EmojiconTextView) row.findViewById(R.id.tv_title);
		statusNoView = (TextView) row.findViewById(R.id.tv_status_no);
		statusOkView = (LinearLayout) row.findViewById(R.id.ll_status_ok);
		itemView = row;
	}

	public void bind(JSONObject model, final int position){
		bindFull(model, position, true, true);
	}

	public void bindWithoutCircle(JSONObject model, final  int position){
		bindFull(model, position, false, true);
	}
	
	public void bindWithoutUserClick(JSONObject model, final  int position){
		bindFull(model, position, true, false);
	}
	
	/**
	 * showCircle controls the circle label and its tap; showUserClick controls only the avatar
	 * tap, while the nickname tap is set in every case.
	 */
	public void bindFull(JSONObject model, final  int position,boolean showCircle,boolean showUserClick){
		final int threadId = JsonUtil.optInt(model, "i");
		
		int status = JsonUtil.optInt(model, "s");
		// Status 1 shows the normal footer; any other value shows the status label, whose text is
		// set for 0, 2 and 3, while any other value keeps the text left from an earlier bind.
		if (status == 1) {
			statusOkView.setVisibility(View.VISIBLE);
			statusNoView.setVisibility(View.GONE);
		} else {
			statusOkView.setVisibility(View.GONE);
			statusNoView.setVisibility(View.VISIBLE);
			if (status == 0) {
				statusNoView.setText("等待审核");
			} else if (status == 2) {
				statusNoView.setText("审核不通过");
			} else if (status == 3) {
				statusNoView.setText("原帖已被屏蔽");
			}
		}
		// Status 3 rows get no row tap, so the detail screen cannot be opened from them; the
		// listener is cleared rather than left over from a reused bind.
		if (status != 3) {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openThreadDetail(threadId);
				}
			});
		} else {
			itemView.setOnClickListener(null);
		}

		String content	=	JsonUtil.optString(model,"c");
		contentView.setText(content);
		String pubTime = JsonUtil.optString(model, "ct");
		pubTimeView.setText("发布于" + pubTime);
		String time = JsonUtil.optString(model, "ss");
		timeView.setText(time);

		final int userId = JsonUtil.optInt(model,"ud");
		final String imageUrl = JsonUtil.optString(model, "ui");
		final String userNick = JsonUtil.optString(model, "un");
		// The anonymous listener captures final copies, so each tap uses this bind's user rather
		// than a later one's.
		nickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openUserHome(userId,userNick,imageUrl);
			}
		});
		// Glide shows the error drawable when the avatar cannot be loaded and crops the result to
		// a circle.
		Glide.with(activity)
				.load(imageUrl)
				.error(R.drawable.morentouxiang)
		.transform(new BitmapTransformation[]{new CircleCropTransformation(activity)})
					.into(avatarView);
		if(showUserClick ) {
			avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openUserHome(userId, userNick, imageUrl);
				}
			});
		} else {
			avatarView.setOnClickListener(null);
		}
		nickView.setText(userNick);

		int userType = JsonUtil.optInt(model, "ut");
		// User type 2 shows the nickname in red; every other type uses the black666 color.
		if (userType == 2){
			nickView.setTextColor(activity.getResources().getColor(R.color.red));
		} else {
			nickView.setTextColor(activity.getResources().getColor(R.color.black666));
		}
		
		int likeCount = JsonUtil.optInt(model,"cn");
		likeCountView.setText(TextUtil.formatCount(likeCount));
		int viewCount = JsonUtil.optInt(model, "vn");
		viewCountView.setText(TextUtil.formatCount(viewCount));

		int type = JsonUtil.optInt(model, "t");
		String title = JsonUtil.optString(model, "tt");
		// For type 1 two spaces are prepended and the first is replaced by the jing image span, so
		// the second space separates the badge from the text; for a title "Hi" the text becomes "
		// Hi" with the span on index 0 only.
		if (type == 1) {
			String jingTitle = "  " + title;
			SpannableString spanString = new SpannableString(jingTitle);
			spanString.setSpan(new VerticallyCenteredImageSpan(activity, R.drawable.jing),
					0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleView.setText(spanString);
		} else {
			titleView.setText(title);
		}

		if(showCircle) {
			final String circleName = JsonUtil.optString(model, "fn");
			final int circleId = JsonUtil.optInt(model, "fi");
			String color = JsonUtil.optString(model, "fc");
			// An empty "fc" falls back to a fixed default color; Color.parseColor throws for a
			// non-empty value that is not a valid color string.
			if (color.isEmpty()) {
				color = "#35c7ca";
			}
			circleNameView.setTextColor(Color.parseColor(color));
			circleNameView.setText(circleName);
			circleNameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openCircle(circleId, circleName);
				}
			});
			// The label is hidden for an empty name, though its listener has already been
			// attached.
			if (circleName.isEmpty()) {
				circleNameView.setVisibility(View.GONE);
			} else {
				circleNameView.setVisibility(View.VISIBLE);
			}
		} else {
			circleNameView.setVisibility(View.GONE);
			circleNameView.setOnClickListener(null);
		}

		JSONArray images = JsonUtil.optJSONArray(model, "imgs");
		// Type 2 hides the image row even when images are present, as does a missing or empty
		// array; clearing the views first drops thumbnails from an earlier bind.
		if (type == 2 || images == null || images.length() <= 0) {
			imageContainer.removeAllViews();
			imageContainer.setVisibility(View.GONE);
		} else {
			imageContainer.setVisibility(View.VISIBLE);
			imageContainer.removeAllViews();
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// three square images share the row width
			int height = (DensityUtil.getScreenWidth(activity) - DensityUtil.dpToPx(activity, 45.0F)) / 3;
			// If the screen is 1080 px wide and dpToPx returns 135 for 45 dp, each side is (1080 -
			// 135) / 3 = 315 px; the same params object is reused for every image.
			params.height = height;
			params.width = height;

			// At most three images are shown, with a divider view inflated before each one after
			// the first.
			for (int i = 0; i < images.length() && i < 3; i++) {
				if (i > 0) {
					View splitView = LayoutInflater.from(activity)
							.inflate(R.layout.item_list_thread_one_image_split,
									imageContainer, false);
					imageContainer.addView(splitView);
				}
				ImageView imageView = (ImageView) LayoutInflater.from(activity)
						.inflate(R.layout.item_list_thread_one_image, imageContainer, false);
				imageView.setLayoutParams(params);
				// If reading entry i fails, the exception is printed and the empty image view is
				// still added.
				try {
					final String url = images.getString(i);
					Glide.with(activity)
							.load(url)
            .centerCrop()
							.into(imageView);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				imageContainer.addView(imageView);
			}
		}

		// The first row hides its split view; every other row shows it.
		if (position == 0) {
			splitView.setVisibility(View.GONE);
		} else {
			splitView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Opens the detail screen for threadId with the "from" extra set to 5, logs analytics event
	 * "87" and plays the slide transition.
	 */
	private void openThreadDetail(int threadId) {
		Intent detailIntent = new Intent(activity, ThreadDetailActivity.class);
		detailIntent.putExtra("threadId",threadId);
		detailIntent.putExtra("from",5);
		activity.startActivity(detailIntent);
		AnalyticsHelper.onEvent(activity,"87");
		activity.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * Receives the user id, nickname and avatar URL that the tap listener captured in bindFull.
	 */
	private void openUserHome(int userId,String userNick,String userImage) {
		Intent intent = new Intent(activity,
				UserBbsHomeActivity.class);
		intent.putExtra("ud",userId);
		intent.putExtra("userNick",userNick);
		intent.putExtra("userImage", userImage);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * Public, unlike the other openers, but it follows the same pattern with the circle id and
	 * name as extras.
	 */
	public void openCircle(int circleId, String circleName) {
		Intent detailIntent = new Intent(activity, QuanZiActivity.class);
		detailIntent.putExtra("id", circleId);
		detailIntent.putExtra("name", circleName);
		activity.startActivity(detailIntent);
		activity.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}
}
