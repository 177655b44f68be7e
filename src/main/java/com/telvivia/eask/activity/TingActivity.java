/*
 * Shows a five-tab audio list screen: a row of tab labels above a ViewPager holding five
 * RecyclerViews, each backed by a TrackListAdapter that reads FloatPlayer's static per-tab track
 * lists. On first entry the lists are filled from a bundled asset and from a server request, and
 * both results pass through handleRootJson. Later pages come from loadMore when a list settles at
 * its end or its footer is tapped. Tapping a row in tabs 0 to 3 plays, pauses or resumes through
 * FloatPlayer, while tab 4 opens StoryDetailActivity. A registered PlaybackReceiver pushes
 * playback broadcasts back into the adapters, and FloatPlayer.dataLoaded lets a recreated screen
 * reuse the loaded lists.
 */
package com.telvivia.eask.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.mp3.FloatPlayer;
import com.telvivia.eask.mp3.Track;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AssetReader;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.NetworkUtil;
import com.telvivia.eask.util.PregnancyDateUtils;
import com.telvivia.eask.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 听各种的主页Activity.
 *
 */
public class TingActivity extends BaseActivity {

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here run
	 * on the UI thread; background load results are handed over through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Four action strings this screen listens for; onCreate adds them to the receiver's filter and
	 * PlaybackReceiver matches them by value.
	 */
	public static String ACTION_CHANGE_SONG = "TingActivity.TA_CHANGE_SONG";
	public static String ACTION_STOP_SONG = "TingActivity.TA_STOP_SONG";
	public static String ACTION_PAUSE_SONG = "TingActivity.TA_PAUSE_SONG";
	public static String ACTION_RESUME_SONG = "TingActivity.TA_RESUME_SONG";
	/**
	 * Set by each LoadMoreViewHolder constructor, so it holds the animation of the footer created
	 * most recently and stays null until a footer holder exists; loadMore starts it and its
	 * callbacks stop it.
	 */
	AnimationDrawable loadingAnimation;
	LinearLayout topNav;
	ViewPager viewPager;
	/**
	 * Indexed by tab, 0 to 4, in the same order as pageViews and as the ids given to the top nav
	 * labels.
	 */
	List<TrackListAdapter> trackAdapters = new ArrayList<TrackListAdapter>();
	List<RecyclerView> pageViews = new ArrayList<RecyclerView>();
	private PlaybackReceiver playbackReceiver;
	/**
	 * One flag per tab; true while a loadMore request for that tab is in flight, so repeated
	 * scroll or footer events don't start a second request for the same page.
	 */
	private boolean[] loadingFlags = new boolean[5];

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is registered in onCreate; the null check covers a destroy that happens
		// before registration.
		if (playbackReceiver != null) {
			unregisterReceiver(playbackReceiver);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ting);

		setupTranslucentStatusBar();
		// Uses the caller's "title" extra and falls back to a fixed default when the intent
		// carries none.
		String title = getIntent().getStringExtra("title");
		if (title == null) {
			title = "宝宝电台";
		}
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText(title);
		// The back arrow leaves with the same slide animation that onBackPressed uses.
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		// Receiver for playback state broadcasts.
		if (playbackReceiver != null) {
			// Unregister current one if exists.
			unregisterReceiver(playbackReceiver);
		}
		// Create a new Receiver
		playbackReceiver = new PlaybackReceiver();
		// Create a new IntentFilter used to process incoming Intents.
		IntentFilter filter = new IntentFilter();
		// Incoming actions are compared as literal strings in PlaybackReceiver, so each entry here
		// must match the sender's action exactly or the broadcast is never delivered.
		filter.addAction("PlayerServicie.MUSIC_CHANGE");
		filter.addAction("PlayerService.NO_NETWORK");
		filter.addAction("PlayerService.PHOCALL_RESUME");
		filter.addAction("PlayerService.PHONECALL_PAUSE");
		filter.addAction("PlayerService.STOP");
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(FloatPlayer.ACTION_PLAYER_EVENT);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(FloatPlayer.ACTION_PLAYER_UPDATE);
		filter.addAction(ACTION_CHANGE_SONG);
		filter.addAction(ACTION_PAUSE_SONG);
		filter.addAction(ACTION_RESUME_SONG);
		filter.addAction(ACTION_STOP_SONG);
		filter.addAction(StoryDetailActivity.ACTION_REFRESH_SONG);
		filter.addAction(StoryDetailActivity.ACTION_CHANGE_SONG);
		this.registerReceiver(playbackReceiver, filter);

