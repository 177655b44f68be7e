/*
 * Shows one expert's detail entry and its comment thread in a pull-to-refresh list, and lets a
 * logged-in user post a comment with text, emoji and an optional image. loadDetail fetches the
 * entry and first page, and bindDetail rebuilds comments with the detail object at index 0.
 * Scrolling then pages through loadMoreComments. Text-only sends post directly, while image sends
 * pass through compressAndUpload and a chained uploadImage. Both paths end in appendLocalComment,
 * which adds the new row locally. The flags loaded, hasMore, loadingMore and submitting, plus the
 * tag on iv_cmt_emoji, coordinate these paths.
 */
package com.telvivia.eask.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.adapter.EmojiPagerAdapter;
import com.telvivia.eask.adapter.ExpertDetailAdapter;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.swipelayoutcontrol.RefreshHeaderView;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.BitmapCompressor;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.ImageUrlFixer;
import com.telvivia.eask.util.ImageUtils;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.LoadingViewUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.PregnancyDateUtils;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ShareHelper;
import com.telvivia.eask.util.TextHelper;
import com.telvivia.eask.util.ToastUtil;
import com.telvivia.eask.util.UCloudUploader;
import com.telvivia.eask.util.WindowUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, refresh and load-more listener, and as the LoadMoreController that the
 * footer view queries.
 */
