/*
 * Feeds a RecyclerView of hot threads held by a GuangChangFragment, whose hotPosts list also
 * carries the header's data. hotPosts[0] holds the circle list and banner array, and each later
 * entry is a thread that ThreadViewHolder binds at the same position. The header builds a paged
 * grid of circle shortcuts and a banner pager, each with dot indicators. The banner auto-advances
 * through scrollHandler, which reads the topPager and topIndicator fields set while the header is
 * bound. selectDot highlights a dot and restarts the scroll timer, so a page change pushes the
 * next automatic turn a full delay away.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.activity.ThreadDetailActivity;
import com.telvivia.eask.activity.ViewSourcePageActivity;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.control.HackyViewPager;
import com.telvivia.eask.fragment.GuangChangFragment;
import com.telvivia.eask.threadlist.ThreadViewHolder;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuangChangAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Its fields are read on every count and bind rather than copied.
	 */
	private GuangChangFragment fragment;

	private int typeNormal = 0;
	private int typeFooter = 1;
	private int typeHeader = 2;

	public GuangChangAdapter(GuangChangFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getItemCount() {
		// hotPosts already includes the header's data entry, so its size covers the header row
		// plus the threads. The footer adds one more row only while more exist and the list is
		// longer than a page. Example: pageSize 20 with 25 entries and hasMore gives 26 rows,
		// while 20 entries gives 20.
		if (fragment.hasMore && fragment.hotPosts.size() > fragment.pageSize) {
			return fragment.hotPosts.size() + 1;
		} else {
			return fragment.hotPosts.size();
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The footer type uses the same test as getItemCount, so the footer is typed only when
		// getItemCount counted it.
		return position == 0 ? typeHeader : (fragment.hasMore && fragment.hotPosts.size() > fragment.pageSize && position == getItemCount() - 1) ? typeFooter : typeNormal;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == typeNormal) {
			holder = ThreadViewHolder.inflate2(fragment.getActivity());
		} else if (viewType == typeHeader) {
			View topView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_guangchang_top, parent, false);
			holder = new GuangChangTopHolder(topView);
		} else {
			View loadMoreView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_result_load_more, parent, false);
			holder = new GuangChangLoadMoreHolder(loadMoreView);
		}
		return holder;
	}

	/**
	 * Banner dot row and pager of the most recently bound header; scrollHandler reads them and
	 * stops itself while either is still null.
	 */
	LinearLayout topIndicator;
	HackyViewPager topPager;

	private int autoScrollDelay = 7 * 1000;

	/**
	 * Dot row of the circle pager, kept in a field so the page-change listener can reach it.
	 */
	LinearLayout quanIndicator;

	class GuangChangTopHolder extends RecyclerView.ViewHolder {

		public HackyViewPager topPager;
		public LinearLayout progressLayout;
		public LinearLayout emptyLayout;
		public LinearLayout quanProgressLayout;
		public HackyViewPager quanPager;
		public FrameLayout adFrame;

		public GuangChangTopHolder(View itemView) {
			super(itemView);
			progressLayout = (LinearLayout) itemView.findViewById(R.id.ll_progress);
			emptyLayout = (LinearLayout) itemView.findViewById(R.id.ll_wushuju);
			topPager = (HackyViewPager) itemView.findViewById(R.id.viewpager);
			adFrame = (FrameLayout) itemView.findViewById(R.id.fl_ad);
			quanProgressLayout = (LinearLayout) itemView.findViewById(R.id.ll_progress_quan);
			quanPager = (HackyViewPager) itemView.findViewById(R.id.viewpager_quan);
		}

	}

	// Highlights the dot at index and restarts the banner auto-scroll timer
	private void selectDot(LinearLayout ll, int index) {
		int count = ll.getChildCount();
		if (fragment != null) {
			for (int i = 0; i < count; i++) {
				View view = ll.getChildAt(i);
				if (view == null) {
					continue;
				}
				if (index == i) {
					// currentPosition is written only when index matches an existing dot; the
					// field is shared, so circle page changes routed here set it too.
					currentPosition = index;
					view.setBackgroundDrawable(BLYApplication.getInstance().getResources().getDrawable(R.drawable.cylcyer_current));
				} else {
					view.setBackgroundDrawable(BLYApplication.getInstance().getResources().getDrawable(R.drawable.cylcyer_normal));
				}
			}
		}
		// Because the timer restarts on every call, a swipe or a rebind delays the next automatic
		// page turn by the full seven seconds.
		scrollHandler.removeMessages(autoScrollMessage);
		scrollHandler.sendEmptyMessageDelayed(autoScrollMessage, autoScrollDelay);
	}

	class GuangChangLoadMoreHolder extends RecyclerView.ViewHolder {

		LinearLayout mainLayout;
		TextView tipText;
		ImageView loadIcon;

		public GuangChangLoadMoreHolder(View itemView) {
			super(itemView);
			mainLayout = (LinearLayout) itemView.findViewById(R.id.result_load_more_main);
			tipText = (TextView) itemView.findViewById(R.id.result_load_more_tip);
			loadIcon = (ImageView) itemView.findViewById(R.id.result_load_iv);
			loadIcon.setBackgroundResource(R.drawable.load_cycler);
			// Holds the animation of the most recently created footer holder.
			loadAnimation = (AnimationDrawable) loadIcon.getBackground();
			loadAnimation.start();
		}

	}

	AnimationDrawable loadAnimation;

	/**
	 * Banner page index shared by onPageSelected, selectDot and scrollHandler.
	 */
	int currentPosition = 0;

	/**
	 * Message code used to cancel and queue the auto-scroll step.
	 */
	final int autoScrollMessage = 1010;

	// Advances the banner to the next page, wrapping around, and reschedules itself
	Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == autoScrollMessage) {
				// Before any header bind has set the banner fields, the loop cancels itself
				// instead of rescheduling.
				if (topIndicator == null || topPager == null) {
					this.removeMessages(autoScrollMessage);
				} else {
					// Wraps on the number of dots rather than pages; e.g. with 3 dots and
					// currentPosition 2 the next step goes to 0.
					int childCount = topIndicator.getChildCount();
					currentPosition++;
					if (currentPosition >= childCount) {
						currentPosition = 0;
					}
					// If the pager's adapter has no page at that index, the loop ends without
					// rescheduling until the next selectDot call.
					if (topPager.getAdapter() != null && topPager.getAdapter().getCount() > currentPosition) {
						topPager.setCurrentItem(currentPosition);
						if (fragment != null) {
							for (int i = 0; i < childCount; i++) {
								View view = topIndicator.getChildAt(i);
								if (view == null) {
									continue;
								}
								if (currentPosition == i) {
									view.setBackgroundDrawable(BLYApplication.getInstance().getResources()
											.getDrawable(R.drawable.cylcyer_current));
								} else {
									view.setBackgroundDrawable(BLYApplication.getInstance().getResources()
											.getDrawable(R.drawable.cylcyer_normal));
								}
							}
						}
						this.sendEmptyMessageDelayed(autoScrollMessage, autoScrollDelay);
					} else {
						this.removeMessages(autoScrollMessage);
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder.getClass().equals(GuangChangTopHolder.class)) {
			final GuangChangTopHolder topHolder = (GuangChangTopHolder) holder;
			// An empty hotPosts yields zero rows, so a header is bound only when index 0 exists.
			JSONObject object = fragment.hotPosts.get(0);
			// The empty-state view follows the fragment's noMoreData flag.
			if (fragment.noMoreData) {
				topHolder.emptyLayout.setVisibility(View.VISIBLE);
			} else {
				topHolder.emptyLayout.setVisibility(View.GONE);
			}
			JSONArray quanArray = JsonUtil.optJSONArray(object, "flist");
			if (quanArray != null) {
				// One extra cell for the admin entry, four cells per page
				int size = quanArray.length() + 1;
				// Ceiling of size / 4. For example, 6 circles give size 7 and (7 + 3) / 4 = 2
				// pages, with cells 4 to 6 on the second page and the admin cell last. No circles
				// still gives one page holding only the admin cell.
				int pageNumber = (size + 3) / 4;
				List<View> quanPages = new ArrayList<View>();

				quanIndicator = topHolder.quanProgressLayout;
				// Dots are built only for more than one page; selectDot then highlights the first
				// and also restarts the banner timer.
				if (pageNumber > 1) {
					quanIndicator.setVisibility(View.VISIBLE);
					quanIndicator.removeAllViews();
					for (int j = 0; j < pageNumber; j++) {
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.width = DensityUtil.dipToPx(fragment.getActivity(), 6.0F);
						layoutParams.height = DensityUtil.dipToPx(fragment.getActivity(), 6.0F);
						if (j > 0) {
							layoutParams.leftMargin = DensityUtil.dipToPx(fragment.getActivity(), 6.0F);
						}

						View dot = new View(fragment.getActivity());
						dot.setLayoutParams(layoutParams);
						dot.setTag(j);
						quanIndicator.addView(dot);
					}
					selectDot(quanIndicator, 0);
				} else {
					quanIndicator.setVisibility(View.GONE);
				}

				topHolder.quanPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						selectDot(quanIndicator, position);
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});

				// Four equal square cells fill the screen width minus 20dp; e.g. on a 1080px
				// screen where 20dp is 60px, each side is (1080 - 60) / 4 = 255px.
				int quanWidth = (DensityUtil.getScreenWidth(fragment.getActivity()) - DensityUtil.dipToPx(
						fragment.getActivity(), 20.0F)) / 4;

				// One params object is shared by every cell, so all cells get the same size.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.width = quanWidth;
				params.height = quanWidth;

				for (int i = 0; i < pageNumber; i++) {
					LinearLayout layout = (LinearLayout) LayoutInflater.from(fragment.getActivity()).inflate(
							R.layout.item_circle_my_page_one, null, false);
					for (int k = i * 4; k < Math.min(size, i * 4 + 4); k++) {
						try {
							// Index size - 1 lies past the end of quanArray and is taken by the
							// admin cell, which switches the fragment to tab 1.
							if (k == size - 1) {
								View item = LayoutInflater.from(fragment.getActivity()).inflate(
										R.layout.item_circle_my_page_one_admin, layout, false);
								item.setLayoutParams(params);
								layout.addView(item);
								item.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										fragment.selectTab(1);
									}
								});
							} else {
								// A malformed entry throws JSONException, which is printed, and
								// that cell is left out of its page.
								final JSONObject q = quanArray.getJSONObject(k);
								View item = LayoutInflater.from(fragment.getActivity()).inflate(
										R.layout.item_circle_my_page_one_item, layout, false);
								item.setLayoutParams(params);
								ImageView iv = (ImageView) item.findViewById(R.id.civ);
								TextView tv = (TextView) item.findViewById(R.id.tv_name);
								// Id and name are captured in finals so each cell's click opens
								// its own circle.
								final int fid = JsonUtil.optInt(q, "fi");
								final String fname = JsonUtil.optString(q, "fn");
								tv.setText(fname);
								Glide.with(fragment.getActivity()).load(JsonUtil.optString(q, "fl"))
										.error(R.drawable.default_tool_logo).into(iv);
								layout.addView(item);
								item.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										fragment.openQuanzi(fid, fname);
									}
								});
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					quanPages.add(layout);
				}
				// A new page adapter is set on every header bind, replacing the previous pages.
				ViewListPagerAdapter quanAdapter = new ViewListPagerAdapter(quanPages);
				topHolder.quanPager.setAdapter(quanAdapter);
			}
			final JSONArray array = JsonUtil.optJSONArray(object, "tl");
			// A missing or empty banner array hides the ad frame and cancels any pending scroll
			// step.
			if (array != null && array.length() != 0) {
				topHolder.adFrame.setVisibility(View.VISIBLE);
				BannerAdapter adapter = new BannerAdapter(fragment.getActivity(), array);
				Logger.logDebugValue(this, array.toString());
				adapter.setOnBannerClickListener(new BannerAdapter.OnBannerClickListener() {
					@Override
					public void onBannerClick(int type, String targetString) {
						// Type 0 carries a thread id, anything else a web page url
						if (type == 0) {
							try {
								// A non-numeric id makes parseInt throw; the exception is
								// swallowed and nothing opens.
								int threadId = Integer.parseInt(targetString);
								openThreadDetail(threadId, true);
							} catch (Exception e) {
								e.toString();
							}
						} else {
							Intent intent = new Intent(fragment.getActivity(), ViewSourcePageActivity.class);
							intent.putExtra("sourceUrl", targetString);
							intent.putExtra("sourceName", "详情");
							fragment.startActivity(intent);
						}
					}
				});

				// Updated on every bind, so scrollHandler works on the most recently bound
				// header's views.
				topIndicator = topHolder.progressLayout;
				topHolder.topPager.setAdapter(adapter);
				topPager = topHolder.topPager;
				topHolder.topPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						currentPosition = position;
						selectDot(topHolder.progressLayout, position);
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
				int length = array.length();
				if (length > 1) {
					topHolder.progressLayout.setVisibility(View.VISIBLE);
					topHolder.progressLayout.removeAllViews();
					// All dots share one params object: 6dp square with a 3dp right margin.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.width = DensityUtil.dipToPx(fragment.getActivity(), 6.0F);
					layoutParams.height = DensityUtil.dipToPx(fragment.getActivity(), 6.0F);
					layoutParams.rightMargin = DensityUtil.dipToPx(fragment.getActivity(), 3.0F);
					for (int i = 0; i < length; i++) {
						View dot = new View(fragment.getActivity());
						dot.setLayoutParams(layoutParams);
						dot.setTag(i);
						topHolder.progressLayout.addView(dot);
					}
					// Back to the first page; selectDot highlights it and queues the first
					// auto-scroll step after the bind.
					currentPosition = 0;
					selectDot(topHolder.progressLayout, currentPosition);
				} else {
					// A single banner gets no dots and no auto-scroll.
					scrollHandler.removeMessages(autoScrollMessage);
					topHolder.progressLayout.setVisibility(View.GONE);
				}
			} else {
				topHolder.adFrame.setVisibility(View.GONE);
				scrollHandler.removeMessages(autoScrollMessage);
				topHolder.progressLayout.setVisibility(View.GONE);
			}
		} else if (holder.getClass().equals(ThreadViewHolder.class)) {
			ThreadViewHolder threadHolder = (ThreadViewHolder) holder;
			// Thread rows read hotPosts at the row's own position because index 0 is the header
			// entry; the holder gets position - 1, its index among the threads.
			final JSONObject thread = fragment.hotPosts.get(position);
			threadHolder.bind(thread, position - 1);
		} else if (holder.getClass().equals(GuangChangLoadMoreHolder.class)) {
			GuangChangLoadMoreHolder loadMoreHolder = (GuangChangLoadMoreHolder) holder;
			// The footer stays hidden unless the list holds more than one page and more data
			// exists. After a failed load the row passes taps to the fragment as its click
			// listener, and while loading it ignores taps.
			if (fragment.hotPosts.size() <= fragment.pageSize) {
				loadMoreHolder.mainLayout.setVisibility(View.GONE);
			} else {
				loadMoreHolder.mainLayout.setVisibility(View.VISIBLE);
				if (!fragment.hasMore) {
					loadMoreHolder.mainLayout.setVisibility(View.GONE);
					loadMoreHolder.tipText.setText("没有更多了");
					loadMoreHolder.loadIcon.setVisibility(View.GONE);
				} else {
					loadMoreHolder.mainLayout.setVisibility(View.VISIBLE);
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

	}

	/**
	 * Opens a thread by id with a from extra of 2 for list taps and 0 otherwise, logs an analytics
	 * event, and slides the new screen in from the right.
	 */
	private void openThreadDetail(int threadId, boolean fromList) {
		Intent intent = new Intent(fragment.getActivity(), ThreadDetailActivity.class);
		intent.putExtra("threadId", threadId);
		if (fromList) {
			intent.putExtra("from", 2);
		} else {
			intent.putExtra("from", 0);
		}
		fragment.getActivity().startActivity(intent);
		AnalyticsHelper.onEvent(fragment.getActivity(), "58");
		fragment.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