		topNav = (LinearLayout) findViewById(R.id.ting_top_nav);
		viewPager = (ViewPager) findViewById(R.id.scrollViewPager);
		// The listener's a(int) body keeps the top nav highlight in step with swipes, and b(int)
		// is left empty.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void a(int position) {
				// Tab labels are found by the "select" tag, and by id because setupTopNav gives
				// each label layout its index as id.
				View view = topNav.findViewWithTag("select");
				View newView = topNav.findViewById(position);
				if (view != null) {
					// Returning when the label is already selected avoids restyling it and calling
					// selectTab again.
					if (view == newView) {
						// the same tab
						return;
					}
					view.setTag(null);
					TextView tv = (TextView) view.findViewById(R.id.tv);
					tv.setTextColor(Color.parseColor("#666666"));
					tv.setBackground(null);
				}
				// Only one label may carry the "select" tag, because the next change looks up the
				// old selection through it.
				newView.setTag("select");
				TextView tv = (TextView) newView.findViewById(R.id.tv);
				tv.setTextColor(getResources().getColor(R.color.colorPrimary));
				tv.setBackground(getResources().getDrawable(R.drawable.top_nav_sel_new));
				tv.setPadding(DensityUtil.dpToPx(9.0F), 0, DensityUtil.dpToPx(9.0F), DensityUtil.dpToPx(0.0F));
				// Routes through selectTab so FloatPlayer.curTab follows the visible page.
				selectTab(newView.getId());

			}

			@Override
			public void b(int state) {
			}

		});

		/**
		 * 单例存放服务器获取的播放列表
		 */
		if (!FloatPlayer.dataLoaded) {
			// Runs only before the first data load: each tab gets an empty list so adapters can
			// read tabTracks.get(i) before data arrives, and -1 marks that no row in any tab, and
			// no tab, is playing.
			for(int i=0;i<5;i++){

				FloatPlayer.tabTracks.add(i,new ArrayList());
				FloatPlayer.curPos[i] = -1;
				FloatPlayer.curPlayTabPos = -1;
			}
		}
		// Builds one RecyclerView per tab; the adapter, page and label for tab i all share index
		// i.
		for (int i = 0; i < 5; ++i) {
			final int tabIndex = i;
			RecyclerView tab = (RecyclerView) LayoutInflater.from(this).inflate(R.layout.recyclerview, null, true);
			tab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
			layoutManager.b(LinearLayoutManager.VERTICAL);
			tab.setLayoutManager(layoutManager);
			this.trackAdapters.add(new TrackListAdapter(tabIndex));
			tab.setAdapter(this.trackAdapters.get(tabIndex));
			// Only the album tab, index 4, gets a 6dp divider between rows.
			if (tabIndex == 4) {
				tab.a(new DividerItemDecoration(DensityUtil.dpToPx(6.0F)));
			}
			// The second constructor argument is the tab index; onLoadMore forwards to loadMore
			// for that same tab through the captured tabIndex.
			tab.setOnScrollListener(new LoadMoreScrollListener(layoutManager, tabIndex) {

				@Override
				public void onLoadMore() {
					loadMore(tabIndex);
				}
			});
			this.pageViews.add(tab);

		}
		TingPagerAdapter pagerAdapter = new TingPagerAdapter(this.pageViews);
		// With five pages, an offscreen limit of 4 keeps every page instantiated whichever one is
		// current, so lists are not removed and re-added while swiping.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(pagerAdapter);
		// Must run after the adapters exist, because loadData ends in refreshTabs, which walks
		// trackAdapters.
		initViews();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Rebuilds the five labels from scratch; the first starts selected, matching the pager's
	 * initial page 0.
	 */
	public void setupTopNav() {
		this.topNav.removeAllViews();
		String[] titles = new String[] { "胎教", "睡眠", "儿歌", "童谣", "专辑" };
		for (int i = 0, c = titles.length; i < c; ++i) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_ting_top_nav_one, topNav, false);
			TextView tv = (TextView) layout.findViewById(R.id.tv);
			// The id doubles as the page index, which both the click handler and the pager
			// listener depend on.
			layout.setId(i);
			layout.setId(i);
			if (i == 0) {
				tv.setBackground(getResources().getDrawable(R.drawable.top_nav_sel_new));
				tv.setTextColor(getResources().getColor(R.color.colorPrimary));
				layout.setTag("select");
			}
			tv.setPadding(DensityUtil.dpToPx(9.0F), 0, DensityUtil.dpToPx(9.0F), 0);
			tv.setText(titles[i]);

			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The pager moves first; if its page listener has already marked this label,
					// the tag check below finds v itself and returns without restyling.
					viewPager.setCurrentItem(v.getId());
					View view = topNav.findViewWithTag("select");
					if (view != null) {
						if (view == v) {
							// the same tab
							return;
						}
						view.setTag(null);
						TextView tv = (TextView) view.findViewById(R.id.tv);
						tv.setTextColor(Color.parseColor("#666666"));
						tv.setBackground(null);
					}
					v.setTag("select");
					TextView tv = (TextView) v.findViewById(R.id.tv);
					tv.setTextColor(getResources().getColor(R.color.colorPrimary));
					tv.setBackground(getResources().getDrawable(R.drawable.top_nav_sel_new));
					tv.setPadding(DensityUtil.dpToPx(9.0F), 0, DensityUtil.dpToPx(9.0F), 0);
					selectTab(v.getId());
				}

			});

			this.topNav.addView(layout);
		}
	}

	/**
	 * The top nav must exist before loadData, since refreshTabs may move the pager and trigger
	 * label restyling.
	 */
	public void initViews() {
		setupTopNav();
		loadData();
	}

	/**
	 * On the first call dataLoaded is set before any load starts, so a second instance only
	 * refreshes and never fetches again; later calls just rebind the existing static lists.
	 */
	public void loadData() {
		if(!FloatPlayer.dataLoaded){
			FloatPlayer.dataLoaded = true;
			// The asset is read and parsed off the main thread; the parsed object is then posted
			// to the handler so handleRootJson and the adapter updates run on the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final JSONObject json = new JSONObject(AssetReader.readAssetFile(TingActivity.this, "ting.json"));
						handler.post(new Runnable() {
							@Override
							public void run() {
								handleRootJson(json);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

			// Requests the first page of every tab with FloatPlayer.pageSize items; both this
			// result and the asset result go through handleRootJson, whichever arrives first.
			OkHttpUtils.post().url("http://api.example/Ting?fn=getI&l=" + FloatPlayer.pageSize).build().execute(new JsonCallback() {

				@Override
				public void onResponse(Object response, int id) {
					handleResponse((JSONObject) response, id);
				}

				// A failed request is ignored, so the tabs keep whatever the asset provided.
				@Override
				public void onError(Call call, Exception e, int id) {
				}

				public void handleResponse(JSONObject json, int id) {
					handleRootJson(json);
				}
			});
		}else{
			refreshTabs(false);
		}
	}

	/**
	 * Synchronized so the asset and server results are never parsed at the same time. Key "a" is
	 * required and becomes the base URL prefixed to every track URL. Keys m0 to m3 feed tabs 0 to
	 * 3 and key "s" feeds tab 4. A missing key leaves that tab alone, and any exception aborts the
	 * rest silently, including the refresh.
	 */
	public synchronized void handleRootJson(JSONObject json) {
		try {
			if (json == null || !json.has("a")) {
				return;
			}
			FloatPlayer.baseUrl = json.getString("a");
			if (json.has("m0")) {
				ArrayList<Track> tracks = this.parseTrackList(json.getJSONObject("m0"), 0);
				FloatPlayer.tabTracks.add(0,tracks);
			}
			if (json.has("m1")) {
				ArrayList<Track> tracks = this.parseTrackList(json.getJSONObject("m1"), 1);
				FloatPlayer.tabTracks.add(1,tracks);
			}
			if (json.has("m2")) {
				ArrayList<Track> tracks = this.parseTrackList(json.getJSONObject("m2"), 2);
				FloatPlayer.tabTracks.add(2,tracks);
			}
			if (json.has("m3")) {
				ArrayList<Track> tracks = this.parseTrackList(json.getJSONObject("m3"), 3);
				FloatPlayer.tabTracks.add(3,tracks);
			}
			if (json.has("s")) {
				ArrayList<Track> tracks = this.parseTrackList(json.getJSONObject("s"), 4);
				FloatPlayer.tabTracks.add(4,tracks);
			}

			// True resets paging to page 1 for every tab, since handleRootJson only ever receives
			// the first page.
			refreshTabs(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses one tab's first page and sets FloatPlayer's paging counters for that tab as a side
	 * effect. A missing "c" or a count of 0 yields an empty list and leaves pageCount and hasMore
	 * as they were. At most pageSize entries of "l" are read. An exception mid-list returns the
	 * tracks built so far.
	 */
	public ArrayList<Track> parseTrackList(JSONObject json, int tabIndex) {
		ArrayList<Track> tracks = new ArrayList<Track>();
		if (json != null) {
			try {
				FloatPlayer.totalCount[tabIndex] = 0;
				if (json.has("c")) {
					FloatPlayer.totalCount[tabIndex] = json.getInt("c");
				}
				if (FloatPlayer.totalCount[tabIndex] > 0) {
					// Ceiling division. For example, with c = 45 and a page size of 20: (45 + 19)
					// / 20 = 64 / 20 = 3 pages.
					FloatPlayer.pageCount[tabIndex] = (FloatPlayer.totalCount[tabIndex] + FloatPlayer.pageSize - 1) / (FloatPlayer.pageSize);
					// For any positive total, pageCount is at least 1, so this branch always sets
					// hasMore to true; loadMore clears it once the last page arrives.
					if (FloatPlayer.pageCount[tabIndex] > 0) {
						FloatPlayer.hasMore[tabIndex] = true;
					} else {
						FloatPlayer.hasMore[tabIndex] = false;
					}
					if (json.has("l")) {
						JSONArray listArray = json.getJSONArray("l");
						int listLen = listArray.length();
						for (int i = 0; i < listLen && i < FloatPlayer.pageSize; ++i) {
							JSONObject listObj = listArray.getJSONObject(i);
							Track track = new Track();
							// Album rows get the name "zj", and the adapter chooses the story
							// layout when getType returns "zj". Their URL comes from key "i" and
							// their duration from "l", while songs take their URL from "u".
							if (tabIndex == 4) {
								// album
								track.setName("zj");
								if (listObj.has("p")) {
									track.setImageUrl(listObj.getString("p"));
								}
								if (listObj.has("d")) {
									track.setTitle(listObj.getString("d"));
								}
								if (listObj.has("n")) {
									track.setAuthor(listObj.getString("n"));
								}
								if (listObj.has("id")) {
									track.setSourceId(listObj.getInt("id"));
								}
								if (listObj.has("i")) {
									track.setUrl(FloatPlayer.baseUrl + listObj.getString("i"));
								}
								if (listObj.has("l")) {
									track.setDuration(listObj.getInt("l"));
								}

							} else {
								// song
								if (listObj.has("s")) {
									track.setName(listObj.getString("s"));
								}
								if (listObj.has("p")) {
									track.setImageUrl(listObj.getString("p"));
								}
								if (listObj.has("d")) {
									track.setTitle(listObj.getString("d"));
								}
								if (listObj.has("n")) {
									track.setAuthor(listObj.getString("n"));
								}
								if (listObj.has("id")) {
									track.setSourceId(listObj.getInt("id"));
								}
								if (listObj.has("u")) {
									track.setUrl(FloatPlayer.baseUrl + listObj.getString("u"));
								}
							}
							// New tracks start with both flags false; onTrackClicked later flips
							// them to mark the playing row.
							track.setDownloaded(false);
							track.setFavorite(false);
							tracks.add(track);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tracks;
	}

	/**
	 * True follows a fresh load: every curPage goes back to 1 and curTab to 0. False is a revisit:
	 * each adapter's c() is called and each list's a() gets that tab's curPos. Both then pick the
	 * page to show.
	 */
	public void refreshTabs(boolean isNeedRefreshCurrentPage) {
		if (isNeedRefreshCurrentPage) {
			for (int i = 0; i < 5; ++i) {
				FloatPlayer.curPage[i] = 1;
				this.trackAdapters.get(i).c();
			}
			FloatPlayer.curTab = 0;
		} else {
			for (int i = 0; i < 5; ++i) {
				this.trackAdapters.get(i).c();
				pageViews.get(i).a(FloatPlayer.curPos[i]);
			}
		}
		// A tab that is already playing wins. Otherwise the stage code picks the tab: 1 to 3 give
		// tab 0, 4 or 5 give tab 1, 6 gives tab 2 and 7 gives tab 4. For example, code 5 opens tab
		// 1, and any other code keeps the current curTab.
		if (FloatPlayer.curPlayTabPos != -1) {
			this.viewPager.setCurrentItem(FloatPlayer.curPlayTabPos);
			FloatPlayer.curTab = FloatPlayer.curPlayTabPos;
		} else {
			switch (PregnancyDateUtils.getStageCode(UserSession.status, UserSession.date)) {
			case 1:
			case 2:
			case 3:
				FloatPlayer.curTab = 0;
				break;
			case 4:
			case 5:
				FloatPlayer.curTab = 1;
				break;
			case 6:
				FloatPlayer.curTab = 2;
				break;
			case 7:
				FloatPlayer.curTab = 4;
				break;
			}
			this.viewPager.setCurrentItem(FloatPlayer.curTab);
		}
	}

	/**
	 * Moves the pager and records the index in FloatPlayer.curTab, which refreshTabs and the rest
	 * of the player read.
	 */
	public void selectTab(int tabPosition) {
		this.viewPager.setCurrentItem(tabPosition);
		FloatPlayer.curTab = tabPosition;
	}

	/**
	 * Fetches the next page for one tab. It does nothing while a request for that tab is pending
	 * or once hasMore is false. The last child of the tab's list is taken as the load-more footer,
	 * and the request result is appended to the static list.
	 */
	public void loadMore(final int tabIndex) {
		if (!this.loadingFlags[tabIndex] && FloatPlayer.hasMore[tabIndex]) {
			RecyclerView list = (RecyclerView) this.viewPager.getChildAt(tabIndex);
			// find the footer view if any
			final View loadView = list.getChildAt(list.getChildCount() - 1);
			// Without a network the footer is hidden and curPage is left untouched, so the same
			// page is requested on the next attempt.
			if (!NetworkUtil.isNetworkAvailable()) {
				ToastUtil.showToast("没有可用的网络");
				loadView.setVisibility(View.GONE);
				return;
			}
			this.loadingAnimation.start();
			// The flag is set before the request and cleared in both onError and the finally
			// block, so every outcome releases it.
			this.loadingFlags[tabIndex] = true;
			loadView.setBackgroundColor(getResources().getColor(R.color.resultListBackground));
			final TextView tipView = (TextView) loadView.findViewById(R.id.result_load_more_tip);
			final ImageView iv = (ImageView) loadView.findViewById(R.id.result_load_iv);
			if (iv != null) {
				iv.setVisibility(View.VISIBLE);
			}
			if (tipView != null) {
				tipView.setVisibility(View.VISIBLE);
				tipView.setText("正在加载数据...");
			}

			String url;
			if (tabIndex == 4) {
				// The page number is incremented before it goes into the request. For example,
				// curPage 1 asks for p=2, and any failure decrements it back. The album tab uses
				// its own request form without the tab parameter.
				url = "http://api.example/Ting?fn=getS&p=" + (++FloatPlayer.curPage[tabIndex]) + "&l=" + FloatPlayer.pageSize;
			} else {
				url = "http://api.example/Ting?fn=getMP&t=" + tabIndex + "&p=" + (++FloatPlayer.curPage[tabIndex]) + "&l=" + FloatPlayer.pageSize;
			}

			OkHttpUtils.post().url(url).build().execute(new JsonCallback() {
				@Override
				public void onResponse(Object response, int id) {
					handleResponse((JSONObject) response, id);
				}

				@Override
				public void onError(Call call, Exception e, int id) {
					// Undoes the pre-increment so the failed page is requested again next time.
					--FloatPlayer.curPage[tabIndex];
					loadingFlags[tabIndex] = false;
					if (tipView != null && iv != null) {
						tipView.setVisibility(View.GONE);
						iv.setVisibility(View.GONE);
					}
					loadingAnimation.stop();
				}

				public void handleResponse(JSONObject json, int id) {
					try {
						if (json != null && json.has("l")) {
							JSONArray jsonArray = json.getJSONArray("l");
							int len = jsonArray.length();
							// The list size is captured before appending, so d is later called
							// with the old size plus one.
							final int curTabSize = FloatPlayer.tabTracks.get(tabIndex).size();
							List<Track> tracks = new ArrayList<Track>();
							// Row parsing mirrors parseTrackList, with the same album and song
							// keys, except that these tracks' flags are not set here.
							for (int i = 0; i < len && i < FloatPlayer.pageSize; ++i) {
								JSONObject obj = jsonArray.getJSONObject(i);
								Track track = new Track();

								if (tabIndex == 4) {
									// album
									track.setName("zj");
									if (obj.has("p")) {
										track.setImageUrl(obj.getString("p"));
									}
									if (obj.has("d")) {
										track.setTitle(obj.getString("d"));
									}
									if (obj.has("n")) {
										track.setAuthor(obj.getString("n"));
									}
									if (obj.has("id")) {
										track.setSourceId(obj.getInt("id"));
									}
									if (obj.has("i")) {
										track.setUrl(FloatPlayer.baseUrl + obj.getString("i"));
									}
									if (obj.has("l")) {
										track.setDuration(obj.getInt("l"));
									}
								} else {
									// song
									if (obj.has("s")) {
										track.setName(obj.getString("s"));
									}
									if (obj.has("p")) {
										track.setImageUrl(obj.getString("p"));
									}
									if (obj.has("d")) {
										track.setTitle(obj.getString("d"));
									}
									if (obj.has("n")) {
										track.setAuthor(obj.getString("n"));
									}
									if (obj.has("id")) {
										track.setSourceId(obj.getInt("id"));
									}
									if (obj.has("u")) {
										track.setUrl(FloatPlayer.baseUrl + obj.getString("u"));
									}
								}
								tracks.add(track);
							}
							FloatPlayer.tabTracks.get(tabIndex).addAll(tracks);
							// Stops paging once the fetched page reaches pageCount. For example,
							// with pageCount 3, receiving page 3 clears hasMore and getItemCount
							// then drops the footer row.
							if (FloatPlayer.pageCount[tabIndex] <= FloatPlayer.curPage[tabIndex]) {
								FloatPlayer.hasMore[tabIndex] = false;
							}

							// refresh the adapter
							if (FloatPlayer.tabTracks.get(tabIndex).size() > curTabSize) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										trackAdapters.get(tabIndex).d(curTabSize + 1);
									}
								});
							}
						}
					} catch (Exception e) {
						// A parse failure also rolls back the page number; any rows already
						// appended stay in the list.
						--FloatPlayer.curPage[tabIndex];
						e.printStackTrace();
					} finally {
						loadingFlags[tabIndex] = false;
						// Hiding the footer touches views, so it is posted to the handler.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (tipView != null && iv != null) {
									tipView.setVisibility(View.GONE);
									iv.setVisibility(View.GONE);
								}
							}
						});
						// Guarded because loadingAnimation is only set once a footer holder has
						// been created.
						try {
							loadingAnimation.stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Handles a row tap. Tabs 0 to 3 drive playback and keep each track's flags in step:
	 * setFavorite marks the current row and setDownloaded marks it paused. Tab 4 opens the album
	 * detail screen instead. FloatPlayer.curPlayTabPos and curPos record the playing row for every
	 * other part of the player.
	 */
	public void onTrackClicked(int tabIndex, int position) {
		Track track = FloatPlayer.tabTracks.get(tabIndex).get(position);
		if (tabIndex < 4) {// song
			// play song
			if(FloatPlayer.curPlayTabPos == tabIndex){
				// in one tab
				Logger.logDebug(this, "curPlayTabPos==tabPos");

				// A second tap on the playing row toggles it: a playing row is paused with
				// setDownloaded(true), and a paused row is resumed with setDownloaded(false).
				if(FloatPlayer.curPos[tabIndex]== position){
					// the same song click
					Logger.logDebug(this, "curPos[tabPos]==position)");
					if(FloatPlayer.isPlaying){
						// in play status
						// to pause
						track.setDownloaded(true);
						this.sendBroadcast(new Intent(FloatPlayer.ACTION_PAUSE));
						FloatPlayer.getInstance().pause();
					}else{
						// in pause status
						// to play
						track.setDownloaded(false);
						this.sendBroadcast(new Intent(FloatPlayer.ACTION_RESUME));
						FloatPlayer.getInstance().resume();
					}
					// isPlaying is flipped only after the branch, because the branch reads the old
					// value to decide between pause and resume.
					FloatPlayer.isPlaying= !FloatPlayer.isPlaying;
					FloatPlayer.tabTracks.get(FloatPlayer.curPlayTabPos).set(position, track);
					// and then refresh the current tab
					this.trackAdapters.get(FloatPlayer.curPlayTabPos).c(FloatPlayer.curPos[tabIndex]);
				}else{
					// different song in same tab
					Logger.logDebug(this, "curPos[tabPos]!=position)");
					// The previous row in the same tab loses its mark before the new one gains it,
					// so at most one row per tab is flagged.
					if(FloatPlayer.curPos[tabIndex]!=-1){
						Track curSong = FloatPlayer.tabTracks.get(tabIndex).get(FloatPlayer.curPos[tabIndex]);
						curSong.setFavorite(false);
						FloatPlayer.tabTracks.get(FloatPlayer.curPlayTabPos).set(FloatPlayer.curPos[tabIndex], curSong);
						// and then refresh the tab
						this.trackAdapters.get(FloatPlayer.curPlayTabPos).c(FloatPlayer.curPos[tabIndex]);
					}

					track.setFavorite(true);
					FloatPlayer.curPos[tabIndex]= position;
					FloatPlayer.tabTracks.get(FloatPlayer.curPlayTabPos).set(position, track);
					// and then refresh the tab
					this.trackAdapters.get(FloatPlayer.curPlayTabPos).c(FloatPlayer.curPos[tabIndex]);

					// The state is updated before play() and the broadcast, so listeners that read
					// FloatPlayer see the new row.
					FloatPlayer.isPlaying = true;
					FloatPlayer.getInstance().play();
					this.sendBroadcast(new Intent(FloatPlayer.ACTION_PLAY));
				}
			}else{
				// not in the playing tab
				Logger.logDebug(this, "curPlayTabPos!=tabPos");
				// -1 means nothing has played yet, so there is no previous row in another tab to
				// clear.
				if(FloatPlayer.curPlayTabPos !=-1 ){
					// reset last playing record to false
					Track curSong = FloatPlayer.tabTracks.get(FloatPlayer.curPlayTabPos).
							get(FloatPlayer.curPos[FloatPlayer.curPlayTabPos]);
					curSong.setFavorite(false);
					FloatPlayer.tabTracks.get(FloatPlayer.curPlayTabPos).set(FloatPlayer.curPos[FloatPlayer.curPlayTabPos], curSong);
					// and then refresh the tab
					this.trackAdapters.get(FloatPlayer.curPlayTabPos).c(FloatPlayer.curPos[FloatPlayer.curPlayTabPos]);
				}

				// The playing tab is switched before the new row is marked, because the lines
				// below index by curPlayTabPos.
				FloatPlayer.curPlayTabPos = tabIndex;
				FloatPlayer.curPos[FloatPlayer.curPlayTabPos]= position;
				track.setFavorite(true);
				FloatPlayer.tabTracks.get(FloatPlayer.curPlayTabPos).set(FloatPlayer.curPos[FloatPlayer.curPlayTabPos], track);
				// and then refresh the tab
				this.trackAdapters.get(FloatPlayer.curPlayTabPos).c(FloatPlayer.curPos[FloatPlayer.curPlayTabPos]);

				FloatPlayer.isPlaying = true;
				FloatPlayer.getInstance().play();
				this.sendBroadcast(new Intent(FloatPlayer.ACTION_PLAY));
			}
		} else if (tabIndex == 4) {// Ablum
			// album to album detail activity
			Track strack = FloatPlayer.tabTracks.get(4).get(position);
			Intent intent = new Intent(this, StoryDetailActivity.class);
			intent.putExtra("story", strack);
			// true only when the album tab is the playing tab and this album is its current row.
			// For example, with curPlayTabPos 4 and curPos[4] = 2, tapping position 2 passes true.
			intent.putExtra("isCurPlay", FloatPlayer.curPlayTabPos ==4 ? (position == FloatPlayer.curPos[4]):false);
			intent.putExtra("ablumPos",position);
			startActivity(intent);
		}
	}

	/**
	 * Wraps layout so an IndexOutOfBoundsException during a layout pass is printed and that pass
	 * abandoned instead of the exception propagating.
	 */
	public class WrapContentLinearLayoutManager extends LinearLayoutManager {
		public WrapContentLinearLayoutManager(Context context) {
			super(context);
		}

		public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
			super(context, orientation, reverseLayout);
		}

		public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
			super(context, attrs, defStyleAttr, defStyleRes);
		}

		@Override
		public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
			try {
				super.onLayoutChildren(recycler, state);
			}catch (IndexOutOfBoundsException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Used only on the album tab. It reserves dividerHeight pixels above each item for which
	 * parent.e returns a non-zero value, and draws a band of that height in the fragmentTop
	 * colour.
	 */
	class DividerItemDecoration extends RecyclerView.ItemDecoration {

		private int dividerHeight;

		public DividerItemDecoration(int divider) {
			this.dividerHeight = divider;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			if (parent.e(view) != 0) {
				outRect.top = dividerHeight;
			}
		}

		@Override
		public void a(Canvas c, RecyclerView parent) {
			// The band spans the parent's width inside its horizontal padding and starts at each
			// visible child's bottom plus its bottom margin. For example, a child bottom of 300
			// with margin 0 and a 6dp divider of 18px fills rows 300 to 318.
			final int left = parent.getPaddingLeft();
			final int right = parent.getWidth() - parent.getPaddingRight();
			Paint paint = new Paint();
			paint.setColor(getResources().getColor(R.color.fragmentTop));
			final int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View child = parent.getChildAt(i);
				if (child.getVisibility() == View.VISIBLE) {
					final RecyclerView.LayoutParams params =
							(RecyclerView.LayoutParams) child.getLayoutParams();
					final int top = child.getBottom() + params.bottomMargin;
					final int bottom = top + dividerHeight;
					c.drawRect(new Rect(left, top, right, bottom), paint);
				}
			}
		}

	}

	/**
	 * Fires onLoadMore when scrolling comes to rest with the last item reached, and only if the
	 * latest scroll delta moved right or down. The constructor's second argument is kept in
	 * threshold.
	 */
	abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
		public String TAG = LoadMoreScrollListener.class.getSimpleName();
		boolean scrollingDown = false;
		private LinearLayoutManager layoutManager;
		private int threshold;

		public LoadMoreScrollListener(LinearLayoutManager layoutManager, int threshold) {
			this.layoutManager = layoutManager;
			this.threshold = threshold;
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			// if last visible item is the last of the layoutManager
			if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.o() ==
						layoutManager.F() - 1 && scrollingDown) {
				this.onLoadMore();
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Only the most recent delta counts: a final upward nudge clears scrollingDown even
			// after a long downward scroll.
			if (dx > 0 || dy > 0) {
				scrollingDown = true;
			} else {
				scrollingDown = false;
			}
		}

		public abstract void onLoadMore();
	}

	/**
	 * Lists one tab's tracks straight from FloatPlayer.tabTracks, adding one footer row at
	 * position size while hasMore is true. Types 0, 1 and 2 select the song, album and footer
	 * layouts.
	 */
	class TrackListAdapter extends RecyclerView.Adapter {
		private int tabIndex = 0;
		private final int TYPE_SONG = 0;
		private final int TYPE_STORY = 1;
		private final int TYPE_LOAD_MORE = 2;

		public TrackListAdapter(int tabIndex) {
			this.tabIndex = tabIndex;
		}

		public int getTrackCount() {
			return FloatPlayer.tabTracks.get(this.tabIndex) == null ? 0 : FloatPlayer.tabTracks.get(this.tabIndex).size();
		}

		@Override
		public int getItemViewType(int position) {
			int type = TYPE_SONG;
			// The position just past the last track is the footer; otherwise the track's getType
			// decides between the album and song layouts.
			if (position == getTrackCount()) {
				type = TYPE_LOAD_MORE;
			} else {
				String name = FloatPlayer.tabTracks.get(this.tabIndex).get(position).getType();
				if (name != null && name.equals("zj")) {
					type = TYPE_STORY;
				}
			}
			return type;
		}

		public BaseViewHolder createViewHolderForType(ViewGroup parent, int type) {
			if (type == TYPE_LOAD_MORE) {
				return new LoadMoreViewHolder(LayoutInflater.from(TingActivity.this).inflate(R.layout.item_result_load_more, parent, false));
			} else {
				if (type == TYPE_STORY) {
					return new StoryViewHolder(LayoutInflater.from(TingActivity.this).inflate(R.layout.item_ting_story, parent, false));
				}
				return new SongViewHolder(LayoutInflater.from(TingActivity.this).inflate(R.layout.item_ting_one, parent, false));
			}
		}

		public void bindViewHolder(BaseViewHolder holder, int position) {
			// The footer stays hidden on an empty list, where position is 0, and once no more
			// pages exist. Otherwise it is shown and tapping it calls loadMore for this tab.
			if (position == getTrackCount() && holder.i() == TYPE_LOAD_MORE) {
				LoadMoreViewHolder lk = (LoadMoreViewHolder) holder;
				if (position != 0) {
					if (!FloatPlayer.hasMore[tabIndex]) {
						lk.loadMoreLayout.setVisibility(View.GONE);
					} else {
						lk.loadMoreLayout.setVisibility(View.VISIBLE);
						lk.loadMoreLayout.findViewById(R.id.result_load_iv).setVisibility(View.VISIBLE);
						lk.loadMoreLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadMore(tabIndex);
							}
						});
					}
				} else {
					lk.loadMoreLayout.setVisibility(View.GONE);
				}
			} else {
				if (holder.i() == TYPE_SONG) {
					Track track = FloatPlayer.tabTracks.get(tabIndex).get(position);
					SongViewHolder song = (SongViewHolder) holder;
					song.title.setText(track.getDisplayName());
					// The rank shown is 1-based; the first three rows each get their own colour
					// and all other rows share one.
					song.num.setText((position + 1) + "");
					song.desc.setText(track.getDescription() + "    播放:" + track.getPlayCount());
					if (position == 0) {
						song.num.setTextColor(getResources().getColor(R.color.tingNum1));
					} else if (position == 1) {
						song.num.setTextColor(getResources().getColor(R.color.tingNum2));
					} else if (position == 2) {
						song.num.setTextColor(getResources().getColor(R.color.tingNum3));
					} else {
						song.num.setTextColor(getResources().getColor(R.color.tingNumOther));
					}
					// Holders are recycled, so both branches set the gif, size, background and
					// title colour in full; otherwise styling from a previously playing row could
					// stick to another row.
					if (track.isCurrent()) {
						song.picGif.setGifImage(R.drawable.gif_list_playing);
						song.musicFrame.setBackground(getResources().getDrawable(R.drawable.ting_list_sel_background));
						song.title.setTextColor(getResources().getColor(R.color.colorPrimary));
						song.picGif.setImageSize(DensityUtil.dpToPx(15.0F), DensityUtil.dpToPx(12.0F));
						if (track.isPaused()) {
							song.picGif.pause();
						} else {
							song.picGif.play();
						}
					} else {
						song.picGif.setImageSize(DensityUtil.dpToPx(15.0F), DensityUtil.dpToPx(15.0F));

						song.picGif.setGifImage(R.drawable.list_play);
						song.musicFrame.setBackground(getResources().getDrawable(R.drawable.ting_list_background));
						song.title.setTextColor(getResources().getColor(R.color.tingName));
						song.picGif.setStaticImage(((BitmapDrawable) getResources().getDrawable(R.drawable.list_play)).getBitmap());
					}
				} else if (holder.i() == TYPE_STORY) {
					// story
					Track track = FloatPlayer.tabTracks.get(tabIndex).get(position);
					StoryViewHolder story = (StoryViewHolder) holder;
					if (track.isCurrent()) {
						story.playingGif.setGifImage(R.drawable.gif_list_playing);
						story.playingGif.setImageSize(DensityUtil.dpToPx(15.0F), DensityUtil.dpToPx(12.0F));
						if (track.isPaused()) {
							story.playingGif.pause();
						} else {
							story.playingGif.play();
						}
					} else {
						story.playingGif.setImageSize(DensityUtil.dpToPx(15.0F), DensityUtil.dpToPx(15.0F));
						story.playingGif.setGifImage(R.drawable.list_play);
						story.playingGif.setStaticImage(((BitmapDrawable) getResources().getDrawable(R.drawable.list_play)).getBitmap());
					}
					// The cover falls back to default_img both while loading and when loading
					// fails.
					Glide.with(TingActivity.this).load(track.getImageUrl()).placeholder(R.drawable.default_img).error(R.drawable.default_img).into(story.cover);
					story.title.setText(track.getDisplayName());
					story.playCount.setText("节目数:" + track.getProgramCount() + "   播放数:" + track.getPlayCount());
					story.desc.setText(track.getDescription());
				}
			}

		}

		/**
		 * Every holder type, including the footer, gets a root click that passes the adapter's tab
		 * index and the value of d() to onTrackClicked.
		 */
		class BaseViewHolder extends RecyclerView.ViewHolder {
			public BaseViewHolder(View v) {
				super(v);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = d();
						onTrackClicked(tabIndex, position);
					}
				});
			}
		}

		class SongViewHolder extends BaseViewHolder {
			GifView picGif;
			TextView title;
			TextView desc;
			TextView num;
			FrameLayout musicFrame;

			public SongViewHolder(View v) {
				super(v);
				picGif = (GifView) v.findViewById(R.id.pic);
				picGif.setImageSize(DensityUtil.dpToPx(15.0F), DensityUtil.dpToPx(15.0F));
				title = (TextView) v.findViewById(R.id.name);
				desc = (TextView) v.findViewById(R.id.desc);
				num = (TextView) v.findViewById(R.id.num);
				musicFrame = (FrameLayout) v.findViewById(R.id.music_frame);
			}
		}

		class StoryViewHolder extends BaseViewHolder {
			ImageView cover;
			TextView title;
			TextView desc;
			TextView playCount;
			GifView playingGif;

			public StoryViewHolder(View v) {
				super(v);
				cover = (ImageView) v.findViewById(R.id.iv);
				playingGif = (GifView) v.findViewById(R.id.gif);
				playingGif.setImageSize(DensityUtil.dpToPx(15.0F), DensityUtil.dpToPx(15.0F));
				title = (TextView) v.findViewById(R.id.name);
				desc = (TextView) v.findViewById(R.id.desc);
				playCount = (TextView) v.findViewById(R.id.times);
			}
		}

		class LoadMoreViewHolder extends BaseViewHolder {
			LinearLayout loadMoreLayout;

			public LoadMoreViewHolder(View v) {
				super(v);
				loadMoreLayout = (LinearLayout) v.findViewById(R.id.result_load_more_main);
				ImageView iv = (ImageView) loadMoreLayout.findViewById(R.id.result_load_iv);
				iv.setBackgroundResource(R.drawable.load_cycler);
				// Each new footer holder replaces the activity-wide loadingAnimation with its own
				// animation.
				loadingAnimation = (AnimationDrawable) iv.getBackground();
			}
		}

		/**
		 * hasMore adds the footer row; once paging ends the count equals the track count.
		 */
		@Override
		public int getItemCount() {
			int size = 0;
			if (FloatPlayer.tabTracks.get(tabIndex) != null) {
				size = FloatPlayer.tabTracks.get(tabIndex).size();
			}
			// one extra item for the load-more footer
			return FloatPlayer.hasMore[tabIndex] ? size + 1 : size;
		}

		@Override
		public TingActivity.TrackListAdapter.BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			return createViewHolderForType(viewGroup, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder recyclerView, int position) {
			bindViewHolder((TingActivity.TrackListAdapter.BaseViewHolder) recyclerView, position);
		}

	}

	/**
	 * Pageview adapter for paging layout.
	 *
	 */
	public class TingPagerAdapter extends PagerAdapter {

		/**
		 * The same list object as the activity's pageViews, one RecyclerView per tab.
		 */
		private List<RecyclerView> pages;

		public TingPagerAdapter(List<RecyclerView> pages) {
			this.pages = pages;
		}

		/**
		 * 这个方法用来告诉ViewPager有几个界面
		 */
		@Override
		public int getCount() {
			return pages.size();
		}

		/**
		 * view ==object的时候,表示一个page
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * 第一次加载需要显示的界面
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// getCount equals pages.size(), so the modulo leaves position unchanged; the same view
			// is added to the container and returned as the page key for isViewFromObject.
			container.addView(pages.get(position % pages.size()));
			return pages.get(position % pages.size());
		}

		/**
		 * 界面销毁
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position % pages.size()));
		}

	}


	/**
	 * 接收播放相关的广播，刷新列表显示
	 *
	 */
	public class PlaybackReceiver extends BroadcastReceiver {

		/**
		 * Refreshes list rows when playback broadcasts arrive, and runs on the main thread. Stop
		 * resets the row given by its extras. Pause, resume and both story refreshes redraw the
		 * current row. A change resets the previous row when both its extras are present, then
		 * redraws the new one. Several registered actions deliberately change nothing.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// stop song at tabPos
			if(ACTION_STOP_SONG.equals(action)){
				int tabPos = intent.getIntExtra("tabPos", -1);
				int curPos = intent.getIntExtra("curPos", -1);
				// reset
				trackAdapters.get(tabPos).c(curPos);
			}  else if(ACTION_PAUSE_SONG.equals(action)){
				trackAdapters.get(FloatPlayer.curPlayTabPos).c(FloatPlayer.curPos[FloatPlayer.curPlayTabPos]);
			} else if(ACTION_RESUME_SONG.equals(action)){
				trackAdapters.get(FloatPlayer.curPlayTabPos).c(FloatPlayer.curPos[FloatPlayer.curPlayTabPos]);
			} else if(ACTION_CHANGE_SONG.equals(action)) {
				int preTabPos = intent.getIntExtra("preTabPos", -1);
				int prePos = intent.getIntExtra("prePos", -1);
				// reset
				if(preTabPos != -1 && prePos != -1) {
					trackAdapters.get(preTabPos).c(prePos);
				}

				// set
				trackAdapters.get(FloatPlayer.curPlayTabPos).c(FloatPlayer.curPos[FloatPlayer.curPlayTabPos]);
				// Only the song-change action also calls the tab's RecyclerView a() with the
				// current position.
				pageViews.get(FloatPlayer.curPlayTabPos).a(FloatPlayer.curPos[FloatPlayer.curPlayTabPos]);

			} else if(StoryDetailActivity.ACTION_REFRESH_SONG.equals(action)) {
				// set
				trackAdapters.get(FloatPlayer.curPlayTabPos).c(FloatPlayer.curPos[FloatPlayer.curPlayTabPos]);
			} else if(StoryDetailActivity.ACTION_CHANGE_SONG.equals(action)) {
				int preTabPos = intent.getIntExtra("preTabPos", -1);
				int prePos = intent.getIntExtra("prePos", -1);
				// reset
				if(preTabPos != -1 && prePos != -1) {
					trackAdapters.get(preTabPos).c(prePos);
				}
				// set
				trackAdapters.get(FloatPlayer.curPlayTabPos).c(FloatPlayer.curPos[FloatPlayer.curPlayTabPos]);
			} else if(FloatPlayer.ACTION_PLAY_STARTED.equals(action)){
				// these actions need no list update
			} else if("PlayerService.NO_NETWORK".equals(action)){
				// 没有网络
			} else if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)){
			}else if("PlayerService.PHONECALL_PAUSE".equals(action)){
			}else if("PlayerService.PHOCALL_RESUME".equals(action)){
			}else if(Intent.ACTION_SCREEN_OFF==action){
			}else if(FloatPlayer.ACTION_PLAYER_UPDATE.equals(action)){
			}else if("PlayerService.STOP".equals(action) && FloatPlayer.curPlayTabPos != -1
					&& FloatPlayer.curPos[FloatPlayer.curPlayTabPos] != -1){
				// A service stop only redraws when a tab and a row are actually recorded as
				// playing, so the -1 indexes are never used.
				trackAdapters.get(FloatPlayer.curPlayTabPos).c(FloatPlayer.curPos[FloatPlayer.curPlayTabPos]);
			}
		}
	}
}
