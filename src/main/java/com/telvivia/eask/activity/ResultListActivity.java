/*
 * Runs a search screen made of a query box, one panel that lists either keyword suggestions or
 * saved history, and a paged result list filled from HTTP replies. A keyword from the intent
 * extras goes straight to doSearch(); one entered with the enter key or picked from a panel row
 * goes through search(), which stores it, hides the keyboard and calls doSearch(). doSearch()
 * resets the list, saves a history entry and fetches the first page, while loadMore() fetches each
 * later page and appends it. Network callbacks parse JSON into UserProfile items and post list and
 * layout updates through handler; searchSeq ties each reply to the search that sent it, and one
 * loading flag is shared by suggestion and load-more requests. Focus on the box decides whether
 * the panel or the results are visible.
 */
package com.telvivia.eask.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.database.SearchHistoryDao;
import com.telvivia.eask.model.TaskItem;
import com.telvivia.eask.model.UserProfile;
import com.telvivia.eask.session.StringRegistry;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.KeyboardHeightWatcher;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.TextHelper;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only gif_loading and ll_loading are filled by ButterKnife.bind; every other view field is looked
 * up by hand in onCreate, so onCreate must finish before any listener or callback uses them.
 */
public class ResultListActivity extends BaseActivity {

	private String tag = ResultListActivity.class.getSimpleName();

	/**
	 * Backing list for SearchResultAdapter: positions 0 to size-1 are results and position size is
	 * the load-more footer. doSearch clears it, and items are added only inside runnables posted
	 * to handler.
	 */
	private List<UserProfile> resultItems = new ArrayList<UserProfile>();

	/**
	 * Holds the "s" values of items doSearch has already added, so a repeated entry inside one
	 * first-page reply is skipped; cleared at the start of every search.
	 */
	private Set<String> shownIds = new HashSet<String>();

	/**
	 * Created with the no-argument constructor while the activity is built, so it runs posted work
	 * on the main thread's looper; network callbacks use it for view changes.
	 */
	private Handler handler = new Handler();

	private SearchResultAdapter adapter;

	private RecyclerView recyclerView;

	/**
	 * One-based number of the last page requested. doSearch resets it to 1 and sends no page
	 * parameter, so the first reply counts as page 1; loadMore raises it before each request.
	 */
	private int page = 1;

	/**
	 * Shared by loadSuggestions and loadMore: while either request is in flight the other returns
	 * at once. Each callback of those two requests sets it back to false.
	 */
	private boolean loading = false;

	/**
	 * Last keyword actually searched; the cancel button writes it back into the box, and the
	 * no-data prompt quotes it.
	 */
	private String keyword = "";

	/**
	 * Advanced by each doSearch. Replies carrying an older value are ignored.
	 */
	private int searchSeq = 0;

	private boolean hasMore = false;

	/**
	 * Page count derived from the reply's total "c" as a ceiling division by pageSize; compared
	 * with page to set hasMore.
	 */
	private int totalPages = 0;

	/**
	 * Used only in the ceiling division that turns a total result count into totalPages.
	 */
	private final int pageSize = 5;

	private TextView cancelView;

	private EditText searchEditText;

	/**
	 * Mirrors the search box's focus, kept current by the focus listener; the cancel button reads
	 * it to choose between going back to results and closing.
	 */
	private boolean hasFocus = false;

	/**
	 * Cap passed to historyManager both when saving a new entry and when reading recent entries
	 * for the panel.
	 */
	private int historyLimit = 4;

	/**
	 * One panel reused for suggestion rows and history rows; each filler removes all its children
	 * first, so the two never mix.
	 */
	private LinearLayout kwtsContainer;

	private LinearLayout resultListLayout;

	private LinearLayout noDataLayout;

	private LinearLayout loadErrorLayout;

	/**
	 * Clear icon drawn at the right of the box; its bounds also size the touch area that empties
	 * the box.
	 */
	Drawable rightDrawable;

	Drawable searchIcon;

	/**
	 * Assigned in each LoadMoreHolder constructor, so it holds the animation of the footer holder
	 * created most recently; loadMore starts it.
	 */
	AnimationDrawable loadAnimation;

	/**
	 * Built at field initialisation with this activity as its context, before onCreate runs.
	 */
	SearchHistoryDao historyManager = new SearchHistoryDao(this);

	/**
	 * Link words from the last reply whose "b" object had an "h" array; a later reply without "h"
	 * leaves the old value in place for BaikeHolder rows.
	 */
	private JSONArray hotWords = null;

	/**
	 * Sent as the "t" parameter with every result request and passed on to the detail screen; read
	 * from the intent, then reset to 0 by search().
	 */
	int from = 0;

	@Bind(R.id.gif_loading)
	GifView gif_loading;

