/*
 * Binds the comment list held by MsgDetailActivity into RecyclerView rows, with one layout and one
 * holder type for every row. Each row shows the author's nick, round avatar, description and time,
 * floor, text, an optional image and an optional quoted comment, all read by short keys from the
 * comment's JSONObject. A tap on the nick or avatar opens the author's home page. A tap on an
 * image opens the photo browser from that image's screen position. A tap on the row puts the
 * activity's input field into reply mode for that comment.
 */
package com.telvivia.eask.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.activity.MsgDetailActivity;
import com.telvivia.eask.activity.PhotoBrowserActivity;
import com.telvivia.eask.activity.UserBbsHomeActivity;
import com.telvivia.eask.control.CircleCropTransformation;
import com.telvivia.eask.control.CircleImageView;
import com.telvivia.eask.control.MutilineGridView;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private MsgDetailActivity activity;
	/**
	 * Never changed, so getItemViewType returns 0 for every position and onCreateViewHolder
	 * ignores the type it gets.
	 */
	private int viewType = 0;

	public CommentAdapter(MsgDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getItemCount() {
		// The adapter reads the activity's list directly, so the activity must call the notify
		// methods after it changes comments.
		return activity.comments.size();
	}

	@Override
	public int getItemViewType(int position) {

		return viewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		View view = LayoutInflater.from(activity).inflate(
				R.layout.item_bbs_detail_comment, parent, false);
		return new CommentViewHolder(view);

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		Class<?> clazz = holder.getClass();

		// onCreateViewHolder only builds CommentViewHolder, so this check passes for every row.
		if (clazz.equals(CommentViewHolder.class)) {

			final CommentViewHolder commentHolder = (CommentViewHolder) holder;
			JSONObject json = activity.comments.get(position);
			final int userId = JsonUtil.optInt(json, "ud");
			final String userNick = JsonUtil.optString(json, "un");
			final String userImage = JsonUtil.optString(json, "ui");

			commentHolder.nickView.setText(userNick);
			commentHolder.nickView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUserHome(userId,userNick,userImage);
				}
			});

			Glide.with(activity).load(userImage)
					.error(R.drawable.morentouxiang)
					.transform(new BitmapTransformation[]{
							new CircleCropTransformation(activity)})
					.into(commentHolder.avatarView);
			commentHolder.avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUserHome(userId,userNick,userImage);
				}
			});


			String userDesc = JsonUtil.optString(json, "us");
			String time = JsonUtil.optString(json, "t");
			// Joins the "us" description and the "t" time with a comma, so "A" and "B" give "A,
			// B".
			commentHolder.timeView.setText(userDesc + ", " + time);

			String content = JsonUtil.optString(json, "c");
			final int floor = JsonUtil.optInt(json, "f");
			// The floor number gets the 楼 suffix, so floor 3 reads "3楼".
			commentHolder.floorView.setText(floor + "楼");
			final int commentId = JsonUtil.optInt(json, "i");
			commentHolder.contentView.setText(content);
			// A tap anywhere on the row starts a reply to this comment; the id and floor are
			// captured as finals for the listener.
			commentHolder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showReplyInput(commentId, floor);
				}
			});

			final String imageUrl = JsonUtil.optString(json, "img");
			// Visibility is set in both branches because holders are reused, so a row without an
			// image must hide a view that an earlier row showed.
			if (imageUrl.isEmpty()) {
				commentHolder.imageView.setVisibility(View.GONE);
			} else {
				commentHolder.imageView.setVisibility(View.VISIBLE);
				Glide.with(activity).load(imageUrl)
						.into(commentHolder.imageView);
				commentHolder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes a one-element list holding this image's URL, with index 0 as the
						// image to open.
						openImagePreview(0,new ArrayList<String>() {
									{
										add(imageUrl);
									}
								},commentHolder.imageView);
					}
				});
			}


			JSONObject quoteJson = JsonUtil.optJSONObject(json, "tc");
			// A missing "tc" object means the comment quotes nothing, so the quote box is hidden.
			if (quoteJson == null) {
				commentHolder.quoteLayout.setVisibility(View.GONE);
			} else {
				commentHolder.quoteLayout.setVisibility(View.VISIBLE);
				String quoteNick = JsonUtil.optString(quoteJson, "un");
				int status = JsonUtil.optInt(quoteJson, "s");

				// A quote status of 1 shows the quoted nick with a deleted notice in place of its
				// content and clears its floor and image. Any other status shows the quote's
				// content, floor and optional image.
				if (status == 1) {
					commentHolder.quoteNickView.setText(quoteNick);
					commentHolder.quoteContentView.setText("该评论已被删除");
					commentHolder.quoteFloorView.setText("");
					commentHolder.quoteImageView.setVisibility(View.GONE);
				} else {
					String quoteContent = JsonUtil.optString(quoteJson, "c");
					int quoteFloor = JsonUtil.optInt(quoteJson, "f");
					final String quoteImageUrl = JsonUtil.optString(
							quoteJson, "img");
					commentHolder.quoteNickView.setText(quoteNick);
					commentHolder.quoteContentView.setText(quoteContent);
					commentHolder.quoteFloorView.setText(quoteFloor + "楼");

					if (quoteImageUrl.isEmpty()) {
						commentHolder.quoteImageView.setVisibility(View.GONE);
					} else {
						commentHolder.quoteImageView.setVisibility(View.VISIBLE);
						Glide.with(activity)
								.load(quoteImageUrl)
								.into(commentHolder.quoteImageView);

						commentHolder.quoteImageView
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										openImagePreview(0,new ArrayList<String>() {
													{
														add(quoteImageUrl);
													}
												},commentHolder.quoteImageView);
									}
								});
					}
				}
			}
		}
	}

	/** 弹出输入框键盘 */
	private void showReplyInput(int commentId,int floor) {
		// The hint names the floor being answered; floor 5 gives "回复5楼".
		activity.et_input.setHint("回复" + floor + "楼");
		// The comment id is stored as the input's tag, which is how the reply target reaches
		// whatever code reads et_input when sending.
		activity.et_input.setTag(commentId);
		activity.et_input.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard even though the focus came from code and not from a user
		// tap.
		imm.showSoftInput(activity.et_input, InputMethodManager.SHOW_FORCED);
	}

	/** 打开图片查看界面 */
	private void openImagePreview(int index,ArrayList<String> imageUrls,ImageView imageView) {
		Intent i_photo = new Intent(activity, PhotoBrowserActivity.class);
		i_photo.putExtra("EXTRA_IMAGE_INDEX", index);
		i_photo.putExtra("EXTRA_IMAGE_URLS", imageUrls);
		ArrayList<int[]> locations = new ArrayList<int[]>();
		// Packs the image's bounds as {x, y, width, height} in screen pixels, one array per image
		// URL, so the browser knows where the tapped image sits. getLocationOnScreen fills only x
		// and y, hence the second array.
		int[] location = new int[4];
		int[] location2 = new int[2];
		imageView.getLocationOnScreen(location2);
		location[0] = location2[0];
		location[1] = location2[1];

		location[2] = imageView.getWidth();
		location[3] = imageView.getHeight();
		locations.add(location);
		i_photo.putExtra("EXTRA_IMAGE_LOCATIONS", locations);
		activity.startActivity(i_photo);
		// Zero resources turn off the default window transition for the browser.
		activity.overridePendingTransition(0, 0);
	}

	/** 打开用户个人中心 */
	private void openUserHome(int userId,String userNick,String userImage) {
		Intent intent = new Intent(activity, UserBbsHomeActivity.class);
		intent.putExtra("ud", userId);
		intent.putExtra("userNick", userNick);
		intent.putExtra("userImage", userImage);
		activity.startActivity(intent);

		// Logs analytics event "51" each time a user home is opened.
		AnalyticsHelper.onEvent(activity, "51");
	}

	/**
	 * Looks up every view of item_bbs_detail_comment once when the holder is created, so binding
	 * only sets values.
	 */
	class CommentViewHolder extends RecyclerView.ViewHolder {

		public TextView timeView, contentView, nickView, floorView;

		public View splitView,rootView;

		public MutilineGridView gridView;

		public CircleImageView avatarView;

		public LinearLayout quoteLayout;
		public TextView quoteNickView, quoteFloorView, quoteContentView;
		public ImageView quoteImageView,imageView;

		public CommentViewHolder(View root) {
			super(root);
			timeView = (TextView) root.findViewById(R.id.tv_time);
			contentView = (TextView) root.findViewById(R.id.tv_content);
			nickView = (TextView) root.findViewById(R.id.tv_nick);
			floorView = (TextView) root.findViewById(R.id.tv_floor);
			splitView = root.findViewById(R.id.view_split);
			gridView = (MutilineGridView) root.findViewById(R.id.id_gridView);
			avatarView = (CircleImageView) root.findViewById(R.id.civ_image);

			quoteLayout = (LinearLayout) root.findViewById(R.id.ll_comment);
			quoteNickView = (TextView) root.findViewById(R.id.tv_ori_nick);
			quoteFloorView = (TextView) root.findViewById(R.id.tv_ori_floor);
			quoteContentView = (TextView) root
					.findViewById(R.id.tv_ori_content);
			quoteImageView = (ImageView) root.findViewById(R.id.iv_ori_img);
			imageView = (ImageView) root.findViewById(R.id.iv_img);
			this.rootView = root;
		}

	}
}
