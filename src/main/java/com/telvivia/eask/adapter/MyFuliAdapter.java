/*
 * Lists redeemable benefits from the activity's benefits list of JSON objects, one card per
 * object. bindItem reads short keys from each object, fills in the name, score, market price and
 * validity period, styles a button from the current time and remaining stock, and loads the cover
 * through Glide. Tapping a card that still has stock calls startExchange. When no session token is
 * set, startExchange sends the user to the login screen. Otherwise it opens the exchange screen
 * with the benefit's fields and posts a detail request whose response BenefitDetailCallback
 * handles.
 */
package com.telvivia.eask.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.activity.BeforeLoginActivity;
import com.telvivia.eask.activity.FuliDuiHuanActivity;
import com.telvivia.eask.activity.MyFuliActivity;
import com.telvivia.eask.callback.BenefitDetailCallback;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.PregnancyDateUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;

public class MyFuliAdapter extends RecyclerView.Adapter {

	private MyFuliActivity activity;
	/**
	 * Single view type, so every row uses the same card layout.
	 */
	private int viewType = 0;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createFuliHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because createFuliHolder is the only place holders are made.
		bindItem((FuliHolder) holder, position);
	}

	public MyFuliAdapter(MyFuliActivity _activity) {
		this.activity = _activity;
	}

	@Override
	public int getItemCount() {
		return activity.benefits.size();
	}

	@Override
	public int getItemViewType(int position) {
		return viewType;
	}

	public FuliHolder createFuliHolder(ViewGroup parent, int viewType) {

		View itemView;
		itemView = LayoutInflater.from(activity).inflate(
				R.layout.item_fuli_one, parent, false);
		FuliHolder holder = new FuliHolder(itemView);
		return holder;
	}

	public void bindItem(FuliHolder holder, int pos) {

		JSONObject obj = activity.benefits.get(pos);

		final String name = JsonUtil.optString(obj, "t");
		final int score = JsonUtil.optInt(obj, "s");
		String marketP = JsonUtil.optString(obj, "p");
		final long startTime = JsonUtil.optLong(obj, "st");
		final long endTime = JsonUtil.optLong(obj, "et");
		final int remain = JsonUtil.optInt(obj, "rm");
		String cover = JsonUtil.optString(obj, "l");
		String desc = JsonUtil.optString(obj, "u");
		final int goodsId = JsonUtil.optInt(obj, "i");
		final int type = JsonUtil.optInt(obj, "tp");
		final String description = JsonUtil.optString(obj, "d");

		holder.nameText.setText(name);
		holder.priceText.setText("" + score);
		holder.marketText.setText("市场价约￥" + marketP);

		// The period is shown as two yy-MM-dd dates joined by a separator character.
		final String timeText = PregnancyDateUtils.formatDate(startTime,
				"yy-MM-dd")
				+ "至"
				+ PregnancyDateUtils.formatDate(endTime, "yy-MM-dd");
		holder.timeText.setText("时间:" + timeText);

		// The clock is read once per bind, and both the button state and the flags passed on click
		// use this value. A card keeps the window state it had when bound until it is rebound.
		final long now = System.currentTimeMillis();
		// The open window is strictly between startTime and endTime. With start 100 and end 200,
		// now 150 takes this branch and now 250 takes the ended branch. Now 50, or exactly 100 or
		// 200, falls to the last branch.
		if (now > startTime && now < endTime) {
			if (remain > 0) {
				holder.buyButton.setText("兑换");
				holder.buyButton.setBackground(activity.getResources()
						.getDrawable(R.drawable.round_exchange));
				holder.buyButton.setTextColor(activity.getResources().getColor(
						R.color.red));
			} else {
				holder.buyButton.setText("兑完");
				holder.buyButton.setBackground(activity.getResources()
						.getDrawable(R.drawable.round_exchange_unable));
				holder.buyButton.setTextColor(activity.getResources().getColor(
						R.color.white));
			}
		} else if (now > endTime) {
			holder.buyButton.setText("已结束");
			holder.buyButton.setBackground(activity.getResources().getDrawable(
					R.drawable.round_exchange_unable));
			holder.buyButton.setTextColor(activity.getResources().getColor(
					R.color.white));

		} else {
			holder.buyButton.setText("未开始");
			holder.buyButton.setBackground(activity.getResources().getDrawable(
					R.drawable.round_exchange_unable));
			holder.buyButton.setTextColor(activity.getResources().getColor(
					R.color.white));

		}

		// A null or empty cover shows the default image directly instead of starting a Glide load.
		if (cover == null || cover.isEmpty()) {
			holder.coverImage.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.default_img));
		} else {
			// Glide is given the application context rather than the activity.
			Glide.with(activity.getApplicationContext()).load(cover)// 加载路径
					.placeholder(R.drawable.default_img)// 设置占位符
					.error(R.drawable.default_img)// 设置错误
					.centerCrop().crossFade().into(holder.coverImage);
		}
		// A click acts only when stock remains, whatever the time window. The start and end flags
		// are forwarded so the exchange screen can judge the window itself.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (remain > 0) {
					startExchange(name, score, remain, goodsId, type,
							description, now > startTime && now < endTime, now > endTime ? true : false);
				}

			}
		});
	}

	class FuliHolder extends RecyclerView.ViewHolder {

		TextView nameText, priceText, marketText, buyButton, timeText;
		ImageView coverImage;
		RelativeLayout itemLayout;

		public FuliHolder(View view) {
			super(view);
			nameText = (TextView) view.findViewById(R.id.tv_name);
			priceText = (TextView) view.findViewById(R.id.tv_price);
			marketText = (TextView) view.findViewById(R.id.tv_market);
			buyButton = (TextView) view.findViewById(R.id.tv_buy);
			timeText = (TextView) view.findViewById(R.id.tv_time);

			coverImage = (ImageView) view.findViewById(R.id.conver1);

			itemLayout = (RelativeLayout) view.findViewById(R.id.rl_main);
		}

	}

	/**
	 * UserSession.token must be non-null here, because isEmpty is called on it directly.
	 */
	private void startExchange(String name, int score, int remain, int id,
			int type, String desc, boolean isStart, boolean isEnd) {
		if (UserSession.token.isEmpty()) {
			Intent intent = new Intent(activity, BeforeLoginActivity.class);
			intent.putExtra("isDefault", false);
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(activity, FuliDuiHuanActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("score", score);
			intent.putExtra("remain", remain);
			intent.putExtra("id", id);
			intent.putExtra("tp", type);
			intent.putExtra("desc", desc);

			intent.putExtra("isStart", isStart);
			intent.putExtra("isEnd", isEnd);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			// An analytics event is recorded, then the detail request is posted asynchronously.
			// The exchange screen has already been started and does not wait for the response.
			AnalyticsHelper.onEvent(activity,"96");

			String url = "http://mobileapi.example/eask/Benefit?fn=detail";
			OkHttpUtils.post().url(url).build()
					.execute(new BenefitDetailCallback());
		}
	}
}