	@Bind(R.id.ll_loading)
	LinearLayout ll_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_result_list);
		ButterKnife.bind(this);
		setupTranslucentStatusBar();
		// 70dp converted to pixels; the GIF is drawn and laid out as a square of this size,
		// centred in its parent.
		int gifWid = DensityUtil.dpToPx(this,70.0f);

		LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		LP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		LP.width = gifWid;
		LP.height = gifWid;
		//启动动画
		gif_loading.setGifImage(R.drawable.gif_loading);
		gif_loading.setGifSize(gifWid, gifWid);
		gif_loading.start();
		gif_loading.setLayoutParams(LP);
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		if (metrics.densityDpi < 240) {
			historyLimit = 4;
		}
		// Tapping the error view retries with whatever text is in the box now, not with the stored
		// keyword, and search() ignores it when the box is empty.
		loadErrorLayout = (LinearLayout) findViewById(R.id.result_list_loaderr);
		loadErrorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword2 = searchEditText.getText().toString();
				search(keyword2);
			}
		});

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();

		// INVISIBLE rather than GONE keeps the panel's space in the layout until showHistory or a
		// suggestion reply makes it visible.
		kwtsContainer = (LinearLayout) findViewById(R.id.search_result_kwts);
		kwtsContainer.setVisibility(View.INVISIBLE);
		searchEditText = (EditText) findViewById(R.id.result_list_edittext);

		// The keyboard watcher only switches the box's text colour between the normal and the hint
		// colour.
		KeyboardHeightWatcher.watch(this, new KeyboardHeightWatcher.KeyboardListener() {
			@Override
			public void onKeyboardShown(int keyboardHeight) {
				searchEditText.setTextColor(getResources().getColor(R.color.black333));
			}

			@Override
			public void onKeyboardHidden(int keyboardHeight) {
				searchEditText.setTextColor(getResources().getColor(R.color.textHint));
			}
		});
		// bundle.getString returns null when the extra is missing, which is why the keyword checks
		// below test for null as well as empty.
		if (bundle != null) {
			keyword = bundle.getString("keyword");
		}
		noDataLayout = (LinearLayout) findViewById(R.id.result_list_nodata);
		resultListLayout = (LinearLayout) findViewById(R.id.result_list_recyclerview_main);
		recyclerView = (RecyclerView) findViewById(R.id.result_list_recyclerview);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter = new SearchResultAdapter());

		// Item gap of 9dp, added above every row but the first and painted by
		// SpacingItemDecoration.
		recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtil.dpToPx(getApplicationContext(), 9)));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Calls loadMore when scrolling comes to rest with the last adapter position visible after
		// a forward scroll.
		recyclerView.setOnScrollListener(new LoadMoreScrollListener(layoutManager) {

			@Override
			public void onLoadMore() {
				ResultListActivity.this.loadMore();
			}
		});

		cancelView = (TextView) this.findViewById(R.id.result_list_cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With the box focused and a keyword already searched, cancel leaves the panel and
				// returns to the results: list shown, focus moved to the list, keyboard hidden,
				// keyword restored. In every other case it closes the screen with a slide-out to
				// the right.
				if (hasFocus) {
					if (keyword != null && !keyword.isEmpty()) {
						resultListLayout.setVisibility(View.VISIBLE);
						recyclerView.requestFocus();
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(ResultListActivity.this
										.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						searchEditText.setText(keyword);
					} else {
						finish();
						overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					}
				} else {
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
			}
		});
		// Shows a search key on the soft keyboard; the editor action listener below only swallows
		// it when the box is empty.
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		rightDrawable = BLYApplication.getInstance().getResources()
				.getDrawable(R.drawable.huishan);
		searchIcon = BLYApplication.getInstance().getResources()
				.getDrawable(R.drawable.sosuo_sosuo);

		// Both icons get explicit 15dp square bounds, because setCompoundDrawables draws a
		// drawable at its bounds without measuring it.
		if (rightDrawable != null) {
			rightDrawable.setBounds(0, 0, DensityUtil.dpToPx(getApplicationContext(), 15),
					DensityUtil.dpToPx(getApplicationContext(), 15));
		}
		if (searchIcon != null) {
			searchIcon.setBounds(0, 0, DensityUtil.dpToPx(getApplicationContext(), 15),
					DensityUtil.dpToPx(getApplicationContext(), 15));
		}
		searchEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String keyword = searchEditText.getText().toString();
				// With an empty box no clear icon is shown, so the touch is left to the EditText
				// untouched.
				if (keyword == null || keyword.isEmpty()) {
					return false;
				} else {
					Rect rightRect = rightDrawable.getBounds();

					int x = (int) event.getX();
					int y = (int) event.getY();

					// The hit area runs from the right edge leftward by the icon width plus 20px;
					// for example a 600px-wide box with a 45px icon accepts x from 535 to 600, at
					// any height within the box.
					if (x >= (searchEditText.getWidth() - rightRect.width() - 20) && x <= searchEditText.getWidth()) {
						if (y >= 0 && y <= searchEditText.getHeight()) {
							searchEditText.setText("");
							searchEditText.setCompoundDrawables(searchIcon,
									null, null, null);
							// Turning the event into ACTION_CANCEL before returning false lets the
							// EditText end the gesture without treating the tap on the icon as a
							// normal press.
							event.setAction(MotionEvent.ACTION_CANCEL);
							searchEditText.requestFocus();
							showHistory();
						}
					}
				}
				return false;
			}
		});
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 修改回车键功能
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						&& searchEditText.getText().toString().isEmpty()) {
					// Returning true consumes the search action on an empty box; otherwise false
					// lets the key listener below run the search on ENTER.
					return true;
				}
				return false;
			}
		});
		searchEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result;
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					String keyword = searchEditText.getText().toString();
					// Only ACTION_DOWN of ENTER searches, so one key press starts one search, not
					// two.
					search(keyword);
					result = true;
				} else {
					result = false;
				}
				return result;
			}
		});
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				ResultListActivity.this.hasFocus = hasFocus;
				// Gaining focus hides the results and the no-data view and asks for suggestions
				// for the current text, even when it is empty; losing focus shows the results
				// again and empties and hides the panel.
				if (hasFocus) {
					noDataLayout.setVisibility(View.GONE);
					resultListLayout.setVisibility(View.GONE);
					String keyword = searchEditText.getText().toString();
					loadSuggestions(searchEditText.getText().toString());
				} else {
					resultListLayout.setVisibility(View.VISIBLE);
					kwtsContainer.removeAllViews();
					noDataLayout.setVisibility(View.GONE);
					kwtsContainer.setVisibility(View.GONE);
				}
			}
		});
		from = getIntent().getIntExtra("from", 0);
		// The text watcher is attached only at the end of onCreate, so filling the box here does
		// not start a suggestion request before doSearch.
		if (keyword != null && !keyword.isEmpty()) {
			searchEditText.setText(keyword);
			doSearch();
			searchEditText.setCompoundDrawables(searchIcon, null, rightDrawable,
					null);
		} else {
			searchEditText.setCompoundDrawables(searchIcon, null, null, null);
			showHistory();
		}
		// Must come after the initial setText above so that setting the starting keyword is not
		// treated as typing.
		bindSearchWatcher();
	}

	/**
	 * Fetches suggestions for a keyword and fills the panel with rows that each run search() on
	 * tap. The clear icon is set before the early return, so it appears even when no request is
	 * sent.
	 */
	protected void loadSuggestions(String keyword) {
		AnalyticsHelper.onEvent(this, "12");
		kwtsContainer.removeAllViews();
		searchEditText.setCompoundDrawables(searchIcon, null, rightDrawable,
				null);
		// A request already in flight, for suggestions or for a further page, blocks a new one;
		// typing during that time produces no suggestions.
		if (loading || !searchEditText.isFocusable()) {
			return;
		}
		// Set before the request is sent; both onError and handleResponse clear it, whatever the
		// reply holds.
		loading = true;

		OkHttpUtils.post()
				.url("http://search.example/Search?fn=getKWTS")
				.addParams("w", keyword)
				.build()
				.execute(new JsonCallback() {


					@Override
					public void onResponse(Object response, int id) {
						this.handleResponse((JSONObject) response, id);
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						loading = false;
					}

					public void handleResponse(JSONObject jsonData, int id) {
						loading = false;
						if (jsonData != null) {
							try {
								Logger.logDebugValue("Search?fn=getKWTS", jsonData);
								// Only a non-empty "l" array changes the panel; an empty or
								// missing one leaves the panel empty, as cleared above.
								JSONArray jsonArr = JsonUtil.optJSONArray(jsonData, "l");
								if (jsonArr != null && jsonArr.length() > 0) {
									final JSONArray suggestions = jsonArr;
									// The rows are built on the main thread through handler, since
									// views must not be touched from the network callback.
									handler.post(new Runnable() {

										@Override
										public void run() {
											// An answer that comes after the box lost focus to a search's results is dropped.
											if (!searchEditText.hasFocus()) {
												return;
											}
											kwtsContainer.setVisibility(View.VISIBLE);
											LayoutInflater inflater = LayoutInflater.from(BLYApplication.getInstance().getBaseContext());
											int len = suggestions.length();
											for (int index = 0; index < len; index++) {
												try {
													View layout_kwts = inflater.inflate(R.layout.item_kwts, null);
													// Row ids are the suggestion indexes 0 to n-1;
													// suggestion rows are never looked up by id.
													layout_kwts.setId(index);
													TextView kwtsTextView = (TextView) layout_kwts.findViewById(R.id.kwts_textview);
													final String suggestion = suggestions.getString(index);
													kwtsTextView.setText(suggestion);
													kwtsTextView.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															search(suggestion);
														}
													});
													ImageView image = (ImageView) layout_kwts.findViewById(R.id.kwts_img_lishi);
													image.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															search(suggestion);
														}
													});
													kwtsContainer.addView(layout_kwts);

												} catch (Exception ce) {
													ce.printStackTrace();
												}
											}
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Log.d("postJson", "请求网络失败");
						}

					}
				});
	}

	/**
	 * Adds the box's text watcher: every non-empty edit requests suggestions, and an edit that
	 * empties a non-empty box shows the history panel instead.
	 */
	protected void bindSearchWatcher() {
		searchEditText.addTextChangedListener(new TextWatcher() {

			// Text before each edit, captured in beforeTextChanged and compared in
			// afterTextChanged.
			private String previous;

			@Override
			public void onTextChanged(CharSequence text, int arg1, int arg2,
									  int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence text, int arg1, int arg2,
										  int arg3) {
				previous = text.toString();
			}

			@Override
			public void afterTextChanged(Editable text) {
				String keyword = text.toString();
				if (keyword.isEmpty()) {
					searchEditText.setCompoundDrawables(searchIcon, null,
							null, null);
					// An edit that leaves the box empty when it was already empty does not rebuild
					// the history panel; going from "a" to "" does.
					if (!previous.isEmpty()) {
						showHistory();
					}
				} else {
					loadSuggestions(text.toString());
				}
			}
		});
	}

	protected void search(String keyword) {
		try {
			// An empty or null keyword does nothing at all, so the screen stays as it is.
			if (keyword == null || keyword.isEmpty()) {

			} else {
				searchEditText.setText(keyword);
				searchEditText.setCompoundDrawables(searchIcon, null,
						rightDrawable, null);
				// Stored before doSearch so the request, the history entry and the no-data prompt
				// all use this keyword.
				this.keyword = keyword;
				kwtsContainer.setVisibility(View.GONE);
				resultListLayout.setVisibility(View.VISIBLE);
				recyclerView.requestFocus();
				kwtsContainer.removeAllViews();
				noDataLayout.setVisibility(View.GONE);
				kwtsContainer.setVisibility(View.GONE);
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(ResultListActivity.this
								.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				searchEditText.setText(keyword);
				// A search started from this screen always sends 0 as "t", whatever value the
				// intent carried.
				from = 0;
				doSearch();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks for a further page when scrolling stops on the last adapter position, provided the most
	 * recent scroll step moved forward.
	 */
	abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

		public String tag = LoadMoreScrollListener.class.getSimpleName();

		/**
		 * Set by each onScrolled call: true when the step moved right or down, false otherwise, so
		 * a final step of zero or backward blocks loading.
		 */
		boolean canLoadMore = false;

		private LinearLayoutManager layoutManager;

		public LoadMoreScrollListener(LinearLayoutManager layoutManager) {
			this.layoutManager = layoutManager;
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
				// With the footer present the last position is the footer; for example 5 results
				// give getItemCount 6, so a resting last visible position of 5 triggers
				// onLoadMore.
				if (lastVisibleItem == layoutManager.getItemCount() - 1 && canLoadMore) {
					onLoadMore();
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			if (dx > 0 || dy > 0) {
				canLoadMore = true;
			} else {
				canLoadMore = false;
			}
		}

		public abstract void onLoadMore();
	}

	class SpacingItemDecoration extends RecyclerView.ItemDecoration {

		private int spacing;

		public SpacingItemDecoration(int point) {
			spacing = point;
		}

		// leave a gap above every item except the first
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Position 0 gets no gap, so the list starts flush with its top.
			if (parent.getChildAdapterPosition(view) != 0) {
				outRect.top = spacing;
			}
		}

		// fill the gap below each visible item
		@Override
		public void onDraw(Canvas canvas, RecyclerView parent) {
			// Bands span the list's width inside its left and right padding.
			int left = parent.getPaddingLeft();
			int right = parent.getWidth() - parent.getPaddingRight();

			Paint paint = new Paint();
			// The band under each visible child fills the gap getItemOffsets left above the next
			// child, since both use the same spacing.
			paint.setColor(Color.parseColor("#f7f7f7"));

			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View view = parent.getChildAt(i);
				if (view.getVisibility() != View.VISIBLE) {
					continue;
				}
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
				// The band starts at the child's bottom plus its bottom margin and is spacing
				// pixels tall.
				int top = view.getBottom() + params.bottomMargin;
				int bottom = top + spacing;
				Rect rect = new Rect(left, top, right, bottom);
				canvas.drawRect(rect, paint);
			}

		}
	}

	/**
	 * Maps resultItems to rows by type: a result with age -1 gets the BaikeHolder layout, a result
	 * with one tag a single image, more than one tag three image slots, none plain text, and the
	 * extra last position a load-more footer.
	 */
	class SearchResultAdapter extends RecyclerView.Adapter {

		private final int TYPE_NO_IMAGE = 0;
		private final int TYPE_ONE_IMAGE = 1;
		private final int TYPE_MORE_IMAGE = 2;

		private final int TYPE_LOAD_MORE = 3;

		private final int TYPE_BAIKE = 4;

		/**
		 * Stays true in this activity, so getItemCount always adds the footer row, even when the
		 * list is empty.
		 */
		public boolean loadMoreEnabled = true;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		public void bindHolder(ItemViewHolder viewHolder, final int position) {
			// The literal 3 is TYPE_LOAD_MORE.
			if (viewHolder.getItemViewType() == 3) {
				final LoadMoreHolder loadMoreHolder = (LoadMoreHolder) viewHolder;
				// With no results the footer sits at position 0 and is hidden, so an empty list
				// shows no load-more row.
				if (position == 0) {
					loadMoreHolder.loadMoreLayout.setVisibility(View.GONE);
				} else {
					// The footer shows, with its spinner icon, only while the last reply reported
					// more pages than the current page; tapping it calls loadMore like the scroll
					// listener.
					if (!hasMore) {
						loadMoreHolder.loadMoreLayout.setVisibility(View.GONE);
					} else {
						loadMoreHolder.loadMoreLayout.setVisibility(View.VISIBLE);
						loadMoreHolder.loadMoreLayout.findViewById(R.id.result_load_iv).setVisibility(View.VISIBLE);
						loadMoreHolder.loadMoreLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadMore();
							}
						});
					}
				}
			} else {
				final UserProfile profile = resultItems.get(position);
				final String shareId = profile.getName();

				// One, more-image and no-image holders all extend ArticleHolder directly, so this
				// test takes every article row, while BaikeHolder fails it.
				if (viewHolder.getClass().getSuperclass().equals(ArticleHolder.class)) {
					ArticleHolder holder = (ArticleHolder) viewHolder;

					// Visited state is keyed by the item's name, the same key openDetail registers
					// before opening the detail screen, which then repaints this row.
					boolean invisited = StringRegistry.isRegistered(profile.getName());
					holder.titleView.setText(TextHelper.highlightKeywords(profile.getEmail()));
					if (invisited) {
						holder.titleView.setTextColor(getResources().getColor(R.color.resultTitleClick));
					} else {
						holder.titleView.setTextColor(getResources().getColor(R.color.linkColor));
					}
					holder.titleView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openDetail(shareId, position);
						}
					});

					holder.contentView.setText(TextHelper.highlightKeywords(profile.getPhone()));
					holder.contentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openDetail(shareId, position);
						}
					});

					holder.sourceView.setText(profile.getAddress());
					holder.sourceView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openDetail(shareId, position);
						}
					});
					// The age value is shown as a category label through TextHelper.
					int type = profile.getAge();
					holder.typeView.setText(TextHelper.getCategoryName(type));
					holder.typeView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openDetail(shareId, position);
						}
					});
					if (viewHolder.getClass().equals(MoreImageHolder.class)) {


						MoreImageHolder moreImageHolder = (MoreImageHolder) viewHolder;
						ArrayList<String> urls = profile.getTags();
						if (urls != null) {
							// Exactly two tags hides the third slot but keeps its space; any other
							// count shows all three.
							if (urls.size() == 2) {
								moreImageHolder.image3.setVisibility(View.INVISIBLE);
							} else {
								moreImageHolder.image3.setVisibility(View.VISIBLE);
							}
							BitmapFactory.decodeResource(moreImageHolder.titleView.getResources(), R.drawable.default_img);
							// At most three tags are loaded, into image1 to image3 in order; tags
							// beyond index 2 are skipped.
							for (int index = 0; index < urls.size(); index++) {
								if (index == 0) {
									Glide.with(getApplicationContext()).load((urls.get(index)))
											.placeholder(R.drawable.default_img).into(moreImageHolder.image1);
									moreImageHolder.image1.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											openDetail(shareId, position);
										}
									});
								} else if (index == 1) {
									Glide.with(getApplicationContext()).load((urls.get(index)))
											.placeholder(R.drawable.default_img).into(moreImageHolder.image2);
									moreImageHolder.image2.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											openDetail(shareId, position);
										}
									});
								} else if (index == 2) {
									Glide.with(getApplicationContext()).load((urls.get(index)))
											.placeholder(R.drawable.default_img).into(moreImageHolder.image3);
									moreImageHolder.image3.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											openDetail(shareId, position);
										}
									});
								}
							}
						}
					} else if (viewHolder.getClass().equals(OneImageHolder.class)) {

						OneImageHolder oneHolder = (OneImageHolder) viewHolder;
						ArrayList<String> urls = profile.getTags();
						// A one-image row always has exactly one tag, since getItemViewType picks
						// this type only when the tag list holds one entry.
						Glide.with(getApplicationContext()).load((urls.get(0))).placeholder(R.drawable.default_img).into(oneHolder.image);
						oneHolder.image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openDetail(shareId, position);
							}
						});
					}
				} else if (viewHolder.getClass().equals(BaikeHolder.class)) {
					BaikeHolder holder = (BaikeHolder) viewHolder;
					ArrayList<String> urls = profile.getTags();
					if (urls != null && urls.size() > 0) {
						// The first tag is loaded with "_big." replaced by "_small.", so
						// "x_big.jpg" becomes "x_small.jpg"; with no tags the image is hidden.
						String url = urls.get(0).replace("_big.", "_small.");
						Glide.with(getApplicationContext()).load(url)
								.placeholder(R.drawable.default_img).into(holder.image);
						holder.image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openBaike(profile, null);
							}
						});
					} else {
						holder.image.setVisibility(View.GONE);
					}

					// The title is wrapped in em tags before highlighting, so the whole name is
					// marked as a keyword, followed by a fixed suffix.
					holder.titleView.setText(TextHelper.highlightKeywords("<em>" + profile.getEmail() + "</em>_百科"));
					holder.titleView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openBaike(profile, null);
						}
					});
					holder.contentView.setText(profile.getPhone());
					holder.contentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openBaike(profile, null);
						}
					});
					// Each link cell opens the BaikeHolder item's screen with that word's id as
					// "nav"; the image, title and text open it with no "nav".
					JSONArray linkWords = hotWords;
					if (linkWords != null) {
						int len = linkWords.length();

						// Fewer than four words hide the unused cells and their separators: one
						// word hides cells 2 to 4, two hide 3 and 4, three hide 4.
						if (len == 1) {
							holder.split1.setVisibility(View.GONE);
							holder.split2.setVisibility(View.GONE);
							holder.split3.setVisibility(View.GONE);
							holder.gridView2.setVisibility(View.GONE);
							holder.gridView3.setVisibility(View.GONE);
							holder.gridView4.setVisibility(View.GONE);
						} else if (len == 2) {
							holder.split2.setVisibility(View.GONE);
							holder.split3.setVisibility(View.GONE);
							holder.gridView3.setVisibility(View.GONE);
							holder.gridView4.setVisibility(View.GONE);
						} else if (len == 3) {
							holder.split3.setVisibility(View.GONE);
							holder.gridView4.setVisibility(View.GONE);
						}

						for (int index = 0; index < len; index++) {
							try {
								JSONObject jobj = linkWords.getJSONObject(index);
								String name = jobj.getString("name");
								int id = jobj.getInt("id");
								// Only indexes 0 to 3 have a cell, so a fifth word or later is
								// read but not shown; an entry without "name" or "id" is skipped
								// by the catch.
								switch (index) {
									case 0:
										holder.gridView1.setText(name);
										holder.gridView1.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												openBaike(profile, id);
											}
										});
										break;
									case 1:
										holder.gridView2.setText(name);
										holder.gridView2.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												openBaike(profile, id);
											}
										});
										break;
									case 2:
										holder.gridView3.setText(name);
										holder.gridView3.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												openBaike(profile, id);
											}
										});
										break;
									case 3:
										holder.gridView4.setText(name);
										holder.gridView4.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												openBaike(profile, id);
											}
										});
										break;
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

					}

				}
			}
		}


		@Override
		public int getItemViewType(int position) {
			// Default covers results whose tag list is null or empty, and a null item.
			int viewType = TYPE_NO_IMAGE;
			int dataCount = this.getDataCount();
			// The position just past the data is the footer; getItemCount adds it while
			// loadMoreEnabled is true.
			if (position == dataCount) {
				viewType = TYPE_LOAD_MORE;
			} else {
				UserProfile profile = resultItems.get(position);
				if (profile != null) {
					// -1 is the age doSearch assigns to the item built from a reply's "b" object.
					if (profile.getAge() == -1) {
						viewType = TYPE_BAIKE;
					} else {
						List<String> tags = profile.getTags();
						if (tags != null) {
							int tagsCnt = tags.size();
							if (tagsCnt == 1) {
								viewType = TYPE_ONE_IMAGE;
							} else if (tagsCnt > 1) {
								viewType = TYPE_MORE_IMAGE;
							}
						}
					}
				}
			}

			return viewType;
		}

		/**
		 * Chooses the layout for each view type; any type not matched, including TYPE_NO_IMAGE,
		 * falls through to the plain text layout.
		 */
		public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
			if (viewType == TYPE_ONE_IMAGE) {
				return new OneImageHolder(LayoutInflater.from(ResultListActivity.this)
						.inflate(R.layout.item_result_one_image, parent, false));
			}
			if (viewType == TYPE_MORE_IMAGE) {
				return new MoreImageHolder(LayoutInflater.from(ResultListActivity.this)
						.inflate(R.layout.item_result_more_image, parent, false));
			}
			if (viewType == TYPE_BAIKE) {
				return new BaikeHolder(LayoutInflater.from(ResultListActivity.this)
						.inflate(R.layout.item_result_bk, parent,
								false));
			}
			if (viewType == TYPE_LOAD_MORE) {
				return new LoadMoreHolder(LayoutInflater.from(ResultListActivity.this)
						.inflate(R.layout.item_result_load_more, parent,
								false));
			}
			return new NoImageHolder(LayoutInflater.from(ResultListActivity.this)
					.inflate(R.layout.item_result_no_image, parent, false));
		}

		/**
		 * Counts only results, without the footer, so its value is also the footer's position.
		 */
		public int getDataCount() {
			return resultItems != null ? resultItems.size() : 0;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			bindHolder((ItemViewHolder) viewHolder, position);
		}

		@Override
		public int getItemCount() {
			int dCount = 0;
			if (resultItems != null) {
				dCount = resultItems.size();
			}
			// Adds the footer position on top of the results: 5 results give 6 rows, and none
			// gives 1.
			if (this.hasLoadMore()) {
				return dCount + 1;
			}
			return dCount;
		}

		public boolean hasLoadMore() {
			return loadMoreEnabled;
		}

		class ItemViewHolder extends RecyclerView.ViewHolder {

			public ItemViewHolder(View itemView) {
				super(itemView);
			}
		}

		class LoadMoreHolder extends ItemViewHolder {
			LinearLayout loadMoreLayout;

			public LoadMoreHolder(View view) {
				super(view);
				loadMoreLayout = (LinearLayout) view.findViewById(R.id.result_load_more_main);
				ImageView loadIcon = (ImageView) loadMoreLayout.findViewById(R.id.result_load_iv);
				// Setting the background and reading it back gives this footer's frame animation
				// to the activity, replacing any earlier footer's animation.
				loadIcon.setBackgroundResource(R.drawable.load_cycler);
				loadAnimation = (AnimationDrawable) loadIcon.getBackground();
			}
		}

		class ArticleHolder extends ItemViewHolder {
			TextView titleView;
			TextView contentView;
			TextView sourceView;
			TextView typeView;

			public ArticleHolder(View view) {
				super(view);
				titleView = (TextView) view.findViewById(R.id.result_title);
				contentView = (TextView) view.findViewById(R.id.result_content);
				sourceView = (TextView) view.findViewById(R.id.result_source);
				typeView = (TextView) view.findViewById(R.id.result_type);
			}
		}

		class OneImageHolder extends ArticleHolder {
			ImageView image;

			public OneImageHolder(View view) {
				super(view);
				image = (ImageView) view.findViewById(R.id.result_image1);
				ViewGroup.LayoutParams params = image.getLayoutParams();
				// The width is set equal to the height in the layout params, so the image is
				// square when the layout fixes its height.
				params.width = params.height;
				image.setLayoutParams(params);
			}
		}

		class MoreImageHolder extends ArticleHolder {
			ImageView image1;
			ImageView image2;
			ImageView image3;

			public MoreImageHolder(View view) {
				super(view);
				WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				int sideMargin = 20;
				// Three square images fill the screen width less four 20px margins; on a
				// 1080px-wide screen each is (1080 - 80) / 3 = 333px.
				int imageWidth = (width - 4 * sideMargin) / 3;
				image1 = (ImageView) view.findViewById(R.id.result_image1);
				ViewGroup.LayoutParams params = image1.getLayoutParams();
				params.height = imageWidth;
				params.width = imageWidth;
				image1.setLayoutParams(params);
				image2 = (ImageView) view.findViewById(R.id.result_image2);
				// All three images share the same params object, so they always have the same
				// size.
				image2.setLayoutParams(params);
				image3 = (ImageView) view.findViewById(R.id.result_image3);
				image3.setLayoutParams(params);
			}
		}

		class NoImageHolder extends ArticleHolder {

			public NoImageHolder(View view) {
				super(view);
			}
		}

		class BaikeHolder extends ItemViewHolder {
			TextView titleView;
			TextView contentView;

			TextView gridView1;
			TextView gridView2;
			TextView gridView3;
			TextView gridView4;


			ImageView image;
			View split1;
			View split2;
			View split3;

			public BaikeHolder(View view) {
				super(view);
				image = (ImageView) view.findViewById(R.id.result_image1);
				titleView = (TextView) view.findViewById(R.id.result_title);
				contentView = (TextView) view.findViewById(R.id.result_content);
				gridView1 = (TextView) view.findViewById(R.id.gridview_1);
				gridView2 = (TextView) view.findViewById(R.id.gridview_2);
				gridView3 = (TextView) view.findViewById(R.id.gridview_3);
				gridView4 = (TextView) view.findViewById(R.id.gridview_4);
				split1 = (View) view.findViewById(R.id.gridview_split1);
				split2 = (View) view.findViewById(R.id.gridview_split2);
				split3 = (View) view.findViewById(R.id.gridview_split3);
			}
		}
	}

	/**
	 * Fetches the next page for the current keyword and appends it. Replies from a search that has
	 * since been replaced are dropped, and page is stepped back whenever a same-search reply
	 * brings no "l" array.
	 */
	public void loadMore() {
		// One request at a time: a suggestion or load-more request in flight makes this call
		// return.
		if (this.isFinishing() || loading) {
			return;
		}
		this.loadAnimation.start();
		loading = true;
		// The last attached child is taken as the footer row, whose tip text and icon show the
		// loading state during the request.
		final int lastIndex = recyclerView.getChildCount() - 1;
		final View itemView = recyclerView.getChildAt(lastIndex);
		final TextView tipView = (TextView) itemView.findViewById(R.id.result_load_more_tip);
		final ImageView loadIcon = (ImageView) itemView.findViewById(R.id.result_load_iv);
		loadIcon.setVisibility(View.VISIBLE);
		tipView.setText("正在加载数据...");

		// page is advanced before the request. It is stepped back below when the request fails or
		// the reply is null or has no "l" array, so the next attempt asks for the same page.
		final int seq = searchSeq;
		page++;
		OkHttpUtils.post()
				.url("http://search.example/Search?fn=getS")
				.addParams("w", keyword)
				.addParams("p", page + "")
				.addParams("t", from + "")
				.addParams("uu", BLYApplication.getInstance().getUuid()).build()
				.execute(new JsonCallback() {


					@Override
					public void onResponse(Object response, int id) {
						this.handleResponse((JSONObject) response, id);
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						loading = false;
						// When a newer search has started, doSearch has already reset page to 1,
						// so stepping it back here is skipped.
						if (seq == searchSeq) {
							page--;
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								loadIcon.setVisibility(View.GONE);
								tipView.setText("点击或上拉加载更多");
							}
						});
					}

					public void handleResponse(JSONObject jsonData, int id) {
						loading = false;
						handler.post(new Runnable() {
							@Override
							public void run() {
								tipView.setVisibility(View.GONE);
								loadIcon.setVisibility(View.GONE);
							}
						});
						// The tip and icon are hidden before this check, so a stale reply still
						// clears the loading state it started.
						if (seq != searchSeq) {
							return;
						}
						if (jsonData != null) {
							try {
								if (jsonData.has("l")) {
									JSONArray jsonArr = jsonData.getJSONArray("l");
									List<UserProfile> profiles = null;
									if (jsonArr != null) {
										profiles = new ArrayList<UserProfile>();
										int length = jsonArr.length();
										for (int index = 0; index < length; index++) {
											JSONObject jsonObj = jsonArr.getJSONObject(index);

											UserProfile profile = new UserProfile();
											profile.setEmail(jsonObj.getString("t"));
											profile.setPhone(jsonObj.getString("c"));
											profile.setAddress(jsonObj.getString("f"));
											profile.setAge(jsonObj.getInt("v"));
											profile.setName(jsonObj.getString("s"));

											JSONArray imgsArray = jsonObj.getJSONArray("i");
											if (imgsArray != null && imgsArray.length() > 0) {
												ArrayList<String> list = new ArrayList<>();
												for (int i = 0; i < imgsArray.length(); i++) {
													list.add(imgsArray.get(i).toString());
												}
												profile.setTags(list);
											}
											profiles.add(profile);

										}
									}
									if (profiles != null && profiles.size() > 0) {
										final List<UserProfile> newItems = profiles;
										handler.post(new Runnable() {
											@Override
											public void run() {
												if (seq != searchSeq) {
													return;
												}
												// New rows are inserted at the old size, where the
												// footer stood, so the footer moves below them.
												int pos = resultItems.size();
												resultItems.addAll(newItems);
												adapter.notifyItemRangeInserted(pos, newItems.size());
											}
										});
									}
									int allDataCount = jsonData.getInt("c");
									// Ceiling division of the total count: with c = 12, (12 + 4) /
									// 5 = 3 pages, so hasMore stays true after page 2 and turns
									// false once page 3 has been loaded.
									totalPages = (allDataCount + pageSize - 1) / pageSize;
									if (totalPages > page) {
										hasMore = true;
									} else {
										hasMore = false;
									}
								} else {
									// A reply without "l" counts as a failed page and restores the
									// tip text so the user can try again.
									page--;
									handler.post(new Runnable() {
										@Override
										public void run() {
											tipView.setText("点击或上拉加载更多");
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Log.d("postJson", "请求网络失败");
							page--;
							handler.post(new Runnable() {
								@Override
								public void run() {
									tipView.setText("点击或上拉加载更多");
								}
							});
						}

					}
				});
	}

	/**
	 * Opens the BaikeHolder item's screen with the whole profile as "bk"; "nav" is added only when
	 * a link word's id is given.
	 */
	protected void openBaike(UserProfile bkProfile, Integer nav) {
		Intent intent = new Intent(this, ViewBaiKeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bk", bkProfile);
		if (nav != null) {
			bundle.putInt("nav", nav);
		}
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	protected void openDetail(String shareId, int position) {
		try {
			if (this.isFinishing()) {
				return;
			}
			// The first open of an item registers it and rebinds its row, so the title switches to
			// the visited colour.
			if (!StringRegistry.isRegistered(shareId)) {
				StringRegistry.register(shareId);
				this.adapter.notifyItemChanged(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(this, ViewDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("shareId", shareId);
		// The detail screen gets the same "from" value that the list requests send as "t".
		bundle.putInt("from", from);
		intent.putExtras(bundle);
		startActivity(intent);
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		AnalyticsHelper.onEvent(ResultListActivity.this, "15");
	}

	/**
	 * Starts a new search for keyword: clears the list, saves a history entry and requests the
	 * first page. Bumping searchSeq makes replies from older searches and older load-more requests
	 * drop themselves.
	 */
	protected void doSearch() {
		if (this.isFinishing()) {
			return;
		}
		AnalyticsHelper.onEvent(this, "119");
		loadErrorLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		kwtsContainer.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
		recyclerView.removeAllViews();

		this.resultItems.clear();
		// Cleared along with the list so items shown for the previous keyword are not skipped as
		// repeats.
		shownIds.clear();

		page = 1;
		// The pre-incremented value is captured for the callbacks below; each of them compares it
		// with the field before changing any view.
		final int seq = ++searchSeq;
		TaskItem historyItem = new TaskItem();
		// History entries carry their save time in whole seconds since the epoch, with the keyword
		// as label.
		historyItem.setDueDate(System.currentTimeMillis() / 1000);
		historyItem.setLabel(this.keyword);
		historyManager.save(historyItem, historyLimit);

		OkHttpUtils.post()
				.url("http://search.example/Search?fn=getS")
				.addParams("w", keyword)
				.addParams("uu", BLYApplication.getInstance().getUuid())
				.addParams("t", "" + from).build()
				.execute(new JsonCallback() {

					@Override
					public void onResponse(Object response, int id) {
						this.handleResponse((JSONObject) response, id);
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						if (seq != searchSeq) {
							return;
						}
						// Hides the loading GIF; it is only hidden here and in the reply handler,
						// never shown again by the code here.
						ll_loading.setVisibility(View.GONE);
						handler.post(new Runnable() {

							@Override
							public void run() {
								resultListLayout.setVisibility(View.GONE);
								loadErrorLayout.setVisibility(View.VISIBLE);
							}
						});
					}

					public void handleResponse(JSONObject jsonData, int id){
						if (seq != searchSeq) {
							return;
						}
						ll_loading.setVisibility(View.GONE);
						Logger.logDebugValue(this, jsonData);
						if (jsonData != null) {
							List<UserProfile> profiles = new ArrayList<UserProfile>();
							// A "b" object becomes the first item: age -1 selects the BaikeHolder
							// layout, and its "l" array supplies the image tags.
							if (jsonData.has("b")) {
								try {
									JSONObject bkObj = jsonData.getJSONObject("b");
									if (bkObj != null) {
										UserProfile profile = new UserProfile();
										final String icon = bkObj.getString("n");
										profile.setEmail(icon);
										profile.setAge(-1);
										profile.setPhone(bkObj.getString("d"));
										profile.setAddress(bkObj.getString("u"));
										// The address string's hash code serves as the item's
										// name, giving it a key of its own.
										profile.setName("" + profile.getAddress().hashCode());
										if (bkObj.has("h")) {
											hotWords = bkObj.getJSONArray("h");
										}
										if (bkObj.has("l")) {
											JSONArray imginfos = bkObj.getJSONArray("l");
											if (imginfos != null && imginfos.length() > 0) {
												ArrayList<String> tags = new ArrayList<>();
												for (int index = 0; index < imginfos.length(); index++) {
													tags.add(imginfos.getString(index));
												}
												profile.setTags(tags);
											}
										}
										profiles.add(profile);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (jsonData.has("l")) {
								try {
									JSONArray jsonArr = jsonData.getJSONArray("l");
									if (jsonArr != null) {
										int length = jsonArr.length();
										for (int index = 0; index < length; index++) {
											JSONObject jsonObj = jsonArr.getJSONObject(index);
											UserProfile profile = new UserProfile();
											profile.setName(jsonObj.getString("s"));
											// Only first-page items pass through shownIds; an "s"
											// seen earlier in the same reply is skipped before the
											// rest is parsed.
											if (shownIds.contains(profile.getName())) {
												continue;
											}
											shownIds.add(profile.getName());

											profile.setEmail(jsonObj.getString("t"));
											profile.setPhone(jsonObj.getString("c"));
											profile.setAddress(jsonObj.getString("f"));
											profile.setAge(jsonObj.getInt("v"));

											JSONArray imginfos = jsonObj.getJSONArray("i");
											if (imginfos != null && imginfos.length() > 0) {
												ArrayList<String> tags = new ArrayList<>();
												for (int i = 0; i < imginfos.length(); i++) {
													tags.add(imginfos.get(i).toString());
												}
												profile.setTags(tags);
											}

											profiles.add(profile);

										}
									}
									// Without "c" in the reply, totalPages keeps its previous
									// value for the hasMore check below.
									if (jsonData.has("c")) {
										int allDataCount = jsonData.getInt("c");
										totalPages = (allDataCount + pageSize - 1) / pageSize;
									}

									// For example c = 23 gives (23 + 4) / 5 = 5 pages, so after
									// page 1 hasMore is true and the footer shows.
									if (totalPages > page) {
										hasMore = true;
									} else {
										hasMore = false;
									}

									// The "b" item counts here too, so a reply with a "b" object
									// and an empty "l" array still shows the list.
									if (profiles != null && profiles.size() > 0) {
										final List<UserProfile> newItems = profiles;
										handler.post(new Runnable() {
											@Override
											public void run() {
												if (seq != searchSeq) {
													return;
												}
												resultListLayout.setVisibility(View.VISIBLE);
												resultItems.addAll(newItems);
												adapter.notifyDataSetChanged();
											}
										});
									} else {
										// No items at all shows the no-data view with the keyword
										// quoted in its title.
										handler.post(new Runnable() {
											@Override
											public void run() {
												resultListLayout.setVisibility(View.GONE);
												noDataLayout.setVisibility(View.VISIBLE);
												View titleView = noDataLayout.findViewById(R.id.result_list_nodata_title);
												if (titleView != null) {
													TextView titleTextView = (TextView) titleView;
													String prompt = "很抱歉没有找到与“" + keyword + "”相关的结果";
													titleTextView.setText(prompt);
												}
											}
										});
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								handler.post(new Runnable() {
									@Override
									public void run() {
										resultListLayout.setVisibility(View.GONE);
										noDataLayout.setVisibility(View.VISIBLE);
										View titleView = noDataLayout.findViewById(R.id.result_list_nodata_title);
										if (titleView != null) {
											TextView titleTextView = (TextView) titleView;
											String prompt = "很抱歉没有找到与“" + keyword + "”相关的结果";
											titleTextView.setText(prompt);
										}
									}
								});
							}
						} else {
							Log.d("postJson", "请求网络失败");
							handler.post(new Runnable() {
								@Override
								public void run() {
									resultListLayout.setVisibility(View.GONE);
									loadErrorLayout.setVisibility(View.VISIBLE);
								}
							});
						}

					}
				});
	}

	/**
	 * Uses the same slide-out animation as the cancel button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Fills the panel with recent history rows plus a clear-all row, focuses the box and shows the
	 * keyboard after half a second. An empty history leaves the panel empty, without a clear-all
	 * row.
	 */
	protected synchronized void showHistory() {
		ll_loading.setVisibility(View.GONE);
		resultListLayout.setVisibility(View.GONE);
		kwtsContainer.removeAllViews();
		noDataLayout.setVisibility(View.GONE);
		kwtsContainer.setVisibility(View.VISIBLE);
		// The box is made focusable again before requesting focus, since loadSuggestions returns
		// early while it is not focusable.
		searchEditText.setFocusable(true);
		searchEditText.setFocusableInTouchMode(true);
		searchEditText.requestFocus();
		List<TaskItem> historyItems = historyManager
				.getRecent(historyLimit);
		if (historyItems != null && historyItems.size() > 0) {
			LayoutInflater inflater = LayoutInflater.from(BLYApplication
					.getInstance().getBaseContext());
			for (TaskItem item : historyItems) {
				try {
					View layout_kwts = inflater.inflate(
							R.layout.item_history_one, null);
					int priority = item.getPriority();
					// The row's view id is the entry's priority, which removeHistory later passes
					// to historyManager as the id to delete.
					layout_kwts.setId(item.getPriority());
					item.getPriority();
					TextView kwtsTextView = (TextView) layout_kwts
							.findViewById(R.id.kwts_textview);
					final String suggestion = item.getLabel();
					kwtsTextView.setText(suggestion);
					kwtsTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							search(suggestion);
						}
					});
					ImageView image = (ImageView) layout_kwts
							.findViewById(R.id.kwts_img_lishi);
					image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							search(suggestion);
						}
					});

					image = (ImageView) layout_kwts
							.findViewById(R.id.kwts_img_chacha);
					// The cross icon deletes only its own entry, while tapping the text or the
					// history icon searches that entry's label again.
					image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							removeHistory(priority);
						}
					});

					kwtsContainer.addView(layout_kwts);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
			}

			View clear = inflater.inflate(R.layout.item_history_clear, null);
			clear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clear-all empties both the panel and the stored history in one tap.
					kwtsContainer.removeAllViews();
					historyManager.clearAll();
				}
			});
			kwtsContainer.addView(clear);
		}
		// The keyboard is shown 500ms later on the main thread through handler, once the focus
		// request above has taken effect.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) searchEditText
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(searchEditText, 0);
					}
				});

			}
		}, 500);
	}

	/**
	 * Removes one history entry by its row id from the store and from the panel. A missing row
	 * raises an exception inside the try, so the entry is left untouched.
	 */
	protected void removeHistory(int position) {
		try {
			View view = kwtsContainer.findViewById(position);
			int id = view.getId();
			historyManager.removeById(id);
			kwtsContainer.removeView(view);
			// A single remaining child is the clear-all row, so the panel is emptied when the last
			// entry goes.
			if (kwtsContainer.getChildCount() == 1) {
				kwtsContainer.removeAllViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