public class ExpertDetailActivity extends BaseActivity implements OnClickListener, com.aspsine.swipetoloadlayout.OnLoadMoreListener,
        com.aspsine.swipetoloadlayout.OnRefreshListener, LoadMoreController {

    @Bind(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    @Bind(R.id.swipe_target)
    public RecyclerView recyclerview;
    @Bind(R.id.ll_data_main)
    LinearLayout ll_data_main;
    @Bind(R.id.bottom_banner)
    LinearLayout bottom_banner;
    @Bind(R.id.et_input)
    public EmojiconEditText et_input;
    @Bind(R.id.iv_back)
    ImageView iv_back;
    @Bind(R.id.ll_emoji_area)
    public LinearLayout ll_emoji_area;
    @Bind(R.id.ll_progress)
    LinearLayout ll_progress;
    @Bind(R.id.swipe_refresh_header)
    RefreshHeaderView swipe_refresh_header;
    @Bind(R.id.swipe_load_more_footer)
    LoadMoreFooterView swipe_load_more_footer;
    @Bind(R.id.iv_cmt_emoji)
    public ImageView iv_cmt_emoji;
    @Bind(R.id.iv_cmt_camera)
    ImageView iv_cmt_camera;
    @Bind(R.id.viewpager)
    ViewPager viewpager;
    @Bind(R.id.tv_send)
    TextView tv_send;

    /**
     * Adapter over comments. It is given this activity, and every change to comments here is
     * followed by notifyDataSetChanged.
     */
    ExpertDetailAdapter commentAdapter;
    public LinearLayoutManager layoutManager;
    LoginReceiver loginReceiver;
    /**
     * Saved input type of et_input, recorded only on SDK 10 or lower when the screen opens logged
     * out, so that LoginReceiver can put it back.
     */
    int inputTypeBackup;
    /**
     * -1 means no id extra was supplied. In that case onCreate never starts loadDetail and the
     * loading view stays up.
     */
    int expertId = -1;
    PopupWindow sharePopup;

    /**
     * The share fields start empty and are filled by bindDetail. showSharePopup returns early
     * until loaded is true, so they are only used after a successful detail load.
     */
    private String shareUrl = "";
    private String shareTitle = "";
    private String shareSummary = "";
    private String replyImageUrl = "";
    ShareHelper shareHelper = null;

    /**
     * Rows for the adapter. Index 0 is the detail object from the last successful loadDetail,
     * followed by server comments in page order and then comments appended locally after sending.
     */
    public List<JSONObject> comments = new ArrayList<JSONObject>();

    /**
     * After bindDetail this is the same object as comments index 0, so when appendLocalComment
     * increments its count the change also shows in that row.
     */
    public JSONObject expertInfo = new JSONObject();
    // ---------- paging
    public boolean hasMore = true;
    /**
     * Local file path of the image attached to the draft. Empty means no image; that selects the
     * text-only send path and makes onCameraClick open the picker instead of the preview.
     */
    private String imagePath = "";
    /**
     * The comment being replied to, if any. appendLocalComment copies some of its fields into the
     * new comment's tc object, and a successful send clears it.
     */
    public JSONObject replyTo = null;

    /**
     * Set once any comment row exists, by bindDetail or appendLocalComment. Nothing here sets it
     * back to false.
     */
    public boolean hasData = false;

    /**
     * True only after a detail response that passed ResponseUtil.checkResponse. Sharing and
     * sending are refused while it is false.
     */
    private boolean loaded = false;
    /**
     * Prevents overlapping page requests. It is set before a request and cleared in both
     * callbacks.
     */
    private boolean loadingMore = false;
    /**
     * A page shorter than this marks the end of the thread. Example: 10 requested and 7 returned,
     * so hasMore becomes false.
     */
    public final int pageSize = 10;

    /**
     * Both share helpers receive the URL, title and summary filled by bindDetail, plus null for
     * the final argument.
     */
    private void shareToQq() {
        shareHelper.shareToQQWithImage(shareUrl, shareTitle, shareSummary, null);
    }

    /**
     * shareTo is 0 when tapped from tv_weixin and 1 from tv_pyq in showSharePopup.
     */
    private void shareToPlatform(int shareTo) {
        shareHelper.shareWebpageWithThumb(shareTo, shareUrl, shareTitle, shareSummary, null);
    }

    /**
     * Order matters here. ButterKnife.bind must run before any view field is used. The receiver
     * stays registered until onDestroy, so a login made from this screen can undo the keyboard
     * block below. loadDetail starts only after the adapter and listeners exist, so its response
     * has a list to fill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_detail);
        ButterKnife.bind(this);

        setupTranslucentStatusBar();

        loginReceiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telvivia.eask.LOGIN_OK");

        registerReceiver(loginReceiver, intentFilter);

        // Logged-out users get no soft keyboard when et_input gains focus. onInputClick,
        // onCameraClick and toggleEmojiPanel send such users to login instead.
        if (UserSession.token.isEmpty()) {
            // On SDK 10 or lower the keyboard is blocked by switching to TYPE_NULL. The previous
            // type is first saved in inputTypeBackup so LoginReceiver can restore it.
            if (Build.VERSION.SDK_INT <= 10) {
                inputTypeBackup = et_input.getInputType();
                et_input.setInputType(InputType.TYPE_NULL);
            } else {
                getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // setShowSoftInputOnFocus is looked up by reflection and made accessible. Any
                // failure is only logged, leaving just the window's always-hidden soft input mode
                // in force.
                try {
                    Class<EditText> cls = EditText.class;
                    Method setShowSoftInputOnFocus;
                    setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
                            boolean.class);
                    setShowSoftInputOnFocus.setAccessible(true);
                    setShowSoftInputOnFocus.invoke(et_input, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The swipe layout's own load-more is enabled, but onLoadMore ends it at once. The
        // durations of 0 and 1 make that footer cycle near instant. Real paging comes from the
        // scroll listener below.
        commentAdapter = new ExpertDetailAdapter(this);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        swipeToLoadLayout.setLoadMoreEnabled(true);
        swipeToLoadLayout.setLoadMoreCompleteDelayDuration(0);
        swipeToLoadLayout.setDefaultToLoadingMoreScrollingDuration(0);
        swipeToLoadLayout.setLoadMoreCompleteToDefaultScrollingDuration(1);

        // The footer asks this activity, through canLoadMore, whether more can be loaded.
        swipe_load_more_footer.setLoadMoreInteface(this);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerview.setLayoutManager(layoutManager);
        // With no item animator, each notifyDataSetChanged redraws rows without change animations.
        recyclerview.setItemAnimator(null);
        recyclerview.setAdapter(commentAdapter);
        // This listener's onLoadMore drives paging. Repeated calls are harmless because
        // loadMoreComments returns early while a page is loading or when none remain.
        recyclerview.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // State 1 is RecyclerView.SCROLL_STATE_DRAGGING.
                if (newState == 1) { // 手指滚动界面时
                    hideKeyboard();
                }

            }

            @Override
            public void onLoadMore() {
                loadMoreComments();
            }
        });

        // The emoji panel starts hidden, matching the null tag on iv_cmt_emoji that marks keyboard
        // mode.
        ll_emoji_area.setVisibility(View.GONE);
        // The pager adapter writes into et_input. pageCount is read once and reused by the page
        // listener whenever it redraws the dots.
        final EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(this, et_input);
        viewpager.setAdapter(pagerAdapter);
        final int pageCount = pagerAdapter.getPageCount();
        updatePageIndicator(ll_progress, pageCount, 0);

        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                updatePageIndicator(ll_progress, pageCount, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The loading view covers ll_data_main until one of loadDetail's callbacks hides it.
        LoadingViewUtil.showLoading(this, ll_data_main);
        Intent intent = getIntent();
        expertId = intent.getIntExtra("id", -1);

        if (expertId != -1) {
            loadDetail();
        }
        setupInputWatcher();
    }

    /**
     * Swaps the send button background on each edit: the plain drawable when the text is empty,
     * the highlighted one otherwise. Example: typing one character sets round_send_btn_bg_over,
     * and deleting it sets round_send_btn_bg again.
     */
    protected void setupInputWatcher() {
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    tv_send.setBackground(getResources().getDrawable(
                            R.drawable.round_send_btn_bg));
                } else {
                    tv_send.setBackground(getResources().getDrawable(
                            R.drawable.round_send_btn_bg_over));
                }
            }
        });
    }

    /**
     * Fetches the page after the last row. It sends the i field of the final entry in comments as
     * li, with the expert id and a size of 10, and appends the returned pl items.
     */
    private void loadMoreComments() {
        if (loadingMore || !hasMore) {
            return;
        }
        // After bindDetail the list holds at least the detail object. The last entry is therefore
        // the detail object, the newest fetched comment or a locally appended one.
        JSONObject lastComment = comments.get(comments.size() - 1);
        int lastId = lastComment != null ? JsonUtil.optInt(lastComment, "i") : -1;

        // Set before the request so scroll events arriving meanwhile are ignored. Both callbacks
        // clear it.
        loadingMore = true;
        OkHttpUtils.post()//
                .url("http://mobileapi.example/eask/Index?fn=expertComment")//
                .addParams("i", expertId + "")//
                .addParams("t", "0")//
                .addParams("l", "10")//
                .addParams("li", lastId + "")//
                .build()//
                .execute(new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.logDebug("Index?fn=expertComment", e.toString());
                        loadingMore = false;
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        loadingMore = false;
                        Logger.logDebugValue("Index?fn=expertComment", response);
                        // checkResponse returning 0 is the only accepted result. Any other value
                        // shows the server's error text and leaves hasMore unchanged.
                        if (ResponseUtil.checkResponse(ExpertDetailActivity.this, response) == 0) {
                            JSONArray results = JsonUtil.optJSONArray(response, "pl");

                            if (results != null && results.length() > 0) {
                                // This local name shadows the field, so the page is appended
                                // explicitly through ExpertDetailActivity.this.comments.
                                List<JSONObject> comments = ImageUrlFixer.fixImageUrls(results);
                                if (comments != null && comments.size() > 0) {
                                    ExpertDetailActivity.this.comments.addAll(comments);

                                    // A short page ends paging. With pageSize 10, a page of 4 adds
                                    // 4 rows and sets hasMore to false, while a full page of 10
                                    // leaves it true.
                                    if (comments.size() < pageSize) {
                                        hasMore = false;
                                    }
                                } else {
                                    hasMore = false;
                                }
                            } else {
                                hasMore = false;
                            }

                            commentAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(JsonUtil.optString(response, "error"));
                        }
                    }
                });
    }

    /**
     * 更新页面指示符个数.
     */
    private void updatePageIndicator(LinearLayout llPageIndicator, int pageCount,
                                     int currentPosition) {
        // Rebuilds every dot from scratch on each call: pageCount views, 8dp square, with a 6dp
        // right margin. Only the dot at currentPosition uses the current drawable. Example:
        // pageCount 3 and position 1 give normal, current, normal.
        llPageIndicator.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.width = DensityUtil.dipToPx(this, 8);
        params.height = DensityUtil.dipToPx(this, 8);
        params.setMargins(0, 0, DensityUtil.dipToPx(this, 6), 0);
        // All dots share one LayoutParams instance, so changing it later would resize every dot at
        // once.
        for (int i = 0; i < pageCount; i++) {
            View indicatorView = new View(getApplicationContext());
            if (i == currentPosition) {
                indicatorView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.cylcyer_current));
            } else {
                indicatorView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.cylcyer_normal));
            }

            indicatorView.setLayoutParams(params);
            llPageIndicator.addView(indicatorView);
        }
    }

    /**
     * Fetches the detail object and the first page of comments. onCreate and pull-to-refresh both
     * call it, and a successful response replaces the whole list through bindDetail.
     */
    private void loadDetail() {
        OkHttpUtils.post()//
                .url("http://mobileapi.example/eask/Index?fn=expertDetail")//
                .addParams("l", pageSize + "")//
                .addParams("i", expertId + "")//
                .build()//
                .execute(new JsonCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network error the list and input bar are hidden, the error view is
                        // shown and loaded is false, so sharing and sending are refused.
                        loaded = false;
                        LoadingViewUtil.showLoadError(ExpertDetailActivity.this, ll_data_main);
                        LoadingViewUtil.hideLoading(ll_data_main);
                        bottom_banner.setVisibility(View.GONE);
                        swipeToLoadLayout.setVisibility(View.GONE);
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        Logger.logDebugValue("Index?fn=expertDetail", response);
                        // hasMore is reset before bindDetail so a refresh can page again.
                        // bindDetail clears it again if the first page is short.
                        hasMore = true;
                        // Stops the refresh indicator whatever the outcome.
                        swipeToLoadLayout.setRefreshing(false);
                        LoadingViewUtil.hideLoading(ll_data_main);

                        if (ResponseUtil.checkResponse(ExpertDetailActivity.this, response) == 0) {
                            loaded = true;
                            LoadingViewUtil.hideLoadError(ll_data_main);
                            bindDetail(response);
                        } else {
                            loaded = false;
                            LoadingViewUtil.showLoadError(ExpertDetailActivity.this, ll_data_main);
                        }
                        // The list and input bar are shown after any response, whether the server
                        // reported success or an error.
                        swipeToLoadLayout.setVisibility(View.VISIBLE);
                        bottom_banner.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Rebuilds comments from a detail response. It clears the list, derives the share fields from
     * the obj object, puts that object first and then appends the fixed-up pl items.
     */
    private void bindDetail(JSONObject response) {
        // A response that arrives after the activity has begun finishing is ignored.
        if (isFinishing()) {
            return;
        }
        comments.clear();

        JSONObject articleJson = JsonUtil.optJSONObject(response, "obj");
        // The share fields are derived inside a try, so a bad obj only loses sharing data and the
        // list below is still rebuilt.
        try {
            String aTitle = JsonUtil.optString(articleJson, "c");
            shareTitle = JsonUtil.optString(articleJson, "t");
            shareUrl = "http://mobileapi.example/post/expert.html?i="
                    + JsonUtil.optInt(articleJson, "i");
            shareSummary = TextHelper.stripHtml(aTitle);
            // The summary is the HTML-stripped c text cut to 60 characters. A 75-character text
            // keeps its first 60; a 40-character one is unchanged.
            if (shareSummary.length() > 60) {
                shareSummary = shareSummary.substring(0, 60);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The detail object is always row 0, so comment rows begin at index 1.
        comments.add(articleJson);
        expertInfo = articleJson;

        JSONArray results = JsonUtil.optJSONArray(response, "pl");
        if (results != null && results.length() > 0) {
            List<JSONObject> comments = ImageUrlFixer.fixImageUrls(results);

            if (comments != null && comments.size() > 0) {
                // The background colour is set only when at least one comment exists.
                recyclerview.setBackgroundColor(getResources()
                        .getColor(R.color.background));
                hasData = true;
                this.comments.addAll(comments);
                if (comments.size() < pageSize) {
                    hasMore = false;
                }
            } else {
                hasMore = false;
            }
        } else {
            hasMore = false;
        }

        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the soft keyboard for the whole window using the decor view's token, whichever view
     * has focus. peekDecorView returns null before a decor exists, and then nothing happens.
     */
    public void hideKeyboard() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * et_input is focused first because showSoftInput acts on the focused view. SHOW_FORCED keeps
     * the keyboard up until it is hidden explicitly.
     */
    private void showKeyboard() {
        et_input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_input, InputMethodManager.SHOW_FORCED);
    }

    /**
     * The swipe layout's load-more is ended immediately, since comment paging is handled by
     * EndlessScrollListener instead.
     */
    @Override
    public void onLoadMore() {
        swipeToLoadLayout.setLoadingMore(false);
    }

    /**
     * Pull-to-refresh reloads everything, and loadDetail's callbacks stop the refresh indicator.
     */
    @Override
    public void onRefresh() {
        loadDetail();
    }

    /**
     * Always true, so the footer never treats the list as exhausted. hasMore is what actually
     * stops paging.
     */
    @Override
    public boolean canLoadMore() {
        return true;
    }

    /**
     * Also reached from iv_back. It hides the keyboard and plays the left-to-right exit animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideKeyboard();
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Pairs with the registration in onCreate; the receiver is registered once and unregistered
     * once.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginReceiver);
    }

    /**
     * Single dispatcher for the bound clickable views, reached through the debouncing listeners
     * the view binder installs. Any other id falls through to default.
     */
    @Override
    @OnClick({R.id.iv_back, R.id.iv_share, R.id.iv_cmt_emoji, R.id.et_input, R.id.tv_send,
            R.id.iv_cmt_camera,})
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_share:
                showSharePopup();
                break;
            case R.id.iv_cmt_emoji:
                toggleEmojiPanel();
                break;
            case R.id.iv_cmt_camera:
                onCameraClick();
                break;
            case R.id.et_input:
                onInputClick();
                break;
            case R.id.tv_send:
                sendComment();
                break;

            default:
                break;
        }
    }

    /**
     * Dims or restores the whole activity window by setting its alpha. showSharePopup sets 0.9 on
     * opening and 1 on dismiss.
     */
    private void setWindowAlpha(float popAlpha) {
        WindowManager.LayoutParams params = ExpertDetailActivity.this.getWindow().getAttributes();
        params.alpha = popAlpha;
        ExpertDetailActivity.this.getWindow().setAttributes(params);
    }

    /**
     * Does nothing until a detail load has succeeded, because the share fields are empty before
     * that. A new popup is inflated on each call, while the ShareHelper is created once and
     * reused.
     */
    protected void showSharePopup() {
        if (!loaded) {
            return;
        }
        if (null == shareHelper) {
            shareHelper = new ShareHelper(this);
        }

        View vPopupWindow = LayoutInflater.from(this).inflate(R.layout.pop_menu_share_only, null, false);
        sharePopup = new PopupWindow(vPopupWindow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView tv_pyq = (TextView) vPopupWindow.findViewById(R.id.tv_pyq);
        TextView tv_weixin = (TextView) vPopupWindow.findViewById(R.id.tv_weixin);
        TextView tv_qq = (TextView) vPopupWindow.findViewById(R.id.tv_qq);
        TextView tv_cancel = (TextView) vPopupWindow.findViewById(R.id.tv_cancel);

        tv_weixin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToPlatform(0);
                sharePopup.dismiss();
            }
        });

        tv_pyq.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToPlatform(1);
                sharePopup.dismiss();

            }
        });

        tv_qq.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToQq();
                sharePopup.dismiss();
            }
        });

        tv_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });

        // Background, focusable and outside-touchable together let a tap outside or the back key
        // close the popup. Closing it runs the dismiss listener, which restores full alpha.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setFocusable(true);
        sharePopup.setOutsideTouchable(true);

        setWindowAlpha(0.9f);

        sharePopup.setAnimationStyle(R.style.popwin_anim_style);
        // The popup is anchored to the first child of the content view and shown at the bottom of
        // the screen.
        ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Logged-out taps go to login. If the emoji panel is open (tag set), tapping the field closes
     * the panel, restores the emoji icon and brings the keyboard back. In keyboard mode the tap
     * needs no handling here.
     */
    private void onInputClick() {
        if (UserSession.token.isEmpty()) {
            gotoLogin();
        } else {
            if (iv_cmt_emoji.getTag() != null) {
                iv_cmt_emoji.setTag(null);
                ll_emoji_area.setVisibility(View.GONE);
                iv_cmt_emoji.setImageDrawable(getResources().getDrawable(
                        R.drawable.icon_cmt_emoji));
                showKeyboard();
            }
        }
    }

    /**
     * State for choosing an image. cameraImagePath is where the camera app is told to write, and
     * it becomes imagePath only when the capture returns RESULT_OK.
     */
    protected PopupWindow imageSelectPopup;
    private boolean selectingImage = false;
    private String cameraImagePath = "";

    /**
     * With no image attached this opens the picker popup. With one attached it opens
     * CommentImageEditActivity as request 3, and that result can remove the image.
     */
    private void onCameraClick() {
        if (UserSession.token.isEmpty()) {
            gotoLogin();
        } else {
            if (imagePath.isEmpty()) { //非编辑状态
                //进入选图流程
                hideKeyboard();
                showImageSelectPopup();
            } else {
                et_input.clearFocus();
                hideKeyboard();//进入编辑流程

                Intent intent = new Intent(this, CommentImageEditActivity.class);
                intent.putExtra("image", imagePath);
                startActivityForResult(intent, 3);
            }
        }
    }

    /**
     * Offers cancel, camera (request 2) and gallery (request 1). The window is dimmed to 0.7 while
     * the popup shows and restored to 1 on dismiss.
     */
    private void showImageSelectPopup() {
        selectingImage = true;
        hideKeyboard();
        LinearLayout vPopupWindow = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pop_image_select, null, false);
        imageSelectPopup = new PopupWindow(vPopupWindow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        vPopupWindow.findViewById(R.id.ll_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSelectPopup.dismiss();
            }
        });

        vPopupWindow.findViewById(R.id.ll_paizhao).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                imageSelectPopup.dismiss();
            }
        });

        vPopupWindow.findViewById(R.id.ll_select).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImageFromGallery();
                imageSelectPopup.dismiss();
            }
        });

        imageSelectPopup.setBackgroundDrawable(new BitmapDrawable());
        imageSelectPopup.setFocusable(true);
        imageSelectPopup.setOutsideTouchable(true);

        WindowUtils.setAlpha(this, 0.7f);

        ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        imageSelectPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        imageSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowUtils.setAlpha(ExpertDetailActivity.this, 1);
            }
        });
    }

    /**
     * Request code 1. The chosen URI comes back in onActivityResult and is turned into a file path
     * there.
     */
    private void pickImageFromGallery() {
        hideKeyboard();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, null), 1);
    }

    /**
     * The output file is named after the current time in milliseconds and placed in the external
     * storage root; a clock of 12345 would give 12345.jpg.
     */
    private void takePhoto() {
        hideKeyboard();
        cameraImagePath = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg").getAbsolutePath();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // resolveActivity confirms a camera app can handle the intent before launching it. If none
        // can, a toast is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
            startActivityForResult(intent, 2);
        } else {
            ToastUtil.showToast("调用相机失败");
        }
    }

    /**
     * Request codes are 1 for a gallery pick, 2 for a camera capture and 3 for image preview. Each
     * case ends 200 ms later by showing the keyboard in keyboard mode (emoji tag null) or keeping
     * it hidden so the emoji panel stays visible.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // When data is null nothing about the draft changes; only the delayed keyboard
                // handling runs.
                if (data != null) {
                    Uri photoUri = data.getData();
                    Logger.logDebugValue("PHOTO_REQUEST", photoUri);
                    Glide.with(this)
                            .load(photoUri)
                            .centerCrop()
                            .into(iv_cmt_camera);
                    // The camera button shows the picked image as a thumbnail, while imagePath
                    // gets a file path resolved from the URI for later compression.
                    imagePath = ImageUtils.getFilePath(this, photoUri);

                    tv_send.setBackground(getResources().getDrawable(
                            R.drawable.round_send_btn_bg_over));
                }

                // Posted 200 ms later so it runs after onActivityResult returns and the activity
                // has resumed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (iv_cmt_emoji.getTag() == null) {
                            showKeyboard();
                        } else {
                            hideKeyboard();
                        }
                    }
                }, 200);
                break;

            case 2:
                // Only RESULT_OK adopts the capture. The camera wrote to cameraImagePath through
                // EXTRA_OUTPUT, so no data intent is read.
                switch (resultCode) {
                    case RESULT_OK:
                        Glide.with(this)
                                .load(cameraImagePath)
                                .centerCrop()
                                .into(iv_cmt_camera);
                        imagePath = cameraImagePath;
                        tv_send.setBackground(getResources().getDrawable(
                                R.drawable.round_send_btn_bg_over));
                        break;
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (iv_cmt_emoji.getTag() == null) {
                            showKeyboard();
                        } else {
                            hideKeyboard();
                        }
                    }
                }, 200);
                break;
            case 3:
                //评论图片预览
                if (data != null && data.getBooleanExtra("isDel", false)) {//删除图片
                    // Deleting the image restores the camera icon and empties imagePath. The send
                    // button goes back to plain only if the text is also blank.
                    iv_cmt_camera.setImageDrawable(getResources().getDrawable(R.drawable.icon_cmt_camera));
                    imagePath = "";

                    if (et_input.getText().toString().trim().isEmpty()) {
                        tv_send.setBackground(getResources().getDrawable(
                                R.drawable.round_send_btn_bg));
                    }
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (iv_cmt_emoji.getTag() == null) {
                            showKeyboard();
                        } else {
                            hideKeyboard();
                        }
                    }
                }, 200);
                break;
        }

    }

    /**
     * Opens BeforeLoginActivity with isDefault false and logs analytics event 113. LoginReceiver
     * reacts if a LOGIN_OK broadcast follows.
     */
    private void gotoLogin() {
        Intent intent = new Intent(this, BeforeLoginActivity.class);
        intent.putExtra("isDefault", false);
        startActivity(intent);
        AnalyticsHelper.onEvent(this, "113");
    }

    /**
     * The tag on iv_cmt_emoji holds the mode: null is keyboard mode and "emoji" means the panel is
     * open. Each call flips the mode, swapping the panel's visibility, the icon (the keyboard icon
     * while the panel shows) and the soft keyboard.
     */
    private void toggleEmojiPanel() {
        if (UserSession.token.isEmpty()) {
            gotoLogin();
        } else {
            if (iv_cmt_emoji.getTag() == null) {
                hideKeyboard();
                iv_cmt_emoji.setTag("emoji");

                ll_emoji_area.setVisibility(View.VISIBLE);
                iv_cmt_emoji.setImageDrawable(getResources().getDrawable(
                        R.drawable.icon_cmt_keyboard));
            } else {
                iv_cmt_emoji.setTag(null);
                ll_emoji_area.setVisibility(View.GONE);
                iv_cmt_emoji.setImageDrawable(getResources().getDrawable(
                        R.drawable.icon_cmt_emoji));
                showKeyboard();
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread. Runnables posted from network
     * or worker callbacks therefore update the dialog and views on the main thread.
     */
    Handler handler = new Handler();
    /**
     * Blocks a second send while one is in flight. The callbacks that end a send reset it.
     */
    private boolean submitting = false;

    /**
     * Checks run in order: detail loaded, logged in, something to send, no send already running.
     * Text-only drafts are posted directly; drafts with an image go through compressAndUpload,
     * which posts the comment after the uploads.
     */
    private void sendComment() {
        if (!loaded) {
            ToastUtil.showToast(this, "网络请求失败");
            return;
        } else if (UserSession.token.isEmpty()) {
            Intent intent = new Intent(this, BeforeLoginActivity.class);
            intent.putExtra("isDefault", false);
            startActivity(intent);
            AnalyticsHelper.onEvent(this, "113");

            return;
        }

        final String content = et_input.getText().toString().trim();
        // If et_input has a tag, it is sent as ci. A successful send sets the tag to an empty
        // string, so the next send carries no reply id unless the tag is set again.
        Object tag = et_input.getTag();

        // Text is trimmed before this test, so whitespace alone counts as empty. Text or an image
        // is enough: an image with blank text passes.
        if (content.isEmpty() && imagePath.isEmpty()) {
            ToastUtil.showToast("说点什么吧");
            return;
        }

        // Checked after validation, so an empty draft still shows its prompt even while a send is
        // running.
        if (submitting) {
            return;
        }

        final String repliedComment = (tag == null ? "" : tag.toString());

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("发表评论");
        progressDialog.setMessage("正在提交,请稍后...");
        progressDialog.setCancelable(false);
        progressDialog.onStart();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Set only once the dialog is showing. Each callback of this request resets it.
        submitting = true;

        if (imagePath.isEmpty()) {
            OkHttpUtils.post()//
                    .url("http://mobileapi.example/eask/Index?fn=sendExpertComment")//
                    .addParams("i", expertId + "")//
                    .addParams("c", content)//
                    .addParams("ci", repliedComment)//
                    .build()//
                    .execute(new JsonCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            submitting = false;
                            // Error messages go through the handler, and the dialog is dismissed
                            // 500 ms later so the message stays visible briefly.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setMessage("请求服务器失败");
                                }
                            });

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            }, 500);
                        }

                        @Override
                        public void onResponse(JSONObject response, int id) {
                            Logger.logDebugValue("BBS?fn=comment", response);
                            submitting = false;
                            progressDialog.dismiss();

                            if (ResponseUtil.checkResponse(ExpertDetailActivity.this, response) == 0) {
                                // imagePath is still empty on this path, so the local comment has
                                // no image. The response's i and f become the new comment's id and
                                // floor.
                                appendLocalComment(content, imagePath, JsonUtil.optInt(response, "i"), JsonUtil.optInt(response, "f"));

                                // Returns the draft to its starting state: empty text and reply
                                // tag, default hint, no image, plain send button, and keyboard
                                // mode with the emoji panel closed.
                                et_input.setText("");
                                et_input.setTag("");
                                et_input.setHint("我有话说");
                                imagePath = "";
                                tv_send.setBackground(getResources().getDrawable(R.drawable.round_send_btn_bg));

                                replyTo = null;
                                iv_cmt_camera.setImageDrawable(getResources().getDrawable(
                                        R.drawable.icon_cmt_camera));
                                iv_cmt_emoji.setTag(null);
                                iv_cmt_emoji.setImageDrawable(getResources().getDrawable(
                                        R.drawable.icon_cmt_emoji));
                                et_input.requestFocus();
                                ll_emoji_area.setVisibility(View.GONE);
                                hideKeyboard();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.setMessage("发送成功");
                                    }
                                });

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                }, 200);
                            } else {
                                ToastUtil.showToast(JsonUtil.optString(response, "error"));

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                }, 100);
                            }
                        }
                    });
        } else {
            //显示图片上传中
            compressAndUpload(progressDialog, content, repliedComment);
        }
    }

    /**
     * Runs on a new thread. It compresses imagePath into a WEBP file in the upload cache
     * directory, makes a 150x150 thumbnail from that compressed file, and queues both for
     * uploadImage under remote names built from one imageKey. Dialog text changes are posted to
     * handler because this thread is not the main thread.
     */
    private void compressAndUpload(final ProgressDialog progressDialog, final String content, final String repliedComment) {
        progressDialog.setMessage("正在压缩图片，请稍后...");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long current = System.currentTimeMillis();
                    // imageKey is built from the user id, expert id and current time. The remote
                    // names append _big.webp and _thumb.webp to it, and the comment request later
                    // sends imageKey alone.
                    String imageKey = UCloudUploader.expertPath(UserSession.uid, expertId, current);
                    File storage = ImageUtils.getDiskCacheFile(ExpertDetailActivity.this, "upload");

                    if (!storage.exists()) {
                        storage.mkdirs();
                    }

                    List<JSONObject> imageSpecs = new ArrayList<JSONObject>();
                    ExecutorService executor = Executors.newCachedThreadPool();

                    // imagePath is read once here. The local file is named after the clock, so a
                    // clock of 12345 gives 12345_0.webp.
                    String currentPath = imagePath;
                    String localPath = storage.getAbsolutePath() + "/" + current + "_0.webp";
                    BitmapCompressor compressor = new BitmapCompressor();
                    byte[] webpData = compressor.compressToBytes(currentPath, 480, 800, 100, Bitmap.CompressFormat.WEBP);

                    compressor.writeBytes(new File(localPath), webpData);
                    String ucloudPath = imageKey + "_big.webp";
                    JSONObject imageSpec = new JSONObject();
                    imageSpec.put("local", localPath);
                    imageSpec.put("ucloud", ucloudPath);
                    imageSpecs.add(imageSpec);

                    // the thumbnail is made from the compressed image
                    String thumbPath = storage.getAbsolutePath() + "/" + current + "_0_thumb.webp";
                    // extractThumbnail scales and center-crops to exactly 150x150, and the bitmap
                    // is recycled once it has been written.
                    Bitmap bitmap = ThumbnailUtils.extractThumbnail(compressor.decodeBitmap(localPath), 150, 150);
                    compressor.saveAsWebp(thumbPath, bitmap);
                    bitmap.recycle();

                    ucloudPath = imageKey + "_thumb.webp";
                    imageSpec = new JSONObject();
                    imageSpec.put("local", thumbPath);
                    imageSpec.put("ucloud", ucloudPath);
                    imageSpecs.add(imageSpec);

                    // At this point the list holds the big image and the thumbnail, so the chain
                    // starts at index 0.
                    if (imageSpecs.size() > 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setMessage("正在上传图片");
                            }
                        });

                        // uploadImage starts on this worker thread; later steps continue from the
                        // upload callbacks.
                        uploadImage(imageSpecs, 0, progressDialog, content, repliedComment, imageKey);
                    }

                    executor.shutdown();
                } catch (Exception e) {
                    submitting = false;
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("压缩图片失败!");
                        }
                    });

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 500);
                }
            }
        }).start();
    }

    /**
     * Uploads imageSpecs one at a time through recursion: each success deletes its local file and
     * calls this method with the next index. When the index reaches the list size, the comment is
     * posted with img set to imageKey. Example: two specs go through index 0 (big) and 1 (thumb),
     * then index 2 >= 2 triggers the post.
     */
    public void uploadImage(final List<JSONObject> imageSpecs, final int indexToUpload, final ProgressDialog progressDialog, final String content, final String repliedComment, final String imageKey) {
        final int total = imageSpecs.size();

        if (total <= indexToUpload) {
            //上传完成, 发送评论
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage("正在提交评论，请稍后...");
                }
            });

            OkHttpUtils.post()//
                    .url("http://mobileapi.example/eask/Index?fn=sendExpertComment")//
                    .addParams("i", expertId + "")//
                    .addParams("c", content)//
                    .addParams("ci", repliedComment)//
                    .addParams("img", imageKey)//
                    .build()//
                    .execute(new JsonCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            submitting = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setMessage("发表评论失败");
                                }
                            });

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            }, 500);
                        }

                        @Override
                        public void onResponse(final JSONObject response, int id) {
                            Logger.logDebugValue(this, response);
                            submitting = false;

                            // The local comment and the draft reset are posted to the handler so
                            // they run on the main thread. The local row's image is the
                            // thumbnail's remote address built from imageKey, since the local file
                            // has already been deleted.
                            if (ResponseUtil.checkResponse(ExpertDetailActivity.this, response) == 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        appendLocalComment(content, "http://files.example/" + imageKey + "_thumb.webp", JsonUtil.optInt(response, "i"), JsonUtil.optInt(response, "f"));
                                        progressDialog.setMessage("发表评论成功");

                                        et_input.setText("");
                                        et_input.setTag("");
                                        et_input.setHint("我有话说");
                                        imagePath = "";
                                        tv_send.setBackground(getResources().getDrawable(R.drawable.round_send_btn_bg));
                                        replyTo = null;
                                        iv_cmt_emoji.setTag(null);
                                        iv_cmt_emoji.setImageDrawable(getResources().getDrawable(R.drawable.icon_cmt_emoji));
                                        et_input.requestFocus();
                                        ll_emoji_area.setVisibility(View.GONE);
                                        hideKeyboard();
                                        iv_cmt_camera.setImageDrawable(getResources().getDrawable(
                                                R.drawable.icon_cmt_camera));
                                    }
                                });

                                // Dismissed 200 ms after success so the success message is seen
                                // briefly; hideKeyboard is repeated at that point.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        hideKeyboard();
                                    }
                                }, 200);
                            } else {
                                ToastUtil.showToast(JsonUtil.optString(response, "error"));
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                }, 100);
                            }
                        }
                    });

        } else {
            try {
                JSONObject imageSpec = imageSpecs.get(indexToUpload);
                final File file = new File(imageSpec.getString("local"));
                final String remotePath = imageSpec.getString("ucloud");
                if (file.exists()) {
                    // Both files are sent as image/webp, each to the remote path stored under the
                    // spec's ucloud key.
                    UCloudUploader.uploadFile(file, remotePath, "image/webp", new cn.upload.sdk.UploadCallback() {
                        @Override
                        public void onProgress(long count) {
                        }

                        @Override
                        public void onSuccess(JSONObject ret) {
                            //上传成功 继续下一个上传
                            try {
                                // The local copy is deleted once uploaded. A failed delete is only
                                // logged and the chain continues.
                                file.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            uploadImage(imageSpecs, indexToUpload + 1, progressDialog, content, repliedComment, imageKey);
                        }

                        @Override
                        public void onFailure(JSONObject ret) {//上传失败
                            // A failed upload stops the chain: later specs are not tried and no
                            // comment is posted.
                            submitting = false;
                            Logger.logDebug(this, "upload fail " + remotePath + "," + file.getName() + "\n" + ret.toString());

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setMessage("上传图片失败...");
                                }
                            });

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            }, 500);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Undoes the keyboard block that onCreate applies when the screen opens logged out. On SDK 10
     * or lower it restores the saved input type; otherwise it re-enables setShowSoftInputOnFocus
     * by reflection. It is registered in onCreate whatever the login state.
     */
    class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.telvivia.eask.LOGIN_OK".equals(intent.getAction())) {
                if (Build.VERSION.SDK_INT <= 10) {
                    int lastInputType = ExpertDetailActivity.this.et_input.getInputType();
                    if (inputTypeBackup != lastInputType) {
                        ExpertDetailActivity.this.et_input.setInputType(inputTypeBackup);
                    }
                } else {
                    getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    try {
                        Class<EditText> cls = EditText.class;
                        Method setShowSoftInputOnFocus = null;
                        setShowSoftInputOnFocus = cls.getMethod(
                                "setShowSoftInputOnFocus", boolean.class);
                        setShowSoftInputOnFocus.setAccessible(true);
                        setShowSoftInputOnFocus.invoke(et_input, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds a comment row: i is the id, ud/un/ui come from the session, us is the status text, c
     * the text, img the image, t today's date as MM/dd and f the floor. It appends the row to
     * comments, raises the detail object's cn count and scrolls to the new last row.
     */
    private void appendLocalComment(String content, final String imagePath, int id, int floor) {
        try {
            if (expertInfo != null) {//增加评论数量
                // optInt reads the current count, so 4 becomes 5. expertInfo is the row-0 object,
                // so the detail row shows the new count.
                int commentNum = JsonUtil.optInt(expertInfo, "cn");
                expertInfo.put("cn", commentNum + 1);
            }

            JSONObject comment = new JSONObject();
            comment.put("s", 0);
            comment.put("i", id);
            comment.put("ud", UserSession.uid);
            comment.put("un", UserSession.nick);
            comment.put("ui", UserSession.image);
            comment.put("us", PregnancyDateUtils.getStatusText(UserSession.userType, UserSession.babyBirth));
            comment.put("c", content);
            Logger.logDebug("processComment", imagePath);
            comment.put("img", imagePath);
            comment.put("t", PregnancyDateUtils.formatDate(new Date(), "MM/dd"));
            comment.put("f", floor);

            // Snapshot of the replied-to comment's name, avatar, status, text and floor under tc.
            // Both send paths clear replyTo after this call succeeds.
            if (replyTo != null) {
                JSONObject replyToObject = new JSONObject();
                replyToObject.put("un", JsonUtil.optString(replyTo, "un"));
                replyToObject.put("ui", JsonUtil.optString(replyTo, "ui"));
                replyToObject.put("us", JsonUtil.optString(replyTo, "us"));
                replyToObject.put("c", JsonUtil.optString(replyTo, "c"));
                replyToObject.put("f", JsonUtil.optInt(replyTo, "f"));
                comment.put("tc", replyToObject);
            }

            comments.add(comment);
            hasData = true;
            commentAdapter.notifyDataSetChanged();

            // Scrolls to the index where the new comment was appended. With the detail row and 3
            // comments, the list grows to 5 and the new row is at index 4.
            recyclerview.scrollToPosition(comments.size() - 1);
            recyclerview.setBackgroundColor(getResources().getColor(R.color.background));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
