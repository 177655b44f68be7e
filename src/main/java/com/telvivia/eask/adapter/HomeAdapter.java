/*
 * Builds MainFragment's home feed as one RecyclerView. Five fixed header rows (hot keywords,
 * tools, expert, guide, hot-topic header) come first, then one thread row per entry in
 * mainFragment.items, and while hasMore is set a load-more footer closes the list. getItemViewType
 * maps positions to these types, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it from the fragment's public fields. Every click listener set here is
 * mainFragment or null. The adapter holds no data of its own, so the fragment must notify it after
 * changing those fields.
 */
package com.telvivia.eask.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.fragment.MainFragment;
import com.telvivia.eask.threadlist.ThreadViewHolder;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.TextUtil;
import com.telvivia.eask.session.UserSession;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private MainFragment mainFragment;
	private int viewTypeHotKeywords = 0;
	private int viewTypeTool = 1;
	private int viewTypeExpert = 2;
	private int viewTypeGuide = 3;
	private int viewTypeBbs = 4;
	private int viewTypeItem = 5;
	public int viewTypeLoadMore = 6;

	public HomeAdapter(MainFragment mainFragment) {
		this.mainFragment = mainFragment;
	}

	/** five header rows, plus a load-more footer while more items can be loaded */
	@Override
	public int getItemCount() {
		if (mainFragment.hasMore) {
			// With 10 items and hasMore, the count is 16: positions 0-4 are headers, 5-14 are
			// items and 15 is the footer. Without hasMore it is 15.
			return mainFragment.items.size() + 6;
		} else {
			return mainFragment.items.size() + 5;
		}
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = 0;
		if (position == 0) {
			viewType = viewTypeHotKeywords;
		} else if (position == 1) {
			viewType = viewTypeTool;
		} else if (position == 2) {
			viewType = viewTypeExpert;
		} else if (position == 3) {
			viewType = viewTypeGuide;
		} else if (position == 4) {
			viewType = viewTypeBbs;
		} else {
			if (mainFragment.hasMore) {
				// Only the last position is the footer, and only while hasMore; every other
				// position from 5 on is a thread row.
				if (position == getItemCount() - 1) {
					viewType = viewTypeLoadMore;
				} else {
					viewType = this.viewTypeItem;
				}
			} else {
				viewType = this.viewTypeItem;
			}
		}

		return viewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder holder = null;

		if (viewType == viewTypeHotKeywords) {
			View view = LayoutInflater.from(mainFragment.getActivity()).inflate(
					R.layout.item_main_hotkeywords, parent, false);
			holder = new HotKeywordsViewHolder(view);

		} else if (viewType == viewTypeTool) {

			View view = LayoutInflater.from(mainFragment.getActivity()).inflate(
					R.layout.item_main_tool, parent, false);
			holder = new ToolViewHolder(view);

		} else if (viewType == viewTypeExpert) {
			View view = LayoutInflater.from(mainFragment.getActivity()).inflate(
					R.layout.item_main_expert, parent, false);
			holder = new ExpertViewHolder(view);

		} else if (viewType == viewTypeGuide) {
			View view = LayoutInflater.from(mainFragment.getActivity()).inflate(
					R.layout.item_main_zhinan, parent, false);
			holder = new GuideViewHolder(view);

		} else if (viewType == viewTypeBbs) {
			View view = LayoutInflater.from(mainFragment.getActivity()).inflate(
					R.layout.item_main_bbshot, parent, false);
			holder = new MoreButtonViewHolder(view);

		} else if (viewType == viewTypeLoadMore) {
			View view = LayoutInflater.from(mainFragment.getActivity()).inflate(
					R.layout.item_result_load_more, parent, false);
			holder = new LoadMoreViewHolder(view);
		} else {
			// Any other type, in practice viewTypeItem, gets a thread holder from
			// ThreadViewHolder.inflate2.
			holder = ThreadViewHolder.inflate2(mainFragment.getActivity());
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(
			RecyclerView.ViewHolder holder, int position) {
		// Dispatch is by the holder's exact class. MoreButtonViewHolder matches no branch: its
		// only behaviour, the click, is wired in its constructor.
		Class<?> clazz = holder.getClass();
		if (clazz.equals(HotKeywordsViewHolder.class)) {
			HotKeywordsViewHolder keyHolder = (HotKeywordsViewHolder) holder;

			// Rows are rebuilt from scratch on each bind, so a reused holder never keeps keyword
			// rows from an earlier bind.
			keyHolder.keywordsArea.removeAllViews();
			
			LinearLayout ll_item = null;
			for (int i = 0; i < mainFragment.currentKeywords.length(); i++) {
				TextView tv = null;
				// Two keywords share a row: even indexes inflate a new row and fill tv1, and odd
				// ones fill tv2 of the row made just before.
				if (i % 2 == 0) {
					ll_item = (LinearLayout) LayoutInflater.from(mainFragment.getActivity())
							.inflate(R.layout.home_hot_keywords, keyHolder.keywordsArea, false);
					keyHolder.keywordsArea.addView(ll_item);
					tv = (TextView) ll_item.findViewById(R.id.tv1);
				} else {
					tv = (TextView) ll_item.findViewById(R.id.tv2);
				}

				if (tv != null) {
					try {
						tv.setText(mainFragment.currentKeywords.get(i).toString());
						tv.setOnClickListener(mainFragment);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// When the keyword at keywordCount - 1 falls on an even index it sits alone, so
				// its empty tv2 is hidden. With 5 keywords, the third row shows only index 4.
				if (i == mainFragment.keywordCount - 1 && i % 2 == 0) {
					ll_item.findViewById(R.id.tv2).setVisibility(View.GONE);
				}
			}

		} else if (clazz.equals(ToolViewHolder.class)) {
			ToolViewHolder toolHolder = (ToolViewHolder) holder;
			toolHolder.tingView.setText(mainFragment.channelTitle);

		} else if (clazz.equals(GuideViewHolder.class)) {
			GuideViewHolder zhinanHolder = (GuideViewHolder) holder;
			zhinanHolder.titleView.setText(mainFragment.sourceName);
			// The source URL travels as the title view's tag.
			zhinanHolder.titleView.setTag(mainFragment.sourceUrl);
			zhinanHolder.contentView.setText(mainFragment.sourceDesc);
			// The label text comes from TextUtil.getGuideTitle for the session's userPd value.
			zhinanHolder.labelView.setText(TextUtil.getGuideTitle(UserSession.userPd));

		} else if (clazz.equals(ThreadViewHolder.class)) {
			ThreadViewHolder threadViewHolder = (ThreadViewHolder) holder;
			// Thread rows start after the five headers, so position 7 binds items.get(2).
			int index = position - 5;
			try {
				threadViewHolder.bind(mainFragment.items.get(index), index);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (clazz.equals(LoadMoreViewHolder.class)) {
			LoadMoreViewHolder loadViewHolder = (LoadMoreViewHolder) holder;
			// The footer shows "no more" and hides its spinner when hasMore is off or the list
			// holds fewer items than one page. Otherwise, a failed load shows a retry text and
			// makes the footer clickable. A load in progress shows the spinner with the click
			// cleared, so a recycled footer does not keep the retry action.
			if (!mainFragment.hasMore || mainFragment.items.size() < mainFragment.pageSize) {
				loadViewHolder.loadMoreLayout.setVisibility(View.GONE);
				loadViewHolder.tipView.setText("没有更多了");
				loadViewHolder.loadIcon.setVisibility(View.GONE);
			} else {
				loadViewHolder.loadMoreLayout.setVisibility(View.VISIBLE);
				if (mainFragment.loadFailed) {
					loadViewHolder.tipView.setText("网络请求失败，点击重新加载");
					loadViewHolder.loadIcon.setVisibility(View.GONE);
					loadViewHolder.loadMoreLayout.setOnClickListener(mainFragment);
				} else {
					loadViewHolder.tipView.setText("正在加载，请稍后...");
					loadViewHolder.loadIcon.setVisibility(View.VISIBLE);
					loadViewHolder.loadMoreLayout.setOnClickListener(null);
				}
			}

		} else if (clazz.equals(ExpertViewHolder.class)) {

			ExpertViewHolder expertViewHolder = (ExpertViewHolder) holder;
			// An empty expert title hides the whole expert block; an empty image URL hides only
			// the picture.
			if (mainFragment.expertTitle.isEmpty()) {
				expertViewHolder.topLayout.setVisibility(View.GONE);
				expertViewHolder.areaLayout.setVisibility(View.GONE);
			} else {
				expertViewHolder.topLayout.setVisibility(View.VISIBLE);
				expertViewHolder.areaLayout.setVisibility(View.VISIBLE);
				expertViewHolder.titleView.setText(mainFragment.expertTitle);
				expertViewHolder.descView.setText(mainFragment.expertDesc);
				if (!mainFragment.expertImage.isEmpty()) {
					expertViewHolder.imageView.setVisibility(View.VISIBLE);
					Glide.with(mainFragment.getActivity()).load(mainFragment.expertImage)
							.error(R.drawable.default_img).centerCrop()
							.into(expertViewHolder.imageView);
				} else {
					expertViewHolder.imageView.setVisibility(View.GONE);
				}
			}
		}
	}

	class HotKeywordsViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout keywordsArea;

		public HotKeywordsViewHolder(View view) {
			super(view);
			keywordsArea = (LinearLayout) view.findViewById(R.id.main_hot_kwd_area);
		}
	}

	class ToolViewHolder extends RecyclerView.ViewHolder {
		public TextView tingView;

		public ToolViewHolder(View view) {
			super(view);

			view.findViewById(R.id.tv_tool_zsk).setOnClickListener(mainFragment);
			view.findViewById(R.id.tv_tool_chi).setOnClickListener(mainFragment);
			tingView = (TextView) view.findViewById(R.id.tv_tool_ting);
			tingView.setOnClickListener(mainFragment);
			view.findViewById(R.id.tv_tool_more).setOnClickListener(mainFragment);

		}
	}

	class ExpertViewHolder extends RecyclerView.ViewHolder {

		public TextView titleView, descView;
		public ImageView imageView;
		public RelativeLayout topLayout;
		public LinearLayout areaLayout;

		public ExpertViewHolder(View view) {
			super(view);

			view.findViewById(R.id.tv_zjs_ask).setOnClickListener(mainFragment);
			view.findViewById(R.id.main_zjs_area).setOnClickListener(mainFragment);
			titleView = (TextView) view.findViewById(R.id.tv_expert_title);
			descView = (TextView) view.findViewById(R.id.tv_expert_desc);
			imageView = (ImageView) view.findViewById(R.id.iv_expert_image);

			int screenWidth = DensityUtil.getScreenWidth(mainFragment.getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The image spans the screen width minus 30 dp, at half that height. On a 1080 px
			// screen where dpToPx(30) gives 90, it is 990 by 495 px.
			params.width = screenWidth - DensityUtil.dpToPx(30.0F);
			params.height = params.width / 2;
			imageView.setLayoutParams(params);

			areaLayout = (LinearLayout) view.findViewById(R.id.main_zjs_area);
			topLayout = (RelativeLayout) view.findViewById(R.id.rl_top);

		}
	}

	class GuideViewHolder extends RecyclerView.ViewHolder {

		public TextView titleView, contentView, labelView;

		public GuideViewHolder(View view) {
			super(view);

			view.findViewById(R.id.tv_zhinan_change).setOnClickListener(mainFragment);
			view.findViewById(R.id.main_zhinan_area).setOnClickListener(mainFragment);
			titleView = (TextView) view.findViewById(R.id.tv_zhinan_title);
			contentView = (TextView) view.findViewById(R.id.tv_zhinan_content);
			labelView = (TextView) view.findViewById(R.id.tv_zhinan_label);
		}
	}

	class MoreButtonViewHolder extends RecyclerView.ViewHolder {

		public MoreButtonViewHolder(View view) {
			super(view);

			(view.findViewById(R.id.tv_rttj_more)).setOnClickListener(mainFragment);

		}
	}

	class LoadMoreViewHolder extends RecyclerView.ViewHolder {
		LinearLayout loadMoreLayout;
		TextView tipView;
		ImageView loadIcon;

		public LoadMoreViewHolder(View view) {
			super(view);

			loadMoreLayout = (LinearLayout) view.findViewById(R.id.result_load_more_main);
			tipView = (TextView) view.findViewById(R.id.result_load_more_tip);
			loadIcon = (ImageView) view.findViewById(R.id.result_load_iv);
			loadIcon.setBackgroundResource(R.drawable.load_cycler);
			// The load_cycler background is read back as an AnimationDrawable and started once,
			// when the footer holder is created.
			loadingAnimation = (AnimationDrawable) loadIcon.getBackground();
			loadingAnimation.start();
		}
	}

	/**
	 * Shared by the adapter and reassigned by each new footer holder, so it refers to the last one
	 * created.
	 */
	AnimationDrawable loadingAnimation;
}
