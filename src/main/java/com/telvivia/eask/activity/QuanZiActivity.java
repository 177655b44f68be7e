/*
 * Shows one forum: a collapsing header with description, member count, follow button, pinned
 * threads and a blurred icon background, above a paged list of threads. onCreate binds views,
 * wires the scroll, refresh and app-bar listeners, then starts two independent POST requests.
 * loadForumInfo fills the header fields and calls populateHeader, while loadThreads refills the
 * shared threads list. Scrolling near the end calls loadMoreThreads, which appends the next page;
 * hasMore and loadingMore allow one request at a time and none after a short page. Tab taps
 * restart the list, the follow button toggles through toggleFollow, and leaving reports the time
 * spent.
 */
package com.telvivia.eask.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.adapter.QuanZiAdapter;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.callback.BenefitDetailCallback;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.listener.AppBarStateListener;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.FastBlur;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.LoadingPopup;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.TextUtil;
import com.telvivia.eask.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanZiActivity extends BaseActivity implements View.OnClickListener,
        com.aspsine.swipetoloadlayout.OnLoadMoreListener, com.aspsine.swipetoloadlayout.OnRefreshListener,
				LoadMoreController {

	/**
	 * Tags that onTabClick compares against each tab view's tag, and values for the t parameter of
	 * thread requests. loadThreads stores the chosen one in threadType so later pages stay on the
	 * same tab.
	 */
	public static final String TABID_ALL = "0";
	public static final String TABID_JING = "1";
	/**
	 * Read from the intent extra id in onCreate. When the extra is missing, -1 remains and is
	 * still sent as fid.
	 */
	public int forumId = -1;
	public String forumName = "";
	public String forumDesc = "";
	public String forumIconUrl = "";
	public int memberCount = 0;
	/**
	 * Set from the forum info response. A value of 1 makes populateHeader show the label that
	 * makes the next toggleFollow send t=1.
	 */
	public int followState = 1;

	public String threadType = TABID_ALL;

	/**
	 * Parsed threads for the current tab. loadThreads clears and refills the list, loadMoreThreads
	 * appends to it, and its last element's i value continues paging.
	 */
	public  List<JSONObject> threads = new ArrayList<JSONObject>();
	/**
	 * Pinned threads from the forum info response. populateHeader adds one row per entry.
	 */
	public JSONArray topThreads = null;
	/**
	 * Becomes false after a page that is empty or shorter than 10, or after a failed first load.
	 * While it is false, loadMoreThreads sends nothing and canLoadMore reports false. loadThreads
	 * sets it back to true.
	 */
	public boolean hasMore = true;

	@Bind(R.id.pin_toolbar)
	Toolbar pin_toolbar;
	@Bind(R.id.tv_title)
	TextView tv_title;
	@Bind(R.id.ll_init)
	LinearLayout ll_init;
	@Bind(R.id.gif__init_loading)
	GifView gif__init_loading;
	@Bind(R.id.ll_load_err)
	LinearLayout ll_load_err;
	@Bind(R.id.gif_loading)
	GifView gif_loading;
	@Bind(R.id.ll_loading)
	LinearLayout ll_loading;
	@Bind(R.id.ll_wushuju)
	LinearLayout ll_wushuju;
	@Bind(R.id.ll_init_loading)
	LinearLayout ll_init_loading;
	/**
	 * The header views below are looked up with findViewById in onCreate rather than bound.
	 */
	AppBarLayout appBar;
	TextView titleText;
	LinearLayout topArticlesLayout;
	TextView followButton;
	View channelDividerBottom;
	TextView tabAll;
	TextView tabJing;
	TextView circleDesc;
	ImageView channelIcon;
	TextView channelTitle;
	TextView userNumber;

	RelativeLayout headerLayout;
	RecyclerView recyclerView;
	BitmapDrawable blurBackground;
	CollapsingToolbarLayout collapsingToolbar;
	CollapsingToolbarLayout collapsingToolbar2;
	ImageButton publishButton;
	QuanZiAdapter adapter;
	public LinearLayoutManager layoutManager;
	@Bind(R.id.swipeToLoadLayout)
	SwipeToLoadLayout swipeToLoadLayout;

	@Bind(R.id.swipe_load_more_footer)
	LoadMoreFooterView loadMoreFooterView;
	@Bind(R.id.img_article_post)
	ImageView img_article_post;

	/**
	 * Holds 0 while the list is idle and 2 while it moves. The scroll-state listener starts a fade
	 * only when this value changes.
	 */
	int animState = 0;
	/**
	 * The current fade on img_article_post. It is cancelled before a new one starts, so two
	 * animations never drive alpha at once.
	 */
	ObjectAnimator alphaAnimator;
	/**
	 * Reset in onCreate. onBackPressed subtracts it from the current time to report how long the
	 * screen was open.
	 */
	private Long startTime = System.currentTimeMillis();
	/**
	 * True while a next-page request is pending. Further calls from the scroll listener are
	 * ignored until its response or error arrives.
	 */
	private boolean loadingMore = false;
	/**
	 * Created on the thread that builds the activity. populateHeader posts its background and icon
	 * updates through it.
	 */
	Handler handler = new Handler();
	/**
	 * Allows one follow request at a time. Both the response and the error callback clear it.
	 */
	boolean followRequesting = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle);
		startTime = System.currentTimeMillis();
		// Must follow setContentView, since the bound views are looked up in the layout just set.
		ButterKnife.bind(this);
		setupTranslucentStatusBar();
		recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
		// refresh view
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);
		swipeToLoadLayout.setRefreshEnabled(true);
		// Pull-to-refresh is on and the layout's own load-more is off. Paging comes from the
		// EndlessScrollListener below, and the footer asks canLoadMore through
		// setLoadMoreInteface.
		swipeToLoadLayout.setLoadMoreEnabled(false);
		loadMoreFooterView.setLoadMoreInteface(this);
		// Zero and very short durations make the footer return to its resting position at once
		// when a load-more ends.
		swipeToLoadLayout.setLoadMoreCompleteDelayDuration(0);
		swipeToLoadLayout.setDefaultToLoadingMoreScrollingDuration(0);
		swipeToLoadLayout.setLoadMoreCompleteToDefaultScrollingDuration(10);
		// Both extras come from the opening intent. The name is shown right away and replaced once
		// forum info arrives.
		forumId = getIntent().getIntExtra("id", -1);
		forumName = getIntent().getStringExtra("name");
		if (forumName == null) {
			forumName = "";
		}
		tv_title.setText(forumName);
		layoutManager = new LinearLayoutManager(this);
		//设置RecyclerView 布局管理器为 layout
		layoutManager.setOrientation(1);
		adapter = new QuanZiAdapter(this);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);
		// Fires when the list nears its end. loadMoreThreads itself checks hasMore and
		// loadingMore, so repeated firing is harmless.
		EndlessScrollListener scroller = new EndlessScrollListener(layoutManager) {
			@Override
			public void onLoadMore() {
				loadMoreThreads();
			}
		};
		scroller.setOnScrollStateListener(new EndlessScrollListener.OnScrollStateListener() {
			@Override
			public void onScrollStateChanged(int newState) {
				// every non-idle state is treated as 2
				if(newState != 0) {
					newState = 2;
				}
				// Only a switch between idle and moving starts a fade. Going idle animates from
				// the current alpha to 1 over 1000 ms; moving animates to 0.2 over 600 ms.
				// Starting from getAlpha lets an interrupted fade continue from where it stopped,
				// for example from 0.5 to 1, instead of jumping.
				if(animState != newState) {
					if(newState == 0) {
						animState = 0;
						if(alphaAnimator != null) {
							alphaAnimator.cancel();
						}
						float alpha = img_article_post.getAlpha();
						alphaAnimator = ObjectAnimator.ofFloat(img_article_post, "alpha", new float[]{alpha, 1});
						alphaAnimator.setDuration(1000L);
						alphaAnimator.start();
					} else {
						animState = 2;
						if(alphaAnimator != null) {
							alphaAnimator.cancel();
						}
						float alpha = img_article_post.getAlpha();
						alphaAnimator = ObjectAnimator.ofFloat(img_article_post, "alpha", new float[]{alpha, 0.2f});
						alphaAnimator.setDuration(600L);
						alphaAnimator.cancel();
						alphaAnimator.start();
					}
				}
			}
		});
		recyclerView.setOnScrollListener(scroller);

		collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collaps_tool_bar);
		channelDividerBottom = findViewById(R.id.channel_divider_bottom);
		appBar = (AppBarLayout)findViewById(R.id.index_app_bar);
		titleText = (TextView)findViewById(R.id.text_title);
		topArticlesLayout = (LinearLayout)findViewById(R.id.layout_top_articles);
		followButton = (TextView)findViewById(R.id.tv_dy);
		tabAll = (TextView)findViewById(R.id.tv_tab_all);
		tabJing = (TextView)findViewById(R.id.tv_tab_jing);
		circleDesc = (TextView)findViewById(R.id.tv_circle_desc);
		circleDesc.setText(forumDesc);
		channelTitle = (TextView)findViewById(R.id.tv_channel_title);
		channelTitle.setText(forumName);
		userNumber = (TextView)findViewById(R.id.tv_user_number);
		userNumber.setText("");
		channelIcon = (ImageView)findViewById(R.id.img_channel_icon);
		channelIcon.setImageResource(R.drawable.default_tool_logo);
		headerLayout = (RelativeLayout)findViewById(R.id.layout_circle_header);
		publishButton = (ImageButton)findViewById(R.id.iv_publish);

		// Until forum info arrives, the header background is a blurred crop of the default logo.
		// cropBitmap first cuts the logo to the screen width to 130 dp ratio.
		Bitmap blurredBitmap = FastBlur.fastBlurScaled(cropBitmap(
				BitmapFactory.decodeResource(getResources(), R.drawable.default_tool_logo), DensityUtil.getScreenWidth(this), DensityUtil.dpToPx(130.0F)), 20, 10);


		blurBackground = new BitmapDrawable(blurredBitmap);
		collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.colorPrimary));
		// Looked up with the same ID as collapsingToolbar, so both fields reach the same view.
		collapsingToolbar2 = (CollapsingToolbarLayout)findViewById(R.id.collaps_tool_bar);
		collapsingToolbar.setBackground(blurBackground);
		collapsingToolbar2.setBackground(blurBackground);
		headerLayout.setBackground(blurBackground);

		// Expanded: the blurred image is the background, there is no scrim, and pull-to-refresh is
		// enabled. Collapsed: the image moves into the scrim, the forum name becomes the title,
		// and refresh is disabled. Any state in between clears the title and disables refresh. A
		// pull therefore refreshes only when the header is fully open.
		appBar.addOnOffsetChangedListener(new AppBarStateListener() {
			@Override
			public void onStateChanged(AppBarLayout appBarLayout, AppBarStateListener.AppBarState state) {
				Log.d("STATE", state.name());
				if(state == AppBarStateListener.AppBarState.EXPANDED) {
					//展开状态
					collapsingToolbar.setBackground(blurBackground);
					collapsingToolbar.setContentScrim(null);
					titleText.setText("");
					swipeToLoadLayout.setRefreshEnabled(true);

				}else if(state == AppBarStateListener.AppBarState.COLLAPSED){
					//折叠状态
					Logger.logDebug(this, "title,"+forumName);
					titleText.setText(forumName);
					collapsingToolbar.setContentScrim(blurBackground);
					swipeToLoadLayout.setRefreshEnabled(false);
				}else {
					//中间状态
					titleText.setText("");
					collapsingToolbar.setBackground(blurBackground);
					collapsingToolbar.setContentScrim(null);
					swipeToLoadLayout.setRefreshEnabled(false);
				}
			}
		});

		// Both loading GIFs use a 70 dp square. The display size matches the layout params so the
		// animation fills its view.
		int iconSize = DensityUtil.dpToPx(this, 70.0F);
		LinearLayout.LayoutParams
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		lp.width = iconSize;
		lp.height = iconSize;
		gif_loading.setGifImage(R.drawable.gif_loading);
		gif_loading.setDisplaySize(lp.width, lp.height);
		gif_loading.showAnimation();
		gif_loading.setLayoutParams(lp);

		LinearLayout.LayoutParams
				lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.gravity = Gravity.CENTER;
		lp2.width = iconSize;
		lp2.height = iconSize;
		gif__init_loading.setGifImage(R.drawable.gif_loading);
		gif__init_loading.setDisplaySize(lp2.width, lp2.height);
		gif__init_loading.showAnimation();
		gif__init_loading.setLayoutParams(lp2);
		// Forum info and the first page are requested together. Their responses can arrive in
		// either order because each one updates separate views.
		loadForumInfo();
		loadThreads(TABID_ALL);
	}

	/**
	 * Asks for the next 10 threads of the current tab, continuing from the last loaded thread.
	 * Nothing is sent while hasMore is false or a request is pending. An empty list gives lastId
	 * -1, which also sends nothing, so the first page must come from loadThreads.
	 */
	private void loadMoreThreads() {
		if(hasMore && !loadingMore) {
			int size = threads.size();
			int lastId;
			if(size > 0) {
				// The last thread's i value is sent as the i parameter so the request continues
				// from it.
				lastId = JsonUtil.optInt(threads.get(size - 1), "i");
			} else {
				lastId = -1;
			}
			if(lastId != -1) {
				loadingMore = true;
				OkHttpUtils.post()
						.url("http://api.forum.example/eask/BBSV2?fn=forumPost")
						.addParams("fid", ""+forumId)
						.addParams("l", "10")
						.addParams("t", threadType)
						.addParams("i", ""+lastId)
						.build()
						.execute(new JsonCallback() {
							@Override
							public void onResponse(Object response, int id){
								handleResponse((JSONObject) response, id);
							}

							@Override
							public void onError(Call call, Exception e, int id) {
								loadingMore = false;
							}

							public void handleResponse(JSONObject object, int id) {
								// Cleared first, so any response, even one that fails the check,
								// lets the next scroll try again.
								loadingMore = false;
								if (ResponseUtil.checkResponse(QuanZiActivity.this, object)==0) {
									int oldSize = threads.size();
									Logger.logDebugValue("BBSV2?fn=forumPost", object);
									JSONArray array = JsonUtil.optJSONArray(object, "pl");
									// An empty page ends paging. A page shorter than 10 is
									// appended and also ends it: for example, 7 items after 20
									// gives 27 threads and hasMore false.
									if (array == null||array.length() == 0) {
										hasMore = false;
										adapter.notifyDataSetChanged();
									} else {
										if(array.length() < 10) {
											hasMore = false;
										}
										List<JSONObject> more = parseThreads(array);
										if(more!=null) {
											threads.addAll(more);
											adapter.notifyDataSetChanged();
											swipeToLoadLayout.setLoadMoreEnabled(false);
										}
									}
								}
							}
						});
			}
		}
	}

	/**
	 * Opens the detail screen for a thread ID with the keyboard not shown, slides it in from the
	 * right, and records an analytics event.
	 */
	private void openThreadDetail(int id) {
		Intent intent = new Intent(this, ThreadDetailActivity.class);
		intent.putExtra("threadId", id);
		intent.putExtra("isShowKeybord", false);
		startActivity(intent);
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		AnalyticsHelper.onEvent(this, "58");
	}

	/**
	 * Draws the header from the fields that loadForumInfo set. Pinned rows are removed first so a
	 * second call does not duplicate them. The blurred background is rebuilt from the forum icon,
	 * falling back to the default logo when the URL is empty or Glide gives no bitmap. View
	 * updates from these paths are posted through handler.
	 */
	private void populateHeader() {
		circleDesc.setText(forumDesc);
		channelTitle.setText(forumName);
		userNumber.setText("成员:" + TextUtil.formatCount(memberCount));
		topArticlesLayout.removeAllViews();
		followButton.setVisibility(View.VISIBLE);
		// A followState of 1 shows the label that makes toggleFollow send t=1. Any other value
		// shows the label that makes it send t=0.
		if(followState==1) {
			followButton.setText("取消");
		} else {
			followButton.setText("订阅");
		}
		followButton.setOnClickListener(this);

		if(topThreads != null && topThreads.length() > 0) {
			channelDividerBottom.setVisibility(View.VISIBLE);
			int len = topThreads.length();
			for (int i=0;i<len;i++) {
				try {
					// A malformed entry is skipped by the catch, and the remaining rows are still
					// added.
					final JSONObject item = topThreads.getJSONObject(i);
					// Copied into a final local so each row's listener opens its own thread, not
					// the last one.
					final int threadId = JsonUtil.optInt(item, "i");
					String title = JsonUtil.optString(item, "tt");
					View v = LayoutInflater.from(this).inflate(R.layout.item_circle_top_thread_one, topArticlesLayout, false);
					TextView tv_title = (TextView)v.findViewById(R.id.tv_title);
					tv_title.setText(title);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openThreadDetail(threadId);
						}
					});
					topArticlesLayout.addView(v);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else {
			channelDividerBottom.setVisibility(View.GONE);
		}
		if(forumIconUrl.isEmpty()) {
			Bitmap blurredBitmap = FastBlur.fastBlurScaled(cropBitmap(
					BitmapFactory.decodeResource(getResources(), R.drawable.default_tool_logo), DensityUtil.getScreenWidth(BLYApplication.getInstance()), DensityUtil.dpToPx(120.0F)), 20, 10);
			blurBackground = new BitmapDrawable(blurredBitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					channelIcon.setImageResource(R.drawable.default_tool_logo);
					collapsingToolbar.setBackground(blurBackground);
					collapsingToolbar2.setBackground(blurBackground);
					headerLayout.setBackground(blurBackground);
				}
			});
		} else {
			Glide.with(BLYApplication.getInstance())
					.load(forumIconUrl)
					.asBitmap()
					.placeholder(R.drawable.default_tool_logo)
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							if(resource != null) {
								// This path crops to one fifth of the header size and uses
								// different fastBlurScaled arguments. For example, a 1080 px wide
								// screen gives a crop target 216 px wide.
								Bitmap blurredBitmap = FastBlur.fastBlurScaled(cropBitmap(resource,
										DensityUtil.getScreenWidth(BLYApplication.getInstance()) / 5, DensityUtil.dpToPx(120.0F) / 5), 1, 10);
								blurBackground = new BitmapDrawable(blurredBitmap);
								handler.post(new Runnable() {
									@Override
									public void run() {
										channelIcon.setImageBitmap(resource);
										collapsingToolbar.setBackground(blurBackground);
										collapsingToolbar2.setBackground(blurBackground);
										headerLayout.setBackground(blurBackground);
									}
								});
							} else {
								Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_tool_logo);
								// cropBitmap uses only the ratio of w to h, so multiplying both by
								// 3 gives the same crop as the unscaled sizes.
								Bitmap blurredBitmap = FastBlur.fastBlurScaled(cropBitmap(
										bitmap, DensityUtil.getScreenWidth(BLYApplication.getInstance())*3, DensityUtil.dpToPx(120.0F)*3), 20, 10);
								blurBackground = new BitmapDrawable(blurredBitmap);
								handler.post(new Runnable() {
									@Override
									public void run() {
										channelIcon.setImageResource(R.drawable.default_tool_logo);
										collapsingToolbar.setBackground(blurBackground);
										collapsingToolbar2.setBackground(blurBackground);
										headerLayout.setBackground(blurBackground);
									}
								});
							}
						}
					});
		}
	}

	/**
	 * Cuts source to the w:h aspect ratio at the source's own scale; it does not resize. Returns
	 * null for a null source or a zero target size. The long cross-multiplication compares the two
	 * ratios without division and without int overflow.
	 */
	public Bitmap cropBitmap(Bitmap source, int w, int h) {
		if (source == null ||  w == 0 || h == 0) {
			return null;
		}
		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();
		// Example of this branch: a 400x400 source with w=100 and h=400 gives 400*400 - 400*100 >
		// 0. newWidth is 100 and the start is 150, so the result is the centred strip x 150..250
		// at full height.
		if ((long) h * srcWidth - (long) srcHeight * w > 0) {
			// 如果新图像的化简高宽比大于原图像
			int newWidth = srcHeight * w / h;
			// 剪裁起点, 保证剪裁水平居中
			int cropWidth = (srcWidth - newWidth)/2;
			return Bitmap.createBitmap(source, cropWidth, 0, newWidth, srcHeight);
		} else {
			// 如果新图像的化简高宽比不大于原图像
			int newHeight = h * srcWidth / w;
			// 剪裁起点, 保证剪裁垂直居中
			int cropHeight = (srcHeight - newHeight)/2;
			// Example of this branch: a 400x400 source with w=1080 and h=360 gives newHeight
			// 360*400/1080 = 133 and start 133. This branch also trims 10 px from each side, so
			// the result is 380x133 taken from (10,133).
			return Bitmap.createBitmap(source, 10, cropHeight, srcWidth - 10*2, newHeight);
		}
	}

	/**
	 * Fetches details for forumId. Any response, including one that fails the check, hides ll_init
	 * and shows the list container. Only a network error shows the error panel and hides the list.
	 * On success the header fields are overwritten and populateHeader draws them, with the icon
	 * path prefixed by the media address.
	 */
	private void loadForumInfo() {

			OkHttpUtils.post()
					.url("http://api.forum.example/eask/BBSV2?fn=forumInfo")
					.addParams("fid", ""+forumId)
					.build()
					.execute(new JsonCallback() {
                         @Override
                         public void onResponse(Object response, int id){
							 handleResponse((JSONObject) response, id);
						 }

						@Override
						public void onError(Call call, Exception e, int id) {
							ll_init.setVisibility(View.VISIBLE);
							ll_init_loading.setVisibility(View.GONE);
							ll_load_err.setVisibility(View.VISIBLE);
							swipeToLoadLayout.setVisibility(View.GONE);
						}

						public void handleResponse(JSONObject object, int id) {
							Logger.logDebugValue(QuanZiActivity.this, object);
							ll_init.setVisibility(View.GONE);
							swipeToLoadLayout.setVisibility(View.VISIBLE);
							if (ResponseUtil.checkResponse(QuanZiActivity.this, object)==0) {
								forumName = JsonUtil.optString(object, "fn");
								forumIconUrl = "http://media.forum.example/" +
										JsonUtil.optString(object, "l");
								memberCount = JsonUtil.optInt(object, "mc");
								forumDesc = JsonUtil.optString(object, "fd");
								// In this response pl holds the pinned threads. In the forumPost
								// responses it holds the page of threads.
								topThreads = JsonUtil.optJSONArray(object, "pl");
								followState = JsonUtil.optInt(object, "if");
								populateHeader();
							} else {
								ToastUtil.showToast(JsonUtil.optString(object,"error"));
							}
						}
					});

	}

	/**
	 * Replaces the list with the first 10 threads of the given tab. The list is hidden and the
	 * loading panel shown until the response arrives, and hasMore is reset so paging can start
	 * again. threads is cleared only after a successful response.
	 */
	private void loadThreads(String threadType) {
		hasMore = true;
		ll_wushuju.setVisibility(View.GONE);
		ll_loading.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
		// The parameter shadows the field, so this. is needed to remember the tab for
		// loadMoreThreads.
		this.threadType = threadType;
		swipeToLoadLayout.setLoadMoreEnabled(false);
		OkHttpUtils.post()
				.url("http://api.forum.example/eask/BBSV2?fn=forumPost")
				.addParams("fid", ""+forumId)
				.addParams("l", "10")
				.addParams("t", threadType)
				.build()
				.execute(new JsonCallback() {
                     @Override
                     public void onResponse(Object response, int id){
						 handleResponse((JSONObject) response, id);
					 }
					@Override
					public void onError(Call call, Exception e, int id) {
						ll_loading.setVisibility(View.GONE);
						recyclerView.setVisibility(View.GONE);
						ll_wushuju.setVisibility(View.GONE);
						swipeToLoadLayout.setLoadMoreEnabled(false);
						// After a network error, paging stays off until loadThreads is called
						// again.
						hasMore = false;

					}

					public void handleResponse(JSONObject object, int id) {
						ll_loading.setVisibility(View.GONE);

						if (ResponseUtil.checkResponse(QuanZiActivity.this, object)==0) {
							threads.clear();
							Logger.logDebugValue("BBSV2?fn=forumPost", object);
							JSONArray array = JsonUtil.optJSONArray(object, "pl");
							if (array == null||array.length() == 0) {
								hasMore = false;
								recyclerView.setVisibility(View.GONE);
								ll_wushuju.setVisibility(View.VISIBLE);
							} else {
								recyclerView.setVisibility(View.VISIBLE);
								if(array.length() < 10) {
									hasMore = false;
								}
								List<JSONObject> ti = parseThreads(array);
								if(ti!=null) {
									threads.addAll(ti);
								}
							}
							adapter.notifyDataSetChanged();
							// Returns to the top, since the list now holds a fresh first page.
							recyclerView.scrollToPosition(0);
						} else {
							ToastUtil.showToast(JsonUtil.optString(object,"error"));
							hasMore = false;
							swipeToLoadLayout.setLoadMoreEnabled(false);
							recyclerView.setVisibility(View.GONE);
							ll_wushuju.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * Returns null only for a null array. Otherwise each entry is changed in place: a non-empty ui
	 * gets the media prefix, and each imgs entry becomes a prefixed name ending in _thumb.webp, so
	 * "a" becomes prefix + "a_thumb.webp". An entry that throws is left out. Callers set hasMore
	 * from the raw array length, not from the size of this list.
	 */
	private List<JSONObject> parseThreads(JSONArray array) {
		List<JSONObject> ret = null;
		if(array!=null) {
			ret = new ArrayList<JSONObject>();
			int len = array.length();
			for(int i=0;i<len;i++) {
				try {
					JSONObject o = array.getJSONObject(i);

					String ui = JsonUtil.optString(o, "ui");
					if(!ui.isEmpty() ) {
						o.put("ui", "http://media.forum.example/" + ui);
					}
					JSONArray imgs = JsonUtil.optJSONArray(o, "imgs");
					if(imgs!=null) {
						int l = imgs.length();
						JSONArray arr2 = new JSONArray();
						for(int _i=0;_i<l;_i++) {
							arr2.put("http://media.forum.example/" + imgs.getString(_i) + "_thumb.webp");
						}
						o.put("imgs", arr2);
					}
					ret.add(o);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	@Override
	public void onLoadMore() {
		swipeToLoadLayout.setLoadingMore(false);
	}

	@Override
	public void onRefresh() {
		swipeToLoadLayout.setRefreshing(false);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		long t = System.currentTimeMillis() - startTime;
		try {
			PostFormBuilder builder = OkHttpUtils.post()
					.url("http://api.forum.example/eask/BBSV2?fn=logQ")
					.addParams("i", ""+forumId)
					.addParams("t", ""+t);
			builder.build().execute(new BenefitDetailCallback());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onLeftButtonClicked(View v) {
		onBackPressed();
	}

	/**
	 * Without a token the login screen opens and an analytics event is recorded. Otherwise the
	 * new-thread screen opens with this forum's ID and name.
	 */
	public void onPublishButtonClick(View v) {
		if(UserSession.token.isEmpty()) {
			Intent intent = new Intent(this, BeforeLoginActivity.class);
			intent.putExtra("isDefault", false);
			AnalyticsHelper.onEvent(this, "113");
			startActivity(intent);
		} else {
			Intent intent = new Intent(this,SendThreadNewActivity.class);
			intent.putExtra("id", forumId);
			intent.putExtra("name", forumName);
			startActivity(intent);
			QuanZiActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			AnalyticsHelper.onEvent(this, "53");
		}
	}

	/**
	 * The tab view's tag picks the tab. A view with no tag or any other tag is ignored. Either
	 * known tab recolours both tabs and reloads, even if it is already selected.
	 */
	public void onTabClick(View v) {
		Object obj = v.getTag();
		if (obj == null) {
			return;
		}
		String tabId = obj.toString();
		if(TABID_ALL.equals(tabId)) {
			tabAll.setBackgroundResource(R.drawable.bg_circle_tab_select);
			tabJing.setBackgroundColor(getResources().getColor(R.color.white));
			loadThreads(tabId);
		} else if(TABID_JING.equals(tabId)) {
			tabAll.setBackgroundColor(getResources().getColor(R.color.white));
			tabJing.setBackgroundResource(R.drawable.bg_circle_tab_select);
			loadThreads(tabId);
		}
	}


	/**
	 * Only iv_back is wired through the annotation. tv_dy reaches this method because
	 * populateHeader sets this activity as its listener.
	 */
	@Override
	@OnClick(R.id.iv_back)
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.tv_dy:
				toggleFollow();
				break;
			default:
				break;
		}
	}

	/**
	 * The button's current text decides the request. Text equal to the label shown when
	 * followState is not 1 sends t=0 and, on success, switches to the other label; any other text
	 * sends t=1 and switches back. followRequesting blocks a second tap until a callback clears
	 * it. Both callbacks dismiss the loading popup, and success broadcasts an update intent.
	 */
	private void toggleFollow() {
		if(UserSession.token.isEmpty()) {
			Intent intent = new Intent(this, BeforeLoginActivity.class);
			intent.putExtra("isDefault", false);
			AnalyticsHelper.onEvent(this, "113");
			startActivity(intent);
		} else {
			if(!followRequesting) {
				followRequesting = true;
				String tx = followButton.getText().toString();
				LoadingPopup.showLoading(this);
				if("订阅".equals(tx)) {
					OkHttpUtils.post()
							.url("http://api.forum.example/eask/BBSV2?fn=follow")
							.addParams("fid", "" + forumId)
							.addParams("t", "0")
							.build()
							.execute(new JsonCallback() {
								@Override
								public void onResponse(Object response, int id) {
									handleResponse((JSONObject) response, id);
								}

								@Override
								public void onError(Call call, Exception e, int id) {
									followRequesting = false;
									LoadingPopup.dismissLoading(QuanZiActivity.this);
									ToastUtil.showToast("网络请求失败");
								}

								public void handleResponse(JSONObject object, int id) {
									followRequesting = false;
									LoadingPopup.dismissLoading(QuanZiActivity.this);
									Logger.logDebugValue("BBSV2?fn=follow", object);
									if (ResponseUtil.checkResponse(QuanZiActivity.this, object) == 0) {
										followButton.setText("取消");
										sendBroadcast(new Intent("com.telvivia.eask.CIECLE_DY_UPDATE"));
									} else {
										ToastUtil.showToast(JsonUtil.optString(object, "error"));
									}
								}
							});
				} else {
					OkHttpUtils.post()
							.url("http://api.forum.example/eask/BBSV2?fn=follow")
							.addParams("fid", "" + forumId)
							.addParams("t", "1")
							.build()
							.execute(new JsonCallback() {
								@Override
								public void onResponse(Object response, int id) {
									handleResponse((JSONObject) response, id);
								}

								@Override
								public void onError(Call call, Exception e, int id) {
									followRequesting = false;
									LoadingPopup.dismissLoading(QuanZiActivity.this);
									ToastUtil.showToast("网络请求失败");
								}

								public void handleResponse(JSONObject object, int id) {
									followRequesting = false;
									Logger.logDebugValue("BBSV2?fn=follow", object);
									LoadingPopup.dismissLoading(QuanZiActivity.this);
									if (ResponseUtil.checkResponse(QuanZiActivity.this, object) == 0) {
										followButton.setText("订阅");
										sendBroadcast(new Intent("com.telvivia.eask.CIECLE_DY_UPDATE"));
									} else {
										ToastUtil.showToast(JsonUtil.optString(object, "error"));
									}
								}
							});
				}
			}
		}
	}

	@Override
	public boolean canLoadMore() {
		return hasMore;
	}
}
