/*
 * Shows one forum user's profile header and a paged list of that user's posts, both loaded from
 * the BBSV2 user endpoint. onCreate wires the views, reads the user id, nick and avatar from the
 * intent extras, and calls loadUserBbs. That method fetches the first page, stores the profile in
 * userInfo for refreshUserInfo to display, and replaces posts. Further pages come from loadMore,
 * which EndlessScrollListener triggers while scrolling; it appends to posts and passes the last
 * post's id as the paging cursor. The loading flag and hasMore (exposed through canLoadMore)
 * decide when another page may be requested, and pull-to-refresh restarts at the first page.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.Glide;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.adapter.UserBbsHomeAdapter;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.control.CircleCropTransformation;
import com.telvivia.eask.control.CircleImageView;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.listener.AppBarStateListener;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.util.AddressFormatter;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ShareHelper;
import com.telvivia.eask.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserBbsHomeActivity extends BaseActivity implements com.aspsine.swipetoloadlayout.OnRefreshListener,
        com.aspsine.swipetoloadlayout.OnLoadMoreListener, LoadMoreController {
    @Bind(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    @Bind(R.id.swipe_load_more_footer)
    LoadMoreFooterView swipeLoadMoreFooter;
    @Bind(R.id.swipe_target)
    RecyclerView recyclerview;
    @Bind(R.id.rl_main)
    CoordinatorLayout rl_main;
    @Bind(R.id.gif_loading)
    GifView gif_loading;
    @Bind(R.id.ll_loading)
    LinearLayout ll_loading;
    @Bind(R.id.ll_wushuju)
    LinearLayout ll_wushuju;
    @Bind(R.id.text_title)
    TextView text_title;
    @Bind(R.id.index_app_bar)
    AppBarLayout index_app_bar;
    @Bind(R.id.iv_sendMsg)
    ImageView iv_sendMsg;
    @Bind(R.id.ll_load_err)
    LinearLayout ll_load_err;
    UserBbsHomeAdapter adapter;
    public LinearLayoutManager layoutManager;
    public TextView locationStatusView;
    public TextView nickView;
    public CircleImageView avatarView;
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * A value of -1 means the intent carried no "ud" extra; requests are still sent with it.
     */
    private int userId = -1;
    private String userNick = "";
    private String userImage = "";
    public int pageSize = 10;
    /**
     * Holds the posts shown so far, in page order: loadUserBbs clears the list before adding the
     * first page, and loadMore appends later pages.
     */
    public List<JSONObject> posts = new ArrayList<>();
    /**
     * Reset to true by loadUserBbs. It becomes false when a page holds fewer than pageSize posts,
     * holds none, or the first-page request fails.
     */
    public boolean hasMore = true;
    /**
     * Filled by loadUserBbs under the keys n, s, a, ut and i. Until that response arrives it is
     * empty, so readers fall back to the values from the intent.
     */
    public JSONObject userInfo = new JSONObject();
    /**
     * Guards only loadMore, so that at most one next-page request is in flight; both of its
     * callbacks reset it.
     */
    private boolean loading = false;
    ShareHelper requestHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_bbs_home);
        ButterKnife.bind(this);
        this.locationStatusView = (TextView) findViewById(R.id.tv_location_status);
        this.nickView = (TextView) findViewById(R.id.tv_nick);
        this.avatarView = (CircleImageView) findViewById(R.id.civ_image);
        this.collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        this.collapsingToolbar.setTitle(" ");
        this.collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.colorPrimary));
        // Pull-to-refresh is enabled only while the app bar is fully expanded, so a downward pull
        // in any other state scrolls the bar instead. The collapsed state is also the only one
        // that copies the nick into the toolbar title.
        this.index_app_bar.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
                Log.d("STATE", state.name());
                if (state == AppBarState.EXPANDED) {
                    UserBbsHomeActivity.this.text_title.setText("");
                    UserBbsHomeActivity.this.swipeToLoadLayout.setRefreshEnabled(true);
                } else if (state == AppBarState.COLLAPSED) {
                    UserBbsHomeActivity.this.text_title.setText(UserBbsHomeActivity.this.nickView.getText().toString());
                    UserBbsHomeActivity.this.swipeToLoadLayout.setRefreshEnabled(false);
                } else {
                    UserBbsHomeActivity.this.text_title.setText("");
                    UserBbsHomeActivity.this.swipeToLoadLayout.setRefreshEnabled(false);
                }
            }
        });
        this.iv_sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserBbsHomeActivity.this.openPrivateMsg();
            }
        });
        this.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserBbsHomeActivity.this.openPrivateMsg();
            }
        });
        this.adapter = new UserBbsHomeAdapter(this);
        this.layoutManager = new LinearLayoutManager(this);
        // Orientation 1 is LinearLayoutManager.VERTICAL.
        this.layoutManager.setOrientation(1);
        this.recyclerview.setLayoutManager(this.layoutManager);
        this.swipeToLoadLayout.setOnRefreshListener(this);
        this.swipeToLoadLayout.setOnLoadMoreListener(this);
        this.swipeToLoadLayout.setLoadMoreEnabled(true);
        // Gives the footer this activity as its LoadMoreController, so the footer can ask
        // canLoadMore whether more pages exist.
        this.swipeLoadMoreFooter.setLoadMoreInteface(this);
        this.swipeToLoadLayout.setLoadMoreCompleteDelayDuration(0);
        this.swipeToLoadLayout.setDefaultToLoadingMoreScrollingDuration(0);
        this.swipeToLoadLayout.setLoadMoreCompleteToDefaultScrollingDuration(10);
        this.recyclerview.setItemAnimator(new DefaultItemAnimator());
        this.recyclerview.setAdapter(this.adapter);
        // Scrolling near the end of the list is what actually fetches the next page. The swipe
        // layout's own load-more callback only ends its loading state.
        this.recyclerview.setOnScrollListener(new EndlessScrollListener(this.layoutManager) {
            @Override
            public void onLoadMore() {
                UserBbsHomeActivity.this.loadMore();
            }
        });
        this.adapter.notifyDataSetChanged();
        Bundle bundle = getIntent().getExtras();
        // A missing id only raises a toast; setup continues and loadUserBbs still runs with u=-1.
        this.userId = bundle.getInt("ud", -1);
        if (this.userId == -1) {
            ToastUtil.showToast("参数错误，页面初始化失败");
        }
        this.userNick = bundle.getString("userNick", "");
        this.nickView.setText(this.userNick);
        this.userImage = bundle.getString("userImage", "");
        // Shows the avatar passed by the caller straight away, before the profile request returns.
        // The same drawable serves as placeholder and error image.
        Glide.with(this).load(this.userImage).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).placeholder(R.drawable.morentouxiang).error(R.drawable.morentouxiang)
                .transform(new BitmapTransformation[]{new CircleCropTransformation(this)}).into(this.avatarView);
        // One size is used for both the GIF's own size arguments and its layout width and height.
        // Together with gravity 17 (CENTER) this keeps the loader a centred square.
        int size = DensityUtil.dipToPx(this, 70.0f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = 17;
        params.width = size;
        params.height = size;
        this.gif_loading.setGifImage(R.drawable.gif_loading);
        this.gif_loading.a(size, size);
        this.gif_loading.b();
        this.gif_loading.setLayoutParams(params);
        loadUserBbs();
    }

    private void openPrivateMsg() {
        // An empty session token means the user is not logged in, so the login screen opens
        // instead and the message screen is never reached.
        if (UserSession.token.isEmpty()) {
            Intent intent = new Intent(this, BeforeLoginActivity.class);
            intent.putExtra("isDefault", false);
            startActivity(intent);
            return;
        }
        Intent intent2 = new Intent(this, PrivateMsgDialogActivity.class);
        intent2.putExtra("userId", this.userId);
        // The fetched profile takes priority. When userInfo has no avatar or nick yet, for example
        // before the first response arrives, the values from the intent are used.
        String avatar = JsonUtil.optString(this.userInfo, "i");
        if (avatar.isEmpty()) {
            avatar = this.userImage;
        }
        String nick = JsonUtil.optString(this.userInfo, "n");
        if (nick.isEmpty()) {
            nick = this.userNick;
        }
        intent2.putExtra("userImage", avatar);
        intent2.putExtra("userName", nick);
        startActivity(intent2);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void refreshUserInfo() {
        // The avatar URL stored under "i" already carries the image host prefix added in
        // loadUserBbs, or is empty, in which case Glide shows the error drawable.
        String avatar = JsonUtil.optString(this.userInfo, "i");
        Glide.with(this).load(avatar).error(R.drawable.morentouxiang).transform(new BitmapTransformation[]{new CircleCropTransformation(this)}).into(this.avatarView);
        this.nickView.setText(JsonUtil.optString(this.userInfo, "n"));
        String sign = JsonUtil.optString(this.userInfo, "s");
        String city = JsonUtil.optString(this.userInfo, "a");
        int ut = JsonUtil.optInt(this.userInfo, "ut");
        String city2 = AddressFormatter.formatCityName(city);
        String cont = "";
        Logger.logDebug(this, "ut=" + ut);
        // When ut is not 2, the nick is white and the status line reads "city | sign"; for
        // example, city "X" and sign "Y" give "X | Y", and an empty city gives just "Y". When ut
        // is 2, the nick is red and the status line is cleared, because cont is still "" on that
        // path.
        if (ut != 2) {
            if (!city2.isEmpty()) {
                cont = city2 + " | ";
            }
            this.nickView.setTextColor(getResources().getColor(R.color.white));
            this.locationStatusView.setText(cont + sign);
            return;
        }
        this.nickView.setTextColor(getResources().getColor(R.color.red));
        this.locationStatusView.setText(cont);
    }

    private void loadMore() {
        if (!this.loading) {
            this.loading = true;
            // Requires at least one post in posts, since an empty list makes this get throw. The
            // last post's "i" value is sent as the cursor for the next page.
            JSONObject lastPost = this.posts.get(this.posts.size() - 1);
            OkHttpUtils.post().url("http://api.forum.example/eask/BBSV2?fn=user").addParams("u", this.userId + "").addParams("l", this.pageSize + "").addParams("i", JsonUtil.optInt(lastPost, "i") + "").build().execute(new JsonCallback() {
                @Override
                public void onResponse(Object response, int id) {
                    handleResponse((JSONObject) response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // On failure, only the flag is reset and hasMore stays unchanged, so the next
                    // scroll to the end retries the same page.
                    UserBbsHomeActivity.this.loading = false;
                }

                public void handleResponse(JSONObject object, int i) {
                    UserBbsHomeActivity.this.loading = false;
                    Logger.logDebugValue("BBSV2?fn=user", object);
                    // A nonzero result from checkResponse leaves posts and hasMore untouched apart
                    // from the reset loading flag.
                    if (ResponseUtil.checkResponse(UserBbsHomeActivity.this, object) == 0) {
                        try {
                            List<JSONObject> userPosts = null;
                            JSONArray postList = JsonUtil.optJSONArray(object, "pl");
                            if (!(postList == null || postList.length() <= 0 || (userPosts = UserBbsHomeActivity.this.parsePosts(postList)) == null || userPosts.size() <= 0)) {
                                // With pageSize 10, a page of 7 posts is appended and marks the
                                // end of the list, while a page of exactly 10 allows one more
                                // request, which may come back empty.
                                if (userPosts.size() < UserBbsHomeActivity.this.pageSize) {
                                    UserBbsHomeActivity.this.hasMore = false;
                                }
                                UserBbsHomeActivity.this.posts.addAll(userPosts);
                                UserBbsHomeActivity.this.adapter.notifyDataSetChanged();
                            }
                            // An absent, empty or unparsable page also ends paging. The adapter is
                            // still notified so that the footer can reflect the new hasMore value.
                            if (userPosts == null || userPosts.size() <= 0) {
                                UserBbsHomeActivity.this.hasMore = false;
                                UserBbsHomeActivity.this.adapter.notifyDataSetChanged();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void loadUserBbs() {
        // Sends no "i" cursor, so the server returns the first page. hasMore is reset first so
        // that a refresh after reaching the end allows paging again.
        this.hasMore = true;
        OkHttpUtils.post().url("http://api.forum.example/eask/BBSV2?fn=user").addParams("u", this.userId + "").addParams("l", this.pageSize + "").build().execute(new JsonCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((JSONObject) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed request always shows the error view and hides the list, the loader and
                // the empty view. It also stops the refresh spinner and ends paging.
                UserBbsHomeActivity.this.swipeToLoadLayout.setRefreshing(false);
                UserBbsHomeActivity.this.ll_loading.setVisibility(8);
                UserBbsHomeActivity.this.ll_wushuju.setVisibility(8);
                UserBbsHomeActivity.this.ll_load_err.setVisibility(0);
                UserBbsHomeActivity.this.swipeToLoadLayout.setVisibility(8);
                UserBbsHomeActivity.this.hasMore = false;
            }

            public void handleResponse(JSONObject object, int i) {
                String city;
                UserBbsHomeActivity.this.swipeToLoadLayout.setRefreshing(false);
                // Clearing posts before parsing makes a refresh replace the list rather than add
                // to it. The list stays cleared even when the response is rejected below.
                UserBbsHomeActivity.this.posts.clear();
                UserBbsHomeActivity.this.ll_loading.setVisibility(8);
                UserBbsHomeActivity.this.ll_load_err.setVisibility(8);
                Logger.logDebugValue("BBSV2?fn=user", object);
                if (ResponseUtil.checkResponse(UserBbsHomeActivity.this, object) == 0) {
                    String url = "http://img.forum.example/";
                    try {
                        UserBbsHomeActivity.this.userInfo.put("n", JsonUtil.optString(object, "n"));
                        UserBbsHomeActivity.this.userInfo.put("s", JsonUtil.optString(object, "s"));
                        String cityPath = JsonUtil.optString(object, "a");
                        if (!cityPath.isEmpty()) {
                            city = AddressFormatter.formatCityName(cityPath);
                        } else {
                            city = cityPath;
                        }
                        UserBbsHomeActivity.this.userInfo.put("a", city);
                        UserBbsHomeActivity.this.userInfo.put("ut", JsonUtil.optInt(object, "ut"));
                        Logger.logDebug(this, "put ut=" + JsonUtil.optInt(object, "ut"));
                        // Only a non-empty image name gets the image host prefix, so a user
                        // without an avatar stores "" rather than a bare prefix.
                        String avatar = JsonUtil.optString(object, "i");
                        if (!avatar.isEmpty()) {
                            avatar = url + avatar;
                        }
                        UserBbsHomeActivity.this.userInfo.put("i", avatar);
                        // Called after every userInfo key has been written, since refreshUserInfo
                        // reads them all.
                        UserBbsHomeActivity.this.refreshUserInfo();
                        List<JSONObject> userPosts = null;
                        JSONArray postList = JsonUtil.optJSONArray(object, "pl");
                        // The list view becomes visible only when at least one post was parsed;
                        // the short-page rule matches the one in loadMore.
                        if (!(postList == null || postList.length() <= 0 || (userPosts = UserBbsHomeActivity.this.parsePosts(postList)) == null || userPosts.size() <= 0)) {
                            if (userPosts.size() < UserBbsHomeActivity.this.pageSize) {
                                UserBbsHomeActivity.this.hasMore = false;
                            }
                            UserBbsHomeActivity.this.swipeToLoadLayout.setVisibility(0);
                            UserBbsHomeActivity.this.ll_wushuju.setVisibility(8);
                            UserBbsHomeActivity.this.posts.addAll(userPosts);
                            UserBbsHomeActivity.this.adapter.notifyDataSetChanged();
                        }
                        // No parsed posts means the empty view is shown instead of the list.
                        // hasMore is left as it is here, which does not matter while the list is
                        // hidden.
                        if (userPosts == null || userPosts.size() <= 0) {
                            UserBbsHomeActivity.this.swipeToLoadLayout.setVisibility(8);
                            UserBbsHomeActivity.this.ll_wushuju.setVisibility(0);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    JsonUtil.optString(object, "error");
                    // A response rejected by checkResponse is shown with the empty view rather
                    // than the error view, which is reserved for transport failures in onError.
                    UserBbsHomeActivity.this.hasMore = false;
                    UserBbsHomeActivity.this.swipeToLoadLayout.setVisibility(8);
                    UserBbsHomeActivity.this.ll_wushuju.setVisibility(0);
                }
            }
        });
    }

    /**
     * Returns null only for a null array. Otherwise it returns one entry per element that parses,
     * rewriting each post's image fields in place; an element that throws is skipped.
     */
    private List<JSONObject> parsePosts(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<JSONObject> posts2 = new ArrayList<>();
        int len = array.length();
        String url = "http://img.forum.example/";
        for (int i = 0; i < len; i++) {
            try {
                JSONObject post = array.getJSONObject(i);
                // For example, a "ui" value of "abc" becomes the image host prefix followed by
                // "abc"; an empty value is left as "".
                String imgName = JsonUtil.optString(post, "ui");
                if (!imgName.isEmpty()) {
                    post.put("ui", url + imgName);
                }
                JSONArray orgImgs = JsonUtil.optJSONArray(post, "imgs");
                if (orgImgs != null) {
                    int ilen = orgImgs.length();
                    JSONArray montage = new JSONArray();
                    for (int j = 0; j < ilen; j++) {
                        // Each original name is turned into a thumbnail URL; "p1" becomes the
                        // image host prefix + "p1_thumb.webp". The new array replaces "imgs", and
                        // a post without "imgs" keeps none.
                        montage.put(url + orgImgs.getString(j) + "_thumb.webp");
                    }
                    post.put("imgs", montage);
                }
                posts2.add(post);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return posts2;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving plays a slide-out to the right, the reverse of the slide-in from the right used
        // when opening the message screen; onLeftButtonClicked below does the same.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    public void onLeftButtonClicked(View view) {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    // Pull-to-refresh reloads the first page.
    @Override
    public void onRefresh() {
        loadUserBbs();
    }

    @Override
    public void onLoadMore() {
        // Ends the swipe layout's loading state at once, because the next page is fetched through
        // EndlessScrollListener rather than here.
        this.swipeToLoadLayout.setLoadingMore(false);
    }

    @Override
    public boolean canLoadMore() {
        // The footer reads this through LoadMoreController; it turns false once a short, empty or
        // failed page has been seen.
        return this.hasMore;
    }
}
