/*
 * Shows one forum thread with its comments and lets the user reply with text, emoji or a single
 * image, and share, favorite or report the thread. loadDetail fetches the thread and the first
 * page and rebuilds the shared comments list with the thread object at index 0 and comments after
 * it; loadComments appends later pages, using the last entry's "i" as a cursor, until hasMore
 * turns false, and the adapter renders that list. Replies go through submitComment, either
 * straight to the comment request or through compressAndUpload and uploadImages, and appendComment
 * then adds the new entry locally. Most actions first require detailLoaded, a login token and a
 * thread "s" value of 1.
 */
package com.telvivia.eask.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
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
import com.telvivia.eask.adapter.EmojiPagerAdapter;
import com.telvivia.eask.adapter.ThreadDetailAdapter;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.callback.BenefitDetailCallback;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.swipelayoutcontrol.RefreshHeaderView;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.BitmapCompressor;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.ImageUtils;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.PregnancyDateUtils;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ShareHelper;
import com.telvivia.eask.util.TextHelper;
import com.telvivia.eask.util.ToastUtil;
import com.telvivia.eask.util.TouchAreaUtil;
import com.telvivia.eask.util.UCloudUploader;
import com.telvivia.eask.util.WindowUtils;
import com.telvivia.eask.R;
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

public class ThreadDetailActivity extends BaseActivity implements com.aspsine.swipetoloadlayout.OnRefreshListener,
    com.aspsine.swipetoloadlayout.OnLoadMoreListener, LoadMoreController {
  /**
   * Reset in onCreate and read in onBackPressed, where the milliseconds since then are sent as the
   * "t" value of the log request.
   */
  private Long startTime = System.currentTimeMillis();
  @Bind(R.id.swipeToLoadLayout)
  SwipeToLoadLayout swipeToLoadLayout;
  @Bind(R.id.swipe_refresh_header)
  RefreshHeaderView swipe_refresh_header;
  @Bind(R.id.swipe_load_more_footer)
  LoadMoreFooterView swipe_load_more_footer;

  @Bind(R.id.swipe_target)
  public RecyclerView recyclerview;

  ThreadDetailAdapter adapter;

  @Bind(R.id.et_input)
  public EmojiconEditText et_input;

  @Bind(R.id.iv_back)
  ImageView iv_back;

  @Bind(R.id.ll_left)
  LinearLayout ll_left;

  @Bind(R.id.activity_bbs_detail)
  LinearLayout activity_bbs_detail;

  @Bind(R.id.iv_cmt_emoji)
  public ImageView iv_cmt_emoji;

  @Bind(R.id.iv_cmt_camera)
  ImageView iv_cmt_camera;

  @Bind(R.id.viewpager)
  ViewPager viewpager;

  @Bind(R.id.ll_emoji_area)
  public LinearLayout ll_emoji_area;

  @Bind(R.id.ll_progress)
  LinearLayout ll_progress;

  @Bind(R.id.tv_louzhu)
  TextView tv_louzhu;

  @Bind(R.id.ll_loading)
  LinearLayout ll_loading;

  @Bind(R.id.bottom_banner)
  LinearLayout bottom_banner;

  @Bind(R.id.gif_loading)
  GifView gif_loading;

  @Bind(R.id.ll_wushuju)
  LinearLayout ll_wushuju;

  @Bind(R.id.tv_send)
  TextView tv_send;

  PopupWindow imageSelectPopup;
  PopupWindow menuPopup;
  public LinearLayoutManager layoutManager;

  /**
   * Sent as "l" in both the detail and the page request. A page with fewer parsed items than this
   * ends paging: with 10, a reply of 7 comments sets hasMore to false.
   */
  public int pageSize = 10;
  /**
   * threadUrl, threadContent and firstImageUrl are filled by parseThread and read only by the
   * copy-link and share actions.
   */
  private String threadUrl = "";
  private String threadContent = "";
  private String firstImageUrl = "";
  /**
   * After a successful loadDetail, index 0 holds the threadDetail object itself and the comments
   * follow in server order; appendComment adds local entries at the end.
   */
  public List<JSONObject> comments = new ArrayList<JSONObject>();
  /**
   * Replaced by parseThread on each successful detail load. Its "s" value gates input, image,
   * emoji, menu, submit and favorite; "cn", "if" and "fav" are also changed locally after a reply
   * or a favorite change.
   */
  public JSONObject threadDetail = new JSONObject();
  /**
   * Read by canLoadMore and loadComments. loadDetail sets it true on success and lowers it when a
   * page is short or empty; failures and appendComment set it false.
   */
  public boolean hasMore = true;
  /**
   * Stays -1 when the intent has no "threadId" extra, and then onCreate never requests the detail.
   */
  public int threadId = -1;
  /**
   * Either 0 or 1, flipped by toggleOnlyLandlord and sent as "a" in both the detail and the page
   * request.
   */
  private int onlyLandlord = 0;
  boolean showKeyboardOnLoad = false;
  /**
   * Local path of the attached image; an empty string means no image. It decides what the camera
   * button does and whether submitComment goes through compressAndUpload.
   */
  private String imagePath = "";
  /**
   * When non-null, appendComment copies its "un", "ui", "us", "c" and "f" into the "tc" object of
   * the new local entry; both submit paths clear it after appendComment has read it.
   */
  public JSONObject quotedComment = null;
  /**
   * With shareWithCustomText set, a non-empty shareText replaces shareTitle and the share goes out
   * without an image. parseThread fills shareText from "tt".
   */
  public boolean shareWithCustomText = false;
  public String shareText = "";

  /**
   * Read from the "from" extra and sent as "t" in the detail request only; the page request always
   * sends "0".
   */
  private int fromSource = -1;


  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setContentView must come before ButterKnife.bind, because binding looks each view up in the
    // inflated layout.
    setContentView(R.layout.activity_bbs_detail);
    startTime = System.currentTimeMillis();
    ButterKnife.bind(ThreadDetailActivity.this);

    // Registered here and unregistered in onDestroy. When the login broadcast arrives, the
    // receiver turns soft input back on.
    loginReceiver = new LoginReceiver();
    IntentFilter mIntentFilter = new IntentFilter();
    mIntentFilter.addAction("com.telvivia.eask.LOGIN_OK");
    registerReceiver(loginReceiver, mIntentFilter);

    // Without a token the keyboard is kept from opening, so tapping the input runs onInputClicked,
    // which opens the login screen instead of letting the user type.
    if (UserSession.token.isEmpty()) {
      disableSoftInput();
    }

    setupTranslucentStatusBar();
    // Enlarges the back button's touch area by 15dp on every side.
    int padding = DensityUtil.dpToPx(15.0F);
    TouchAreaUtil.setExpandedTouchArea(iv_back, padding, padding, padding, padding);

    // The emoji panel starts hidden. A null tag on iv_cmt_emoji means hidden throughout this
    // class, and toggleEmojiPanel sets the tag to "emoji" when it opens the panel.
    ll_emoji_area.setVisibility(View.GONE);
    EmojiPagerAdapter emojiAdapter = new EmojiPagerAdapter(ThreadDetailActivity.this, et_input);
    viewpager.setAdapter(emojiAdapter);
    // Final so the page listener can capture it; every page change redraws all the dots with the
    // new page highlighted.
    final int pageCount = emojiAdapter.getPageCount();
    updatePageDots(ll_progress, pageCount, 0);
    viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {

      }

      @Override
      public void onPageSelected(int paramInt) {
        updatePageDots(ll_progress, pageCount, paramInt);
      }

      @Override
      public void onPageScrollStateChanged(int paramInt) {
      }
    });

    fromSource = getIntent().getIntExtra("from", -1);
    Intent intent = getIntent();
    adapter = new ThreadDetailAdapter(this);
    swipeToLoadLayout.setOnRefreshListener(this);
    swipeToLoadLayout.setOnLoadMoreListener(this);
    // The near-zero load-more durations make the footer return to rest at once. onLoadMore only
    // ends the loading state, because pages are actually fetched by the EndlessScrollListener
    // below.
    swipeToLoadLayout.setLoadMoreEnabled(true);
    swipeToLoadLayout.setLoadMoreCompleteDelayDuration(0);
    swipeToLoadLayout.setDefaultToLoadingMoreScrollingDuration(0);
    swipeToLoadLayout.setLoadMoreCompleteToDefaultScrollingDuration(1);
    // The footer asks this class, as LoadMoreController, whether more can load, and canLoadMore
    // answers with hasMore.
    swipe_load_more_footer.setLoadMoreInteface(this);
    layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerview.setLayoutManager(layoutManager);
    recyclerview.setItemAnimator(new DefaultItemAnimator());
    recyclerview.setAdapter(adapter);
    // The scroll listener calls loadComments when the list nears its end and hides the keyboard
    // once the user starts dragging.
    recyclerview.setOnScrollListener(new EndlessScrollListener(layoutManager) {
      @Override
      public void onLoadMore() {
        loadComments();
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
          hideKeyboard();
        }
      }
    });

    // Gives the loading animation a centered 70dp square.
    int wh = DensityUtil.dpToPx(ThreadDetailActivity.this, 70.0F);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.CENTER;
    layoutParams.width = wh;
    layoutParams.height = wh;
    gif_loading.setGifImage(R.drawable.gif_loading);
    gif_loading.setDisplaySize(wh, wh);
    gif_loading.play();
    gif_loading.setLayoutParams(layoutParams);

    threadId = intent.getIntExtra("threadId", -1);
    if (threadId != -1) {
      // Posts the first load 100ms later with focusInput true, so only this load may open the
      // keyboard. Because the task runs after onCreate returns, showKeyboardOnLoad, which is read
      // below, is already set when the response handler checks it.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          loadDetail(true);
        }
      }, 100);
    }
    showKeyboardOnLoad = intent.getBooleanExtra("isShowKeybord", false);
    setupInputWatcher();
  }

  /**
   * Switches the send button's background by whether the text is empty. Attaching or removing an
   * image sets the same two backgrounds in onActivityResult.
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
        String content = s.toString();
        if (content.isEmpty()) {
          tv_send.setBackground(getResources().getDrawable(R.drawable.round_send_btn_bg));
        } else {
          tv_send.setBackground(getResources().getDrawable(R.drawable.round_send_btn_bg_over));
        }
      }
    });
  }

  /**
   * True once the current detail load or a local reply has produced at least one comment after the
   * thread entry; loadDetail resets it to false.
   */
  public boolean commentsLoaded = false;
  /**
   * Stops overlapping page requests when the scroll listener fires several times before a reply
   * arrives; both callbacks clear it.
   */
  private boolean loadingComments = false;

  /**
   * Expects comments to hold at least the thread entry, and sends the "i" of the last entry as the
   * "li" cursor for the next page.
   */
  private void loadComments() {
    if (loadingComments) {
      return;
    }
    if (!hasMore) {
      // With nothing more to fetch, it only re-renders the list and sends no request.
      adapter.notifyDataSetChanged();
    } else {
      JSONObject lastComment = comments.get(comments.size() - 1);
      int lastId = -1;
      if (lastComment != null) {
        lastId = JsonUtil.optInt(lastComment, "i");
      }
      loadingComments = true;
      OkHttpUtils.post().url("http://api.forum.example/eask/BBSV2?fn=commentlist").addParams("a", "" + onlyLandlord)
          .addParams("i", "" + threadId).addParams("t", "" + "0").addParams("l", "" + pageSize)
          .addParams("li", "" + lastId).build().execute(new JsonCallback() {

        @Override
        public void onResponse(Object response, int id) {
          handleResponse((JSONObject) response, id);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
          Logger.logDebug("BBSV2?fn=commentlist", e.toString());
          loadingComments = false;
          adapter.notifyDataSetChanged();
        }

        public void handleResponse(JSONObject response, int id) {
          loadingComments = false;
          Logger.logDebugValue("BBSV2?fn=commentlist", response);
          // Status 0 means success. On any other status only the server's "error" text is shown
          // and hasMore is left as it was, so a later scroll asks for the same page again.
          int status = ResponseUtil.checkResponse(ThreadDetailActivity.this, response);
          if (status == 0) {
            JSONArray list = JsonUtil.optJSONArray(response, "comment");
            if (list != null && list.length() > 0) {
              Logger.logDebugValue("BBSV2?fn=commentlist", list.length());
              List<JSONObject> data = parseComments(list);
              if (data != null && data.size() > 0) {
                comments.addAll(data);
                // A short page is the last one: with pageSize 10, receiving 4 items appends them
                // and sets hasMore to false.
                if (data.size() < pageSize) {
                  hasMore = false;
                }
              } else {
                hasMore = false;
              }
            } else {
              hasMore = false;
            }
            adapter.notifyDataSetChanged();
          } else {
            ToastUtil.showToast(JsonUtil.optString(response, "error"));
          }
        }
      });
    }
  }

  /**
   * Removes and rebuilds every dot on each call. For pageCount 3 and current 1 it adds three 8dp
   * dots with 6dp right margins, the second one highlighted; all dots share one LayoutParams
   * object.
   */
  private void updatePageDots(LinearLayout container, int pageCount, int current) {
    container.removeAllViews();
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.width = DensityUtil.dpToPx(this, 8.0F);
    layoutParams.height = DensityUtil.dpToPx(this, 8.0F);
    layoutParams.setMargins(0, 0, DensityUtil.dpToPx(this, 6.0F), 0);
    for (int i = 0; i < pageCount; i++) {
      View view = new View(getApplicationContext());
      if (i == current) {
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.cylcyer_current));
      } else {
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.cylcyer_normal));
      }
      view.setLayoutParams(layoutParams);
      container.addView(view);
    }
  }

  /**
   * Pull-to-refresh reloads the thread and the first page with focusInput false, so the keyboard
   * is never opened by a refresh.
   */
  @Override
  public void onRefresh() {
    loadDetail(false);
  }

  /**
   * Sets commentsLoaded to false, shows the loading view and paints the list white; the list turns
   * to the background color only when comments arrive. On success the comments list is cleared and
   * rebuilt from the response.
   */
  private void loadDetail(final boolean focusInput) {
    commentsLoaded = false;
    ll_loading.setVisibility(View.VISIBLE);
    ll_wushuju.setVisibility(View.GONE);
    recyclerview.setBackgroundColor(getResources().getColor(R.color.white));
    OkHttpUtils.post().url("http://api.forum.example/eask/BBSV2?fn=detail").addParams("a", "" + onlyLandlord)
        .addParams("i", "" + threadId).addParams("l", "" + pageSize).addParams("t", "" + fromSource).build()
        .execute(new JsonCallback() {
          @Override
          public void onResponse(Object response, int id) {
            handleResponse((JSONObject) response, id);
          }

          @Override
          public void onError(Call call, Exception e, int id) {
            // On a network failure the list and the bottom input bar are hidden, the empty-state
            // view is shown and detailLoaded is set to false, which blocks submitComment,
            // showMenuPopup and toggleOnlyLandlord.
            swipeToLoadLayout.setRefreshing(false);
            ll_loading.setVisibility(View.GONE);
            swipeToLoadLayout.setVisibility(View.GONE);
            bottom_banner.setVisibility(View.GONE);
            hasMore = false;
            ll_wushuju.setVisibility(View.VISIBLE);
            detailLoaded = false;
          }

          public void handleResponse(JSONObject response, int id) {
            // hasMore starts true for every response and is lowered by the page checks further
            // down.
            hasMore = true;
            swipeToLoadLayout.setVisibility(View.VISIBLE);
            bottom_banner.setVisibility(View.VISIBLE);
            ll_loading.setVisibility(View.GONE);
            ll_wushuju.setVisibility(View.GONE);
            swipeToLoadLayout.setRefreshing(false);
            // Opens the keyboard 500ms after the response, only on the first load and only when
            // the intent asked for it.
            if (focusInput && showKeyboardOnLoad) {
              handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  et_input.requestFocus();
                  showKeyboard();
                }
              }, 500);
            }

            Logger.logDebugValue("BBSV2?fn=detail", response);
            int status = ResponseUtil.checkResponse(ThreadDetailActivity.this, response);
            if (status == 0) {
              detailLoaded = true;
              // Clearing first keeps a refresh or a filter change from leaving the old entries in
              // the list.
              comments.clear();
              threadDetail = parseThread(response);
              int statusVal = JsonUtil.optInt(threadDetail, "s");
              shareTitle = JsonUtil.optString(threadDetail, "tt");
              // A thread whose "s" is not 1 cannot take replies, so the keyboard is kept from
              // opening.
              if (statusVal != 1) {
                disableSoftInput();
              }
              // The thread object goes in at index 0, ahead of the comments. updateFavView relies
              // on this, writing "fav" through comments.get(0) onto this same object.
              comments.add(threadDetail);
              JSONArray list = JsonUtil.optJSONArray(response, "comment");
              if (list != null && list.length() > 0) {
                List<JSONObject> data = parseComments(list);
                if (data != null && data.size() > 0) {
                  recyclerview.setBackgroundColor(getResources().getColor(R.color.background));
                  commentsLoaded = true;
                  comments.addAll(data);
                  if (data.size() < pageSize) {
                    hasMore = false;
                  }
                } else {
                  hasMore = false;
                }
              } else {
                hasMore = false;
              }
              adapter.notifyDataSetChanged();
            } else {
              detailLoaded = false;
              hasMore = false;
              ToastUtil.showToast(JsonUtil.optString(response, "error"));
            }
          }
        });
  }

  /**
   * Modifies each item in place: a non-empty "ui" gets the file-server prefix, and a non-empty
   * "img" gets the prefix plus "_thumb.webp", so "img" "abc" becomes prefix + "abc_thumb.webp";
   * the nested "tc" object is rewritten the same way. An entry that throws is logged and skipped,
   * so the result can be shorter than the array and may count as a short page.
   */
  private List<JSONObject> parseComments(JSONArray response) {
    List<JSONObject> data = new ArrayList<JSONObject>();
    int count = response.length();
    for (int i = 0; i < count; i++) {
      try {
        JSONObject item = response.getJSONObject(i);
        String ui = JsonUtil.optString(item, "ui");
        if (!ui.isEmpty())
          item.put("ui", "http://files.example/" + ui);
        String image = JsonUtil.optString(item, "img");
        if (!image.isEmpty())
          item.put("img", "http://files.example/" + image + "_thumb.webp");
        JSONObject tc = JsonUtil.optJSONObject(item, "tc");
        if (tc != null) {
          String tcui = JsonUtil.optString(tc, "ui");
          if (!tcui.isEmpty()) {
            tc.put("ui", "http://files.example/" + tcui);
          }
          String tcimage = JsonUtil.optString(tc, "img");
          if (!tcimage.isEmpty()) {
            tc.put("img", "http://files.example/" + tcimage + "_thumb.webp");
          }
          item.put("tc", tc);
        }

        data.add(item);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return data;
  }

  /**
   * Besides building the thread object, it sets threadUrl, threadContent, shareText and
   * firstImageUrl and rewrites "ui" and "imgs" inside response itself. For "imgs" ["a","b"], the
   * first element gives firstImageUrl = prefix + "a_thumb.webp". If anything throws, the result
   * may still be the empty object created at the start.
   */
  private JSONObject parseThread(JSONObject response) {
    JSONObject obj = new JSONObject();
    try {
      threadUrl = JsonUtil.optString(response, "u");
      threadContent = JsonUtil.optString(response, "c");
      String ui = JsonUtil.optString(response, "ui");
      shareText = JsonUtil.optString(response, "tt");
      if (!ui.isEmpty())
        response.put("ui", "http://files.example/" + ui);
      JSONArray images = JsonUtil.optJSONArray(response, "imgs");
      if (images != null) {
        int count = images.length();
        JSONArray array = new JSONArray();
        for (int i = 0; i < count; i++) {
          String image = "http://files.example/" + images.getString(i) + "_thumb.webp";
          array.put(image);
          if (i == 0)
            firstImageUrl = image;
        }
        response.put("imgs", array);
      }
      // Copies the response through its string form and drops "comment", so the thread entry does
      // not carry the comment array that is added to the list separately.
      obj = new JSONObject(response.toString());
      obj.remove("comment");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return obj;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Matches the registerReceiver call in onCreate.
    unregisterReceiver(loginReceiver);
    hideKeyboard();
  }

  LoginReceiver loginReceiver;

  class LoginReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context arg0, Intent arg1) {
      if ("com.telvivia.eask.LOGIN_OK".equals(arg1.getAction())) {
        enableSoftInput();
      }
    }
  }

  /**
   * Pages are fetched by the scroll listener, so this only ends the layout's loading-more state.
   */
  @Override
  public void onLoadMore() {
    swipeToLoadLayout.setLoadingMore(false);
  }

  /**
   * Written and read only on the old-API branch of disableSoftInput and enableSoftInput.
   */
  int savedInputType;

  @Override
  public void onBackPressed() {
    finish();
    hideKeyboard();
    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    // Time in milliseconds since onCreate: a page opened 42000ms before the back press sends "t"
    // as 42000 with the thread id as "i". Any exception while building the request is only
    // printed.
    long elapsed = System.currentTimeMillis() - startTime;
    try {
      OkHttpUtils.post().url("http://api.forum.example/eask/BBSV2?fn=log").addParams("i", "" + threadId)
          .addParams("t", "" + elapsed).build().execute(new BenefitDetailCallback());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The listed ids are the same ones the ViewBinder hooks up, and every click is routed by view
   * id.
   */
  @OnClick({R.id.iv_back, R.id.tv_send, R.id.iv_menu, R.id.iv_cmt_camera, R.id.iv_cmt_emoji, R.id.et_input,
      R.id.tv_louzhu})
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.iv_back:
      onBackPressed();
      break;
    case R.id.tv_louzhu:
      toggleOnlyLandlord();
      break;
    case R.id.iv_menu:
      showMenuPopup();
      break;
    case R.id.iv_cmt_camera:
      onCameraClicked();
      break;
    case R.id.iv_cmt_emoji:
      toggleEmojiPanel();
      break;
    case R.id.et_input:
      onInputClicked();
      break;
    case R.id.tv_send:
      submitComment();
      break;
    }
  }

  /**
   * Without a token the tap opens login. If "s" is not 1, the status message is shown instead. If
   * the emoji panel is open, it is closed and the keyboard is shown; otherwise nothing more
   * happens here.
   */
  private void onInputClicked() {
    if (UserSession.token.isEmpty()) {
      openLogin();
    } else {
      int status = JsonUtil.optInt(threadDetail, "s");
      if (status != 1) {
        ToastUtil.showToast(this, getStatusMessage(status));
      } else {
        Object tag = iv_cmt_emoji.getTag();
        if (tag != null) {
          iv_cmt_emoji.setTag(null);
          ll_emoji_area.setVisibility(View.GONE);
          iv_cmt_emoji.setImageDrawable(getResources().getDrawable(R.drawable.icon_cmt_emoji));
          showKeyboard();
        }
      }
    }
  }

  /**
   * Does nothing until a detail load has succeeded. It flips onlyLandlord between 0 and 1,
   * restyles the button, hides the list behind the loading view and reloads 200ms later with the
   * new "a" value.
   */
  private void toggleOnlyLandlord() {
    if (detailLoaded) {
      if (onlyLandlord == 0) {
        onlyLandlord = 1;
        tv_louzhu.setBackground(getResources().getDrawable(R.drawable.round_louzhu_select));
        tv_louzhu.setTextColor(getResources().getColor(R.color.colorPrimary));
        ToastUtil.showToast("只看楼主");
      } else {
        onlyLandlord = 0;
        tv_louzhu.setBackground(getResources().getDrawable(R.drawable.round_louzhu));
        tv_louzhu.setTextColor(getResources().getColor(R.color.white));
        ToastUtil.showToast("查看全部");
      }
      ll_loading.setVisibility(View.VISIBLE);
      swipeToLoadLayout.setVisibility(View.GONE);
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          loadDetail(false);
        }
      }, 200);
      AnalyticsHelper.onEvent(this, "69");
    }
  }

  /**
   * Created with the activity on the main thread, so every task posted to it runs where views may
   * be changed; the background upload thread relies on this.
   */
  Handler handler = new Handler();

  /**
   * Login and "s" are checked as for the other input actions. With no image attached, it opens the
   * source chooser; with one, it opens the editor under request code 3, and its result can remove
   * the image.
   */
  private void onCameraClicked() {
    if (UserSession.token.isEmpty()) {
      openLogin();
    } else {
      int status = JsonUtil.optInt(threadDetail, "s");
      if (status != 1) {
        ToastUtil.showToast(this, getStatusMessage(status));
      } else {
        if (imagePath.isEmpty()) {
          hideKeyboard();
          showImageSelectPopup();
        } else {
          et_input.clearFocus();
          hideKeyboard();
          Intent intent = new Intent(this, CommentImageEditActivity.class);
          intent.putExtra("image", imagePath);
          startActivityForResult(intent, 3);
        }

      }
    }
  }

  /**
   * peekDecorView returns null before the window has a decor view, and in that case the call is
   * skipped.
   */
  public void hideKeyboard() {
    View currentView = getWindow().peekDecorView();
    if (currentView != null) {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
    }
  }

  private void showKeyboard() {
    Logger.logDebug(this, "showSoftKeyboard");
    et_input.requestFocus();
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // SHOW_FORCED keeps the keyboard open even where an implicit request would be ignored.
    imm.showSoftInput(et_input, InputMethodManager.SHOW_FORCED);

  }

  /**
   * The tag on iv_cmt_emoji records the panel state: null means the panel is hidden, so opening it
   * hides the keyboard and sets "emoji", and closing it clears the tag and shows the keyboard
   * again. onActivityResult reads the same tag.
   */
  private void toggleEmojiPanel() {
    if (UserSession.token.isEmpty()) {
      openLogin();
    } else {
      int status = JsonUtil.optInt(threadDetail, "s");
      if (status != 1) {
        ToastUtil.showToast(this, getStatusMessage(status));
      } else {
        Object tag = iv_cmt_emoji.getTag();
        if (tag == null) {
          hideKeyboard();
          iv_cmt_emoji.setTag("emoji");
          ll_emoji_area.setVisibility(View.VISIBLE);
          iv_cmt_emoji.setImageDrawable(getResources().getDrawable(R.drawable.icon_cmt_keyboard));
        } else {
          iv_cmt_emoji.setTag(null);
          ll_emoji_area.setVisibility(View.GONE);
          iv_cmt_emoji.setImageDrawable(getResources().getDrawable(R.drawable.icon_cmt_emoji));
          showKeyboard();
        }
      }
    }
  }

  /**
   * Adds the new reply to the list without asking the server again. It raises the thread's "cn" by
   * one, fills the entry from the session and the server's "i" and "f", stamps the date as
   * "MM/dd", scrolls to the end, sets hasMore to false so no further page is requested, and
   * broadcasts the thread id. Both callers clear quotedComment only after this call, so the "tc"
   * copy still sees it.
   */
  private void appendComment(String content, String image, int commentId, int floor) {
    try {
      if (threadDetail != null) {
        int cn = JsonUtil.optInt(threadDetail, "cn");
        threadDetail.put("cn", cn + 1);
      }
      JSONObject obj = new JSONObject();
      obj.put("s", 0);
      obj.put("i", commentId);
      obj.put("ud", UserSession.uid);
      obj.put("un", UserSession.nick);
      obj.put("ui", UserSession.image);
      obj.put("us", PregnancyDateUtils.getStatusText(UserSession.userType, UserSession.babyBirth));
      obj.put("c", content);
      Logger.logDebug("processComment", image);
      obj.put("img", image);
      obj.put("t", PregnancyDateUtils.formatDate(new Date(), "MM/dd"));
      obj.put("f", floor);
      if (quotedComment != null) {
        JSONObject tc = new JSONObject();
        tc.put("un", JsonUtil.optString(quotedComment, "un"));
        tc.put("ui", JsonUtil.optString(quotedComment, "ui"));
        tc.put("us", JsonUtil.optString(quotedComment, "us"));
        tc.put("c", JsonUtil.optString(quotedComment, "c"));
        tc.put("f", JsonUtil.optInt(quotedComment, "f"));
        obj.put("tc", tc);
      }
      comments.add(obj);
      commentsLoaded = true;
      hasMore = false;
      adapter.notifyDataSetChanged();
      recyclerview.scrollToPosition(comments.size() - 1);
      recyclerview.setBackgroundColor(getResources().getColor(R.color.background));

      Intent intent = new Intent("com.telvivia.eask.PUBLISH_COMMENT");
      intent.putExtra("threadId", threadId);
      sendBroadcast(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Every status except 3 returns the same text; 3 returns a different one.
   */
  public String getStatusMessage(int status) {
    String msg = "";
    switch (status) {
    case 0:
      msg = "帖子还未通过审核";
      break;
    case 2:
      msg = "帖子还未通过审核";
      break;
    case 3:
      msg = "帖子已被屏蔽";
      break;
    default:
      msg = "帖子还未通过审核";
      break;
    }
    return msg;
  }

  private void openLogin() {
    Intent intent = new Intent(this, BeforeLoginActivity.class);
    intent.putExtra("isDefault", false);
    startActivity(intent);
    AnalyticsHelper.onEvent(this, "113");
  }

  /**
   * Checks run in a fixed order: detail loaded, then "s" equal to 1, then login, then non-empty
   * text or image, then no send already in progress. The input's tag, when set, is sent as "ci"
   * and also picks which analytics event is logged.
   */
  private void submitComment() {
    if (!detailLoaded) {
      ToastUtil.showToast(this, "网络请求失败");
    } else {
      int status = JsonUtil.optInt(threadDetail, "s");
      if (status != 1) {
        ToastUtil.showToast(this, getStatusMessage(status));
      } else {
        if (UserSession.token.isEmpty()) {
          openLogin();
        } else {
          final String content = et_input.getText().toString().trim();
          Object tag = et_input.getTag();
          if (content.isEmpty() && imagePath.isEmpty()) {
            ToastUtil.showToast("说点什么吧");
          } else if (!submitting) {
            String comment_id = tag == null ? "" : tag.toString();
            if (comment_id.isEmpty()) {
              AnalyticsHelper.onEvent(this, "78");
            } else {
              AnalyticsHelper.onEvent(this, "79");
            }
            final ProgressDialog dialog = new ProgressDialog(ThreadDetailActivity.this);
            dialog.setTitle("发表评论");
            dialog.setMessage("正在提交,请稍后...");
            dialog.setCancelable(false);
            dialog.onStart();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Set before either request path starts, and cleared on every success, error and
            // failure branch of both paths.
            submitting = true;
            // Text-only replies post at once; with an image attached, compressing and uploading
            // happen first and the comment is posted at the end of uploadImages.
            if (imagePath.isEmpty()) {
              OkHttpUtils.post().url("http://api.forum.example/eask/BBSV2?fn=comment").addParams("i", "" + threadId)
                  .addParams("c", content).addParams("ci", comment_id).build().execute(new JsonCallback() {

                @Override
                public void onResponse(Object response, int id) {
                  handleResponse((JSONObject) response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                  submitting = false;
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      dialog.setMessage("请求服务器失败");
                    }
                  });
                  handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      dialog.dismiss();
                    }
                  }, 500);
                }

                public void handleResponse(JSONObject response, int id) {
                  Logger.logDebugValue("BBSV2?fn=comment", response);
                  submitting = false;
                  dialog.dismiss();
                  int status = ResponseUtil.checkResponse(ThreadDetailActivity.this, response);
                  if (status == 0) {
                    appendComment(content, imagePath, JsonUtil.optInt(response, "i"),
                        JsonUtil.optInt(response, "f"));
                    // After a successful reply the input returns to its default state: empty text,
                    // an empty tag, the default hint, no image, the inactive send button, no quote
                    // and the emoji panel closed.
                    et_input.setText("");
                    et_input.setTag("");
                    et_input.setHint("回复楼主");
                    imagePath = "";
                    tv_send.setBackground(getResources().getDrawable(R.drawable.round_send_btn_bg));
                    quotedComment = null;

                    iv_cmt_camera.setImageDrawable(getResources().getDrawable(R.drawable.icon_cmt_camera));
                    iv_cmt_emoji.setTag(null);
                    iv_cmt_emoji.setImageDrawable(getResources().getDrawable(R.drawable.icon_cmt_emoji));
                    et_input.requestFocus();
                    ll_emoji_area.setVisibility(View.GONE);
                    hideKeyboard();
                    handler.post(new Runnable() {
                      @Override
                      public void run() {
                        dialog.setMessage("发送成功");
                      }
                    });
                    handler.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                        dialog.dismiss();
                      }
                    }, 200);
                  } else {
                    ToastUtil.showToast(JsonUtil.optString(response, "error"));
                    handler.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                        dialog.dismiss();
                      }
                    }, 100);
                  }
                }
              });
            } else {
              compressAndUpload(dialog, content, comment_id);
            }

          }
        }
      }
    }

  }

  /**
   * Runs on a new thread because it decodes and encodes bitmaps; every dialog change goes through
   * handler. It writes a WEBP copy of imagePath with arguments 480, 800 and 100 as time_0.webp in
   * the "upload" cache folder and a 150x150 thumbnail as time_0_thumb.webp, pairs each with a
   * remote key, and hands the list to uploadImages at index 0.
   */
  private void compressAndUpload(final ProgressDialog dialog, final String content, final String comment_id) {
    dialog.setMessage("正在压缩图片，请稍后...");
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          long time = System.currentTimeMillis();
          // The base key depends on the user id, the thread id and this timestamp; the same
          // timestamp names the local files.
          String ucloudKey = UCloudUploader.bbsTopicPath(UserSession.uid, threadId, time);
          final File targetDir = ImageUtils.getDiskCacheFile(ThreadDetailActivity.this, "upload");
          if (!targetDir.exists()) {
            targetDir.mkdirs();
          }
          List<JSONObject> images = new ArrayList<JSONObject>();
          ExecutorService searchThreadPool = Executors.newCachedThreadPool();
          String url = imagePath;
          int index = 0;
          String path = targetDir.getAbsolutePath() + "/" + time + "_" + index + ".webp";
          BitmapCompressor compressor = new BitmapCompressor();
          byte[] bytes = compressor.compressToBytes(url, 480, 800, 100, CompressFormat.WEBP);
          compressor.writeBytes(new File(path), bytes);
          // Remote keys are the base key plus "_big.webp" for the full image and "_thumb.webp" for
          // the thumbnail.
          String key = ucloudKey + "_big" + ".webp";
          JSONObject item = new JSONObject();
          item.put("local", path);
          item.put("ucloud", key);
          images.add(item);
          String thumbPath = targetDir.getAbsolutePath() + "/" + time + "_" + index + "_thumb" + ".webp";
          // The thumbnail is decoded from the compressed file just written, not from the original
          // image, and the bitmap is recycled once it has been saved.
          Bitmap bitmap = compressor.decodeBitmap(path);
          bitmap = ThumbnailUtils.extractThumbnail(bitmap, 150, 150);
          compressor.saveAsWebp(thumbPath, bitmap);
          bitmap.recycle();
          key = ucloudKey + "_thumb" + ".webp";
          JSONObject thumbitem = new JSONObject();
          thumbitem.put("local", thumbPath);
          thumbitem.put("ucloud", key);
          images.add(thumbitem);
          if (images.size() > 0) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                dialog.setMessage("正在上传图片");
              }
            });
            uploadImages(images, 0, dialog, content, comment_id, ucloudKey);
          }
          searchThreadPool.shutdown();
        } catch (Exception e) {
          // Any exception during compression clears submitting so the user can try again; the
          // dialog shows the failure and is dismissed 500ms later.
          submitting = false;
          e.printStackTrace();
          handler.post(new Runnable() {
            @Override
            public void run() {
              dialog.setMessage("压缩图片失败!");
            }
          });
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              dialog.dismiss();
            }
          }, 500);
        }
      }
    }).start();
  }

  // Uploads the images one after another, then posts the comment.
  public void uploadImages(final List<JSONObject> images, final int current,final ProgressDialog dialog, final String content, final String comment_id,
      final String ucloudKey) {
    // Each successful upload calls this again with current + 1, so files go up one at a time in
    // list order. With the two entries made by compressAndUpload, index 0 is the full image, index
    // 1 the thumbnail, and at index 2 the comment is posted.
    if (images.size() > current) {
      try {
        JSONObject obj = images.get(current);
        final File file = new File(obj.getString("local"));
        final String key = obj.getString("ucloud");
        if (file.exists()) {
          UCloudUploader.uploadFile(file, key, "image/webp", new cn.upload.sdk.UploadCallback() {
            @Override
            public void onSuccess(JSONObject jsonobject) {
              try {
                // The local copy is deleted once its upload succeeds.
                file.delete();
              } catch (Exception e) {
                e.printStackTrace();
              }
              uploadImages(images, current + 1,dialog,content,comment_id,ucloudKey);
            }

            @Override
            public void onFailure(JSONObject jsonError) {
              submitting = false;
              Logger.logDebug(this, "upload fail " + key + "," + file.getName() + "\n" + jsonError.toString());
              handler.post(new Runnable() {
                @Override
                public void run() {
                  dialog.setMessage("上传图片失败...");
                }
              });
              handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  dialog.dismiss();
                }
              }, 500);
            }

            @Override
            public void onProgress(long percent) {
            }
          });
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }else{
      handler.post(new Runnable() {
        @Override
        public void run() {
          dialog.setMessage("正在提交评论，请稍后...");
        }
      });
      // The server receives only the base key as "img"; the entry shown locally builds its
      // thumbnail address from that key plus "_thumb.webp".
      OkHttpUtils.post().url("http://api.forum.example/eask/BBSV2?fn=comment").addParams("i", "" + threadId)
          .addParams("c", content).addParams("ci", comment_id).addParams("img", ucloudKey).build()
          .execute(new JsonCallback() {

        @Override
        public void onResponse(Object response, int id) {
          handleResponse((JSONObject) response, id);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
          submitting = false;
          handler.post(new Runnable() {
            @Override
            public void run() {
              dialog.setMessage("发表评论失败");
            }
          });
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              dialog.dismiss();
            }
          }, 500);
        }

        public void handleResponse(final JSONObject response, int id) {
          Logger.logDebugValue(this, response);
          submitting = false;
          int status = ResponseUtil.checkResponse(ThreadDetailActivity.this, response);
          if (status == 0) {
            // appendComment and the input reset run through handler because they change views; the
            // dialog is dismissed 200ms later.
            handler.post(new Runnable() {
              @Override
              public void run() {
                String fullpath = "http://files.example/" + ucloudKey + "_thumb" + ".webp";
                appendComment(content, fullpath, JsonUtil.optInt(response, "i"), JsonUtil.optInt(response, "f"));
                dialog.setMessage("发表评论成功");
                et_input.setText("");
                et_input.setTag("");
                et_input.setHint("回复楼主");
                imagePath = "";
                tv_send.setBackground(getResources().getDrawable(R.drawable.round_send_btn_bg));
                quotedComment = null;
                iv_cmt_emoji.setTag(null);
                iv_cmt_emoji.setImageDrawable(getResources().getDrawable(R.drawable.icon_cmt_emoji));
                et_input.requestFocus();
                ll_emoji_area.setVisibility(View.GONE);
                hideKeyboard();
                iv_cmt_camera.setImageDrawable(getResources().getDrawable(R.drawable.icon_cmt_camera));
              }
            });
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                dialog.dismiss();
                hideKeyboard();
              }
            }, 200);
          } else {
            ToastUtil.showToast(JsonUtil.optString(response, "error"));
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                dialog.dismiss();
              }
            }, 100);
          }
        }
      });
    }
  }

  /**
   * Builds a new bottom popup on each call with cancel, camera and gallery choices. The window is
   * dimmed to 0.7 alpha and restored when the popup is dismissed. The empty BitmapDrawable
   * background together with focusable and outside-touchable lets a tap outside the popup close
   * it.
   */
  private void showImageSelectPopup() {
    imageSelectShowing = true;
    hideKeyboard();
    LayoutInflater mLayoutInflater = LayoutInflater.from(ThreadDetailActivity.this);
    final LinearLayout pop = (LinearLayout) mLayoutInflater.inflate(R.layout.pop_image_select, null, false);
    imageSelectPopup = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    pop.findViewById(R.id.ll_cancel).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        imageSelectPopup.dismiss();
      }
    });
    pop.findViewById(R.id.ll_paizhao).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        takePhoto();
        imageSelectPopup.dismiss();
      }
    });
    pop.findViewById(R.id.ll_select).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        pickFromGallery();
        imageSelectPopup.dismiss();
      }
    });
    imageSelectPopup.setBackgroundDrawable(new BitmapDrawable());
    imageSelectPopup.setFocusable(true);
    imageSelectPopup.setOutsideTouchable(true);
    WindowUtils.setWindowAlpha(this, 0.7f);
    imageSelectPopup.showAtLocation(activity_bbs_detail, Gravity.BOTTOM, 0, 0);
    imageSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        WindowUtils.setWindowAlpha(ThreadDetailActivity.this, 1f);
      }
    });
  }

  /**
   * Uses request code 1, which onActivityResult treats as a gallery pick.
   */
  private void pickFromGallery() {
    hideKeyboard();
    Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
    intentFromGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    intentFromGallery.setType("image/*");
    startActivityForResult(Intent.createChooser(intentFromGallery, null), 1);
  }

  private boolean imageSelectShowing = false;
  private String cameraImagePath = "";

  private void takePhoto() {
    hideKeyboard();
    // The camera writes to this timestamped file on external storage; the path is kept so the
    // result for request code 2 can load it.
    cameraImagePath = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg")
        .getAbsolutePath();
    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // resolveActivity checks for an app that can take the photo before starting it; when there is
    // none, a toast is shown.
    if (intentFromCapture.resolveActivity(getPackageManager()) != null) {
      intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
      startActivityForResult(intentFromCapture, 2);
    } else {
      ToastUtil.showToast("调用相机失败");
    }
  }

  /**
   * Request codes: 1 for a gallery pick, 2 for a camera shot, 3 for the image editor. After each
   * one, 200ms later the keyboard is shown again unless the emoji panel is open.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    switch (requestCode) {
    case 1:
      // A gallery result is accepted whenever data is present, whatever resultCode is; the path is
      // resolved from the returned Uri.
      if (intent != null) {
        Uri uri = intent.getData();
        Logger.logDebugValue("PHOTO_REQUEST", uri);
        Glide.with(this).load(uri).crossFade().into(iv_cmt_camera);
        imagePath = ImageUtils.getFilePath(this, uri);
        tv_send.setBackground(getResources().getDrawable(R.drawable.round_send_btn_bg_over));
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
    case 2:
      switch (resultCode) {
      // A camera result is accepted only with RESULT_OK. Other results keep imagePath unchanged,
      // although the file path for this shot has already been chosen.
      case RESULT_OK:
        Glide.with(this).load(cameraImagePath).crossFade().into(iv_cmt_camera);
        imagePath = cameraImagePath;
        tv_send.setBackground(getResources().getDrawable(R.drawable.round_send_btn_bg_over));
        break;
      default:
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
      if (intent != null) {
        // When the editor reports "isDel", the image is removed, and the send button turns
        // inactive only if the trimmed text is empty too.
        boolean isDel = intent.getBooleanExtra("isDel", false);
        if (isDel) {
          iv_cmt_camera.setImageDrawable(getResources().getDrawable(R.drawable.icon_cmt_camera));
          imagePath = "";
          if (et_input.getText().toString().trim().isEmpty()) {
            tv_send.setBackground(getResources().getDrawable(R.drawable.round_send_btn_bg));
          }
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
    default:
      break;
    }
  }

  /**
   * detailLoaded is true only after the last detail load succeeded. submitting blocks a second
   * send until the current one finishes or fails.
   */
  private boolean detailLoaded = false;
  private boolean submitting = false;

  /**
   * Posts the given task number to the score request; the callback handles the reply.
   */
  public void reportTaskScore(int task) {
    OkHttpUtils.post().url("http://api.forum.example/eask/Score?fn=task").addParams("t", "" + task).build()
        .execute(new BenefitDetailCallback());
  }

  /**
   * In custom-text mode a non-empty shareText overwrites shareTitle for good and the share goes
   * out without an image; otherwise firstImageUrl is sent along with it. Both modes strip HTML
   * from the content and then post task "2" to the score request.
   */
  private void shareToQQ() {
    if (shareWithCustomText) {
      if (!shareText.isEmpty()) {
        shareTitle = shareText;
      }
      shareHelper.shareToQQ(threadUrl, shareTitle, TextHelper.stripHtml(threadContent));
    } else {
      shareHelper.shareToQQWithImage(threadUrl, shareTitle, TextHelper.stripHtml(threadContent), firstImageUrl);
    }
    AnalyticsHelper.onEvent(this, "73");
    OkHttpUtils.post().url("http://api.forum.example/eask/Score?fn=task").addParams("t", "2").build()
        .execute(new BenefitDetailCallback());
  }

  /**
   * flag is passed through to the share helper and also picks the analytics event. The menu calls
   * this with 0 from tv_weixin and 1 from tv_pyq.
   */
  private void shareToWeixin(int flag) {
    if (shareWithCustomText) {
      if (!shareText.isEmpty()) {
        shareTitle = shareText;
      }
      String content = TextHelper.stripHtml(threadContent);
      // In custom-text mode, a title that the content already begins with is cut off: content
      // "Title body" with title "Title" becomes " body".
      if (content.startsWith(shareTitle)) {
        content = content.substring(shareTitle.length());
      }
      Logger.logDebugValue("shareWeixin->", content.length());
      shareHelper.shareWebpage(flag, threadUrl, shareTitle, content);
    } else {
      shareHelper.shareWebpageWithThumb(flag, threadUrl, shareTitle, TextHelper.stripHtml(threadContent), firstImageUrl);
    }
    AnalyticsHelper.onEvent(this, flag == 0 ? "70" : "71");
    OkHttpUtils.post().url("http://api.forum.example/eask/Score?fn=task").addParams("t", "2").build()
        .execute(new BenefitDetailCallback());
  }

  /**
   * Requires a loaded thread with "s" equal to 1. shareHelper is created on first use and a new
   * popup is built on every call. The favorite label is read from "if" when the popup opens.
   * Report sends its request and shows the success toast without waiting for the reply.
   */
  protected void showMenuPopup() {
    if (detailLoaded) {
      int status = JsonUtil.optInt(threadDetail, "s");
      if (status != 1) {
        ToastUtil.showToast(this, getStatusMessage(status));
      } else {
        if (shareHelper == null) {
          shareHelper = new ShareHelper(ThreadDetailActivity.this);
        }
        LayoutInflater mLayoutInflater = LayoutInflater.from(ThreadDetailActivity.this);
        View pop = mLayoutInflater.inflate(R.layout.pop_menu_share_thread, null, false);
        menuPopup = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) pop.findViewById(R.id.tv_copy)).setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("text", threadUrl));
            ToastUtil.showToast("链接已复制到剪贴板");
            menuPopup.dismiss();
            AnalyticsHelper.onEvent(ThreadDetailActivity.this, "74");
          }
        });

        ((TextView) pop.findViewById(R.id.tv_weixin)).setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            shareToWeixin(0);
            menuPopup.dismiss();
          }
        });
        ((TextView) pop.findViewById(R.id.tv_pyq)).setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            shareToWeixin(1);
            menuPopup.dismiss();
          }
        });
        ((TextView) pop.findViewById(R.id.tv_qq)).setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            shareToQQ();
            menuPopup.dismiss();
          }
        });
        ((TextView) pop.findViewById(R.id.tv_report)).setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            reportThread();
            ToastUtil.showToast(ThreadDetailActivity.this, "举报成功");
            menuPopup.dismiss();
            AnalyticsHelper.onEvent(ThreadDetailActivity.this, "75");
          }
        });
        ((TextView) pop.findViewById(R.id.tv_cancel)).setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            menuPopup.dismiss();
          }
        });

        int fav = JsonUtil.optInt(threadDetail, "if");
        TextView tv_fav = (TextView) pop.findViewById(R.id.tv_fav);
        if (fav == 0) {
          tv_fav.setText("收藏");
        } else {
          tv_fav.setText("取消收藏");
        }
        tv_fav.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            toggleFavorite();
            menuPopup.dismiss();
          }
        });

        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        WindowUtils.setWindowAlpha(this, 0.8f);
        menuPopup.setAnimationStyle(R.style.popwin_anim_style);
        menuPopup.showAtLocation(activity_bbs_detail, Gravity.BOTTOM, 0, 0);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
          @Override
          public void onDismiss() {
            WindowUtils.setWindowAlpha(ThreadDetailActivity.this, 1f);
          }
        });
      }
    }
  }

  /**
   * An "if" value of 0 sends the favorite request and anything else sends the removal request. On
   * success "if" is set to match and updateFavView adjusts the header; a successful removal also
   * broadcasts the thread id.
   */
  public void toggleFavorite() {
    int status = JsonUtil.optInt(threadDetail, "s");
    if (status != 1) {
      ToastUtil.showToast(this, getStatusMessage(status));
    } else if (UserSession.token.isEmpty()) {
      Intent intent = new Intent(ThreadDetailActivity.this, BeforeLoginActivity.class);
      intent.putExtra("isDefault", false);
      startActivity(intent);
      AnalyticsHelper.onEvent(this, "113");
    } else {
      int fav = JsonUtil.optInt(threadDetail, "if");
      if (fav == 0) {
        OkHttpUtils.post().url("http://api.forum.example/eask/BBSV2?fn=fav").addParams("i", "" + threadId).build()
            .execute(new JsonCallback() {

          @Override
          public void onResponse(Object response, int id) {
            handleResponse((JSONObject) response, id);
          }

          @Override
          public void onError(Call call, Exception e, int id) {
            ToastUtil.showToast("收藏失败");
          }

          public void handleResponse(JSONObject response, int id) {
            Logger.logDebugValue("BBSV2?fn=fav", response);
            int status = ResponseUtil.checkResponse(ThreadDetailActivity.this, response);
            if (status == 0) {
              ToastUtil.showToast("收藏成功");
              try {
                threadDetail.put("if", 1);
                updateFavView(1);
              } catch (Exception e) {
                e.printStackTrace();
              }

            } else {
              ToastUtil.showToast("收藏失败");
            }
          }
        });
      } else {
        OkHttpUtils.post().url("http://api.forum.example/eask/BBSV2?fn=delfav").addParams("i", "" + threadId).build()
            .execute(new JsonCallback() {

          @Override
          public void onResponse(Object response, int id) {
            handleResponse((JSONObject) response, id);
          }

          @Override
          public void onError(Call call, Exception e, int id) {
            ToastUtil.showToast("取消收藏失败");
          }

          public void handleResponse(JSONObject response, int id) {
            Logger.logDebugValue("BBSV2?fn=delfav", response);
            int status = ResponseUtil.checkResponse(ThreadDetailActivity.this, response);
            if (status == 0) {
              ToastUtil.showToast("取消收藏成功");
              try {
                threadDetail.put("if", 0);
                updateFavView(0);
              } catch (Exception e) {
                e.printStackTrace();
              }
              Intent intent = new Intent("com.telvivia.eask.DELETE_BBS_FAV");
              intent.putExtra("i", threadId);
              sendBroadcast(intent);
            } else {
              ToastUtil.showToast("取消收藏失败");
            }
          }
        });
      }
    }
  }

  /**
   * Changes the first attached row of the list directly, which is the thread header only while the
   * list is scrolled to the top; if that row has no ll_fav, only the data has changed. The count
   * is parsed from the label and written to "fav" on comments.get(0), which after loadDetail is
   * the threadDetail object.
   */
  private void updateFavView(int status) {
    View v = recyclerview.getChildAt(0);
    if (v != null) {
      LinearLayout ll_fav = (LinearLayout) v.findViewById(R.id.ll_fav);
      if (ll_fav != null) {
        TextView tv_fav = (TextView) ll_fav.findViewById(R.id.tv_fav);
        if (tv_fav != null) {
          if (status == 0) {
            Drawable drawable = BLYApplication.getInstance().getResources().getDrawable(R.drawable.shoucang_qian);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_fav.setCompoundDrawables(drawable, null, null, null);
            tv_fav.setTextColor(getResources().getColor(R.color.black666));
            try {
              // Removing a favorite lowers the count without going below zero: "5" becomes 4 and
              // "0" stays 0. Text that does not parse skips the count, but the animation below
              // still plays.
              int zan = Integer.parseInt(tv_fav.getText().toString());
              zan = zan - 1;
              if (zan < 0)
                zan = 0;
              JSONObject j = comments.get(0);
              if (j != null)
                j.put("fav", zan);
              tv_fav.setText("" + zan);
            } catch (Exception e) {
              e.printStackTrace();
            }
            ScaleAnimation sa = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
            sa.setDuration(500);
            tv_fav.setAnimation(sa);
            sa.start();
          } else {
            Drawable drawable = BLYApplication.getInstance().getResources().getDrawable(R.drawable.shoucang_hou);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_fav.setCompoundDrawables(drawable, null, null, null);
            tv_fav.setTextColor(getResources().getColor(R.color.faved));
            try {
              int zan = Integer.parseInt(tv_fav.getText().toString());
              zan = zan + 1;
              tv_fav.setText("" + zan);
              JSONObject j = comments.get(0);
              if (j != null)
                j.put("fav", zan);
            } catch (Exception e) {
              e.printStackTrace();
            }
            ScaleAnimation sa = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
            sa.setDuration(500);
            tv_fav.setAnimation(sa);
            sa.start();
          }
        }
      }
    }
  }

  /**
   * Sends the report and ignores the result; the menu shows its success toast on its own.
   */
  private void reportThread() {
    OkHttpUtils.post().url("http://api.forum.example/eask/BBSV2?fn=report").addParams("i", "" + threadId).build()
        .execute(new BenefitDetailCallback());
  }

  ShareHelper shareHelper = null;
  /**
   * Default share title, replaced by "tt" on each successful detail load.
   */
  String shareTitle = "收好！说不定啥时候就用得上了呢！";

  @Override
  public boolean canLoadMore() {
    // The footer's question and the scroll listener's paging both depend on hasMore, which
    // loadDetail, loadComments and appendComment update.
    return hasMore;
  }

  /**
   * Opens QuanZiActivity with the given "id" and "name" extras and a right-to-left slide.
   */
  public void openQuanZi(int action, String name) {
    Intent intent = new Intent(this, QuanZiActivity.class);
    intent.putExtra("id", action);
    intent.putExtra("name", name);
    startActivity(intent);
    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
  }

  // Stops the soft keyboard from opening when the input gets focus.
  private void disableSoftInput() {
    // On old API levels the input type is saved and then set to TYPE_NULL; newer levels hide the
    // keyboard through the window mode and call setShowSoftInputOnFocus(false) by reflection, and
    // a failed call is only printed.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
      savedInputType = et_input.getInputType();
      et_input.setInputType(InputType.TYPE_NULL);
    } else {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      try {
        final Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[] { boolean.class });
        method.setAccessible(true);
        method.invoke(et_input, false);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Undoes disableSoftInput: on old API levels the saved input type comes back; newer levels call
   * setShowSoftInputOnFocus(true) but keep the window mode always-hidden, so the keyboard opens
   * through showKeyboard or a tap on the input.
   */
  private void enableSoftInput() {
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
      int inputType = et_input.getInputType();
      if (savedInputType != inputType) {
        et_input.setInputType(savedInputType);
      }
    } else {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      try {
        final Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[] { boolean.class });
        method.setAccessible(true);
        method.invoke(et_input, true);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
