/*
 * Shows a food list split into nine categories: a left column of tabs picks the category, and a
 * RecyclerView lists its items and opens a detail page on tap. Data arrives as one JSON object,
 * first from a bundled asset and then from the server, and is held in dataJson. loadCategory reads
 * one category's first page from dataJson into items, which the adapter renders. Scrolling to the
 * end, or tapping the footer row, calls loadMore, which fetches the next page from the server and
 * appends it. The adapter, the scroll listener and the paging code all share items, hasMore,
 * currentPage and pageCount.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.content.res.Resources;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.model.ConfigData;
import com.telvivia.eask.util.AssetReader;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.NetworkUtil;
import com.telvivia.eask.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChiActivity extends BaseActivity {
    @Bind(R.id.chi_left_nav)
    LinearLayout layoutLeftNav;
    @Bind(R.id.chi_recyclerview)
    RecyclerView mRecyclerView;

    ChiListAdapter mAdapter;
    private JSONObject dataJson;
    AnimationDrawable loadingAnimation;
    /**
     * Rows shown by the adapter; loadCategory replaces them and loadMore appends to them.
     */
    List<ConfigData> items = new ArrayList<>();
    /**
     * Index of the tab last clicked; the server response reloads this category.
     */
    private int selectedTab = 0;
    private Integer pendingTab = null;
    /**
     * Items per page, sent as l in page requests and used to derive pageCount.
     */
    private final int pageSize = 10;
    /**
     * Created along with the activity on the main thread, so Runnables posted to it from the asset
     * thread run on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Last page loaded for the current category. loadCategory sets it to 1, loadMore raises it
     * before each page request, and onError lowers it again.
     */
    private int currentPage = 1;
    /**
     * True while pages remain; it adds the footer row to the adapter count and gates loadMore.
     */
    private boolean hasMore = false;
    /**
     * Category currently shown; loadMore requests this category and drops responses if it changed
     * in the meantime.
     */
    int categoryIndex =0;
    /**
     * Page total for the current category, derived from its c count; it keeps its old value if c
     * is absent.
     */
    int pageCount = 0;
    /**
     * Set while a page request is in flight, so scroll and footer triggers don't start a second
     * request.
     */
    boolean loadingMore = false;
    private int highlightedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chi);
        // Binding must happen before the RecyclerView is configured below, because binding is what
        // fills mRecyclerView.
        ButterKnife.bind(this);
        setupTranslucentStatusBar();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ChiListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // 0.75dp converted to pixels sets both the gap above each row and the height of the drawn
        // divider.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(DensityUtil.dpToPx(0.75f)));
        // Fires loadMore when a downward scroll settles on the last position.
        mRecyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Uses the same slide-out animation as onBackPressed.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        // Builds the tabs and starts both data sources; the list stays empty until one of them
        // arrives.
        loadData();
    }

    /**
     * Calls onLoadMore when scrolling stops with the last adapter position visible, but only if
     * the last scroll step moved down or right.
     */
    abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

        public String TAG = EndlessScrollListener.class.getSimpleName();

        private LinearLayoutManager layoutManager;
        boolean scrolledDown = false;

        public EndlessScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // getItemCount includes the footer row while hasMore is true, so the last position is
            // then the footer.
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            int totalItemCount = layoutManager.getItemCount();
            // Load the next page once scrolling stops on the last item
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisible == totalItemCount - 1 && scrolledDown) {
                onLoadMore();
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            // Recomputed on every scroll step, so a gesture that ends moving up leaves this false
            // and the idle check won't load.
            if (dx > 0 || dy > 0)
                scrolledDown = true;
            else
                scrolledDown = false;

        }

        public abstract void onLoadMore();
    }

    public void loadData() {
        // The tabs are static, so they are built before any data arrives.
        initLeftNav();
        fetchData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Both the asset thread and the server callback call loadCategory(0), so each arrival
     * redisplays the first category from page 1. The asset is used only while the server's data
     * has not come in.
     */
    public void fetchData() {
        // Show the bundled data first, then replace it with the server's
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reading and parsing run off the main thread. A read or parse failure is only
                    // logged, which leaves the list for the server response to fill.
                    final JSONObject bundled = new JSONObject(AssetReader.readAssetFile(ChiActivity.this, "chi.json"));
                    // Posted to the main thread because loadCategory touches the adapter and the
                    // views.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dataJson == null) {
                                dataJson = bundled;
                                loadCategory(0);
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
        // Requests the full data set (fn getI, l 10). An error is ignored, so any bundled data
        // stays shown.
        OkHttpUtils.post().url("http://api.foodservice.example/Food?fn=getI" + "&l=" + 10).build().execute(new JsonCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((JSONObject) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            public void handleResponse(JSONObject jsonObj, int flag) {
                if (jsonObj != null) {
                    // Replaces the bundled data unconditionally and reloads the tab the user is
                    // on, which resets it to page 1.
                    dataJson = jsonObj;
                    loadCategory(selectedTab);
                }
            }
        });
    }

    /**
     * Resets paging to page 1, refills items with one category's first page from dataJson, then
     * scrolls to the top. The key is t plus the one-based index: index 2 reads t3, whose c gives
     * the total item count and whose l holds the first page's items. If dataJson is null, only
     * categoryIndex and currentPage change; if the key is missing, the list is emptied.
     */
    public synchronized void loadCategory(int categoryIndex) {
        this.categoryIndex = categoryIndex;
        currentPage = 1;
        if (dataJson != null) {
            items.clear();
            String field = "t" + (categoryIndex + 1);
            if (dataJson.has(field)) {
                try {
                    JSONObject foodItems = dataJson.getJSONObject(field);
                    if (foodItems.has("c")) {
                        int count = foodItems.getInt("c");
                        // Ceiling division: c = 23 gives (23 + 9) / 10 = 3 pages, while c = 10
                        // gives 1 page, so hasMore becomes false.
                        pageCount = (count + pageSize - 1) / pageSize;
                        if (pageCount > 1){
                            hasMore = true;
                        }else{
                            hasMore = false;
                        }
                    }
                    if (foodItems.has("l")) {
                        JSONArray jsonArr = foodItems.getJSONArray("l");
                        List<ConfigData> currentItems = parseItems(jsonArr);
                        if (currentItems != null)
                            items.addAll(currentItems);
                    }
                } catch (Exception e) {
                    // A malformed category is only logged; the list is still refreshed below with
                    // whatever was added.
                    e.printStackTrace();
                }
            }
            mAdapter.notifyDataSetChanged();
            // Returns to the top so the new category starts at its first row.
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Converts each element of l into a ConfigData: i goes to host, u to region, s to userName and
     * t to token, and the integers t0 to t4 go to the five numeric fields that pick the row's tag
     * colors. An element missing any key, or with a wrong type, is logged and skipped, so the
     * result can be shorter than the array. A null array gives an empty list, never null.
     */
    public List<ConfigData> parseItems(JSONArray jsonArr) {
        List<ConfigData> currentItems = new ArrayList<>();
        if (jsonArr != null) {
            int length = jsonArr.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject sourceJson = jsonArr.getJSONObject(i);
                    String image = sourceJson.getString("i");
                    String s = sourceJson.getString("s");
                    String t = sourceJson.getString("t");
                    String u = sourceJson.getString("u");
                    int t0 = sourceJson.getInt("t0");
                    int t1 = sourceJson.getInt("t1");
                    int t2 = sourceJson.getInt("t2");
                    int t3 = sourceJson.getInt("t3");
                    int t4 = sourceJson.getInt("t4");
                    ConfigData sourceObj = new ConfigData();
                    sourceObj.setHost(image);
                    sourceObj.setRegion(u);
                    sourceObj.setUserName(s);
                    sourceObj.setToken(t);
                    sourceObj.setSortOrder(t0);
                    sourceObj.setPageSize(t1);
                    sourceObj.setRetryCount(t2);
                    sourceObj.setColumnCount(t3);
                    sourceObj.setRowCount(t4);
                    currentItems.add(sourceObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return currentItems;
    }

    /**
     * Fetches the next page of the current category and appends it. It runs only when no request
     * is in flight and pages remain. When offline, it hides the footer row and shows a toast
     * instead of sending a request.
     */
    public void loadMore() {
        if (!loadingMore && hasMore) {
            if (!NetworkUtil.isNetworkAvailable()) {
                if (hasMore) {
                    try {
                        // When reached by scrolling to the end, the last attached child is the
                        // footer; a failure here is only logged.
                        mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1).setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                ToastUtil.showToast("没有可用的网络");
            } else {
                // Set before the request, so a second scroll or footer tap can't start another
                // one.
                loadingMore = true;
                // This animation comes from the footer holder, which stores it on the activity.
                loadingAnimation.start();
                final View view = mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1);
                final TextView textView = (TextView) view.findViewById(R.id.result_load_more_tip);
                final ImageView imageView = (ImageView) view.findViewById(R.id.result_load_iv);
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                textView.setText("正在加载数据...");

                // The page number advances before the request; onError rolls it back, so the same
                // page is retried next time.
                currentPage++;
                // Captured so that a tab switch during the request can be detected.
                final int requestCategory = categoryIndex;
                // Query: t is the one-based category, p the page and l the page size. For example,
                // the third tab's second page sends t=3, p=2, l=10.
                OkHttpUtils.post().url("http://api.foodservice.example/Food?fn=getL"
                        + "&t=" + (categoryIndex + 1)
                        + "&p=" + currentPage
                        + "&l=" + pageSize).build().execute(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((JSONObject) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        currentPage--;
                        loadingMore = false;
                    }

                    public void handleResponse(JSONObject jsonObj, int flag) {
                        // Items from a response for a category no longer shown are dropped; the
                        // spinner and the flag are still reset below.
                        if (jsonObj != null && requestCategory == categoryIndex) {
                            if (jsonObj.has("l")) {
                                try {
                                    JSONArray jsonArr = jsonObj.getJSONArray("l");
                                    List<ConfigData> currentItems = parseItems(jsonArr);
                                    if (currentItems != null && currentItems.size() > 0) {
                                        int foodStartIndex = items.size();
                                        items.addAll(currentItems);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Stops paging once the last page is in: with pageCount 3, the
                            // response to page 3 clears hasMore, and getItemCount drops the footer
                            // from the next refresh on.
                            if (currentPage >= pageCount) {
                                hasMore = false;
                            }
                        }
                        // Runs for every response, including dropped or empty ones, so the spinner
                        // and the in-flight flag are reset whatever the response held.
                        loadingAnimation.stop();
                        textView.setVisibility(View.GONE);
                        imageView.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                });
            }
        }
    }

    /**
     * Builds one tab per title, pairing titles and drawables by index, and gives each tab its
     * index as view ID. That ID becomes selectedTab and the category index for loadCategory. The
     * tag select marks the highlighted tab, which starts as the first one.
     */
    public void initLeftNav() {
        String titles[] = {"主食", "蔬菜", "水果", "零食", "肉/蛋", "饮品", "豆/奶", "水产", "干果"};
        Resources res = getResources();
        Drawable[] drawables = {
                res.getDrawable(R.drawable.yinshi),
                res.getDrawable(R.drawable.shucai),
                res.getDrawable(R.drawable.shuiguo),
                res.getDrawable(R.drawable.tangguo),
                res.getDrawable(R.drawable.roudan),
                res.getDrawable(R.drawable.yinliao),
                res.getDrawable(R.drawable.liunan),
                res.getDrawable(R.drawable.haixian),
                res.getDrawable(R.drawable.jianguo),
        };
        // Clearing first keeps repeated calls from stacking duplicate tabs.
        layoutLeftNav.removeAllViews();
        int count = titles.length;
        for (int i = 0; i < count; i++) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_chi_left_nav_one, layoutLeftNav, false);
            TextView textView = (TextView) layout.findViewById(R.id.tv);
            ImageView imageView = (ImageView) layout.findViewById(R.id.iv);
            imageView.setImageDrawable(drawables[i]);
            layout.setId(i);
            if (i == 0) {
                layout.setBackground(getResources().getDrawable(R.drawable.layer_bk_menu_select));
                textView.setTextColor(Color.parseColor("#666666"));
                layout.setTag("select");
            }
            textView.setText(titles[i]);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the already highlighted tab returns early without reloading.
                    View currentView = layoutLeftNav.findViewWithTag("select");
                    if (currentView != null) {
                        if (currentView == v) {
                            return;
                        }
                        // Un-highlights the old tab before highlighting the clicked one, so only
                        // one tab carries the tag.
                        currentView.setTag(null);
                        ((TextView) currentView.findViewById(R.id.tv)).setTextColor(getResources().getColor(R.color.topNav));
                        currentView.setBackground(null);
                    }
                    v.setTag("select");
                    ((TextView) v.findViewById(R.id.tv)).setTextColor(Color.parseColor("#666666"));
                    v.setBackground(getResources().getDrawable(R.drawable.layer_bk_menu_select));
                    // The view ID is the tab index: the fourth tab has ID 3 and loads key t4.
                    selectedTab = v.getId();
                    loadCategory(selectedTab);
                }
            });
            layoutLeftNav.addView(layout);
        }
    }

    /**
     * Renders items followed by one footer row at position items.size(), but only while hasMore is
     * true; getItemViewType tells the footer apart by that position.
     */
    class ChiListAdapter extends RecyclerView.Adapter {
        private final int typeItem = 0;
        private final int typeLoadMore = 1;
        public boolean showFooter = true;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return this.createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            this.bindViewHolder((ChiBaseViewHolder) viewHolder, i);
        }

        public int getDataCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return (position == getDataCount()) ? typeLoadMore : typeItem;
        }

        public ChiBaseViewHolder createHolder(ViewGroup parent, int viewType) {
            if (viewType == typeItem) {
                return new ItemViewHolder(LayoutInflater.from(ChiActivity.this).inflate(R.layout.item_chi_list_item_one, parent, false));
            } else {
                return new LoadMoreViewHolder(LayoutInflater.from(ChiActivity.this).inflate(R.layout.item_result_load_more, parent, false));
            }
        }

        public void bindViewHolder(ChiBaseViewHolder holder, final int position) {
            // The footer is hidden when it sits at position 0 (no items) or when no pages remain.
            // Otherwise it is visible, and tapping it loads the next page.
            if (position == getDataCount() && holder.getItemViewType() == typeLoadMore) {
                LoadMoreViewHolder loadMoreItemViewHolder = (LoadMoreViewHolder) holder;
                if (position != 0) {
                    if (!hasMore) {
                        loadMoreItemViewHolder.mainLayout.setVisibility(View.GONE);
                    } else {
                        loadMoreItemViewHolder.mainLayout.setVisibility(View.VISIBLE);
                        int height = mRecyclerView.getHeight();

                        loadMoreItemViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadMore();
                            }
                        });
                    }
                } else {
                    loadMoreItemViewHolder.mainLayout.setVisibility(View.GONE);
                }
            } else if (holder.getItemViewType() == typeItem) {
                // The name comes from token, the description from userName and the image from
                // host, with default_img used as both placeholder and error image.
                ConfigData item = items.get(position);
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.nameView.setText(item.getToken());
                Glide.with(ChiActivity.this).load(item.getHost()).placeholder(R.drawable.default_img).error(R.drawable.default_img).into(itemViewHolder.picture);
                itemViewHolder.nameView.getPaint().setFakeBoldText(false);
                itemViewHolder.descView.setVisibility(View.VISIBLE);
                itemViewHolder.descView.setText(item.getUserName());
                itemViewHolder.statusLayout.setVisibility(View.VISIBLE);
                // Each of t0 to t4 colors one tag view through getTipColor.
                itemViewHolder.tagView0.setBackgroundColor(getTipColor(item.getSortOrder()));
                itemViewHolder.tagView1.setBackgroundColor(getTipColor(item.getPageSize()));
                itemViewHolder.tagView2.setBackgroundColor(getTipColor(item.getRetryCount()));
                itemViewHolder.tagView3.setBackgroundColor(getTipColor(item.getColumnCount()));
                itemViewHolder.tagView4.setBackgroundColor(getTipColor(item.getRowCount()));
            }
        }

        /**
         * Maps a tag value to a color: 1 and 2 get their own colors, while 0 and any other value
         * share tip_tuijian.
         */
        private int getTipColor(int tipType) {
            int color;
            switch (tipType) {
                default:
                    color = getResources().getColor(R.color.tip_tuijian);
                    break;
                case 0:
                    color = getResources().getColor(R.color.tip_tuijian);
                    break;
                case 1:
                    color = getResources().getColor(R.color.tip_jichi);
                    break;
                case 2:
                    color = getResources().getColor(R.color.tip_shenchi);
                    break;

            }
            return color;
        }

        @Override
        public int getItemCount() {
            // The footer adds one row only while hasMore is true; for example, 10 items with more
            // pages remaining give 11.
            int itemCount = (items != null) ? items.size() : 0;
            itemCount = hasMore ? itemCount + 1 : itemCount;
            return itemCount;
        }

        class ItemViewHolder extends ChiBaseViewHolder {
            ImageView picture;
            TextView nameView;
            TextView descView;
            TextView tagView0;
            TextView tagView1;
            TextView tagView2;
            TextView tagView3;
            TextView tagView4;
            LinearLayout statusLayout;

            public ItemViewHolder(View view) {
                super(view);
                picture = (ImageView) view.findViewById(R.id.pic);
                nameView = (TextView) view.findViewById(R.id.name);
                descView = (TextView) view.findViewById(R.id.desc);
                tagView0 = (TextView) view.findViewById(R.id.t0);
                tagView1 = (TextView) view.findViewById(R.id.t1);
                tagView2 = (TextView) view.findViewById(R.id.t2);
                tagView3 = (TextView) view.findViewById(R.id.t3);
                tagView4 = (TextView) view.findViewById(R.id.t4);
                statusLayout = (LinearLayout) view.findViewById(R.id.status);
            }
        }

        /**
         * Takes the footer's load_cycler background as the activity's loadingAnimation, so
         * loadMore starts and stops the animation of the most recently created footer holder.
         */
        class LoadMoreViewHolder extends ChiBaseViewHolder {
            LinearLayout mainLayout;

            public LoadMoreViewHolder(View view) {
                super(view);
                mainLayout = (LinearLayout) view.findViewById(R.id.result_load_more_main);
                ImageView imageView = (ImageView) mainLayout.findViewById(R.id.result_load_iv);
                imageView.setBackgroundResource(R.drawable.load_cycler);
                loadingAnimation = (AnimationDrawable) imageView.getBackground();
            }
        }

        /**
         * Every holder opens the detail page for its adapter position on click. Clicks that arrive
         * while the holder has NO_POSITION are ignored.
         */
        class ChiBaseViewHolder extends RecyclerView.ViewHolder {
            public ChiBaseViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION)
                            openDetail(position);
                    }
                });
            }
        }
    }

    /**
     * Starts the detail page for items[item], passing region as the source URL, token as the name,
     * userName as the description and host as the image, with favorite off and sharing on.
     */
    public void openDetail(int item) {
        ConfigData source = items.get(item);
        Intent intent = new Intent(this, ViewSourcePageActivity.class);
        intent.putExtra("sourceUrl", source.getRegion());
        intent.putExtra("sourceName", source.getToken());
        intent.putExtra("sourceDesc", source.getUserName());
        intent.putExtra("sourceImage", source.getHost());
        intent.putExtra("isFav", false);
        intent.putExtra("isShare", true);
        intent.putExtra("isAddShareFlag", true);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Adds a gap of spacing pixels above every row except position 0, and paints a light gray
     * strip into each gap.
     */
    class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public DividerItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            if (itemPosition == 0)
                return;
            outRect.top = spacing;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            Paint spacingPaint = new Paint();
            spacingPaint.setColor(Color.parseColor("#e6e6e6"));

            int childCount = parent.getChildCount();
            // Each strip starts at a child's bottom plus its margin and fills the gap above the
            // next child. Stopping one child short skips the gap after the last attached child,
            // and hidden children are skipped.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                if (child.getVisibility() != parent.VISIBLE) {
                    continue;
                }
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                int top = lp.bottomMargin + child.getBottom();
                int bottom = top + spacing;
                c.drawRect(new Rect(left, top, right, bottom), spacingPaint);
            }
        }
    }
}
