/*
 * Feeds a RecyclerView of questions held by an AskFragment. Row 0 is a header with an ad pager and
 * an ask button, rows 1..n show the fragment's items, and a load-more footer follows only while
 * the fragment's hasMore is set. The adapter reads the fragment's items, adData, hasMore,
 * loadFailed and pageSize on every count and bind rather than keeping copies. Binding the header
 * gives the pager a new ImageUrlPagerAdapter, builds one dot per ad, and starts a Handler loop
 * that turns the page every seven seconds. Swipes and the loop both go through currentPosition,
 * and swipes also go through updateDots. Taps open the detail, ask or login screens.
 */
package com.telvivia.eask.adapter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.activity.BeforeLoginActivity;
import com.telvivia.eask.activity.SendAskActivity;
import com.telvivia.eask.activity.ViewSourcePageActivity;
import com.telvivia.eask.activity.ZixunDetailActivity;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.callback.BenefitDetailCallback;
import com.telvivia.eask.control.CircleImageView;
import com.telvivia.eask.control.HackyViewPager;
import com.telvivia.eask.fragment.AskFragment;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.PregnancyDateUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Its public fields are read directly on every count and bind, so a change there shows once
	 * the adapter is notified.
	 */
	private AskFragment fragment;

	/**
	 * View type ids returned by getItemViewType and checked in onCreateViewHolder; any type other
	 * than header or item gets the load-more layout.
	 */
	private int typeItem = 0;
	private int typeFooter = 1;
	private int typeHeader = 2;

	public AskAdapter(AskFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getItemCount() {
		// One slot for the header plus one per item, and one more for the footer only while more
		// pages exist; e.g. 10 items with hasMore gives 12 rows, without it 11.
		return fragment.hasMore ? fragment.items.size() + 2 : fragment.items.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Row 0 is always the header, and the last row is the footer only when hasMore counted it,
		// so with hasMore false every later row is an item at items index position - 1.
		return position == 0 ? typeHeader : fragment.hasMore && position == getItemCount() - 1 ? typeFooter : typeItem;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		if (viewType == typeHeader) {
			View headerView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_zixun_top, parent,
					false);
			holder = new AskHeaderHolder(headerView);
		} else if (viewType == typeItem) {
			View itemView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_zixun_one, parent,
					false);
			holder = new AskItemHolder(itemView);
		} else {
			View loadMoreView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_result_load_more,
					parent, false);
			holder = new AskLoadMoreHolder(loadMoreView);
		}
		return holder;
	}

	class AskHeaderHolder extends RecyclerView.ViewHolder {

		public LinearLayout askLayout;
		public LinearLayout progressLayout;

		public AskHeaderHolder(View itemView) {
			super(itemView);
			askLayout = (LinearLayout) itemView.findViewById(R.id.ll_ask);
			askLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAsk();
				}
			});
			// Stored in the adapter-level field rather than the holder, so binding and
			// scrollHandler act on the pager of the most recently created header holder.
			headerPager = (HackyViewPager) itemView.findViewById(R.id.viewpager);
			progressLayout = (LinearLayout) itemView.findViewById(R.id.ll_progress);
		}

	}

	HackyViewPager headerPager;

	class AskItemHolder extends RecyclerView.ViewHolder {

		public TextView nickText;
		public TextView timeText;
		public TextView contentText;
		public CircleImageView avatar;
		public View splitView;
		public LinearLayout itemLayout;

		public AskItemHolder(View itemView) {
			super(itemView);
			nickText = (TextView) itemView.findViewById(R.id.tv_nick);
			timeText = (TextView) itemView.findViewById(R.id.tv_time);
			contentText = (TextView) itemView.findViewById(R.id.tv_content);
			avatar = (CircleImageView) itemView.findViewById(R.id.civ_image);
			splitView = itemView.findViewById(R.id.view_split);
			itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_main);
		}

	}

	/**
	 * Gives the child at index current the highlighted dot background and every other child the
	 * normal one; an index outside the child range leaves all dots normal, and the auto-scroll
	 * timer is not touched.
	 */
	private void updateDots(LinearLayout layout, int current) {
		int count = layout.getChildCount();
		if (fragment == null) {
			return;
		}
		for (int i = 0; i < count; i++) {
			View view = layout.getChildAt(i);
			if (view == null) {
				continue;
			}
			if (current == i) {
				view.setBackgroundDrawable(BLYApplication.getInstance().getResources()
						.getDrawable(R.drawable.cylcyer_current));
			} else {
				view.setBackgroundDrawable(BLYApplication.getInstance().getResources()
						.getDrawable(R.drawable.cylcyer_normal));
			}
		}
	}

	/**
	 * The spinner animation is started once, when the holder is created; binding later only shows
	 * or hides the icon.
	 */
	class AskLoadMoreHolder extends RecyclerView.ViewHolder {

		LinearLayout mainLayout;
		TextView tipText;
		ImageView loadIcon;

		public AskLoadMoreHolder(View itemView) {
			super(itemView);
			mainLayout = (LinearLayout) itemView.findViewById(R.id.result_load_more_main);
			tipText = (TextView) itemView.findViewById(R.id.result_load_more_tip);
			loadIcon = (ImageView) itemView.findViewById(R.id.result_load_iv);
			loadIcon.setBackgroundResource(R.drawable.load_cycler);
			loadAnimation = (AnimationDrawable) loadIcon.getBackground();
			loadAnimation.start();
		}

	}

	/**
	 * Holds the animation of the most recently created footer holder.
	 */
	AnimationDrawable loadAnimation;

	/**
	 * Message code for the auto-scroll step; removing it before queuing a new one keeps a header
	 * rebind from starting a second loop.
	 */
	final int autoScrollMessage = 111;
	/**
	 * Delay between automatic page turns, in milliseconds.
	 */
	int autoScrollDelay = 7 * 1000;
	/**
	 * Shared by onPageSelected and scrollHandler, so after a manual swipe the next automatic step
	 * continues from the swiped-to page; e.g. with 3 ads and current 2, the next step wraps to 0.
	 */
	int currentPosition = 0;

	// Advances the header pager to the next page, wrapping around, and reschedules itself
	Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// headerPager is not null-checked. A failure is caught and printed, and the step is
			// rescheduled anyway, so the loop keeps running until removeMessages cancels it or the
			// fragment is no longer added.
			switch (msg.what) {
			case autoScrollMessage:
				if (!fragment.isAdded()) {
					break;
				}
				try {
					int childCount = headerPager.getAdapter().getCount();
					currentPosition++;
					// Wraps on the number of ads in the pager's adapter.
					if (currentPosition >= childCount) {
						currentPosition = 0;
					}
					headerPager.setCurrentItem(currentPosition);
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.sendEmptyMessageDelayed(autoScrollMessage, autoScrollDelay);
				break;
			}
		}
	};

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Dispatches on the holder's exact class, matching the three holders built in
		// onCreateViewHolder.
		if (holder.getClass().equals(AskHeaderHolder.class)) {
			final AskHeaderHolder header = (AskHeaderHolder) holder;
			// Dots are cleared on every header bind and rebuilt only for two or more ads, so a
			// rebind never keeps the previous set.
			header.progressLayout.removeAllViews();
			if (fragment.adData != null) {
				JSONArray adList = JsonUtil.optJSONArray(fragment.adData, "l");
				if (adList != null) {
					final int length = adList.length();
					if (length > 0) {
						// A new pager adapter is built from the ad array on every header bind;
						// each ad tap opens its url in ViewSourcePageActivity with a fixed page
						// title.
						ImageUrlPagerAdapter adapter = new ImageUrlPagerAdapter(fragment.getActivity(), adList);
						adapter.setOnUrlClickListener(new ImageUrlPagerAdapter.OnUrlClickListener() {
							@Override
							public void onUrlClick(String url) {
								Intent intent = new Intent(fragment.getActivity(), ViewSourcePageActivity.class);
								intent.putExtra("sourceUrl", url);
								intent.putExtra("sourceName", "问专家");
								fragment.startActivity(intent);
							}
						});
						headerPager.setAdapter(adapter);
						// a header holder bound off-window shows no pages until it is measured again
						headerPager.requestLayout();
						headerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

							}

							@Override
							public void onPageSelected(int position) {
								currentPosition = position;
								updateDots(header.progressLayout, position);
							}

							@Override
							public void onPageScrollStateChanged(int state) {

							}
						});
						// Dots and auto-scroll are set up only for two or more ads; with one ad no
						// dots are added and any pending scroll step is cancelled.
						if (length > 1) {
							header.progressLayout.setVisibility(View.VISIBLE);
							for (int i = 0; i < length; i++) {
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								// Each dot is 6dp square, with a 6dp gap before every dot except
								// the first.
								layoutParams.width = DensityUtil.dipToPx(fragment.getActivity(), 6.0F);
								layoutParams.height = DensityUtil.dipToPx(fragment.getActivity(), 6.0F);
								if (i > 0) {
									layoutParams.leftMargin = DensityUtil.dipToPx(fragment.getActivity(), 6.0F);
								}

								View dot = new View(fragment.getActivity());
								dot.setLayoutParams(layoutParams);
								dot.setTag(i);
								header.progressLayout.addView(dot);
							}
							// Cancel first, then queue, so rebinding the header restarts the
							// seven-second wait instead of adding another step.
							scrollHandler.removeMessages(autoScrollMessage);
							scrollHandler.sendEmptyMessageDelayed(autoScrollMessage, autoScrollDelay);
						} else {
							scrollHandler.removeMessages(autoScrollMessage);
						}
						// Rebinding moves the shared page index back to the first ad and
						// highlights its dot.
						currentPosition = 0;
						updateDots(header.progressLayout, currentPosition);
					} else {
						header.progressLayout.setVisibility(View.GONE);
						scrollHandler.removeMessages(autoScrollMessage);
					}
				} else {
					header.progressLayout.setVisibility(View.GONE);
					scrollHandler.removeMessages(autoScrollMessage);
				}
			}

		} else if (holder.getClass().equals(AskItemHolder.class)) {
			// Item rows start at position 1, so row 1 maps to items[0].
			int index = position - 1;
			final JSONObject item = fragment.items.get(index);
			String avatarUrl = JsonUtil.optString(item, "ui");
			String nick = JsonUtil.optString(item, "u");
			String content = JsonUtil.optString(item, "c");
			String status = JsonUtil.optString(item, "st");
			long time = JsonUtil.optLong(item, "t");
			int authorId = JsonUtil.optInt(item, "ud");
			// Mask the nickname unless it belongs to the logged-in user
			String showNick = "";
			// The nickname is masked when no token is held or the author id differs from the
			// session uid; e.g. a nick of Lily shows as L******, while a one-letter nick is shown
			// unchanged.
			if (UserSession.token.isEmpty() || UserSession.uid != authorId) {
				if (nick.length() > 1) {
					showNick = nick.substring(0, 1) + "******";
				} else {
					showNick = nick;
				}
			} else {
				showNick = nick;
			}
			AskItemHolder itemHolder = (AskItemHolder) holder;
			itemHolder.nickText.setText(showNick);
			itemHolder.contentText.setText(content);
			// The time line is a fixed prefix, the date as month.day, a comma, then the raw status
			// string.
			String timeStr = PregnancyDateUtils.formatDate(time, "MM.dd");
			itemHolder.timeText.setText("提问于" + timeStr + "," + status);
			Glide.with(fragment.getActivity()).load(avatarUrl).error(R.drawable.morentouxiang).into(itemHolder.avatar);
			// The split line is hidden under the last item only.
			if (index == fragment.items.size() - 1) {
				itemHolder.splitView.setVisibility(View.GONE);
			} else {
				itemHolder.splitView.setVisibility(View.VISIBLE);
			}
			// The listener captures this item's JSON and is replaced on each bind, so a recycled
			// row opens the item it currently shows.
			itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openDetail(item);
				}
			});
		} else if (holder.getClass().equals(AskLoadMoreHolder.class)) {
			AskLoadMoreHolder loadMoreHolder = (AskLoadMoreHolder) holder;
			// The footer hides itself when nothing more can load or the list holds less than one
			// page; e.g. pageSize 20 with 15 items hides it even while hasMore is set.
			if (!fragment.hasMore || fragment.items.size() < fragment.pageSize) {
				loadMoreHolder.mainLayout.setVisibility(View.GONE);
				loadMoreHolder.tipText.setText("没有更多了");
				loadMoreHolder.loadIcon.setVisibility(View.GONE);
			} else {
				loadMoreHolder.mainLayout.setVisibility(View.VISIBLE);
				// After a failed load the row passes taps to the fragment as its click listener;
				// while loading the listener is removed, so taps do nothing.
				if (fragment.loadFailed) {
					loadMoreHolder.tipText.setText("网络请求失败，点击重新加载");
					loadMoreHolder.loadIcon.setVisibility(View.GONE);
					loadMoreHolder.mainLayout.setOnClickListener(fragment);
				} else {
					loadMoreHolder.tipText.setText("正在加载，请稍后...");
					loadMoreHolder.loadIcon.setVisibility(View.VISIBLE);
					loadMoreHolder.mainLayout.setOnClickListener(null);
				}
			}
		}
	}

	/**
	 * Opens the detail screen with the item serialized to a JSON string under the data extra and
	 * logs an analytics event. It then posts to the question listOne endpoint, whose response goes
	 * only to BenefitDetailCallback.
	 */
	private void openDetail(JSONObject object) {
		Intent intent = new Intent(fragment.getActivity(), ZixunDetailActivity.class);
		intent.putExtra("data", object.toString());
		fragment.startActivity(intent);
		fragment.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		AnalyticsHelper.onEvent(fragment.getActivity(), "118");
		OkHttpUtils.post().url("http://mobileapi.service.example/eask/Question?fn=listOne").build()
				.execute(new BenefitDetailCallback());
	}

	// Opens the ask screen, or the login screen when no user is logged in
	private void startAsk() {
		// An empty session token counts as logged out.
		if (UserSession.token.isEmpty()) {
			Intent loginIntent = new Intent(fragment.getActivity(), BeforeLoginActivity.class);
			loginIntent.putExtra("isDefault", false);
			AnalyticsHelper.onEvent(fragment.getActivity(), "113");
			fragment.startActivity(loginIntent);
		} else {
			fragment.startActivity(new Intent(fragment.getActivity(), SendAskActivity.class));
			fragment.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			AnalyticsHelper.onEvent(fragment.getActivity(), "43");
		}
	}

}
